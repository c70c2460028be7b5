package com.solrovia.playfi.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * Utility methods to setup an EditText with a clickable 'clear text' button drawable
 */
public class ClearButtonSetup {

    /**
     * Sets up an EditText with a clear button that clears the text in the EditText when clicked
     * @param context Context
     * @param editText EditText to set up
     */
    public static void attachClearButton(final Context context, final EditText editText) {
        // Padding is in pixels, so the gap differs with screen density.
        editText.setCompoundDrawablePadding(20);
        editText.addTextChangedListener(new ClearButtonTextWatcher(editText, context));
        // A view holds one OnTouchListener, so this replaces any earlier one. Text watchers stack,
        // so calling this twice adds two watchers.
        editText.setOnTouchListener(new ClearButtonTouchListener(editText));
    }
}
