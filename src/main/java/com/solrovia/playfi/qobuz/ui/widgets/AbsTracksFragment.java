/*
 * Shows a paged list of Qobuz tracks and starts playback from it. A background AsyncLoaderTask
 * fetches pages through the subclass's fetchTracks and reports each result as a local broadcast;
 * the fragment merges every page into the TrackDataSet held by the BrowseData view model and
 * builds list rows from it. Selecting a track either opens now playing (when it is already the
 * current Qobuz track), first loads the rest of the list, or starts a PlayTrackTask over the
 * loaded tracks. Shared state is the view model's data set, the loaded-track count, the single
 * LoadParams object passed to the loader, and the one pending play task.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qobuz.ui.ContainerInfo;
import com.solrovia.playfi.qobuz.ui.common.SearchResultListener;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzResultListener;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.qobuz.nowplaying.PlayTrackTask;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Base fragment for displaying and playing a list of tracks from PlayFi Qobuz.
 */

public abstract class AbsTracksFragment extends QobuzItemContextMenu implements AsyncTaskExecutorService.IncrementalLoadListener,
        SearchResultListener, QobuzResultListener, Refreshable {

    /**
     * Fetches one page of the list's tracks; {@code extra} is the list's arguments.
     */
    public abstract TrackDataSet fetchTracks(QobuzSession session, int offset, int limit, Object extra) throws QobuzException;

    /**
     * Created in onCreate and reused for every load; it carries the selected position, shuffle
     * flag and container info to the loader, which sends them back in its result intent.
     */
    private LoadParams loadParams;
    /**
     * Non-null while a play task is pending; startPlayTask only starts a new one when this is
     * null, and onTaskCleared resets it.
     */
    private PlayTrackTask playTrackTask;
    /** How many tracks have been loaded so far: the offset of the next page. */
    private int loadedCount;
    private boolean itemsLoaded;
    /**
     * These three singletons are assigned in onAttach, so the playback checks below need the
     * fragment to be attached first.
     */
    protected QobuzSession qobuzSession;
    protected PlayerManager playerManager;
    protected ApplicationSingleton appConfig;

    /**
     * Asks the now-playing screen to appear through the local broadcaster; the extra marks it as
     * not cancellable.
     */
    private void showNowPlaying(){
        Intent showIntent = new Intent();
        showIntent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
        showIntent.putExtra("com.solrovia.playfi.qobuz.extra.cancellable", false);

        getLocalBroadcaster().sendBroadcast(showIntent);
    }

    @Override
    public void onPause() {
        AppLog.debug(TAG, "onPause this [" + this + "]");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.debug(TAG, "onResume this [" + this + "]");
        super.onResume();
    }

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        // The loader class works with getTaskParam and getTaskArgument: its onItemSelected casts
        // its value to QobuzSession and its onDataChanged casts its value to LoadParams, so these
        // types must stay in step.
        return AsyncLoaderTask.class;
    }

    @Override
    protected Object getData() {
        // Returns the same view-model data set as getTrackDataSet.
        return ((BrowseData) viewModel).trackData;
    }

    @Override
    protected Object getTaskArgument() {
        // Refreshes the container info just before each load, so a subclass's current id, name,
        // image and content type travel with the request.
        loadParams.setContainerInfo(createContainerInfo());
        return loadParams;
    }

    @Override
    protected Object getTaskParam() {
        // Handed to the loader as the session it fetches with.
        return QobuzSession.getInstance();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root view is cast to TextView, so generic_emptyview_text must have a
        // TextView as its root.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(getEmptyMessageResId());

        return view;
    }

    @Override
    protected void prepareLoadFailure(Intent intent) {
        // Reuses the intent it is given, only setting the failure action before broadcasting it
        // locally.
        intent.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");
        getLocalBroadcaster().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Fetched here rather than in a constructor so they are ready before any list or menu code
        // runs.
        playerManager = PlayerManager.getInstance();
        appConfig = ApplicationSingleton.getInstance();
        qobuzSession = QobuzSession.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //inform the fragment manager that this fragment has items in action bar
        setHasOptionsMenu(true);
        // The fragment registers itself in the load parameters so the loader has it alongside the
        // request.
        loadParams = new LoadParams();
        loadParams.setFragment(this);
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState, String tag) {
    }

    @Override
    protected void onSaveExtras(Bundle outState, String tag) {
    }

    /**
     * Play all starts at the first row holding a Track; shuffle starts at a random row and always
     * plays shuffled.
     */
    protected void onPlayMenuItem(MenuItem item) {
        int position = 0;
        ListItem listItem;
        switch (item.getItemId()) {
            case R.id.playAll:
                if (getTrackDataSet() != null && getTrackDataSet().getItems() != null) {
                    for (position = 0; position < getItemCount(); position++) {
                        listItem = getItemAt(position);
                        if (listItem != null && listItem.getData() instanceof Track) {
                            // isPlayAll is true so startTrack does not stop early when that row is
                            // already the current track; the break makes only one play start.
                            playItem(position, listItem, qobuzSession.isShuffleEnabled(), true);
                            break;
                        }
                    }
                }
                // don't execute operation more than once
                break;
            case R.id.shuffle:
                if (getTrackDataSet() != null && getTrackDataSet().getItems() != null) {
                    Random rand = new Random(System.nanoTime());
                    // Picks an index from 0 to items length minus one; with 50 tracks loaded,
                    // nextInt(50) gives 0 to 49, and a row without a Track there plays nothing.
                    position = rand.nextInt(getTrackDataSet().getItems().length);
                    listItem = getItemAt(position);
                    if (listItem != null && listItem.getData() instanceof Track) {
                        playItem(position, listItem, true, false);
                    }
                }
                break;
        }
    }

    /**
     * A negative value means onCreateOptionsMenu inflates no menu; subclasses return a real menu
     * resource to get one.
     */
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected int getLayoutResId() {
        // the list's own layout: no layout has id -1
        return super.getLayoutResId();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseData.class;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    protected String getContainerId() {
        return "";
    }

    protected String getContainerName() {
        return "";
    }

    protected String getContainerImage() {
        return "";
    }

    /**
     * The content type string comes from getServiceContentType, so it follows getListType; for
     * TYPE_NORMAL it is the NO_CONTENT type.
     */
    public ContainerInfo createContainerInfo() {
        AppLog.debug("Q_Prest", " setContainerInfo getContainerName = " + getContainerName() + " getContainerId = " + getContainerId() + "getServiceContentType = " + getServiceContentType().getTypeString());
        return new ContainerInfo(getContainerId(), getContainerName(), getContainerImage(), getServiceContentType().getTypeString());
    }

    /**
     * getDefaultImageResId()
     * returns:
     * resource id of the list item's menu (the screens give their track menus here), -1 for none
     */
    protected int getDefaultImageResId(){
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected int getPageSize() {
        // Page size used for incremental loading of the list.
        return 50;
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return this;
    }

    @Override
    public void refresh() {
        // Refreshing only cancels the running loader task; the stored data set is left as it is.
        cancelTask();
    }

    /**
     * getListType()
     * returns:
     * ListType indicating the type of list to display
     */
    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    /**
     * isItemPlaying()
     * Determine whether or not an item in the list is playing
     * Input parameters:
     * item - pointer to the list item
     * position - item position
     * returns:
     * true when the item is playing
     */
    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        // Playing and paused both count, but only when the current zone's source is a Qobuz track;
        // the row's Track is then matched to the session's current track by ID.
        if (!(playerManager.isPlaying(appConfig.getCurrentZone()) || playerManager.isPaused(appConfig.getCurrentZone()))) return false;

        if (playerManager.getSource(appConfig.getCurrentZone()) != PlaybackSource.QOBUZ_TRACK) return false;

        if (qobuzSession.getCurrentTrack() == null) return false;

        return ((Track) item.getData()).getID().equals(qobuzSession.getCurrentTrack().getID());
    }

    /**
     * getTrackSource()
     * returns:
     * source of the track obtained by overriding classes
     */
    protected TrackSource getTrackSource() {
        return TrackSource.OTHERS;
    }

    /**
     * Returns the {@link ContentType} of the service currently being accessed.
     * If the content being accessed is user favorites then
     * {@link ContentType#FAVORITE} is returned. If it is from
     * an album then {@link ContentType#ALBUM} is returned.
     *
     * @return the current content type.
     */
    protected ContentType getServiceContentType() {
        ContentType contentType = ContentType.NO_CONTENT;
        ListType listType = getListType();

        // Only favorite, album and playlist list types map to a content type; normal, now-playing
        // queue and playlist contents stay NO_CONTENT.
        switch (listType) {
            case TYPE_FAVORITE:
                contentType = ContentType.FAVORITE;
                break;
            case TYPE_ALBUM:
                contentType = ContentType.ALBUM;
                break;
            case TYPE_PLAYLIST:
                contentType = ContentType.PLAYLIST;
                break;
        }

        return contentType;
    }

    /**
     * getTrackDataSet()
     * returns:
     * the track data set held by the view model
     */
    public TrackDataSet getTrackDataSet() {
        return ((BrowseData) viewModel).trackData;
    }

    /**
     * setTrackDataSet()
     * Input parameters:
     * trackDataSet - pointer to the class for setting
     */
    public void setTrackDataSet(TrackDataSet trackDataSet) {
        ((BrowseData) viewModel).trackData = trackDataSet;
    }

    /**
     * mergeTrackDataSet()
     * Input parameters:
     * trackDataSet - pointer to the class to be aggregated
     */
    private void mergeTrackDataSet(TrackDataSet trackDataSet) {
        // A null page leaves the data unchanged; the first page is stored as it is, and later
        // pages are appended to a new data set.
        if (trackDataSet != null) {
            if (getTrackDataSet() != null) {
                TrackDataSet aggregateTrackDataSet = new TrackDataSet();
                aggregateTrackDataSet.setTotal(trackDataSet.getTotal());
                aggregateTrackDataSet.setOffset(trackDataSet.getOffset());
                // The merged set keeps total and offset from the newest page; for example 50
                // stored tracks plus a page of 50 at offset 50 gives 100 items with offset 50.
                Track[] aggregateTracks = org.apache.commons.lang3.ArrayUtils.addAll(getTrackDataSet().getItems(), trackDataSet.getItems());
                aggregateTrackDataSet.setItems(aggregateTracks);
                setTrackDataSet(aggregateTrackDataSet);
            } else {
                setTrackDataSet(trackDataSet);
            }
        }
    }

    /**
     * onItemClick()
     * Input parameters:
     * parent - parent instance
     * v - view instance
     * position - current position of the click
     * id - id of the clicked row
     * item - pointer to the selected item
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View v, int position, long id, ListItem item) {
        // Rows without data are ignored; otherwise the session's shuffle setting is used and the
        // current-track shortcut in startTrack applies.
        if (item != null && item.getData() != null) {
            playItem(position, item, qobuzSession.isShuffleEnabled(), false);
        }
    }

    /**
     * playItem()
     * Input parameters:
     * position - current position of the click
     * item - pointer to the selected item
     * shuffled - flag indicating whether the item needs to be shuffled
     * isPlayAll - flag to indicate if operation is being invoked from playAll menu item
     */
    protected void playItem(int position, ListItem item, boolean shuffled, boolean isPlayAll) {
        startTrack(position, (Track) item.getData(), shuffled, isPlayAll);
    }

    /**
     * startTrack()
     * Input parameters:
     * selectedPosition - current position of the click
     * selectedTrack - pointer to the selected track info
     * shuffled - flag indicating whether the item needs to be shuffled
     * isPlayAll - flag to indicate if operation is being invoked from playAll menu item
     */
    protected void startTrack(int selectedPosition, Track selectedTrack, boolean shuffled, boolean isPlayAll) {
        boolean isModifyingCurrentQueue = isModifyingCurrentQueue(selectedTrack);
        AppLog.debug(TAG, "startTrack - selectingAlreadyPlayingTrack: " + isModifyingCurrentQueue + ", mPlayTrackTask: " + playTrackTask);
        // Choosing the track that is already playing keeps the queue: only the shuffle setting is
        // applied and now playing is shown, with no new play task.
        if (!isPlayAll && isModifyingCurrentQueue) {
            //Make sure shuffle type isn't changing.
            qobuzSession.setShuffleEnabled(shuffled);
            showNowPlaying();
            return;
        }

        // When the list is only partly loaded and the source is OTHERS, the rest is fetched before
        // playing; for example 50 of 120 tracks loaded starts a load at offset 50 with limit 120.
        if (getTrackDataSet().getItemsCount() < getTrackDataSet().getTotal() &&
                getTrackSource() == TrackSource.OTHERS) {
            // The position and shuffle flag are stored in loadParams so the loader's result intent
            // can carry them back to onIncrementalLoadSuccess, which then starts playback.
            if (!isTaskRunning()) {
                loadParams.setPosition(selectedPosition);
                loadParams.setShuffled(shuffled);
                Intent showIntent = new Intent();
                showIntent.setAction("com.solrovia.playfi.qobuz.now_playing_loading_fragment");
                getLocalBroadcaster().sendBroadcast(showIntent);
                // Nothing happens if a load is already running, so repeated taps while loading do
                // not queue extra requests.
                executeTask(loadedCount, getTrackDataSet().getTotal());
            }
        } else {
            // Fully loaded lists, and search or queue sources, play at once from the tracks
            // already held.
            startPlayTask(selectedPosition, shuffled);
        }
    }

    /**
     * countLoadedItems()
     * Input parameters:
     * intent - intent containing the item result count
     * returns:
     * count of item result
     */
    @Override
    protected int countLoadedItems(Intent intent) {
        int result = 0;
        // Reads the ResultSet extra that AsyncLoaderTask puts in its success intent, merges it
        // into the view model and returns that page's track count, or 0 when it holds no tracks.
        if (intent.getSerializableExtra("ResultSet") instanceof TrackDataSet) {
            TrackDataSet trackDataSet = (TrackDataSet) intent.getSerializableExtra("ResultSet");
            mergeTrackDataSet(trackDataSet);
            if (trackDataSet.getItems() != null) result = trackDataSet.getItems().length;
        }

        return result;
    }

    /**
     * getListItems()
     * Input parameters:
     * object - loaded track data set
     * returns:
     * list of item results
     */
    @Override
    public List<ListItem> getListItems(Object object) {
        List<ListItem> tracks = new ArrayList<>();
        if (object instanceof TrackDataSet) {
            TrackDataSet trackDataSet = (TrackDataSet) object;
            Track[] trackList = trackDataSet.getItems();
            if (trackList != null) {
                for (Track track : trackList) {
                    if (track != null) {
                        String trackTitle = track.getTitle();
                        String artistName = track.getArtistName();
                        String albumName = track.getAlbumName();
                        String trackImage;
                        trackImage = track.getAlbumArtURI(Image.ImageSizeEnum.SMALL);
                        boolean availableForStreaming = track.isDisplayable();

                        ListItem listItem = null;
                        // The row layout depends on the list type: album art only for normal and
                        // favorite lists, a drag handle only for playlist contents.
                        switch (getListType()) {
                            case TYPE_NORMAL:
                            case TYPE_FAVORITE:
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                listItem.setImageUrl(trackImage);
                                break;
                            case TYPE_ALBUM:
                            case TYPE_NOW_PLAYING_QUEUE:
                            case TYPE_PLAYLIST:
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                break;
                            case TYPE_PLAYLIST_CONTENTS:
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON);
                                break;
                        }

                        if (listItem != null) {
                            // Album and playlist rows show only the artist; other rows show artist
                            // and album joined by joinArtistAlbum.
                            if (getListType() == ListType.TYPE_ALBUM || getListType() == ListType.TYPE_PLAYLIST) {
                                listItem.setSubtitle(artistName);
                            } else {
                                listItem.setSubtitle(joinArtistAlbum(artistName, albumName));
                            }
                            listItem.setTitle(trackTitle);
                            // Tracks not marked displayable are both dimmed and disabled.
                            listItem.setDimmed(!availableForStreaming);
                            listItem.setDisabled(!availableForStreaming);
                            // getDefaultImageResId supplies the row's menu resource, -1 by
                            // default.
                            listItem.setMenuResId(getDefaultImageResId());
                            // The Track is stored on the row so clicks, menus and isItemPlaying
                            // can read it back.
                            listItem.setData(track);

                            tracks.add(listItem);
                        }
                    }
                }
            }
        }

        return tracks;
    }

    /**
     * onTaskCleared()
     * Note on usage:
     * This override is needed to do some cleanup after the play task is executed.
     */
    @Override
    public void onTaskCleared(boolean executeTask) {
        // Clearing the reference lets startPlayTask start the next play task.
        playTrackTask = null;
    }

    /**
     * joinArtistAlbum()
     * Input parameters:
     * artist - artist string
     * album - album string
     * returns:
     * string with input artist and album merged as one
     */
    private String joinArtistAlbum(String artist, String album) {
        String artistAlbum;
        // Empty or null parts are dropped: "A" and "B" give "A / B", "A" and "" give "A", null and
        // "B" give "B", and both empty give "".
        if (artist != null && !artist.contentEquals("")) {
            if (album != null && !album.contentEquals("")) {
                artistAlbum = artist + " / " + album;
            } else {
                artistAlbum = artist;
            }
        } else if (album != null && !album.contentEquals("")) {
            artistAlbum = album;
        } else {
            artistAlbum = "";
        }

        return artistAlbum;
    }

/*************************************************
 ************** Android life cycle ****************
 **************************************************/

    /**
     * onOptionsItemSelected()
     * Overriding hook method for option menu events.
     * See base class documentation.
     *
     * @param item is the menu item selected by the operator.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Play commands run only once a data set exists, and every selected item is reported as
        // handled.
        if (getTrackDataSet() != null) {
            onPlayMenuItem(item);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getMenuResId();
        // With the default of -1 no menu is inflated.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    /**
     * onPrepareOptionsMenu()
     * Overriding hook method for triggered to display menu items.
     * See base class documentation.
     * Input parameters:
     * menu - Menu instance for setting up flags on the item for visibility
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem playAll = menu.findItem(R.id.playAll);
        MenuItem shuffle = menu.findItem(R.id.shuffle);
        MenuItem addToQueue = menu.findItem(R.id.addToPlayQueue);
        MenuItem playNext = menu.findItem(R.id.playNext);

        // The play, shuffle, add-to-queue and play-next items show only when at least one track is
        // loaded; findItem gives null for items the menu lacks, hence the null checks.
        boolean flag = getTrackDataSet() != null && getTrackDataSet().getItems() != null && getTrackDataSet().getItems().length != 0;

        if (playAll != null) playAll.setVisible(flag);
        if (shuffle != null) shuffle.setVisible(flag);
        if (addToQueue != null) addToQueue.setVisible(flag);
        if (playNext != null) playNext.setVisible(flag);

        super.onPrepareOptionsMenu(menu);
    }

    protected boolean isModifyingCurrentQueue(Track selectedTrack) {
        // Same zone and source checks as isItemPlaying, but the match uses the track id value and
        // a null track never matches.
        if (selectedTrack == null
                || !(playerManager.isPaused(appConfig.getCurrentZone()) || playerManager.isPlaying(appConfig.getCurrentZone())))
            return false;

        if (playerManager.getSource(appConfig.getCurrentZone()) != PlaybackSource.QOBUZ_TRACK) return false;

        if (qobuzSession.getCurrentTrack() == null) return false;

        return ((qobuzSession.getCurrentTrack().getTrackId() == selectedTrack.getTrackId()));
    }

    private void startPlayTask(int selectedPosition, boolean shuffled) {
        // Only one play task may be pending; a request made while one exists is dropped.
        if (playTrackTask == null) {
            Track[] tracks;
            int currentlyPlayingQueuePosition = selectedPosition;
            if (getTrackSource() == TrackSource.SEARCH) {
                // A search result plays on its own, as a one-track queue starting at position 0.
                tracks = new Track[]{getTrackDataSet().getItems()[selectedPosition]};
                currentlyPlayingQueuePosition = 0;
            } else {
                tracks = getTrackDataSet().getItems();
            }

            // The tracks are put in a new ArrayList for the task; the last flag tells it whether
            // the list is the play queue.
            playTrackTask = new PlayTrackTask(new ArrayList<>(Arrays.asList(tracks)),
                    getLocalBroadcaster(), this, shuffled, getTrackSource() == TrackSource.QUEUE);

            playTrackTask.execute(new Integer[]{currentlyPlayingQueuePosition});
        }
    }

    @Override
    public boolean onIncrementalLoadFailure(String requestId, Intent resultMessage) {
        AppLog.info(getLogTag(), "onIncrementalLoadFailure");
        // Failure is only logged.
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String requestId, Object data, Intent resultMessage, boolean anotherAsyncPending) {
        AppLog.info(getLogTag(), "onIncrementalLoadSuccess");
        int count = 0;
        if (data instanceof TrackDataSet) {
            TrackDataSet trackDataSet = (TrackDataSet) data;
            if (trackDataSet.getItems() != null) {
                // After a successful load the merged list is played from the position and shuffle
                // flag the loader echoed back in its intent.
                mergeTrackDataSet(trackDataSet);

                startPlayTask(resultMessage.getIntExtra("com.solrovia.playfi.qobuz.extra.track_position", 0),
                        resultMessage.getBooleanExtra("com.solrovia.playfi.qobuz.extra.is_shuffled", false));

                count = trackDataSet.getItemsCount();
                // Advances the offset the next load in startTrack will start from.
                loadedCount += count;
                itemsLoaded = true;
            }
        }

        return count;
    }

    @Override
    public void onIncrementalLoadCanceled(String requestId) {
        AppLog.info(getLogTag(), "onIncrementalLoadCanceled");
    }

    /**
     * Chooses row layout, subtitle format and content type for the list.
     */
    public enum ListType {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_FAVORITE,
        TYPE_NOW_PLAYING_QUEUE,
        TYPE_PLAYLIST,
        TYPE_PLAYLIST_CONTENTS,
    }

    /**
     * SEARCH plays a single track, QUEUE marks the play task as queue playback, and only OTHERS
     * loads the rest of the list before playing.
     */
    public enum TrackSource {
        SEARCH,
        QUEUE,
        OTHERS
    }

    /**
     * Fetches one range of tracks off the main thread and reports it as a local broadcast; its
     * inputs arrive through the WidgetCallback methods below before it runs.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void, QobuzErrorCode>
            implements WidgetCallback {

        private String successAction;
        private String failureAction;

        private LoadParams loadParams;
        private com.solrovia.playfi.sdk.qobuz.models.Error error;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager resultCallback;
        private QobuzSession session;
        private int offset;
        private int limit;
        private TrackDataSet resultSet;

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            QobuzErrorCode result = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                // The fetch runs on the object loadParams returns as the service, using the offset
                // and limit set through onCountChanged and onItemIdChanged.
                resultSet = loadParams.getService().fetchTracks(session, offset, limit,
                        loadParams.getSettings());
                if ((resultSet != null) && resultSet.getItems() != null && resultSet.getItems().length > 0) {
                    ContainerInfo containerInfo = loadParams.getContainerInfo();
                    if (containerInfo != null) {
                        // A blank container image falls back to the first track's medium album
                        // art.
                        String containerImageUrl = org.apache.commons.lang3.StringUtils.isBlank(containerInfo.getImageUrl()) ?
                                resultSet.getItems()[0].getAlbumArtURI(Image.ImageSizeEnum.MEDIUM) : containerInfo.getImageUrl();
                        for (Track track : resultSet.getItems()) {
                            // Only tracks without a container id get the container's name, id,
                            // image and content type; tracks that already have one keep theirs.
                            if (org.apache.commons.lang3.StringUtils.isBlank(track.getContainerId())) {
                                track.setContainerName(containerInfo.getName());
                                track.setContainerId(containerInfo.getId());
                                track.setContainerImageUrl(containerImageUrl);
                                track.setContentTypeString(containerInfo.getContentType());
                            }
                        }
                    }
                }
            } catch (QobuzException e) {
                // Only QobuzException is caught; its error code becomes the result and its error
                // object is kept for the failure intent.
                result = e.getErrorEnum();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent resultIntent = new Intent();
                resultIntent.setAction(successAction);
                resultIntent.putExtra("ResultSet", resultSet);
                resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.track_position", loadParams.getPosition());
                resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.is_shuffled", loadParams.isShuffled());

                boolean noMoreItems = false;
                if (resultSet != null) {
                    int itemsCount = resultSet.getItems() != null ? resultSet.getItems().length : 0;
                    // The end is reached when the page reaches the total or is empty; for example
                    // offset 100 with 20 items and total 120 gives 120 == 120, so NoMoreData is
                    // true.
                    noMoreItems = (itemsCount + resultSet.getOffset() == resultSet.getTotal()) || itemsCount == 0;
                }
                resultIntent.putExtra("NoMoreData", noMoreItems);
                resultCallback.sendBroadcast(resultIntent);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.setAction(failureAction);
                // The failure intent carries both the error object and the error code enum.
                resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", error);
                resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", errorCode);

                resultCallback.sendBroadcast(resultIntent);
            }
        }

        @Override
        public void onItemSelected(Object item) {
            // The value is cast to QobuzSession, matching the fragment's getTaskParam.
            session = (QobuzSession) item;
        }

        @Override
        public void onItemIdChanged(int itemId) {
            // The item id value is used as the fetch limit.
            this.limit = itemId;
        }

        @Override
        public void onCountChanged(int count) {
            // The count value is used as the fetch offset.
            this.offset = count;
        }

        @Override
        public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager resultCallback) {
            // All results, success or failure, are sent through this broadcaster.
            this.resultCallback = resultCallback;
        }

        @Override
        public void onMessageChanged(String message) {
            // The message value becomes the success action and the title value becomes the failure
            // action.
            successAction = message;
        }

        @Override
        public void onTitleChanged(String title) {
            this.failureAction = title;
        }

        @Override
        public void onDataChanged(Object newData) {
            // The data value is cast to LoadParams, matching the fragment's getTaskArgument.
            loadParams = (LoadParams) newData;
        }
    }
}
