/*
 * Plain record for one medal stage, with every field set once in the constructor and read through
 * getters.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * One stage of a medal kind: the stage level, the count needed to reach it (varCount), and for a
 * user's own state the highest level and the count the stage starts from (minScore).
 */
public class MedalState {
    private int type;
    private int level;
    /**
     * AdaptROnlineMedalList compares a user's count with this; reaching it marks the stage earned.
     */
    private int varCount;
    private int maxLevel;
    private int minScore;
    private String text;

    public MedalState(int type, int level, int varCount, int maxLevel, int minScore, String text) {
        this.type = type;
        this.level = level;
        this.varCount = varCount;
        this.maxLevel = maxLevel;
        this.minScore = minScore;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getVarCount() {
        return varCount;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinScore() {
        return minScore;
    }

    public String getText() {
        return text;
    }
}
