/*
 * Builds and handles the popup menu for list rows that hold a track, album, artist or playlist.
 * onAttach fetches four action helpers from the shared factory, so it must run before any menu
 * callback. onPrepareMenu changes titles, enabled state and visibility, and starts async loads of
 * favourite or subscription state that later update the given MenuItem. onBindMenu cancels those
 * loads using the same id and type keys. onContextItemSelected checks the row data's type, then
 * the item id, and passes the choice to the matching helper; it returns false for ids or types it
 * does not handle.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.favorites.AlbumActions;
import com.solrovia.playfi.qobuz.favorites.FavoriteActions;
import com.solrovia.playfi.qobuz.favorites.PlaylistActions;
import com.solrovia.playfi.qobuz.favorites.TrackActionHandler;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ServiceBoundListFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses override isFavoriteList and isTrackMenuEnabled to change how the menus behave; the
 * defaults here return false.
 */
public abstract class QobuzItemContextMenu extends ServiceBoundListFragment {

    /**
     * The four helpers stay null until onAttach assigns them, so every menu path depends on
     * attachment having happened first.
     */
    protected AlbumActions albumActions;
    protected TrackActionHandler trackActions;
    protected PlaylistActions playlistActions;
    protected FavoriteActions favoritesActions;

    @Override
    protected boolean onContextItemSelected(PopupMenu menu, MenuItem item, ListItem listItem, final int position) {
        // Starts true so that any matched case reports the click as handled. Each default branch
        // resets it to false, which lets the caller fall back for ids this data type does not use.
        boolean itemSelected = true;

        if (listItem.getData() instanceof Track) {

            Track track = ((Track) listItem.getData());

            // Track ids are turned into strings because the helpers and the favourite-state keys
            // identify items by string id.
            String trackId = String.valueOf(track.getTrackId());
            String title = track.getTitle();

            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    // Passes the item's current title text, which onPrepareMenu may have replaced
                    // with the delete label or the loading label.
                    trackActions.toggleFavorite(trackId, title, String.valueOf(item.getTitle()));
                    break;
                case R.id.addToPlaylist:
                    trackActions.addToPlaylist(trackId, title, getBroadcastManager());
                    break;
                case R.id.addToPlayQueue:
                    trackActions.addToQueue(track, QueuePosition.LAST);
                    break;
                case R.id.playNext:
                    trackActions.addToQueue(track, QueuePosition.NEXT);
                    break;
                case R.id.seeAlbum:
                    trackActions.showAlbum(track, getBroadcastManager());
                    break;
                case R.id.seeArtist:
                    // Copies the track's own artist id and name onto the Artist object before
                    // navigating, so the artist screen gets the values stored on the track.
                    Artist artist = track.getArtist();
                    artist.setID(track.getArtistID());
                    artist.setName(track.getArtistName());
                    trackActions.showArtist(artist, getBroadcastManager());
                    break;
                default:
                    itemSelected = false;
                    break;
            }
        } else if (listItem.getData() instanceof Album) {

            Album album = (Album) listItem.getData();

            String albumId = album.getID();
            String title = album.getAlbumName();

            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    albumActions.toggleFavorite(albumId, title, String.valueOf(item.getTitle()));
                    break;
                case R.id.addToPlaylist:
                    albumActions.addToPlaylist(album.getID(), album.getAlbumName(), getBroadcastManager());
                    break;
                case R.id.addToPlayQueue:
                    // The medium-size album art URI goes into the queue request together with the
                    // id and title.
                    albumActions.addToQueue(albumId, title, album.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM), QueuePosition.LAST);
                    break;
                case R.id.playNext:
                    albumActions.addToQueue(albumId, title, album.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM), QueuePosition.NEXT);
                    break;
                case R.id.seeArtist:
                    albumActions.showArtist(album.getArtist(), getBroadcastManager());
                    break;
                default:
                    itemSelected = false;
                    break;
            }
        } else if (listItem.getData() instanceof Artist) {

            Artist artist = (Artist) listItem.getData();

            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    // Artists go through the generic favourites helper, which is given the
                    // MenuItem itself and an explicit favourite type, unlike the track and album
                    // toggles.
                    favoritesActions.toggleFavorite(item, String.valueOf(artist.getID()), artist.getName(), FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
                    break;
                default:
                    itemSelected = false;
                    break;
            }
        } else if (listItem.getData() instanceof Playlist) {

            Playlist playlist = (Playlist) listItem.getData();
            String playListId = String.valueOf(playlist.getID());
            String playlistName = playlist.getName();
            // Computed once before the switch because both queue cases use the same medium-size
            // art URI.
            String altText = playlist.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);

            switch (item.getItemId()) {
                case R.id.addToPlayQueue:
                    playlistActions.addToQueue(playListId, playlistName, altText, QueuePosition.LAST);
                    break;
                case R.id.delete:
                    playlistActions.deletePlaylist(playListId, getBroadcastManager());
                    break;
                case R.id.edit:
                    playlistActions.editPlaylist(playListId, playlistName);
                    break;
                case R.id.playNext:
                    playlistActions.addToQueue(playListId, playlistName, altText, QueuePosition.NEXT);
                    break;
                case R.id.rename:
                    playlistActions.renamePlaylist(playlist, getBroadcastManager());
                    break;
                case R.id.subscribe:
                    playlistActions.toggleSubscription(playListId, playlistName, String.valueOf(item.getTitle()));
                    break;
                default:
                    itemSelected = false;
                    break;
            }
        } else {
            // Row data of any other type leaves the click unhandled.
            itemSelected = false;
        }

        return itemSelected;
    }

    @Override
    protected void onPrepareMenu(PopupMenu popupWrapper, ListItem listItem, int position) {
        // findItem returns null when the inflated menu has no such id, which is why every later
        // use of these items is null-checked.
        MenuItem addToFavoritesItem = popupWrapper.getMenu().findItem(R.id.addToFavorites);
        MenuItem seeArtistItem = popupWrapper.getMenu().findItem(R.id.seeArtist);
        Object obj = listItem.getData();
        if (obj instanceof Track) {
            Track track = (Track) obj;
            if (addToFavoritesItem != null) {
                // In a favourites list the track is already a favourite, so the title is set to
                // delete at once and no state request is sent.
                if (canDeleteFromFavorites()) {
                    addToFavoritesItem.setTitle(getStringResource(R.string.Qobuz_Delete_From_Favorites));
                } else {
                    // Stays disabled until the favorite state has been loaded
                    addToFavoritesItem.setEnabled(false);
                    addToFavoritesItem.setTitle(getHostContext().getString(R.string.Tidal_Loading));
                    // The helper gets the MenuItem so that it can set the real title and enable
                    // the item once the track's favourite state arrives.
                    favoritesActions.loadFavoriteState(String.valueOf(track.getTrackId()), addToFavoritesItem, FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS);
                }
            }
            if (seeArtistItem != null) {
                // See artist is enabled only if the track has an artist id; isNotEmpty returns
                // false for both null and "".
                seeArtistItem.setEnabled(StringUtils.isNotEmpty(track.getArtistID()));
            }
        } else if (obj instanceof Album) {
            Album album = (Album) obj;
            if (addToFavoritesItem != null) {
                addToFavoritesItem.setEnabled(false);
                addToFavoritesItem.setTitle(getHostContext().getString(R.string.Tidal_Loading));
                // Albums always load their state, even in a favourites list, because
                // canDeleteFromFavorites is checked only for tracks.
                favoritesActions.loadFavoriteState(album.getID(), addToFavoritesItem, FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS);
            }
            if (seeArtistItem != null) {
                seeArtistItem.setEnabled(StringUtils.isNotEmpty(album.getArtistId()));
            }
        } else if (obj instanceof Artist) {
            Artist artist = (Artist) obj;
            if (addToFavoritesItem != null) {
                addToFavoritesItem.setEnabled(false);
                addToFavoritesItem.setTitle(getHostContext().getString(R.string.Tidal_Loading));
                favoritesActions.loadFavoriteState(String.valueOf(artist.getID()), addToFavoritesItem, FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
            }
        } else if (obj instanceof Playlist) {
            Playlist playlist = (Playlist) obj;
            // A playlist counts as owned only if it has an owner whose id equals the signed-in
            // session user's id; a playlist with no owner counts as not owned.
            boolean isOwnedByUser = playlist.getOwner() != null && playlist.getOwner().getID().equals(QobuzSession.getInstance().getUserId());

            Menu overflowMenu = popupWrapper.getMenu();
            MenuItem subscribeItem = overflowMenu.findItem(R.id.subscribe);
            MenuItem editItem = overflowMenu.findItem(R.id.edit);
            MenuItem renameItem = overflowMenu.findItem(R.id.rename);
            MenuItem deleteItem =  overflowMenu.findItem(R.id.delete);
            MenuItem addPlayQueueItem = overflowMenu.findItem(R.id.addToPlayQueue);
            MenuItem playNextItem = overflowMenu.findItem(R.id.playNext);

            // Owners may edit, rename and delete; everyone else may subscribe
            if (subscribeItem != null) {
                subscribeItem.setVisible(!isOwnedByUser);
            }

            if (editItem != null) {
                editItem.setVisible(isOwnedByUser);
            }

            if (renameItem != null) {
                renameItem.setVisible(isOwnedByUser);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(isOwnedByUser);
            }

            if (addPlayQueueItem != null) {
                // A playlist with a track count of zero hides both queue options, because there
                // would be nothing to enqueue.
                addPlayQueueItem.setVisible(playlist.getTracksCount() != 0);
            }

            if (playNextItem != null) {
                playNextItem.setVisible(playlist.getTracksCount() != 0);
            }

            // Subscription state is requested only when subscribe is visible. For example, an
            // owned playlist hides subscribe above, so no request is made for it.
            if (subscribeItem != null && subscribeItem.isVisible()) {
                subscribeItem.setEnabled(false);
                subscribeItem.setTitle(getStringResource(R.string.Tidal_Loading));
                playlistActions.loadSubscriptionState(String.valueOf(playlist.getID()), subscribeItem);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each helper is built for the attaching context by the factory singleton.
        albumActions = QobuzFactory.getInstance().getAlbumActions(context);
        trackActions = QobuzFactory.getInstance().getTrackActions(context);
        playlistActions = QobuzFactory.getInstance().getPlaylistActions(context);
        favoritesActions = QobuzFactory.getInstance().getFavoriteActions(context);
    }

    @Override
    protected void onBindMenu(PopupMenu popupWrapper, ListItem listItem, int position) {
        if (listItem.getData() instanceof Track) {
            // Cancels using the same string id and favourite type that onPrepareMenu passed to
            // loadFavoriteState; here the type is given as its toString form.
            favoritesActions.cancelFavoriteStateRequest(String.valueOf(((Track) listItem.getData()).getTrackId()), FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS.toString());
        } else if (listItem.getData() instanceof Album) {
            favoritesActions.cancelFavoriteStateRequest(((Album) listItem.getData()).getID(), FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS.toString());
        } else if (listItem.getData() instanceof Artist) {
            favoritesActions.cancelFavoriteStateRequest(String.valueOf(((Artist) listItem.getData()).getID()), FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS.toString());
        }  else if (listItem.getData() instanceof Playlist) {
            playlistActions.cancelSubscriptionStateRequest(String.valueOf(((Playlist) listItem.getData()).getID()));
        }
    }

    /**
     * Delegates to isFavoriteList, so a subclass that overrides that method also switches the
     * track menu to its delete title.
     */
    public boolean canDeleteFromFavorites(){
        return isFavoriteList();
    }

    /** Whether this list shows the user's favourites (its rows can be deleted from them). */
    public boolean isFavoriteList() {
        return false;
    }

    /** Whether the rows offer the track menu of a play queue. */
    protected boolean isTrackMenuEnabled() {
        return false;
    }

    /** Stops the loading task of this list. */
    public void cancelPendingTask() {
        cancelLoading();
    }

    /**
     * A final wrapper, so cancelPendingTask and any other caller always end up in the base class's
     * cancelTask.
     */
    protected final void cancelLoading() {
        cancelTask();
    }
}
