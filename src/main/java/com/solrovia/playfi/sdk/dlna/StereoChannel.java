/*
 * Acts as a process-wide DLNA client and queue player. Server description URLs come from the SDK
 * preferences, and each is fetched and parsed for its ContentDirectory control URL. browseContent
 * posts a SOAP Browse to the selected server and parses the DIDL-Lite reply. The queue is held
 * twice: queue in adding order and order as the play order, with current indexing order and
 * sessionZone owning playback. playItemAt hands a stream URL to PlayerManager and registers for
 * the zone's events, so onEvent can advance on END_OF_TRACK. Fields are guarded by this object's
 * monitor, and network and player calls mostly run outside it. initialize must run first.
 */
package com.solrovia.playfi.sdk.dlna;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import androidx.core.util.Pair;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The DLNA client and player. It reads the media servers named in the settings (the URL of each
 * server's UPnP device description), browses a server's ContentDirectory with the UPnP Browse
 * action, and plays a queue of the server's items on a zone: each item's stream URL goes to the
 * speakers through the {@link PlayerManager}, and the next item starts when one ends.
 */
class StereoChannel implements PlayerListener {

    /** The preferences file of the SDK settings. */
    static final String PREFERENCES = "com.solrovia.playfi.sdk.preferences";
    /** The setting that lists the device description URLs of the media servers, comma separated. */
    static final String SERVER_URLS_KEY = "dlna_media_server_urls";
    /**
     * Holds the UDN of the last chosen server, so getServers can select it again after a restart.
     */
    private static final String SELECTED_SERVER_KEY = "dlna_selected_server_udn";
    private static final String TAG = "sdk.dlna";
    /**
     * Matched against each serviceType in a device description, and used as the SOAP namespace and
     * in the SOAPACTION header of Browse.
     */
    private static final String CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
    /**
     * Used for both the connect and the read timeout, so one HTTP call can block for several
     * seconds before it fails.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * by the JVM makes that thread safe without locking.
     */
    private static class InstanceHolder {
        private static final StereoChannel instance = new StereoChannel();
    }

    static StereoChannel getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Null until initialize; prefs() needs it, so each method that reads settings checks it first.
     */
    private Context context;
    /**
     * Main-looper handler; notifyMediaChanged and onEvent post listener work through it so that
     * listeners run on the main thread.
     */
    private Handler handler;
    private DLNAWifiConnectionMonitor wifiMonitor;
    /** The listener that PlaybackNotifyTask tells of media changes; it passes them on to all. */
    final PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onMediaChanged(Zone zone, PlaybackSource mediaType, MediaErrorCode error) {
            // Iterates a snapshot of the copy-on-write list, so a listener that adds or removes
            // listeners during the callback does not break the loop.
            for (PlaybackListener listener : playbackListeners) {
                listener.onMediaChanged(zone, mediaType, error);
            }
        }
    };
    /**
     * Copy-on-write, so addListener and removeListeners need no lock and iteration never sees a
     * half-changed list.
     */
    private final List<PlaybackListener> playbackListeners = new CopyOnWriteArrayList<>();
    private EventListener eventListener;
    private ErrorListener errorListener;

    /**
     * Guarded by this object's monitor; only getServers replaces its contents.
     */
    private final ArrayList<MediaServer> servers = new ArrayList<>();
    private MediaServer selectedServer;
    private DlnaState state = DlnaState.MEDIA_SERVER_IDLE;

    /** The queue, in the order it was built, and the play order (shuffled or not). */
    private final List<ItemId> queue = new ArrayList<>();
    /**
     * order holds the same items as queue, but in play order; enqueueNext and insertTrack place
     * items in order at a chosen position, while queue always appends. setShuffle(false) rebuilds
     * order from queue, so those placements are then lost.
     */
    private final List<ItemId> order = new ArrayList<>();
    /**
     * Index into order, not into queue; it stays 0 when the queue is empty.
     */
    private int current;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    /** The zone that plays the queue, or null. */
    private Zone sessionZone;
    /**
     * True only while PlayerManager.play runs inside playItemAt.
     */
    private boolean loading;
    /**
     * Set by setServer when a different server is chosen, and cleared by consumeContentModified.
     */
    private boolean contentModified;

    /**
     * Private so that the only instance is the one from getInstance.
     */
    private StereoChannel() {
    }

    //region Setup and servers

    synchronized void initialize(Context context) {
        // Keeps the application context where there is one, so this process-wide object does not
        // hold an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Bound to the main looper whatever thread calls initialize.
        this.handler = new Handler(Looper.getMainLooper());
        // The monitor gets this channel so it can call getServers again when the address changes.
        this.wifiMonitor = new DLNAWifiConnectionMonitor(this.context, this);
    }

    /**
     * Reads the device description of each media server named in the settings.
     *
     * @param filterEnabled If true, only servers that answer are listed; else the servers found
     *                      before are kept as well.
     */
    ArrayList<MediaServer> getServers(boolean filterEnabled) {
        // The descriptions are fetched before the lock is taken, so slow or timed-out servers
        // don't block the synchronized getters.
        final ArrayList<MediaServer> found = new ArrayList<>();
        for (String location : getServerUrls()) {
            try {
                // A null result means the device has no ContentDirectory; such devices are skipped
                // without a log line.
                final MediaServer server = readDescription(location);
                if (server != null) {
                    found.add(server);
                }
            } catch (IOException e) {
                // One unreachable URL is logged, and the loop goes on with the others.
                DlnaLog.logWarning(TAG, "StereoChannel - no media server at [" + location + "]: " + e);
            }
        }
        synchronized (this) {
            // Merge mode: servers listed before that did not answer now are kept after the new
            // ones, matched by UDN through MediaServer.equals. With known [A, B] and only A
            // answering, the result is [A, B] when filterEnabled is false and [A] when it is true.
            if (!filterEnabled) {
                for (MediaServer known : servers) {
                    if (!found.contains(known)) {
                        found.add(known);
                    }
                }
            }
            servers.clear();
            servers.addAll(found);
            // Records the local Wi-Fi address at the time of this lookup; the Wi-Fi monitor
            // compares later addresses against it.
            if (wifiMonitor != null) {
                wifiMonitor.wifiHelper.setAddress(wifiMonitor.wifiHelper.getLocalAddress());
            }
            // Restores the saved selection only when none is set yet. If several entries share the
            // saved UDN, the last one found is the one kept.
            if (selectedServer == null && context != null) {
                final String udn = prefs().getString(SELECTED_SERVER_KEY, null);
                for (MediaServer server : found) {
                    if (server.getDeviceUdn() != null && server.getDeviceUdn().equals(udn)) {
                        selectedServer = server;
                    }
                }
            }
            // Returns a copy, so callers can't change the internal list or race with a later
            // lookup.
            return new ArrayList<>(servers);
        }
    }

    synchronized void setServer(MediaServer server) {
        // OR-assigned, so the flag stays set until it is consumed. Choosing null, or a server with
        // the same UDN, does not set it.
        contentModified |= server != null && !server.equals(selectedServer);
        selectedServer = server;
        // setServer is synchronized, so the state listener runs here with this object's lock held.
        setBrowser(server == null ? DlnaState.MEDIA_SERVER_IDLE : DlnaState.MEDIA_SERVER_CONNECTED);
        if (context != null) {
            // Storing null under a SharedPreferences key removes that key, so clearing the
            // selection also forgets the saved UDN.
            prefs().edit().putString(SELECTED_SERVER_KEY, server == null ? null : server.getDeviceUdn()).apply();
        }
    }

    synchronized String getSavedServerUdn() {
        // Gives an empty string both before initialize and when nothing has been saved.
        return context == null ? "" : prefs().getString(SELECTED_SERVER_KEY, "");
    }

    /** @return true once after another server was chosen. */
    synchronized boolean consumeContentModified() {
        // The read and the reset happen under one lock, so only one caller sees true for each
        // change.
        final boolean modified = contentModified;
        contentModified = false;
        return modified;
    }

    /**
     * Returns null before initialize or when there is no Wi-Fi service.
     */
    android.net.wifi.WifiInfo getConnectionInfo() {
        final android.net.wifi.WifiManager wifi = context == null ? null
                : (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    synchronized MediaServer getSelectedServer() {
        return selectedServer;
    }

    /**
     * Returns the same value as getSelectedServer.
     */
    synchronized MediaServer getCurrentServer() {
        return selectedServer;
    }

    synchronized String getDeviceName() {
        return selectedServer == null ? null : selectedServer.getDeviceName();
    }

    synchronized DlnaState getBrowser() {
        return state;
    }

    /**
     * The state is written and the listener read under the lock. The listener is then called after
     * the block, so from an unsynchronized caller it runs without the lock.
     */
    void setBrowser(DlnaState dlnaState) {
        final EventListener listener;
        synchronized (this) {
            state = dlnaState;
            listener = eventListener;
        }
        // Called on every state write, even when the state does not change; each successful browse
        // reports MEDIA_SERVER_CONNECTED again.
        if (listener != null) {
            listener.onStateChanged(dlnaState);
        }
    }

    void addListener(PlaybackListener listener) {
        // Ignores null and listeners already present, compared with equals.
        if (listener != null && !playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    /**
     * Drops every registered listener, not just one.
     */
    void removeListeners() {
        playbackListeners.clear();
    }

    synchronized void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    synchronized void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    //endregion

    //region Browsing

    /**
     * Browses the direct children of a container of the selected server.
     *
     * @param containerId  The container; "0" is the root.
     * @param startIndex   The first child to return.
     * @param requestCount How many children to return at most.
     */
    BrowseContentSuperSet browseContent(String containerId, int startIndex, int requestCount) {
        // The server is read once, so a setServer call during the request does not change the
        // server being asked.
        final MediaServer server = getSelectedServer();
        if (server == null) {
            return error(DlnaResponseError.NO_SERVER_SELECTED);
        }
        final String result;
        try {
            // A network call made without holding the lock.
            result = browse(server, containerId, startIndex, requestCount);
        } catch (IOException e) {
            DlnaLog.logWarning(TAG, "StereoChannel - browse of [" + containerId + "] failed: " + e);
            // browse also wraps bad or Result-less SOAP envelopes in IOException, so those cases
            // end here too: the server is marked lost, the Wi-Fi monitor may look the servers up
            // again, and UPNP_SOCKET_CONNECT is returned.
            setBrowser(DlnaState.MEDIA_SERVER_LOST);
            if (wifiMonitor != null) {
                wifiMonitor.check();
            }
            return error(DlnaResponseError.UPNP_SOCKET_CONNECT);
        }
        final BrowseResponse response;
        try {
            // A DIDL parse failure gives UPNP_BAD_RESPONSE and leaves the server state as it was.
            response = parseDidl(result, containerId);
        } catch (Exception e) {
            DlnaLog.logWarning(TAG, "StereoChannel - bad browse result: " + e);
            return error(DlnaResponseError.UPNP_BAD_RESPONSE);
        }
        setBrowser(DlnaState.MEDIA_SERVER_CONNECTED);
        DlnaResponseError responseError = DlnaResponseError.SUCCESS;
        // The count covers both containers and kept audio items. An empty first page means the
        // container has nothing to list; an empty later page means the paging has run past the
        // end, for example startIndex 30 in a container of 30 children.
        if (response.getNumberReturn() == 0) {
            responseError = startIndex == 0 ? DlnaResponseError.NO_AUDIO_FOUND : DlnaResponseError.NO_AUDIO_FOUND_FOR_THIS_CALL;
        }
        // The two empty cases still return the parsed response and do not call the error listener.
        return new BrowseContentSuperSet(response, responseError);
    }

    /**
     * The response is null on this path, so callers must check the error before they read it.
     */
    private BrowseContentSuperSet error(DlnaResponseError responseError) {
        final ErrorListener listener;
        synchronized (this) {
            listener = errorListener;
        }
        // The listener is called outside the lock.
        if (listener != null) {
            listener.onError(responseError);
        }
        return new BrowseContentSuperSet(null, responseError);
    }

    //endregion

    //region Queue

    /** Adds a track at the end of the queue; nothing plays. */
    synchronized int queueTrack(Song track, Zone zone, boolean display) {
        // Returns the last position in the play order; the display flag is not read. A null track
        // adds nothing, and on an empty queue the result is then -1.
        addTrack(track, zone);
        return order.size() - 1;
    }

    /** Plays the queue from the given position of the play order, on the zone that queued it. */
    PlayerError playQueued(int position) {
        // The zone is read under the lock and passed on as it is, even when it is null.
        final Zone zone;
        synchronized (this) {
            zone = sessionZone;
        }
        return playItemAt(position, zone);
    }

    /** Puts an item after the one that plays; plays it at once when asked. */
    PlayerError enqueueNext(ItemId item, Zone zone, boolean startPlayback) {
        final int position;
        synchronized (this) {
            // Worked example: with order [a, b, c] and current 1, the item goes to position 2,
            // between b and c; current stays 1 because 2 is greater than 1.
            position = order.isEmpty() ? 0 : current + 1;
            add(item, position);
            sessionZone = zone;
        }
        // Without startPlayback, NO_ERROR is returned and nothing is played.
        return startPlayback ? playItemAt(position, zone) : PlayerError.NO_ERROR;
    }

    synchronized void addTrack(Song track, Zone zone) {
        if (track != null) {
            // Appended at the end of both lists; current cannot move, because the position equals
            // the size before the add.
            add(toItem(track), order.size());
            // The last caller's zone becomes the session zone, even if another zone held the
            // session before.
            sessionZone = zone;
        }
    }

    synchronized void addTracks(List<Song> tracks, Zone zone) {
        // Each addTrack call enters the same monitor again, which Java allows.
        for (Song track : tracks) {
            addTrack(track, zone);
        }
    }

    synchronized void enqueueAll(List<Song> songs, Zone zone) {
        addTracks(songs, zone);
    }

    synchronized void insertTrack(Song track, int trackNumber, Zone zone) {
        if (track != null) {
            // The position is clamped to [0, size]: with 3 items, 7 becomes 3 (the end) and -2
            // becomes 0.
            add(toItem(track), Math.max(0, Math.min(trackNumber, order.size())));
            sessionZone = zone;
        }
    }

    /**
     * The caller must hold the lock. Inserting at or before current moves current on by one, so it
     * keeps pointing at the same item: with [a, b, c], current 1 (b), inserting x at 1 gives [a,
     * x, b, c] with current 2. The size check keeps current at 0 when the first item is added.
     */
    private void add(ItemId item, int position) {
        queue.add(item);
        order.add(position, item);
        if (position <= current && order.size() > 1) {
            current++;
        }
    }

    /**
     * Removes an item from the queue. Removing the item that plays stops it unless
     * {@code keepPlaying} is set.
     */
    void removeItem(ItemId id, Zone zone, boolean keepPlaying) {
        boolean wasCurrent;
        synchronized (this) {
            // Found by ItemId.equals, which compares ids, so the first item with that id is the
            // one removed from each list.
            final int index = order.indexOf(id);
            if (index < 0) {
                return;
            }
            wasCurrent = index == current;
            order.remove(index);
            queue.remove(id);
            // Removing an item before current moves current back by one, so it still points at the
            // same item.
            if (index < current) {
                current--;
            }
            // Keeps current in range: with [a, b, c], current 2 and c removed, current becomes 1;
            // an empty queue gives 0. When the current item is removed from the middle, current
            // then points at the item that followed it.
            if (current >= order.size()) {
                current = Math.max(0, order.size() - 1);
            }
        }
        // Stops outside the lock, and only when the removed item was the one at current.
        if (wasCurrent && !keepPlaying && zone != null) {
            PlayerManager.getInstance().stopPlayback(zone);
        }
    }

    synchronized List<ItemId> getQueueItemIds() {
        // A copy of the play order, safe to read while the queue changes.
        return new ArrayList<>(order);
    }

    synchronized ItemId getCurrentItemId() {
        // Returns null when the queue is empty.
        return current < order.size() ? order.get(current) : null;
    }

    /** @return the track at the position, and whether it is the one that plays. */
    synchronized Pair<Song, Boolean> getTrackAt(int position, Zone zone) {
        if (position < 0 || position >= order.size()) {
            return null;
        }
        // The flag is true only when the position is current and the zone is the same object as
        // sessionZone; toSong fills in the device name of the server selected now.
        return new Pair<>(toSong(order.get(position)), position == current && zone == sessionZone);
    }

    /** Replaces the queue with the items and plays the one at the position. */
    PlayerError playItems(List<ItemId> items, int position, Zone zone) {
        // Both lists take the new items, and position refers to the given list.
        synchronized (this) {
            queue.clear();
            order.clear();
            queue.addAll(items);
            order.addAll(items);
            current = 0;
            if (shuffle) {
                // With shuffle on, the chosen item is moved to the front and position becomes 0:
                // from [a, b, c] with position 2, c plays first. An invalid position leaves a
                // plain shuffle, and whatever lands first plays.
                shuffleKeeping(position >= 0 && position < items.size() ? items.get(position) : null);
                position = 0;
            }
        }
        // Without shuffle, an invalid position returns END_OF_PLAY_QUEUE after the queue has
        // already been replaced.
        return playItemAt(position, zone);
    }

    /** Plays the item at the position of the play order on the zone. */
    PlayerError playItemAt(int position, Zone zone) {
        final ItemId item;
        synchronized (this) {
            // An out-of-range position changes nothing, and an empty queue always lands here.
            if (position < 0 || position >= order.size()) {
                return PlayerError.END_OF_PLAY_QUEUE;
            }
            item = order.get(position);
            // current and sessionZone are set before play is called, so a player event arriving
            // during the call already sees the new item and owner.
            current = position;
            sessionZone = zone;
            loading = true;
        }
        // Registers this object for the zone's events, so that onEvent receives END_OF_TRACK.
        PlayerManager.getInstance().addListener((PlayerListener) this, zone);
        // Called without the lock; the device name comes from the server selected at the time of
        // the call.
        final PlayerError result = PlayerManager.getInstance().play(item.getStreamUrl(), item.getContainerName(),
                item.getContainerPath(), getDeviceName(), item.getTitleName(), item.getArtist(), item.getAlbum(),
                item.getAlbumArtUri(), PlaybackSource.DLNA_MEDIA, ContentType.NO_CONTENT, zone);
        synchronized (this) {
            // Cleared whether or not play succeeded.
            loading = false;
        }
        if (result != PlayerError.NO_ERROR) {
            DlnaLog.logWarning(TAG, "StereoChannel - [" + item + "] did not play: " + result);
        }
        return result;
    }

    /** Plays the current item again (from its start when resetPosition is set). */
    boolean playFromQueue(boolean resetPosition, Zone zone) {
        // resetPosition is not read; the item at current is handed to play again, exactly as in
        // any other start.
        final int position;
        synchronized (this) {
            position = current;
        }
        return playItemAt(position, zone) == PlayerError.NO_ERROR;
    }

    /**
     * Plays the next item. At the end of the queue it wraps with REPEAT_ALL; with REPEAT_ONE an
     * automatic advance plays the same item again.
     */
    PlaybackAction playNext(PlaybackSource source, boolean userInitiated, Zone zone) {
        final int next;
        synchronized (this) {
            // REPEAT_ONE holds only for automatic advances; a user skip still moves on.
            if (!userInitiated && repeatMode == RepeatMode.REPEAT_ONE) {
                next = current;
            } else if (current + 1 < order.size()) {
                next = current + 1;
            } else if (repeatMode == RepeatMode.REPEAT_ALL && !order.isEmpty()) {
                next = 0;
            } else {
                return PlaybackPolicy.END_OF_QUEUE;
            }
        }
        // source is not read; the result only tells whether play succeeded.
        return playItemAt(next, zone) == PlayerError.NO_ERROR ? PlaybackPolicy.ALLOWED : PlaybackPolicy.NOT_ALLOWED;
    }

    /** @return whether the zone's queue has an item to play when the one that plays ends (as {@link #playNext}). */
    synchronized boolean hasNext(Zone zone) {
        // Gives the same answer as playNext with userInitiated false: any repeat mode on a
        // non-empty queue counts as having a next item. The zone is compared by reference.
        return zone == sessionZone && (current + 1 < order.size() || repeatMode != RepeatMode.REPEAT_OFF && !order.isEmpty());
    }

    /** Plays the previous item; at the start of the queue the first item plays again. */
    boolean playPrevious(Zone zone) {
        final int previous;
        synchronized (this) {
            // At the start of the queue, index 0 plays again; on an empty queue playItemAt fails,
            // so the result is false.
            previous = Math.max(0, current - 1);
        }
        return playItemAt(previous, zone) == PlayerError.NO_ERROR;
    }

    /** Starts the queue on the zone. */
    PlaybackAction startPlayback(PlaybackSource source, Zone zone) {
        // Fails on an empty queue as well as on a play error.
        return playFromQueue(false, zone) ? PlaybackPolicy.ALLOWED : PlaybackPolicy.NOT_ALLOWED;
    }

    /** Makes the zone the one that plays the queue; playback starts when display is set. */
    boolean startSession(PlaybackSource source, Zone zone, boolean display) {
        synchronized (this) {
            // The zone takes the session even when the queue is empty and false is returned.
            sessionZone = zone;
            if (order.isEmpty()) {
                return false;
            }
        }
        // Without display, the session is set and true is returned without playing.
        return !display || playFromQueue(false, zone);
    }

    //endregion

    //region Transport

    void play(boolean fromCurrent) {
        final Zone zone;
        synchronized (this) {
            zone = sessionZone;
        }
        if (zone == null) {
            return;
        }
        // Resumes only when asked for the current item and the zone is paused; otherwise the item
        // at current is started again.
        if (fromCurrent && PlayerManager.getInstance().isPaused(zone)) {
            PlayerManager.getInstance().resume(zone);
        } else {
            playFromQueue(true, zone);
        }
    }

    void pause() {
        // Each transport call reads the session zone once and does nothing when there is no
        // session.
        final Zone zone = getSessionZone();
        if (zone != null) {
            PlayerManager.getInstance().pause(zone);
        }
    }

    void resume() {
        final Zone zone = getSessionZone();
        if (zone != null) {
            PlayerManager.getInstance().resume(zone);
        }
    }

    void stop() {
        final Zone zone = getSessionZone();
        if (zone != null) {
            PlayerManager.getInstance().stopPlayback(zone);
        }
    }

    void stopPlayback() {
        // Same as stop.
        stop();
    }

    /** Plays the item at the position of the play order, from the given time. */
    void setPosition(int position, int milliSeconds) {
        final Zone zone = getSessionZone();
        // Seeks only after the item started; the integer division drops milliseconds, so 90500
        // becomes 90 s and 500 becomes a seek to 0.
        if (zone != null && playItemAt(position, zone) == PlayerError.NO_ERROR && milliSeconds > 0) {
            PlayerManager.getInstance().seekTo(milliSeconds / 1000, zone);
        }
    }

    /** @return the position of the item that plays, in the play order. */
    synchronized int getPosition() {
        // Index in play order, so with shuffle on it differs from the item's place in queue.
        return current;
    }

    synchronized void setShuffle(boolean shuffle, boolean keepCurrent) {
        // The playing item is captured before order is rearranged.
        final ItemId playing = current < order.size() ? order.get(current) : null;
        this.shuffle = shuffle;
        if (shuffle) {
            // With keepCurrent false the playing item may land anywhere, and current becomes 0,
            // pointing at whatever is first, though nothing new starts playing.
            shuffleKeeping(keepCurrent ? playing : null);
        } else {
            order.clear();
            order.addAll(queue);
            // Restores adding order and finds the playing item again by id; if it is not found,
            // indexOf gives -1, which becomes 0.
            current = playing == null ? 0 : Math.max(0, order.indexOf(playing));
        }
    }

    /**
     * The caller must hold the lock. If first is not in order, remove returns false and the item
     * is not put in front; current is 0 either way.
     */
    private void shuffleKeeping(ItemId first) {
        Collections.shuffle(order);
        if (first != null && order.remove(first)) {
            order.add(0, first);
        }
        current = 0;
    }

    synchronized boolean isShuffleOn() {
        return shuffle;
    }

    synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    synchronized void setRepeatMode(RepeatMode repeatMode) {
        // Null is treated as REPEAT_OFF.
        this.repeatMode = repeatMode == null ? RepeatMode.REPEAT_OFF : repeatMode;
    }

    //endregion

    //region Sessions and state

    private synchronized Zone getSessionZone() {
        return sessionZone;
    }

    synchronized boolean hasSession(Zone zone) {
        // Compares by reference; a null zone never has the session.
        return zone != null && zone == sessionZone;
    }

    synchronized void clearSession(Zone zone) {
        // Only the zone that owns the session can clear it.
        if (zone == sessionZone) {
            sessionZone = null;
        }
    }

    /** Empties the queue of the zone and ends its session. */
    void resetPlayer(Zone zone) {
        synchronized (this) {
            // Does nothing when another zone owns the session. With no session, any zone, even
            // null, empties the queue.
            if (zone != sessionZone && sessionZone != null) {
                return;
            }
            queue.clear();
            order.clear();
            current = 0;
            sessionZone = null;
        }
        if (zone != null) {
            // The zone's listener is removed outside the lock, and only for a non-null zone.
            PlayerManager.getInstance().removeListener((PlayerListener) this, zone);
        }
    }

    /** @return true if a server is selected and the zone is free or already plays DLNA. */
    boolean canPlay(Zone zone) {
        // Checks only that a server is selected and that the zone is not null; the server state is
        // not consulted, which isReady does.
        return getSelectedServer() != null && zone != null;
    }

    synchronized boolean isReady() {
        return selectedServer != null && state != DlnaState.MEDIA_SERVER_LOST;
    }

    boolean isBuffering() {
        final Zone zone = getSessionZone();
        return zone != null && PlayerManager.getInstance().isBuffering(zone);
    }

    synchronized boolean isLoading() {
        return loading;
    }

    /** Looks the servers up again and tells the listeners that the zone's media changed. */
    void refresh(Zone zone) {
        // Runs the network lookup on the calling thread before notifying listeners.
        getServers(false);
        notifyMediaChanged(zone, PlaybackSource.DLNA_MEDIA, MediaErrorCode.MEDIA_ERROR_NONE);
    }

    /** Tells the playback listeners, on the main thread, that the zone's media changed. */
    void notifyMediaChanged(Zone zone, PlaybackSource mediaType, MediaErrorCode error) {
        // Before initialize there is no handler, so the task runs at once on the caller's thread.
        final Handler target = handler;
        final PlaybackNotifyTask task = new PlaybackNotifyTask(this, zone, mediaType, error);
        if (target != null) {
            target.post(task);
        } else {
            task.run();
        }
    }

    /**
     * Moves on to the next item when one ends on the zone that plays the queue; tells the listeners
     * when the queue can't go on (the now playing screen shows each such change as the end of the
     * playlist).
     */
    @Override
    public void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
        // Ignores other sources and any zone that does not own the session.
        if (source != PlaybackSource.DLNA_MEDIA || !hasSession(zone)) {
            return;
        }
        if (event == PlayerEvent.END_OF_TRACK) {
            // Passed as an automatic advance, so REPEAT_ONE replays the same item.
            final PlaybackAction next = playNext(source, false, zone);
            if (!next.isAllowed()) {
                final Handler target = handler;
                // The task is only used on the NOT_ALLOWED path, so when it runs it carries
                // MEDIA_ERROR_UNKNOWN; END_OF_QUEUE goes through notifyMediaChanged.
                final DeferredPlaybackTask task = new DeferredPlaybackTask(this, zone, source,
                        next == PlaybackPolicy.END_OF_QUEUE ? MediaErrorCode.MEDIA_ERROR_END_OF_STREAM : MediaErrorCode.MEDIA_ERROR_UNKNOWN);
                if (next == PlaybackPolicy.END_OF_QUEUE) {
                    notifyMediaChanged(zone, source, MediaErrorCode.MEDIA_ERROR_END_OF_STREAM);
                } else if (target != null) {
                    // Posted to the main thread; without a handler it runs inline.
                    target.post(task);
                } else {
                    task.run();
                }
            }
        }
    }

    //endregion

    //region Conversions

    private static ItemId toItem(Song song) {
        // The song URI serves as both the id and the stream URL, so two songs with the same URI
        // count as equal and removeItem takes the first of them.
        final ItemId item = new ItemId(song.getSongURI(), song.getSongName(), song.getArtistName(), song.getAlbumName(),
                song.getAlbumArtURI(), song.getSongURI());
        // No container art is carried over from the song.
        item.setContainer(song.getContainerId(), song.getContainerName(), null);
        return item;
    }

    private Song toSong(ItemId item) {
        // The device name is that of the server selected now, not necessarily the server the item
        // came from.
        return new Song(item.getStreamUrl(), item.getContainerName(), item.getContainerPath(), getDeviceName(),
                item.getTitleName(), item.getArtist(), item.getAlbum(), item.getAlbumArtUri());
    }

    //endregion

    //region UPnP

    private SharedPreferences prefs() {
        // Needs a non-null context; every caller checks it first.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private List<String> getServerUrls() {
        final List<String> urls = new ArrayList<>();
        if (context == null) {
            return urls;
        }
        // Split on commas, trimmed, with blanks dropped: "a, ,b" gives [a, b].
        for (String url : prefs().getString(SERVER_URLS_KEY, "").split(",")) {
            if (!url.trim().isEmpty()) {
                urls.add(url.trim());
            }
        }
        return urls;
    }

    /** Reads a UPnP device description: the name, the UDN and the ContentDirectory control URL. */
    private static MediaServer readDescription(String location) throws IOException {
        // A plain GET of the description document.
        final String xml = http(location, null, null);
        String name = null;
        String udn = null;
        String controlUrl = null;
        String serviceType = null;
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "friendlyName":
                        // Keeps the first name and UDN in the document; later ones are ignored.
                        name = name == null ? parser.nextText() : name;
                        break;
                    case "UDN":
                        udn = udn == null ? parser.nextText() : udn;
                        break;
                    case "serviceType":
                        // The last serviceType read decides whether the next controlURL belongs to
                        // the ContentDirectory, so each service's type must come before its
                        // control URL.
                        serviceType = parser.nextText();
                        break;
                    case "controlURL":
                        final String url = parser.nextText();
                        if (CONTENT_DIRECTORY.equals(serviceType)) {
                            // Resolved against the description URL, so a relative control URL
                            // works; if there are several ContentDirectory entries, the last one
                            // wins.
                            controlUrl = new URL(new URL(location), url).toString();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any parse or URL error becomes an IOException, which getServers logs before skipping
            // the server.
            throw new IOException("bad device description at " + location, e);
        }
        // No ContentDirectory gives null; the name and UDN may still be null on a returned server.
        return controlUrl == null ? null : new MediaServer(name, udn, controlUrl);
    }

    /** Calls the ContentDirectory Browse action for the direct children of a container. */
    private static String browse(MediaServer server, String containerId, int startIndex, int requestCount) throws IOException {
        // Only the container id is escaped; the rest is fixed text, with Filter * asking for all
        // properties.
        final String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:Browse xmlns:u=\"" + CONTENT_DIRECTORY + "\">"
                + "<ObjectID>" + escape(containerId) + "</ObjectID>"
                + "<BrowseFlag>BrowseDirectChildren</BrowseFlag>"
                + "<Filter>*</Filter>"
                + "<StartingIndex>" + startIndex + "</StartingIndex>"
                + "<RequestedCount>" + requestCount + "</RequestedCount>"
                + "<SortCriteria></SortCriteria>"
                + "</u:Browse></s:Body></s:Envelope>";
        // The SOAPACTION value is the service type and action name, in double quotes.
        final String envelope = http(server.getControlUrl(), body, "\"" + CONTENT_DIRECTORY + "#Browse\"");
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(envelope));
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // The Result element holds the DIDL-Lite as escaped text; nextText returns it
                // unescaped, ready to be parsed as XML.
                if (type == XmlPullParser.START_TAG && "Result".equals(parser.getName())) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            throw new IOException("bad Browse answer", e);
        }
        // Reached when the envelope parses but holds no Result element.
        throw new IOException("Browse answer without a Result");
    }

    /** Reads the containers and the audio items of a DIDL-Lite document. */
    private static BrowseResponse parseDidl(String didl, String containerId) throws Exception {
        final List<BrowseContentId> containers = new ArrayList<>();
        final List<ItemId> items = new ArrayList<>();
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(didl));
        String id = null;
        String title = null;
        String artist = null;
        String album = null;
        String art = null;
        String res = null;
        String upnpClass = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // The name is null for text events; it is only used for start and end tags.
            final String tag = parser.getName();
            if (type == XmlPullParser.START_TAG) {
                switch (tag) {
                    case "container":
                    case "item":
                        id = parser.getAttributeValue(null, "id");
                        // All fields are reset at the start of each entry, so values from one
                        // entry never leak into the next.
                        title = artist = album = art = res = upnpClass = null;
                        break;
                    case "title":
                        title = parser.nextText();
                        break;
                    case "artist":
                    case "creator":
                        // The first artist or creator element wins.
                        artist = artist == null ? parser.nextText() : artist;
                        break;
                    case "album":
                        album = parser.nextText();
                        break;
                    case "albumArtURI":
                        art = parser.nextText();
                        break;
                    case "class":
                        upnpClass = parser.nextText();
                        break;
                    case "res":
                        // Only the first res is kept.
                        res = res == null ? parser.nextText() : res;
                        break;
                    default:
                        break;
                }
            } else if (type == XmlPullParser.END_TAG && "container".equals(tag)) {
                // Each container end tag yields one entry built from the values gathered since its
                // start tag.
                containers.add(new BrowseContentId(id, title, art, ItemClassType.fromUpnpClass(upnpClass)));
            } else if (type == XmlPullParser.END_TAG && "item".equals(tag)
                    && (upnpClass == null || upnpClass.startsWith("object.item.audioItem")) && res != null) {
                final ItemId item = new ItemId(id, title, artist, album, art, res);
                // The browsed container id becomes the item's container path; the album and art
                // stand in for the container name and art.
                item.setContainer(containerId, album, art);
                items.add(item);
            }
        }
        final BrowseResponse response = new BrowseResponse();
        response.setContentIds(containers.toArray(new BrowseContentId[0]));
        response.setItemIds(items.toArray(new ItemId[0]));
        // The max counts are this page's counts, not the server's total.
        response.setMaxContentIds(containers.size());
        response.setMaxItemIds(items.size());
        // For example, 3 containers and 5 kept items give 8; 0 leads browseContent to one of the
        // NO_AUDIO codes.
        response.setNumberReturn(containers.size() + items.size());
        response.setWhichContentId(containerId);
        return response;
    }

    private static String escape(String text) {
        // Escapes &, <, and >, which is enough for element text; null becomes an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A GET, or a SOAP POST when a body is given. */
    private static String http(String url, String body, String soapAction) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Giving a body switches the call to a SOAP POST; without one it stays a GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                connection.setRequestProperty("SOAPACTION", soapAction);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including a SOAP fault, raises an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                // Reads until end of stream, then decodes the bytes as UTF-8 whatever the response
                // header says.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Disconnects in finally, so the connection is released on success and on failure
            // alike.
            connection.disconnect();
        }
    }

    //endregion
}
