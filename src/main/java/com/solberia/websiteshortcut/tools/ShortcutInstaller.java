/*
 * Turns a label, an icon address and a target into a pinned launcher shortcut. validateUriAction
 * checks whether the target can be opened. determineFinalLabel and determineFinalIcon fill in an
 * empty label or icon address from the target: the label from its host name, the icon from the
 * page's declared icons, or else a bundled default. installUriShortcut wraps the target in a
 * launch intent, and install asks the launcher to pin it, reporting the outcome both as a toast
 * and as the boolean return.
 */
package com.solberia.websiteshortcut.tools;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.solberia.websiteshortcut.R;
import com.solberia.websiteshortcut.view.ToastRunnable;

public class ShortcutInstaller {
    
    private static final String LOG_TAG = "ShortcutInstaller";
    
    /**
     * The target travels as the "websiteUrl" extra, the key that OpenWebsiteActivity reads. The
     * explicit class name routes the shortcut to this app only.
     */
    public static boolean installUriShortcut(Activity activity, String finalLabel,
            Bitmap finalIcon, String finalTargetUri) {
        // Shortcut needs to know what it needs to do.
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClassName(
                "com.solberia.websiteshortcut",
                "com.solberia.websiteshortcut.view.activity.OpenWebsiteActivity");
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("websiteUrl", finalTargetUri);
        shortcutIntent.putExtra("time", System.currentTimeMillis());

        return install(activity, finalLabel, finalIcon, shortcutIntent);
    }
    
    /**
     * Returns true only when the pin request was handed to the launcher, and the user may still
     * decline it there. Success shows a short toast and failure a long one.
     */
    private static boolean install(Activity activity, String finalLabel, Bitmap finalIcon,
            Intent shortcutIntent) {
        ShortcutManager shortcutManager = activity
                .getSystemService(ShortcutManager.class);
        boolean success;

        if (shortcutManager != null
                && shortcutManager.isRequestPinShortcutSupported()) {                
            // Scales the icon to the launcher's maximum icon size with filtering. finalIcon must
            // not be null, and determineFinalIcon can return null, so callers check it first.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(finalIcon,
                    shortcutManager.getIconMaxWidth(),
                    shortcutManager.getIconMaxHeight(), true);

            // The millisecond-based id makes each install a new shortcut instead of updating an
            // earlier one.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity,
                    "website-shortcut-" + System.currentTimeMillis());
            // The builder rejects an empty short label, so a single space is used instead.
            if (finalLabel.length() == 0) {
                finalLabel = " ";
            }
            builder.setShortLabel(finalLabel);
            builder.setLongLabel(finalLabel);
            builder.setIcon(Icon.createWithBitmap(scaledBitmap));
            builder.setIntent(shortcutIntent);
            ShortcutInfo pinShortcutInfo = builder.build();
            // createShortcutResultIntent gives the intent that the system broadcasts back once the
            // shortcut is pinned.
            Intent pinnedShortcutCallbackIntent = shortcutManager
                    .createShortcutResultIntent(pinShortcutInfo);
            PendingIntent successCallback = PendingIntent.getBroadcast(
                    activity, 0, pinnedShortcutCallbackIntent, 0);            
            success = shortcutManager.requestPinShortcut(
                    pinShortcutInfo, successCallback.getIntentSender());
            if (success) {
                Log.i(LOG_TAG,
                        "Shortcut manager should have offered the user to pin the shortcut to the homescreen.");
            } else {
                Log.e(LOG_TAG,
                        "Shortcut manager does not support pinning this specific shortcut.");
            }
        } else {
            Log.e(LOG_TAG, "Shortcut manager does not support pin shortcuts.");
            success = false;
        }

        // runOnUiThread lets install run on a worker thread while its toast still shows on the
        // main thread.
        if (success) {
            activity.runOnUiThread(new ToastRunnable(activity, activity
                    .getString(R.string.toast_shortcut_install_success), Toast.LENGTH_SHORT));
        } else {
            activity.runOnUiThread(new ToastRunnable(activity, activity
                    .getString(R.string.toast_shortcut_install_failure), Toast.LENGTH_LONG));
        }
        
        return success;
    }
    
    public static enum ValidityResponse {
        VALID, INVALID_NOT_EXECUTABLE
    }
    
    /**
     * With the enforceActionValidity preference on, which is its default, file URIs are rejected
     * with a toast. Any other target is valid only if some activity can handle ACTION_VIEW on it.
     * With the preference off, every target is VALID. The check runs on the address returned by
     * UriResolver.attemptResolveUri, the same call that determineFinalTargetUri makes.
     */
    public static ValidityResponse validateUriAction(Activity activity,
            String targetUri) {
        String finalTargetUri = UriResolver
                .attemptResolveUri(activity, targetUri);
        
        Boolean enforceActionValidity = PreferenceManager
                .getDefaultSharedPreferences(activity)
                .getBoolean("enforceActionValidity", true);

        ValidityResponse response;

        if (enforceActionValidity) {
            Uri sentUri = Uri.parse(finalTargetUri);
            if (UriResolver.isFileUri(finalTargetUri)) {
                // Unlike install, this shows its toast directly, so the method is called on the
                // main thread.
                Toast.makeText(activity, activity.getString(R.string.toast_invalid_file_uri), 
                        Toast.LENGTH_LONG).show();
                response = ValidityResponse.INVALID_NOT_EXECUTABLE;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(sentUri);
                // resolveActivity returns null when no installed activity accepts the view intent.
                response = intent.resolveActivity(activity.getPackageManager()) == null ?
                        ValidityResponse.INVALID_NOT_EXECUTABLE :
                            ValidityResponse.VALID;
            }
        } else {
            response = ValidityResponse.VALID;
        }
        
        return response;
    }
    
    /**
     * A non-empty label, or a null target, is returned unchanged. Otherwise, with
     * enableAutoLabelCompletion on by default, the label comes from the target's host, so an empty
     * label for a host with the labels www, shop and org becomes Shop. If no name can be derived,
     * the empty label is kept.
     */
    public static String determineFinalLabel(Activity activity,
            String label, String targetUri) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(activity);

        if (label.isEmpty() && targetUri != null) {
            Boolean enableAutoLabelCompletion = preferences
                    .getBoolean("enableAutoLabelCompletion", true);

            if (enableAutoLabelCompletion) {
                String finalTargetUri = determineFinalTargetUri(activity,
                        targetUri);
                String possible = FavResolver.resolveFavName(finalTargetUri);
                if (possible != null) {
                    Log.i(LOG_TAG, "Label set to: \"" + possible + "\"");
                    label = possible;
                } else {
                    Log.i(LOG_TAG,
                            "No suitable replacement found for empty label.");
                }
            }
        }
        
        return label;
    }
    
    /**
     * Tries these sources in order and stops at the first bitmap: a favicon lookup when the icon
     * address is empty, then the content resolver, then an HTTP download, then the bundled
     * default. The favicon lookup and the download make network requests, so the method runs off
     * the main thread. It returns null when a non-empty address cannot be loaded, since the
     * default icon is used only for an empty one.
     */
    public static Bitmap determineFinalIcon(Activity activity, String iconUri,
            String targetUri) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // Captured before iconUri can be replaced, so the default fallback depends on what the
        // caller passed, not on whether a favicon was found. An empty address whose page names an
        // icon that then fails to load still gets the default.
        boolean originalIconUriWasEmpty = iconUri.isEmpty();
        
        if (originalIconUriWasEmpty && targetUri != null) {
            // Decide whether we should complete the icon on the basis
            // of the target's favicon.
            String finalTargetUri = determineFinalTargetUri(activity, targetUri);
            Boolean enableAutoIconCompletion = preferences
                    .getBoolean("enableAutoIconCompletion", true);

            if (enableAutoIconCompletion) {
                String favIconCandidate = FavResolver
                        .resolveFavIcon(finalTargetUri);
                if (favIconCandidate != null) {
                    Log.i(LOG_TAG, "Icon URI set to: \"" + favIconCandidate
                            + "\"");
                    iconUri = favIconCandidate;
                } else {
                    Log.i(LOG_TAG,
                            "No suitable replacement found for empty icon URI.");
                }
            }
        } 
        
        // Applied to every icon address, whether typed by the user or taken from the page.
        String enhancedIconUri = UriResolver.attemptResolveUri(activity, iconUri);
        
        Log.i(LOG_TAG, "Protocol enhanced icon URI: \""
                + enhancedIconUri + "\"");
        
        // Attempt the available resolution methods one after another.
        Bitmap bitmap = LocalFileResolver
                .resolveIcon(activity, enhancedIconUri);
        Log.i(LOG_TAG,
                bitmap != null ? "SUCCESS: Icon is a local/URL file."
                        : "FAILURE: Icon is not a local/URL file.");

        // Reached when the content resolver gave no bitmap, and tries the same address as an HTTP
        // resource.
        if (bitmap == null) {
            bitmap = HttpUrlFileResolver.resolveIcon(enhancedIconUri);
            Log.i(LOG_TAG,
                    bitmap != null ? "SUCCESS: Icon is a HTTP URL resource."
                            : "FAILURE: Icon is not a retrievable HTTP URL resource.");
        }

        if (bitmap == null) {
            bitmap = DefaultIconResolver.resolve(activity,
                    originalIconUriWasEmpty);
            Log.i(LOG_TAG,
                    bitmap != null ? "SUCCESS: Icon can be replaced with default icon."
                            : "FAILURE: Icon cannot be replaced with default icon.");
        }

        if (bitmap == null) {
            /*
             * Other resolution methods were attempted but still none
             * seem to have been successful. It's time to give up trying.
             */
            Log.i(LOG_TAG, "Failed to resolve icon.");
        } else {
            Log.i(LOG_TAG, "Succeeded to resolve icon.");
        }
        
        return bitmap;
    }
    
    /**
     * Shared by the label and icon paths so that both derive from the same processed target.
     */
    public static String determineFinalTargetUri(Activity activity, String targetUri) {
        return UriResolver.attemptResolveUri(activity, targetUri);
    }

}
