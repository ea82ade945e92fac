/*
 * Shows a confirmation dialog with the name, URL and scaled icon of a shortcut prepared by
 * ShortcutCreation, and installs it through that task's installShortcut when the positive button
 * is pressed. open may be called from any thread, because the dialog is built in a Runnable posted
 * to the UI thread. Cancelling or dismissing the dialog installs nothing.
 */
package com.solberia.websiteshortcut;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ShortcutPreview {
	
	private final String name;
	private final String websiteUrl;
	private final Bitmap icon;
	private final Intent shortcutIntent;
	private final Activity parent;
	private final ShortcutCreation creation;
	
	public ShortcutPreview(Activity parent, ShortcutCreation creation, String name, String websiteUrl, Bitmap icon, Intent shortcutIntent) {
		this.parent = parent;
		this.creation = creation;
		this.name = name;
		this.websiteUrl = websiteUrl;
		this.icon = icon;
		this.shortcutIntent = shortcutIntent;
	}
	
	public void open() {
		parent.runOnUiThread(new PreviewRunnable());
	}
	
	class PreviewRunnable implements Runnable {
		
		@Override
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent).setTitle(parent.getString(R.string.dialog_title_shortcut_preview)).setCancelable(true);
			builder.setPositiveButton(parent.getString(R.string.dialog_install), new OnClickInstallShortcutListener());
			// A null listener makes the negative button simply dismiss the dialog.
			builder.setNegativeButton(parent.getString(R.string.dialog_cancel), null);
			// The dialog_preview layout must contain the URL, name and icon views filled below.
			View dialogLayout = View.inflate(parent, R.layout.dialog_preview, null);
			((TextView)dialogLayout.findViewById(R.id.dialog_preview_website_url)).setText(websiteUrl);
			((TextView)dialogLayout.findViewById(R.id.dialog_preview_name)).setText(name);
			((ImageView)dialogLayout.findViewById(R.id.dialog_preview_icon)).setImageBitmap(icon);
			builder.setView(dialogLayout);
			builder.create().show();
		}
		
	}
	
	/**
	 * Installs the same add-intent that was built before the preview opened.
	 */
	class OnClickInstallShortcutListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			creation.installShortcut(shortcutIntent);
		}
	}
	
}
