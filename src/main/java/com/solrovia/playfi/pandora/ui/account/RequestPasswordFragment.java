/*
 * Reads the address from the entry field when Send is tapped, asks UserSettings on a
 * BackgroundTask to send the password, and then either broadcasts request_password_success for the
 * activity to act on or shows the failure in a short toast.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.stations.PandoraBaseFragment;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Asks Pandora to mail the account's password to the email address entered.
 */
public class RequestPasswordFragment extends PandoraBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.pandora_request_password;
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.Forgot_Password);
    }

    @Override
    protected void initViews() {
        View view = getView();
        EditText email = view.findViewById(R.id.pandora_username);
        view.findViewById(R.id.pandora_send).setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            // A blank or whitespace-only address sends nothing; each tap with an address starts
            // its own request.
            if (!address.isEmpty()) {
                new RequestTask(address).execute();
            }
        });
    }

    private class RequestTask extends BackgroundTask<Void, Void, PandoraResult> {

        private final String email;

        RequestTask(String email) {
            this.email = email;
        }

        @Override
        protected PandoraResult doInBackground(Void... voids) {
            try {
                // Any PandoraException becomes the result it carries.
                UserSettings.getInstance().requestPassword(email);
                return PandoraResult.SUCCESS;
            } catch (PandoraException e) {
                return e.getResult();
            }
        }

        @Override
        protected void onPostExecute(PandoraResult result) {
            // The fragment may be detached by the time the request ends; with no activity there is
            // nothing to broadcast with or toast on.
            if (getActivity() == null) {
                return;
            }
            if (result == PandoraResult.SUCCESS) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.solrovia.playfi.pandora.request_password_success"));
            } else {
                // The message is looked up by the result's code.
                Toast.makeText(getActivity(), PandoraErrorMessages.MESSAGES.get(result.getCode()), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
