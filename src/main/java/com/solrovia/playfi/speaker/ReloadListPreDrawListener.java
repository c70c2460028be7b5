package com.solrovia.playfi.speaker;

import android.view.ViewTreeObserver;

import com.solrovia.playfi.AppLog;

/**
 * Runs once, on the next pre-draw after a list reload, to animate from the old list height to the
 * new one.
 */
class ReloadListPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final BaseModule outer;

    ReloadListPreDrawListener(BaseModule baseModule) {
        outer = baseModule;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so later frames do not start the animation again.
        outer.staticList.getViewTreeObserver().removeOnPreDrawListener(this);
        outer.listEndHeight = outer.staticList.getHeight();

        AppLog.debug(outer.getModuleTag(), "setReloadListDataSetAnimation - onPreDraw - mListStartHeight: " + outer.listHeight + ", mListEndHeight: " + outer.listEndHeight);

        // -1 or an unchanged height means there is nothing to animate; the animation runs for 300
        // ms.
        if (outer.listEndHeight != -1 && outer.listHeight != outer.listEndHeight) {
            outer.runListHeightChangeAnimation(outer.listHeight, outer.listEndHeight, 300);
        }
        // Returning false cancels this frame's draw.
        return false;
    }
}
