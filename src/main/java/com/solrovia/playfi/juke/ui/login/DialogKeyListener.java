/*
 * Key handling for the forgot-password dialog. The search key is consumed and ignored. The back
 * key dismisses the dialog and clears the owner's dialog reference and user name. Every other key
 * is left to default handling.
 */
package com.solrovia.playfi.juke.ui.login;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

    final LoginFragment owner;

    DialogKeyListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            arg0.dismiss();
            owner.forgotPasswordDialog = null;
            owner.forgotPasswordUserName = "";
            return true;
        } else {
            return false;
        }
    }

}
