/*
 * Handles the login confirmation dialog: the positive button starts a new LoginTask on the login
 * activity with its stored email and password, and every other button does nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class LoginConfirmClickListener implements DialogInterface.OnClickListener {

    final GooglePlayLoginFragmentActivity activity;

    LoginConfirmClickListener(GooglePlayLoginFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                // A new task is built on each confirm, because an AsyncTask instance can execute
                // only once.
                activity.loginTask = activity.new LoginTask();
                activity.loginTask.execute(activity.email,activity.password);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            default:
                break;
        }
    }
}
