/*
 * Background task that resolves a shortcut's icon, label and target while a progress dialog shows.
 * It then opens a preview or installs directly, depending on the previewShortcut preference. The
 * icon is resolved first; if it is null, the work stops and ICON_FAILURE is reported.
 */
package com.solberia.websiteshortcut.view;

import android.app.Activity;
import android.graphics.Bitmap;

import com.solberia.websiteshortcut.R;
import com.solberia.websiteshortcut.tools.ShortcutInstaller;

public class UriShortcutCreation extends ShortcutCreation {
    private final String label, iconUri, targetUri;

    UriShortcutCreation(Activity activity, ShortcutCreationListener listener, boolean cancelable, String label, String iconUri, String targetUri) {
        super(activity, listener, cancelable);
        this.label = label;
        this.iconUri = iconUri;
        this.targetUri = targetUri;
    }

    @Override
    protected Void doInBackground(Void... args) {
        ShowCPDialogRunnable showRunnable = new ShowCPDialogRunnable(activity, activity.getString(R.string.dialog_progress_fetch_icon));
        // doInBackground runs on a worker thread, so the dialog is shown and closed through
        // runOnUiThread; both posts come from this thread and run in order, so the close always
        // finds the dialog created.
        activity.runOnUiThread(showRunnable);
        Bitmap finalIcon = ShortcutInstaller.determineFinalIcon(activity, iconUri, targetUri);
        if (finalIcon != null) {
            String finalLabel = ShortcutInstaller.determineFinalLabel(activity, label, targetUri);
            String finalTargetUri = ShortcutInstaller.determineFinalTargetUri(activity, targetUri);

            // close progress dialog after the icon is loaded
            activity.runOnUiThread(new CloseCPDialogRunnable(showRunnable));

            // Preview is on unless the preference is false; with it, this task ends at once and
            // the result comes later from the dialog's buttons.
            Boolean preview = preferences.getBoolean("previewShortcut", true);

            if (preview) {
                UriShortcutPreview previewDialog = new UriShortcutPreview(activity, this, finalLabel, finalIcon, finalTargetUri);
                previewDialog.open();
            } else {
                // Direct install reports its result from this worker thread.
                boolean success = ShortcutInstaller.installUriShortcut(activity, finalLabel, finalIcon, finalTargetUri);

                if (success) {
                    getShortcutCreationListener().onCreationFinished(CreationResult.INSTALL_SUCCESS);
                } else {
                    getShortcutCreationListener().onCreationFinished(CreationResult.INSTALL_FAILURE);
                }
            }
        } else {
            activity.runOnUiThread(new CloseCPDialogRunnable(showRunnable));
            // Label and target are never computed on this path.
            this.listener.onCreationFinished(CreationResult.ICON_FAILURE);
        }

        return null;
    }
}
