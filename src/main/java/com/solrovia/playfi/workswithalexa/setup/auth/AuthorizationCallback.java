package com.solrovia.playfi.workswithalexa.setup.auth;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

/**
 * What a screen that signs in with Amazon through {@link AlexaSetupPresenter} hears back.
 */
public interface AuthorizationCallback {

    void onSuccess(AuthorizeResult result);

    void onError(AuthError error);

    void onCancel(AuthCancellation cancellation);
}
