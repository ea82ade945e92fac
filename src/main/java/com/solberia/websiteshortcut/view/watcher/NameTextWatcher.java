package com.solberia.websiteshortcut.view.watcher;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.widget.ImageView;

import com.solberia.websiteshortcut.R;

/**
 * Shows the check icon whenever the name field holds any text and the unknown icon when it is
 * empty. Nothing else is validated.
 */
public class NameTextWatcher extends TextWatcherOnlyAfterTextChanged {

    private Context context;

    private ImageView status;

    public NameTextWatcher(Context context, ImageView status) {
        super();
        this.context = context;
        this.status = status;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length is not trimmed, so whitespace alone counts as filled.
        if (s.toString().length() == 0) {
            /*if name field is empty, show 'unknown' status icon*/
            this.status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unknown));
        } else {
            /*if name field is filled, show only 'OK' icon*/
            this.status.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
        }
    }
}
