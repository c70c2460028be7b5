/*
 * Forwards a click on the open button to the fragment's openGoogleHome.
 */
package com.solrovia.playfi.chromecast.ui;

import android.view.View;

class OpenGoogleHomeClickListener implements View.OnClickListener {

    final ChromecastSpeakerSelectFragment fragment;

    OpenGoogleHomeClickListener(ChromecastSpeakerSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openGoogleHome();
    }
}
