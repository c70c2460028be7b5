/*
 * Short-lived activity launched from the notification. It calls PlayFiPlayer.markStreaming unless
 * the intent sets the session-type extra to true, then finishes.
 */
package com.solrovia.playfi.sdk.player;

import android.app.Activity;
import android.os.Bundle;

public class DummyNotificationActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as false, so markStreaming runs for intents without the flag.
        final boolean hasSessionType = getIntent().getBooleanExtra("solrovia.intent.action.PLAYFI_NOTIFICATION_SESSION_TYPE_EXTRA", false);

        // only when the intent does not carry the session type flag
        if (!hasSessionType) {
            PlayFiPlayer.getInstance().markStreaming();
        }

        finish();
    }

}
