/*
 * Coordinates KKBox track loading and playback behind one lazily created instance. A play request
 * goes through playTracks, which is gated by a FREE/BUSY state and starts either a PlayTracksTask
 * or a PlayStationTask. When that task finishes, onPlaybackComplete frees the state and, for
 * non-silent track playback, enqueues paged loading through the bound player service. Each page is
 * fetched by AsyncLoaderTask through loadTracks and broadcast as an intent, and pages that reach
 * onResultChunk are queued on background threads. initCache must run before any cache method, and
 * the player service is bound and unbound only through ensurePlayerService and
 * releasePlayerService.
 */
package com.solrovia.playfi.kkbox;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.kkbox.data.KKBoxCache;
import com.solrovia.playfi.kkbox.data.KKBoxItem;
import com.solrovia.playfi.kkbox.playback.PlayStationTask;
import com.solrovia.playfi.kkbox.playback.PlayTracksTask;
import com.solrovia.playfi.kkbox.ui.PlaylistRef;
import com.solrovia.playfi.kkbox.ui.UiHelper;
import com.solrovia.playfi.kkbox.ui.callbacks.PlaybackCallback;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListController;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListDataSource;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxListener;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.PlaybackListener;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.AsyncServiceHelper;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BaseAsyncTask;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *  This class provides several utility methods for interacting with the KKBOX SDK
 */
public class KKBoxSingleton implements KKBoxListener, PlaybackCallback, PlaybackListener, AsyncTaskExecutorService.IncrementalLoadListener {
    /**
     * Stays null until initCache runs, so getPlaylists and clearCache depend on that call having
     * happened first.
     */
    KKBoxCache cache;
    /**
     * This one manager is used for registration, queueing in TrackListRunnable, and as the
     * provider passed to enqueued loader tasks.
     */
    KKBoxManager kkboxApi = KKBoxManager.getInstance();
    private UiHelper uiHelper;
    private AsyncServiceHelper playerService;
    static final String TAG = "KKBox";
    /**
     * These fields are saved by a TRACK play request and read later in onPlaybackComplete and
     * onPlayerReady to drive follow-up loading.
     */
    private Class<? extends WidgetCallback> targetClass;
    private int position;
    private TrackListController request;
    private boolean silent;
    private PlayFiDevice2 controller;
    private List<PlayFiDevice2> queue;
    /**
     * Gates playTracks so that only one request is processed at a time; it becomes BUSY when a
     * task starts and FREE again in onPlaybackComplete.
     */
    private PlayState state = PlayState.FREE;

    /**
     * This class represents the status of the playback controller
     */
    private enum PlayState {
        /**
         * Playback is not currently under way
         */
        FREE,

        /**
         * Playback is in progress or has been enqueued to start
         */
        BUSY
    }

    /**
     * This method provides access to the KKBoxSingleton singleton
     *
     * @return the KKBoxSingleton singleton object
     */
    public static synchronized KKBoxSingleton getInstance() {
        // The holder class is initialized on first access, so the instance and its listener
        // registration are created lazily and only once.
        return KKBoxSingleton.InstanceHolder.INSTANCE;
    }

    private KKBoxSingleton() {
        // Registers for manager callbacks as soon as the single instance is built.
        kkboxApi.registerListener(this);
    }

    @Override
    public int onResultChunk(String requestId, Object result, Intent intent, boolean noMoreData) {
        AppLog.debug(TAG, "onIncrementalLoadSuccess() called...");
        if(result != null && result instanceof TrackDataSet) {
            TrackDataSet dataSet = (TrackDataSet) result;

            if(dataSet.getTracks() != null) {
                List<Track> tracks = Arrays.asList(dataSet.getTracks());
                // Each chunk gets its own thread, so the caller returns at once while queueTracks
                // runs.
                new Thread(new TrackListRunnable(this, tracks)).start();

                return tracks.size();
            }
        }

        return 0;
    }

    @Override
    public void onTaskCleanup(String requestId) {
        AppLog.info(TAG, "onIncrementalLoadCanceled");
    }

    private static class InstanceHolder {
        private static final KKBoxSingleton INSTANCE = new KKBoxSingleton();
    }

    /**
     * The service is created and bound at most once; later calls reuse it until
     * releasePlayerService clears it.
     */
    private void ensurePlayerService(){
        if(playerService == null){
            playerService = new AsyncServiceHelper();
            playerService.bind();
        }
    }

    /**
     * This action and the failure action are passed to enqueueTask, and the loader task later puts
     * them on its result intents.
     */
    private String getSuccessAction(){
        return "com.solrovia.playfi.kkbox.extra.incremental_success";
    }

    private String getFailureAction(){
        return "com.solrovia.playfi.kkbox.extra.incremental_failure";
    }

    /**
     * Nulling the field after unbinding lets ensurePlayerService bind a fresh helper next time,
     * and makes the null checks in the callbacks skip work.
     */
    private void releasePlayerService(){
        if(playerService != null){
            playerService.unbind();
            playerService = null;
        }
    }

    public List<KKBoxItem> getPlaylists() {
        return cache.getItems();
    }

    public Class<? extends WidgetCallback> getLoaderClass(){
        return AsyncLoaderTask.class;
    }

    @Override
    public boolean shouldRetry(String taskId, Intent result){
        return false;
    }

    public UiHelper getUiHelper() {
        if(uiHelper == null) {
            uiHelper = UiHelper.create();
        }

        return uiHelper;
    }

    /** The name under which the screens ask for {@link #getUiHelper()}. */
    public UiHelper getSession() {
        return getUiHelper();
    }

    @Override
    public void onPlayerReady() {
        if(playerService != null)
            playerService.cancelTasks(targetClass);
    }

    /**
     * Returns null here and is passed to enqueueTask as the container name; subclasses may
     * override it.
     */
    protected String getContainerName(){
        return null;
    }

    /**
     * Returning this routes loaded chunks back to onResultChunk and onTaskCleanup.
     */
    protected AsyncTaskExecutorService.IncrementalLoadListener getLoadListener(){
        return this;
    }

    public List<PlayFiDevice2> getQueue() {
        return queue;
    }

    public PlayFiDevice2 getController() {
        return controller;
    }

    /**
     * All of its inputs arrive through the WidgetCallback setters below, which are reused as
     * parameter setters. They must all be called before the task runs; publishResult, for
     * instance, uses the request and the broadcaster without null checks.
     */
    public static class AsyncLoaderTask extends BaseAsyncTask<Void, Void, KKBoxErrorCode>  implements WidgetCallback {
        private KKBoxManager api;
        private int limit;
        private int offset;
        private TrackListController playerRequest;
        private LocalBroadcastManager broadcastManager;
        private TrackDataSet trackData;
        private String successAction;
        private String failureAction;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        @Override
        public void onItemIdChanged(int id) {
            // The value delivered as an item id becomes the page size.
            limit = id;
        }

        @Override
        public void onItemSelected(Object provider) {
            api = (KKBoxManager) provider;
        }

        @Override
        public void onCountChanged(int items) {
            // The value delivered as a count becomes the start offset of the page.
            offset = items;
        }

        @Override
        public void onEventReceived(LocalBroadcastManager bcastManager) {
            broadcastManager = bcastManager;
        }

        @Override
        public void onDataChanged(Object request) {
            playerRequest = (TrackListController) request;
        }

        @Override
        public void onMessageChanged(String success) {
            successAction = success;
        }

        @Override
        public void onTitleChanged(String failure) {
            failureAction = failure;
        }

        @Override
        protected KKBoxErrorCode loadInBackground(Void... voids) {
            KKBoxErrorCode errorCode = KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                trackData = KKBoxSingleton.loadTracks(api, offset, limit,playerRequest);
            } catch (KKBoxException e) {
                errorCode = e.getErrorEnum();
                error = e.getError();
            }
            return errorCode;
        }

        @Override
        protected void publishResult(KKBoxErrorCode errorCode) {
            Intent resultIntent = new Intent();
            if(errorCode == KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                resultIntent.setAction(successAction);
                resultIntent.putExtra("ResultSet", trackData);
                resultIntent.putExtra("com.solrovia.playfi.kkbox.extra.track_position", this.playerRequest.getTrackPosition());
                resultIntent.putExtra("com.solrovia.playfi.kkbox.extra.is_shuffled", playerRequest.isShuffled());

                int trackCount = 0;
                if (trackData != null && trackData.getTracks() != null) {
                    trackCount = trackData.getTracks().length;
                }

                // Because && binds tighter than ||, a page is the last one when it is empty, when
                // the summary exists and count plus paging offset equals the total, or when paging
                // has no next link. For example, 20 tracks at offset 40 with a total of 60 gives
                // 60 == 60, so NoMoreData is true.
                boolean isLastPage = trackCount == 0 || trackData.getSummary() != null && (trackCount + trackData.getPaging().getOffset()) == trackData.getSummary().getTotal() ||
                        (trackData.getPaging() != null && trackData.getPaging().getNext() == null);

                resultIntent.putExtra("NoMoreData", isLastPage);
            } else {
                resultIntent.setAction(failureAction);
                resultIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                resultIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
            }
            // The intent is passed to the LocalBroadcastManager instance supplied through onEventReceived.
            broadcastManager.sendBroadcast(resultIntent);
        }

    }

    /**
     * This method is responsible for loading the various tracks
     *
     * @param provider  the api instance
     * @param offset    the point to start loading
     * @param limit     the maximum number of items to load
     * @param request   the list request
     * @return          the data requested
     * @throws KKBoxException   throws exception is anything goes wrong
     */
    public static TrackDataSet loadTracks(KKBoxManager provider, int offset, int limit, Object request) throws KKBoxException {
        TrackDataSet tracks = null;
        TrackListController playerRequest = (TrackListController) request;
        if(playerRequest != null){
            switch(playerRequest.getSource()){
                case ALBUM:
                    tracks = provider.getAlbumTracks(String.valueOf(playerRequest.getContainerId()), limit, offset);
                    break;
                case SONG:
                    tracks = provider.getSongTracks(limit, offset);
                    break;
                case SEARCH:
                    // The first search page reuses results already held by the request instead of
                    // querying again.
                    if(offset == 0){
                        tracks = playerRequest.getSearchResults();
                    } else {
                        int[] category = new int[1];
                        // The search is restricted to a single category, the ordinal of TRACK.
                        category[0] = KKBoxPlayRequest.ContentType.TRACK.ordinal();
                        // Later search pages re-query using the container id as the search text.
                        SearchDataSet searchDataSet = provider.search(String.valueOf(playerRequest.getContainerId()), category, limit, offset);
                        if(searchDataSet != null)
                            tracks = searchDataSet.getTrackDataSet();
                    }
                    break;
                case PLAYLIST:
                    tracks = loadPlaylistTracks(provider, playerRequest, limit, offset);

                    break;
            }

            // Search results are returned untouched, while tracks from every other source are
            // tagged with their provider, playlist type and container details.
            if(playerRequest.getSource() != TrackListDataSource.SEARCH && tracks != null && tracks.getTracks() != null){
                String artUrl = playerRequest.getArtUrl();
                // When f_2.a reports true for the request's art URL, the medium image from the
                // data set's album art is used instead.
                if(StringUtils.isBlank(artUrl))
                    artUrl = ImageUtility.getImageUrl(tracks.getAlbumArtImages(), ImageSize.MEDIUM);

                for(Track track : tracks.getTracks()){
                    // A null source or playlist type is stored as an empty key rather than null.
                    track.setTracksProvider(playerRequest.getSource() != null ? playerRequest.getSource().getKey() : "");
                    track.setPlaylistTrackType(playerRequest.getPlaylistType() != null ? playerRequest.getPlaylistType().getKey() : "");
                    track.setContainerId((String)playerRequest.getContainerId());
                    track.setContainerName(playerRequest.getContainerName());
                    track.setContainerArtUrl(artUrl);
                }
            }


        }

        return tracks;
    }

    public void clearCache() {
        cache.clear();
    }

    public void loadAsync(String query) {
        // Returns at once; TrackLoader runs with this instance and the query on a new thread.
        new Thread(new TrackLoader(this, query)).start();
    }

    /**
     * This method manages loading the proper playlist type
     *
     * @param provider The API
     * @param request   The list request
     * @param limit     The maximum number of items to load
     * @param offset    The point to start loading data
     * @return          The data set requested
     * @throws KKBoxException   throws exception if loading fails
     */
    private static TrackDataSet loadPlaylistTracks(KKBoxManager provider, TrackListController request, int limit, int offset) throws KKBoxException {
        TrackDataSet tracks = null;
        switch (request.getPlaylistType()) {
            case COLLECTED_PLAYLISTS:
            case SEARCHED_PLAYLISTS:
            case DEFAULT:
                tracks = provider.getPlaylistTracks(String.valueOf(request.getContainerId()), limit, offset);
                break;
            case MY_PLAYLIST:
                tracks = provider.getMyPlaylistTracks(String.valueOf(request.getContainerId()), limit, offset);
                break;
            case NEW_HITS_PLAYLIST:
                TrackPlaylistDataSet newHits = provider.getNewHitsPlaylist(String.valueOf(request.getContainerId()));
                if(newHits != null)
                    tracks = newHits.getTrackDataSet();
                break;
        }

        return tracks;
    }

    @Override
    public void release(){
        releasePlayerService();
    }

    public void initCache(Context context) {
        // Only the first call creates and loads the cache; later calls ignore the context they
        // pass.
        if(cache == null)
        {
            cache = new KKBoxCache(context);
            cache.load();
        }
    }

    /**
     * This method plays a list of KKBOX tracks or a KKBOX radio station.
     *
     * @param manager       The broadcast manager
     * @param tracks        The tracks to enqueue. May be null if only playing a radio station.
     * @param station       The radio station to enqueue. May be null if only playing tracks.
     * @param offset        The offset to prepare the queue.
     * @param position      The position to save.
     * @param target        The {@link WidgetCallback} to deliver callbacks
     * @param request       The corresponding {@link TrackListController} object.
     * @param requestType   The {@link KKBoxPlayRequest.PlayRequestType} for the request.
     * @param shuffled      Whether to shuffle the queue
     * @return              true if the playback is processing, false otherwise.
     */
    public boolean play(LocalBroadcastManager manager, ArrayList<Track> tracks, Station station, int offset, int position, Class<? extends WidgetCallback> target, TrackListController request, KKBoxPlayRequest.PlayRequestType requestType, boolean shuffled) {
        // Defaults quiet to true, so playback started through this overload never triggers
        // follow-up loading in onPlaybackComplete.
        return startPlayback(manager, tracks, station, offset, position, target, request, requestType, shuffled, true);
    }

    /**
     * This method plays a list of KKBOX tracks or a KKBOX radio station.
     *
     * @param manager       The broadcast manager
     * @param tracks        The tracks to enqueue. May be null if only playing a radio station.
     * @param station       The radio station to enqueue. May be null if only playing tracks.
     * @param offset        The offset to prepare the queue.
     * @param position      The position to save.
     * @param target        The {@link WidgetCallback} to deliver callbacks
     * @param request       The corresponding {@link TrackListController} object.
     * @param requestType   The {@link KKBoxPlayRequest.PlayRequestType} for the request.
     * @param shuffled      Whether to shuffle the queue
     * @param quiet         Whether to play the tracks quietly
     * @return              true if the playback is processing, false otherwise.
     */
    public boolean startPlayback(LocalBroadcastManager manager, ArrayList<Track> tracks, Station station, int offset, int position, Class<? extends WidgetCallback> target, TrackListController request, KKBoxPlayRequest.PlayRequestType requestType, boolean shuffled, boolean quiet) {
        // When the state is already BUSY, the request is refused with false and no field changes.
        boolean isProcessingPlay = state.equals(PlayState.FREE);

        if(isProcessingPlay) {
            switch (requestType) {
                case TRACK:
                    // A track request binds the service and saves position, quiet flag, target and
                    // request for onPlaybackComplete, then marks BUSY before the task starts so
                    // that a concurrent call is refused.
                    ensurePlayerService();
                    this.position = position;
                    this.silent = quiet;
                    this.targetClass = target;
                    this.request = request;
                    setState(PlayState.BUSY);
                    // The offset is the task's only argument; passing this lets the task report
                    // back through onPlaybackComplete.
                    new PlayTracksTask(tracks, manager, this, shuffled).execute(new Integer[]{offset});
                    break;
                case RADIO:
                    // Radio releases the service, so the later radio branch of onPlaybackComplete
                    // and onPlayerReady find no service and skip cancelling; targetClass keeps its
                    // earlier value.
                    releasePlayerService();
                    this.silent = quiet;
                    setState(PlayState.BUSY);
                    new PlayStationTask(station, manager, this).execute(new Integer[]{});
                    break;
                default:
                    // Any other request type returns false before the state is changed, so the
                    // state stays FREE.
                    return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public void onPlaybackComplete(KKBoxPlayRequest.PlayRequestType requestType, PlayerError error) {
        // Freeing the state first lets a new play request be accepted even when follow-up loading
        // is skipped.
        setState(PlayState.FREE);

        // Loading continues only after error-free track playback with a target and quiet set to
        // false. It starts at the saved position with pages of 20, and the listener is registered
        // again first.
        if(requestType == KKBoxPlayRequest.PlayRequestType.TRACK && error == PlayerError.NO_ERROR && targetClass != null && !silent) {
            kkboxApi.registerListener(this);
            if(playerService != null)
                playerService.enqueueTask(position, 20, targetClass, getSuccessAction(), getFailureAction(), kkboxApi, getContainerName(), getLoadListener(), request, true, true);

        } else if(requestType == KKBoxPlayRequest.PlayRequestType.RADIO && playerService != null && targetClass != null){
            // For radio the pending loader tasks for the old target are cancelled, but only while
            // a service is still bound.
            playerService.cancelTasks(targetClass);
        }
    }

    private void setState(PlayState newState) {
        state = newState;
    }

    /**
     * Sets the controller and zone list
     *
     * @param controller    The controller audio should be delivered to
     * @param devices       The complete list of devices.
     */
    public void setController(PlayFiDevice2 controller, List<PlayFiDevice2> devices){
        // Both references are stored as given; later changes to the passed list show through
        // getQueue.
        this.controller = controller;
        this.queue = devices;
    }

    /**
     * This method serializes the metadata
     *
     * @param metadata  The metadata to serialize.
     * @return          The serialized String
     */
    public String serializeMetadata(Object metadata){
        // A Station is written in full, while any other object is cast to Track and only its
        // provider and playlist track type are kept in a PlaylistRef.
        Gson gson = new Gson();
        String serializedData;

        if(metadata instanceof Station){
            serializedData = gson.toJson(metadata);
        } else {
            Track track = (Track) metadata;
            PlaylistRef ref = new PlaylistRef();
            ref.setTracksProvider(track.getTracksProvider());
            ref.setPlaylistTrackType(track.getPlaylistTrackType());
            serializedData = gson.toJson(ref);
        }

        return serializedData;
    }

    /**
     * This method deserializes a serialized metadata {@link String}.
     *
     * @param serializedMetadata    The serialized metadata String
     * @param sourceType            The expected {@link PlaybackSource}
     * @return                      The deserialized data
     */
    public Object deserializeMetadata(String serializedMetadata, PlaybackSource sourceType){
        // This mirrors serializeMetadata: track sources are read back as a PlaylistRef and radio
        // as a Station; any other source type returns null.
        Gson gson = new Gson();
        Object deserializedData = null;

        if(sourceType == PlaybackSource.KKBOX_TRACK)
            deserializedData = gson.fromJson(serializedMetadata, PlaylistRef.class);
        else if(sourceType == PlaybackSource.KKBOX_RADIO)
            deserializedData = gson.fromJson(serializedMetadata, Station.class);

        return deserializedData;
    }
}
