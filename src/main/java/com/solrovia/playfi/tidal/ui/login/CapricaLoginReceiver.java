/*
 * Closes TidalCapricaLoginActivity when its login fragment asks to be popped. While the activity
 * is paused the broadcast is kept in its pending list, and onResume sends it again.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CapricaLoginReceiver extends BroadcastReceiver {
    final TidalCapricaLoginActivity owner;

    CapricaLoginReceiver(TidalCapricaLoginActivity activity) {
        owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.solrovia.playfi.tidal.pop_caprica_login_fragment".equals(intent.getAction())) {
            return;
        }
        if (owner.resumed) {
            owner.finishAfterTransition();
        } else {
            owner.pendingIntents.add(intent);
        }
    }
}
