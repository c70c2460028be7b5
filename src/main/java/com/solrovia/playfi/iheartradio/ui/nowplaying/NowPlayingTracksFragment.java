package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

/**
 * iHeartRadio Now Playing of a playlist: the track, with Previous, Play/Pause and Next.
 */
public class NowPlayingTracksFragment extends AbstractNowPlayingFragment {

    @Override
    protected boolean isSeekBarSupported() {
        return false;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView trackTitleTV, TextView trackArtistTV,
                                         TextView trackAlbumTV, boolean playbackAlive) {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        com.solrovia.playfi.sdk.iheartradio.Track track = manager.getCurrentTrack();
        trackTitleTV.setText(track != null ? track.getTitle() : "");
        trackArtistTV.setText(track != null ? track.getArtist() : "");
        trackAlbumTV.setText(track != null ? track.getAlbum() : "");
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Now_Playing);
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

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getBackArrowColorRes() {
        return android.R.color.white;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    /**
     * Nothing is saved: what plays is read from the manager on each update.
     */
    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
    }
}
