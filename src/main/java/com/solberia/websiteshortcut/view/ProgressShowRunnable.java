/*
 * Wraps a MainActivity.showInProgress call with a fixed flag so it can be passed around and run
 * later as a Runnable.
 */
package com.solberia.websiteshortcut.view;

import com.solberia.websiteshortcut.view.activity.MainActivity;

public class ProgressShowRunnable implements Runnable {

    private final MainActivity activity;
    private final boolean show;

    public ProgressShowRunnable(MainActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void run() {
        activity.showInProgress(show);
    }
}
