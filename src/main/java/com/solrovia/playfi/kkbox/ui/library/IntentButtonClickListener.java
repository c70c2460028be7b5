/*
 * Click handler built by MyPlaylistsFragment for its empty view's button. Every click passes the
 * same stored intent instance to a() on the fragment's themed context.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Intent;
import android.view.View;

class IntentButtonClickListener implements View.OnClickListener {
    final Intent intent;
    final MyPlaylistsFragment fragment;

    IntentButtonClickListener(MyPlaylistsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        fragment.getBroadcastManager().sendBroadcast(intent);
    }
}
