/*
 * Now-playing screen for tracks from the streaming session, built on AbstractNowPlayingFragment.
 * onAttach gets the session singleton and factory-made favorite and track-action helpers, and the
 * playback overrides pass repeat, shuffle, seeking and the current track through to that session.
 * updateNowPlayingViews caches the current track, and the menu actions, favorite lookup and preset
 * broadcast all read that cache. Other screens are reached by local broadcasts, and a
 * hide-progress receiver is registered when state is restored and removed when the view is
 * destroyed.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qobuz.favorites.FavoriteActions;
import com.solrovia.playfi.qobuz.favorites.TrackActionHandler;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlaybackUtils;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory.FavoriteType;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.ControlType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QobuzNowPlayingFragment extends AbstractNowPlayingFragment {
    /**
     * The track stored by the last updateNowPlayingViews call. It is null before that call or when
     * the session had no track.
     */
    private Track mCurrentTrack;
    /**
     * Set in onAttach; the repeat, shuffle, seek and track overrides all read it, so they need
     * attach to have run.
     */
    private QobuzSession qobuzPlayer;
    private FavoriteActions favorites;
    private TrackActionHandler trackActions;
    /**
     * Registered in onStateRestored and unregistered in onViewDestroyed.
     */
    private BroadcastReceiver progressReceiver;
    private final String logTag3 = "com.solrovia.playfi";
    private final String logPrefix = "AbsQobuzNowPlayingFragment - ";


    @Override
    protected void onViewDestroyed() {
        // Undoes the registration in onStateRestored; progressReceiver must still hold the
        // instance registered there.
        getLocalBroadcastManager().unregisterReceiver(progressReceiver);
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return qobuzPlayer.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return qobuzPlayer.isShuffleOn();
    }

    @Override
    protected boolean isPresetSaveEnabled() {

        // Saving a preset is offered only while the session reports a content type other than the
        // no-content value; the comparison uses the enum's value, not the enum itself.
        return !qobuzPlayer.getContentType().equals(ContentType.NO_CONTENT.getValue());
    }

    @Override
    protected void onPresetSaved() {
        Intent saveIntent = new Intent();
        saveIntent.setAction("com.solrovia.playfi.qobuz.show_saved_preset_dialog");

        // Add the audio source information to the Intent
        saveIntent.putExtra("audio_content_source_enum", getAudioSource());

        // Artwork and title come from the cached track's container fields, so this depends on an
        // earlier view update having stored mCurrentTrack.
        saveIntent.putExtra("album_art_url_string", mCurrentTrack.getContainerImageUrl());

        saveIntent.putExtra("service_icon_drawable_res", R.drawable.qobuz_list_icon);

        saveIntent.putExtra("title_text_string", mCurrentTrack.getContainerName());

        List<PlayFiDevice2> currentGroup = controller.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);
        // Builds the device label from the zone's devices, for example "Kitchen (+2)" for three
        // devices: the first display name, then the count of the rest (3 - 1 = 2). A null or empty
        // list gives an empty label.
        StringBuilder deviceName = new StringBuilder();
        if (currentGroup != null && currentGroup.size() > 0) {
            deviceName.append(currentGroup.get(0).getDisplayName());
            if (currentGroup.size() > 1) {
                deviceName.append(" (+").append(currentGroup.size() - 1).append(")");
            }
        }


        saveIntent.putExtra("sub_text_string", deviceName.toString());

        // Sent through the local broadcast manager, so only receivers inside this app get the
        // preset details.
        getLocalBroadcastManager().sendBroadcast(saveIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked before the switch. When the zone has neither a next nor a previous track, every
        // item, including the queue and favorites, only shows the end-of-playlist toast and is
        // reported as handled.
        if (!(PlaybackUtils.hasNextTrack(getZone()))
                &&
                !(PlaybackUtils.hasPreviousTrack(getZone()))) {
            // With no activity the toast is skipped, but the item is still consumed.
            if (getActivity() != null) {
                Toast.makeText(
                        (getActivity().getApplicationContext()),
                        R.string.Reached_the_end_of_the_playlist,
                        Toast.LENGTH_SHORT
                ).show();
            }
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_queue:
                // The queue screen is opened by whatever listens for this local broadcast; this
                // fragment does not navigate by itself.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.qobuz.now_playing_queue_fragment");
                getLocalBroadcastManager().sendBroadcast(intent);

                return true;
            case R.id.addToFavorites:
                // The track id goes out as a string, together with the menu item's current title,
                // so the handler gets the label shown when the item was tapped.
                trackActions.toggleFavorite(String.valueOf(mCurrentTrack.getTrackId()),
                        mCurrentTrack.getTitle(),
                        String.valueOf(item.getTitle()));
                return true;
            case R.id.addToPlaylist:
               trackActions.addToPlaylist(String.valueOf(mCurrentTrack.getTrackId()),
                    mCurrentTrack.getTitle(), getLocalBroadcastManager());
                return true;
            case R.id.seeArtist:
               trackActions.showArtist(mCurrentTrack.getArtist(), getLocalBroadcastManager());
                return true;
            case R.id.seeAlbum:
                trackActions.showAlbum(mCurrentTrack, getLocalBroadcastManager());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Now_Playing);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set on attach, so the session and helpers exist before the view and menu callbacks that
        // use them.
        qobuzPlayer = QobuzSession.getInstance();
        favorites = QobuzFactory.getInstance().createFavoriteActions(context);
        trackActions = QobuzFactory.getInstance().createTrackActionHandler(context);
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.QOBUZ_TRACK;
    }

    @Override
    protected boolean hasPlaybackSource() {
        return true;
    }

    @Override
    protected void onRepeatButtonClicked(View v) {
        // The session changes first, so anything the base handler reads through getRepeatMode
        // already sees the new mode.
        qobuzPlayer.cycleRepeatMode();
        super.onRepeatButtonClicked(v);
    }

    @Override
    protected void onShuffleButtonClicked(View v) {
        // The new shuffle state is the opposite of the session's value, not the button's, and the
        // base handler runs afterwards.
        boolean isShuffleOn = qobuzPlayer.isShuffleOn();
        qobuzPlayer.setShuffle(!isShuffleOn);
        super.onShuffleButtonClicked(v);
    }

    @Override
    protected Zone getZone() {
        // Read from app state on each call, so a zone change takes effect without a cached copy.
        return appState.getCurrentZone();
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {

        // This controls the order of the playback buttons
        ArrayList<ControlType> controls = new ArrayList<>();

        controls.add(ControlType.REPEAT);
        controls.add(ControlType.PREVIOUS_TRACK);
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);
        controls.add(ControlType.SHUFFLE);

        return controls;
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        // This subclass turns on its options menu and starts listening for the hide-progress
        // broadcast here, not when the view is created.
        setOptionsMenuEnabled(true);

        IntentFilter listFailure = new IntentFilter();
        listFailure.addAction("com.solrovia.playfi.qobuz.now_playing_hide_progress");
        // A new receiver replaces the field on each restore; onViewDestroyed unregisters only the
        // one stored last.
        progressReceiver = new NowPlayingHideProgressReceiver(this);
        getLocalBroadcastManager().registerReceiver(progressReceiver, listFailure);
    }

    /**
     * Nothing extra is saved or restored; each view update reads the track from the session again.
     */
    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.d(logTag3, logPrefix + " onCreateOptionsMenu [" + this + "]");
        // As written this is the now-playing menu id, which is positive, so the menu is inflated
        // before the base class adds its items.
        int menuResId = isSeekUnsupported();
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Cancels any pending favorite-state lookup for the cached track. The lookup key is
        // getID(), while the menu actions use getTrackId().
        if (mCurrentTrack != null) {
            favorites.cancelFavoriteStateRequest(String.valueOf(mCurrentTrack.getID()),
                    FavoriteType.USER_FAVORITES_TRACKS.toString());
        }
    }

    @Override
    protected void updateNowPlayingViews(ImageView image, TextView title, TextView artistAlbum, TextView album, boolean onTrackChangedReceiver) {


        // Keep track of the current running track for later
        mCurrentTrack = qobuzPlayer.getCurrentTrack();


        // With no track the views keep their previous text and image, and only a warning is
        // logged.
        if (mCurrentTrack != null) {

            title.setText(mCurrentTrack.getTitle());


            // Without a separate album view, album and artist share one line
            if (album == null) {

                // Example: album "A" and artist "B" give "A - B"; with only one of them the text
                // is that name alone, and with neither it is empty.
                String artistAlbumName = "";

                if ((mCurrentTrack.getAlbumName() != null)
                        && (!StringUtils.isEmpty(mCurrentTrack.getAlbumName()))) {
                    artistAlbumName = mCurrentTrack.getAlbumName();
                }
                if ((mCurrentTrack.getArtistName() != null)
                        && (!StringUtils.isEmpty(mCurrentTrack.getArtistName()))) {
                    if (!StringUtils.isEmpty(artistAlbumName)) artistAlbumName += " - ";
                    artistAlbumName += mCurrentTrack.getArtistName();
                }
                artistAlbum.setText(artistAlbumName);
                // If the view is set to marquee ellipsizing, selecting it starts the long text
                // scrolling.
                artistAlbum.setSelected(true);


            } else {
                artistAlbum.setText(mCurrentTrack.getArtistName());
                album.setText(mCurrentTrack.getAlbumName());
            }
            // Art comes from the zone's playback state, not the track's URL; when there is none,
            // the resource from getArtResId is shown.
            Bitmap albumArtBitmap = PlaybackUtils.getAlbumArt(false,
                    appState.getCurrentZone()
            );
            if (albumArtBitmap != null) {
                image.setImageBitmap(albumArtBitmap);
            } else {
                image.setImageResource(getArtResId());
            }
        } else {
            AppLog.w(logTag3, "onTrackStarted - metadata was null");
        }
    }

    @Override
    public void updateFavoriteMenuItem(Menu menu) {
        MenuItem addToFav = menu.findItem(R.id.addToFavorites);
        // If the inflated menu has no favorites item, nothing happens.
        if (addToFav != null) {
            if (mCurrentTrack != null) {
                // The item stays disabled with a loading title until loadFavoriteState, which is
                // given the item itself, updates it; with no track the item is hidden instead.
                addToFav.setEnabled(false);
                addToFav.setTitle(getString(R.string.Tidal_Loading));
                favorites.loadFavoriteState(String.valueOf(mCurrentTrack.getID()), addToFav,
                        FavoriteType.USER_FAVORITES_TRACKS);
            } else {
                addToFav.setVisible(false);
            }
        }
    }

    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        // After the base call, the bar's progress is read as hundredths of the zone's duration,
        // and the session is told to seek to that point; the method always returns false.
        super.disableSeekBar(seekBar);
        int progress = seekBar.getProgress();

        // Have to treat it as a double, to avoid integer division, which quantizes into powers of 10
        double progressD = 0.01d * progress;

        // Convert the seek bar percentage into a position within the track's duration
        int duration = PlaybackUtils.getDuration(getZone());
        // For example, progress 25 with duration 200000 gives progressD 0.25 and time 50000, in
        // the same units as the duration.
        int time = (int) (progressD * duration);

        qobuzPlayer.seekTo(time);
        return false;
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected boolean onSeekBarStart(SeekBar seekBar) {
        // The zone's position when seeking begins is handed to the session before the base handler
        // runs.
        qobuzPlayer.setSeekStart(PlaybackUtils.getPosition(getZone()));
        return super.onSeekBarStart(seekBar);
    }

    /**
     * Protected, so a subclass can return a different menu, or a negative value to skip inflation
     * in onCreateOptionsMenu.
     */
    protected int isSeekUnsupported() {
        return R.menu.qobuz_now_playing_menu;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.qobuz_material_colorPrimary;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.qobuz_material_colorPrimaryDark;
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.qobuz_ab_main_icon;
    }

    @Override
    protected boolean isControlUpdatable(ControlType controlType) {
        // Returning false for every control type reports none of the playback buttons as updatable
        // to the base class.
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }
}
