/*
 * Base for Tidal list screens whose rows carry one of three menu item kinds; it routes each row's
 * popup menu to the handler for that kind. onAttach fetches the three handlers from the
 * TidalManager singleton, so the handler calls in the menu callbacks need the fragment to have
 * been attached first. For each kind, onPrepareMenu disables the favorites entry and starts a
 * favorite lookup, onMenuCreated cancels a lookup, and onMenuItemClick runs the chosen action. The
 * three favorites-callback factory methods return null here, and subclasses may override them to
 * supply the callback passed when favorites are toggled.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.actions.ArtistMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.DetailedMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.PlaylistMenuHandler;
import com.solrovia.playfi.tidal.ui.listeners.Dismissable;
import com.solrovia.playfi.tidal.ui.listeners.ItemActionListener;
import com.solrovia.playfi.tidal.ui.listeners.Refreshable;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

public abstract class TidalItemMenuFragment extends AbstractListFragment {
    // Common handlers

    private DetailedMenuHandler detailedMenuHandler;
    /**
     * All three handlers are null until onAttach; artistMenuHandler comes from
     * TidalManager.getPlaylistAdapter and playlistMenuHandler from getTrackAdapter.
     */
    private ArtistMenuHandler artistMenuHandler;
    private PlaylistMenuHandler playlistMenuHandler;

    /**
     * Needs a host activity that is a TidalActivity; otherwise the cast throws. Its result is
     * passed to each favorite toggle.
     */
    private boolean isPlaybackActive() {
        return ((TidalActivity) getActivity()).isPlaybackActive();
    }

    @Override
    protected boolean onMenuItemClick(PopupMenu popupMenu,
                                      MenuItem item,
                                      ListItem listItem,
                                      int position) {
        // This is null when the menu has no addToFavorites entry; the handlers receive it as
        // found.
        MenuItem favoritesItem = popupMenu.getMenu().findItem(R.id.addToFavorites);
        if (listItem.getData() instanceof ExtendedMenuItem) {
            ExtendedMenuItem extMenuItem = (ExtendedMenuItem) listItem.getData();
            String itemId = extMenuItem.getItemId();
            // A handled id returns true. An unknown menu id returns false, and so does row data of
            // any other type.
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    detailedMenuHandler.toggleFavoriteAlbum(itemId, extMenuItem.getTitle(),
                            favoritesItem, createDetailedFavoritesCallback(), isPlaybackActive());
                    break;
                case R.id.moreFromThisArtist:
                    // The artist is opened from the item's primary and secondary ids and its image
                    // URL, not from itemId.
                    detailedMenuHandler.openArtist(
                            extMenuItem.getPrimaryId(),
                            extMenuItem.getSecondaryId(),
                            extMenuItem.getImageUrl(),
                            getBroadcastManager());
                    break;
                case R.id.addToQueueNext:
                    // NEXT and LAST differ only in the queue position passed to queueAlbum.
                    detailedMenuHandler.queueAlbum(itemId, extMenuItem.getTitle(),
                            extMenuItem.getImageUrl(), QueuePosition.NEXT);
                    break;
                case R.id.addToQueueLast:
                    detailedMenuHandler.queueAlbum(itemId, extMenuItem.getTitle(),
                            extMenuItem.getImageUrl(), QueuePosition.LAST);
                    break;
                case R.id.addToPlaylist:
                    detailedMenuHandler.openAddToPlaylist(itemId, extMenuItem.getTitle(), getBroadcastManager());
                    break;
                default:
                    return false;
            }
            return true;
        } else if (listItem.getData() instanceof ArtistMenuItem) {
            ArtistMenuItem artistMenuItem = (ArtistMenuItem) listItem.getData();
            String itemId = artistMenuItem.getItemId();
            String artistName = artistMenuItem.getTitle();
            // Artist rows support only the favorites toggle; any other entry returns false.
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    artistMenuHandler.toggleFavoriteArtist(itemId, artistName,
                            favoritesItem, createArtistFavoritesCallback(), isPlaybackActive());
                    break;
                default:
                    return false;
            }
            return true;
        } else if (listItem.getData() instanceof PlaylistMenuItem) {
            PlaylistMenuItem playlistMenuItem =
                    (PlaylistMenuItem) listItem.getData();
            // Playlist handlers receive the owner name as their id. onPrepareMenu does the
            // same, so favorite toggling and favorite-state lookup use one key.
            String itemId = playlistMenuItem.getOwnerName();
            switch (item.getItemId()) {
                case R.id.addToFavorites:
                    playlistMenuHandler.toggleFavorite(itemId, playlistMenuItem.getTitle(),
                            favoritesItem, createPlaylistFavoritesCallback(), isPlaybackActive());
                    break;
                case R.id.renamePlaylist:
                    // The rename and delete dialogs need a themed context and also get the owner
                    // id.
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
     * Subclasses may override these hooks; as they stand, each favorites toggle receives a null
     * callback.
     */
    protected Refreshable createDetailedFavoritesCallback() { return null; }

    protected Dismissable createArtistFavoritesCallback() {
        return null;
    }

    protected ItemActionListener createPlaylistFavoritesCallback() { return null; }

    @Override
    protected void onPrepareMenu(PopupMenu popupMenu,
                                     ListItem listItem,
                                     int position) {
        MenuItem favoritesItem = popupMenu.getMenu().findItem(R.id.addToFavorites);

        // Each branch acts only when the menu has a favorites entry, and disables that entry
        // before handing it to the handler's lookup.
        if (listItem.getData() instanceof ExtendedMenuItem) {
            ExtendedMenuItem extMenuItem = (ExtendedMenuItem) listItem.getData();
            if (favoritesItem != null) {
                favoritesItem.setEnabled(false);
                detailedMenuHandler.startFavoriteLookup( extMenuItem.getItemId(), favoritesItem);
            }
        } else if (listItem.getData() instanceof ArtistMenuItem) {
            ArtistMenuItem artistMenuItem = (ArtistMenuItem) listItem.getData();
            if (favoritesItem != null) {
                favoritesItem.setEnabled(false);
                // With a null artist id no lookup starts and the entry stays disabled.
                if (artistMenuItem.getItemId() != null ) {
                    artistMenuHandler.startFavoriteLookup( artistMenuItem.getItemId(), favoritesItem);
                }
            }
        } else if (listItem.getData() instanceof PlaylistMenuItem) {
            PlaylistMenuItem playlistMenuItem = (PlaylistMenuItem) listItem.getData();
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

    /** Forgets the pages loaded so far, so the next load starts at the first page. */
    protected void resetState() {
        // offset and noMoreData are inherited list state; after this reset, the next load starts
        // at offset 0 and more data is expected again.
        offset = 0;
        noMoreData = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TidalManager tidalManager = TidalManager.getInstance();
        // Each handler is obtained with the attaching context; the menu callbacks rely on these
        // being set.
        detailedMenuHandler = tidalManager.getSearchAdapter(context);
        artistMenuHandler = tidalManager.getPlaylistAdapter(context);
        playlistMenuHandler = tidalManager.getTrackAdapter(context);
    }

    @Override
    protected void onMenuCreated(PopupMenu popupMenu,
                                 ListItem listItem,
                                 int position) {
        // Cancels the favorite lookup by the row's item id, using the same handler that
        // onPrepareMenu uses for that kind.
        if (listItem.getData() instanceof ExtendedMenuItem) {
            ExtendedMenuItem extendedMenuItem = (ExtendedMenuItem) listItem.getData();
            detailedMenuHandler.cancelFavoriteLookup(extendedMenuItem.getItemId());
        } else if (listItem.getData() instanceof ArtistMenuItem) {
            ArtistMenuItem artistMenuItem = (ArtistMenuItem) listItem.getData();
            artistMenuHandler.cancelFavoriteLookup(artistMenuItem.getItemId());
        } else if (listItem.getData() instanceof PlaylistMenuItem) {
            PlaylistMenuItem playlistMenuItem = (PlaylistMenuItem) listItem.getData();
            playlistMenuHandler.cancelFavoriteLookup(playlistMenuItem.getItemId());
        }
    }

    /**
     * Row data for the album actions of detailedMenuHandler: primaryId and secondaryId feed
     * openArtist, and extraInfo is stored alongside them.
     */
    class ExtendedMenuItem extends BaseMenuItem {
        final String primaryId;
        final String secondaryId;
        final String extraInfo;

        ExtendedMenuItem(String itemId,
                         String title,
                         String primaryId,
                         String secondaryId,
                         String extraInfo,
                         String imageUrl) {
            super(title, itemId, imageUrl);
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
            this.extraInfo = extraInfo;
        }

        public String getPrimaryId() {
            return primaryId;
        }

        public String getSecondaryId() {
            return secondaryId;
        }
    }

    /**
     * Not static, so each instance keeps a reference to the enclosing fragment;
     * TidalArtistListFragment creates these in getItems2 with the artist id as a decimal string.
     */
    public class ArtistMenuItem extends BaseMenuItem {
        public ArtistMenuItem(String title, String itemId, String imageUrl) {
            super(title, itemId, imageUrl);
        }
    }

    /**
     * Static, so it holds no fragment reference. Menu actions use ownerName as the playlist key
     * and pass ownerId to the rename and delete dialogs.
     */
    public static class PlaylistMenuItem extends BaseMenuItem {
        private final String ownerName;
        private final String ownerId;

        public PlaylistMenuItem(String title, String itemId,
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
     * All three fields are set once in the constructor with no null checks, so any of them may be
     * null.
     */
    public static abstract class BaseMenuItem {
        final String title;
        final String itemId;
        final String imageUrl;

        public BaseMenuItem(String title,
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

    // Hooks that the Tidal item screens give.

    /** Whether the list shows its empty view when it has no rows. */
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    /** The Tidal item type of the rows (TidalConstants.ITEM_TYPE_...), -1 for mixed rows. */
    protected int getItemType() {
        // TidalArtistListFragment returns TidalConstants.ITEM_TYPE_ARTIST here.
        return -1;
    }

    /** The menu of a row's overflow button, -1 for none. */
    protected int getOverflowMenuId() {
        // TidalArtistListFragment overrides this and also returns -1.
        return -1;
    }
}
