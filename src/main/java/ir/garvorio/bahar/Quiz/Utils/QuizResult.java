/*
 * Holds one participant's row from an online quiz, with counts of right, wrong and blank answers,
 * score, rank and avatar. Every field except the selection flag is set once in the constructor.
 * The flag is the only value a screen can change afterwards.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * One user's result in an online quiz, with the user's rank among the participants. selected
 * marks rows picked for a price and starts false.
 */
public class QuizResult {
    private int id;
    private int qid;
    private String remainTime;
    private int trueCount;
    private int falseCount;
    private int blankCount;
    private String finishClock;
    private String senddatetime;
    private String uid;
    private int grade;
    private String name;
    private int rank;
    private int score;
    private int avatarid;
    private String timeSpent;
    /**
     * This is the only mutable field. It starts false for every new row, so any picks made on an
     * earlier copy of the list are not carried over.
     */
    private boolean IsSelected = false;

    /**
     * The fifteen arguments follow field order, and several neighbours share a type. trueCount,
     * falseCount and blankCount are consecutive ints, and remainTime and finishClock are Strings,
     * so a misordered call compiles and silently swaps values.
     */
    public QuizResult(int id, int qid, String remainTime, int trueCount, int falseCount, int blankCount,
                      String finishClock, String senddatetime, String uid, int grade, String name,
                      int rank, int score, int avatarid, String timeSpent) {
        this.id = id;
        this.qid = qid;
        this.remainTime = remainTime;
        this.trueCount = trueCount;
        this.falseCount = falseCount;
        this.blankCount = blankCount;
        this.finishClock = finishClock;
        this.senddatetime = senddatetime;
        this.uid = uid;
        this.grade = grade;
        this.name = name;
        this.rank = rank;
        this.score = score;
        this.avatarid = avatarid;
        this.timeSpent = timeSpent;
    }

    public int getId() {
        return id;
    }

    public int getQid() {
        return qid;
    }

    public int getTrueCount() {
        return trueCount;
    }

    public int getFalseCount() {
        return falseCount;
    }

    public int getBlankCount() {
        return blankCount;
    }

    public String getUid() {
        return uid;
    }

    public int getGrade() {
        return grade;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public int getAvatarid() {
        return avatarid;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    /**
     * Pairs with setSelected to give screens a per-row pick they can read back when building a
     * selection.
     */
    public boolean isSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }
}
