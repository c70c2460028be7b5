package com.solrovia.playfi.iheartradio.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * Signs in to iHeartRadio with a user name and password. The activity hears the result: a
 * success broadcasts login_success (with the user name, and the arguments a preset passed on),
 * a failure login_fail with the error code.
 */
public class LoginFragment extends AbsLoginFragment {

    /**
     * Signs in off the main thread; the user name and password are the task's parameters.
     */
    private class LoginTask extends BackgroundTask<String, Void, IHeartRadioErrorCode> {
        private String username;

        @Override
        protected void onPreExecute() {
            onLoginError();
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(String... values) {
            username = values[0];
            try {
                IHeartRadioManager2.getInstance().login(values[0], values[1]);
                return IHeartRadioErrorCode.SUCCESS;
            } catch (IHeartRadioException e) {
                return e.getIHeartRadioErrorEnum();
            }
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            if (result == IHeartRadioErrorCode.SUCCESS) {
                Intent intent = new Intent(getSuccessAction());
                if (getArguments() != null) {
                    intent.putExtras(getArguments());
                }
                intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                broadcastManager.sendBroadcast(intent);
            } else {
                Bundle errorBundle = new Bundle();
                errorBundle.putSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum", result);
                onLoginResult(getView() == null ? "" : getString(R.string.Login_Failure), errorBundle);
                if (!isAutoLogin()) {
                    broadcastManager.sendBroadcast(new Intent(getFailureAction()).putExtras(errorBundle));
                }
            }
            enableForm();
        }
    }

    /**
     * Takes the arguments that the activity hands on: a sign-out shows the form empty and signs
     * in by itself no more; a preset's user name fills the user field.
     */
    public void n(Bundle arguments) {
        if (!isAdded()) {
            setArguments(arguments);
        }
        if (arguments.getBoolean("com.solrovia.playfi.iheartradio.is_logout")) {
            markSignedOut();
            clearFields();
        }
    }

    public void setUserName(String username) {
        setUsername(username);
    }

    /** Location came on: the form takes a sign-in again. */
    public void onLocationEnabled() {
        enableForm();
    }

    @Override
    protected int getTitleResId() {
        return R.string.IHeartRadio;
    }

    @Override
    protected String getLoginAction() {
        return "com.solrovia.playfi.iheartradio.login_fail";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.login_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.login_success";
    }

    @Override
    protected String getUsernameKey() {
        return "iheartradio_username";
    }

    @Override
    protected String getPasswordKey() {
        return "iheartradio_password";
    }

    @Override
    protected String getLogoutAction() {
        return "com.solrovia.playfi.iheartradio.log_out";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected BackgroundTask2<String, Void, ?> createLoginTask() {
        return new LoginTask();
    }
}
