/*
 * Submits the typed Wi-Fi password when Enter is pressed in SetupEnterPasswordActivity's password
 * field. It reads the text and takes the network name from the hidden network entries or from the
 * selected access point. It passes both to submitPassword, and on success starts
 * SetupConnectingActivity for a result.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.solrovia.playfi.sdk.setup.PasswordStatus;

import java.util.List;

class EnterPasswordKeyListener implements View.OnKeyListener {
    final SetupEnterPasswordActivity activity;
    EnterPasswordKeyListener(final SetupEnterPasswordActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onKey(final View v, int keyCode, final KeyEvent event) {
        // Handle the android ENTER button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            final String enteredPassword = activity.passwordEditText.getText().toString();

            // Notify the activity if the entered password is empty
            if (enteredPassword.length() == 0 || enteredPassword.contentEquals("")) {
                activity.handleEmptyPassword();
            }

            // Use the hidden access point or the selected access point
            String chosenSsid;
            if (activity.app.getUsingHiddenAccessPoint()) {
                List<String> wifiInfo = activity.app.getHiddenAccessPointInfo();
                // For a hidden network, the first list entry is used as the name.
                chosenSsid = wifiInfo.get(0);
            }
            else {
                final PasswordStatus chosenAccessPoint = activity.app.getSelectedAccessPoint();
                chosenSsid = chosenAccessPoint.getSsid();
            }

            // Submit the password for the chosen access point
            final boolean success = activity.app.submitPassword(chosenSsid, enteredPassword);

            // On success, go to connecting screen
            if (success) {
                final Intent intent = new Intent(v.getContext(), SetupConnectingActivity.class);
                // Started from the activity rather than the view's context, so its result returns
                // to SetupEnterPasswordActivity.
                activity.startActivityForResult(intent, 0);
            }

            // The Enter press is consumed whether or not submitPassword succeeded.
            return true;
        }

        return false;
    }
}
