/*
 * Provides the shared now-playing screen for Rhapsody playback, which the radio and track variants
 * extend. onStateRestored wires up the API singleton, the track-action helper and the broadcast
 * manager, and all later callbacks rely on these. updateNowPlayingViews refreshes the cached
 * currentTrack. Album-art checks, menu actions and view teardown then read that cached track. Most
 * user actions leave this fragment as local broadcasts, covering the queue screen, library,
 * playlist, favorites, album and artist pages, artist radio and the saved-preset dialog.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.ui.TracksContextMenuManager;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public abstract class AbsNowPlayingFragment extends AbstractNowPlayingFragment {
    /**
     * Assigned in onStateRestored and null before then; subclasses use it directly.
     */
    RhapsodyApi rhapsodyManager;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "AbsRhapsodyNowPlayingFragment - ";
    private TracksContextMenuManager helper;
    /**
     * Re-read from the API each time updateNowPlayingViews runs. It is null when the API reports
     * no track, which is why each menu action checks it before use.
     */
    RhapsodyTrack currentTrack;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        // All three fields are read by later callbacks, so this must run before the views are
        // updated or any menu item is handled.
        rhapsodyManager = RhapsodyApi.getInstance();

        helper = RhapsodySingleton.getInstance().getTrackActions(getActivity().getApplicationContext());
        broadcastManager = getLocalBroadcastManager();
    }

    @Override
    protected void onControlsInflated(Context context, View nowPlayingControls, Bundle savedInstanceState) {
        // The views exist from here on (onStateRestored runs before them).
        setAlbumArtVisible(true);
    }

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        // Pending helper work for the shown track is cancelled by track id; when no track was ever
        // shown there is nothing to cancel.
        if (helper!= null && currentTrack != null) {
            helper.cancelTasks(currentTrack.getId());
        }
    }

    /**
     * Nothing is written to or read from the bundle. The fields come back from the singletons in
     * onStateRestored, and the track comes back from the API in updateNowPlayingViews.
     */
    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.rhapsody_material_colorPrimary;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_NowPlaying;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.rhapsody_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.rhapsody_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.rhapsody_material_colorPrimaryDark;
    }
    @Override
    protected boolean shouldUpdateAlbumArt() {
        // Art is refreshed only while the cached track still equals the API's current track. A
        // null cache or a changed track gives false.
        boolean result = true;
        if (currentTrack == null || !currentTrack.equals(rhapsodyManager.getCurrentTrack())) {
            result = false;
        }
        return result;
    }

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected boolean isPresetSaveEnabled() {
        // Preset saving requires a user id; a null or empty id disables it.
        return !StringUtils.isEmpty(RhapsodyApi.getInstance().getUserId());
    }

    @Override
    protected void onPresetSaved() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getAlbumArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.napster_list_icon);
        intent.putExtra("title_text_string", getTitleText());
        // The subtitle is built from the devices connected to the zone. For example, devices A, B
        // and C give "A (+2)". A single device gives just its name, and no devices or a null list
        // give an empty string.
        List<PlayFiDevice2> devices = controller.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder subText = new StringBuilder();
        if (devices != null && devices.size() > 0) {
            subText.append(devices.get(0).getName());
            if (devices.size() > 1) {
                subText.append(" (+").append(devices.size() - 1).append(")");
            }
        }
        intent.putExtra("sub_text_string", subText.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Radio playback is titled by the current station's name, and anything else by the current
     * track's container name. An empty string comes back when the matching station or track is
     * missing.
     */
    private String getTitleText() {
        PlaybackSource source = getAudioSource();
        String titleText = "";
        if (source == PlaybackSource.RHAPSODY_RADIO) {
            if (rhapsodyManager.getCurrentStation() != null) {
                titleText = rhapsodyManager.getCurrentStation().getName();
            }
        } else if (rhapsodyManager.getCurrentTrack() != null) {
            titleText = rhapsodyManager.getCurrentTrack().getContainerName();
        }
        return titleText;
    }

    /**
     * Uses the same choice as getTitleText, but for images. A station's image is looked up by its
     * id, a track uses its container image URL, and otherwise the result is empty.
     */
    private String getAlbumArtUrl() {
        PlaybackSource source = getAudioSource();
        String albumArtUrl = "";
        if (source == PlaybackSource.RHAPSODY_RADIO) {
            if (rhapsodyManager.getCurrentStation() != null) {
                albumArtUrl = rhapsodyManager.getStationImageUrl(rhapsodyManager.getCurrentStation().getId());
            }
        } else if (rhapsodyManager.getCurrentTrack() != null) {
            albumArtUrl = rhapsodyManager.getCurrentTrack().getContainerImageUrl();
        }
        return albumArtUrl;
    }

    @Override
    protected void updateNowPlayingViews(ImageView backgroundImageView, TextView titleText, TextView artistText, TextView albumText, boolean isLandscape) {

        // Refreshes the cached track that the album-art check, the menu actions and view teardown
        // read.
        currentTrack = RhapsodyApi.getInstance().getCurrentTrack();
        if (currentTrack != null) {
            titleText.setText(currentTrack.getName());
            // Without an album view, the artist field shows both names joined. For example, artist
            // "X" and album "Y" give "X - Y", only an album gives "Y", and only an artist gives
            // "X". Blank names are dropped, so no stray separator appears.
            if(albumText == null) {
                String artist = "";
                if (currentTrack.getArtist() != null && !StringUtils.isBlank(currentTrack.getArtist().getName())) {
                    artist = currentTrack.getArtist().getName();
                }
                if (currentTrack.getAlbum() != null && !StringUtils.isBlank(currentTrack.getAlbum().getName())) {
                    if (!StringUtils.isBlank(artist)) {
                        artist += " - ";
                    }
                    artist += currentTrack.getAlbum().getName();
                }
                artistText.setText(artist);
                // Selecting the view lets a TextView set up for marquee scroll the combined text.
                artistText.setSelected(true);
            }
            else {
                artistText.setText(currentTrack.getArtist().getName());
                albumText.setText(currentTrack.getAlbum().getName());
            }
            // Art comes from the player for the current zone; when it has no bitmap, the resource
            // from getArtResId is shown instead.
            Bitmap albumArt = player.getAlbumArt(false, appState.getCurrentZone());
            if (albumArt != null) {
                backgroundImageView.setImageBitmap(albumArt);
            } else {
                backgroundImageView.setImageResource(getArtResId());
            }
        } else {
            AppLog.warn(logTag, "onTrackStarted - metadata was null");
        }
    }

    /**
     * Menu resource supplied by each subclass; a negative value makes onCreateOptionsMenu skip
     * inflation.
     */
    protected abstract int getOptionsMenuResId();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag, logPrefix + " onCreateOptionsMenu [" + this + "]");
        int menuId = getOptionsMenuResId();
        if (menuId >= 0) {
            inflater.inflate(menuId, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Neither a next nor a previous track is available
        if (!player.hasNext(getZone()) && !player.hasPrevious(getZone())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist,
                    Toast.LENGTH_SHORT).show();
            // Returning true reports the selection as handled, so neither the switch below nor the
            // base handler runs.
            return true;

        }

        switch (item.getItemId()) {
            case R.id.action_queue:
                Intent intent = new Intent();
                // The queue screen is opened with search turned off.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
                intent.setAction("com.solrovia.playfi.rhapsody.nowplaying_queue_fragment");
                getLocalBroadcastManager().sendBroadcast(intent);
                result = true;
                break;

            case R.id.addToLibrary:
                // Each track action needs both the broadcast manager from onStateRestored and a
                // cached track. If either is missing, the item is reported as unhandled by
                // returning false.
                if (broadcastManager != null && currentTrack != null) {
                    helper.handleLibraryMenuItem(currentTrack.getId(), currentTrack.getName(), item, currentTrack.getAlbum().getId(), currentTrack.getArtist().getId(), broadcastManager);
                } else {
                    result = false;
                    break;
                }
                result = true;
                break;

            case R.id.addToPlaylist:
                if (broadcastManager != null && currentTrack != null) {
                    helper.showAddToPlaylistDialog(currentTrack.getId(), currentTrack.getName(), broadcastManager);
                } else {
                    result = false;
                    break;
                }
                result = true;
                break;

            case R.id.addToFavoriteTracks:
                if (broadcastManager != null && currentTrack != null) {
                    helper.handleFavoriteMenuItem(currentTrack.getId(), currentTrack.getName(), item, broadcastManager);
                } else {
                    result = false;
                    break;
                }
                result = true;
                break;

            case R.id.moreFromThisAlbum:
                if (broadcastManager != null && currentTrack != null) {

                    RhapsodyItem album = currentTrack.getAlbum();
                    RhapsodyItem artistOfTrack = currentTrack.getArtist();
                    helper.showAlbumContents(album.getName(), album.getId(), artistOfTrack.getName(), broadcastManager, true);
                } else {
                    result = false;
                    break;
                }
                result = true;
                break;

            case R.id.moreFromThisArtist:
                if (broadcastManager != null && currentTrack != null) {
                    RhapsodyItem artist = currentTrack.getArtist();
                    helper.showArtistContents(artist.getId(), artist.getName(), broadcastManager, true);
                } else {
                    result = false;
                    break;
                }
                result = true;
                break;

            case R.id.playTrackRadio:
                if (broadcastManager != null && currentTrack != null) {
                    if (currentTrack.getArtist() != null) {
                        RhapsodyItem artistOfTrack = currentTrack.getArtist();
                        helper.startArtistRadio(artistOfTrack.getId(), artistOfTrack.getName(), broadcastManager);
                    }
                }
                // Artist radio also needs an artist on the track. Unlike the other actions, this
                // case returns true even when nothing was started.
                result = true;
                break;

            default:
                // Items not listed above go to the base class, and its answer is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
