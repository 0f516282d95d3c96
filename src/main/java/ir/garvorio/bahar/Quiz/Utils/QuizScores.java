/*
 * Carries the five score values of one online quiz, set together in the constructor and read
 * through getters. There are no setters, so a changed score needs a new object.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * Scores a designer sets for an online quiz: for taking part, per right and per wrong answer, and
 * for the two top rank groups.
 */
public class QuizScores {
    private int sherkat;
    private int correct;
    private int wrong;
    private int rotbeA;
    private int rotbeB;

    /**
     * All five parameters are ints in field order, so swapping correct and wrong, or rotbeA and
     * rotbeB, compiles without complaint.
     */
    public QuizScores(int sherkat, int correct, int wrong, int rotbeA, int rotbeB) {
        this.sherkat = sherkat;
        this.correct = correct;
        this.wrong = wrong;
        this.rotbeA = rotbeA;
        this.rotbeB = rotbeB;
    }

    public int getSherkat() {
        return sherkat;
    }

    public int getCorrect() {
        return correct;
    }

    public int getWrong() {
        return wrong;
    }

    public int getRotbeA() {
        return rotbeA;
    }

    public int getRotbeB() {
        return rotbeB;
    }
}
