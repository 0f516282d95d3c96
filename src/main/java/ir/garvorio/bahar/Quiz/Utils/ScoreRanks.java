/*
 * Holds one row of the score ranking: user id, score, name, avatar and rank. Only the selection
 * flag can change after construction.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * One user's row in the score ranking. selected marks rows picked for a price and starts false.
 */
public class ScoreRanks {
    private String uid;
    private int score;
    private String name;
    private int avatarid;
    private int rank;
    /**
     * This is mutable, unlike the other fields, and starts false on each new row so that
     * selections do not survive a reload of the list.
     */
    private boolean IsSelected = false;

    public ScoreRanks(String uid, int score, String name, int avatarid, int rank) {
        this.uid = uid;
        this.score = score;
        this.name = name;
        this.avatarid = avatarid;
        this.rank = rank;
    }

    /**
     * The getter is spelled getUId here, while the other classes in this package use getUid, so
     * callers must use this exact name.
     */
    public String getUId() {
        return uid;
    }

    public int getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public int getAvatarid() {
        return avatarid;
    }

    public int getRank() {
        return rank;
    }

    public boolean isSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }
}
