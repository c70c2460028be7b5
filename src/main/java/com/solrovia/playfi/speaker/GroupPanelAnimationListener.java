/*
 * Reacts to the end of a coach tip for the zone module. When the tip is hidden, it records the
 * tip's position as shown and then either hides the coach tips, if hideOnFinish is set, or resets
 * the speaker views; when the tip is dismissed, it detaches the speaker view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.widget.TooltipCallbacks;

/**
 * <p>
 * Tooltip callbacks for the coach tips of the {@link ZoneModule}.
 */
class GroupPanelAnimationListener extends TooltipCallbacks {

    final ZoneModule screen;
    final int position;
    final boolean hideOnFinish;

    GroupPanelAnimationListener(ZoneModule zoneModule, int position, boolean hideOnFinish) {
        this.screen = zoneModule;
        this.position = position;
        this.hideOnFinish = hideOnFinish;
    }

    @Override
    public void onHidden(View view) {
        super.onHidden(view);
        screen.appSingleton.setCoachPointShown(position);
        if (hideOnFinish) {
            screen.showCoachTip(false);
        } else {
            screen.speakerView.resetViews();
        }
    }

    @Override
    public void onDismissed(View view) {
        super.onDismissed(view);
        screen.speakerView.onDetach();
    }

}
