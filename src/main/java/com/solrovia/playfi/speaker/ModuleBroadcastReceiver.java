/*
 * Reacts to any broadcast it receives by calling syncFocusedModule on the held ModuleFragment; the
 * intent's action and extras are never read.
 */
package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ModuleBroadcastReceiver extends BroadcastReceiver {
    final ModuleFragment fragment;

    ModuleBroadcastReceiver(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.syncFocusedModule();
    }
}
