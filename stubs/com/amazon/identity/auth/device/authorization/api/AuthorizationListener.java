/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): hears how a sign-in ends.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.shared.APIListener;

public interface AuthorizationListener extends APIListener {

	void onCancel(Bundle cause);
}
