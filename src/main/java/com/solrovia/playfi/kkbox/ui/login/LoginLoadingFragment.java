/*
 * Shows a loading screen while an authorization code from the fragment arguments is exchanged for
 * a login in the background. onCreate reads the code and the preset-login flag, onAttach takes the
 * application-wide LocalBroadcastManager, and onActivityCreated starts LoginTask on first creation
 * only. When login returns data, the task broadcasts either the expired-or-trial warning or an
 * authorize-success action that carries the preset flag.
 */
package com.solrovia.playfi.kkbox.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;

public class LoginLoadingFragment extends Fragment {
    private String authCode;
    private LocalBroadcastManager broadcastManager;
    private boolean presetLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generic_fragment_loading, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authCode = getArguments().getString("com.solrovia.playfi.kkbox.auth_code");
            // Without arguments authCode stays null and presetLogin false, and both are still
            // handed to the task.
            presetLogin = getArguments().getBoolean("com.solrovia.playfi.kkbox.preset_login");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipping the task when saved state exists keeps a recreated fragment from logging in a
        // second time.
        if (savedInstanceState == null) {
            LoginTask task = new LoginTask(broadcastManager, KKBoxManager.getInstance(), authCode, presetLogin);
            task.execute();
        }
    }

    private static class LoginTask extends AsyncTask<Void, Void, KKBoxErrorCode> {

        private final LocalBroadcastManager broadcastManager;
        private final KKBoxManager service;
        private final String authCode;
        private LoginDataSet loginData;
        /**
         * Set once in the constructor from the alternateCredentials argument and only sent back as
         * the preset-login extra on success.
         */
        private boolean presetLogin;

        LoginTask(LocalBroadcastManager broadcastManager, KKBoxManager service, String authCode, boolean alternateCredentials) {
            this.broadcastManager = broadcastManager;
            this.service = service;
            this.authCode = authCode;
            presetLogin = alternateCredentials;
        }

        @Override
        protected KKBoxErrorCode doInBackground(Void... errorCodeEnums) {
            KKBoxErrorCode errorCodeEnum = KKBoxErrorCode.SUCCESS;

            try {
                loginData = service.login(authCode);
            } catch (KKBoxException e) {
                e.printStackTrace();
                // The exception is only logged; loginData stays null, and that is what
                // onPostExecute checks, not this code.
                errorCodeEnum = KKBoxErrorCode.UNKNOWN_ERROR;
            }

            return errorCodeEnum;
        }

        @Override
        protected void onPostExecute(KKBoxErrorCode errorCodeEnum) {
            super.onPostExecute(errorCodeEnum);

            // The outcome is decided by loginData, not by the error code: if login threw or
            // returned null, no broadcast is sent at all.
            if (loginData != null) {
                Intent displayIntent = new Intent();
                if(loginData.getAccountStatusEnum() == KKBoxPlayRequest.AccountStatus.KKBOX_EXPIRED || loginData.getAccountStatusEnum() == KKBoxPlayRequest.AccountStatus.KKBOX_TRIAL) {
                    // The extra is true for an expired account and false for a trial one; the
                    // preset flag is not sent with this warning.
                    displayIntent.putExtra("com.solrovia.playfi.kkbox.is_account_expired", loginData.getAccountStatusEnum() == KKBoxPlayRequest.AccountStatus.KKBOX_EXPIRED);
                    displayIntent.setAction("com.solrovia.playfi.kkbox.account_expired_warning");
                } else {
                    displayIntent.putExtra("com.solrovia.playfi.kkbox.preset_login", presetLogin);
                    displayIntent.setAction("com.solrovia.playfi.kkbox.authorize_success");}
                broadcastManager.sendBroadcast(displayIntent);
            }
        }
    }
}
