package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;

/**
 * The click listener of the forgot password button for the Login Fragment.
 */
class ForgotPasswordClickListener implements View.OnClickListener {

    /**
     * The owner of this listener.
     */
    final AbsLoginFragment owner;

    /**
     * Constructor.
     */
    ForgotPasswordClickListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // The value is opened as a URI only when the check on it passes. Otherwise the failure is
        // logged and onPostLogin runs.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(owner.getForgotPasswordUrl())) {
            ApplicationSingleton.openBrowser(owner.getActivity(), Uri.parse(owner.getForgotPasswordUrl()));
        } else {
            AppLog.log("AbsLoginFragment", "Forget password url is null..");
            owner.onPostLogin();
        }
    }
}
