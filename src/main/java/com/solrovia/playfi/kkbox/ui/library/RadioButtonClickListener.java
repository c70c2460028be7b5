/*
 * Handles clicks on the button in the favorite stations empty view. Each click builds a new intent
 * with the radio_fragment action and passes it to a() on the fragment's themed context.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Intent;
import android.view.View;

class RadioButtonClickListener implements View.OnClickListener {
    final FavoriteStationsFragment fragment;

    RadioButtonClickListener(FavoriteStationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.kkbox.radio_fragment");
        fragment.getBroadcastManager().sendBroadcast(intent);
    }
}
