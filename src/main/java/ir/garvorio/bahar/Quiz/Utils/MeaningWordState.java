/*
 * An enum with a single constant, normal, as its only state.
 */
package ir.garvorio.bahar.Quiz.Utils;

/**
 * Typing state of one word in the typing quiz. Every word starts normal.
 */
public enum MeaningWordState {
    normal
}
