/*
 * Starts a Google Play login from the username field when the keyboard's done or go action fires
 * or Enter is pressed. Any login already running is cancelled first.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dish.playfi.R;

class LoginEditorActionListener implements TextView.OnEditorActionListener {

	final GooglePlayLoginFragmentActivity activity;

	LoginEditorActionListener(final GooglePlayLoginFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

		// PREVIOUS returns false so the system handles it; every other action returns true and is
		// consumed, even when it does not start a login.
		if(actionId == EditorInfo.IME_ACTION_PREVIOUS){
			return false;
		}

		// keyEvent is null for plain IME actions, so it is null-checked before the Enter test.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

			// Cancelling the old task keeps just one login in flight at a time.
			if (activity.loginTask != null) {
				activity.loginTask.cancel(true);
			}

			// Only the username is read from its field here; the password is whatever
			// activity.password already holds.
			activity.username = activity.usernameInput.getText().toString();

			if (!org.apache.commons.lang3.StringUtils.isEmpty(activity.username) && !org.apache.commons.lang3.StringUtils.isEmpty(activity.password)) {
				activity.loginTask = activity.new LoginTask();
				activity.loginTask.execute(activity.username, activity.password);
			} else {
				activity.showError(R.string.User_Name_Or_Password_Is_Not_Valid);
			}
		}

		return true;
	}

}
