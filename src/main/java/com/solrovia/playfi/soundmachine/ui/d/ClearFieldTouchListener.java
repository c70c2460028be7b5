/*
 * Clears the username field when a finger lifts over its right-hand compound drawable, the clear
 * icon that UsernameFieldWatcher shows only while the field holds non-blank text.
 */
package com.solrovia.playfi.soundmachine.ui.d;

import android.view.MotionEvent;
import android.view.View;

import com.dish.playfi.R;

class ClearFieldTouchListener implements View.OnTouchListener {

    final ResetPasswordFragment fragment;

    ClearFieldTouchListener(ResetPasswordFragment resetPasswordFragment) {
        this.fragment = resetPasswordFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.fragment.usernameField.getCompoundDrawables()[2] != null) {
            // The hit zone starts one drawable width left of the field's right edge; for example,
            // a right edge of 600 and a 48-wide icon give 552, so a lift at raw x 560 clears the
            // text.
            if (motionEvent.getRawX() >= (float) (this.fragment.usernameField.getRight() - this.fragment.usernameField.getCompoundDrawables()[2].getBounds().width())) {
                this.fragment.usernameField.setText(this.fragment.getString(R.string.Empty_String));
            }
        }

        // Returning false leaves the event unconsumed, so the EditText still runs its own touch
        // handling.
        return false;
    }
}
