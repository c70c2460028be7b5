package com.solrovia.playfi.workswithalexa.setup.auth;

import androidx.fragment.app.Fragment;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

/**
 * Signs in with Amazon for the connected-speaker setup and hands the outcome to a callback. The
 * request context is made from the fragment when the presenter is made.
 */
public class AlexaSetupPresenter {

    private final RequestContext requestContext;

    public AlexaSetupPresenter(Fragment fragment, final AuthorizationCallback callback) {
        requestContext = RequestContext.create(fragment);
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(AuthError error) {
                callback.onError(error);
            }

            @Override
            public void onCancel(AuthCancellation cancellation) {
                callback.onCancel(cancellation);
            }
        });
    }

    /** Asks for an access token with the user's profile. */
    public void authorize() {
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                .addScopes(ProfileScope.profile())
                .build());
    }

    public void onResume() {
        requestContext.onResume();
    }
}
