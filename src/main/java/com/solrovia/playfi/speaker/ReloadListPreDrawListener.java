/*
 * One-shot pre-draw hook that records the static list's new height after a data reload. If the new
 * height differs from the previous one, it starts BaseModule's list height animation from the old
 * height to the new one.
 */
package com.solrovia.playfi.speaker;

import android.view.ViewTreeObserver;

import com.solrovia.playfi.AppLog;

class ReloadListPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final BaseModule outer;

    ReloadListPreDrawListener(BaseModule baseModule) {
        outer = baseModule;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first makes it run only for the first draw after registration.
        outer.staticList.getViewTreeObserver().removeOnPreDrawListener(this);
        outer.pendingHeight = outer.staticList.getHeight();

        AppLog.debug(outer.getModuleTag(), "setReloadListDataSetAnimation - onPreDraw - mListStartHeight: " + outer.listHeight + ", mListEndHeight: " + outer.pendingHeight);

        if (outer.pendingHeight != -1 && outer.listHeight != outer.pendingHeight) {
            BaseModule.access$2200(outer, outer.listHeight, outer.pendingHeight, 300);
        }
        // Returning false cancels the current drawing pass.
        return false;
    }
}
