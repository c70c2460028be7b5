package com.solrovia.playfi.qqmusic.ui.login;

import android.view.View;

/**
 * Starts the sign-in when the button of the sign-in screen is clicked.
 */
class SignInClickListener implements View.OnClickListener {
    final Login login;

    SignInClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        login.signIn();
    }
}
