package com.solrovia.playfi.widget;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;

/**
 * The click listener of the Extra Information button for the Login Fragment.
 */
class ExtraInfoClickListener implements View.OnClickListener {

    /**
     * The owner of this listener.
     */
    final AbsLoginFragment owner;

    /**
     * Constructor.
     */
    ExtraInfoClickListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        // The header text is opened as a URI only when the check on it passes. Otherwise the
        // failure is logged and onPreLogin runs.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(owner.getHeaderText())) {
            ApplicationSingleton.openBrowser(owner.getActivity(), Uri.parse(owner.getHeaderText()));
        } else {
            AppLog.log("AbsLoginFragment", "Extra Info action url is null..");
            owner.onPreLogin();
        }
    }
}
