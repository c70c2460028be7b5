/*
 * Fills the Now Playing views on each update from the manager's current live station. The name
 * goes on the title line, the description on the artist line, and the album line stays blank. The
 * control list holds PLAY_STOP alone.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

/**
 * iHeartRadio Now Playing of a live station: its name and description, with Play/Stop (a live
 * stream has no seek, skip or pause).
 */
public class NowPlayingLiveRadioFragment extends IHeartRadioNowPlayingFragment {

    @Override
    protected boolean isSeekBarSupported() {
        return false;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView trackTitleTV, TextView trackArtistTV,
                                         TextView trackAlbumTV, boolean playbackAlive) {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        com.solrovia.playfi.sdk.iheartradio.LiveStation station = manager.getCurrentLiveStation();
        // With no current live station both lines are set empty, so the previous station's text is
        // cleared.
        trackTitleTV.setText(station != null ? station.getName() : "");
        trackArtistTV.setText(station != null ? station.getDescription() : "");
        // A live station has no album line, so this view is emptied on every update.
        trackAlbumTV.setText("");
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.IHEARTRADIO_LIVE_RADIO;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        ArrayList<ControlType> controls = new ArrayList<>();
        controls.add(ControlType.PLAY_STOP);
        return controls;
    }
}
