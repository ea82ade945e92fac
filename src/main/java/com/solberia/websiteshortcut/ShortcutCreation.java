/*
 * Builds a home-screen shortcut off the UI thread from three text fields of MainActivity. It
 * resolves an icon bitmap, scales it to a square size read from preferences, resolves the website
 * URL and a display name, and packs them into a launcher install intent. Icon lookup tries the
 * input as a file, then as a URL, then a default icon, and an empty icon field may first be
 * replaced by an icon found on the website. Progress and toasts go through runOnUiThread because
 * doInBackground runs on a worker thread. Depending on a preference, the intent is either shown in
 * a ShortcutPreview, which calls back into installShortcut, or installed at once.
 */
package com.solberia.websiteshortcut;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.solberia.websiteshortcut.resolver.FavResolver;
import com.solberia.websiteshortcut.resolver.system.DefaultIconResolver;
import com.solberia.websiteshortcut.resolver.system.FileIconResolver;
import com.solberia.websiteshortcut.resolver.url.URLFileResolver;
import com.solberia.websiteshortcut.resolver.url.URLProtocolResolver;
import com.solberia.websiteshortcut.view.ProgressShowRunnable;
import com.solberia.websiteshortcut.view.ToastRunnable;
import com.solberia.websiteshortcut.view.activity.MainActivity;

public class ShortcutCreation extends AsyncTask< Void, Void, Void > {
	
	private static final String LOG_TAG = "Shortcut Creation";
	
	private static final int DEFAULT_DIMENSION = 128;
	
	private static final int MINIMUM_DIMENSION = 16;
	
	private static final int MAXIMUM_DIMENSION = 8192;
	
	/**
	 * The input fields are looked up once at construction, so the task must be created after the
	 * activity's layout is set; their text is read later, when the task runs.
	 */
	private final MainActivity activity;
	private final SharedPreferences preferences;
	private final EditText nameInput;
	private final EditText websiteUrlInput;
	private final EditText iconInput;
	
	public ShortcutCreation(MainActivity activity) {
		this.activity = activity;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
		nameInput = (EditText)activity.findViewById(R.id.input_name);
		websiteUrlInput = (EditText)activity.findViewById(R.id.input_website_url);
		iconInput = (EditText)activity.findViewById(R.id.input_icon);
	}
	
	/**
	 * Reads a "WxH" preference split on "x" and accepts it only if both parts parse, are equal and
	 * lie within 16..8192; otherwise it returns 128. For example, "192x192" gives 192, while
	 * "192x96", "8x8" and "abc" (one part after split) all give 128.
	 */
	int retrieveDimension() {
		int dim = DEFAULT_DIMENSION;
		String[] spl = preferences.getString("pref_resizeDim", activity.getResources().getString(R.string.resize_dim_choices_default)).split("x");
		if(spl.length == 2) {
			try {
				int x = Integer.parseInt(spl[0]);
				int y = Integer.parseInt(spl[1]);
				if(x >= MINIMUM_DIMENSION && x <= MAXIMUM_DIMENSION && x == y) dim = x;
			}
			catch(NumberFormatException nfe) {
				Log.i(LOG_TAG, "NumberFormatException thrown when parsing preference dimensions.", nfe);
			}
		}
		return dim;
	}
	
	@Override
	protected Void doInBackground(Void... args) {
		// Progress is shown before icon resolution starts and is hidden on both the found and the
		// not-found branch.
		activity.runOnUiThread(new ProgressShowRunnable(activity, true));
		Bitmap bitmap = locateIcon();
		if(bitmap != null) {
			int dim = retrieveDimension();
			// The icon is always scaled to dim by dim with filtering, whatever the source aspect
			// ratio.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dim, dim, true);
			String websiteURL = URLProtocolResolver.resolveProtocol(activity, websiteUrlInput.getText().toString());
			String name = locateName();
			Intent shortcutIntent = new Intent();
			// The target is named explicitly by package and class, and carries the resolved URL
			// plus the creation time as extras.
			shortcutIntent.setClassName("com.solberia.websiteshortcut", "com.solberia.websiteshortcut.view.activity.OpenWebsiteActivity");
			shortcutIntent.putExtra("websiteUrl", websiteURL);
			shortcutIntent.putExtra("time", System.currentTimeMillis());
			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledBitmap);
			// The legacy launcher "duplicate" extra allows a second shortcut with the same name.
			addIntent.putExtra("duplicate", true);
			activity.runOnUiThread(new ProgressShowRunnable(activity, false));
			Boolean preview = preferences.getBoolean("pref_previewShortcut", true);
			if(preview) {
				// The preview receives this task so its install button can call installShortcut
				// later.
				ShortcutPreview scPreview = new ShortcutPreview(activity, this, name, websiteURL, scaledBitmap, addIntent);
				scPreview.open();
			}
			else {
				installShortcut(addIntent);
			}
		}
		else {
			activity.runOnUiThread(new ProgressShowRunnable(activity, false));
			// The toast shows the raw icon field text, not the location that was actually tried.
			activity.runOnUiThread(new ToastRunnable(activity, activity.getString(R.string.toast_icon_unresolved, iconInput.getText().toString()), Toast.LENGTH_SHORT));
		}
		return null;
	}
	
	/**
	 * Returns the name field as typed. Only when it is empty and auto-completion is enabled
	 * (default true) does it derive a name from the protocol-resolved website URL; if FavResolver
	 * yields null, the empty string is returned.
	 */
	public String locateName() {
		String name = nameInput.getText().toString();
		Log.i(LOG_TAG, "-----");
		Log.i(LOG_TAG, "-- 2) NAME RESOLUTION");
		Log.i(LOG_TAG, "-----");
		Log.i(LOG_TAG, "Original: \"" + name + "\"");
		if(name.equals("")) {
			Boolean enableAutoNameCompletion = preferences.getBoolean("pref_enableAutoNameCompletion", true);
			if(enableAutoNameCompletion) {
				String websiteLocation = URLProtocolResolver.resolveProtocol(activity, websiteUrlInput.getText().toString());
				String possible = FavResolver.resolveFavName(websiteLocation);
				if(possible != null) {
					Log.i(LOG_TAG, "Replaced with: \"" + possible + "\"");
					name = possible;
				}
				else {
					Log.i(LOG_TAG, "No suitable replacement found.");
				}
			}
		}
		return name;
	}
	
	public Bitmap locateIcon() {
		String iconLocation = iconInput.getText().toString();
		Log.i(LOG_TAG, "================================");
		Log.i(LOG_TAG, "-----");
		Log.i(LOG_TAG, "-- 1) ICON RESOLUTION");
		Log.i(LOG_TAG, "-----");
		Log.i(LOG_TAG, "Icon Location: \"" + iconLocation + "\"");
		// Recorded before auto-completion, so DefaultIconResolver learns that the user gave no
		// icon even when a site icon was substituted but then failed to load.
		boolean wasEmpty = false;
		if(iconLocation.equals("")) {
			wasEmpty = true;
			Boolean enableAutoIconCompletion = preferences.getBoolean("pref_enableAutoIconCompletion", true);
			if(enableAutoIconCompletion) {
				String websiteLocation = URLProtocolResolver.resolveProtocol(activity, websiteUrlInput.getText().toString());
				String possible = FavResolver.resolveFavIcon(websiteLocation);
				if(possible != null) {
					Log.i(LOG_TAG, "Replaced with: \"" + possible + "\"");
					iconLocation = possible;
				}
				else {
					Log.i(LOG_TAG, "No suitable replacement found.");
				}
			}
		}
		// Protocol resolution runs on whatever location is left, including an empty one when no
		// replacement was found.
		iconLocation = URLProtocolResolver.resolveProtocol(activity, iconLocation);
		Log.i(LOG_TAG, "Protocol enhanced: \"" + iconLocation + "\"");
		Bitmap bitmap = FileIconResolver.resolve(activity, iconLocation);
		Log.i(LOG_TAG, bitmap != null ? "SUCCESS: Icon is a file." : "FAILURE: Icon is not a file.");
		if(bitmap == null) {
			bitmap = URLFileResolver.resolveIcon(iconLocation);
			Log.i(LOG_TAG, bitmap != null ? "SUCCESS: Icon is a URL." : "FAILURE: Icon is not a URL.");
		}
		if(bitmap == null) {
			bitmap = DefaultIconResolver.resolve(activity, wasEmpty);
			Log.i(LOG_TAG, bitmap != null ? "SUCCESS: Icon can be replaced with default icon." : "FAILURE: Icon cannot be replaced with default icon.");
		}
		// May be null if even the default icon fails; doInBackground then shows the
		// unresolved-icon toast.
		return bitmap;
	}
	
    /**
     * Runs either on the worker thread or from the preview dialog's click on the UI thread, so
     * both toasts go through runOnUiThread. Success only means sendBroadcast did not throw, not
     * that a launcher added the shortcut; a RuntimeException gets the longer failure toast.
     */
    public void installShortcut(Intent addIntent) {
    	addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    	boolean success = true;
    	try {
    		activity.sendBroadcast(addIntent);
    	}
    	catch(RuntimeException re) {
    		success = false;
    		Log.i(LOG_TAG, "RuntimeException thrown when installing shortcut.", re);
    	}
    	if(success) {
    		activity.runOnUiThread(new ToastRunnable(activity, activity.getString(R.string.toast_icon_added), Toast.LENGTH_SHORT));
    	}
    	else {
    		activity.runOnUiThread(new ToastRunnable(activity, activity.getString(R.string.toast_icon_failure), Toast.LENGTH_LONG));
    	}
    }
	
}
