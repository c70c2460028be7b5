package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PreferenceStore;

/**
 * An abstract class that provides common username/password action handling functionality,
 * and username, password user authentication validation.
 */
public abstract class AbsLoginFragment extends Fragment {

    //************************** VARIABLES - BEGIN **********************************//

    /** The {@link EditText} for the username. */
    EditText usernameField;

    /** The {@link EditText} for the password. */
    EditText passwordField;

    /** The {@link TextView} that displays status messages */
    TextView statusText;

    /** The {@link ProgressBar} to indicate that the login is in progress. */
    private ProgressBar progressBar;

    /** The primary button of the form. */
    Button signInButton;

    /** An optional secondary button of the form. */
    private Button secondaryButton;

    /** An optional forgot password button of the form. */
    private TextView forgotPasswordText;

    /** An optional info extra of the form. */
    private TextView infoText;

    protected ContextThemeWrapper themedContext;

    /** The input manager used to collapse the keyboard. */
    private InputMethodManager imm;

    /**
     * Set by markSignedOut. Nothing here resets it, so once true this instance never logs in
     * automatically again.
     */
    protected boolean skipAutoLogin;

    /**
     * True only for logins started from stored credentials in onResume. It decides whether results
     * and errors are broadcast.
     */
    boolean autoLogin;

    /** Whether a clear call was pushed to be executed before the view is loaded. */
    private boolean pendingClear;

    /**
     * Non-null credentials suppress auto-login in shouldAutoLogin. clearFields resets both to
     * null.
     */
    protected String username;
    protected String password;

    protected androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * At most one login task is kept, because startLogin cancels the previous one first.
     */
    private BackgroundTask2<String, Void, ?> loginTask;

    //************************** VARIABLES - END **********************************//




    //******************** FRAGMENT LIFECYCLE/OVERRIDES - BEGIN *********************//

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // The inflater below comes from this wrapper, so the layout uses getThemeResId's theme.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());

        // configure app bar
        final FragmentActivity activity = getActivity();
        // Only AppCompat hosts get the title and up indicator set here.
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle(getString(getTitleResId()));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return layoutInflater.inflate(R.layout.generic_fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // imm and the view references are set here, after the view exists. hideKeyboard and
        // setFormEnabled depend on them and must not run earlier.
        setHasOptionsMenu(true);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        bindViews();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Credentials are saved under the preference keys. A restored instance therefore has them
        // set and skips auto-login.
        outState.putString(getUsernameKey(), username);
        outState.putString(getPasswordKey(), password);
        outState.putBoolean("AutoLogin", autoLogin);

        // save the login status text and visibility
        if (statusText != null) {
            // Only a visible status message is saved, so a hidden one comes back hidden.
            if (statusText.getVisibility() == View.VISIBLE) {
                outState.putBoolean("LoginMessageTextViewVisible", true);
                outState.putString("LoginMessage", statusText.getText().toString());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Applies a clearFields call that was deferred. bindViews has found the fields by now.
        if (pendingClear) {
            usernameField.setText("");
            passwordField.setText("");
            pendingClear = false;
        }

        // Restoring username and password makes shouldAutoLogin false, so a recreated fragment
        // does not log in again on resume.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString(getUsernameKey());
            password = savedInstanceState.getString(getPasswordKey());
            autoLogin = savedInstanceState.getBoolean("AutoLogin");

            //restoring status text visibility
            if (savedInstanceState.getBoolean("LoginMessageTextViewVisible") && statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(savedInstanceState.getString("LoginMessage"));
            }
        }
        // A login still running across recreation keeps the form disabled and the keyboard hidden.
        if (loginTask != null && loginTask.getStatus() == BackgroundTask2.TaskStatus.RUNNING) {
            hideKeyboard();
            setFormEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored credentials are loaded only while none are held and the user has not signed out.
        // The validity check in startLogin decides whether a login actually starts.
        if (shouldAutoLogin()) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(themedContext);
            username = preferenceStore.getString(getUsernameKey(), null);
            password = preferenceStore.getString(getPasswordKey(), null);
            autoLogin = true;
            startLogin(username, password);
        }
    }

    //*********************** FRAGMENT LIFECYCLE/OVERRIDES - END *************************//




    //************************ INITIALIZATION/VALIDATION - BEGIN ******************************//

    /**
     * Get the title resource id to use in the app bar.
     *
     * @return The resource id of the title.
     */
    @StringRes
    protected int getTitleResId() {
        return R.string.Empty_String;
    }

    /** Hook for subclasses. Does nothing by default. */
    protected void onPreLogin() {
    }

    /** Hook for subclasses. Does nothing by default. */
    protected void onSecondaryAction() {
    }

    /** Hook for subclasses. Does nothing by default. */
    protected void onExtraInfoAction() {
    }

    /** Hook for subclasses, run when the forgot password link has no URL. Does nothing by default. */
    protected void onPostLogin() {
    }

    /** The page that the forgot password text opens, or null for none. */
    protected String getForgotPasswordUrl() {
        return null;
    }

    /** The page that the secondary (sign up) button opens, or null for none. */
    protected String getSignUpUrl() {
        return null;
    }

    /** The action a screen broadcasts while its login runs, or null for none. */
    protected String getProgressAction() {
        return null;
    }

    /**
     * Binds the parent views used for validating credentials and standard view operations.
     */
    private void bindViews() {
        View parentView = getView();
        if (parentView != null) {
            onViewBound(parentView);

            // find the username and password fields
            usernameField = parentView.findViewById(R.id.username_edittext);
            passwordField = parentView.findViewById(R.id.password_edittext);

            // find the progress bar
            progressBar = parentView.findViewById(R.id.status_progress_bar);

            // find the status message text field
            statusText = parentView.findViewById(R.id.status_text);

            // find the checkbox for the "show password" toggle button
            CheckBox showPassword = parentView.findViewById(R.id.sign_in_password_checkbox);

            // find the sign in button
            signInButton = parentView.findViewById(R.id.button1);

            // find the secondary button
            secondaryButton = parentView.findViewById(R.id.button2);

            // find the forgot password text
            forgotPasswordText = parentView.findViewById(R.id.forgot_password_textview);

            // find the extra info text
            infoText = parentView.findViewById(R.id.info_extra_textview);

            // when there is an initial message, describe the large icon as iHeartRadio
            if (org.apache.commons.lang3.StringUtils.isNotBlank(getInitialMessage())) {
                ImageView largeImage = parentView.findViewById(R.id.imgLargeIcon);
                largeImage.setContentDescription(getString(R.string.IHeartRadio));
            }

            // check for a predefined username, set it as default in the username field
            // password must still be entered
            if (getArguments() != null) {
                // A preset username from the arguments fills the field. The password is left for
                // the user.
                setUsername(getArguments().getString(
                        "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            }

            // set listener to update whether the sign in button is enabled
            usernameField.addTextChangedListener(new UsernameWatcher(this));
            passwordField.addTextChangedListener(new PasswordWatcher(this));

            // mask password if needed
            if (isPasswordMasked()) {
                // The password input type is set together with the transformation so that the
                // keyboard also treats the field as a password.
                passwordField.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
            }

            // set click listener on the sign in button
            signInButton.setOnClickListener(new LoginClickListener(this));

            // set editor action listener on the password entry field
            passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

            // set click listener on the secondary button
            secondaryButton.setOnClickListener(new RegistrationClickListener(this));

            // set click listener on the forgot password text
            forgotPasswordText.setOnClickListener(new ForgotPasswordClickListener(this));

            // set click listener on the extra info text
            infoText.setOnClickListener(new ExtraInfoClickListener(this));

            // set show password listener
            showPassword.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
        }
    }

    /**
     * Callback for when the parent view is first bound.
     * @param view The parent view.
     */
    protected void onViewBound(@NonNull View view) {

    }

    /**
     *  Updates whether the password is hidden
     */
    final void updatePasswordVisibility(boolean isChecked) {
        // The cursor position is saved because swapping the input type and transformation can move
        // it. It is restored below.
        int pos = passwordField.getSelectionEnd();
        // With the default isPasswordMasked of true, checked reveals the password. If a subclass
        // shows it by default, checked masks it instead.
        if (isPasswordMasked() == isChecked) {
            passwordField.setRawInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordField.setTransformationMethod(null);
        } else {
            passwordField.setRawInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        passwordField.setSelection(pos);
    }

    /** Set the prefilled username. */
    public void setUsername(String username) {
        // Does nothing until bindViews has found the fields. Unlike clearFields, earlier calls are
        // dropped rather than deferred.
        if (usernameField != null && passwordField != null) {
            usernameField.setText(username);
            this.username = username;
            passwordField.setSelected(true);
        }
    }

    /**
     * Hook to enable/disable any views that don't belong to the default set provided by this class.
     * Called prior to the view's base {@link #setFormEnabled(boolean)} call.
     *
     * @param enabled Whether the form should be enabled.
     */
    protected void onFormEnabledChanged(boolean enabled) {
        // do nothing by default
    }

    /** Toggles the display style of the form's fields and buttons. */
    private void setFormEnabled(boolean enabled) {
        // The hook runs first, so subclass views change before the base fields and buttons.
        onFormEnabledChanged(enabled);

        // toggle the progress bar
        progressBar.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

        // toggle the username and password fields
        usernameField.setEnabled(enabled);
        passwordField.setEnabled(enabled);

        // enable/disable focus for the two fields
        usernameField.setFocusable(enabled);
        passwordField.setFocusable(enabled);
        // setFocusable(false) also turns off focus in touch mode, so it must be turned back on
        // explicitly when enabling.
        if (enabled) {
            usernameField.setFocusableInTouchMode(true);
            passwordField.setFocusableInTouchMode(true);
        }

        // toggle the forgot password button
        forgotPasswordText.setEnabled(enabled);

        // toggle the sign in button
        signInButton.setEnabled(enabled);

        // toggle the secondary button
        secondaryButton.setEnabled(enabled);

        // set the extra info text's enabled state
        infoText.setEnabled(isSecondaryEnabled() == null ? false : isSecondaryEnabled());

    }

    /**
     * Gets whether the extra info text is enabled.
     *
     * @return {@code true} if the extra info text should be enabled; otherwise {@code false}.
     * {@code null} is treated as {@code false}.
     */
    @Nullable
    protected Boolean isSecondaryEnabled() {
        // Null and false both leave the extra info text disabled in setFormEnabled, whatever the
        // form state.
        return false;
    }

    /** Marks this fragment as signed out so that it does not log in automatically. */
    public void markSignedOut() {
        // Kept only in this instance and not written to saved state.
        skipAutoLogin = true;
    }

    /** Clears the password and username on the login form. */
    public void clearFields() {
        // The else branch defers clearing to onViewStateRestored through pendingClear.
        if (isVisible()) {
            usernameField.setText("");
            passwordField.setText("");
        } else {
            // allow the clear op to be deferred until the view is available.
            pendingClear = true;
        }

        // Nulling both credentials lets shouldAutoLogin pass again on the next resume, unless
        // markSignedOut was called.
        username = null;
        password = null;
    }

    /** Gets the drawable used for the home affordance. */
    protected Drawable getHomeIndicator() {
        return getResources().getDrawable(
                ApplicationSingleton.getThemeResourceId(themedContext, R.attr.homeAsUpIndicator));
    }

    /**
     * Hides the keyboard and the status text and disables the form. When logging in
     * automatically, broadcasts {@link #getLogoutAction()}.
     */
    public void onLoginError() {
        // Without a view nothing happens, including the logout broadcast.
        if (this.getView() != null) {
            hideKeyboard();
            statusText.setVisibility(View.INVISIBLE);
            // The form stays disabled afterwards until enableForm is called.
            setFormEnabled(false);
            // Only automatic logins broadcast the logout action. Failures of manual logins are not
            // broadcast.
            if (autoLogin) {
                Intent autoLogoutIntent = new Intent();
                autoLogoutIntent.setAction(getLogoutAction());
                broadcastManager.sendBroadcast(autoLogoutIntent);
            }
        }
    }

    /**
     * Gets the action broadcast with the login result when logging in automatically.
     * @return The action of the broadcast sent from {@link #onLoginResult(String, Bundle)}.
     */
    protected abstract String getLoginAction();

    /**
     * Gets the action for a failed login.
     * @return Returns the action broadcast to the results fragment to indicate that the login
     * failed.
     */
    protected abstract String getFailureAction();

    /**
     * Gets the action for a successful login.
     * @return Returns the action broadcast to the landing fragment indicating that the login
     * succeeded.
     */
    protected abstract String getSuccessAction();

    /**
     * Gets the preferences key for the username.
     * @return The key to be used to get the username from preferences.
     */
    protected abstract String getUsernameKey();

    /**
     * Gets the preferences key for the password.
     * @return The key to be used to get the password from preferences.
     */
    protected abstract String getPasswordKey();

    /**
     * Get the action that is broadcast from {@link #onLoginError()} when logging in automatically.
     */
    protected abstract String getLogoutAction();

    /**
     * Get the theme resource id for this fragment.
     * @return The theme resource id.
     */
    @StyleRes
    protected abstract int getThemeResId();

    /** Gets an initial message, or {@code null} if there is none. */
    protected String getInitialMessage() {
        return null;
    }

    /**
     * Gets the header text.
     * @return The header text, {@code null} by default.
     */
    protected String getHeaderText(){
        return null;
    }

    /** Gets whether the password should default to masked. */
    protected boolean isPasswordMasked() {
        return true;
    }

    /**
     * Whether we should auto login.
     * @return {@code true} if we should auto login, {@code false} otherwise.
     */
    protected boolean shouldAutoLogin() {
        // no credentials loaded yet and not signed out
        return username == null && password == null && !skipAutoLogin;
    }

    //************************ INITIALIZATION/VALIDATION - END ******************************//




    //************************** BACKGROUND LOGIN TASK - BEGIN **********************************//

    /**
     * Broadcasts the result extras when logging in automatically and shows the result message.
     */
    public void onLoginResult(String resultMessage, Bundle resultExtra) {
        // Results of automatic logins are forwarded with their extras under getLoginAction. The
        // message is shown in both cases.
        if (autoLogin) {
            Intent successIntent = new Intent();
            successIntent.setAction(getLoginAction());
            successIntent.putExtras(resultExtra);
            broadcastManager.sendBroadcast(successIntent);
        }
        showLoginMessage(resultMessage);
    }

    protected void showLoginMessage(String text) {
        if (getView() != null) {
            // When messages are disabled or the check on the text fails, a failure toast is shown
            // instead of the status text.
            if (isMessageEnabled() && org.apache.commons.lang3.StringUtils.isNotBlank(text)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(text);
            } else {
                showLoginFailure();
            }
        }
    }

    final void startLogin(String user, String pass) {

        // Any earlier task is cancelled even when the new credentials are rejected, so a rejected
        // attempt still stops the previous login.
        cancelLoginTask();

        if (areCredentialsValid(user, pass)) {
            if (loginTask == null) {
                loginTask = createLoginTask();
                if (loginTask != null) {
                    // Username and password are passed as the task's parameters, in that order.
                    loginTask.execute(user, pass);
                } else {
                    AppLog.log("AbsLoginFragment", "BackgroundTask is null");
                }
            }
        }
    }

    private void cancelLoginTask() {
        if (loginTask != null && loginTask.getStatus() != BackgroundTask2.TaskStatus.FINISHED) {
            loginTask.cancel(true);
        }
        // Cleared even for a finished task, so the next startLogin creates a new one.
        loginTask = null;
    }

    /**
     * Whether the username and password supplied for logging in are valid.
     * @param username The username field.
     * @param password The password field.
     * @return Whether the supplied username and password can be accepted for login.
     */
    protected boolean areCredentialsValid(String username, String password) {
        return !org.apache.commons.lang3.StringUtils.isBlank(username) && !org.apache.commons.lang3.StringUtils.isBlank(password);
    }

    //********************** BACKGROUND LOGIN TASK - END ******************************//




    //*************************** LOGIN MESSAGE/GUI INTERACTIONS - BEGIN **************************//

    /**
     * Whether status messages should persist on the form and be displayed to the user.
     *
     * @return {@code true} if status messages should be displayed to the user, otherwise
     * {@code false}.
     */
    protected boolean isMessageEnabled() {
        return true;
    }

    /**
     * Hides the soft keyboard.
     */
    protected void hideKeyboard() {
        // Uses the password field's window token, so onActivityCreated must have set imm and the
        // fields first.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    /**
     * Creates the Background Task that performs the login.
     */
    protected abstract BackgroundTask2<String, Void, ?> createLoginTask();

    /**
     * Gets whether the current login was started automatically with stored credentials.
     * @return Whether the login is automatic.
     */
    protected boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * Action triggered on login failure
     * */
    protected void showLoginFailure() {
        // A toast needs an activity. It is skipped when detached or when there is no view.
        if (getActivity() != null && getView() != null) {
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.Login_Failure),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enables the form for use.
     */
    public void enableForm() {
        if (this.getView() != null) {
            // Re-enables only when a view exists. Calls made before the view is created are
            // ignored.
            setFormEnabled(true);
        }
    }

    //*************************** LOGIN MESSAGE/GUI INTERACTIONS - END **************************//
}
