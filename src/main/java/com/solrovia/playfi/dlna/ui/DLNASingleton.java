package com.solrovia.playfi.dlna.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.dlna.ui.callbacks.PlaybackResultCallback;
import com.solrovia.playfi.queuetasks.PlayTracksTask;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.widget.ConfigurableTask;

import java.util.List;

/**
 * The DLNA screens' shared state and work: a background search for media servers, the speaker
 * chosen for the next playback, playing a list of a server's items (PlayTracksTask), the play
 * queue's additions, and the browse task of a server's container.
 */
public class DLNASingleton {

    private static final String TAG = "DLNASingleton";
    /** Searches tried while no server answers, two seconds apart. */
    private static final int MAX_SEARCHES = 3;
    private static final int MSG_SEARCH = 1;
    /** Rows asked of the server per browse page. */
    static final int PAGE_SIZE = 100;

    private static final DLNASingleton INSTANCE = new DLNASingleton();
    private static final QueueManager QUEUE_MANAGER = new QueueManager();

    int searchCount;
    boolean searchStopped;
    SearchHandler searchHandler;

    private PlayFiDevice2 selectedSpeaker;
    private List<PlayFiDevice2> selectedSpeakers;

    private DLNASingleton() {
    }

    public static DLNASingleton getInstance() {
        return INSTANCE;
    }

    public static QueueManager getQueueManager() {
        return QUEUE_MANAGER;
    }

    /** Starts looking for media servers in the background (see DlnaInitializer). */
    public void initialize() {
        new Thread(new DlnaInitializer(this), "DlnaInitializer").start();
    }

    void startSearch() {
        if (searchHandler != null) {
            searchHandler.sendEmptyMessage(MSG_SEARCH);
        }
    }

    /** Ends the background search. */
    public void stop() {
        searchStopped = true;
        if (searchHandler != null) {
            searchHandler.removeMessages(MSG_SEARCH);
            searchHandler.getLooper().quitSafely();
            searchHandler = null;
        }
    }

    public PlayFiDevice2 getSelectedSpeaker() {
        return selectedSpeaker;
    }

    public List<PlayFiDevice2> getSelectedSpeakers() {
        return selectedSpeakers;
    }

    /** The speaker (and the zone's other speakers) that the next playback sets up first. */
    public void setSelectedSpeakers(PlayFiDevice2 speaker, List<PlayFiDevice2> speakers) {
        selectedSpeaker = speaker;
        selectedSpeakers = speakers;
    }

    /**
     * Plays items of the server on the current zone, from a position.
     *
     * @param fromQueue plays the queue that the SDK holds from the position, instead of the items
     */
    public void startPlayback(LocalBroadcastManager broadcaster, ItemId[] items, int position, int containerIndex,
                              PlaybackResultCallback callback, boolean fromQueue, boolean clearQueueOnFailure, boolean immediate) {
        new PlayTracksTask(items, broadcaster, callback, fromQueue, clearQueueOnFailure).execute(position);
    }

    /**
     * Searches on its own thread until a server answers, the search stops, or MAX_SEARCHES were
     * tried.
     */
    static class SearchHandler extends Handler {

        private final DLNASingleton singleton;

        SearchHandler(Looper looper, DLNASingleton singleton) {
            super(looper);
            this.singleton = singleton;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_SEARCH || singleton.searchStopped) {
                return;
            }
            singleton.searchCount++;
            int found = DlnaServerManager.getInstance().getMediaServers(true).size();
            AppLog.info(TAG, "search " + singleton.searchCount + " - servers: " + found);
            if (found == 0 && singleton.searchCount < MAX_SEARCHES) {
                sendEmptyMessageDelayed(MSG_SEARCH, 2000);
            }
        }
    }

    /**
     * Plays and queues a server's items on a zone.
     */
    public static class QueueManager {

        /**
         * Plays the items from index on the current zone.
         *
         * @return whether the request was started
         */
        public boolean playQueue(LocalBroadcastManager broadcaster, ItemId[] itemIds, int index, Object queueKey,
                                 Object arguments, boolean clearQueueOnFailure, boolean immediate, boolean updatePreset) {
            if (itemIds == null || itemIds.length == 0) {
                return false;
            }
            new PlayTracksTask(itemIds, broadcaster, null, false, clearQueueOnFailure).execute(index);
            return true;
        }

        public void addNextItem(Context context, ItemId item, Zone zone, boolean play) {
            DlnaServerManager manager = DlnaServerManager.getInstance();
            manager.insertTrack(toSong(item), manager.getPosition() + 1, zone);
            if (play) {
                manager.playItemAt(manager.getPosition() + 1, zone);
            }
        }

        public void addLastItem(Context context, ItemId item, Zone zone) {
            DlnaServerManager.getInstance().addTrack(toSong(item), zone);
        }

        public void addNextItems(Context context, List<? extends ItemId> items, Zone zone) {
            DlnaServerManager manager = DlnaServerManager.getInstance();
            int position = manager.getPosition() + 1;
            for (ItemId item : items) {
                manager.insertTrack(toSong(item), position++, zone);
            }
        }

        public void addLastItems(Context context, List<? extends ItemId> items, Zone zone) {
            for (ItemId item : items) {
                addLastItem(context, item, zone);
            }
        }

        private static Song toSong(ItemId item) {
            return new Song(item.getStreamUrl(), item.getContainerName(), item.getContainerPath(),
                    DlnaServerManager.getInstance().getDeviceName(), item.getTitleName(), item.getArtist(),
                    item.getAlbum(), item.getAlbumArtUri());
        }
    }

    /**
     * Browses a container of the current server, from the rows that the list holds already, and
     * sends the page as "ResultSet" with the success action (the failure action when the server
     * did not answer).
     */
    public static class BrowseAsyncTask extends ConfigurableTask<BrowseContentSuperSet> {

        public BrowseAsyncTask() {
        }

        @Override
        protected BrowseContentSuperSet doInBackground(Void... params) {
            Bundle args = arguments instanceof Bundle ? (Bundle) arguments : new Bundle();
            String containerId = args.getString("com.solrovia.playfi.dlna.extras.content_id", "0");
            int start = args.getInt("list_data_count", 0);
            try {
                return DlnaServerManager.getInstance().browseContent(containerId, start, PAGE_SIZE);
            } catch (DlnaException e) {
                AppLog.error(TAG, "browse of [" + containerId + "] failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(BrowseContentSuperSet result) {
            Intent intent = new Intent(result != null && result.getBrowseResponse() != null ? successAction : failureAction);
            intent.putExtra("ResultSet", result);
            send(intent);
        }
    }
}
