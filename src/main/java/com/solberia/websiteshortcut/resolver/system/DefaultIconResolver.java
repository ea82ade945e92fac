package com.solberia.websiteshortcut.resolver.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.solberia.websiteshortcut.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the bundled default icon as the last fallback, once every other icon source has been
 * tried.
 */
public class DefaultIconResolver {

    private DefaultIconResolver() {}

    /**
     * Returns a bitmap containing the default icon
     * if it is the last remaining available icon and
     * the user accepts the usage of the default icon.
     */
    public static Bitmap resolve(Context context, boolean lastAvailableSource) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the fallback stays active until the user turns it off in the
        // settings.
        Boolean enableDefaultIcon = preferences.getBoolean("pref_enableDefaultIcon", true);

        if(lastAvailableSource && enableDefaultIcon) {
            InputStream iconStream = context.getResources().openRawResource(R.drawable.ic_default);
            Bitmap icon = BitmapFactory.decodeStream(iconStream);
            try {
                iconStream.close();
            } catch (IOException ignored) {}
            return icon;
        }
        // null while other sources remain or when the user disabled the default icon.
        return null;
    }
}
