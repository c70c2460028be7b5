/*
 * Keeps one process-wide coordinator for Juke track loading and playback start, and turns service
 * responses into broadcasts for the UI. startTrackLoad and loadObjects start a playback task only
 * while the shared LoadState is FREE and mark it BUSY; onPlaybackChanged sets it back to FREE.
 * After a plain playable-track start succeeds, it asks the bound AsyncServiceHelper to page in the
 * following tracks through AsyncLoaderTask. AsyncLoaderTask calls loadTrackSet and broadcasts the
 * page or the error, and onIncrementalLoadSuccess hands each delivered page to a worker thread.
 * reset cancels the favorite updaters, clears the playlist selection and unbinds the helper.
 */
package com.solrovia.playfi.juke.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.favorites.AlbumFavoriteUpdater;
import com.solrovia.playfi.favorites.FavoriteMenuHandler;
import com.solrovia.playfi.favorites.PlaylistFavoriteUpdater;
import com.solrovia.playfi.favorites.TrackFavoriteUpdater;
import com.solrovia.playfi.juke.tasks.PlayAllShuffleTask;
import com.solrovia.playfi.juke.tasks.PlayableTrackTask;
import com.solrovia.playfi.juke.tasks.RadioPlayTask;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.browse.TracksRequest;
import com.solrovia.playfi.juke.ui.common.PlaybackCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.Artist;
import com.solrovia.playfi.sdk.juke.AudioQuality;
import com.solrovia.playfi.sdk.juke.Error;
import com.solrovia.playfi.sdk.juke.EventListener;
import com.solrovia.playfi.sdk.juke.Genre;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeListener;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistEntry;
import com.solrovia.playfi.sdk.juke.PlaylistEntryDataSet;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.juke.TrackSortOrder;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.AsyncServiceHelper;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JukeSingleton implements JukeListener, PlaybackCallback, EventListener, AsyncTaskExecutorService.IncrementalLoadListener {
    /**
     * Broadcast actions passed to enqueueTask for incremental pages; AsyncLoaderTask sends them as
     * its success and error actions.
     */
    private static final String INCREMENTAL_SUCCESS_ACTION = "com.solrovia.playfi.juke.extra.incremental_success";
    private static final String INCREMENTAL_FAILURE_ACTION = "com.solrovia.playfi.juke.extra.incremental_failure";

    /**
     * startPosition is the track index where the incremental load begins. shuffled and preload
     * record the arguments of the last start, and onPlaybackChanged reads them to decide whether
     * to page in more tracks.
     */
    private int index;
    private int startPosition;
    private boolean shuffled;
    private boolean preload;
    private int offset;
    private int limit;
    private PlayFiDevice2 currentTrack;
    private List<PlayFiDevice2> trackList;
    private PlaylistSelection playerHelper;
    private AlbumFavoriteUpdater dataCache;
    private TrackFavoriteUpdater artCache;
    private PlaylistFavoriteUpdater thumbCache;
    private FavoriteMenuHandler mListCache;
    private ApplicationSingleton appSettings;
    private TracksRequest request;
    private Class<? extends WidgetCallback> loaderClass;
    private int totalCount;
    private AsyncServiceHelper playbackLauncher;
    /**
     * Gate shared by loadObjects and startTrackLoad: only one playback task may run until
     * onPlaybackChanged reports back and sets FREE again.
     */
    private LoadState state = LoadState.FREE;

    private enum LoadState {
        FREE, BUSY;
    }

    JukeManager jukeManager;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final JukeSingleton INSTANCE = new JukeSingleton();
    }

    public static JukeSingleton getInstance() {
        return JukeSingleton.SingletonHolder.INSTANCE;
    }

    /**
     * Binds at most once; after releasePlaybackLauncher sets the field to null, the next call
     * creates and binds a new helper.
     */
    private void createPlaybackLauncher() {
        if (playbackLauncher == null) {
            playbackLauncher = new AsyncServiceHelper();
            playbackLauncher.bind();
        }
    }

    private void releasePlaybackLauncher() {
        if (playbackLauncher != null) {
            playbackLauncher.unbind();
            playbackLauncher = null;
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Fetched lazily, so reset only clears the selection if it was requested before.
     */
    public PlaylistSelection getPlayerHelper() {
        if (playerHelper == null) {
            playerHelper = PlaylistSelection.getInstance();
        }

        return playerHelper;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public List<PlayFiDevice2> getTrackList() {
        return trackList;
    }

    public PlayFiDevice2 getCurrentTrack() {
        return currentTrack;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Registering as the JukeManager playback listener here is what routes onPlaybackChanged back
     * to this object; that callback releases the BUSY state.
     */
    private JukeSingleton() {
        jukeManager = JukeManager.getInstance();
        jukeManager.setPlaybackListener(this);

        appSettings = ApplicationSingleton.getInstance();
    }

    /**
     * The toast is skipped for a null context, a null code, and COULD_NOT_RESOLVE_HOST, which
     * therefore never shows the generic error message.
     */
    public static void showGenericError(Context context, JukeErrorCode errorCode) {
        if (context != null && errorCode != null && !isHostUnresolved(errorCode)) {
            Toast.makeText(context, context.getResources().getString(R.string.Juke_Generic_Error_String), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Built from the application context so the long-lived singleton does not keep the caller's
     * context; later calls ignore their argument and return the first instance.
     */
    public AlbumFavoriteUpdater getDataCache(Context context) {
        if (dataCache == null) {
            dataCache = new AlbumFavoriteUpdater(context.getApplicationContext());
        }

        return dataCache;
    }

    PlaylistFavoriteUpdater getThumbCache(Context context) {
        if (thumbCache == null) {
            thumbCache = new PlaylistFavoriteUpdater(context.getApplicationContext());
        }

        return thumbCache;
    }

    public TrackFavoriteUpdater getArtCache(Context context) {
        if (artCache == null) {
            artCache = new TrackFavoriteUpdater(context.getApplicationContext());
        }

        return artCache;
    }

    private static boolean isHostUnresolved(JukeErrorCode errorCode) {
        return (errorCode == JukeErrorCode.COULD_NOT_RESOLVE_HOST);
    }

    /**
     * Returns AsyncLoaderTask.class on every call, whatever class was stored in loaderClass by
     * startTrackLoad.
     */
    public Class<? extends WidgetCallback> getLoaderClass() {
        return AsyncLoaderTask.class;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    protected String getContainerKey() {
        return null;
    }

    protected AsyncTaskExecutorService.IncrementalLoadListener getCallback() {
        return this;
    }

    /**
     * Maps MEDIUM, HIGH and LOW to the Normal, Ultra and Optimized strings. Any other value, or
     * null resources, gives an empty string.
     */
    public static String getQualityLabel(Resources resources, AudioQuality quality) {
        String label = "";

        if (resources != null) {
            switch (quality) {
                case MEDIUM:
                    label = resources.getString(R.string.Normal);
                    break;
                case HIGH:
                    label = resources.getString(R.string.Ultra);
                    break;
                case LOW:
                    label = resources.getString(R.string.Optimized);
                    break;
                default:
                    break;
            }
        }

        return label;
    }

    /**
     * Runs one page query chosen by the request's provider type and then tags each returned track
     * with its container. CHARTS and QUEUE ignore offset and limit. ARTIST or GENRE with a
     * parameter of the wrong type leave the result null. Example: an ARTIST request with offset 40
     * and limit 20 asks for tracks 40 to 59 sorted by popularity, and each track gets the ARTIST
     * description, the artist name and the artist id.
     */
    public static TrackDataSet loadTrackSet(JukeManager manager, int offset, int limit,
                                            Object result) throws JukeException {
        String id = "";
        String name = "";
        TrackDataSet dataSet = null;
        Track tracks[];
        ContentType type = ContentType.NO_CONTENT;
        // The result argument must be a TracksRequest, or this cast throws ClassCastException.
        TracksRequest request = (TracksRequest) result;

        switch (request.getTracksProvider()) {
            case PLAYLIST:
                if (request.getParameter() instanceof Playlist) {
                    Playlist playlist = (Playlist) request.getParameter();
                    PlaylistEntryDataSet playlistDataSet = manager.getPlaylistEntries(playlist.getID(), offset, limit);

                    dataSet = new TrackDataSet();

                    // A missing entry set still returns an empty, non-null TrackDataSet, unlike
                    // the other provider branches.
                    if (playlistDataSet == null) {
                        return dataSet;
                    }

                    dataSet.setCount(playlistDataSet.getCount());
                    dataSet.setSize(playlistDataSet.getSize());
                    dataSet.setOffset(offset);

                    ArrayList<Track> list = new ArrayList<>();

                    // Playlist entries are unwrapped to their tracks. When the count is zero the
                    // track array is left unset, so the tagging loop below is skipped.
                    if (dataSet.getCount() > 0) {
                        PlaylistEntry entry[] = playlistDataSet.getPlaylistEntries();
                        for (PlaylistEntry p : entry) {
                            list.add(p.getTrack());
                        }

                        dataSet.setTracks(list.toArray(new Track[list.size()]));
                    }

                    type = ContentType.PLAYLIST;
                    id = playlist.getID();
                    name = playlist.getName();
                }
                break;
            case CHARTS:
                dataSet = manager.getAllTracks();
                break;
            case MY_MUSIC:
                dataSet = manager.getNewTracks(offset, limit);
                break;
            case ALBUM: {
                Album album;
                if (request.getParameter() instanceof Album) {
                    album = (Album) request.getParameter();
                    id = album.getId();
                } else {
                    album = manager.getAlbum(String.valueOf(request.getParameter()));
                    request.setAlbum(album);
                    id = String.valueOf(request.getParameter());
                }

                dataSet = manager.searchTracks(id, offset, limit);
                name = album.getTitle();
                type = ContentType.ALBUM;
            }
            break;
            case ARTIST:
                if (request.getParameter() instanceof Artist) {
                    Artist artist = (Artist) request.getParameter();
                    dataSet = manager.searchTracksByFilter(artist.getId(), offset, limit, TrackSortOrder.POPULARITY);
                    type = ContentType.ARTIST;
                    name = artist.getName();
                    id = artist.getId();
                }
                break;
            case GENRE:
                if (request.getParameter() instanceof Genre) {
                    Genre genre = (Genre) request.getParameter();
                    dataSet = manager.getArtistTracks(genre.getId(), offset, limit);
                    type = ContentType.GENRE;
                    name = genre.getName();
                    id = genre.getId();
                }
                break;
            case QUEUE:
                dataSet = manager.getTrackCharts();
                break;
            case SEARCH:
                dataSet = manager.searchSongs(String.valueOf(request.getParameter()), offset, limit);
                break;
        }

        // Queue tracks are left untagged. Every other non-empty page gets the content type,
        // container name and container id chosen above, which stay NO_CONTENT and empty strings
        // for CHARTS, MY_MUSIC and SEARCH.
        if (request.getTracksProvider() != TracksProviderType.QUEUE && dataSet != null && dataSet.getTracks() != null && dataSet.getTracks().length > 0) {
            for (Track track : tracks = dataSet.getTracks()) {
                track.setServiceContentTypeEnumDescription(type.getDescription());
                track.setContainerName(name);
                track.setContainerId(id);
            }
        }

        return dataSet;
    }

    private void setState(LoadState state) {
        this.state = state;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public FavoriteMenuHandler getListCache(Context context) {
        if (mListCache == null) {
            mListCache = new FavoriteMenuHandler(context.getApplicationContext());
        }

        return mListCache;
    }

    /**
     * Sets totalCount to zero, cancels each cache that was created and unbinds the playback
     * helper. LoadState is left unchanged, so a load still marked BUSY stays BUSY.
     */
    public void reset() {
        totalCount = 0;

        if (dataCache != null) {
            dataCache.cancelAll();
        }

        if (artCache != null) {
            artCache.cancelAll();
        }

        if (thumbCache != null) {
            thumbCache.cancelAll();
        }

        if (mListCache != null) {
            mListCache.cancelAll();
        }

        if (playerHelper != null) {
            playerHelper.clear();
        }

        releasePlaybackLauncher();
    }

    public void setPlaybackQueue(PlayFiDevice2 currentTrack, List<PlayFiDevice2> trackList) {
        this.currentTrack = currentTrack;
        this.trackList = trackList;
    }

    /**
     * Registered as the JukeManager event listener in onPlaybackChanged; an event cancels the
     * queued incremental loads of the stored loader class.
     */
    @Override
    public void onEvent() {
        if (playbackLauncher != null) {
            playbackLauncher.cancelTasks(loaderClass);
        }
    }

    /**
     * Background page loader configured through its WidgetCallback methods before execution. They
     * set the manager, offset, limit, success and error actions, broadcast manager and request.
     * All of them must be supplied first; onPostExecute uses the broadcast manager and, on
     * success, the request.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void, JukeErrorCode> implements WidgetCallback {
        private String action;
        private String errorAction;
        private JukeManager manager;
        private int offset;
        private int limit;
        private TracksRequest request;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;
        private TrackDataSet resultSet;
        private Error errors[];

        @Override
        public void onItemSelected(Object item) {
            this.manager = (JukeManager) item;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... params) {
            JukeErrorCode errorCode = JukeErrorCode.SUCCESS;

            try {
                resultSet = loadTrackSet(manager, offset, limit, request);
            } catch (JukeException jex) {
                errorCode = jex.getErrorEnum();
                errors = jex.getErrors();
            }

            return errorCode;
        }

        /**
         * The value received here becomes the page offset, not the limit; onItemIdChanged supplies
         * the limit.
         */
        @Override
        public void onCountChanged(int limit) {
            offset = limit;
        }

        @Override
        public void onMessageChanged(String action) {
            this.action = action;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result) {
            Intent fire = new Intent();

            if (result == JukeErrorCode.SUCCESS) {
                fire.setAction(action);
                fire.putExtra("ResultSet", resultSet);
                fire.putExtra("com.solrovia.playfi.juke.extra.album_object", request.getAlbum());

                // A null result set counts as zero tracks and is reported as the end of the data.
                int activeCount = resultSet != null ? resultSet.getCount() : 0;

                // Nothing more to load once a page is empty or the last page reaches the total size
                boolean state = activeCount == 0 ||
                        (resultSet != null && (activeCount + resultSet.getOffset() == resultSet.getSize()));
                fire.putExtra("NoMoreData", state);
            } else {
                fire.setAction(errorAction);
                fire.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", result);
                fire.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
            }

            callback.sendBroadcast(fire);
        }

        @Override
        public void onItemIdChanged(int itemId) {
            limit = itemId;
        }

        @Override
        public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager eventReceiver) {
            this.callback = eventReceiver;
        }

        @Override
        public void onTitleChanged(String title) {
            this.errorAction = title;
        }

        @Override
        public void onDataChanged(Object data) {
            request = (TracksRequest) data;
        }
    }

    /**
     * Same as startTrackLoad with play set to false, so the incremental load can be queued after a
     * successful playable-track start if the request is not shuffled.
     */
    public boolean loadTracks(androidx.localbroadcastmanager.content.LocalBroadcastManager callback, ArrayList<Track> albumDataSet,
                              Radio song, boolean isEndOfQueue, int playerState, int index,
                              Class<? extends WidgetCallback> callbackClass,
                              TracksRequest request, JukeConstants.PlayMode mode, boolean shuffled) {
        return startTrackLoad(callback, albumDataSet, song, isEndOfQueue, playerState, index, callbackClass, request, mode, shuffled, false);
    }

    /**
     * Returns false without starting anything while a load is BUSY. Otherwise it starts a
     * PlayAllShuffleTask, and the state remains BUSY until onPlaybackChanged arrives.
     */
    public boolean loadObjects(androidx.localbroadcastmanager.content.LocalBroadcastManager callback, Object[] array,
                               boolean isEndOfQueue, boolean play) {
        boolean ready = false;

        if (state == LoadState.FREE) {
            preload = play;
            ready = true;

            setState(LoadState.BUSY);

            new PlayAllShuffleTask(array, callback, this, isEndOfQueue).execute();
        }

        return ready;
    }

    /**
     * Returns true only when a task was started. A BUSY state, or the PLAYALL_SHUFFLE mode,
     * returns false and leaves the state unchanged. Only PLAYABLE_TRACK binds the playback helper
     * and keeps the start index, loader class, request and shuffle flag for the follow-up
     * incremental load.
     */
    public boolean startTrackLoad(androidx.localbroadcastmanager.content.LocalBroadcastManager callback, ArrayList<Track> albumDataSet,
                                  Radio song, boolean isEndOfQueue, int playerState, int index,
                                  Class<? extends WidgetCallback> callbackClass,
                                  TracksRequest request, JukeConstants.PlayMode mode, boolean shuffled, boolean play) {
        boolean ready = false;

        if (state.equals(LoadState.FREE)) {
            switch (mode) {
                case PLAYABLE_TRACK:
                    createPlaybackLauncher();

                    ready = true;
                    startPosition = index;
                    preload = play;
                    loaderClass = callbackClass;
                    this.request = request;
                    this.shuffled = shuffled;

                    setState(LoadState.BUSY);

                    new PlayableTrackTask(albumDataSet, callback, this, isEndOfQueue).execute(playerState);
                    break;
                case RADIO:
                    ready = true;
                    preload = play;

                    setState(LoadState.BUSY);

                    new RadioPlayTask(song, callback, this).execute();
                    break;
                case PLAYALL_SHUFFLE:
                    break;
            }
        }

        return ready;
    }

    @Override
    public boolean onIncrementalLoadFailure(String action, Intent data) {
        return false;
    }

    @Override
    public int onIncrementalLoadSuccess(String tag, Object result, Intent data, boolean userInitiated) {
        AppLog.debug("JukeSingleton", "onIncrementalLoadSuccess() called...");

        if (result != null && result instanceof TrackDataSet) {
            TrackDataSet dataSet = (TrackDataSet) result;

            if (dataSet.getTracks() != null) {
                List<Track> list = Arrays.asList(dataSet.getTracks());
                new Thread(new JukeListRunnable(this, list)).start();
                return list.size();
            }
        }

        return 0;
    }

    @Override
    public void onIncrementalLoadCanceled(String tag) {
        AppLog.info("JukeSingleton", "onIncrementalLoadCanceled");
    }

    @Override
    public void onPlaybackChanged(JukeConstants.PlayMode type, PlayerError error) {
        setState(LoadState.FREE);

        switch (type) {
            case PLAYABLE_TRACK:
                // Incremental paging runs only after an error-free start that was not shuffled and
                // not preloaded. It queues pages of 20 from startPosition and registers for events
                // that cancel them.
                if (error == PlayerError.NO_ERROR && loaderClass != null && !shuffled && !preload) {
                    JukeManager.getInstance().setEventListener(this);

                    if (playbackLauncher != null) {
                        playbackLauncher.enqueueTask(startPosition, 20, loaderClass, getIncrementalSuccessAction(), getIncrementalFailureAction(),
                                jukeManager, getContainerKey(), getCallback(), request, true, true);
                    }
                }

                break;
            // Radio and play-all-shuffle starts do not page. Any queued loader tasks are cancelled
            // and the helper is unbound.
            case RADIO:
            case PLAYALL_SHUFFLE:
                if (playbackLauncher != null && loaderClass != null) {
                    playbackLauncher.cancelTasks(loaderClass);
                }

                releasePlaybackLauncher();
                break;
            default:
                break;
        }
    }

    private String getIncrementalFailureAction() {
        return INCREMENTAL_FAILURE_ACTION;
    }

    private String getIncrementalSuccessAction() {
        return INCREMENTAL_SUCCESS_ACTION;
    }
}
