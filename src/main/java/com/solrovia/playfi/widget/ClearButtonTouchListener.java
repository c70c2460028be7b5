package com.solrovia.playfi.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * {@link View.OnTouchListener} for EditTexts that handles clicking the 'clear content' button
 */
final class ClearButtonTouchListener implements View.OnTouchListener {

    final EditText editText;

    /**
     * Constructor
     * @param editText EditText where the clear button is set as a compound drawable next to the text
     */
    ClearButtonTouchListener(final EditText editText) {
        this.editText = editText;
    }

    /* Clear the text in the EditText if the clear button is clicked */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Only the release is checked, so a press is judged by where the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (editText.getCompoundDrawables()[2] != null) {
                // A release counts as a hit when its raw x is at or past getRight() minus the
                // drawable's width.
                if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width())) {
                    editText.setText("");
                }
            }
        }
        // Returns false even after clearing, so the EditText still gets the touch for focus and
        // cursor handling.
        return false;
    }
}
