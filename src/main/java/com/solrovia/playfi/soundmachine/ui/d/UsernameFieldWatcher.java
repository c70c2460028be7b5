/*
 * Keeps the reset-password screen in step with the username text. After every edit it shows the
 * clear icon at the field's right end only while the text is non-blank, and it enables the reset
 * button under the same condition. ClearFieldTouchListener checks whether that icon is present
 * before it lets a tap clear the field.
 */
package com.solrovia.playfi.soundmachine.ui.d;

import android.text.Editable;
import android.text.TextWatcher;

import com.dish.playfi.R;

class UsernameFieldWatcher implements TextWatcher {

    final ResetPasswordFragment fragment;

    UsernameFieldWatcher(ResetPasswordFragment resetPasswordFragment) {
        this.fragment = resetPasswordFragment;
    }

    /**
     * Only afterTextChanged reacts, and it re-reads the text from the field instead of using the
     * Editable argument.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Toggle the X icon in edit text
        if (!org.apache.commons.lang3.StringUtils.isBlank(this.fragment.usernameField.getText().toString())) {
            // Blank means empty or whitespace only, so three spaces remove the icon just as an
            // empty field does. Intrinsic bounds give the icon its natural width, which is the
            // width ClearFieldTouchListener subtracts from the right edge.
            this.fragment.usernameField.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.core.content.ContextCompat.getDrawable(this.fragment.getContext(), R.drawable.soundmachine_ic_action_clear), null);
        } else {
            this.fragment.usernameField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Enable or disable reset button
        if (org.apache.commons.lang3.StringUtils.isBlank(this.fragment.usernameField.getText().toString())) {
            // The button follows the same blank test, so it is enabled exactly while the clear
            // icon is shown.
            this.fragment.resetButton.setEnabled(false);
        } else {
            this.fragment.resetButton.setEnabled(true);
        }
    }
}
