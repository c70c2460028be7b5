package com.solrovia.playfi.qobuz.ui.login;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Credential;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

/**
 * This fragment is used to sign into and authenticate a Qobuz account. It inherits from the {@link AbsLoginFragment}.
 * This class will also check whether or not the subscription is still active and flags the login result when the
 * account doesn't have an active subscription.
 *
 */
public class LoginFragment extends AbsLoginFragment {
    /**
     * A {@link BackgroundTask} that attempts to login a user with the specified username and password.
     */
    private class LoginTask extends BackgroundTask<String, Void, QobuzErrorCode> {
        private String externalId;
        private String username;
        private String password;
        private boolean subscriptionInactive;

        /**
         * Constructor that initializes the parameters used for this {@link BackgroundTask}.
         *
         * @param externalId                The external id of the user.
         */
        LoginTask(String externalId) {
            this.externalId = externalId;
        }

        @Override
        protected void onPreExecute() {
            onLoginError();
            subscriptionInactive = false;
        }

        /**
         * Attempts to login to the Qobuz account.
         *
         * This method will also check whether or not the subscription is still active. If it isn't, the session is
         * logged out and the subscription is flagged as inactive.
         *
         * @param values    A vararg list of parameters containing, at minimum, a username and password.
         */
        @Override
        protected QobuzErrorCode doInBackground(String... values) {
            QobuzSession qobuzSession;
            QobuzErrorCode result = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;

            username = values[0];
            password = values[1];

            try {
                UserLogin userLoginData = QobuzSession.getInstance().login(username, password, externalId);

                if (userLoginData != null && userLoginData.getUserDetails() != null) {
                    Credential credential = userLoginData.getUserDetails().getCredential();
                    if (credential != null && !org.apache.commons.lang3.StringUtils.isBlank(credential.getID()) && credential.getLabel() != null && credential.getParameters() != null) {
                        PreferenceStore preferenceStore = PreferenceStore.getInstance(themedContext);
                        preferenceStore.putString("qobuz_username", username);
                        preferenceStore.putString("qobuz_password", password);
                    } else {
                        AppLog.log("Qobuz ", " Subscription is not Active !!!! ");
                        qobuzSession = QobuzSession.getInstance();
                        qobuzSession.logout();
                        subscriptionInactive = true;
                    }
                }
            } catch (QobuzException e) {
                AppLog.log("Qobuz", " QobuzException QobuzException QobuzException !!!! ");
                e.printStackTrace();
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode result) {
            loginResult = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            if(result == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent intent = new Intent();
                if(getArguments() != null) {
                    Bundle bundle = getArguments();
                    bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                    intent.putExtras(bundle);
                }
                intent.putExtra("com.solrovia.playfi.qobuz.extra.renew_subscription_required", subscriptionInactive);
                intent.setAction("com.solrovia.playfi.qobuz.login_success");
                // Broadcast the login success event.
                broadcastManager.sendBroadcast(intent);
            } else {
                loginResult = result;

                Bundle errorBundle = new Bundle();
                errorBundle.putSerializable("com.solrovia.playfi.qobuz.extra.login_fail_error_code", result);

                String messageText = getView() == null ? "" : getString(R.string.Qobuz_Incorrect_Credentials);

                onLoginResult(messageText, errorBundle);
            }
            enableForm();
        }
    }

    private QobuzErrorCode loginResult = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
    private RuntimePermissionsHelper loginHost;
    private String externalId;
    
    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if(actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(themedContext, R.color.qobuz_material_colorAccent)));
            }
        }
        super.onDestroyView();
    }
    
    /**
     * Creates a {@link LoginTask} if the user's external id is available, or returns null.
     *
     * @return A {@link LoginTask} if the user's external id is available, or null.
     */
    @Override
    protected BackgroundTask2<String, Void, ?> createLoginTask() {
        if(org.apache.commons.lang3.StringUtils.isNotBlank(externalId)) {
            return new LoginTask(externalId);
        } else {
            AppLog.log("QobuzLoginFragment", "No runtime permission...Hence No external id");
            return null;
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loginHost = ((QobuzActivity) getActivity()).getPermissionsHelper();

        if(getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_light);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(themedContext, R.color.qobuz_white)));
        }

        // The external id is only read once the runtime permission has been granted.
        if(loginHost.hasPermissions()) {
            externalId = QobuzFactory.getExternalId();
        }
    }

    /**
     * Whether the {@link QobuzErrorCode} stored in {@link #loginResult} is one of the credential or request errors.
     */
    @Override
    protected boolean isMessageEnabled() {
        return loginResult == QobuzErrorCode.PLAYFI_QOBUZ_INVALID_CREDENTIAL || loginResult == QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH ||
                loginResult == QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_BAD_REQ || loginResult == QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_EMPTY_REPLY_FROM_SERVER ||
                loginResult == QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST || loginResult == QobuzErrorCode.PLAYFI_QOBUZ_DATA_NULL_FOUND;
    }

    /**
     * Shows an error dialog containing an appropriate error message.
     */
    @Override
    protected void showLoginFailure() {
        QobuzFactory.showLoginError(getActivity(), loginResult);
    }

    @Override
    protected String getUsernameKey() {
        return "qobuz_username";
    }

    @Override
    protected String getPasswordKey() {
        return "qobuz_password";
    }

    @Override
    protected String getLoginAction() {
        return "com.solrovia.playfi.qobuz.login_fail";
    }

    @Override
    protected String getForgotPasswordUrl() {
        return "http://www.qobuz.com/reset-password";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.login_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.login_success";
    }

    @Override
    protected String getLogoutAction() {
        return "com.solrovia.playfi.qobuz.log_out";
    }

    @Override
    protected String getProgressAction() {
        return "com.solrovia.playfi.qobuz.login_progress";
    }

    @Override
    protected String getSignUpUrl() {
        return "http://www.qobuz.com/store-router/pages/dtsplayfi";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }
}
