/*
 * One method, showExitDialog, for the object that shows the app's exit dialog.
 */
package com.welvodor.breader.model;

public interface ExitDialogListener {
    void showExitDialog();
}
