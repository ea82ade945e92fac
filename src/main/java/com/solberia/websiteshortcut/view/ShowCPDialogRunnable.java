/*
 * Builds and shows a non-cancelable ProgressDialog with a message on the activity. getDialog
 * returns null until run has executed, so CloseCPDialogRunnable must be queued after it.
 */
package com.solberia.websiteshortcut.view;

import android.app.Activity;
import android.app.ProgressDialog;

class ShowCPDialogRunnable implements Runnable {
    private final Activity activity;
    private final String message;
    private ProgressDialog dialog;

    ShowCPDialogRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
    }

    ProgressDialog getDialog() {
        return dialog;
    }
}
