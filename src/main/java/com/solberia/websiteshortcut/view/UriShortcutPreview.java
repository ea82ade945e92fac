/*
 * Shows a confirmation dialog with the resolved label, target and a scaled icon before installing
 * a URI shortcut. It reports the outcome through the owning ShortcutCreation's listener. open may
 * be called from any thread, since it posts the dialog building to the UI thread.
 */
package com.solberia.websiteshortcut.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberia.websiteshortcut.R;
import com.solberia.websiteshortcut.tools.ShortcutInstaller;

class UriShortcutPreview {
    private final Activity parent;
    private final ShortcutCreation creation;
    private final String finalLabel;
    private final Bitmap finalIcon;
    private final String finalTargetUri;

    UriShortcutPreview(Activity parent, ShortcutCreation creation, String finalLabel, Bitmap finalIcon, String finalTargetUri) {
        this.parent = parent;
        this.creation = creation;
        this.finalLabel = finalLabel;
        this.finalIcon = finalIcon;
        this.finalTargetUri = finalTargetUri;
    }

    void open() {
        parent.runOnUiThread(new PreviewRunnable());
    }

    private class PreviewRunnable implements Runnable {

        @Override
        public void run() {
            // Cancelable follows the creation task; back or an outside tap then dismisses without
            // calling either button listener, so no CreationResult is sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(parent)
                    .setTitle(parent.getString(R.string.dialog_title_shortcut_preview_uri))
                    .setCancelable(creation.isCancelable());

            // setup the click events
            builder.setPositiveButton(parent.getString(R.string.dialog_install), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Installation runs on the UI thread inside the click handler; its boolean
                    // picks INSTALL_SUCCESS or INSTALL_FAILURE.
                    boolean success = ShortcutInstaller.installUriShortcut(parent, finalLabel, finalIcon, finalTargetUri);

                    if (success) {
                        creation.getShortcutCreationListener().onCreationFinished(ShortcutCreation.CreationResult.INSTALL_SUCCESS);
                    } else {
                        creation.getShortcutCreationListener().onCreationFinished(ShortcutCreation.CreationResult.INSTALL_FAILURE);
                    }
                }
            });
            builder.setNegativeButton(parent.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // MainActivity's listener takes no action on DIALOG_CANCELLED.
                    creation.getShortcutCreationListener().onCreationFinished(ShortcutCreation.CreationResult.DIALOG_CANCELLED);
                }
            });

            View dialogLayout = View.inflate(parent, R.layout.dialog_preview_uri, null);

            TextView shortcutLabel = (TextView) dialogLayout.findViewById(R.id.dialog_preview_uri_label);
            shortcutLabel.setText(finalLabel);

            TextView targetResource = (TextView) dialogLayout.findViewById(R.id.dialog_preview_uri_info_target_resource);
            targetResource.setText(finalTargetUri);

            // Only the preview shows this 128 by 128 copy; installation uses the unscaled
            // finalIcon. A null finalIcon cannot reach here, because UriShortcutCreation opens the
            // preview only for non-null icons.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(finalIcon, 128, 128, true);
            ImageView imageView = (ImageView) dialogLayout.findViewById(R.id.dialog_preview_uri_icon);
            imageView.setImageBitmap(scaledBitmap);

            builder.setView(dialogLayout);

            Dialog dialog = builder.create();
            // Registering lets MainActivity dismiss this dialog in onStop; other activities keep
            // no handle.
            if (parent instanceof MainActivity) {
                ((MainActivity) parent).setDialogHandle(dialog);
            }
            dialog.show();
        }
    }
}
