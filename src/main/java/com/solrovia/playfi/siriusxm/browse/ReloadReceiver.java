/*
 * Rebuilds an AbsShowFragment's list when that fragment's reload action arrives, using getContent,
 * which re-sorts the shows, and then buildListItems. Other actions are ignored.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {

    final AbsShowFragment owner;

    ReloadReceiver(AbsShowFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        String reloadAction = owner.getReloadAction();

        if(reloadAction.equals(intentAction)) {
            owner.setItems(owner.buildListItems(owner.getContent()));
        }
    }
}
