/*
 * Returns the bundled default icon bitmap when the original icon address was empty, and null
 * otherwise.
 */
package com.solberia.websiteshortcut.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solberia.websiteshortcut.R;

class DefaultIconResolver {

    private DefaultIconResolver() {
    }

    static Bitmap resolve(Context context, boolean isEmpty) {
        return isEmpty ? BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_default) : null;
    }

}
