/*
 * Now-playing screen for Deezer radio. It offers only play/pause and next, with no seek bar and no
 * queue menu, and takes its title from the radio kind that DeezerManager reports. The title is
 * resolved once in onStateRestored, after the base class has set deezerController.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.os.Bundle;

import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.ArrayList;

/**
 * Radio-specific query and management for Now Playing, extending the general Deezer Now Playing functionality.
 */
public class DeezerRadioFragment extends AbsNowPlayingFragment {
    private DeezerRadioMode radioMode;
    private String radioTitle;

    @Override
    protected CharSequence getTitle() {
        // Null until onStateRestored has run, and still null if the radio type was null or matched
        // no case.
        return radioTitle;
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.DEEZER_RADIO;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        final ArrayList<ControlType> controls = new ArrayList<>();
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);
        return controls;
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        super.onStateRestored(savedInstanceState);
        radioMode = deezerController.getRadioType();
        if (radioMode != null) {
            // The default radio falls back to an empty title when the manager has no default
            // radio; the artist and user cases use the manager's values as given.
            switch (radioMode) {
                case DEFAULT_RADIO:
                    radioTitle = deezerController.getDefaultRadio() != null ? deezerController.getDefaultRadio().getRadioTitle() : "";
                    break;
                case ARTIST_RADIO:
                    radioTitle = deezerController.getArtist().getArtistName();
                    break;
                case USER_RADIO:
                    radioTitle = deezerController.getUserName();
                    break;
            }
        }
    }

    @Override
    protected boolean isSeekBarSupported() {
        return false;
    }

    @Override
    protected int getQueueMenuResId() {
        // -1 makes the base onCreateOptionsMenu skip inflating any queue menu.
        return -1;
    }
}
