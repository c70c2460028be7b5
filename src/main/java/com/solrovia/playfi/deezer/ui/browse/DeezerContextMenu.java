package com.solrovia.playfi.deezer.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerDialogTask;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.actions.NavigationActions;
import com.solrovia.playfi.deezer.ui.actions.RadioActions;
import com.solrovia.playfi.deezer.ui.actions.TrackActions;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ArtTextHeader;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;

/**
 * <code>DeezerContextMenu</code> prepares and handles the context menu of Deezer list items.
 *
 * @see AbstractListFragment
 */
public abstract class DeezerContextMenu extends AbstractListFragment {

    private RadioActions radioActions;
    private TrackActions trackActions;
    private NavigationActions navigator;

    /**
     * Dispatches a context-menu click by the runtime type of the item's data. It returns true only
     * when an action was started or a broadcast was sent.
     */
    @Override
    protected boolean onMenuItemClicked(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        //Album: Add to favorites, Go to Artist
        if (listItem.getData() instanceof Album) {
            Album album = (Album) listItem.getData();
            switch (item.getItemId()) {
                case R.id.addToFavorite:
                    // In views that list favorites, the same item asks for confirmation to delete.
                    // The actual delete is left to the dialog task named in the extras, not done
                    // here.
                    if (canDeleteAlbum()) {
                        Intent intent = new Intent();
                        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Album));
                        intent.putExtra("alert_dialog_message", String.format(getString(R.string.Album_Delete_Message), album.getAlbumTitle()));
                        // Only the positive button text is upper-cased.
                        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
                        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
                        intent.putExtra("alert_dialog_task_enum", DeezerDialogTask.AlertTaskType.DELETE_ALBUM);
                        // The menu title is carried through so the dialog task gets the same title
                        // the toggle path receives.
                        intent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", item.getTitle().toString());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
                        intent.putExtra("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
                        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        getBroadcastManager().sendBroadcast(intent);
                    } else {
                        navigator.toggleFavoriteAlbum(item.getTitle().toString(), album.getAlbumId(), album.getAlbumTitle());
                    }
                    return true;
                case R.id.goToArtist:
                    Artist albumsArtist = album.getAlbumsArtist();
                    // onMenuPrepared hides this item when the album has no artist, so the artist
                    // here is expected to be non-null.
                    navigator.launchArtistDetails(albumsArtist.getArtistId(), albumsArtist.getArtistName(), albumsArtist.getArtistNoOfAlbums(), albumsArtist.getThumbnailUrl(), getBroadcastManager());
                    return true;
                default:
                    return false;
            }
        }
        //Artist: Add to favorite
        else if (listItem.getData() instanceof Artist) {
            Artist artist = (Artist) listItem.getData();
            if (item.getItemId() == R.id.addToFavorite) {
                if (canDeleteArtist()) {
                    Intent intent = new Intent();
                    intent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Artist));
                    intent.putExtra("alert_dialog_message", String.format(getString(R.string.Artist_Delete_Message), artist.getArtistName()));
                    intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
                    intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
                    intent.putExtra("alert_dialog_task_enum", DeezerDialogTask.AlertTaskType.DELETE_ARTIST);
                    intent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", item.getTitle().toString());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artist.getArtistId());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artist.getArtistName());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.is_artist", true);
                    intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                    getBroadcastManager().sendBroadcast(intent);
                } else {
                    // Artist favorites are stored as the artist's radio, with true marking an
                    // artist. When no radio exists, the user gets a failure broadcast and nothing
                    // is toggled.
                    if (artist.isArtistRadioAvailable()) {
                        radioActions.toggleRadio(item.getTitle().toString(), artist.getArtistId(), artist.getArtistName(), true);
                    } else {
                        //Notify user radio is not available for this artist
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
                        intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO));
                        getBroadcastManager().sendBroadcast(intent);
                    }
                }
                return true;
            }
        }
        //Radio: Add to favorite
        else if (listItem.getData() instanceof Radio) {
            Radio radio = (Radio) listItem.getData();
            if (item.getItemId() == R.id.addToFavorite) {
                if (canDeleteRadio()) {
                    Intent intent = new Intent();
                    intent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Radio_Channel));
                    intent.putExtra("alert_dialog_message", String.format(getString(R.string.Delete_Radio_Channel_Message), radio.getRadioTitle()));
                    intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
                    intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
                    // The radio delete reuses the artist dialog task and its artist id and name
                    // extras; is_artist set to false is what tells the task this id is a radio
                    // channel.
                    intent.putExtra("alert_dialog_task_enum", DeezerDialogTask.AlertTaskType.DELETE_ARTIST);
                    intent.putExtra("com.solrovia.playfi.deezer.extra.menu_item_title", item.getTitle().toString());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", radio.getRadioId());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", radio.getRadioTitle());
                    // This flag must stay consistent with the task type above, since both item
                    // kinds share the same extras.
                    intent.putExtra("com.solrovia.playfi.deezer.extra.is_artist", false);
                    intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                    getBroadcastManager().sendBroadcast(intent);
                } else {
                   radioActions.toggleRadio(item.getTitle().toString(), radio.getRadioId(), radio.getRadioTitle(), false);
                }
                return true;
            }
        }
        //Track: AddToFavorite, AddToPlaylist, GoToAlbum
        else if (listItem.getData() instanceof Track) {
            Track track = (Track) listItem.getData();
            switch (item.getItemId()) {
                case R.id.addToFavorite:
                    trackActions.toggleFavoriteTrack(track.getId(), track.getTitle(), item.getTitle().toString());
                    return true;
                case R.id.addToPlaylist:
                    trackActions.launchAddToPlaylistDialog(track.getId(), track.getTitle(), getBroadcastManager());
                    return true;
                case R.id.goToAlbum:
                    Album trackAlbum = track.getAlbum();
                    // Tracks without album data fall through to break and end up returning false,
                    // so the click is not consumed.
                    if (trackAlbum != null) {
                        trackActions.launchAlbumContents(trackAlbum.getAlbumId(), trackAlbum.getAlbumTitle(), trackAlbum.getThumbnailUrl(), trackAlbum.getCoverBig(), track.getArtist().getArtistName(), getBroadcastManager());
                        return true;
                    }
                    break;
            }
        }
        //Playlist entries: AddToFavorite, AddToPlaylist, GoToAlbum, GoToArtist
        else if (listItem.getData() instanceof PlaylistEntry2) {
            PlaylistEntry2 playlistEntry = (PlaylistEntry2) listItem.getData();
            long trackId = playlistEntry.getTrackId();

            switch (item.getItemId()) {
                case R.id.addToFavorite:
                    trackActions.toggleFavoriteTrack(trackId, playlistEntry.getTrackTitle(), item.getTitle().toString());
                    return true;
                case R.id.addToPlaylist:
                    // In favorites or playlist views the add-to-playlist item removes the entry
                    // instead. onMenuPrepared retitles the item under the same condition, so keep
                    // the two checks in step.
                    if (isFavoritesView() || isPlaylistView()) {
                        trackActions.removeTrackFromPlaylist(trackId, playlistEntry.getPlaylistId(), playlistEntry.getTrackTitle(), playlistEntry.getPlaylistName());
                    } else {
                        trackActions.launchAddToPlaylistDialog(trackId, playlistEntry.getTrackTitle(), getBroadcastManager());
                    }
                    return true;
                case R.id.goToArtist:
                    trackActions.launchArtistTracks(playlistEntry.getArtistId(), playlistEntry.getArtistName(), playlistEntry.getArtistNoOfAlbums(), playlistEntry.getArtistThumbnailUrl(), getBroadcastManager());
                    return true;
                case R.id.goToAlbum:
                    trackActions.launchAlbumContents(playlistEntry.getAlbumId(), playlistEntry.getAlbumTitle(), playlistEntry.getAlbumThumbnailUrl(), playlistEntry.getAlbumCoverBig(), playlistEntry.getArtistName(), getBroadcastManager());
                    return true;
            }
        }
        // Reached for menu ids that no branch matches, and for data of other types, including
        // playlists: the screen's own menu handler decides.
        return onContextMenuItem(menu, item, listItem, position);
    }

    /** A context-menu click that the common branches don't handle (playlist rows). @return whether it was handled */
    protected boolean onContextMenuItem(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        return false;
    }

    /**
     * Adjusts titles and visibility before the menu is shown. Titles here must match the behavior
     * chosen in onMenuItemClicked for the same view flags.
     */
    @Override
    protected void onMenuPrepared(PopupMenu menu, ListItem listItem, int position) {
        // Each lookup may be null if the inflated menu lacks that id. Only the album, artist and
        // radio branches check for this.
        MenuItem favoritesItem = menu.getMenu().findItem(R.id.addToFavorite);
        MenuItem zplayItem = menu.getMenu().findItem(R.id.goToArtist);
        MenuItem bplayItem = menu.getMenu().findItem(R.id.goToAlbum);
        MenuItem playlistItem = menu.getMenu().findItem(R.id.addToPlaylist);
        if (listItem.getData() instanceof Album) {
            Album album = (Album) listItem.getData();
            // Hide the artist menu item if artist data is unavailable
            if (album.getAlbumsArtist() == null && zplayItem != null) {
                zplayItem.setVisible(false);
            }
            // Change the favorite item's text to be "Delete album" if deleting favorites from this view
            if (favoritesItem != null && canDeleteAlbum()) {
                favoritesItem.setTitle(getString(R.string.Delete_Album));
            }
        } else if (listItem.getData() instanceof Artist) {
            // Change the favorite item's text to be "Delete radio channel" if deleting favorites from this view
            if (favoritesItem != null && canDeleteArtist()) {
                // Artist favorites are artist radios, so the delete title is the radio channel
                // string rather than an artist one.
                favoritesItem.setTitle(getString(R.string.Delete_Radio_Channel));
            }
        } else if (listItem.getData() instanceof Radio) {
            // Change the favorite item's text to be "Delete radio channel" if deleting favorites from this view
            if (favoritesItem != null && canDeleteRadio()) {
                favoritesItem.setTitle(getString(R.string.Delete_Radio_Channel));
            }
        } else if (listItem.getData() instanceof Track) {
            if (isTrackGoToArtistHidden()) {
                zplayItem.setVisible(false);
            }
        } else if (listItem.getData() instanceof PlaylistEntry2) {
            PlaylistEntry2 playlistEntry = (PlaylistEntry2) listItem.getData();
            // Change the add to playlist item's text to be "Delete from playlist" if removing playlist entries from the view
            if (isFavoritesView() || isPlaylistView()) {
                playlistItem.setTitle(getString(R.string.Delete_From_Playlist));
            }
            // Hide the favorites menu item if it is from the favorites view
            if (isFavoritesView()) {
                // Visibility is set in both branches, so the result depends only on this entry and
                // the current view, not on what the menu showed before.
                favoritesItem.setVisible(false);
            } else {
                favoritesItem.setVisible(true);
            }
            // Hide the go to album item if album data is unavailable
            if (isGoToAlbumHidden() || playlistEntry.getAlbumId() <= 0) {
                // Should be visible only when playlistEntry contains the album id
                bplayItem.setVisible(false);
            } else {
                bplayItem.setVisible(true);
            }
            // Hide the artist menu item if the artist is unavailable
            if (isGoToArtistHidden() || playlistEntry.getArtistId() <= 0) {
                zplayItem.setVisible(false);
            } else {
                zplayItem.setVisible(true);
            }
        } else if (listItem.getData() instanceof com.solrovia.playfi.sdk.deezer.models.Playlist) {
            // Only deleting from the playlist is offered, and only in the favorites or playlist views
            if (isFavoritesView() || isPlaylistView()) {
                playlistItem.setTitle(getString(R.string.Delete_From_Playlist));
            } else {
                playlistItem.setVisible(false);
            }
            // A playlist row offers no favorite, album or artist navigation, so these three items
            // are always hidden here.
            favoritesItem.setVisible(false);
            bplayItem.setVisible(false);
            zplayItem.setVisible(false);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoader(int offset, int limit) {
        return createLoaderTask(offset, limit);
    }

    /** The task that loads limit items from offset, or null when the screen loads nothing. */
    protected BackgroundTask2<Void, Void, ?> createLoaderTask(int offset, int limit) {
        return createPageTask(offset, limit);
    }

    protected BackgroundTask2<Void, Void, ?> createPageTask(int offset, int limit) {
        return null;
    }

    @Override
    protected int onDataLoaded(android.content.Intent intent) {
        return appendPage(intent);
    }

    /** Adds a loaded page to the screen's data. @return the number of items it brought, -1 if unknown */
    protected int appendPage(android.content.Intent intent) {
        return -1;
    }

    /** Shows what was loaded about the screen's item (title, rows) anew. */
    protected void refreshViews() {
        if (getActivity() != null) {
            setUpActionBar();
        }
        bindHeader();
        notifyItemsChanged(true);
    }

    protected void refreshView() {
        refreshViews();
    }

    /** The header above the list (art, title and the lines under it), shown where the section is enabled. */
    @Override
    protected int getHeaderResId() {
        return isSectionEnabled() ? R.layout.modular_header_art_text : -1;
    }

    @Override
    protected android.view.View createView(android.view.LayoutInflater inflater) {
        header = super.createView(inflater);
        bindHeader();
        return header;
    }

    private android.view.View header;

    private void bindHeader() {
        if (header != null) {
            String imageUrl = getImageUrl();
            ArtTextHeader.bind(header, imageUrl != null ? imageUrl : getFallbackImageUrl(), getNowPlayingArtResId(), getHeaderTitle(), getSubtitleText(), getSecondaryText());
        }
    }

    protected boolean isSectionEnabled() {
        return false;
    }

    protected String getHeaderTitle() {
        return null;
    }

    protected String getImageUrl() {
        return null;
    }

    /** The header's image where the first is missing. */
    protected String getFallbackImageUrl() {
        return null;
    }

    /** The line under the title. */
    protected String getSubtitleText() {
        return null;
    }

    protected String getSecondaryText() {
        return null;
    }

    /** The art shown in the header while its image loads. */
    protected int getNowPlayingArtResId() {
        return R.drawable.deezer_list_icon;
    }

    /** Whether the screen lists a playlist's tracks. */
    protected boolean isPlaylistView2() {
        return false;
    }

    /** Whether the screen offers playing all of its tracks. */
    protected boolean isPlayAllEnabled() {
        return false;
    }

    /** A screen with an empty view of its own shows it while its list is empty. */
    @Override
    protected android.view.View createEmptyView(android.view.LayoutInflater inflater) {
        int layout = getEmptyViewId();
        return layout > 0 ? inflater.inflate(layout, null, false) : super.createEmptyView(inflater);
    }

    /** The layout of the view shown while the list is empty, -1 for none of its own. */
    protected int getEmptyViewId() {
        return -1;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The action helpers are first set here. A click handled before attachment would find them
        // null.
        navigator = DeezerSingleton.getInstance().getNavigationActions(activity);
        radioActions = DeezerSingleton.getInstance().getRadioActions(activity);
        trackActions = DeezerSingleton.getInstance().getTrackActions(activity);
    }

    /**
     * Returns whether option of going into an album for a playlist entry should be hidden
     *
     * @return <code>true</code> if album option should be hidden
     */
    protected boolean isGoToAlbumHidden() {return false;}

    /**
     * Returns whether option of going into an artist for a track should be hidden
     *
     * @return <code>true</code> if artist option should be hidden
     */
    protected boolean isTrackGoToArtistHidden() {
        return false;
    }

    /**
     * Returns whether option of going into an artist for a playlist entry should be hidden
     *
     * @return <code>true</code> if artist option should be hidden
     */
    protected boolean isGoToArtistHidden() {
        return false;
    }

    /**
     * Returns whether selecting the favorite item of an album asks to delete it from the favorites list.
     *
     * @return <code>true</code> if album should be deleted from the favorites list
     */
    protected boolean canDeleteAlbum() {
        // Each of these hooks defaults to false, which keeps the add and toggle behavior.
        // Subclasses override them to switch to delete or remove wording and actions.
        return false;
    }

    /**
     * Returns whether selecting the favorite item of an artist asks to delete it from the favorites list.
     *
     * @return <code>true</code> if artist radio should be deleted from the favorites list
     */
    protected boolean canDeleteArtist() {
        return false;
    }

    /**
     * Returns whether selecting the favorite item of a radio station asks to delete it from the favorites list.
     *
     * @return <code>true</code> if radio station should be deleted from the favorites list
     */
    protected boolean canDeleteRadio() {
        return false;
    }

    /**
     * Returns whether the view is displaying the Deezer favorites view.
     *
     * @return <code>true</code> if the view is favorites view
     */
    protected boolean isFavoritesView() {
        // This flag also hides the favorite item for playlist entries and turns add-to-playlist
        // into remove-from-playlist.
        return false;
    }

    /**
     * Returns whether the view is displaying the Deezer playlist view.
     *
     * @return <code>true</code> if the view is playlist view
     */
    protected boolean isPlaylistView() {
        return false;
    }
}
