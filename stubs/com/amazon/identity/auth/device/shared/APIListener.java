/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): hears how a token,
 * profile or sign-out request ends.
 */
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface APIListener {

	void onSuccess(Bundle response);

	void onError(AuthError error);
}
