package com.solberia.websiteshortcut.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class LocalFileResolver {
    
    private static final String LOG_TAG = "LocalFileResolver";

    private LocalFileResolver() {
    }
    
    /**
     * Attempts to read a local file or media via the internal content resolver
     * of the Android system.
     * 
     * @param context
     *            The context used to access the content resolver.
     * @param pathUri
     *            The path that contains the URL string of the referenced media.
     * @return A {@link InputStream} instance if the file or media could be
     *         retrieved or null otherwise.
     */
    private static InputStream fileViaContent(Context context,
            String pathUri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver()
                    .openInputStream(Uri.parse(pathUri));
        } catch (FileNotFoundException e) {
            Log.i(LOG_TAG, "Could not read file via content resolver.");
        } catch (SecurityException e) {
            Log.i(LOG_TAG,
                    "No access to the content due to security limitations.");
        }        
        return inputStream;
    }
    
    /**
     * Any URI the content resolver cannot open, including plain HTTP URLs, gives null. The caller
     * then falls back to the HTTP resolver.
     */
    static Bitmap resolveIcon(Context context, String path) {
        InputStream inputStream = fileViaContent(context, path);
        Bitmap bm = null;
        if (inputStream != null) {
            bm = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.i(LOG_TAG, "Could not close the stream of the file.");
            }
        }
        
        return bm;
    }

}
