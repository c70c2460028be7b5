package com.solrovia.playfi;

import android.view.View;

import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.views.SingleClickListener;

/**
 * Forward button of the now-playing bar: the current zone goes on to its next item; the spinner
 * shows in the button's place until the next item plays.
 */
class ForwardListener extends SingleClickListener {

    final PlayFiAppCompatActivityWithMasterVolume activity;

    ForwardListener(PlayFiAppCompatActivityWithMasterVolume activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View view) {
        activity.forwardButton.setVisibility(View.GONE);
        activity.nextTrackProgress.setVisibility(View.VISIBLE);
        PlayerManager.getInstance().next(activity.zoneManager.getCurrentZone());
        activity.updateControls();
    }
}
