/*
 * Button handler for the forgot-password dialog. Like the dismiss and back-key handlers, it clears
 * the owner's dialog reference and resets the remembered user name to an empty string.
 */
package com.solrovia.playfi.juke.ui.login;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class ResetDialogClickListener implements DialogInterface.OnClickListener {

    final LoginFragment owner;
    final EditText editText;

    ResetDialogClickListener(LoginFragment ownerVal, EditText editTextVal) {
        owner = ownerVal;
        editText = editTextVal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TextUtils.isEmpty(editText.getText());

        owner.forgotPasswordDialog = null;
        owner.forgotPasswordUserName = "";
    }
}
