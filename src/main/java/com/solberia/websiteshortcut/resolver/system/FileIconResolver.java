package com.solberia.websiteshortcut.resolver.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an icon from a string that is either a plain file path or a URI, such as a picked content
 * URI.
 */
public class FileIconResolver {

    private FileIconResolver() {}

    public static Bitmap resolve(Context context, String filePath) {

        // Both candidates are opened before selection, since both fill the array; the plain
        // file path wins when both open.
        InputStream[] streams = {fileDefault(filePath), fileViaContent(context, filePath)};
        InputStream iconStream = selectValidStream(streams);

        // retrieve the icon from the content uri -> Bitmap
        Bitmap icon = BitmapFactory.decodeStream(iconStream);
        // Both opened streams are closed, the selected one and the one left aside.
        for(InputStream stream : streams) {
            try {
                if(stream != null) stream.close();
            } catch (IOException ignored) {}
        }
        // null when neither stream opened or the data is not a decodable image.
        return icon;
    }

    public static InputStream fileDefault(String filePath) {

        File file = new File(filePath);

        // An existing but unreadable file still ends in the catch and yields null.
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException ignored) {}
        }
        return null;
    }

    public static InputStream fileViaContent(Context context, String filePath) {

        InputStream result = null;
        try {
            // Uri.parse accepts any string, so plain paths reach the content resolver too; failure
            // to open yields null.
            result = context.getContentResolver().openInputStream(Uri.parse(filePath));
        } catch (FileNotFoundException ignored) {}
        return result;
    }

    /**
     * Compares and returns the first valid input stream in the supplied sequence of input streams.
     * If no valid input stream exists, null is returned as result.
     */
    private static InputStream selectValidStream(InputStream... inputStreams) {

        // Argument order is the priority order.
        for(InputStream inputStream : inputStreams) {
            if(inputStream != null) {
                return inputStream;
            }
        }
        return null;
    }
}
