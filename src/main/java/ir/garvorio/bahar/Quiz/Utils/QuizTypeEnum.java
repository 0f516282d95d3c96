/*
 * Declares an enum in the quiz utilities package with no constants.
 */
package ir.garvorio.bahar.Quiz.Utils;

public enum QuizTypeEnum {
}
