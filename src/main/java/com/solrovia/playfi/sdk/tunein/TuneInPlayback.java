/*
 * Keeps TuneIn state in one shared object: the play list, browse load status, sign-in name,
 * session id, and the stream URLs of the entry being started. playChild fetches an entry's
 * now-playing data and streams, puts the first URL in pendingItems and the rest in fallbacks, then
 * runs a PlaybackStartTask. playItem takes one pending URL and records it as currentStreamUrl when
 * the player accepts it. startFallback walks the remaining URLs, and cancelRequest clears both
 * lists when handed the current session id, which login renews.
 */
package com.solrovia.playfi.sdk.tunein;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds TuneIn's playback, browse, search and login state. A child is played by fetching its
 * now-playing data and its streams; the first stream is tried, the others are kept as fallbacks.
 */
class TuneInPlayback {

    /**
     * The one instance returned by getInstance, so all callers share this state.
     */
    private static final TuneInPlayback INSTANCE = new TuneInPlayback();

    private final TuneInApi api = new TuneInApi();
    /** Stream URLs still to try for the item being started. */
    List<String> pendingItems;
    /** Further stream URLs, tried after the pending ones failed. */
    List<String> fallbacks;
    PlaybackSource playbackType;
    private Zone callback;
    private Child currentStation;
    private NowPlayingDataSet nowPlayingStation;
    private NowPlayingDataSet nowPlayingPodcast;
    private String currentStreamUrl;
    /**
     * Volatile so that isLoading and getLoadResult see the value that browse last wrote, even from
     * another thread.
     */
    private volatile LoadResult loadResult = LoadResult.NONE;
    private BrowseDataSet browseData;
    private List<PlayFiDevice2> menuItems = new ArrayList<>();
    private PlayFiDevice2 currentItem;
    /**
     * Random at creation and replaced on every login call; cancelRequest acts only on a token
     * equal to it.
     */
    private String sessionId = UUID.randomUUID().toString();
    /**
     * Empty means signed out; isLoggedIn tests only this.
     */
    private String userName = "";
    private ServiceFilter eventListener;

    static TuneInPlayback getInstance() {
        return INSTANCE;
    }

    void registerCallback(Zone callback) {
        this.callback = callback;
    }

    Child getCurrentStation() {
        return currentStation;
    }

    NowPlayingDataSet getNowPlayingStation() {
        return nowPlayingStation;
    }

    NowPlayingDataSet getNowPlayingPodcast() {
        return nowPlayingPodcast;
    }

    LoadResult getLoadResult() {
        return loadResult;
    }

    List<PlayFiDevice2> getMenuItems() {
        return menuItems;
    }

    PlayFiDevice2 getCurrentItem() {
        return currentItem;
    }

    String getSessionId() {
        return sessionId;
    }

    boolean isLoading() {
        return loadResult == LoadResult.LOADING;
    }

    void setPlaylist(PlayFiDevice2 menuItem, List<PlayFiDevice2> playList) {
        // The list is copied, so later changes to the caller's list do not affect it, and null
        // gives an empty list.
        menuItems = playList != null ? new ArrayList<>(playList) : new ArrayList<PlayFiDevice2>();
        currentItem = menuItem;
    }

    /**
     * Makes the item the current one; false when it is not in the play list.
     */
    boolean startPlayback(Context context, PlayFiDevice2 item) {
        // Membership uses equals on the copy made by setPlaylist; on false, currentItem keeps its
        // old value.
        if (item == null || !menuItems.contains(item)) {
            return false;
        }
        currentItem = item;
        return true;
    }

    BrowseDataSet getBrowseData() {
        return browseData;
    }

    /**
     * Signs in, so that favourites are the user's; on a wrong user or password the user stays
     * signed out.
     */
    void login(String username, String password, String thumbTitle) {
        // The boolean result alone decides the user name. Whatever the outcome, the session id
        // changes afterwards, so cancel tokens from before the login stop matching.
        boolean signedIn = PlayFiTuneInSDKJNI.login(username, password, new TuneInException());
        userName = signedIn ? username : "";
        sessionId = UUID.randomUUID().toString();
    }

    boolean isLoggedIn() {
        return !userName.isEmpty();
    }

    String getUserName() {
        return userName;
    }

    PlaybackSource getPlayerType() {
        return playbackType;
    }

    SearchDataSet search(String queryTerm, boolean all) throws TuneInException {
        return api.search(queryTerm, all);
    }

    BrowseDataSet browse(String category) throws TuneInException {
        // LOADING is set before the call so isLoading is true while it runs. browseData is
        // replaced only on success, so after FAILED it still holds the last good result.
        loadResult = LoadResult.LOADING;
        try {
            browseData = api.browse(category);
            loadResult = LoadResult.LOADED;
            return browseData;
        } catch (TuneInException e) {
            loadResult = LoadResult.FAILED;
            throw e;
        }
    }

    MoreDataSet getMore(String url) throws TuneInException {
        return api.getMore(url);
    }

    CommonDataSet loadCategory(String categoryId, CategoryLoader.Callback callback) throws TuneInException {
        // Only the browse part is filled and the more part stays null. The callback runs on this
        // thread before returning, and it is skipped when browse throws.
        CommonDataSet dataSet = new CommonDataSet();
        dataSet.setBrowseDataSet(browse(categoryId));
        if (callback != null) {
            callback.onCategoryLoaded(categoryId, dataSet);
        }
        return dataSet;
    }

    /**
     * Looks up the child's now-playing data and streams and starts the first stream on the zone.
     */
    PlayerError playChild(Child child, Zone zone) {
        // Without a guide id nothing can be looked up, so this fails before the zone is
        // registered.
        if (child == null || child.getGuideId() == null) {
            return PlayerError.INVALID_URL;
        }
        registerCallback(zone);
        try {
            NowPlayingDataSet nowPlaying = api.getNowPlaying(child.getGuideId());
            MediaEndPointDataSet streams = api.getMediaEndPoints(child.getGuideId());
            List<String> urls = new ArrayList<>();
            // Endpoints without a URL are skipped; for example, URLs A, null, B, C give the list
            // A, B, C.
            if (streams != null && streams.getEndPoints() != null) {
                for (MediaEndPoint endPoint : streams.getEndPoints()) {
                    if (endPoint.getUrl() != null) {
                        urls.add(endPoint.getUrl());
                    }
                }
            }
            // Missing now-playing data or no usable URL both post PLAYBACK_ERROR, and the current
            // station and stream lists are left unchanged.
            if (nowPlaying == null || urls.isEmpty()) {
                TuneInEventDispatcher.getInstance().postEvent(TuneInEvent.PLAYBACK_ERROR, zone);
                return PlayerError.INVALID_URL;
            }
            // Topic and AudioClip entries count as podcasts; every other type, including null, is
            // played as a station.
            boolean podcast = "Topic".equals(child.getType()) || "AudioClip".equals(child.getType());
            playbackType = podcast ? PlaybackSource.TUNEIN_PODCAST : PlaybackSource.TUNEIN_STATION;
            if (podcast) {
                nowPlayingPodcast = nowPlaying;
            } else {
                nowPlayingStation = nowPlaying;
            }
            currentStation = child;
            // Only the first URL is pending: with A, B, C, pendingItems is [A] and fallbacks is
            // [B, C]. Both are copied into new lists instead of being kept as subList views of
            // urls.
            pendingItems = new ArrayList<>(urls.subList(0, 1));
            fallbacks = new ArrayList<>(urls.subList(1, urls.size()));
        } catch (TuneInException e) {
            TuneInEventDispatcher.getInstance().postEvent(TuneInEvent.PLAYBACK_ERROR, zone);
            return PlayerError.INVALID_URL;
        }
        // This runs after the try, so only successful lookups start playback. The result is read
        // from currentStreamUrl, which playItem sets when the player accepts a URL and clears when
        // it refuses one.
        new PlaybackStartTask(this, zone).run();
        return currentStreamUrl != null ? PlayerError.NO_ERROR : PlayerError.INVALID_URL;
    }

    /**
     * Plays the next pending stream with the given metadata.
     */
    static PlayerError playItem(TuneInPlayback controller, String containerName, String containerId, String trackName,
                                String artistName, String image, PlaybackSource source, Zone zone) throws TuneInException {
        // Having no pending URL, for example after cancelRequest set the list to null, is reported
        // as an exception rather than as a PlayerError.
        if (controller.pendingItems == null || controller.pendingItems.isEmpty()) {
            throw new TuneInException(TuneInEvent.PLAYBACK_ERROR, "nothing to play");
        }
        // The URL is removed before playing, so a refused URL is not tried again.
        String url = controller.pendingItems.remove(0);
        PlayerError error = PlayerManager.getInstance().play(url, containerName, containerId, controller.userName,
                trackName, artistName, "", image, source, zone);
        // Only a success notifies the listener; startFallback sends the false result once every
        // fallback has failed.
        if (error == PlayerError.NO_ERROR) {
            controller.currentStreamUrl = url;
            notifyPlaybackResult(controller, true, zone);
        } else {
            controller.currentStreamUrl = null;
        }
        return error;
    }

    /**
     * Tries the fallback streams in turn; when none plays, posts PLAYBACK_ERROR.
     */
    void startFallback(Child child, Zone zone) {
        // Each pass moves one fallback into a fresh pendingItems list, so playItem plays exactly
        // that URL. With fallbacks [B, C], if B fails and C plays, the loop returns with fallbacks
        // empty.
        while (fallbacks != null && !fallbacks.isEmpty()) {
            pendingItems = new ArrayList<>();
            pendingItems.add(fallbacks.remove(0));
            // A null child still plays, with an empty title and id and no image.
            String title = child != null ? child.getTitle() : "";
            String id = child != null ? child.getGuideId() : "";
            try {
                if (playItem(this, title, id, title, child != null ? child.getSubtitle() : "",
                        child != null ? child.getImage() : null, playbackType, zone) == PlayerError.NO_ERROR) {
                    return;
                }
            } catch (TuneInException e) {
                // An exception is only logged, and the loop goes on to the next URL.
                TuneInLog.logException(e);
            }
        }
        // Reached when fallbacks is null, empty, or every entry failed: the error is posted and
        // the listener is told false.
        TuneInEventDispatcher.getInstance().postEvent(TuneInEvent.PLAYBACK_ERROR, zone);
        notifyPlaybackResult(this, false, zone);
    }

    static void notifyPlaybackResult(TuneInPlayback controller, boolean started, Zone zone) {
        // Read once into a local, so the listener that was checked is the one that gets called.
        ServiceFilter listener = controller.eventListener;
        if (listener != null) {
            listener.onPlaybackResult(started, zone);
        }
    }

    /**
     * The number in a guide id ("s24939" gives 24939), or -1.
     */
    long getChildId(Child child) {
        if (child == null || child.getGuideId() == null) {
            return -1;
        }
        // All digits are kept wherever they appear, so "p12a3" gives 123; an id with no digits
        // gives -1.
        String digits = child.getGuideId().replaceAll("[^0-9]", "");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }

    /**
     * Whether the URL is the stream that plays now.
     */
    boolean checkUrl(String url) {
        // A null URL never matches, even when no stream is playing.
        return url != null && url.equals(currentStreamUrl);
    }

    void setEventListener(ServiceFilter eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Drops the streams still waiting to be tried when the token is this session's.
     */
    void cancelRequest(String requestToken) {
        // A token from before the last login is ignored. Nulling the lists makes a later playItem
        // throw and makes startFallback post PLAYBACK_ERROR at once.
        if (sessionId.equals(requestToken)) {
            pendingItems = null;
            fallbacks = null;
        }
    }
}
