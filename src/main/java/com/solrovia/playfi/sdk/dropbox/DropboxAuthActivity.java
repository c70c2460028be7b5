/*
 * Stand-in for the Dropbox sign-in page (a sign-in service is not rebuilt). It signs in with the
 * access token held in the SDK settings ("dropbox_access_token", which points at the account of
 * the Dropbox stand-in server) and reports the outcome through DropboxLoginNotifier; with no token
 * the sign-in fails.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class DropboxAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String token = getSharedPreferences(DropboxController.PREFERENCES, Context.MODE_PRIVATE)
                .getString(DropboxController.ACCESS_TOKEN_KEY, null);
        final DropboxController controller = DropboxController.getInstance();
        try {
            controller.initialize(getApplicationContext());
        } catch (DropboxException e) {
            DropboxLogger.logException(e);
        }
        if (token != null) {
            controller.signIn(token);
        }
        DropboxLoginNotifier.getInstance().notifyLoginCompleted(token, token != null);
        finish();
    }
}
