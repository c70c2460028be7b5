/*
 * Clears the email field when a touch is released over the clear icon drawn at its right end. The
 * touch is never consumed, so the field still gets it.
 */
package com.solrovia.playfi.juke.ui.login;

import android.view.MotionEvent;
import android.view.View;

import com.dish.playfi.R;

class EmailClearTouchListener implements View.OnTouchListener {

    final LoginFragment owner;

    EmailClearTouchListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // when clear button (drawable on right) is pressed clear the text
            final int DRAWABLE_RIGHT = 2;
            if (owner.usernameEditText.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                // Hit test: with the field's right edge at 1000 and a 48-wide icon, a release at
                // raw x of 952 or more counts as a tap on the icon.
                if (event.getRawX() >= (owner.usernameEditText.getRight() -
                        owner.usernameEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    owner.usernameEditText.setText(owner.getString(R.string.Empty_String));
                }
            }
        }
        return false;
    }
}
