/*
 * Supplies the Tidal-specific hooks of the shared now-playing screen: theme and colors, the five
 * playback controls, the options menu and the track metadata shown in the views.
 * updateNowPlayingViews reads the current track from the SDK TidalManager singleton and caches it
 * in currentTrack. The album-art check, favorite-item preparation, every track menu action and
 * onViewDestroyed then work on that cached track rather than asking the manager again. Menu
 * actions go to a TidalActions helper obtained in onCreate, which receives the track id as a
 * string and usually the local broadcast manager. Screens are opened by broadcasting intents
 * rather than by direct fragment transactions. Repeat and shuffle clicks change TidalManager state
 * before the base class handler runs.
 */
package com.solrovia.playfi.tidal.ui.nowplaying;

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

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.actions.TidalActions;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tidal Now Playing screen.
 */
public class NowPlayingFragment extends AbstractNowPlayingFragment {

    //================================================================================
    // Private Data Members
    //================================================================================
    private final String logTag2 = "com.solrovia.playfi";
    private final String logPrefix2 = "NowPlayingFragment - ";
    /**
     * SDK singleton, set in onCreate; a UI-package class has the same simple name, so onCreate
     * names that one fully qualified.
     */
    private TidalManager tidalManager;

    /**
     * Track seen at the last updateNowPlayingViews call; null before the first call or when
     * nothing is playing, so every menu action checks it.
     */
    private Track currentTrack;
    /**
     * Helper from the UI-package TidalManager that carries out favorites, playlist, radio, artist,
     * album and track-info actions for a track id.
     */
    private TidalActions menuHelper;

    //================================================================================
    // Super Class Overrides
    //================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu
        // for this fragment.
        setHasOptionsMenu(true);
        tidalManager = TidalManager.getInstance();

        com.solrovia.playfi.tidal.ui.TidalManager manager = com.solrovia.playfi.tidal.ui.TidalManager.getInstance();
        // The helper gets the application context, which outlives the activity hosting this
        // fragment.
        Context context = getActivity().getApplicationContext();
        menuHelper = manager.getBrowseAdapter(context);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favoriteItem = menu.findItem(R.id.addToFavorites);

        if (favoriteItem != null && currentTrack != null) {
            // Each time the menu is prepared the item starts disabled and is handed, with the
            // track id, to the helper, which sets its final state.
            favoriteItem.setEnabled(false);

            menuHelper.updateFavoriteMenuItem(String.valueOf(currentTrack.getId()), favoriteItem);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.info(logTag2, logPrefix2 + " onCreateOptionsMenu [" + this + "]");
        // The Tidal menu is inflated before super, so base class items are added after the Tidal
        // ones.
        inflater.inflate(R.menu.tidal_now_playing_track_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected CharSequence getTitle() {
        return "";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_NowPlaying;
    }

    /**
     * The now-playing colors come from the generic palette, while the Default variants below
     * return the Tidal brand colors; the base class receives both.
     */
    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.tidal_material_colorPrimary;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.tidal_material_colorPrimaryDark;
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.TIDAL_MEDIA;
    }

    @Override
    protected boolean isControlUpdatable(ControlType controlType) {
        // Returns false for every control type.
        return false;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        // Repeat and shuffle are listed here, and their clicks are handled by the overrides
        // further down.
        ArrayList<ControlType> controls = new ArrayList<>();
        controls.add(ControlType.REPEAT);
        controls.add(ControlType.PREVIOUS_TRACK);
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);
        controls.add(ControlType.SHUFFLE);

        return controls;
    }

    @Override
    protected boolean shouldUpdateAlbumArt() {
        // True only when the cached track equals the manager's current one, so art is not
        // refreshed when the track changed after the last view update; when both are null the
        // result is false.
        return currentTrack != null && currentTrack.equals(tidalManager.getCurrentTrack());
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtImage, TextView textView1, TextView textView2, TextView subTextView, boolean userActionMonitor) {
        // Refreshes the cache that the menu and art checks read.
        currentTrack = TidalManager.getInstance().getCurrentTrack();

        if (currentTrack != null) {
            textView1.setText(currentTrack.getTitle());              // Title
            // Without a separate album view, artist and album are joined: "Artist" and "Album"
            // give "Artist - Album", a blank artist gives "Album" and a missing or blank album
            // gives "Artist".
            if (subTextView == null) {
                String artistText = "";
                if (!org.apache.commons.lang3.StringUtils.isBlank(currentTrack.getArtistsName())) {
                    artistText = currentTrack.getArtistsName();
                }
                if (currentTrack.getAlbum() != null && !org.apache.commons.lang3.StringUtils.isBlank(currentTrack.getAlbum().getName())) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(artistText))
                        artistText += " - ";
                    artistText += currentTrack.getAlbum().getName();
                }
                textView2.setText(artistText);    // Artist/Album
                // A TextView must be selected for an ellipsize marquee to scroll, so a long joined
                // line can move across the view.
                textView2.setSelected(true);
            } else {
                textView2.setText(currentTrack.getArtistsName());    // Artist
                subTextView.setText(currentTrack.getAlbum().getName());          // Album
            }
            // Art comes from the player for the current zone; it may be null.
            Bitmap albumArt = player.getAlbumArt(false, appState.getZone());

            if (albumArt != null) { // This method can return null
                albumArtImage.setImageBitmap(albumArt);
            } else {
                // Falls back to the default art resource from the base class.
                albumArtImage.setImageResource(getArtResId());
            }
        } else {
            // With no current track the views keep their previous contents and only a warning is
            // logged.
            AppLog.warn(logTag2, logPrefix2 + " onTrackStarted - metadata was null");
        }
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.tidal_ab_main_icon_full;
    }

    @Override
    protected Zone getZone() {
        return appState.getZone();
    }

    private String getAlbumArtUrl() {
        return tidalManager.getAlbumArtUrl();
    }

    private String getTitleText() {
        return tidalManager.getTitleText();
    }

    @Override
    protected void saveState(Bundle mSavedInstanceState) {
    }

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return tidalManager.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return tidalManager.isShuffleOn();
    }

    @Override
    protected boolean isPresetSaveEnabled() {
        // Saving is allowed when the content type is unknown (null) or maps to anything other than
        // NO_CONTENT.
        return TidalManager.getInstance().getContentType() == null || (ContentType.fromValue(TidalManager.getInstance().getContentType()) != ContentType.NO_CONTENT);
    }

    @Override
    protected void onRepeatButtonClicked(View view) {
        // TidalManager changes before super runs, so anything in the base handler that calls
        // getRepeatMode or isShuffleOn already gets the new value.
        tidalManager.cycleRepeatMode();
        super.onRepeatButtonClicked(view);
    }

    @Override
    protected void onShuffleButtonClicked(View view) {
        tidalManager.setShuffleOn(!tidalManager.isShuffleOn());
        super.onShuffleButtonClicked(view);
    }

    @Override
    protected void onPresetSaved() {
        // Asks another component to show the saved-preset dialog, giving it the source, art URL,
        // service icon, title and a zone summary as extras.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getAlbumArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.tidal_list_icon);
        intent.putExtra("title_text_string", getTitleText());
        List<PlayFiDevice2> zones = controller.getGroupsForZone(getZone(), SortOrder.CONNECTED_TO_ZONE);
        // The summary is the first group's name plus a count of the rest: three groups named
        // Kitchen, Den and Hall give "Kitchen (+2)", one gives "Kitchen", and a null or empty list
        // gives "".
        StringBuilder builder = new StringBuilder();
        if (zones != null && zones.size() > 0) {
            builder.append(zones.get(0).getName());
            if (zones.size() > 1) {
                builder.append(" (+")
                        .append(zones.size() - 1)
                        .append(")");
            }
        }
        intent.putExtra("sub_text_string", builder.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This check runs before the switch: when the zone has neither a next nor a previous
        // track, each menu selection, including items handled by the base class, shows this toast
        // and is consumed.
        if (!player.hasNext(getZone()) && !player.hasPrevious(getZone())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            return true;
        }

        int id = item.getItemId();

        switch (id) {
            case R.id.action_add_preset:
                Toast.makeText(getActivity().getApplicationContext(), "Not Currently Supported", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_queue:
                // Opens the play queue by broadcast, with search turned off by the extra.
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.tidal.extra.search_disabled", true);
                intent.setAction("com.solrovia.playfi.tidal.now_playing_queue_fragment");
                getLocalBroadcastManager().sendBroadcast(intent);
                return true;
            case R.id.playTrackRadio:
                if (currentTrack != null) {
                    // Track ids are numeric on Track but passed to the helper as strings.
                    menuHelper.startLibraryLookup(String.valueOf(currentTrack.getId()), getLocalBroadcastManager());
                    return true;
                }
                break;
            case R.id.addToPlaylist:
                if (getLocalBroadcastManager() != null && currentTrack != null) {
                    menuHelper.showAddToPlaylistDialog(String.valueOf(currentTrack.getId()), currentTrack.getTitle(), getLocalBroadcastManager());
                    return true;
                }
                break;
            case R.id.addToFavorites:
                if (currentTrack != null) {
                    menuHelper.toggleFavorite(String.valueOf(currentTrack.getId()), currentTrack.getTitle(), item, null, false);
                    return true;
                }
                break;
            case R.id.moreFromThisArtist:
                if (getLocalBroadcastManager() != null && currentTrack != null && currentTrack.getArtist() != null) {
                    Artist artist = currentTrack.getArtist();
                    // Large artist image URL built from the artist's picture field.
                    String imgUrl = TidalImageUrls.getImageUrl(artist.getPicture(),
                            TidalImageUrls.ImageType.TYPE_ARTIST,
                            TidalImageUrls.ImageSize.SIZE_LARGE);
                    menuHelper.showArtistContents(String.valueOf(artist.getId()), imgUrl, artist.getName(), getLocalBroadcastManager());
                    return true;
                }
                break;
            case R.id.moreFromThisAlbum:
                if (getLocalBroadcastManager() != null && currentTrack != null && currentTrack.getAlbum() != null) {
                    Album album = currentTrack.getAlbum();
                    // Large cover URL built from the album's cover field; the track's artist name
                    // goes with it as the album subtitle.
                    String albumArt = TidalImageUrls.getImageUrl(album.getCover(),
                            TidalImageUrls.ImageType.TYPE_ALBUM,
                            TidalImageUrls.ImageSize.SIZE_LARGE);
                    menuHelper.showAlbumContents(String.valueOf(album.getId()),
                            albumArt,
                            album.getName(),
                            currentTrack.getArtistName(),
                            getLocalBroadcastManager());
                    return true;
                }
                break;
            case R.id.showTrackInfo:
                if (getLocalBroadcastManager() != null && currentTrack != null) {
                    menuHelper.showTrackInfoDialog(String.valueOf(currentTrack.getId()), currentTrack.getTitle(), getLocalBroadcastManager());
                    return true;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Reached only when a case's preconditions fail, such as no cached track; returning false
        // leaves the selection unhandled.
        return false;
    }

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();

        if (menuHelper != null && currentTrack != null) {
            // Only the helper's tasks keyed to the cached track's id are cancelled.
            menuHelper.cancelTasksFor(String.valueOf(currentTrack.getId()));
        }
    }
}
