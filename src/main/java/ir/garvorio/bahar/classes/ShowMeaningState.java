/*
 * Four display modes; Meaning starts every instance at Show.
 */
package ir.garvorio.bahar.classes;

public enum ShowMeaningState{
        Show,
        ShowAye,
        ShowTranslate,
        Hide,
        ;
}
