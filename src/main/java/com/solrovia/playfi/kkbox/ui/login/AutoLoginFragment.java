/*
 * Shows a loading screen while a saved login is checked in the background, then reports the result
 * by local broadcast. onAttach takes the application-wide LocalBroadcastManager, onCreateView
 * themes the inflater and blanks the action bar, and onActivityCreated starts AutoLoginTask only
 * on first creation. The task reads the saved login off the main thread, then broadcasts an
 * expired-or-trial warning, a success, or a failure with the error code and any error from the
 * exception.
 */
package com.solrovia.playfi.kkbox.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;

public class AutoLoginFragment extends Fragment {

    private LocalBroadcastManager broadcastManager;

    @Override
    public View onCreateView(final LayoutInflater inflaterOriginal, final ViewGroup container, final Bundle savedInstanceState) {
        // Set fragment to have options menu
        setHasOptionsMenu(true);

        // Theme wrap the inflater
        ContextThemeWrapper themedContext = new ContextThemeWrapper(inflaterOriginal.getContext(), R.style.Theme_KKBox);
        // Inflating through the themed context applies Theme_KKBox to the loading layout whatever
        // theme the host activity uses.
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setTitle("");
                bar.setDisplayHomeAsUpEnabled(true);
                // A transparent icon blanks any icon the action bar would otherwise show beside
                // the up arrow.
                bar.setIcon(new ColorDrawable(ContextCompat.getColor(themedContext,
                        android.R.color.transparent)));
            }
        }

        return inflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The manager comes from the application context and is handed to the task, so the task
        // needs no reference to the fragment or its activity.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null Bundle means the fragment is being recreated, for example after rotation, so
        // no second login check is started.
        if (savedInstanceState == null) {
            AutoLoginTask task = new AutoLoginTask(broadcastManager, KKBoxManager.getInstance());
            task.execute();
        }
    }

    /**
     * Static, so the task holds no hidden reference to the fragment; it uses only what its
     * constructor receives and the fields doInBackground sets.
     */
    private static class AutoLoginTask extends AsyncTask<Void, Void, KKBoxErrorCode> {

        private final LocalBroadcastManager broadcastManager;
        private final KKBoxManager service;
        private LoginDataSet loginData;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        AutoLoginTask(LocalBroadcastManager broadcastManager, KKBoxManager service) {
            this.broadcastManager = broadcastManager;
            this.service = service;
        }

        @Override
        protected KKBoxErrorCode doInBackground(Void... errorCodeEnums) {
            KKBoxErrorCode errorCodeEnum = KKBoxErrorCode.SUCCESS;

            try {
                loginData = service.getSavedLogin();
                // A missing login or a blank refresh token counts as failure, with error left null
                // because no exception occurred.
                if (loginData == null || org.apache.commons.lang3.StringUtils.isBlank(loginData.getRefreshToken())) {
                    errorCodeEnum = KKBoxErrorCode.UNKNOWN_ERROR;
                }
            } catch (KKBoxException e) {
                e.printStackTrace();
                errorCodeEnum = KKBoxErrorCode.UNKNOWN_ERROR;
                // The error from the exception is kept so onPostExecute can put it in the failure
                // broadcast.
                error = e.getError();
            }

            return errorCodeEnum;
        }

        @Override
        protected void onPostExecute(KKBoxErrorCode errorCodeEnum) {
            super.onPostExecute(errorCodeEnum);
            if (errorCodeEnum == KKBoxErrorCode.SUCCESS) {
                Intent displayIntent = new Intent();
                // SUCCESS is only returned with a non-null loginData, so it is safe to read here;
                // expired and trial accounts both get the warning action, and the boolean extra
                // tells them apart, true for expired and false for trial.
                if(loginData.getAccountStatusEnum() == KKBoxPlayRequest.AccountStatus.KKBOX_EXPIRED || loginData.getAccountStatusEnum() == KKBoxPlayRequest.AccountStatus.KKBOX_TRIAL) {
                    displayIntent.putExtra("com.solrovia.playfi.kkbox.is_account_expired", loginData.getAccountStatusEnum() == KKBoxPlayRequest.AccountStatus.KKBOX_EXPIRED);
                    displayIntent.setAction("com.solrovia.playfi.kkbox.account_expired_warning");
                } else {
                    displayIntent.setAction("com.solrovia.playfi.kkbox.auto_login_success");
                }
                broadcastManager.sendBroadcast(displayIntent);
            } else {
                Intent displayIntent = new Intent();
                displayIntent.setAction("com.solrovia.playfi.kkbox.auto_login_fail");
                displayIntent.putExtra("com.solrovia.playfi.kkbox.error_code_enum", errorCodeEnum);
                // This extra is null when the failure came from a missing login or blank token
                // rather than an exception.
                displayIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                broadcastManager.sendBroadcast(displayIntent);

            }
        }
    }
}
