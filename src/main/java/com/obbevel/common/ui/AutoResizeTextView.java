package com.obbevel.common.ui;

import android.content.Context;

/**
 * Single-line fit-text view: AutoResizeTextViewNew with resizeText() to refit the current text.
 */
public class AutoResizeTextView extends AutoResizeTextViewNew {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public void resizeText() {
        adjustTextSize(getText() == null ? "" : getText().toString());
    }
}
