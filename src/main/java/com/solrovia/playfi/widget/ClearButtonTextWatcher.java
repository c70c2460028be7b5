package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;

/**
 * {@link TextWatcher} that shows the 'clear content' drawable of an {@link EditText} while it holds text.
 */
final class ClearButtonTextWatcher implements TextWatcher {

    final EditText editText;

    final Context context;

    /**
     * Constructor
     * @param editText EditText where the clear button is set as a compound drawable next to the text
     * @param context Context
     */
    ClearButtonTextWatcher(final EditText editText, final Context context) {
        this.editText = editText;
        this.context = context;
    }

    /* Show/hide the clear button drawable based on current text */
    @Override
    public void afterTextChanged(final Editable editable) {
        // When the check on the current text passes, the themed clear drawable goes in the right
        // slot. Otherwise all four compound drawables are removed, including any left, top or
        // bottom ones set elsewhere.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(editText.getText().toString())) {
            // The attribute is resolved from the context's theme on every text change, so a theme
            // change shows up on the next edit.
            final int[] attrs = new int[]{ R.attr.ic_action_clear_content};
            final TypedArray typedArray = context.obtainStyledAttributes(attrs);
            final int clearDrawable = typedArray.getResourceId(0, 0);
            // Recycled right after reading the id; the TypedArray must not be touched after this.
            typedArray.recycle();
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, clearDrawable), null);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /* Do nothing here, leave it up to afterTextChanged */
    @Override
    public void beforeTextChanged(final CharSequence sequence, final int i, final int i2, final int i3) {/* Stub */}

    /* Do nothing here, leave it up to afterTextChanged */
    @Override
    public void onTextChanged(final CharSequence sequence, final int i, final int i2, final int i3) {/* Stub */}
}
