/*
 * Loads Tidal tracks page by page, shows them as a list, and starts playback when a row is tapped.
 * Loading runs through the static AsyncLoaderTask named by getTaskClass, which receives its
 * settings through WidgetCallback setters. It calls the subclass's fetchTracks and broadcasts the
 * page, and handleLoadResult appends that page to the TrackResultSet in the ArtistViewModel.
 * getItems2 turns the set into rows whose layout follows getListType and whose dimming follows the
 * playing position. The fragment listens to player events between onResume and onPause, and
 * startTrack either opens the now-playing screen or runs a PlayTrackTask.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalListener;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.listeners.FragmentRefreshCallback;
import com.solrovia.playfi.tidal.ui.listeners.PagerListener;
import com.solrovia.playfi.tidal.tasks.PlayTrackTask;
import com.solrovia.playfi.tidal.results.ArtistViewModel;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This abstract fragment serves as the base class for other fragments that load and display lists of
 * tracks. This class provides the ability to start tracks.
 */
public abstract class AbsTracksFragment extends TidalTrackMenuFragment implements PlayerListener,
        FragmentRefreshCallback, AsyncTaskExecutorService.IncrementalLoadListener, LoadMoreListener,
        TidalListener {

    /**
     * Chooses the row layout in getItems2: album rows show no art and no subtitle, playlist rows
     * add the artist subtitle, and normal rows add both cover art and subtitle.
     */
    public enum ListType {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_PLAYLIST
    }

    /**
     * These three are set in onAttach and used by onResume, onPause and the playback checks, so
     * none of them is usable before the fragment is attached.
     */
    protected ApplicationSingleton appState;
    protected TidalManager tidalManager;
    private PlayerManager playerManager;

    /**
     * Non-null from the first started play until refresh clears it; while it is set,
     * startPlayTrackTask starts nothing.
     */
    private PlayTrackTask playTrackTask;

    private void launchNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        AppLog.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        // Removes the listener added in onResume, so player events reach onEvent only while the
        // fragment is resumed.
        playerManager.removeListener(this, appState.getCurrentZone());
    }

    @Override
    public void onResume() {
        AppLog.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        playerManager.addListener(this, appState.getCurrentZone());
    }

    @Override
    protected int getErrorLayoutId() {
        return -1;
    }

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    @Override
    protected Object getListData() {
        return ((ArtistViewModel) viewModel).trackResults;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected Object getTaskArgument() {
        // The args name this fragment as the source whose fetchTracks the loader task calls;
        // doInBackground also passes the args' extra to that call.
        LoaderArgs params = new LoaderArgs();
        params.setSource(this);
        return params;
    }

    @Override
    protected Object getTaskParam() {
        // A TidalManager, the type AsyncLoaderTask.onItemSelected expects for the manager it
        // passes to fetchTracks.
        return TidalManager.getInstance();
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        // Incremental load results are reported to this fragment's onIncrementalLoad methods.
        return this;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) view;
        // Subclasses change the empty message through getEmptyTextResId; the layout root must be a
        // TextView.
        textView.setText(getEmptyTextResId());
        return view;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // Reuses the failure intent, keeping its extras, under the shared load-failure action.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected void onRestoreState(Bundle savedState, String className) {
        // Do Nothing in this class. (Subclasses can do something if they wish)
    }

    @Override
    protected void onSaveState(Bundle outState, String className) {
        // Do Nothing in this class.  (Subclasses can do something if they wish)
    }

    @Override
    public void onAttach(Context activity) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
        playerManager = PlayerManager.getInstance();
        appState = ApplicationSingleton.getInstance();
        tidalManager = TidalManager.getInstance();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    public void refresh() {
        // Clearing playTrackTask lets the next tap start playback again. Outside the now-playing
        // queue, and only when no task is running, this calls executeTask with the current offset
        // and 50 and registers for Tidal events.
        playTrackTask = null;
        if (!isNowPlayingQueue() && !isTaskRunning()) {
            executeTask(offset, 50);
            tidalManager.registerListener(this);
        }
    }

    @Override
    public PagerListener createTrackFavoritesCallback() {
        return null;
    }

    @Override
    protected Class<? extends ViewModel> getDataClass() {
        return ArtistViewModel.class;
    }

    @Override
    public void onLoadMore() {
        // A load-more request cancels any running load task.
        cancelTask();
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    /**
     * This method gets the type of list being displayed.  By default, the type is ListType.TYPE_NORMAL.
     * If the type of list is an album or a playlist, this method should be overridden and return
     * the respective type.
     *
     * @return TYPE_NORMAL
     */
    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Tracks_Found;
    }

    @Override
    protected boolean isCurrentlyPlaying(ListItem listItem, int position) {
        // A row counts as playing only while the current zone is playing or paused from Tidal with
        // a known current track. In the queue both id and position must match: if track 7 sits at
        // positions 2 and 5 and the current index is 5, only row 5 is marked. Elsewhere any row
        // with the same id is marked, and collection mode marks none.
        boolean isCurrentlyPlaying = false;
        if ((PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) ||
                PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()))
                && PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.TIDAL_MEDIA
                && TidalManager.getInstance().getCurrentTrack() != null) {
            // Row data is a Track, as set in getItems2.
            Track mList = (Track) listItem.getData();
            if (isNowPlayingQueue()) {
                if (mList.getId() == TidalManager.getInstance().getCurrentTrack().getId()
                        && TidalManager.getInstance().getCurrentTrackIndex() == position) {
                    isCurrentlyPlaying = true;
                }
            } else {
                if (!isCollectionMode() && mList.getId() == TidalManager.getInstance().getCurrentTrack().getId()) {
                    isCurrentlyPlaying = true;
                }
            }
        }
        return isCurrentlyPlaying;
    }

    protected int getItemMenuResId() {
        return R.menu.tidal_track_list_item_menu;
    }

    /**
     * These container defaults are stamped onto tracks outside the queue in getItems2 and in
     * onIncrementalLoadSuccess, and are passed to PlayTrackTask; subclasses can override them.
     */
    protected ContentType getContentType() {
        return ContentType.NO_CONTENT;
    }

    protected String getContainerId() {
        return "";
    }

    protected String getContainerImageUrl() {
        return "";
    }

    protected String getContainerName() {
        return "";
    }

    /**
     * Fetches one page of the tracks that this screen lists; the loader task calls it off the main
     * thread with the extra that the screen put in its loader arguments.
     */
    public abstract TrackResultSet fetchTracks(TidalManager tidalManager, int offset, int limit, Object extra) throws TidalException;

    public TrackResultSet getTrackResultSet() {
        return ((ArtistViewModel) viewModel).trackResults;
    }

    @Override
    protected Drawable getNavigationIcon() {
        TypedValue typedValue = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int iconID = typedValue.resourceId;
        return ApplicationSingleton.combineArtDrawables(getHostContext(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                iconID);
    }

    /**
     * True switches this class into queue behaviour. refresh loads nothing, rows are matched by
     * position, earlier rows are dimmed, and player events reload or close the screen.
     */
    protected boolean isNowPlayingQueue() {
        return false;
    }

    /**
     * True stops rows from being marked as playing and makes each delivered page invalidate the
     * options menu.
     */
    protected boolean isCollectionMode() {
        return false;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position,
                               long id, ListItem listItem) {
        if (listItem != null && listItem.getData() instanceof Track) {
            // Tracks that do not allow streaming ignore taps.
            boolean isTrackAvailable = ((Track) listItem.getData()).isAllowStreaming();
            if (isTrackAvailable) {
                startTrack(position, listItem);
            }
        }
    }

    /**
     * The intent must carry a non-null ResultSet; it is dereferenced on both branches. When a set
     * is already stored, a new set takes the total and offset from the new page, the ETag from the
     * stored set, and tracks from org.apache.commons.lang3.ArrayUtils.a. The return value counts only the new page, and is
     * 0 when it has no tracks.
     */
    @Override
    protected int handleLoadResult(Intent result) {
        TrackResultSet trackResultSet = (TrackResultSet) result
                .getSerializableExtra("ResultSet");
        if (getTrackResultSet() != null) {
            TrackResultSet set = new TrackResultSet();
            set.setTotalNumberOfItems(trackResultSet.getTotalNumberOfItems());
            set.setOffset(trackResultSet.getOffset());
            Track[] tracks = (Track[]) org.apache.commons.lang3.ArrayUtils.addAll(getTrackResultSet().getTracks(),
                    trackResultSet.getTracks());
            set.setTracks(tracks);
            set.setEtag(getTrackResultSet().getETag());
            setTrackResultSet(set);
        } else {
            setTrackResultSet(trackResultSet);
        }

        Track[] tracksResult = trackResultSet.getTracks();
        // In queue mode, a page without a track array closes the now-playing and queue screen by
        // broadcast.
        if (isNowPlayingQueue()
                && (tracksResult == null)) {
            Intent popNowPlaying = new Intent();
            popNowPlaying
                    .setAction("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment");
            getBroadcaster().sendBroadcast(popNowPlaying);
        }

        // Collection mode refreshes the options menu after each page, when a host activity is
        // attached.
        if (isCollectionMode() && getHostActivity() != null) {
            getHostActivity().invalidateOptionsMenu();
        }
        return tracksResult != null ? tracksResult.length : 0;
    }

    /**
     * Starts the track at index <code>position</code> of the list <code>item</code>.
     *
     * @param position index (zero-based) of the track within the result set.
     * @param item     The ListItem associated with the track that should be played.
     */
    protected void startTrack(int position, ListItem item) {
        PlayerManager playerManager = PlayerManager.getInstance();

        // Track we are selecting to play
        Track track = (Track) item.getData();

        // Same playing test as isCurrentlyPlaying without the collection-mode rule. The tapped
        // track counts as already playing when the zone plays or pauses Tidal and its id matches
        // the current track; in the queue, its position must match the current index too.
        boolean selectingAlreadyPlayingTrack = (playerManager.isPaused(appState.getCurrentZone())
                || playerManager.isPlaying(appState.getCurrentZone()))
                && playerManager.getPlaybackSource(appState.getCurrentZone()) == PlaybackSource.TIDAL_MEDIA
                && tidalManager.getCurrentTrack() != null
                && (isNowPlayingQueue()
                ? track.getId() == tidalManager.getCurrentTrack().getId()
                && tidalManager.getCurrentTrackIndex() == position
                : track.getId() == TidalManager.getInstance().getCurrentTrack().getId());

        AppLog.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: "
                + selectingAlreadyPlayingTrack
                + ", mPlayTrackTask: " + playTrackTask);
        // Tapping the playing track opens the now-playing screen instead of restarting it.
        // Otherwise the whole stored list is copied into a new list and the task starts at
        // position, so the stored set and its track array must be present.
        if (!selectingAlreadyPlayingTrack) {
            List<Track> tracks = new ArrayList<>(Arrays.asList(getTrackResultSet().getTracks()));
            startPlayTrackTask(tracks, position);
        } else {
            launchNowPlaying();
        }
    }

    /**
     * At most one play task runs per fragment until refresh clears it, so repeated taps are
     * dropped.
     */
    private void startPlayTrackTask(List<Track> tracks, int position) {
        if (playTrackTask == null) {
            playTrackTask = new PlayTrackTask(tracks,
                    getContainerName(),
                    getContainerId(),
                    getContainerImageUrl(),
                    getContentType(),
                    isNowPlayingQueue(),
                    getBroadcaster(),
                    this);

            playTrackTask.execute(position);
        }
    }

    @Override
    public void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
        // A Tidal play start in the current zone makes the queue screen drop its stored set and
        // call loadFirstPage. Other screens only redraw, so the playing mark moves to the new
        // track.
        if (zone == appState.getCurrentZone()
                && source == PlaybackSource.TIDAL_MEDIA
                && event == PlayerEvent.PLAY_STARTED) {
            if (isNowPlayingQueue()) {
                setTrackResultSet((TrackResultSet) null);
                loadFirstPage();
            } else {
                notifyItemsChanged(false);
            }
        } else if (isNowPlayingQueue() && getTrackResultSet() != null
                && getTrackResultSet().getTracks() != null
                && tidalManager.getCurrentTrackIndex() ==
                (getTrackResultSet().getTracks().length - 1)
                && zone == appState.getCurrentZone()
                && source == PlaybackSource.TIDAL_MEDIA
                && event == PlayerEvent.END_OF_TRACK && !playerManager.isPlaying(zone)
                && !playerManager.isPaused(zone)) {
            // Reached only in queue mode, when the current index is the last stored track (index
            // 11 of 12 tracks, say) and an end-of-track event leaves the current zone neither
            // playing nor paused. It shows a short toast and closes the queue screen by broadcast.
            if (isNowPlayingQueue()) {
                Toast.makeText(getHostActivity().getApplicationContext(),
                        R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
                Intent popNowPlaying = new Intent();
                popNowPlaying
                        .setAction("com.solrovia.playfi.tidal.pop_now_playing_queue_fragment");
                getBroadcaster().sendBroadcast(popNowPlaying);
            }
        }
    }

    @Override
    protected List<ListItem> getItems2(Object listResult) {
        ArrayList<ListItem> itemArrayList = new ArrayList<>();
        // A null result gives an empty list; null tracks in the array are skipped.
        if (listResult != null) {
            TrackResultSet trackResultSet = (TrackResultSet) listResult;
            Track[] itemsArray = trackResultSet.getTracks();
            int numberOfItems = itemsArray != null ? itemsArray.length : 0;

            // The playing position and stopped state are read once for the whole pass, so every
            // row is judged against the same state.
            int playingTrackListPosition = tidalManager.getCurrentTrackIndex();
            Zone zone = appState.getCurrentZone();
            boolean currentlyNotPlaying = !playerManager.isPlaying(zone)
                    && !playerManager.isPaused(zone);

            for (int i = 0; i < numberOfItems; i++) {
                Track track = itemsArray[i];
                if (track != null) {
                    String trackName = track.getTitle();
                    boolean trackAvailable = track.isAllowStreaming();
                    String artistName = track.getArtistsName();
                    String albumCoverImageUrl = TidalImageUrls.getImageUrl(track.getCover(),
                                    TidalImageUrls.ImageType.TYPE_ALBUM,
                                    TidalImageUrls.ImageSize.SIZE_SMALL);

                    ListItem listItem = null;
                    switch (getListType()) {
                        case TYPE_ALBUM:
                            listItem = new ListItem(ListItemLayout.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                            break;
                        case TYPE_PLAYLIST:
                            listItem = new ListItem(ListItemLayout.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            listItem.setSubtitle(artistName);
                            break;
                        case TYPE_NORMAL:
                            listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            listItem.setImageUrl(albumCoverImageUrl);
                            listItem.setSubtitle(artistName);
                            break;
                    }
                    if (listItem != null) {
                        listItem.setTitle(trackName);
                        if (isNowPlayingQueue() && trackAvailable) {
                            // In the queue, an available track is dimmed and disabled when nothing
                            // plays or it lies before the playing one. With index 3 and playback
                            // running, rows 0 to 2 are dimmed and rows 3 onward stay enabled; once
                            // stopped, all of them are dimmed. Unavailable tracks are dimmed
                            // everywhere.
                            boolean valid = currentlyNotPlaying || i < playingTrackListPosition;
                            listItem.setDimmed(valid);
                            listItem.setDisabled(valid);
                        } else {
                            listItem.setDimmed(!trackAvailable);
                            listItem.setDisabled(!trackAvailable);
                        }
                        listItem.setMenuResId(getItemMenuResId());
                        // Outside the queue, the Track objects kept in the view model are updated
                        // in place with this screen's container details before being attached to
                        // rows.
                        if (!isNowPlayingQueue()) {
                            track.setContainerName(getContainerName());
                            track.setContainerId(getContainerId());
                            track.setContainerImageUrl(getContainerImageUrl());
                            track.setContentTypeString(getContentType().getTypeString());
                        }
                        listItem.setData(track);

                        itemArrayList.add(listItem);
                    }
                }
            }
        }
        return itemArrayList;
    }

    public void setTrackResultSet(TrackResultSet trackResultSet) {
        ((ArtistViewModel) viewModel).trackResults = trackResultSet;
    }

    @Override
    public boolean onIncrementalLoadFailure(String callerActionName, Intent intent) {
        AppLog.info(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String callerActionName, Object newData, Intent intent, boolean lastPage) {
        AppLog.info(getLogTag(), "onIncrementalLoadSuccess");
        TrackResultSet trackResultSet;
        // Only a TrackResultSet with a track array counts. Each track gets this screen's container
        // details and the page is appended to TidalManager's tracks. A page of 20 appends 20 and
        // returns 20; anything else returns 0.
        if (newData != null && newData instanceof TrackResultSet) {
            trackResultSet = (TrackResultSet) newData;
            if (trackResultSet.getTracks() != null) {
                for (Track track : trackResultSet.getTracks()) {
                    track.setContainerId(getContainerId());
                    track.setContainerName(getContainerName());
                    track.setContainerImageUrl(getContainerImageUrl());
                    track.setContentTypeString(getContentType().getTypeString());
                }
                TidalManager.getInstance()
                        .appendTracks(Arrays.asList(trackResultSet.getTracks()));
                return trackResultSet.getTracks().length;
            }
        }
        return 0;
    }

    @Override
    public void onIncrementalLoadCanceled(String callerActionName) {
        AppLog.info(getLogTag(), "onIncrementalLoadCanceled");
    }

    /**
     * Static, so it holds no fragment reference; everything arrives through the setters below. All
     * of them must run before execution, since doInBackground uses params and tidalManager, and
     * onPostExecute uses callback and both action names. offset and limit stay 0 unless set.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void, TidalResultCode> implements WidgetCallback {

        private TrackResultSet result;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;
        private String error;
        private LoaderArgs params;
        private String successAction;
        private String errorAction;
        private int offset;
        private int limit;
        private TidalManager tidalManager;

        /**
         * Each setter fills one field regardless of its name. onItemSelected sets the manager,
         * onCountChanged the offset, onItemIdChanged the limit, and onMessageChanged the success
         * action. onTitleChanged sets the error action, onEventReceived the broadcaster and
         * onDataChanged the loader args.
         */
        @Override
        public void onItemSelected(Object data) {
            tidalManager = (TidalManager) data;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            TidalResultCode returnCode = TidalResultCode.SUCCESS;
            try {
                // Runs on the worker thread. A TidalException becomes a result code, leaving
                // result null and setting error.
                result = params.getSource().fetchTracks(tidalManager, offset, limit, params.getExtra());
            } catch (TidalException e) {
                returnCode = e.getErrorEnum();
                error = e.getError();
            }
            return returnCode;
        }

        @Override
        public void onCountChanged(int count) {
            offset = count;
        }

        @Override
        public void onMessageChanged(String msg) {
            successAction = msg;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            if (resultCode == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", result);
                Track[] tracksArray = result.getTracks();
                int numberOfTracks = tracksArray != null ? tracksArray.length : 0;
                // Unlike the album loader, an empty page also ends paging. Offset 40 with 0 tracks
                // and a total of 50 still sets NoMoreData, as does offset 40 with 10 tracks and a
                // total of 50.
                intent.putExtra("NoMoreData",
                        (result.getOffset() + numberOfTracks) == result
                                .getTotalNumberOfItems() || numberOfTracks == 0);
                callback.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(errorAction);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", resultCode);
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                callback.sendBroadcast(intent);
            }
        }

        @Override
        public void onItemIdChanged(int value) {
            limit = value;
        }

        @Override
        public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager event) {
            callback = event;
        }

        @Override
        public void onTitleChanged(String msg) {
            errorAction = msg;
        }

        @Override
        public void onDataChanged(Object data) {
            params = (LoaderArgs) data;
        }
    }
}
