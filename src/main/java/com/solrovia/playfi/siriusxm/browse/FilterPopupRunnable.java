/*
 * Shows the fragment's filterPopup over anchorView at x 0, with a y offset of the action bar's i()
 * value plus 45. It then disables the refresh layout, which dismissFilterPopup enables again.
 * ShowFilterFragment posts this runnable to its view instead of calling it directly.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBar;

class FilterPopupRunnable implements Runnable {
    final ShowFilterFragment fragment;
    final View anchorView;
    final ActionBar actionBar;

    FilterPopupRunnable(ShowFilterFragment fragment, View anchorView, ActionBar actionBar) {
        this.fragment = fragment;
        this.anchorView = anchorView;
        this.actionBar = actionBar;
    }

    @Override
    public void run() {
        // Show the popup.
        fragment.filterPopup.showAtLocation(anchorView,
                Gravity.NO_GRAVITY, 0, actionBar.getHeight() + 45);

        if (fragment.getRefreshLayout() != null) {
            fragment.getRefreshLayout().setEnabled(false);
        }
    }
}
