/*
 * Click listener that broadcasts a request for the activity to open the system Wi-Fi settings. It
 * uses the same action and extra key as the search button.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {
    final NoConnectionFragment fragment;

    WifiSettingsClickListener(NoConnectionFragment noConnectionFragment) {
        fragment = noConnectionFragment;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        intent.setAction("com.solrovia.playfi.dlna.no_media_server_found_success");
        // This ordinal makes DlnaIntentReceiver launch the Wi-Fi settings screen.
        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.ONWIFISETTINGS.ordinal());
        fragment.broadcastManager.sendBroadcast(intent);
    }
}
