/*
 * Drives Rhapsody login on top of AbsLoginFragment. LoginTask takes a username and password, logs
 * in and fetches user details off the main thread. On success it broadcasts a login_success intent
 * carrying the credentials and the account flags derived from the user details. On failure it
 * records the error code and the server message in this fragment's fields and hands them to
 * onLoginResult. Ea and showLoginFailure then read those fields to decide which message the user
 * sees.
 */
package com.solrovia.playfi.rhapsody.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyUserDetials;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * Login screen for Rhapsody.
 *
 * */
public class LoginFragment extends AbsLoginFragment {

    /**
     * Holds the outcome of the most recent login attempt; SUCCESS means there is no pending
     * failure to report.
     */
    private RhapsodyErrorCode loginResult = RhapsodyErrorCode.SUCCESS;
    private String errorMessage;

    @Override
    public void onResume() {

        // A stored server message is shown only once: after showing it, loginResult is reset, so
        // later calls skip this branch until another login fails.
        if (loginResult != RhapsodyErrorCode.SUCCESS && org.apache.commons.lang3.StringUtils.isNotBlank(errorMessage)) {

            showLoginMessage(errorMessage);
            loginResult = RhapsodyErrorCode.SUCCESS;
        }

        super.onResume();
    }

    @Override
    protected String getLoginAction() {

        return "com.solrovia.playfi.rhapsody.login_fail";
    }

    @Override
    protected String getLogoutAction() {

        return "com.solrovia.playfi.rhapsody.login_progress";
    }

    @Override
    protected int getThemeResId() {

        return R.style.Theme_Rhapsody_Home;
    }

    @Override
    protected BackgroundTask2<String, Void, ?> createLoginTask() {

        return new LoginTask();
    }

    @Override
    protected String getFailureAction() {
        return RhapsodyApi.getInstance().getUserName();
    }

    @Override
    protected String getSuccessAction() {
        return RhapsodyApi.getInstance().getPassword();
    }

    @Override
    protected String getUsernameKey() {
        return "rhapsody_username";
    }

    @Override
    protected String getPasswordKey() {
        return "rhapsody_password";
    }

    @Override
    protected boolean isPasswordMasked() {

        return false;
    }

    @Override
    protected void showLoginFailure() {

        final Context context = getActivity();
        final RhapsodyErrorCode failureReason = loginResult;
        // A missing activity, an internal failure or a network-type failure falls back to the base
        // handling; any other code, such as a rejected login, gets the generic error toast.
        if ( context == null || failureReason == RhapsodyErrorCode.PLAYFI_RHAPSODY_INTERNAL_FAILURE
                || failureReason == RhapsodyErrorCode.NETWORK_TIMEOUT
                || failureReason == RhapsodyErrorCode.COULDNOT_RESOLVE_HOST
                || failureReason == RhapsodyErrorCode.NETWORK_ERROR ) {

            // No activity, or a network/internal failure: use the default handling
            super.showLoginFailure();

        } else {

            // Login failure Toast
            Toast.makeText( context, getText( R.string.Rhapsody_Generic_Error_String ), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Runs the login off the main thread and keeps the credentials, the user details and the SDK
     * error in fields, so that onPostExecute can build its broadcast or failure bundle from them.
     */
    private class LoginTask extends BackgroundTask<String, Void, RhapsodyErrorCode> {

        String username;
        String password;
        RhapsodyUserDetials userDetails;
        private com.solrovia.playfi.sdk.rhapsody.Error error;

        @Override
        protected void onPreExecute() {

            onLoginError();
        }

        @Override
        protected RhapsodyErrorCode doInBackground( String... arguments ) {

            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;
            // Expects at least two arguments, username first and then password; fewer would throw
            // ArrayIndexOutOfBoundsException here.
            username = arguments[0];
            password = arguments[1];

            try {

                // Attempted login
                RhapsodyApi.getInstance().login( username, password );
                userDetails = RhapsodyApi.getInstance().getUserDetails();

            } catch ( RhapsodyException e ) {

                // A throw from either login or getUserDetails lands here; userDetails then stays
                // null and the error code becomes the result.
                result = e.getErrorEnum();
                error = e.getError();
            }

            return result;
        }

        @Override
        protected void onPostExecute( RhapsodyErrorCode result ) {

            // The result is cleared first so that a failure from an earlier attempt is never
            // reported after this one succeeds.
            loginResult = RhapsodyErrorCode.SUCCESS;
            if ( result == RhapsodyErrorCode.SUCCESS ) {

                // Defaults when no user details were returned
                boolean isSuspended = false;
                boolean isExpired = false;
                // Without user details all three flags stay false. With details, cannotStream is
                // true only when both streaming permissions are false: home true and mobile false
                // gives cannotStream false. A null state gives isExpired false.
                boolean cannotStream = false;

                // Set login information
                if ( userDetails != null ) {

                    // Is the account suspended?
                    isSuspended = userDetails.isSuspended();

                    // Are they expired?
                    isExpired = ( userDetails.getState() != null && userDetails.getState().equalsIgnoreCase( "EXPIRED" ) );

                    // They can stream neither on a home device nor on mobile
                    cannotStream = !( userDetails.isCanStreamOnHomeDevice()
                            || userDetails.isCanStreamOnMobile() );
                }

                // Login success is handled downstream
                final Intent intent = new Intent();
                intent.setAction( "com.solrovia.playfi.rhapsody.login_success" );
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.username", username );
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.password", password );
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.is_expired", isExpired );
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.is_suspended", isSuspended );
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.cannot_stream", cannotStream );

                // The preset_login extra records only whether getArguments() returned a non-null value.
                if ( getArguments() != null ) {

                    intent.putExtra( "com.solrovia.playfi.rhapsody.extra.preset_login", true );

                } else {

                    intent.putExtra( "com.solrovia.playfi.rhapsody.extra.preset_login", false );
                }

                broadcastManager.sendBroadcast( intent );

            } else {

                // Storing the code lets Ea and showLoginFailure pick the message later.
                loginResult = result;

                final Bundle bundle = new Bundle();
                bundle.putSerializable( "com.solrovia.playfi.rhapsody.extra.login_fail_error_code", result );

                // Null when the SDK supplied no Error object or that Error has no message, which
                // leaves Ea with nothing to show.
                errorMessage = ( error != null && error.getMessage() != null ? error.getMessage() : null );

                // Handle downstream
                onLoginResult( errorMessage, bundle );
            }

            // Runs on both branches, so the form is re-enabled whether the login succeeded or
            // failed.
            enableForm();
        }
    }
}
