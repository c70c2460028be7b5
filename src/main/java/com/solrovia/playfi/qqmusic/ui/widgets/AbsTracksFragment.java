/*
 * Lists QQ Music tracks, pages through them and starts playback when a row is tapped.
 * getTaskArgument hands the loader a TracksLoaderFragment that points back at this fragment as its
 * TracksDataSource, so AsyncLoaderTask calls the subclass's loadTracks in doInBackground and
 * broadcasts the page. handleResult appends that page to the track set in QQMusicViewModel, and
 * getItems2 builds rows from the set. A tap either opens Now Playing for the track already playing
 * or starts a single PlayTrackTask, whose onPlayResult reloads the current page. The
 * incremental-load callbacks cache loaded tracks in the QQMusicManager.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.playback.PlayTrackTask;
import com.solrovia.playfi.qqmusic.viewmodel.QQMusicViewModel;
import com.solrovia.playfi.qqmusic.ui.QQMusicUiHelper;
import com.solrovia.playfi.qqmusic.ui.callback.PlaybackCallback;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;
import com.solrovia.playfi.qqmusic.ui.Refreshable;
import com.solrovia.playfi.sdk.qqmusic.Track2;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ServiceBoundListFragment;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsTracksFragment extends ServiceBoundListFragment implements PlaybackCallback, AsyncTaskExecutorService.IncrementalLoadListener, TracksDataSource, Refreshable {

    /**
     * Shared by all instances and read by the static AsyncLoaderTask, both to size requests
     * through getPageSize and to judge whether the last page was reached.
     */
    protected static int pageSize = 20;
    /**
     * Keeps the header row to at most one per adapter; onAdapterCreated resets it.
     */
    protected boolean headerAdded;
    protected QQMusicManager qqMusicManager;
    protected PlayerManager playerManager;
    protected ApplicationSingleton userSession;
    private QQMusicUiHelper qqMusicUiHelper;
    /**
     * Non-null while a play request is pending; startPlayTask refuses a second request until
     * onPlayResult clears it.
     */
    private PlayTrackTask playTrackTask;

    // Opens the Now Playing screen for the track that is already playing.
    private void openNowPlaying() {
        Intent action;
        action = new Intent();
        action.setAction("com.solrovia.playfi.qqmusic.now_playing_fragment");
        getBroadcastManager().sendBroadcast(action);
    }

    @Override
    public void onPause() {
        AppLog.info(TAG, "onPause this [" + this + "]");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.info(TAG, "onResume this [" + this + "]");
        super.onResume();
    }

    @Override
    protected void onAdapterCreated() {
        super.onAdapterCreated();
        headerAdded = false;
    }

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        // AsyncLoaderTask is handed over as a class rather than built with arguments, so it gets
        // all its inputs through its WidgetCallback methods.
        return AsyncLoaderTask.class;
    }


    @Override
    protected Object getResultSet() {
        TrackResultSet2 trackResultSet;
        trackResultSet = ((QQMusicViewModel) viewModel).trackResultSet;
        return trackResultSet;
    }

    @Override
    protected Object getTaskArgument() {
        // Each call builds a new loader fragment that carries this fragment as the data source
        // and, in its arguments, the paging flag from isNoOffsetAndLimit;
        // AsyncLoaderTask.onDataChanged reads both back.
        TracksLoaderFragment fragment;
        fragment = new TracksLoaderFragment();

        // Set the class to do the actual work
        fragment.setDataSource(this);

        Bundle args = new Bundle();
        args.putBoolean("IsNoOffsetAndLimit", isNoOffsetAndLimit());
        fragment.setArguments(args);

        return fragment;
    }



    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected Object getTaskParam() {
        // Returns the manager singleton, the type that AsyncLoaderTask.onItemSelected casts its
        // argument to.
        return QQMusicManager.getInstance();
    }



    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return QQMusicViewModel.class;
    }

    /**
     * Replaces the view model's set outright; handleResult does the merging before calling this.
     */
    public void setResultSet(TrackResultSet2 resultSet) {
        ((QQMusicViewModel) viewModel).trackResultSet = resultSet;
    }

    @Override
    public void onRetry() {
        // Only cancels the running load task; nothing new is started here.
        cancelTask();
    }

    @Override
    protected void showLoadError(Intent action) {
        if (action.getExtras() != null && QQMusicResult.QQMUSIC_UNAVAILABLE.equals(
                action.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
            //  Display QQMUSIC unavailable error.
            Toast.makeText(getHostContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getHostContext(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean isSelectedTrackPlaying(ListItem item, int position) {
        // True only when the current zone is playing or paused, its source is QQ Music and the
        // current track id equals the row's track id, ignoring case; the cast requires the row's
        // data to be a TrackItem.
        return (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone())) &&
                PlayerManager.getInstance().getSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.QQMUSIC_MEDIA &&
                QQMusicManager.getInstance().getCurrentTrack() != null &&
                ((TrackItem) (item.getData())).trackId.equalsIgnoreCase(QQMusicManager.getInstance().getCurrentTrack().getTrackId());
    }

    @Override
    public void onAttach(Context context) {
        AppLog.info(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        playerManager = PlayerManager.getInstance();
        userSession = ApplicationSingleton.getInstance();
        qqMusicManager = QQMusicManager.getInstance();
        qqMusicUiHelper = QQMusicUiHelper.getInstance().bind(context);
    }

    @Override
    public void onPlayResult(PlayerError error) {
        // Cleared first so that a later tap can start another play task, whatever the outcome.
        playTrackTask = null;

        // The reload runs only after a successful play and only when no load is already running,
        // so two loads never overlap from this path.
        if ((PlayerError.NO_ERROR == error) && !isLoading()) {
            //  Load the current page again and listen for QQMusic events.
            executeTask(offset, pageSize);
            qqMusicManager.register(this);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView;
        emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    @Override
    protected int handleResult(Intent action) {
        TrackResultSet2 resultSet;
        resultSet = (TrackResultSet2) action.getSerializableExtra("ResultSet");
        // A missing set that still has extras is how the QQMUSIC_UNAVAILABLE branch of
        // AsyncLoaderTask arrives; the unavailable toast appears only when that code is present,
        // and nothing is added to the list.
        if (resultSet == null && action.getExtras() != null) {
            if (action.getExtras().containsKey("com.solrovia.playfi.qqmusic.extra.error_code")
                    && QQMusicResult.QQMUSIC_UNAVAILABLE.equals(action.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
                //  Display QQMUSIC unavailable error.
                Toast.makeText(getHostContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
            }
            return 0;
        } else {
            TrackResultSet2 currentResultSet;
            currentResultSet = ((QQMusicViewModel) viewModel).trackResultSet;
            if (currentResultSet != null) {
                TrackResultSet2 newResultSet;
                newResultSet = new TrackResultSet2();

                newResultSet.setTotal(currentResultSet.getTotal() + resultSet.getTotal());

                newResultSet.setLimit(resultSet.getLimit());
                // Held tracks come first, followed by the new page, so 20 held plus 20 new give
                // 40; the merged set takes the new page's limit.
                newResultSet.setTracks((Track2[]) org.apache.commons.lang3.ArrayUtils.addAll(currentResultSet.getTracks(), resultSet.getTracks()));
                setResultSet(newResultSet);
            } else {
                setResultSet(resultSet);
            }
            // Returns 1 when the page carried a tracks array and 0 otherwise.
            return (resultSet.getTracks() != null ? 1 : 0);
        }
    }


    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Rows with no data or no media id can't be played, so taps on them are ignored.
        if (item != null && item.getData() != null && ((TrackItem) item.getData()).getMediaId()!=null) {
            playTrack(position, item);
        }
    }

    protected void playTrack(int position, ListItem item) {
        PlayerManager playerManager;
        playerManager = PlayerManager.getInstance();
        TrackItem trackItem;
        trackItem = ((TrackItem) item.getData());

        // A tap counts as selecting the current track only when the zone is playing or paused on
        // QQ Music with the same track id, ignoring case; in that case Now Playing opens instead
        // of playback restarting.
        boolean selectingAlreadyPlayingTrack = false;
        if (playerManager.isPaused(userSession.getCurrentZone()) ||
                playerManager.isPlaying(userSession.getCurrentZone())) {
            if ((playerManager.getSource(userSession.getCurrentZone()) == PlaybackSource.QQMUSIC_MEDIA) &&
                    (qqMusicManager.getCurrentTrack() != null &&
                            qqMusicManager.getCurrentTrack().getTrackId().equalsIgnoreCase(trackItem.trackId))) {
                selectingAlreadyPlayingTrack = true;
            }
        }
        AppLog.info(TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + playTrackTask);
        if (!selectingAlreadyPlayingTrack) {
            // The whole held track set and the tapped position go to the play task.
            startPlayTask(((QQMusicViewModel) viewModel).trackResultSet, position);
        } else {
            //  Open the Now Playing Fragment to show the already playing track
            openNowPlaying();
        }
    }

    /**
     * Returns false and starts nothing while an earlier play task is still pending, so rapid taps
     * can't start several plays.
     */
    private boolean startPlayTask(TrackResultSet2 resultSet, int index) {
        boolean result = true;

        //  Trigger the play track task
        if (playTrackTask == null) {
            playTrackTask = new PlayTrackTask(resultSet, this, getBroadcastManager());
            playTrackTask.execute(index);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> items;
        if (data != null) {
            items = new ArrayList<ListItem>();
            TrackResultSet2 resultSet;
            resultSet = (TrackResultSet2) data;
            Track2[] tracks;
            tracks = resultSet.getTracks();

            int count;
            count = tracks != null ? tracks.length : 0;

            // The header needs at least one track, a subclass that opts in through
            // shouldShowHeader, and no header yet in this adapter.
            if (!headerAdded && count > 0 && shouldShowHeader()) {
                ListItem header;
                header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                header.setTitle((CharSequence) getResources().getString(getTitleResId()).toUpperCase(Locale.getDefault()));
                header.setSelectable(false);
                items.add(header);
                headerAdded = true;
            }
            for (int i = 0; i < count; i++) {
                String title, trackId, artist, album, coverUrl, thumbnailUrl;
                title = tracks[i].getTitle();
                trackId= tracks[i].getTrackId();
                // A null artist, album or URL becomes an empty string so that the subtitle tests
                // below work; title, track id and media id are kept as given.
                artist = (tracks[i].getArtist() != null ? tracks[i].getArtist() : "");
                album = (tracks[i].getAlbum() != null ? tracks[i].getAlbum() : "");
                coverUrl = (tracks[i].getCoverUrl() != null ? tracks[i].getCoverUrl() : "");
                thumbnailUrl = (tracks[i].getThumbnailUrl() != null ? tracks[i].getThumbnailUrl() : "");

                ListItem item;
                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);

                item.setTitle((CharSequence) title);
                // For example, artist "A" and album "B" give "A-B", only one of the two gives just
                // that value, and neither leaves the subtitle unset.
                if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
                    item.setSubtitle(artist + "-" + album);
                } else if (!TextUtils.isEmpty(artist)) {
                    item.setSubtitle(artist);
                } else if (!TextUtils.isEmpty(album)) {
                    item.setSubtitle(album);
                }

                // The media id is not defaulted, because onItemClick uses a null media id to skip
                // the row.
                item.setData(new TrackItem(title, trackId, artist, album, coverUrl, thumbnailUrl, tracks[i].getMediaId()));
                items.add(item);
            }
        } else {
            items = new ArrayList<ListItem>();
        }

        return items;
    }

    @Override
    public boolean onIncrementalLoadFailure(String message, Intent action) {
        AppLog.debug(getLogTag(), "onIncrementalLoadFailure");
        return false;
    }

    @Override
    public int onIncrementalLoadSuccess(String message, Object data, Intent action, boolean isPersistLoad) {
        AppLog.debug(getLogTag(), "onIncrementalLoadSuccess");
        int amount = 0;
        TrackResultSet2 result;

        if (data != null) {
            if (data instanceof TrackResultSet2) {
                result = (TrackResultSet2) data;

                //  Cache the tracks that we've loaded.
                if (result.getTracks() != null) {
                    QQMusicManager.getInstance().cacheTracks(result.getTracks());
                    amount = 1;
                }
            }
        }
        return amount;
    }

    @Override
    public void onIncrementalLoadCanceled(String message) {
        AppLog.debug(getLogTag(), "onIncrementalLoadCanceled");
    }


    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Tracks_Found;
    }

    protected int getTitleResId() {
        return R.string.Tidal_Tracks;
    }

    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return this;
    }


    /**
     * Subclasses return true for track sources that have no offset and limit; the flag travels in
     * the loader fragment's Bundle and ends paging when a result carries no limit.
     */
    protected boolean isNoOffsetAndLimit() {
        return false;
    }

    @Override
    protected int getNoMoreDataResId() {
        return R.string.QQMusic_No_More_Data;
    }

    @Override
    protected void saveState(Bundle outState, String fragmentState) {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String fragmentState) {

    }

    /**
     * Each WidgetCallback method stores one input: onCountChanged the offset, onItemIdChanged the
     * limit, onTitleChanged the error action, onMessageChanged the success action, onItemSelected
     * the manager, onDataChanged the loader fragment and onEventReceived the broadcast manager.
     * doInBackground needs the manager and the loader fragment, and onPostExecute needs both
     * actions and the broadcast manager.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void, QQMusicResult> implements WidgetCallback {
        private QQMusicManager qqMusicManager;
        private LocalBroadcastManager broadcastManager;
        private String action;
        private String errorAction;
        private TracksLoaderFragment fragmentArgs;
        private TrackResultSet2 resultSet;
        private int offset;
        private int limit;
        private boolean noOffsetAndLimit;

        @Override
        public void onCountChanged(int newValue) {
            offset = newValue;
        }

        @Override
        public void onItemIdChanged(int newValue) {
            limit = newValue;
        }

        @Override
        public void onTitleChanged(String newValue) {
            errorAction = newValue;
        }

        @Override
        public void onItemSelected(Object data) {
            qqMusicManager = (QQMusicManager) data;
        }

        @Override
        public void onDataChanged(Object newValue) {
            fragmentArgs = (TracksLoaderFragment) newValue;
            if(fragmentArgs != null) {
                Object args = fragmentArgs.getArguments();
                if(args instanceof Bundle) {
                    // A missing flag reads as false, which keeps normal paging.
                    noOffsetAndLimit = ((Bundle)fragmentArgs.getArguments()).getBoolean("IsNoOffsetAndLimit", false);
                }
            }
        }

        @Override
        public void onMessageChanged(String newValue) {
            action = newValue;
        }

        @Override
        protected QQMusicResult doInBackground(Void... params) {
            QQMusicResult apiResult;

            apiResult = QQMusicResult.SUCCESS;
            try {
                //  Fetch the tracks
                resultSet = fragmentArgs.getDataSource().loadTracks(qqMusicManager, offset, limit);
            } catch (QQMusicException e) {
                // On failure resultSet keeps its earlier value, null on a fresh task, and the
                // exception's result selects the broadcast below.
                apiResult = e.getResult();
            }
            return apiResult;
        }

        @Override
        protected void onPostExecute(QQMusicResult result) {
            Intent action;
            if (result == QQMusicResult.SUCCESS) {
                action = new Intent();
                action.setAction(this.action);
                action.putExtra("ResultSet", resultSet);

                // With a limit present, any value other than pageSize ends paging, while "20"
                // continues. Without a limit, paging ends when noOffsetAndLimit is set or when
                // offset * pageSize reaches the total: offset 3 with total 55 gives 60 ≥ 55 and
                // stops, and offset 2 gives 40 and continues. A null set or a null tracks array
                // always ends paging.
                boolean noMoreData = (resultSet == null || resultSet.getTracks() == null ||
                        (resultSet.getLimit() != null  ? pageSize != Integer.valueOf(resultSet.getLimit()) :
                                (noOffsetAndLimit || (resultSet.getTotal() != null && offset * pageSize >= Integer.valueOf(resultSet.getTotal())))));

                action.putExtra("NoMoreData", noMoreData);
                broadcastManager.sendBroadcast(action);
            } else if (result == QQMusicResult.QQMUSIC_UNAVAILABLE) {
                // An unavailable result is sent on the success action, with NoMoreData true so
                // paging stops; handleResult then shows the unavailable toast.
                action = new Intent();
                action.setAction(this.action);
                action.putExtra("NoMoreData", true);
                action.putExtra("ResultSet", resultSet);
                action.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", result);
                broadcastManager.sendBroadcast(action);
            } else {
                action = new Intent();
                // Any other failure goes to the error action and carries only the error code.
                action.setAction(errorAction);
                action.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", result);
                broadcastManager.sendBroadcast(action);
            }
        }

        @Override
        public void onEventReceived(LocalBroadcastManager broadcastManager) {
            this.broadcastManager = broadcastManager;
        }
    }

    /**
     * Payload of each track row; the fragment reads trackId directly for its playing checks, and a
     * null mediaId marks a row that can't be played.
     */
    public class TrackItem {
        private final String title;
        private final String trackId;
        private final String artist;
        private final String album;
        private final String coverUrl;
        private final String thumbnailUrl;
        private final String mediaId;

        public TrackItem(String title, String trackId, String artist, String album, String coverUrl, String thumbnailUrl, String mediaId) {
            this.title = title;
            this.trackId = trackId;
            this.artist = artist;
            this.album = album;
            this.coverUrl = coverUrl;
            this.thumbnailUrl = thumbnailUrl;
            this.mediaId = mediaId;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getTitle() {
            return title;
        }
    }
}
