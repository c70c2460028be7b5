/*
 * Single-click handler that toggles playback for one device from the session's current playback
 * state, sets the button's selected state and records a stats tag. PAUSED and NOT_PLAYING both
 * start play and leave the button unselected, while PLAYING pauses and marks it selected.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.views.SingleClickListener;

class PlayPauseClickListener extends SingleClickListener {
    final SessionModule module;
    final PlayFiDevice2 device;
    final ImageButton button;
    final View view;

    PlayPauseClickListener(SessionModule sessionModule, PlayFiDevice2 playFiDevice, ImageButton imageButton, View viewValue) {
        this.module = sessionModule;
        this.device = playFiDevice;
        this.button = imageButton;
        this.view = viewValue;
    }

    @Override
    public void onSingleClick(View view) {
        // Clicks while the module is not editable are ignored, with no toast and no unlock.
        if (module.isEditable()) {
            PlayFiSession.PlaybackState state = module.session.getPlaybackState();
            // Any other state shows a short toast and returns before unlocking the view, so no
            // command is sent and the view is left as it was.
            switch (state) {
                case PAUSED:
                case NOT_PLAYING:
                    // Start playback
                    module.controller.play(device);
                    button.setSelected(false);
                    module.tagStats("play");
                    break;
                case PLAYING:
                    // Pause playback
                    module.controller.pause(device);
                    button.setSelected(true);
                    module.tagStats("pause");
                    break;
                default:
                    Toast.makeText(module.context, "Play state not known", Toast.LENGTH_SHORT).show();
                    return;
            }
            // Reached only after a play or pause command was sent.
            module.unlockUI(this.view, true);
        }
    }
}
