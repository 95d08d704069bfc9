/*
 * Gives subclasses one callback after each edit, saying whether the text got shorter and where the
 * edit began; the two values come from the text as it was just before the change.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextWatcherExtended implements TextWatcher {

    private int lastLength, pos;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Remember the value before the change
        lastLength = charSequence.length();
        pos = start;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Take action depending on value changed
        afterTextChanged(editable, lastLength > editable.length(), pos);
    }


    /**
     * change is true only when the new text is shorter than the old, so a replacement of equal or
     * greater length reports false.
     */
    public abstract void afterTextChanged(Editable editable, boolean change, int position);

}
