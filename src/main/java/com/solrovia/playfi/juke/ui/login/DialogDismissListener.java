/*
 * Dismisses the forgot-password dialog on a button press, clears the owner's reference to it and
 * resets the remembered user name to empty.
 */
package com.solrovia.playfi.juke.ui.login;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final LoginFragment owner;

    DialogDismissListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.forgotPasswordDialog = null;
        owner.forgotPasswordUserName = "";
    }
}
