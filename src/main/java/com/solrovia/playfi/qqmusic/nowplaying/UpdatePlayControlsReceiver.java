package com.solrovia.playfi.qqmusic.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The play controls of the QQ Music now playing screen are to be shown again.
 */
class UpdatePlayControlsReceiver extends BroadcastReceiver {
    final QQMusicNowPlayingFragment fragment;

    UpdatePlayControlsReceiver(QQMusicNowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updateControls();
    }
}
