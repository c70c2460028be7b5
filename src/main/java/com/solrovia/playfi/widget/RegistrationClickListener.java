package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;

/**
 * The click listener of the registration button for the Login Fragment.
 */
class RegistrationClickListener implements View.OnClickListener {

    /**
     * The owner of this listener.
     */
    final AbsLoginFragment owner;

    /**
     * Constructor of this object.
     * @param owner Fragment's reference.
     */
    RegistrationClickListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // The value is opened as a URI only when the check on it passes. Otherwise the failure is
        // logged and onSecondaryAction runs.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(owner.getSignUpUrl())) {
            ApplicationSingleton.openBrowser(owner.getActivity(), Uri.parse(owner.getSignUpUrl()));
        } else {
            AppLog.log("AbsLoginFragment", "Registration url is null");
            owner.onSecondaryAction();
        }
    }
}
