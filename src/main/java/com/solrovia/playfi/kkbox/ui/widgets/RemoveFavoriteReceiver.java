package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class to listen to {@link android.content.Intent}s that signal the removal of a favorite.
 */
class RemoveFavoriteReceiver extends BroadcastReceiver {

    /**
     * {@link KKBoxStationListFragment} to reset and reload when a favorite is removed
     */
    final KKBoxStationListFragment fragment;

    RemoveFavoriteReceiver(KKBoxStationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The data set is cleared before reloadList so the reload
        // does not start from the list that still holds the removed favorite.
        switch(intent.getAction()) {
            case "com.solrovia.playfi.kkbox.remove_favorite":
                fragment.setDataSet(null);
                fragment.reloadItems();
                break;
        }
    }
}
