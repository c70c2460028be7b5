package com.solrovia.playfi;

import android.view.View;

import com.solrovia.playfi.widget.TooltipCallbacks;

/**
 * The master volume tooltip (101) was closed: it is not shown again.
 */
class TooltipDismissListener extends TooltipCallbacks {

    final PlayFiAppCompatActivityWithMasterVolume activity;

    TooltipDismissListener(PlayFiAppCompatActivityWithMasterVolume activity) {
        this.activity = activity;
    }

    @Override
    public void onHidden(View anchorView) {
        super.onHidden(anchorView);
        activity.zoneManager.setCoachPointShown(101);
    }
}
