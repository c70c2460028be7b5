/*
 * Fills in the hooks of AbstractNowPlayingFragment. It plays from the app's current zone with the
 * Dropbox source and writes the current song's title, artist and album into the base's text views.
 * Its colours are given as resource ids, with the defaults resolved from the activity theme.
 */
package com.solrovia.playfi.player.ui;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

/**
 * The now playing screen of the file services (Dropbox): the current zone's track, its controls
 * and the master volume, with the screen's colours taken from the host's theme.
 */
public class NowPlayingFragment extends AbstractNowPlayingFragment {

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.DROPBOX_MEDIA;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_GenericService_NoSkin_NowPlaying;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView trackTitleTV, TextView trackArtistTV, TextView trackAlbumTV, boolean playbackAlive) {
        // With no song, every field is cleared rather than left showing an earlier track.
        Song song = player.getCurrentSong(getZone());
        trackTitleTV.setText(song != null ? song.getSongName() : "");
        trackArtistTV.setText(song != null ? song.getArtistName() : "");
        // The album line is optional and is skipped when the layout passes null.
        if (trackAlbumTV != null) {
            trackAlbumTV.setText(song != null ? song.getAlbumName() : "");
        }
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return themeColor(R.attr.colorPrimary);
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return themeColor(R.attr.colorPrimaryDark);
    }

    /**
     * Resolves a theme attribute through references and returns its resource id, not a colour
     * value, to match the Res getters; an attribute missing from the theme leaves the id at 0.
     */
    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        requireActivity().getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
