package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the now playing screen's progress dialog when a play request has ended.
 */
class NowPlayingHideProgressReceiver extends BroadcastReceiver {

    final QobuzNowPlayingFragment fragment;

    NowPlayingHideProgressReceiver(QobuzNowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.dismissProgressDialog();
    }
}
