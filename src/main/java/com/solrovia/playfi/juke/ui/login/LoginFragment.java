/*
 * Runs the Juke login screen: it reads a username and password, signs in through the Juke
 * controller on a background task, and reports the outcome in the UI and through local broadcasts.
 * The view is inflated and the controls are wired in a fixed order: onCreateView, then
 * onActivityCreated with initViews, then onResume. On its first resume with no credentials held,
 * the fragment loads stored credentials and starts an automatic login. Otherwise it shows any
 * failure that was saved from an earlier attempt. Credentials, flags, the status message and the
 * forgot-password dialog are saved and restored across state changes.
 */
package com.solrovia.playfi.juke.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeManager2;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.LoginDataSet;
import com.solrovia.playfi.sdk.juke.ResultCode;
import com.solrovia.playfi.sdk.juke.SessionState;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseBackgroundTask;

/// @brief Juke Login page.
public class LoginFragment extends Fragment {
    //Constants
    /// @cond
    private static final String USERNAME = "com.solrovia.playfi.juke.extra.username";
    private static final String PASSWORD = "com.solrovia.playfi.juke.extra.password";
    /**
     * Bundle keys shared by onSaveInstanceState and onViewStateRestored, so a key changed in one
     * place must also be changed in the other.
     */
    private static final String AUTO_LOGIN = "AutoLogin";
    private static final String IGNORE_SAVED_LOGIN = "IgnoreSavedLogin";
    private static final String LOGIN_MESSAGE = "LoginMessage";
    private static final String LOGIN_MESSAGE_TEXTVIEW_VISIBLE = "LoginMessageTextViewVisible";
    private static final String FORGOT_PASSWORD_DIALOG = "ForgotPasswordDialog";
    private static final String USER_NAME = "UserName";
    /// @endcond

    //Class Variables
    JukeErrorCode loginResult = JukeErrorCode.SUCCESS;
    /**
     * Set to true by onResume when it starts a login from stored preferences, and restored from
     * the bundle. While it is true, LoginTask sends the progress broadcast and may send the
     * failure broadcast.
     */
    boolean autoLogin;
    /**
     * When true, onViewStateRestored empties both input fields once and then resets the flag.
     */
    private boolean clearFieldsPending;
    /**
     * When true, onResume skips loading the stored credentials. The flag is saved so that
     * recreation keeps that choice.
     */
    private boolean ignoreSavedLogin;

    //UI Elements
    EditText usernameEditText;
    EditText passwordEditText;
    Button loginButton;
    private Button secondaryButton;
    private TextView forgotPasswordTextView;
    TextView statusTextView;
    private ProgressBar progressBar;
    /**
     * Holds the dialog only while it exists. onDestroyView dismisses it and sets it to null, and
     * onSaveInstanceState uses isShowing to decide whether to save it.
     */
    AlertDialog forgotPasswordDialog;
    /**
     * Assigned in onCreateView. The preference lookup and the dialog builder both use it, so they
     * depend on the view having been created first.
     */
    private ContextThemeWrapper themedContext;

    //Background Task
    private LoginTask loginTask;

    //Utility
    private InputMethodManager inputMethodManager;
    /**
     * If both credentials are null, onResume takes the stored-login path. Both are saved and
     * restored with the instance state.
     */
    String username;
    String password;
    /**
     * Username to prefill in the forgot-password dialog. It takes precedence over the main
     * username field.
     */
    String forgotPasswordUserName;
    /**
     * Assigned in onActivityCreated and used by LoginTask on its background thread.
     */
    private JukeManager jukeController;
    /**
     * Obtained in onAttach, so it is ready before any login task sends broadcasts.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the inflater's context so the layout and the dialogs pick up the Juke theme
        // whatever the host activity's theme is.
        themedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Juke);
        FragmentActivity activity = getActivity();

        //Hide ActionBar Title
        if (activity instanceof AppCompatActivity) {
            // Clears the title, shows the up arrow and sets a transparent icon, so that no title
            // or icon is drawn.
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(themedContext, android.R.color.transparent)));
        }

        // Uses an inflater taken from the themed context; the inflater passed in would inflate
        // with the untouched context.
        LayoutInflater themedLayoutInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return themedLayoutInflater.inflate(R.layout.generic_fragment_login, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tells the host that this fragment adds to the options menu.
        setHasOptionsMenu(true);

        // initViews runs here because getView is non-null only after onCreateView has returned.
        jukeController = JukeManager.getInstance();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs before the bundle values are applied, so the saved credentials in the fields are
        // not cleared by it.
        if (clearFieldsPending) {
            usernameEditText.setText(getString(R.string.Empty_String));
            passwordEditText.setText(getString(R.string.Empty_String));
            clearFieldsPending = false;
        }

        // On first creation the bundle is null and the fields keep their defaults.
        if (savedInstanceState != null) {
            username = savedInstanceState.getString(USERNAME);
            password = savedInstanceState.getString(PASSWORD);
            autoLogin = savedInstanceState.getBoolean(AUTO_LOGIN);
            ignoreSavedLogin = savedInstanceState.getBoolean(IGNORE_SAVED_LOGIN);

            // The message is restored only when it was visible at save time. The text comes from
            // the bundle and not from a resource.
            if (savedInstanceState.getBoolean(LOGIN_MESSAGE_TEXTVIEW_VISIBLE)) {
                if (statusTextView != null) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(savedInstanceState.getString(LOGIN_MESSAGE));
                }
            }

            //Restore forgot password dialog state, restore dialog if necessary
            if (savedInstanceState.getBoolean(FORGOT_PASSWORD_DIALOG)) {
                // onSaveInstanceState stores a name only when its trimmed form is non-empty.
                // Without one, the dialog falls back to the main username field.
                String name = savedInstanceState.getString(USER_NAME);
                if (!TextUtils.isEmpty(name)) {
                    forgotPasswordUserName = name;
                }

                // The dialog is rebuilt here because onDestroyView dismissed the earlier one.
                showForgotPasswordDialog();
            }
        }

        //If a login task was started before the state was saved, and the AsyncTask has not finished, restore UI to runtime state
        if ((loginTask != null) && (loginTask.getStatus() == BaseBackgroundTask.TaskStatus.RUNNING)) {
            // This branch runs only when the same instance recreates its view while its task is
            // still running; a new instance starts with a null task. It sets up the same locked
            // state as onPreExecute, minus the status text and the broadcast.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
            }

            progressBar.setVisibility(View.VISIBLE);
            usernameEditText.setEnabled(false);
            passwordEditText.setEnabled(false);

            usernameEditText.setFocusable(false);
            passwordEditText.setFocusable(false);

            forgotPasswordTextView.setEnabled(false);
            loginButton.setEnabled(false);
            secondaryButton.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fields may be null; the bundle stores the nulls, and on restore that null pair lets
        // onResume load stored credentials.
        outState.putString(USERNAME, username);
        outState.putString(PASSWORD, password);
        outState.putBoolean(AUTO_LOGIN, autoLogin);
        outState.putBoolean(IGNORE_SAVED_LOGIN, ignoreSavedLogin);

        // Dialog state is saved only while the dialog is showing. A dismissed dialog leaves the
        // key absent, so it reads back as false.
        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
            outState.putBoolean(FORGOT_PASSWORD_DIALOG, true);

            //Extract username to pass to new dialog
            EditText userEditText = (EditText) forgotPasswordDialog.findViewById(R.id.edittext);
            if (userEditText != null) {
                String name = userEditText.getText().toString();
                // Whitespace-only text is not saved. For example, "  " is skipped and the restored
                // dialog prefills from the username field instead.
                if (name.trim().length() > 0) {
                    outState.putString(USER_NAME, name);
                }
            }
        }

        // Only a visible message is saved, along with its current text.
        if (statusTextView != null && statusTextView.getVisibility() == View.VISIBLE) {
            outState.putBoolean(LOGIN_MESSAGE_TEXTVIEW_VISIBLE, true);
            outState.putString(LOGIN_MESSAGE, statusTextView.getText().toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the stored credentials whenever neither field is set. If none are stored,
        // getString returns its null default and login starts no task, but autoLogin is still set
        // to true.
        if ((username == null) && (password == null) && !ignoreSavedLogin) {
            PreferenceStore savedPrefs = PreferenceStore.getInstance(themedContext);
            username = savedPrefs.getString("juke_username", null);
            password = savedPrefs.getString("juke_password", null);
            autoLogin = true;
            loginResult = JukeErrorCode.SUCCESS;
            login(username, password);
        } else if (loginResult != JukeErrorCode.SUCCESS) {
            JukeErrorCode tempResult = loginResult;
            // Resetting before display means each stored failure is shown on only one resume.
            loginResult = JukeErrorCode.SUCCESS; //reset for further login attempts
            if (isCredentialError(tempResult)) {
                // The incorrect-credentials text is shown only when at least one field has
                // non-blank text; otherwise nothing is shown.
                if (!org.apache.commons.lang3.StringUtils.isBlank(usernameEditText.getText().toString()) || !org.apache.commons.lang3.StringUtils.isBlank(passwordEditText.getText().toString())) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusTextView.setText(R.string.Incorrect_Credentials);
                }
            } else {
                // Errors that are not credential errors are passed to
                // JukeSingleton.showGenericError instead of the inline message.
                JukeSingleton.showGenericError(getActivity(), tempResult);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing here keeps the dialog from outliving the view. Clearing the field makes the
        // next save see it as not showing.
        if (forgotPasswordDialog != null) {
            forgotPasswordDialog.dismiss();
            forgotPasswordDialog = null;
        }
    }

    /// @brief This method sets up all the on screen controls and attaches the listeners necessary for this fragment.
    private void initViews() {
        // Returns null before onCreateView has finished; in that case no controls are bound and no
        // listeners are attached.
        View rootView = getView();
        if (rootView != null) {
            //Associate the onscreen controls with their id
            usernameEditText = (EditText) rootView.findViewById(R.id.username_edittext);
            passwordEditText = (EditText) rootView.findViewById(R.id.password_edittext);
            progressBar = (ProgressBar) rootView.findViewById(R.id.status_progress_bar);
            statusTextView = (TextView) rootView.findViewById(R.id.status_text);
            loginButton = (Button) rootView.findViewById(R.id.button1);
            secondaryButton = (Button) rootView.findViewById(R.id.button2);
            forgotPasswordTextView = (TextView) rootView.findViewById(R.id.forgot_password_textview);

            // The padding of 20 is in raw pixels, not density-independent units.
            usernameEditText.setCompoundDrawablePadding(20);
            passwordEditText.setCompoundDrawablePadding(20);

            ((ImageView) rootView.findViewById(R.id.imgLargeIcon)).setContentDescription(getString(R.string.Juke));

            //Adds a text change listener to the username edittext to check when the input text changes
            usernameEditText.addTextChangedListener(new EmailFieldWatcher(this));

            //Adds a touch listener to the username edittext to check when an action is done with this field
            usernameEditText.setOnTouchListener(new EmailClearTouchListener(this));

            //Adds a text change listener to the password edittext to check when the input text changes
            passwordEditText.addTextChangedListener(new PasswordFieldWatcher(this));

            //Adds a touch listener to the password edittext to check when an action is done with this field
            passwordEditText.setOnTouchListener(new PasswordClearTouchListener(this));

            //Set input type to password
            passwordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Shows each typed character as a dot in the password field.
            passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

            //Listens for the submit button click
            loginButton.setOnClickListener(new SubmitClickListener(this));

            //Listen for editor actions
            passwordEditText.setOnEditorActionListener(new EditorActionListener(this));

            //Listens for clicks on the secondary button
            secondaryButton.setOnClickListener(new RegisterClickListener(this));

            //Show the Juke Forgot Password Dialog
            forgotPasswordTextView.setOnClickListener(new ForgotPasswordClickListener(this));
        }
    }

    /// @brief This task performs the login API call out of the UI thread.
    private class LoginTask extends BackgroundTask<String, Void, JukeErrorCode> {
        /**
         * Computed on the background thread and read in onPostExecute. It is true when a
         * successful login leaves the session state as NONE.
         */
        boolean renewSubscriptionRequired = false;

        @Override
        protected void onPreExecute() {
            //Displays progress dialog and disables other controls
            if (getView() != null) {
                // Hides the soft keyboard before the fields are disabled, so it does not stay open
                // over a form that no longer takes input.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                }

                progressBar.setVisibility(View.VISIBLE);
                statusTextView.setVisibility(View.INVISIBLE);
                usernameEditText.setEnabled(false);
                passwordEditText.setEnabled(false);

                usernameEditText.setFocusable(false);
                passwordEditText.setFocusable(false);

                forgotPasswordTextView.setEnabled(false);
                loginButton.setEnabled(false);
                secondaryButton.setEnabled(false);

                // Only automatic logins announce progress; a login that does not run from onResume
                // sends nothing here.
                if (autoLogin) {
                    //Notify listeners that a login is in progress
                    Intent loginProgressIntent = new Intent();
                    loginProgressIntent.setAction("com.solrovia.playfi.juke.login_progress");
                    localBroadcastManager.sendBroadcast(loginProgressIntent);
                }
            }
            // This reset sits outside the view check, so each run starts with false even when the
            // view is gone.
            renewSubscriptionRequired = false;
        }

        @Override
        protected JukeErrorCode doInBackground(String... input) {
            JukeErrorCode result = JukeErrorCode.SUCCESS;

            // The order of the arguments is fixed by login, which passes the username first and
            // the password second.
            String username = input[0];
            String password = input[1];

            try {
                LoginDataSet loginDataSet = jukeController.login(username, password);
                AppLog.log("JUKE", " LoginDataSet = " + loginDataSet);

                if (loginDataSet != null) {
                    // Only this result code counts as success. FAILURE and PASSWORD_EXPIRED both
                    // become PLAYFI_JUKE_INVALID_CREDENTIAL, so the UI shows the
                    // incorrect-credentials text for both.
                    if (loginDataSet.getResultCode() == ResultCode.AUTH_RESULT_CODE_SUCCESS) {
                        result = JukeErrorCode.SUCCESS;
                        renewSubscriptionRequired = (jukeController.getSessionState() == SessionState.NONE);
                    }
                    else if ((loginDataSet.getResultCode() == ResultCode.FAILURE) || (loginDataSet.getResultCode() == ResultCode.PASSWORD_EXPIRED)) {
                        result = JukeErrorCode.PLAYFI_JUKE_INVALID_CREDENTIAL;
                    }
                }
            } catch (JukeException jukeException) {
                AppLog.log("JUKE", " JukeException JukeException JukeException !!!! ");
                jukeException.printStackTrace();
                // The error carried by the exception becomes the result, which then goes through
                // isCredentialError and the broadcasts the same way as a mapped code.
                result = jukeException.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result) {
            // Cleared first, so a success leaves no failure for onResume to replay.
            loginResult = JukeErrorCode.SUCCESS;

            if (result == JukeErrorCode.SUCCESS) {
                Intent loginSuccessIntent = new Intent();
                // Receivers read this extra to decide whether the subscription needs renewing
                // after sign-in.
                loginSuccessIntent.putExtra("com.solrovia.playfi.juke.extra.renew_subscription_required", renewSubscriptionRequired);
                loginSuccessIntent.setAction("com.solrovia.playfi.juke.login_success");
                localBroadcastManager.sendBroadcast(loginSuccessIntent);
            } else {
                //Broadcast the failure of an automatic login
                if (autoLogin && JukeManager2.getInstance().getError() == null) {
                    Intent loginFailIntent = new Intent();
                    loginFailIntent.setAction("com.solrovia.playfi.juke.login_fail");
                    loginFailIntent.putExtra("com.solrovia.playfi.juke.extra.login_fail_error_code", result);
                    localBroadcastManager.sendBroadcast(loginFailIntent);
                }

                //display error message on UI if the view still exists
                if (getView() != null) {
                    // Credential errors go to the status line. Any other error goes to
                    // JukeSingleton.showGenericError.
                    if (isCredentialError(result)) {
                        statusTextView.setVisibility(View.VISIBLE);
                        statusTextView.setText(R.string.Incorrect_Credentials);
                    } else {
                        JukeSingleton.showGenericError(getActivity(), result);
                    }
                }

                // Stored even when the view is gone, so the next onResume can show it.
                loginResult = result; //store return value
            }

            //Hides Progress Dialog and enables other controls
            if (getView() != null) {
                progressBar.setVisibility(View.INVISIBLE);
                usernameEditText.setEnabled(true);
                passwordEditText.setEnabled(true);

                // setFocusable(false) also clears focus in touch mode, so setFocusableInTouchMode
                // must be set again or tapping the fields would not focus them.
                usernameEditText.setFocusable(true);
                passwordEditText.setFocusable(true);

                usernameEditText.setFocusableInTouchMode(true);
                passwordEditText.setFocusableInTouchMode(true);

                forgotPasswordTextView.setEnabled(true);
                loginButton.setEnabled(true);
                secondaryButton.setEnabled(true);
            }
        }
    }

    /// @brief This method displays the Juke Forgot Password Dialog
    private void showForgotPasswordDialog() {
        AlertDialog.Builder forgotPasswordDialogBuilder = new AlertDialog.Builder(themedContext, R.style.Juke_AlertDialogStyle);

        // The key listener gets this fragment, so it can work on the dialog field and the other
        // fields.
        forgotPasswordDialogBuilder.setOnKeyListener(new DialogKeyListener(this));

        // Built in code and given R.id.edittext, so onSaveInstanceState can find it through the
        // dialog's findViewById and read the typed name.
        EditText forgotPwUserNameInput = new EditText(themedContext);

        //Set padding
        forgotPwUserNameInput.setPadding(20, 20, 20, 20);

        //Don't allow input to spread to multiple lines
        forgotPwUserNameInput.setSingleLine();

        //Prefill form if possible
        forgotPwUserNameInput.setId(R.id.edittext);
        // Prefill comes first from the restored name, then from the main username field. The
        // cursor goes to the end of the text, for example position 5 for "alice".
        if (forgotPasswordUserName != null && !TextUtils.isEmpty(forgotPasswordUserName)) {
            forgotPwUserNameInput.setText(forgotPasswordUserName);
            forgotPwUserNameInput.setSelection(forgotPasswordUserName.length());
        } else if (usernameEditText != null && !TextUtils.isEmpty(usernameEditText.getText())) {
            forgotPwUserNameInput.setText(usernameEditText.getText());
            forgotPwUserNameInput.setSelection(usernameEditText.getText().length());
        }
        forgotPasswordDialogBuilder.setView(forgotPwUserNameInput);
        forgotPasswordDialogBuilder.setTitle(R.string.Forgot_Password);
        forgotPasswordDialogBuilder.setMessage(R.string.Juke_Enter_Email_Or_User_Name);
        // The OK listener receives the input view directly, so it reads the name from that view
        // and not from the field.
        forgotPasswordDialogBuilder.setPositiveButton(R.string.OK, new ResetDialogClickListener(this, forgotPwUserNameInput));
        forgotPasswordDialogBuilder.setNegativeButton(R.string.Cancel, new DialogDismissListener(this));
        // Kept in a field so that state saving and onDestroyView can reach it.
        forgotPasswordDialog = forgotPasswordDialogBuilder.create();
        forgotPasswordDialog.show();
    }

    /// @brief This method cancels any running login and starts a new one when both credentials are present.
    void login(String username, String password) {
        // Cancelling first means a new call never overlaps a task that is still running.
        cancelLoginTask();

        // Both values must be non-blank. For example, "alice" with "   " cancels any running task
        // but starts no new one, and leaves the controls as they were.
        if (!org.apache.commons.lang3.StringUtils.isBlank(username) && !org.apache.commons.lang3.StringUtils.isBlank(password)) {
            loginTask = new LoginTask();
            loginTask.execute(new String[]{username, password});
        }

    }

    /// @brief This method check if the current login error is a credential error that needs to have an appropriate error message displayed
    /// @param currentError targeted JukeErrorCode
    /// @return true if the targeted error is a credential error, otherwise false
    private boolean isCredentialError(JukeErrorCode currentError)
    {
        // Any of these codes shows the inline incorrect-credentials text, in both onResume and
        // onPostExecute. Any other code goes to the generic error handler.
        return (currentError == JukeErrorCode.PLAYFI_JUKE_INVALID_CREDENTIAL
                || currentError == JukeErrorCode.PLAYFI_JUKE_RESPONSE_ERROR
                || currentError == JukeErrorCode.PLAYFI_JUKE_INVALID_PARAMS
                || currentError == JukeErrorCode.PLAYFI_JUKE_INVALID_REQUEST
                || currentError == JukeErrorCode.JUKEBOX_REQ_ERROR_BAD_REQ
                || currentError == JukeErrorCode.JUKE_REQ_ERROR_EMPTY_REPLY_FROM_SERVER);
    }

    /// @brief This method is used to cancel the running loginTask.
    private void cancelLoginTask() {
        if (loginTask != null) {
            // The task is interrupted only if it has not finished. The reference is dropped in
            // both cases, so the running check in onViewStateRestored sees null.
            if (loginTask.getStatus() != BaseBackgroundTask.TaskStatus.FINISHED)  {
                loginTask.cancel(true);
            }

            loginTask = null;
        }
    }
}
