/*
 * Base for shortcut-creating AsyncTasks. It stores the calling activity, its default
 * SharedPreferences, a listener and a cancelable flag for subclasses, which do the work in
 * doInBackground and report one CreationResult through the listener.
 */
package com.solberia.websiteshortcut.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

abstract class ShortcutCreation extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = "ShortcutCreation";
    final Activity activity;
    final SharedPreferences preferences;
    final ShortcutCreationListener listener;
    private final boolean cancelable;

    ShortcutCreation(Activity activity, ShortcutCreationListener listener, boolean cancelable) {
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.listener = listener;
        this.cancelable = cancelable;
    }

    ShortcutCreationListener getShortcutCreationListener() {
        return listener;
    }

    boolean isCancelable() {
        return cancelable;
    }

    /**
     * Called on whichever thread reports the result, worker or UI, so implementations must post
     * view work to the UI thread.
     */
    public interface ShortcutCreationListener {
        void onCreationFinished(CreationResult result);
    }

    /**
     * INSTALL_SUCCESS and INSTALL_FAILURE follow the installer's return value, ICON_FAILURE a null
     * icon, DIALOG_CANCELLED the preview's cancel button.
     */
    public enum CreationResult {
        INSTALL_SUCCESS,
        INSTALL_FAILURE,
        ICON_FAILURE,
        DIALOG_CANCELLED
    }
}
