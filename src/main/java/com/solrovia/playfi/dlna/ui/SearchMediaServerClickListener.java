/*
 * Click listener that asks DlnaMainActivity, through a local broadcast, to search for media
 * servers again. The result ordinal is sent under the shared extra key.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

class SearchMediaServerClickListener implements View.OnClickListener {
    final NoConnectionFragment fragment;

    SearchMediaServerClickListener(NoConnectionFragment noConnectionFragment) {
        fragment = noConnectionFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.no_media_server_found_success");
        // DlnaIntentReceiver maps this ordinal to hiding loading and starting a server search.
        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.ONSEARCHFORMEDIASERVER.ordinal());
        fragment.broadcastManager.sendBroadcast(intent);
    }
}
