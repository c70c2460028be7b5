/*
 * Passes local broadcasts on to ChromecastActivity. While the activity is resumed, the select
 * action opens the speaker-select page for the device extra, and the launch-alexa action finishes
 * the activity with its result flag; otherwise the intent is stored in the activity's pending list
 * for replay in onResume.
 */
package com.solrovia.playfi.chromecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class ChromecastIntentReceiver extends BroadcastReceiver {

    final ChromecastActivity activity;

    ChromecastIntentReceiver(ChromecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Queue intents until the activity is resumed.
        if (!activity.resumed) {
            activity.pendingIntents.add(intent);
            return;
        }

        String action = intent.getAction();

        // Only these two actions are registered in the activity's filter, and any other action
        // falls through with no effect.
        switch (action) {
            case "com.solrovia.playfi.chromecast.launch_chromecast_select_action":
                PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.chromecast.intent_extra_playfi_device");
                activity.showSpeakerSelectFragment(playFiDevice);

                break;
            case "com.solrovia.playfi.chromecast.launch_alexa_activity":
                activity.finishWithAlexaLaunch();

                break;
        }
    }
}
