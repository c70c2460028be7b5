/*
 * Shows the QQ Music track now playing, with its title, artist, album and album art, on top of the
 * shared now-playing base class. The base class drives the screen through the overrides here:
 * repeat and shuffle state are read from and written to the QQ Music manager, the control set is
 * fixed and seeking is off. c sets the manager reference and registers a receiver for play-control
 * updates, which za unregisters. Each updateNowPlayingViews call refetches the current track and
 * then redraws the text and art from it.
 */
package com.solrovia.playfi.qqmusic.nowplaying;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.Track2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * This fragment shows the currently playing track and displays the album art.
 */
public class QQMusicNowPlayingFragment extends AbstractNowPlayingFragment {

    /**
     * Assigned in c; the repeat, shuffle and button overrides assume it has run.
     */
    private QQMusicManager playbackManager;


    private final String packagePrefix = "com.solrovia.playfi";
    private final String logTag9 = "NowPlayingActivityFragment" + " - ";
    /**
     * Refetched on every views update; stays null when the manager has no track, which leaves the
     * views untouched.
     */
    private Track2 currentTrack;
    private BroadcastReceiver controlsReceiver;

    /**
     * Fetches the current track and closes the screen if there is no player.
     */
    private void refreshCurrentTrack() {
        currentTrack = QQMusicManager.getInstance().getCurrentTrack();

        // player comes from the base class; a missing player ends the screen, and the isFinishing
        // check avoids finishing it twice across repeated updates.
        if (player == null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return playbackManager.getRepeat();
    }

    @Override
    protected boolean isShuffleOn() {
        return playbackManager.isShuffleEnabled();
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Now_Playing);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        playbackManager = QQMusicManager.getInstance();
        IntentFilter controlsFilter = new IntentFilter();
        controlsFilter.addAction("com.solrovia.playfi.qqmusic.update_play_controls");
        controlsReceiver = new UpdatePlayControlsReceiver(this);
        // Registered for the one update action; the matching unregister is in za, so the two must
        // stay paired or the receiver outlives the fragment.
        getLocalBroadcastManager().registerReceiver(controlsReceiver, controlsFilter);

    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.QQMUSIC_MEDIA;
    }

    @Override
    protected void onRepeatButtonClicked(View v) {
        // The manager changes before the base handler runs, so if that handler redraws through
        // getRepeatMode it sees the new mode.
        playbackManager.cycleRepeatMode();
        super.onRepeatButtonClicked(v);
    }

    @Override
    protected void onShuffleButtonClicked(View v) {
        // Same order as repeat: the flipped flag is stored before the base handler runs.
        playbackManager.setShuffleEnabled(!playbackManager.isShuffleEnabled());
        super.onShuffleButtonClicked(v);
    }

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected ArrayList<AbstractNowPlayingFragment.ControlType> getPlaybackControls2() {
        // Fixed set with no seek control, in line with isSeekBarSupported returning false.
        ArrayList<AbstractNowPlayingFragment.ControlType> controls = new ArrayList<AbstractNowPlayingFragment.ControlType>();
        controls.add(AbstractNowPlayingFragment.ControlType.REPEAT);
        controls.add(AbstractNowPlayingFragment.ControlType.PREVIOUS_TRACK);
        controls.add(AbstractNowPlayingFragment.ControlType.PLAY_PAUSE);
        controls.add(AbstractNowPlayingFragment.ControlType.NEXT_TRACK);
        controls.add(AbstractNowPlayingFragment.ControlType.SHUFFLE);
        return controls;
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown, pairing the registration in c.
        getLocalBroadcastManager().unregisterReceiver(controlsReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean isSeekBarSupported() {
        return false;
    }

    @Override
    protected void updateNowPlayingViews(final ImageView albumArtImageView, final TextView trackTextView, final TextView artistTextView, final TextView albumTextView, boolean seekBarSupported) {

        // Update the track info and the album art
        refreshCurrentTrack();
        updateTrackText(trackTextView, artistTextView, albumTextView);
        updateAlbumArt(albumArtImageView);
    }

    /**
     * Nothing is saved, because the track and modes are reread from the manager on each update.
     */
    @Override
    protected void saveState(Bundle savedInstanceState) {}

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {}

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.qqmusic_material_colorPrimary;
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.qq_music_list_icon;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic_NowPlaying;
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
    protected int getDefaultStatusBarColorRes() {
        return R.color.qqmusic_material_colorPrimaryDark;
    }

    /**
     * Shows the current track's title, artist and album in the given text views.
     *
     * @param songTextView   the text view for the song title
     * @param artistTextView the text view for the artist name
     * @param albumTextView  the text view for the album name
     */
    private void updateTrackText(TextView songTextView, TextView artistTextView, TextView albumTextView) {
        if (currentTrack != null) {
            songTextView.setText(currentTrack.getTitle());
            // Layouts without an album view get artist and album joined on one line. The separator
            // is added only when the artist part already holds text accepted by the same check, so
            // a lone album shows without a leading dash.
            if (albumTextView == null) {
                String artistAndAlbum = "";
                if (currentTrack != null) {
                    if (currentTrack.getArtist() != null && !StringUtils.isBlank(currentTrack.getArtist())) {
                        artistAndAlbum = currentTrack.getArtist();
                    }
                    if (currentTrack.getAlbum() != null && !StringUtils.isBlank(currentTrack.getAlbum())) {
                        if (!StringUtils.isEmpty(artistAndAlbum)) {
                            artistAndAlbum += " - ";
                        }
                        artistAndAlbum += currentTrack.getAlbum();
                    }
                }
                artistTextView.setText(artistAndAlbum);
                // Selecting the view lets a marquee ellipsize, if the layout sets one, scroll the
                // combined text.
                artistTextView.setSelected(true);
            } else {
                artistTextView.setText(currentTrack.getArtist());
                albumTextView.setText(currentTrack.getAlbum());
            }
        }
    }

    /**
     * Shows the album art of the current track, or the default art if there is none.
     *
     * @param artImageView the image view to hold the picture
     */
    void updateAlbumArt(ImageView artImageView) {
        // Does nothing without a track or an image view, so the previous art stays.
        if (currentTrack != null && artImageView != null) {
            Bitmap artBitmap = player.getAlbumArt(false, appState.getCurrentZone());
            if (artBitmap != null) {
                artImageView.setImageBitmap(artBitmap);
            } else {
                // Falls back to the base class's default art when the player returns no bitmap.
                artImageView.setImageResource(getArtResId());
            }
        }
    }

}
