/*
 * Result of a Login with Amazon authorization or token request, as AmazonMusicManager reports it.
 */
package com.solrovia.playfi.sdk.amazon;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface AuthCallback {

    void onSuccess(Bundle bundle);

    void onError(AuthError error);

    void onCancel(Bundle bundle);
}
