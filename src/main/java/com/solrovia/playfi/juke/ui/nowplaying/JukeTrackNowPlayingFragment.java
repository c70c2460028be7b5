/*
 * Juke track now-playing screen: it sets the title and the track source, enables seeking, and
 * builds a five-button control row of repeat, previous, play/pause, next and shuffle. The default
 * shuffle and repeat mode are read from the Juke manager. The repeat and shuffle clicks each call
 * the manager before the base class handles the click.
 */
package com.solrovia.playfi.juke.ui.nowplaying;

import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.ArrayList;

/**
 * This class is the Juke specific Now Playing screen.
 */
public class JukeTrackNowPlayingFragment extends AbsJukeNowPlayingFragment {

    @Override
    protected boolean getDefaultShuffle() {
        return jukeService.isReady();
    }

    @Override
    protected RepeatMode getDefaultRepeatMode() {
        return jukeService.getRepeatMode();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.JUKE_TRACK;
    }

    @Override
    protected boolean isSeekBarSupported() {
        // Tracks support seeking.
        return true;
    }

    @Override
    protected void onRepeatButtonClicked(View v) {
        // The manager is reset before the base repeat handling, so the base class acts on the
        // state that follows the reset.
        jukeService.reset();

        super.onRepeatButtonClicked(v);
    }

    @Override
    protected void onShuffleButtonClicked(View v) {
        // Invert the current state before the base handling.
        jukeService.setAutoRefresh(!jukeService.isReady());
        // Runs after the manager call, so the base shuffle handling sees the value just set.
        super.onShuffleButtonClicked(v);

    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        ArrayList<ControlType> controls = new ArrayList<ControlType>();

        // The list order is the order in which the controls are handed to the base class.
        controls.add(ControlType.REPEAT);
        controls.add(ControlType.PREVIOUS_TRACK);
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);
        controls.add(ControlType.SHUFFLE);

        return controls;
    }
}
