/*
 * Collects a user name and password, checks that both are filled, and then signs in on a
 * background thread. The outcome is posted back to the main thread, where a failure re-enables the
 * button and shows a toast before the result broadcast goes out. The signedIn flag blocks a second
 * sign-in while one runs, and markSignedOut clears it.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;

/**
 * The Dropbox sign-in: user name and password. While the sign-in runs the loading screen shows;
 * its result goes to the activity as a login_success or login_fail broadcast.
 */
public class LoginFragment extends Fragment {

	private static final String TAG = "DropboxLoginFragment";

	private EditText usernameField;
	private EditText passwordField;
	private Button signInButton;
	/**
	 * Set when a sign-in starts and cleared only by markSignedOut. While it is set, further taps
	 * with filled fields are ignored.
	 */
	private boolean signedIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dropbox_login, container, false);
		usernameField = view.findViewById(R.id.dropbox_username);
		passwordField = view.findViewById(R.id.dropbox_password);
		signInButton = view.findViewById(R.id.dropbox_sign_in);
		signInButton.setOnClickListener(v -> signIn());
		return view;
	}

	/** The account signed out (or the sign-in was dropped): the next sign-in starts anew. */
	public void markSignedOut() {
		signedIn = false;
		if (signInButton != null) {
			signInButton.setEnabled(true);
		}
	}

	public void clearFields() {
		// Checks only the user field because onCreateView sets both fields together. Before the
		// view exists, this does nothing.
		if (usernameField != null) {
			usernameField.setText("");
			passwordField.setText("");
		}
	}

	private void signIn() {
		// The name is trimmed, so a name made only of spaces counts as empty. The password is
		// taken exactly as typed.
		final String username = usernameField.getText().toString().trim();
		final String password = passwordField.getText().toString();
		if (username.isEmpty() || password.isEmpty()) {
			Toast.makeText(getActivity(), R.string.Dropbox_Enter_Username_And_Password, Toast.LENGTH_SHORT).show();
			return;
		}
		if (signedIn) {
			return;
		}
		signedIn = true;
		signInButton.setEnabled(false);
		// The application context is captured for the thread, so the toast and broadcasts still
		// work if the fragment detaches before the answer arrives.
		final Context context = requireContext().getApplicationContext();
		final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
		broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.dropbox.login_progress"));
		new Thread(() -> {
			Intent result;
			try {
				DropboxManager.getInstance().logIn(username, password);
				result = new Intent("com.solrovia.playfi.dropbox.login_success");
				result.putExtra(DropboxReceiver.EXTRA_USERNAME, username);
				result.putExtra(DropboxReceiver.EXTRA_PASSWORD, password);
			} catch (DropboxException e) {
				AppLog.warn(TAG, "sign-in failed: " + e);
				result = new Intent("com.solrovia.playfi.dropbox.login_fail");
				result.putExtra(DropboxReceiver.EXTRA_ERROR, e.getError());
			}
			final Intent answer = result;
			// The answer is posted to the main looper because markSignedOut touches the button and
			// a toast needs that thread. Failure handling runs before the broadcast goes out.
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
				if (answer.getAction().endsWith("login_fail")) {
					markSignedOut();
					Toast.makeText(context, R.string.Dropbox_Sign_In_Failed, Toast.LENGTH_SHORT).show();
				}
				broadcaster.sendBroadcast(answer);
			});
		}, "DropboxSignIn").start();
	}
}
