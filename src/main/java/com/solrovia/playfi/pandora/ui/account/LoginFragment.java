/*
 * Checks the entered email and password, runs the sign-in through UserSettings on a
 * BackgroundTask, and reports the outcome either as a broadcast to the hosting activity or as a
 * message in the error line. The task field is the only guard against overlapping attempts: it is
 * set when a sign-in starts, cleared when its result arrives and cancelled when the fragment is
 * destroyed. The create-account and forgot-password links are local broadcasts as well.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.stations.PandoraBaseFragment;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Pandora sign-in: the account's email and password, with the ways to create an account or have
 * the password sent. A successful sign-in hands the fragment's arguments (a preset's sign-in
 * request, if any) on to PandoraActivity with the login_success action.
 */
public class LoginFragment extends PandoraBaseFragment {

    private EditText usernameView;
    private EditText passwordView;
    private TextView errorView;
    /**
     * A name given by setUsername before the views exist; initViews copies it into the entry
     * field.
     */
    private String username;
    /**
     * Non-null while a sign-in runs; signIn starts no second task until onPostExecute clears it.
     */
    private SignInTask task;

    @Override
    protected int getLayoutId() {
        return R.layout.pandora_login;
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.Sign_In);
    }

    @Override
    protected void initViews() {
        View view = getView();
        usernameView = view.findViewById(R.id.pandora_username);
        passwordView = view.findViewById(R.id.pandora_password);
        errorView = view.findViewById(R.id.pandora_login_error);
        // Fills in a name that setUsername stored before the views were built.
        if (username != null) {
            usernameView.setText(username);
        }
        Button signIn = view.findViewById(R.id.pandora_sign_in);
        signIn.setOnClickListener(v -> signIn());
        view.findViewById(R.id.pandora_create_account).setOnClickListener(v ->
                send(new Intent("com.solrovia.playfi.pandora.create_account_fragment")));
        view.findViewById(R.id.pandora_forgot_password).setOnClickListener(v ->
                send(new Intent("com.solrovia.playfi.pandora.request_password_fragment")));
    }

    /**
     * Fills in the user name, as a preset's sign-in request gives it.
     */
    public void setUsername(String username) {
        this.username = username;
        // Before initViews runs the view is null, so the name waits in the field instead.
        if (usernameView != null) {
            usernameView.setText(username);
        }
    }

    private void send(Intent intent) {
        // A detached fragment has no activity, and the broadcast is then dropped.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    private void signIn() {
        // The name is trimmed but the password is taken as typed, so spaces in a password count.
        String user = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Both are needed: a blank name or password shows the re-enter message and starts no
        // request.
        if (user.isEmpty() || password.isEmpty()) {
            errorView.setText(R.string.Please_Reenter_Username_And_Password);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // A tap while a sign-in is running does nothing.
        if (task == null) {
            errorView.setVisibility(View.GONE);
            task = new SignInTask(user, password);
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            // Asks the running sign-in to stop as the fragment goes away.
            task.cancel(true);
        }
        super.onDestroy();
    }

    private class SignInTask extends BackgroundTask<Void, Void, PandoraResult> {

        private final String user;
        private final String password;

        SignInTask(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        protected PandoraResult doInBackground(Void... voids) {
            try {
                // Runs on the background thread; a failed login throws, and the exception carries
                // the result to show.
                UserSettings.getInstance().login(user, password);
                return PandoraResult.SUCCESS;
            } catch (PandoraException e) {
                return e.getResult();
            }
        }

        @Override
        protected void onPostExecute(PandoraResult result) {
            // Cleared first, so the user can try again after either outcome.
            task = null;
            if (result == PandoraResult.SUCCESS) {
                Intent intent = new Intent("com.solrovia.playfi.pandora.login_success");
                // The arguments, such as a preset's sign-in request, go along as extras to the
                // activity.
                if (getArguments() != null) {
                    intent.putExtras(getArguments());
                }
                send(intent);
            } else if (errorView != null) {
                // Picks the message at the result's error index and falls back to the enum's name
                // when the index is past the list: with two messages, index 5 shows the result's
                // name.
                int index = result.getErrorIndex();
                errorView.setText(index < PandoraErrorMessages.messages.size() ? PandoraErrorMessages.messages.get(index) : result.name());
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
