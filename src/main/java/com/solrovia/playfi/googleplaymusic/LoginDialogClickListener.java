/*
 * Handles the login result dialog: on the positive button, a login that counts as done is finished
 * and the back stack popped. Otherwise, and on negative, the password field is cleared and focused
 * for another try.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class LoginDialogClickListener implements DialogInterface.OnClickListener {

    final GooglePlayLoginFragmentActivity activity;
    LoginDialogClickListener(GooglePlayLoginFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                // Finishing happens when loginSucceeded is true or loginFailed is false, so with
                // both flags false the login is still finished.
                if(activity.loginSucceeded || !activity.loginFailed){
                    activity.finishLogin();
                    activity.getSupportFragmentManager().popBackStack();
                }else{
                    activity.passwordInput.setText("");
                    activity.passwordInput.requestFocus();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            // The raw value -4 is handled the same way as the negative button.
            case -4:
                activity.passwordInput.setText("");
                activity.passwordInput.requestFocus();
                break;
            default:
                break;
        }
    }
}
