/*
 * Now Playing of a podcast episode, built on the live-station screen. It changes only the text,
 * the source and the controls, and keeps that screen's zone, theme, colours and missing seek bar.
 */
package com.solrovia.playfi.radiodotcom.ui.nowplaying;

import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;

import java.util.ArrayList;

/**
 * Radio.com Now Playing of a podcast episode: its title and date, with Play/Pause.
 */
public class NowPlayingPodcastFragment extends NowPlayingStationsFragment {

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView trackTitleTV, TextView trackArtistTV,
                                         TextView trackAlbumTV, boolean playbackAlive) {
        // The episode is read from the manager on each update. With no current episode, both lines
        // go blank.
        Episode episode = RadioDotComManager.getInstance().getCurrentEpisode();
        trackTitleTV.setText(episode != null ? episode.getTitle() : "");
        // The artist line shows the episode's published date.
        trackArtistTV.setText(episode != null ? episode.getPublishedDate() : "");
        trackAlbumTV.setText("");
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.RADIODOTCOM_PODCAST;
    }

    /**
     * Play/Pause replaces the station's Play/Stop, since an episode can be paused and resumed.
     */
    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        ArrayList<ControlType> controls = new ArrayList<>();
        controls.add(ControlType.PLAY_PAUSE);
        return controls;
    }
}
