package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.favorites.AlbumActions;
import com.solrovia.playfi.qobuz.favorites.FavoriteActions;
import com.solrovia.playfi.qobuz.favorites.PlaylistActions;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

/**
 * Shared context-menu handling for Qobuz lists. The action taken depends on the type of the row's
 * data: Album, Artist or Playlist. The action helpers are set in onAttach, so they are null before
 * the fragment attaches.
 */
public abstract class QobuzListFragment extends AbstractListFragment {

    private AlbumActions albumActions;
    private FavoriteActions favoriteActions;
    private PlaylistActions playlistActions;

    @Override
    protected boolean onContextItemSelected(PopupMenu popupMenu, MenuItem menuItem,
            ListItem listItem, int listPosition) {
        // This stays false for menu ids not handled for the row's type, so such selections are
        // reported as not handled.
        boolean success = false;

        if (listItem.getData() instanceof Album) {
            Album album = (Album) listItem.getData();

            switch (menuItem.getItemId()) {
                // Play next and add to queue differ only in the QueuePosition; both pass the
                // medium-size art.
                case R.id.playNext:
                    albumActions.addToQueue(album.getID(), album.getAlbumName(),
                            album.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM), QueuePosition.NEXT);
                    success = true;
                    break;
                case R.id.addToPlayQueue:
                    albumActions.addToQueue(album.getID(), album.getAlbumName(),
                            album.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM), QueuePosition.LAST);
                    success = true;
                    break;
                case R.id.addToFavorites:
                    // The item's current title, which onPrepareMenu sets from the favourite state,
                    // is passed along with the toggle.
                    albumActions.toggleFavorite(album.getID(), album.getAlbumName(), String.valueOf(menuItem.getTitle()));
                    success = true;
                    break;
                case R.id.addToPlaylist:
                    albumActions.addToPlaylist(album.getID(), album.getAlbumName(), getBroadcastManager());
                    success = true;
                    break;
                case R.id.seeArtist:
                    albumActions.showArtist(album.getArtist(), getBroadcastManager());
                    success = true;
                    break;
            }
        } else if (listItem.getData() instanceof Artist) {
            Artist artist = (Artist) listItem.getData();

            switch (menuItem.getItemId()) {
                // Only the favourites toggle is handled for artists; every other id returns false.
                case R.id.addToFavorites:
                    favoriteActions.toggleFavorite(menuItem, String.valueOf(artist.getID()), artist.getArtistName(),
                            FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
                    success = true;
                    break;
            }
        } else if (listItem.getData() instanceof Playlist) {
            Playlist playlist = (Playlist) listItem.getData();

            // The playlist id is converted to a String once here, because every playlist action
            // below takes a string id.
            String playlistId = String.valueOf(playlist.getID());
            String playlistName = playlist.getName();
            String playlistImageURL = playlist.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);

            switch (menuItem.getItemId()) {
                case R.id.playNext:
                    playlistActions.addToQueue(playlistId, playlistName, playlistImageURL, QueuePosition.NEXT);
                    success = true;
                    break;
                case R.id.addToPlayQueue:
                    playlistActions.addToQueue(playlistId, playlistName, playlistImageURL, QueuePosition.LAST);
                    success = true;
                    break;
                case R.id.subscribe:
                    // The current title, which reflects the subscription state, is passed along
                    // with the toggle.
                    playlistActions.toggleSubscription(playlistId, playlistName, String.valueOf(menuItem.getTitle()));
                    success = true;
                    break;
                case R.id.edit:
                    playlistActions.editPlaylist(playlistId, playlistName);
                    success = true;
                    break;
                case R.id.rename:
                    playlistActions.renamePlaylist(playlist, getBroadcastManager());
                    success = true;
                    break;
                case R.id.delete:
                    playlistActions.deletePlaylist(playlistId, getBroadcastManager());
                    success = true;
                    break;
            }
        }

        return success;
    }

    @Override
    protected void onPrepareMenu(PopupMenu popupMenu, ListItem listItem, int listPosition) {
        // Either item may be missing from the inflated menu, so each one is null-checked before
        // use.
        MenuItem addToFavoritesMenuItem = popupMenu.getMenu().findItem(R.id.addToFavorites);
        MenuItem seeArtistMenuItem = popupMenu.getMenu().findItem(R.id.seeArtist);

        if (listItem.getData() instanceof Album) {
            Album album = (Album) listItem.getData();

            if (addToFavoritesMenuItem != null) {
                // When the list reports albums as favourites, the title switches to delete at
                // once. Otherwise the item is disabled with a loading title and handed to
                // loadFavoriteState.
                if (isAlbumFavorite()) {
                    addToFavoritesMenuItem.setTitle(
                            getString(R.string.Qobuz_Delete_From_Favorites));
                } else {
                    addToFavoritesMenuItem.setEnabled(false);
                    addToFavoritesMenuItem.setTitle(getResources().getString(R.string.Tidal_Loading));
                    favoriteActions.loadFavoriteState(album.getID(), addToFavoritesMenuItem,
                            FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS);
                }
            }

            if (seeArtistMenuItem != null) {
                seeArtistMenuItem.setEnabled(org.apache.commons.lang3.StringUtils.isNotBlank(album.getArtistId()));
            }
        } else if (listItem.getData() instanceof Artist) {
            Artist artist = (Artist) listItem.getData();

            if (addToFavoritesMenuItem != null) {
                if (isArtistFavorite()) {
                    addToFavoritesMenuItem.setTitle(
                            getString(R.string.Qobuz_Delete_From_Favorites));
                } else {
                    addToFavoritesMenuItem.setEnabled(false);
                    addToFavoritesMenuItem.setTitle(getResources().getString(R.string.Tidal_Loading));
                    favoriteActions.loadFavoriteState(String.valueOf(artist.getID()), addToFavoritesMenuItem,
                            FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
                }
            }
        } else if (listItem.getData() instanceof Playlist) {
            Playlist playlist = (Playlist) listItem.getData();

            // The current user owns the playlist only if it has a non-null owner whose id equals
            // the session user id. Owners see edit, rename and delete; subscribe is shown only to
            // non-owners.
            boolean belongToCurrentUser = playlist.getOwner() != null
                    && playlist.getOwner().getID().equals(QobuzSession.getInstance().getUserId());

            Menu menu = popupMenu.getMenu();
            MenuItem subscribeMenuItem = menu.findItem(R.id.subscribe);
            MenuItem editMenuItem = menu.findItem(R.id.edit);
            MenuItem renameMenuItem = menu.findItem(R.id.rename);
            MenuItem deleteMenuItem = menu.findItem(R.id.delete);
            MenuItem playQueueMenuItem = menu.findItem(R.id.addToPlayQueue);
            MenuItem playNextMenuItem = menu.findItem(R.id.playNext);

            if (subscribeMenuItem != null) {
                subscribeMenuItem.setVisible(!belongToCurrentUser);
            }

            if (editMenuItem != null) {
                editMenuItem.setVisible(belongToCurrentUser);
            }
            if (renameMenuItem != null) {
                renameMenuItem.setVisible(belongToCurrentUser);
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(belongToCurrentUser);
            }
            if (playQueueMenuItem != null) {
                // Both queue actions are hidden for a playlist with no tracks.
                playQueueMenuItem.setVisible(playlist.getTracksCount() != 0);
            }
            if (playNextMenuItem != null) {
                playNextMenuItem.setVisible(playlist.getTracksCount() != 0);
            }

            // The subscription state is requested only while subscribe is visible, which means
            // only for playlists the user does not own.
            if (subscribeMenuItem != null && subscribeMenuItem.isVisible()) {
                subscribeMenuItem.setEnabled(false);
                subscribeMenuItem.setTitle(getString(R.string.Tidal_Loading));
                playlistActions.loadSubscriptionState(String.valueOf(playlist.getID()), subscribeMenuItem);
            }
        }
    }

    // ------------ [ LIFE CYCLE METHODS ] ------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Every menu handler in this class uses these helpers, so the menus work only after
        // onAttach has run.
        favoriteActions = QobuzFactory.getInstance().getFavoriteActions(context);
        albumActions = QobuzFactory.getInstance().getAlbumActions(context);
        playlistActions = QobuzFactory.getInstance().getPlaylistActions(context);
    }

    @Override
    protected void onBindMenu(PopupMenu popupMenu, ListItem listItem, int listPosition) {
        // Cancels the pending state request for this row, using the same id that onPrepareMenu
        // used to start it. Artist and playlist ids are converted to strings in both places.
        if (listItem.getData() instanceof Album) {
            Album album = (Album) listItem.getData();
            favoriteActions.cancelFavoriteStateRequest(album.getID(), FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS.toString());
        } else if (listItem.getData() instanceof Artist) {
            Artist artist = (Artist) listItem.getData();
            favoriteActions.cancelFavoriteStateRequest(String.valueOf(artist.getID()), FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS.toString());
        } else if (listItem.getData() instanceof Playlist) {
            Playlist playlist = (Playlist) listItem.getData();
            playlistActions.cancelSubscriptionStateRequest(String.valueOf(playlist.getID()));
        }
    }

    /**
     * Implement this method for this class and child classes of this class to change the title if the album is favorite
     * or not.
     * i.e. Add to Qobuz Favorites
     * Delete From Qobuz Favorites to identify that the album currently exists in the favorites list
     * By default this method will return false which will change the menu option name to add the album
     * to favorites/delete from favorites if the album already exists in favorites
     *
     * @return a boolean to check if the album is favorite or not
     */
    protected boolean isAlbumFavorite() {
        // The default of false makes every album menu start a favourite lookup. A subclass
        // returning true gets the delete title with no lookup.
        return false;
    };

    /**
     * Implement this method for this class and child classes of this class to change the title if the artist is favorite
     * or not.
     * i.e. Add to Qobuz Favorites
     * Delete From Qobuz Favorites to identify that the artist currently exists in the favorites list
     * By default this method will return false which will change the menu option name to add the artist
     * to favorites/delete from favorites if the artist already exists in favorites
     *
     * @return a boolean to check if the artist is favorite or not
     */
    protected boolean isArtistFavorite() {
        // The default of false makes every artist menu start a favourite lookup. A subclass
        // returning true gets the delete title with no lookup.
        return isFavoriteList();
    };

    /** Whether this list shows the user's favourites. */
    protected boolean isFavoriteList() {
        return false;
    }

    /** Whether each artist row shows a follow button. */
    protected boolean showsFollowButton() {
        return false;
    }

    /** The art of the list's header and background, and the art shown while none is loaded. */
    protected String getHeaderImageUrl() {
        return null;
    }

    protected String getBackgroundImageUrl() {
        return getHeaderImageUrl();
    }

    protected int getDefaultArtResId() {
        return getAlbumArtResource();
    }

    /** Builds the options menu again. */
    protected final void refreshOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /** The activity's context while this list is attached, else null. */
    protected final Context getAttachedContext() {
        return isAdded() ? getActivity() : null;
    }
}
