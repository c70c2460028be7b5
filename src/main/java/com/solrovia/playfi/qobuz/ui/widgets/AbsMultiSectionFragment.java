/*
 * Shows one scrolling list of titled sections (albums, tracks, artists, playlists) built from a
 * MultiSectionDataSet that a subclass fetches in fetchSections. A background AsyncLoaderTask calls
 * back into the fragment through a SearchLoader, then broadcasts either the result set or the
 * error over a LocalBroadcastManager. handleResult stores the result in the BrowseData view model,
 * and getListDataSet flattens it into ListItems: a header row, then that section's rows. Clicks
 * become broadcast intents that name the next screen, except track clicks, which start a
 * PlayTrackTask or open now playing. Singletons cached in onAttach are read by the playback
 * checks, so those checks need the fragment to be attached first.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qobuz.ui.listeners.ItemClickListener;
import com.solrovia.playfi.qobuz.ui.common.SearchResultListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.FeaturedContent.FeaturedAlbumType;
import com.solrovia.playfi.sdk.qobuz.FeaturedContent.FeaturedPlaylistType;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzResultListener;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.qobuz.nowplaying.PlayTrackTask;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the fetch and may override the search query, empty message and playlist header
 * choice; the loading, list building and click routing here are shared.
 */
public abstract class AbsMultiSectionFragment extends QobuzItemContextMenu implements SearchResultListener, ItemClickListener, AsyncTaskExecutorService.IncrementalLoadListener, QobuzResultListener {

    /**
     * Fetches the sections of the list; {@code additionalData} is the search query.
     */
    public abstract MultiSectionDataSet fetchSections(QobuzSession session, int limit, int offset, Object additionalData) throws QobuzException;

    /**
     * Cached in onAttach and read by isCurrentTrackItem and playTrack to compare the clicked track
     * with the session's current track.
     */
    private QobuzSession qobuzSession;
    private ApplicationSingleton appInstance;
    private PlayerManager playerManager;
    /**
     * Non-null from the moment startPlayTrackTask creates a task until onTaskCleared resets it;
     * while set, further play requests are dropped.
     */
    private PlayTrackTask playTrackTask;

    /**
     * Marker types with no state. addSectionHeader stores one as a header's data, and onItemClick
     * picks the matching search results screen from its runtime class.
     */
    private class SearchItem {
    }

    private class PlaylistSearchItem extends SearchItem {
    }

    private class TrackSearchItem extends SearchItem {
    }

    private class ArtistSearchItem extends SearchItem {
    }

    private class AlbumSearchItem extends SearchItem {
    }

    /**
     * Loader task to retrieve various items to populate the different
     * composite sections.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void, QobuzErrorCode> implements WidgetCallback {

        /**
         * Supplies both the fragment to fetch through and the query argument; it is set by
         * onDataChanged and must be non-null before doInBackground runs.
         */
        private SearchLoader searchLoader;
        private QobuzSession qobuzSession;
        /**
         * Passed to fetchSections as the offset.
         */
        private int count;
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute; it stays null
         * when the fetch throws.
         */
        private MultiSectionDataSet resultSet;
        /**
         * Passed to fetchSections as the limit, not used as an item identifier.
         */
        private int itemId;
        private String successAction;
        private String errorAction;
        /**
         * Filled only on the QobuzException path, so it is null in any success broadcast.
         */
        private com.solrovia.playfi.sdk.qobuz.models.Error errorObject;
        private LocalBroadcastManager broadcaster;

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            // Starts as success so that a fetch that returns normally, even with a null set, is
            // reported as a success. Exceptions other than QobuzException are not caught here and
            // leave the method.
            QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            // Load the data set
            try {
                // The fragment is the loader's source, so loading runs back through it with the
                // page size (item id), the offset (count) and argument delivered through the
                // callbacks. Only QobuzException is turned into an error code here.
                resultSet = searchLoader.getSource().fetchSections(qobuzSession, itemId, count, searchLoader.getArgument());
            } catch (QobuzException exception) {
                // Both the enum and the error object are kept so that onPostExecute can put each
                // into its own extra of the error broadcast.
                errorCode = exception.getErrorEnum();
                errorObject = exception.getError();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            // Runs after doInBackground. The outcome is only broadcast; the fragment picks it up
            // by the action names set through onTitleChanged and onMessageChanged.
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent searchResultIntent = new Intent();
                searchResultIntent.setAction(successAction);
                searchResultIntent.putExtra("ResultSet", resultSet);
                // Always true, so each load is one fetch: the receiver is told there are no
                // further pages whatever the size of the result.
                searchResultIntent.putExtra("NoMoreData", true);
                broadcaster.sendBroadcast(searchResultIntent);
            } else {
                Intent errorIntent = new Intent();
                errorIntent.setAction(errorAction);
                // The error extra key carries the Error object, and the enum goes under a separate
                // key.
                errorIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", errorObject);
                errorIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", errorCode);
                broadcaster.sendBroadcast(errorIntent);
            }
        }

        @Override
        public void onTitleChanged(String errAction) {
            // Despite the callback name, the value stored is the broadcast action used for
            // failures.
            errorAction = errAction;
        }

        @Override
        public void onMessageChanged(String successAction) {
            // Despite the callback name, the value stored is the broadcast action used for a
            // successful load.
            this.successAction = successAction;
        }

        @Override
        public void onCountChanged(int count) {
            this.count = count;
        }

        @Override
        public void onItemIdChanged(int itemId) {
            this.itemId = itemId;
        }

        @Override
        public void onItemSelected(Object selectedItem) {
            // The cast requires whatever is delivered here to be a QobuzSession; getTaskParam
            // returns the session singleton.
            qobuzSession = (QobuzSession) selectedItem;
        }

        @Override
        public void onDataChanged(Object data) {
            // The cast requires a SearchLoader; getTaskArgument builds one whose source is the
            // fragment.
            searchLoader = (SearchLoader) data;
        }

        @Override
        public void onEventReceived(LocalBroadcastManager broadcaster) {
            this.broadcaster = broadcaster;
        }
    }

    @Override
    public void onPause() {
        AppLog.d(logTag, "onPause this [" + this + "]");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.d(logTag, "onResume this [" + this + "]");
        super.onResume();
    }

    @Override
    protected int getViewTypeCount() {
        // The ordinal of TYPE_INVALID is 5, which equals the count of the five real types declared
        // before it. A new row type must be declared before TYPE_INVALID to be counted.
        return ItemType.TYPE_INVALID.ordinal();
    }

    /**
     * Internal enumeration to identify the various section contents
     */
    enum ItemType {
        /**
         * Header for the section
         */
        TYPE_HEADER,
        /**
         * Artist result item
         */
        TYPE_ARTIST,
        /**
         * Track result item
         */
        TYPE_TRACK,
        /**
         * Play list result item
         */
        TYPE_PLAYLIST,
        /**
         * Album result item
         */
        TYPE_ALBUM,
        /**
         * Invalid item
         */
        TYPE_INVALID
    }

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    /**
     * The view model field written by setResultSet is the same one read here and by getResultSet.
     */
    @Override
    protected Object getDataSet() {
        // Both this and getResultSet read the same field. viewModel must be a BrowseData, matching
        // getLoaderClass.
        return ((BrowseData) viewModel).multiSectionData;
    }

    @Override
    protected Object getTaskArgument() {
        // A new loader is made on each call with this fragment as its source, so the task's
        // doInBackground calls back into this instance's fetchSections.
        SearchLoader searchLoader = new SearchLoader();
        searchLoader.setSource(this);
        return searchLoader;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String namespace) {
        // Nothing to restore
    }

    @Override
    protected void onSaveState(Bundle outState, String namespace) {
        // Nothing to save
    }

    @Override
    protected Object getTaskParam() {
        // The background task fetches with this session object.
        return QobuzSession.getInstance();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout params of the view are left to the caller
        // that adds it.
        TextView noContentText = (TextView) inflater.inflate(
            R.layout.generic_emptyview_text, null, false);
        // Subclasses change the empty text by overriding getNoContentMessageResId.
        noContentText.setText(getNoContentMessageResId());
        return noContentText;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The incoming intent is reused, with its extras (such as error codes) kept and only its
        // action replaced, before it is rebroadcast.
        intent.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected int handleResult(Intent intent) {
        // Replaces the stored set with the broadcast's ResultSet extra. The returned count is the
        // number of sections the data set reports, or 0 when the extra is missing.
        setResultSet((MultiSectionDataSet) intent.getSerializableExtra("ResultSet"));
        return (getResultSet() != null ? getResultSet().size() : 0);
    }

    @Override
    protected Class<? extends ViewModel> getLoaderClass() {
        return BrowseData.class;
    }

    /**
     * Helper method to retrieve the browse data for this fragment.
     */
    protected MultiSectionDataSet getResultSet() {
        return ((BrowseData) viewModel).multiSectionData;
    }

    @Override
    public void cancelPendingTask() {
        cancelLoading();
    }

    @Override
    protected boolean isCurrentTrackItem(ListItem item, int position) {
        // True only when the row holds a Track, the active zone is playing or paused from a Qobuz
        // track, the session has a current track and its id matches. A paused zone still counts,
        // so the row stays marked while playback is paused.
        if (item.getData() instanceof Track &&
            (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getActiveZone())
                || PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getActiveZone())) &&
            PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getActiveZone())
                == PlaybackSource.QOBUZ_TRACK) {
            if (qobuzSession.getCurrentTrack() != null
                && ((Track) item.getData()).getTrackId() == qobuzSession.getCurrentTrack().getTrackId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Utility method to get title for given section
     *
     * @param featuredAlbumType Featured Album type for which title is required
     * @param allUpperCase      flag indicating whether the resultant string should be converted to all upper case,
     *                          Set to true when used as a section header, and false when used as title for the page.
     * @return Title for presentation to the user.
     */
    private String getFeaturedAlbumTitle(FeaturedAlbumType featuredAlbumType,
                                         boolean allUpperCase) {
        // -1 marks "no title". A type without a case leaves it unchanged, so the method returns
        // null instead of looking up a string.
        int resourceId = -1;
        String result = null;

        switch (featuredAlbumType) {
            case FEATURED_ALBUM_NEW_RELEASES:
                resourceId = R.string.New_Releases;
                break;
            case FEATURED_ALBUM_EDITOR_PICKS:
                resourceId = R.string.Qobuz_Selected_By_Qobuz;
                break;
            case FEATURED_ALBUM_BEST_SELLERS:
                resourceId = R.string.Qobuz_Best_Sellers;
                break;
            case FEATURED_ALBUM_MOST_STREAMED:
                resourceId = R.string.Qobuz_Most_Streamed;
                break;
            case FEATURED_ALBUM_PRESS_AWARDS:
                resourceId = R.string.Qobuz_Press_Awards;
                break;
            default:
                break;
        }

        if (resourceId != -1) {
            result = getString(resourceId);
            if (allUpperCase) {
                // For example, FEATURED_ALBUM_BEST_SELLERS with allUpperCase true gives the
                // Qobuz_Best_Sellers string in upper case, using the device locale.
                result = result.toUpperCase(Locale.getDefault());
            }
        }
        return result;
    }

    @Override
    public void onTaskCleared(boolean clearTrackSelection) {
        // Clearing the field lets the next track click start a new PlayTrackTask through
        // startPlayTrackTask.
        playTrackTask = null;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.d(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Cached here so that the playback checks in isCurrentTrackItem and playTrack have
        // non-null references after attach.
        playerManager = PlayerManager.getInstance();
        appInstance = ApplicationSingleton.getInstance();
        qobuzSession = QobuzSession.getInstance();
    }

    /**
     * Utility function to add a section header to the list
     *
     * @param object           An object representing the data set.
     * @param featuredAlbumType Featured album type in case the object represents a featured album data set.
     *                         Null, otherwise.
     * @param items            list of items where the result is added.
     */
    private void addSectionHeader(Object object, FeaturedAlbumType featuredAlbumType, ArrayList<ListItem> items) {
        // Added a header for the section
        ListItem headerItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO,
            ItemType.TYPE_HEADER.ordinal());
        // Each branch sets a "See All" link and click data only when the section's total exceeds
        // 3, which is the page size. For example, a total of 10 gets the link, while a total of 3
        // leaves empty info text and null data, so clicking that header sends no broadcast. Any
        // other object type adds no header at all.
        if (object instanceof AlbumDataSet) {
            headerItem
                .setText(featuredAlbumType != null ? getFeaturedAlbumTitle(featuredAlbumType, true)
                    : getString(R.string.Albums).toUpperCase(Locale.getDefault()));
            // Add a see all item if available
            if (((AlbumDataSet) object).getTotal() > 3) {
                headerItem.setInfoText(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                // On the Discover screen the featured type becomes the click target, which opens
                // recommended albums. In search results an AlbumSearchItem opens album search
                // instead.
                headerItem.setData(featuredAlbumType != null ? featuredAlbumType
                    : new AlbumSearchItem());
            } else {
                headerItem.setInfoText("");
            }
            items.add(headerItem);
        } else if (object instanceof PlaylistDataSet) {
            // isUserPlaylistSection defaults to false, so unless a subclass overrides it,
            // playlists get the Qobuz title and a "See All" that opens featured playlists.
            if (isUserPlaylistSection()) {
                headerItem.setText(getString(R.string.Playlists)
                    .toUpperCase(Locale.getDefault()));
                // Add a see all item if available
                if (((PlaylistDataSet) object).getTotal() > 3) {
                    headerItem
                        .setInfoText(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                    headerItem.setData(new PlaylistSearchItem());
                } else {
                    headerItem.setInfoText("");
                }
            } else {
                headerItem.setText(getString(R.string.Qobuz_Playlists)
                    .toUpperCase(Locale.getDefault()));
                // Add a see all item if available
                if (((PlaylistDataSet) object).getTotal() > 3) {
                    headerItem
                        .setInfoText(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                    headerItem.setData(FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS);
                } else {
                    headerItem.setInfoText("");
                }
            }
            items.add(headerItem);
        } else if (object instanceof ArtistDataSet) {
            headerItem.setText(getString(R.string.Artists)
                .toUpperCase(Locale.getDefault()));
            // Add a see all item if available
            if (((ArtistDataSet) object).getTotal() > 3) {
                headerItem.setInfoText(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                headerItem.setData(new ArtistSearchItem());
            } else {
                headerItem.setInfoText("");
            }
            items.add(headerItem);
        } else if (object instanceof TrackDataSet) {
            headerItem.setText(getString(R.string.Tracks)
                .toUpperCase(Locale.getDefault()));
            // Add a see all item if available
            if (((TrackDataSet) object).getTotal() > 3) {
                headerItem.setInfoText(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                headerItem.setData(new TrackSearchItem());
            } else {
                headerItem.setInfoText("");
            }
            items.add(headerItem);
        }
    }

    @Override
    protected List<ListItem> getListDataSet(Object object) {
        // Any other type, including null, throws an IllegalStateException instead of returning an
        // empty list.
        if (!(object instanceof MultiSectionDataSet)) {
            throw new IllegalStateException(
                "getListDataSet invoked with a type other than MultiSectionDataSet");
        }

        ArrayList<ListItem> items = new ArrayList<ListItem>();

        MultiSectionDataSet dataSet = (MultiSectionDataSet) object;

        // For search results, the order is fixed - Albums/Tracks/Artists/Play
        // lists
        if (dataSet.getSearchDataSet() != null) {
            SearchDataSet searchResult = dataSet.getSearchDataSet();

            // Add albums
            AlbumDataSet albumDataSet = searchResult.getAlbumDataSet();
            // Search sections are skipped when their item array is empty, so no header appears
            // without rows.
            if (albumDataSet != null && albumDataSet.getItems() != null
                && albumDataSet.getItems().length > 0) {
                addSectionHeader(albumDataSet, null, items);
                addSectionItems(albumDataSet, items);
            }
            // Add tracks
            TrackDataSet trackDataSet = searchResult.getTrackDataSet();
            if (trackDataSet != null && trackDataSet.getItems() != null
                && trackDataSet.getItems().length > 0) {
                addSectionHeader(trackDataSet, null, items);
                addSectionItems(trackDataSet, items);
            }
            // Add artist
            ArtistDataSet artistDataSet = searchResult.getArtistDataSet();
            if (artistDataSet != null && artistDataSet.getItems() != null
                && artistDataSet.getItems().length > 0) {
                addSectionHeader(artistDataSet, null, items);
                addSectionItems(artistDataSet, items);
            }
            // Add Play list
            PlaylistDataSet playlistDataSet = searchResult.getPlaylistDataSet();
            if (playlistDataSet != null && playlistDataSet.getItems() != null
                && playlistDataSet.getItems().length > 0) {
                addSectionHeader(playlistDataSet, null, items);
                addSectionItems(playlistDataSet, items);
            }
            // For discover results - New releases, Selected by Qobuz, Best
            // sellers, Most streamed, Press awards and play lists
        } else if (dataSet.getDiscoverDataSet() != null) {
            DiscoverDataSet discoverDataSet = dataSet.getDiscoverDataSet();

            // Add new releases
            AlbumDataSet newReleaseDataSet = discoverDataSet.getNewReleaseDataSet();
            // Discover sections need only a non-null item array. An empty array still adds a
            // header with no rows below it.
            if (newReleaseDataSet != null && newReleaseDataSet.getItems() != null) {
                addSectionHeader(newReleaseDataSet, FeaturedAlbumType.FEATURED_ALBUM_NEW_RELEASES,
                    items);
                addSectionItems(newReleaseDataSet, items);
            }
            // Selected by Qobuz
            AlbumDataSet selectedByQobuz = discoverDataSet.getSelectedByQobuzDataSet();
            if (selectedByQobuz != null && selectedByQobuz.getItems() != null) {
                addSectionHeader(selectedByQobuz, FeaturedAlbumType.FEATURED_ALBUM_EDITOR_PICKS,
                    items);
                addSectionItems(selectedByQobuz, items);
            }
            // Best sellers
            AlbumDataSet bestSellers = discoverDataSet.getBestSellersDataSet();
            if (bestSellers != null && bestSellers.getItems() != null) {
                addSectionHeader(bestSellers, FeaturedAlbumType.FEATURED_ALBUM_BEST_SELLERS, items);
                addSectionItems(bestSellers, items);
            }
            // Most streamed
            AlbumDataSet mostSteamed = discoverDataSet.getMostStreamedDataSet();
            if (mostSteamed != null && mostSteamed.getItems() != null) {
                addSectionHeader(mostSteamed, FeaturedAlbumType.FEATURED_ALBUM_MOST_STREAMED, items);
                addSectionItems(mostSteamed, items);
            }
            // Press awards
            AlbumDataSet pressAwards = discoverDataSet.getPressAwardDataSet();
            if (pressAwards != null && pressAwards.getItems() != null) {
                addSectionHeader(pressAwards, FeaturedAlbumType.FEATURED_ALBUM_PRESS_AWARDS, items);
                addSectionItems(pressAwards, items);
            }
            // Most featured play lists
            PlaylistDataSet playListDataSet = discoverDataSet.getMostFeaturedPlaylistDataSet();
            if (playListDataSet != null && playListDataSet.getItems() != null) {
                addSectionHeader(playListDataSet, null, items);
                addSectionItems(playListDataSet, items);
            }
        }

        return items;
    }

    /**
     * Utility function to add the section items to the list
     *
     * @param sectionDataSet Section data
     * @param items          Item list to which the items will be added
     */
    private void addSectionItems(Object sectionDataSet, ArrayList<ListItem> items) {
        // Getting the list items
        if (sectionDataSet instanceof AlbumDataSet) {
            AlbumDataSet albumDataSet = (AlbumDataSet) sectionDataSet;
            if (albumDataSet.getItems() != null) {
                // Each album row holds the Album itself as data, which onItemClick uses to open
                // that album's contents.
                for (Album album : albumDataSet.getItems()) {
                    ListItem listItem = new ListItem(
                        ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU,
                        ItemType.TYPE_ALBUM.ordinal());
                    String title = album.getAlbumName();

                    String albumArtUrl = album.getAlbumArtURI(Image.ImageSizeEnum.SMALL);
                    String subTitle = album.getArtistName();
                    listItem.setText(title);
                    listItem.setSubText(subTitle);
                    listItem.setArtUrl(albumArtUrl);
                    listItem.setMenuResId(R.menu.qobuz_album_menu);
                    listItem.setData(album);
                    items.add(listItem);
                }
            }
        } else if (sectionDataSet instanceof ArtistDataSet) {
            ArtistDataSet artistDataSet = (ArtistDataSet) sectionDataSet;
            if (artistDataSet.getItems() != null) {
                for (Artist artist : artistDataSet.getItems()) {
                    ListItem listItem = new ListItem(
                        ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU,
                        ItemType.TYPE_ARTIST.ordinal());
                    String title = artist.getArtistName();
                    String artUrl = artist.getAlbumArtURI();
                    // The album count is passed twice: once to choose the plural form and once as
                    // the format argument. A count of 1 selects the singular form.
                    String subTitle = getResources()
                        .getQuantityString(R.plurals.Albums,
                            artist.getAlbumsCount(),
                            artist.getAlbumsCount());

                    listItem.setText(title);
                    // The default art is set so that the row has an image when the artist art URI
                    // gives none.
                    listItem.setDefaultArtResId(R.drawable.qobuz_alrtist_art_default);
                    listItem.setSubText(subTitle);
                    listItem.setArtUrl(artUrl);
                    listItem.setMenuResId(R.menu.qobuz_artist_menu);
                    listItem.setData(artist);
                    items.add(listItem);
                }
            }
        } else if (sectionDataSet instanceof PlaylistDataSet) {
            PlaylistDataSet playlistDataSet = (PlaylistDataSet) sectionDataSet;
            if (playlistDataSet.getItems() != null) {
                for (Playlist playlist : playlistDataSet.getItems()) {
                    ListItem listItem = new ListItem(
                        ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU,
                        ItemType.TYPE_PLAYLIST.ordinal());
                    String title = playlist.getName();
                    // The owner is inserted into the localized Playlist_Owner_Name format.
                    String subText = String.format(getString(R.string.Playlist_Owner_Name),
                        playlist.getOwner());
                    String artUri = playlist.getAlbumArtURI(Image.ImageSizeEnum.SMALL);

                    listItem.setText(title);
                    listItem.setSubText(subText);
                    listItem.setArtUrl(artUri);
                    listItem.setMenuResId(R.menu.qobuz_playlist_menu);
                    listItem.setData(playlist);
                    items.add(listItem);
                }
            }
        } else if (sectionDataSet instanceof TrackDataSet) {
            TrackDataSet trackDataSet = (TrackDataSet) sectionDataSet;
            if (trackDataSet.getItems() != null) {
                // Counts rows within this track section only, starting at 0. The value stored on
                // each Track is later used as the index into the search track list in playTrack.
                int currentPosition = 0;
                for (Track track : trackDataSet.getItems()) {
                    ListItem listItem = new ListItem(
                        ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU,
                        ItemType.TYPE_TRACK.ordinal());
                    String title = track.getTitle();
                    String subText = "";
                    String artUri = track.getAlbumArtURI(Image.ImageSizeEnum.SMALL);

                    // A null title becomes an empty string so the row never shows null.
                    title = (title != null) ? track.getTitle() : "";

                    /*
                     * Check if an album object is available in the track If so,
                     * the album name and artist name is shown subject to the
                     * following rules: (a) If the album is available and the
                     * artist name is not, show only album name. (b) If both
                     * exist, show them as artist Name / album Name
                     */
                    if (track.getAlbum() != null) {
                        // A blank artist, meaning null, empty or only whitespace, falls back to
                        // the album name alone. For example, artist "X" and album "Y" give "X /
                        // Y". When the track has no album, the subtext stays empty.
                        if (!org.apache.commons.lang3.StringUtils.isBlank(track.getArtistName())) {
                            subText = track.getArtistName() + " / " + track.getAlbumName();
                        } else {
                            subText = track.getAlbumName();
                        }
                    }

                    listItem.setText(title);
                    listItem.setSubText(subText);
                    listItem.setArtUrl(artUri);
                    // Adding the position for track
                    track.setPosition(currentPosition);
                    listItem.setData(track);
                    listItem.setMenuResId(R.menu.qobuz_track_menu);
                    boolean isDisplayable = track.isDisplayable();
                    // A track that is not displayable is both disabled and dimmed, so it is shown
                    // greyed out.
                    listItem.setDisabled(!isDisplayable);
                    listItem.setDimmed(!isDisplayable);
                    items.add(listItem);
                    currentPosition++;
                }
            }
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id,
                               ListItem item) {
        // The intent starts with no action, so branches that set none (a track click, or a header
        // whose data is null) end without a broadcast.
        Intent intent = new Intent();
        Object itemObject = item.getData();

        if (itemObject instanceof Album) {
            // If an album is selected, issue a intent to bring up the album
            // contents fragment
            intent.putExtra("com.solrovia.playfi.qobuz.extra.album", (Album) itemObject);
            intent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");
        } else if (itemObject instanceof Playlist) {
            Playlist selectedPlaylist = (Playlist) itemObject;
            intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
            intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", selectedPlaylist);
        } else if (itemObject instanceof Artist) {
            intent.putExtra("com.solrovia.playfi.qobuz.extra.artist", (Artist) itemObject);
            intent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
        } else if (itemObject instanceof Track) {
            Track track = (Track) itemObject;
            // If a track is selected, trigger the player
            playTrack((int) track.getPosition(), track);
        } else if (itemObject instanceof SearchItem) {
            // The subclass's query goes with every "See All" request so the next screen can repeat
            // the search. By default the query is empty.
            intent.putExtra("com.solrovia.playfi.qobuz.extra.search_query", getSearchQuery());
            // If "See all" item is selected in the header, launch the
            // corresponding search result page
            if (itemObject instanceof AlbumSearchItem) {
                intent.setAction("com.solrovia.playfi.qobuz.search_albums_fragment");
            } else if (itemObject instanceof TrackSearchItem) {
                intent.setAction("com.solrovia.playfi.qobuz.search_track_fragment");
            } else if (itemObject instanceof ArtistSearchItem) {
                intent.setAction("com.solrovia.playfi.qobuz.search_artist_fragment");
            } else if (itemObject instanceof PlaylistSearchItem) {
                intent.setAction("com.solrovia.playfi.qobuz.search_playlist_fragment");
            }
        } else if (itemObject instanceof FeaturedAlbumType) {
            // If "See all" item is selected in the header for Discover screen,
            // launch
            // the corresponding recommended items screen
            intent.setAction("com.solrovia.playfi.qobuz.recommended_albums_fragment");
            intent.putExtra("com.solrovia.playfi.qobuz.extra.recommendation_type",
                (FeaturedAlbumType) itemObject);
            // The title is not upper-cased here, because it is used as a page title rather than as
            // a section header.
            intent.putExtra("com.solrovia.playfi.qobuz.extra.recommendation_title",
                getFeaturedAlbumTitle((FeaturedAlbumType) itemObject, false));
        } else if (itemObject instanceof FeaturedPlaylistType) {
            // If "See all" item is selected in the featured play list header,
            // launch the featured play list fragment
            intent = new Intent("com.solrovia.playfi.qobuz.featured_playlist_fragment");
        }

        // Sends only when some branch set a non-blank action.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(intent.getAction())) {
            getBroadcaster().sendBroadcast(intent);
        }
    }

    protected void playTrack(int position, Track track) {

        // Selecting the track that is already playing or paused from a Qobuz source opens now
        // playing instead of restarting playback.
        boolean selectingAlreadyPlayingTrack = false;
        if (track != null &&
            (playerManager.isPaused(appInstance.getActiveZone()) || playerManager.isPlaying(appInstance.getActiveZone())) &&
            playerManager.getPlaybackSource(appInstance.getActiveZone()) == PlaybackSource.QOBUZ_TRACK) {
            if (qobuzSession.getCurrentTrack().getTrackId() == track.getTrackId()) {
                selectingAlreadyPlayingTrack = true;
            }
        }

        AppLog.d(logTag, "startTrack - selectingAlreadyPlayingTrack: "
            + selectingAlreadyPlayingTrack
            + ", mPlayTrackTask: " + playTrackTask);
        if (!selectingAlreadyPlayingTrack) {
            // The search track array is copied into a new ArrayList, giving the task its own
            // resizable list, and position indexes into it. The search data set and its track data
            // set must be present.
            startPlayTrackTask(new ArrayList<Track>(Arrays.asList(getResultSet()
                .getSearchDataSet()
                .getTrackDataSet().getItems())), position);
        } else {
            launchNowPlayingFragment();
        }
    }

    private void startPlayTrackTask(List<Track> trackList, int position) {
        // Only one play task runs at a time. Further track clicks are ignored until
        // onTaskCleared resets the field.
        if (playTrackTask == null) {
            playTrackTask = new PlayTrackTask(trackList, getBroadcaster(), this, false, false);
            playTrackTask.execute(position);
        }
    }

    /**
     * Opens the now playing screen by broadcast and leaves the current playback as it is.
     */
    private void launchNowPlayingFragment() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
        getBroadcaster().sendBroadcast(nowPlayingIntent);
    }

    @Override
    public boolean onIncrementalLoadFailure(String action, Intent intent) {
        // Incremental load callbacks only log; the boolean and int values they return are fixed.
        AppLog.i(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String action, Object object, Intent intent, boolean hasMoreData) {
        AppLog.i(getLogTag(), "onIncrementalLoadSuccess");
        return 0;
    }

    @Override
    public void onIncrementalLoadCanceled(String action) {
        AppLog.i(getLogTag(), "onIncrementalLoadCanceled");
    }

    /**
     * Helper method to update the result set with the given value
     *
     * @param multiSectionDataSet Data set value
     */
    protected void setResultSet(MultiSectionDataSet multiSectionDataSet) {
        ((BrowseData) viewModel).multiSectionData = multiSectionDataSet;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected int getDefaultItemId() {
        // -1 is the default item id, which AsyncLoaderTask passes to fetchSections as the limit.
        return -1;
    }

    @Override
    protected int getPageSize() {
        // Matches the "more than 3" test in addSectionHeader, so "See All" appears only when a
        // section holds more items than one page shows.
        return 3;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return this;
    }

    protected int getNoContentMessageResId() {
        return R.string.No_Content_Found;
    }

    /**
     * Defaults to empty; search subclasses override it so that "See All" intents carry the user's
     * query.
     */
    public String getSearchQuery() {
        return "";
    }

    /**
     * Overridden by subclasses to show the user playlist header, whose "See All" opens playlist
     * search results.
     */
    protected boolean isUserPlaylistSection() {
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }
}
