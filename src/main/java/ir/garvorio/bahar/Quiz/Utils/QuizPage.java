/*
 * Lists the screen kinds a quiz can be shown in, one constant for each.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * Kind of quiz screen. QuizSetting keeps the ordinal, so the order of the constants must stay.
 */
public enum QuizPage {
    Quiz4gozine,
    typing,
    matching,
    pazel
}
