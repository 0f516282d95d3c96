/*
 * Holds one question that is built whole by its constructor and then only read back through
 * getters. There are no setters, so every value is fixed once the object exists.
 */
package ir.garvorio.bahar.Quiz.Utils;

import java.util.ArrayList;

/**
 * One multiple-choice question. trueAnswer is the index of the right answer in answerList; ayeId
 * is 0 when the question is not tied to an aye. answerType is the question type code (70 aye, 71
 * word for written questions).
 */
public class QuizQuestion {
    private String onvan;
    private String questionText;
    private int ayeId;
    private String uniqueId;
    /**
     * This counts from zero in answerList. For example, with four answers and trueAnswer 2, the
     * third string is the right one.
     */
    private int trueAnswer;
    /**
     * The caller's list is kept by reference, not copied. Any later change to that list shows
     * through getAnswerList.
     */
    private ArrayList<String> answerList;
    private int answerType;
    private String uid;
    private int score;

    /**
     * The arguments follow field order. ayeId, trueAnswer, answerType and score are all ints, so
     * passing two of them in swapped places still compiles without any warning.
     */
    public QuizQuestion(String onvan, String questionText, int ayeId, String uniqueId, int trueAnswer,
                        ArrayList<String> answerList, int answerType, String uid, int score) {
        this.onvan = onvan;
        this.questionText = questionText;
        this.ayeId = ayeId;
        this.uniqueId = uniqueId;
        this.trueAnswer = trueAnswer;
        this.answerList = answerList;
        this.answerType = answerType;
        this.uid = uid;
        this.score = score;
    }

    public String getOnvan() {
        return onvan;
    }

    public String getQuestionText() {
        return questionText;
    }

    public int getAyeId() {
        return ayeId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getTrueAnswer() {
        return trueAnswer;
    }

    public ArrayList<String> getAnswerList() {
        return answerList;
    }

    public int getAnswerType() {
        return answerType;
    }

    public String getUid() {
        return uid;
    }

    public int getScore() {
        return score;
    }
}
