package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.view.View;

/**
 * Click listener that asks DlnaMainActivity, through a local broadcast, to choose another media server after the
 * connection to the media server was lost. The result ordinal is sent under the shared extra key.
 */
class SelectServerClickListener implements View.OnClickListener {
    final NoConnectionToMediaServerFragment fragment;

    SelectServerClickListener(NoConnectionToMediaServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.no_connection_to_media_server_success");
        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.ONSELECTANOTHERSERVER.ordinal());
        fragment.broadcastManager.sendBroadcast(intent);
    }
}
