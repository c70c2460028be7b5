/*
 * Forwards a click on the information page's next button to the fragment's launchAlexaActivity.
 */
package com.solrovia.playfi.chromecast.ui;

import android.view.View;

class InformationNextClickListener implements View.OnClickListener {

    final ChromecastInformationFragment fragment;

    InformationNextClickListener(ChromecastInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.launchAlexaActivity();
    }
}
