/*
 * Base for service-bound Tidal list screens whose rows hold either a Track or one of three menu
 * item kinds; it routes each row's popup menu to a matching handler. onAttach fetches five
 * handlers from the TidalManager singleton. Four of them are used by the menu callbacks below, and
 * the protected albumMenuHandler is left for subclasses. For a row, onPrepareMenu disables the
 * favorites entry and starts a favorite lookup, onMenuCreated cancels the row's lookup or tasks,
 * and onMenuItemClick runs the chosen action. Each of these keys a track by its id as a decimal
 * string. The remaining methods are hooks with defaults, and the image URL hooks fall back on one
 * another down to getHeaderImageUrl.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls.ImageSize;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls.ImageType;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.actions.ArtistMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.DetailedMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.FavoriteMenuHelper;
import com.solrovia.playfi.tidal.ui.actions.PlaylistMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.TidalActions;
import com.solrovia.playfi.tidal.ui.listeners.ItemActionListener;
import com.solrovia.playfi.tidal.ui.listeners.PagerListener;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ServiceBoundListFragment;

public abstract class TidalTrackMenuFragment extends ServiceBoundListFragment {
    // Common handlers
    private TidalActions trackMenuHandler;
    /**
     * All five handlers are set in onAttach and are null before it. trackMenuHandler serves Track
     * rows, and the three handlers below it serve the three menu item kinds.
     */
    protected FavoriteMenuHelper albumMenuHandler;
    private DetailedMenuHandler detailedMenuHandler;
    private ArtistMenuHandler artistMenuHandler;
    private PlaylistMenuHandler playlistMenuHandler;

    /**
     * Requires attachment to a TidalActivity; the cast fails otherwise.
     */
    private boolean isPlaybackActive() {
        return ((TidalActivity) getActivity()).isPlaybackActive();
    }

    @Override
    protected boolean onMenuItemClick(PopupMenu popupMenu,
                                      MenuItem item,
                                      ListItem listItem,
                                      int position) {
        MenuItem favoritesItem = popupMenu.getMenu().findItem(R.id.addToFavorites);
        // Track rows are checked first and have the largest menu; the other branches match the
        // menu item classes declared below.
        if (listItem.getData() instanceof Track) {
            Track track = (Track) listItem.getData();
            // The id is turned into a string the same way in onPrepareMenu and onMenuCreated,
            // so every handler call uses one key per track.
            String trackId = "" + track.getId();
            // The small album cover is computed on each click and is the image passed to both the
            // artist and the album screens.
            String imageUrl = TidalImageUrls.getImageUrl(
                    track.getCover(),
                    ImageType.TYPE_ALBUM,
                    ImageSize.SIZE_SMALL);
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    trackMenuHandler.toggleFavorite(trackId, track.getTitle(),
                            favoritesItem, createTrackFavoritesCallback(), isPlaybackActive());
                    break;
                case R.id.playTrackRadio:
                    // playTrackRadio goes to startLibraryLookup with the track id and the
                    // broadcast manager.
                    trackMenuHandler.startLibraryLookup(trackId, getBroadcastManager());
                    break;
                case R.id.showTrackInfo:
                    trackMenuHandler.showTrackInfoDialog(trackId, track.getTitle(), getBroadcastManager());
                    break;
                case R.id.moreFromThisArtist:
                    Artist artist = track.getArtist();
                    // Without an artist (or an album, below) nothing happens, yet the click still
                    // counts as handled and returns true.
                    if (artist != null) {
                        trackMenuHandler.showArtistContents(
                                String.valueOf(artist.getId()),
                                imageUrl,
                                track.getArtistName(),
                                getBroadcastManager());
                    }
                    break;
                case R.id.moreFromThisAlbum:
                    Album album = track.getAlbum();
                    if (album != null) {
                        trackMenuHandler.showAlbumContents(
                                String.valueOf(album.getId()),
                                imageUrl,
                                album.getName(),
                                track.getArtistName(),
                                getBroadcastManager());
                    }
                    break;
                case R.id.addToQueueNext:
                    // Unlike the other actions, queueing passes the whole Track object along with
                    // its id.
                    trackMenuHandler.enqueueTrack(trackId, track, QueuePosition.NEXT);
                    break;
                case R.id.addToQueueLast:
                    trackMenuHandler.enqueueTrack(trackId, track, QueuePosition.LAST);
                    break;
                case R.id.addToPlaylist:
                    trackMenuHandler.showAddToPlaylistDialog(trackId, track.getTitle(), getBroadcastManager());
                    break;
                case R.id.removeFromQueue:
                    // removeFromQueue calls playQueueIndex with the row's position and the track
                    // callback hook.
                    trackMenuHandler.playQueueIndex(trackId, track.getTitle(),
                            position, createTrackFavoritesCallback(), getBroadcastManager());
                    break;
                default:
                    return false;
            }
            return true;
        } else if (listItem.getData() instanceof DetailedMenuItem) {
            DetailedMenuItem detMenuItem = (DetailedMenuItem) listItem.getData();
            String itemId = detMenuItem.getItemId();
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    // Detailed rows have no callback hook, so this toggle always gets null.
                    detailedMenuHandler.toggleFavoriteAlbum(itemId, detMenuItem.getTitle(),
                            favoritesItem, null, isPlaybackActive());
                    break;
                case R.id.moreFromThisArtist:
                    detailedMenuHandler.openArtist(
                            detMenuItem.getPrimaryId(),
                            detMenuItem.getSecondaryId(),
                            detMenuItem.getImageUrl(),
                            getBroadcastManager());
                    break;
                case R.id.addToQueueNext:
                    detailedMenuHandler.queueAlbum(itemId, detMenuItem.getTitle(),
                            detMenuItem.getImageUrl(), QueuePosition.NEXT);
                    break;
                case R.id.addToQueueLast:
                    detailedMenuHandler.queueAlbum(itemId, detMenuItem.getTitle(),
                            detMenuItem.getImageUrl(), QueuePosition.LAST);
                    break;
                case R.id.addToPlaylist:
                    detailedMenuHandler.openAddToPlaylist(itemId, detMenuItem.getTitle(), getBroadcastManager());
                    break;
                default:
                    return false;
            }
            return true;
        } else if (listItem.getData() instanceof AlbumMenuItem) {
            AlbumMenuItem menuItem = (AlbumMenuItem) listItem.getData();
            String itemId = menuItem.getItemId();
            String title = menuItem.getTitle();
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    // Album rows offer only the favorites entry, toggled through
                    // artistMenuHandler.toggleFavoriteArtist with a null callback.
                    artistMenuHandler.toggleFavoriteArtist(itemId, title,
                            favoritesItem, null, isPlaybackActive());
                    break;
                default:
                    return false;
            }
            return true;
        } else if (listItem.getData() instanceof OwnedPlaylistMenuItem) {
            OwnedPlaylistMenuItem playlistMenuItem =
                    (OwnedPlaylistMenuItem) listItem.getData();
            // Playlist handlers receive the owner name as their id, both here and in
            // onPrepareMenu.
            String itemId = playlistMenuItem.getOwnerName();
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    playlistMenuHandler.toggleFavorite(itemId, playlistMenuItem.getTitle(),
                            favoritesItem, createPlaylistFavoritesCallback(), isPlaybackActive());
                    break;
                case R.id.renamePlaylist:
                    // The rename and delete dialogs need the themed context and the owner id.
                    playlistMenuHandler.showPlaylistNameDialog(getThemedContext(), itemId,
                            playlistMenuItem.getTitle(), playlistMenuItem.getOwnerId());
                    break;
                case R.id.deletePlaylist:
                    playlistMenuHandler.showDeletePlaylistDialog(getThemedContext(), itemId,
                            playlistMenuItem.getTitle(), playlistMenuItem.getOwnerId());
                    break;
                case R.id.addToQueueNext:
                    playlistMenuHandler.enqueuePlaylist(itemId, playlistMenuItem.getTitle(),
                            playlistMenuItem.getImageUrl(), QueuePosition.NEXT, getBroadcastManager());
                    break;
                case R.id.addToQueueLast:
                    playlistMenuHandler.enqueuePlaylist(itemId, playlistMenuItem.getTitle(),
                            playlistMenuItem.getImageUrl(), QueuePosition.LAST, getBroadcastManager());
                    break;
                case R.id.addToPlaylist:
                    playlistMenuHandler.showAddToPlaylistDialog(itemId, playlistMenuItem.getTitle(), getBroadcastManager());
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null unless overridden; the result goes to the playlist favorite toggle.
     */
    protected ItemActionListener createPlaylistFavoritesCallback() { return null; }

    /**
     * Package-private, so only subclasses in this package can override it; the result goes to the
     * track favorite toggle and to playQueueIndex.
     */
    PagerListener createTrackFavoritesCallback() { return null;}

    @Override
    protected void onPrepareMenu(PopupMenu popupMenu,
                                     ListItem listItem, int position) {
        MenuItem favoritesItem = popupMenu.getMenu().findItem(R.id.addToFavorites);
        // Each branch acts only when the menu has an addToFavorites entry, and disables it before
        // the handler looks up the favorite state.
        if (listItem.getData() instanceof Track) {
            Track track = (Track) listItem.getData();
            if (favoritesItem != null) {
                favoritesItem.setEnabled(false);
                // track.getId() + "" builds the same decimal key as trackId in onMenuItemClick.
                trackMenuHandler.updateFavoriteMenuItem(track.getId() + "", favoritesItem);
            }
        } else if (listItem.getData() instanceof DetailedMenuItem) {
            DetailedMenuItem detMenuItem = (DetailedMenuItem) listItem.getData();
            if (favoritesItem != null) {
                favoritesItem.setEnabled(false);
                detailedMenuHandler.startFavoriteLookup(detMenuItem.getItemId(), favoritesItem);
            }
        }
        else if (listItem.getData() instanceof AlbumMenuItem) {
            AlbumMenuItem menuItem = (AlbumMenuItem) listItem.getData();
            if (favoritesItem != null) {
                favoritesItem.setEnabled(false);
                // A null id skips the lookup and leaves the entry disabled.
                if (menuItem.getItemId() != null ) {
                    artistMenuHandler.startFavoriteLookup( menuItem.getItemId(), favoritesItem);
                }
            }
        }
        else if (listItem.getData() instanceof OwnedPlaylistMenuItem) {
            OwnedPlaylistMenuItem playlistMenuItem = (OwnedPlaylistMenuItem) listItem.getData();
            if (favoritesItem != null) {
                favoritesItem.setEnabled(false);
                playlistMenuHandler.lookupFavorite(playlistMenuItem.getOwnerName(), favoritesItem);
            }
        }
    }

    /** Loads the list again from its first page. */
    public void loadFirstPage() {
        // Delegates to the inherited reloadPage.
        reloadPage();
    }

    /** Shows the list's loading indicator until the next result arrives. */
    protected void showProgress() {
        // Does nothing when the view is not created yet or has no loading_progress_bar; this
        // method only shows the bar and never hides it.
        android.view.View progress = getView() == null ? null : getView().findViewById(R.id.loading_progress_bar);
        if (progress != null) {
            progress.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TidalManager tidalManager = TidalManager.getInstance();
        // Each handler comes from its own TidalManager getter with the attaching context:
        // trackMenuHandler from getBrowseAdapter, artistMenuHandler from getPlaylistAdapter and
        // playlistMenuHandler from getTrackAdapter.
        trackMenuHandler = tidalManager.getBrowseAdapter(context);
        detailedMenuHandler = tidalManager.getSearchAdapter(context);
        artistMenuHandler = tidalManager.getPlaylistAdapter(context);
        playlistMenuHandler = tidalManager.getTrackAdapter(context);
        albumMenuHandler=  tidalManager.getAlbumAdapter(context);
    }

    @Override
    protected void onMenuCreated(PopupMenu popupMenu,
                                 ListItem listItem,
                                 int position) {
        // Menu item rows cancel their favorite lookup by item id, while Track rows call
        // cancelTasksFor with the track's id string.
        if (listItem.getData() instanceof DetailedMenuItem) {
            DetailedMenuItem menuItem =
                    (DetailedMenuItem) listItem.getData();
            detailedMenuHandler.cancelFavoriteLookup(menuItem.getItemId());
        } else if (listItem.getData() instanceof AlbumMenuItem) {
            AlbumMenuItem menuItem =
                    (AlbumMenuItem) listItem.getData();
            artistMenuHandler.cancelFavoriteLookup(menuItem.getItemId());
        } else if (listItem.getData() instanceof Track) {
            Track track = (Track) listItem.getData();
            trackMenuHandler.cancelTasksFor(track.getId() + "");
        } else if (listItem.getData() instanceof OwnedPlaylistMenuItem) {
            OwnedPlaylistMenuItem menuItem =
                    (OwnedPlaylistMenuItem) listItem.getData();
            playlistMenuHandler.cancelFavoriteLookup(menuItem.getItemId());
        }
    }

    /**
     * Row data for the detailedMenuHandler actions; primaryId and secondaryId are handed to
     * openArtist.
     */
    class DetailedMenuItem extends BaseTrackMenuItem {
        final String primaryId;
        final String secondaryId;

        DetailedMenuItem(String itemId, String title,
                         String primaryId, String secondaryId, String imageUrl) {
            super(title, itemId, imageUrl);
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
        }

        public String getPrimaryId() {
            return primaryId;
        }

        public String getSecondaryId() {
            return secondaryId;
        }
    }

    /**
     * An inner class, so each instance references the enclosing fragment; its id is what
     * artistMenuHandler looks up and toggles.
     */
    public class AlbumMenuItem extends BaseTrackMenuItem {
        public AlbumMenuItem(String title, String itemId, String imageUrl) {
            super(title, itemId, imageUrl);
        }
    }

    /**
     * Static; ownerName is the key given to the playlist handler's lookup and actions, and ownerId
     * goes to the rename and delete dialogs.
     */
    public static class OwnedPlaylistMenuItem extends BaseTrackMenuItem {
        private final String ownerName;
        private final String ownerId;

        public OwnedPlaylistMenuItem(String title, String itemId,
                                     String imageUrl, String ownerName, String ownerId) {
            super(title, itemId, imageUrl);
            this.ownerName = ownerName;
            this.ownerId = ownerId;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getOwnerName() {
            return ownerName;
        }
    }

    /**
     * The fields are final and set only in the constructor, with no null checks.
     */
    public static abstract class BaseTrackMenuItem {
        final String title;
        final String itemId;
        final String imageUrl;

        public BaseTrackMenuItem(String title,
                                 String itemId,
                                 String imageUrl) {
            this.title = title;
            this.itemId = itemId;
            this.imageUrl = imageUrl;
        }

        public String getItemId() {
            return itemId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    // Hooks that the Tidal track screens give.

    /** The art of the screen's header, its placeholder, and its image and thumbnail. */
    protected String getHeaderImageUrl() {
        return null;
    }

    /**
     * With no overrides, all four image hooks return null. Overriding getHeaderImageUrl changes
     * the placeholder, image and thumbnail too, while overriding getImageUrl changes only the
     * image and thumbnail.
     */
    protected String getPlaceholderImageUrl() {
        return getHeaderImageUrl();
    }

    protected String getImageUrl() {
        return getHeaderImageUrl();
    }

    protected String getThumbnailUrl() {
        return getImageUrl();
    }

    /** Whether the rows can be sorted. */
    protected boolean isSortEnabled() {
        return true;
    }

    /** Whether the screen's item can be added to the favourites. */
    protected boolean isFavoritable() {
        // Off by default, so a subclass must return true to offer favorites for the screen's item.
        return false;
    }

    /** The text shown when the list is empty. */
    protected CharSequence getEmptyText() {
        return null;
    }

    /** The menu of the screen's search, -1 for none. */
    protected int getSearchMenuResId() {
        return -1;
    }
}
