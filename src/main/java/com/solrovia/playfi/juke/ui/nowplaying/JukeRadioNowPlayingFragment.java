package com.solrovia.playfi.juke.ui.nowplaying;

import android.os.Bundle;
import android.view.Menu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.ArrayList;

/**
 * This class is the Juke specific Now Playing Radio screen.
 */
public class JukeRadioNowPlayingFragment extends AbsJukeNowPlayingFragment {

    private Radio radio;

    /**
     * Used for hiding the now playing queue button.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // getAudioSource always returns JUKE_RADIO here, so the queue item is always hidden. This
        // assumes the inflated menu contains action_queue; otherwise findItem returns null.
        if (getAudioSource() == PlaybackSource.JUKE_RADIO) {
            // We're not playing a queue, so hide the queue button.
            menu.findItem(R.id.action_queue).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected CharSequence getTitle() {
        // Null until onStateRestored has fetched a radio, or when the manager returns none.
        return (radio != null) ? radio.getName() : null;
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.JUKE_RADIO;
    }

    @Override
    protected boolean isSeekBarSupported() {
        // No seeking for radio.
        return false;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        // Radio omits the repeat and shuffle controls.
        ArrayList<ControlType> controls = new ArrayList<ControlType>();

        controls.add(ControlType.PREVIOUS_TRACK);
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);

        return controls;
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        super.onStateRestored(savedInstanceState);
        // Runs after super so that jukeService is already assigned.
        radio = jukeService.getRadio();
    }
}
