/*
 * Starts a password reset for the typed username. Blank or whitespace-only input does nothing.
 * Otherwise the keyboard is hidden, ResetPasswordRunnable runs on a new background thread, and the
 * result dialog is requested at once without waiting for that thread.
 */
package com.solrovia.playfi.soundmachine.ui.d;

import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {

    final ResetPasswordFragment fragment;

    ResetPasswordClickListener(ResetPasswordFragment resetPasswordFragment) {
        this.fragment = resetPasswordFragment;
    }

    @Override
    public void onClick(View view) {
        // Get text in username field
        String username = this.fragment.usernameField.getText().toString();

        // Make sure it is valid
        if (org.apache.commons.lang3.StringUtils.isNotBlank(username)) {

            if (this.fragment.inputMethodManager.isActive()) {
                // Hiding uses the field's window token, so the keyboard closes for whichever
                // window holds the field.
                this.fragment.inputMethodManager.hideSoftInputFromWindow(this.fragment.usernameField.getWindowToken(), 0);
            }

            new Thread(new ResetPasswordRunnable(this, username)).start();

            this.fragment.showResetResultDialog();
        }
    }
}
