/*
 * Opens the terms page in whatever app can view web links when the button is clicked, using the
 * information fragment's startActivity.
 */
package com.solrovia.playfi.chromecast.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppLog;

/**
 * Opens Google's terms of service in the browser from the view terms button.
 */
class PrivacyButtonListener implements View.OnClickListener {

    static final String TERMS_URL = "https://policies.google.com/terms";

    final ChromecastInformationFragment fragment;

    PrivacyButtonListener(ChromecastInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // When no installed app can view the link, startActivity throws ActivityNotFoundException;
        // it is logged under the fragment's name and the click does nothing else.
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL)));
        } catch (ActivityNotFoundException e) {
            AppLog.logError("ChromecastInformationFragment", "no browser for the terms: " + e);
        }
    }
}
