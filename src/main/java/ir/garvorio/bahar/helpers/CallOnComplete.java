/*
 * A two-method callback interface whose methods, updateUi and OnPlayFailed, take no arguments and
 * return nothing.
 */
package ir.garvorio.bahar.helpers;

public interface CallOnComplete {
    void updateUi();
    void OnPlayFailed();
}
