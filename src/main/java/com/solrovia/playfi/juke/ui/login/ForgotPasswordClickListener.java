/*
 * Opens the service's forgot-password web page in a browser from the owner's activity when the
 * link is tapped.
 */
package com.solrovia.playfi.juke.ui.login;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;

class ForgotPasswordClickListener implements View.OnClickListener {

    final LoginFragment owner;

    ForgotPasswordClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ApplicationSingleton.openBrowser(owner.getActivity(), Uri.parse("https://juke.com/de/de/authentication/forgot-password"));
    }

}
