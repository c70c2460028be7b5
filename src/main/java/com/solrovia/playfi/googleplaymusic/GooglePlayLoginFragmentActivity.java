/*
 * Signs in from a user-name and password form and reports the outcome to the calling screen. A
 * text watcher keeps password current as it is typed. The keyboard action and the first button
 * both go through one LoginEditorActionListener. LoginTask shows a blocking progress dialog, calls
 * the manager's login off the main thread, then shows a message whose OK goes to
 * LoginDialogClickListener. loginSucceeded and loginFailed record the outcome for that listener,
 * and finishLogin turns loginSucceeded into the activity result.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;

/**
 * Signs in to Google Play Music with the account typed in; on success the screen closes with
 * RESULT_OK, after a refusal the password is cleared for another try.
 */
public class GooglePlayLoginFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    EditText usernameInput;
    EditText passwordInput;
    String username;
    String email;
    String password;
    LoginTask loginTask;
    boolean loginSucceeded;
    boolean loginFailed;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_login);
        usernameInput = findViewById(R.id.username_edittext);
        passwordInput = findViewById(R.id.password_edittext);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password is copied on every edit, so the field always holds the text now
                // shown.
                password = s.toString();
            }
        });
        LoginEditorActionListener loginAction = new LoginEditorActionListener(this);
        passwordInput.setOnEditorActionListener(loginAction);
        // The button fakes the keyboard's done action, passing the password field and a null
        // KeyEvent. The listener therefore has to accept a null event.
        findViewById(R.id.button1).setOnClickListener(v -> loginAction.onEditorAction(passwordInput,
                android.view.inputmethod.EditorInfo.IME_ACTION_DONE, null));
        // The second button and the forgot-password link are not used on this screen.
        findViewById(R.id.button2).setVisibility(android.view.View.GONE);
        findViewById(R.id.forgot_password_textview).setVisibility(android.view.View.GONE);
    }

    @Override
    public void onDestroy() {
        if (loginTask != null) {
            // Cancelling a running task means AsyncTask calls onCancelled instead of
            // onPostExecute, so the progress dialog is still dismissed.
            loginTask.cancel(true);
        }
        super.onDestroy();
    }

    void showError(int message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.OK, null).show();
    }

    void finishLogin() {
        // Only a login that succeeded gives RESULT_OK; a failed login, or none, gives
        // RESULT_CANCELED.
        setResult(loginSucceeded ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Signs in with the user name and the password; tells the result in a dialog.
     */
    class LoginTask extends AsyncTask<String, Void, Boolean> {
        GooglePlayErrorCode errorEnum;

        @Override
        protected void onPreExecute() {
            // Both flags are reset, so they are both false while a try is running.
            loginSucceeded = false;
            loginFailed = false;
            // The progress dialog is indeterminate and not cancelable, so the user waits for the
            // result.
            progressDialog = ProgressDialog.show(GooglePlayLoginFragmentActivity.this, null, getString(R.string.Please_Wait), true, false);
        }

        @Override
        protected Boolean doInBackground(String... credentials) {
            try {
                // credentials[0] is the user name and credentials[1] the password, in the order
                // given to execute.
                return GooglePlayMusicManager.getInstance().login(credentials[0], credentials[1]);
            } catch (GooglePlayMusicException e) {
                // errorEnum is set only when login throws. A plain false return leaves it null,
                // which yields the generic failure message.
                errorEnum = e.getErrorEnum();
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            loginSucceeded = success;
            loginFailed = !success;
            // For example, a CONNECTION_TIMEOUT error shows the network failure message. Any other
            // code, or a false result with no exception, shows Login_Failed.
            int message = success ? R.string.Google_Play_Music_Signed_In : errorEnum == GooglePlayErrorCode.CONNECTION_TIMEOUT
                    ? R.string.Network_Connection_Failure : R.string.Login_Failed;
            LoginDialogClickListener listener = new LoginDialogClickListener(GooglePlayLoginFragmentActivity.this);
            // Because the dialog is not cancelable, only OK closes it, so the listener always
            // runs.
            new AlertDialog.Builder(GooglePlayLoginFragmentActivity.this).setMessage(message)
                    .setPositiveButton(R.string.OK, listener).setCancelable(false).show();
        }
    }
}
