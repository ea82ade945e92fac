/*
 * Shows a field's helper text in its TextInputLayout error slot while the field has focus and
 * clears it on focus loss, with the must-be-filled style both times. Because it resets the style,
 * a later focus change also replaces any error set by setErrorState.
 */
package com.solberia.websiteshortcut.view;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.solberia.websiteshortcut.R;

class FieldFocusChangeListener implements View.OnFocusChangeListener {
    private TextInputLayout layout;
    private String helpText;


    FieldFocusChangeListener(TextInputLayout layout, String helpText) {
        this.layout = layout;
        this.helpText = helpText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            layout.setError(helpText);
            layout.setErrorTextAppearance(R.style.error_appearance_must_be_filled);
        } else {
            layout.setError("");
            layout.setErrorTextAppearance(R.style.error_appearance_must_be_filled);
        }
    }
}
