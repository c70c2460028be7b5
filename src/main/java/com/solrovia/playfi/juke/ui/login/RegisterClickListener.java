/*
 * Opens the service's registration web page in a browser from the owner's activity when the
 * register control is tapped.
 */
package com.solrovia.playfi.juke.ui.login;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;

class RegisterClickListener implements View.OnClickListener {

    final LoginFragment owner;

    RegisterClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ApplicationSingleton.openBrowser(owner.getActivity(), Uri.parse("https://www.juke.com/de/de/register"));
    }

}
