/*
 * Carries out navigation requests that the line-in fragments send as local broadcasts to
 * LineInActivity. While the activity is not resumed, each intent is added to the activity's
 * pending list and handled only when onResume resends it. Otherwise each action maps to one step:
 * finishing line-in, opening the setup or edit progress screen from the intent's extras, popping
 * back to a tagged screen, or leaving for the main menu with an update flag. Actions not listed in
 * the switch are ignored.
 */
package com.solrovia.playfi.linein.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.ActivityLauncher;

import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;

import java.util.ArrayList;

class LineInBroadcastReceiver extends BroadcastReceiver {

    /**
     * The activity that registered this receiver; its fields and navigation methods are used
     * directly.
     */
    final LineInActivity activity;

    LineInBroadcastReceiver(LineInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Queue broadcasts while the activity is paused; they are replayed in onResume.
        if (!activity.resumed) {
            // The same intent is resent later, so its extras must survive until the activity
            // resumes.
            activity.pendingIntents.add(intent);
            return;
        }

        // The filter registered in onCreate admits only these six actions, so getAction has a
        // value here.
        switch (intent.getAction()) {

            case LineInActivity.FINISH_LINE_IN:
                Intent lineInIntent = new Intent();
                // Sends this action on the same local manager before finishing, so other local
                // listeners hear of it first.
                lineInIntent.setAction("com.solrovia.playfi.speaker.remove_connect_speaker_screen_intent_action");
                activity.broadcastManager.sendBroadcast(lineInIntent);

                activity.finish();
                break;
            case LineInActivity.START_SETUP:
                // Extras use the keys defined on LineInActivity; any of them may be absent and
                // arrive as null.
                PlayFiDevice2 deviceExtra = (PlayFiDevice2) intent.getSerializableExtra(LineInActivity.SOURCE_DEVICE);
                PlayFiSession session = (PlayFiSession) intent.getSerializableExtra(LineInActivity.SESSION);
                String streamFrom = intent.getStringExtra(LineInActivity.SOURCE_INPUT);
                LineInModeEnum mode = (LineInModeEnum) intent.getSerializableExtra
                        (LineInActivity.MODE);
                ArrayList<PlayFiDeviceWrapper> outputDevices = intent.getParcelableArrayListExtra
                        (LineInActivity.OUTPUT_DEVICE_LIST);

                activity.showSetupProgress(deviceExtra, session, mode, streamFrom, outputDevices);
                break;
            case LineInActivity.START_EDIT:
                // Reuses the variables from the START_SETUP case; edit needs no source device.
                session = (PlayFiSession) intent.getSerializableExtra(LineInActivity.SESSION);
                streamFrom = intent.getStringExtra(LineInActivity.SOURCE_INPUT);
                mode = (LineInModeEnum) intent.getSerializableExtra(LineInActivity.MODE);
                outputDevices = intent.getParcelableArrayListExtra(LineInActivity.OUTPUT_DEVICE_LIST);

                activity.showEditProgress(session, mode, streamFrom, outputDevices);
                break;
            case LineInActivity.POP_TO_SPECIFIED_TAG:
                // The tag names the back stack entry that should end up on top.
                String tag = intent.getStringExtra(LineInActivity.POP_TAG);
                activity.popBackStackTo(tag);
                break;
            case LineInActivity.LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE:
                Bundle bundle = new Bundle();
                // Sets the start update flag for the main menu, then finishes line-in.
                bundle.putBoolean("com.solrovia.playfi.StartUpdate", true);
                activity.launchMainMenu(ActivityLauncher.TransitionType.ZOOM_OUT, bundle);
                activity.finishWithReason("LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_INTENT_ACTION");
                break;
            case LineInActivity.LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE:
                bundle = new Bundle();
                // Same as the case above, but sets the update available flag.
                bundle.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
                activity.launchMainMenu(ActivityLauncher.TransitionType.ZOOM_OUT, bundle);
                activity.finishWithReason("LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE_INTENT_ACTION");
                break;
        }
    }
}
