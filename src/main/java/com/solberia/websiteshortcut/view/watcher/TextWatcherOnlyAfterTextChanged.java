package com.solberia.websiteshortcut.view.watcher;

import android.text.TextWatcher;

/**
 * A TextWatcher for subclasses that only react once the text has changed.
 */
public abstract class TextWatcherOnlyAfterTextChanged implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
