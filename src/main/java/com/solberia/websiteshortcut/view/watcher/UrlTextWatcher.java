package com.solberia.websiteshortcut.view.watcher;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.widget.ImageView;

import com.solberia.websiteshortcut.R;
import com.solberia.websiteshortcut.resolver.url.URLProtocolResolver;

/**
 * Three-state status for the URL field: check when valid, unknown when empty, cross otherwise,
 * refreshed after every edit.
 */
public class UrlTextWatcher extends TextWatcherOnlyAfterTextChanged {

    private Context context;

    private ImageView status;

    public UrlTextWatcher(Context context, ImageView status) {
        super();
        this.context = context;
        this.status = status;
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Validity is tested before emptiness, so an empty string gets the check icon if the
        // resolver accepts it.
        if (URLProtocolResolver.isValidUrlInclPrefix(context, s.toString())) {
            /*if URL is valid, show 'OK' status icon*/
            this.status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
        } else if (s.toString().length() == 0) {
            /*if URL field is empty, show 'unknown' status icon*/
            this.status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unknown));
        } else {
            /*if URL isn't valid, show 'error' status icon*/
            this.status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cross));
        }
    }
}
