/*
 * Shows the current iHeartRadio playlist track on the Now Playing screen: each view update reads
 * the track from the shared IHeartRadioManager2 instance and fills the title, artist and album,
 * and the screen offers Previous, Play/Pause and Next with no seek bar.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

/**
 * iHeartRadio Now Playing of a playlist: the track, with Previous, Play/Pause and Next.
 */
public class NowPlayingTracksFragment extends IHeartRadioNowPlayingFragment {

    @Override
    protected boolean isSeekBarSupported() {
        return false;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView trackTitleTV, TextView trackArtistTV,
                                         TextView trackAlbumTV, boolean playbackAlive) {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        com.solrovia.playfi.sdk.iheartradio.Track track = manager.getCurrentTrack();
        // With no current track all three fields are set to empty text, so the text of an earlier
        // track does not stay on screen.
        trackTitleTV.setText(track != null ? track.getTitle() : "");
        trackArtistTV.setText(track != null ? track.getArtist() : "");
        trackAlbumTV.setText(track != null ? track.getAlbum() : "");
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.IHEARTRADIO_PLAYLIST;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        ArrayList<ControlType> controls = new ArrayList<>();
        controls.add(ControlType.PREVIOUS_TRACK);
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);
        return controls;
    }
}
