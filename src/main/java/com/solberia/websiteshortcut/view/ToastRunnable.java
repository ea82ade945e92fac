package com.solberia.websiteshortcut.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast when run, so it can be posted to the UI thread from a background task.
 */
public class ToastRunnable implements Runnable {

    private final Context context;
    private final String text;
    private final int duration;

    public ToastRunnable(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, duration).show();
    }
}
