/*
 * Singleton that holds one listener and decides whether a back press shows the exit dialog.
 */
package com.welvodor.breader.view.exitDialog;

import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.model.ExitDialogListener;

public class ExitDialogManager {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static ExitDialogManager instance = null;

    private ExitDialogListener listener;

    private ExitDialogManager() {
    }

    public static ExitDialogManager getInstance() {
        if (instance == null) {
            synchronized (ExitDialogManager.class) {
                if (instance == null) {
                    instance = new ExitDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only after asking the listener to show the dialog, which needs a listener and a
     * logged-in user.
     */
    public boolean handleBackPressed() {
        if (listener != null && GlobalConfig.isLoggedIn()) {
            listener.showExitDialog();
            return true;
        } else {
            return false;
        }
    }

    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }


}
