package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEvent;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEventAction;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeDataSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The SiriusXM engine behind {@link SiriusXmManager}: session, catalogue calls over HTTP (see
 * {@link SiriusXmHttp}), live channel playback with failover across a channel's stream URLs,
 * on-demand episodes, and the consumption reports sent while something plays.
 */
public class SiriusXMManager {

    static final String TAG = "SiriusXM";
    static final String LOG_PREFIX = "[SXM]";
    private static final long CONSUME_PERIOD_MS = 30000;

    final PlayerManager playerManager = PlayerManager.getInstance();
    /** The zone that plays SiriusXM now. */
    volatile Zone currentController;
    /** Asset id of what plays now, sent with each consumption report. */
    volatile String consumeInfo;
    volatile boolean allUrlsTried;
    volatile int bitrate = 256;
    volatile long resumePosition;
    volatile Episode currentEpisode;

    private volatile LoginDataSet account;
    private volatile String token;
    private StatusLogger listener;
    private List<PlayFiDevice2> savedItems = new ArrayList<>();
    private PlayFiDevice2 currentItem;
    private volatile Channel currentChannel;
    private volatile String streamUrl;
    private volatile int urlIndex;
    private volatile SiriusXMPlaybackState playbackMode = SiriusXMPlaybackState.NONE;
    private volatile PlayerError lastPlayerError = PlayerError.NO_ERROR;
    private volatile SiriusXMException lastError;
    /** The service's last answer was a server error: it runs reduced (live channels only). */
    private volatile boolean bypassMode;
    private volatile long startedAt;
    private boolean keepAlive;
    private SXMContinueListeningCallback continueListeningCallback;
    private JSONObject config;
    private ChannelDataSet channels;
    private CategoryDataSet categories;
    private AODShowDataSet shows;
    private Timer consumeTimer;
    static final long PLAYBACK_TIMEOUT_MS = 8 * 60 * 60 * 1000L;
    private long lastUserAction;
    private volatile String nowPlayingSong;
    private volatile String nowPlayingArtist;

    private static class ManagerHolder {
        private static final SiriusXMManager instance = new SiriusXMManager();
    }

    public static SiriusXMManager getInstance() {
        return ManagerHolder.instance;
    }

    private SiriusXMManager() {
    }

    // region Session

    public LoginDataSet login(String username, String password) throws SiriusXMException {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            throw new SiriusXMException(SiriusXMErrorCode.INVALID_PARAMS, e.getMessage());
        }
        LoginDataSet login = new LoginDataSet(call(() -> SiriusXmHttp.post(null, "/login", body)));
        account = login;
        token = login.getSessionId();
        // the signed-in session's channel and show lists, of which the featured screens recommend
        new ManagerInitTask(this).run();
        return login;
    }

    public boolean isLoggedIn() throws SiriusXMException {
        return token != null;
    }

    /**
     * Checks the session with the service; an expired one is dropped and reported.
     */
    public void refreshSession() throws SiriusXMException {
        if (token == null) {
            throw new SiriusXMException(SiriusXMErrorCode.INVALID_SESSION);
        }
        try {
            call(() -> SiriusXmHttp.get(token, "/me"));
        } catch (SiriusXMException e) {
            if (e.getErrorEnum() == SiriusXMErrorCode.INVALID_SESSION) {
                resetSession();
            }
            throw e;
        }
    }

    public void resetSession() {
        token = null;
        account = null;
    }

    LoginDataSet getAccountInfo() throws SiriusXMException {
        LoginDataSet login = account;
        if (login == null) {
            throw new SiriusXMException(SiriusXMErrorCode.INVALID_SESSION);
        }
        return login;
    }

    public String getCurrentSessionId() {
        return token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        LoginDataSet login = account;
        return login != null ? login.getUserId() : null;
    }

    public Object getSessionData() {
        return account;
    }

    public boolean isSubscribed() {
        LoginDataSet login = account;
        return login != null && login.isSubscribed();
    }

    public boolean isConnected() {
        return token != null;
    }

    /**
     * Loads the configuration and the catalogue lists in the background.
     */
    public void initialize() {
        new Thread(new ManagerInitTask(this), "SiriusXmInit").start();
    }

    void fetchConfig() throws SiriusXMException {
        config = call(() -> SiriusXmHttp.get(token, ""));
        int configured = config.optInt("bitrate", 0);
        if (configured > 0) {
            bitrate = configured;
        }
    }

    void fetchChannels() throws SiriusXMException {
        channels = getChannels();
    }

    void fetchCategories() throws SiriusXMException {
        categories = getCategories();
    }

    void fetchShows() throws SiriusXMException {
        shows = getShows();
    }

    // endregion

    // region Catalogue

    public ChannelDataSet getChannels() throws SiriusXMException {
        return new ChannelDataSet(call(() -> SiriusXmHttp.get(token, "/channels")));
    }

    public ChannelDataSet getChannelsFor(String genreId) throws SiriusXMException {
        return new ChannelDataSet(call(() -> SiriusXmHttp.get(token, "/channels", "genre", genreId)));
    }

    public ChannelDataSet getFeaturedChannels() throws SiriusXMException {
        return new ChannelDataSet(call(() -> SiriusXmHttp.get(token, "/featured/channels")));
    }

    /**
     * The channel list loaded at start, else a fresh one.
     */
    public ChannelDataSet getChannelSet() throws SiriusXMException {
        ChannelDataSet loaded = channels;
        if (loaded == null) {
            loaded = getChannels();
            channels = loaded;
        }
        return loaded;
    }

    public CategoryDataSet getCategories() throws SiriusXMException {
        return new CategoryDataSet(call(() -> SiriusXmHttp.get(token, "/categories")));
    }

    public CategoryDataSet getCategoriesRoot() throws SiriusXMException {
        return new CategoryDataSet(call(() -> SiriusXmHttp.get(token, "/categories", "root", true)));
    }

    public CategoryDataSet getPopularCategories() throws SiriusXMException {
        return new CategoryDataSet(call(() -> SiriusXmHttp.get(token, "/featured/categories")));
    }

    public CategoryDataSet getCategory(String categoryId, boolean withShows) throws SiriusXMException {
        JSONObject category = call(() -> SiriusXmHttp.get(token, "/categories/" + categoryId));
        return new CategoryDataSet(listOf(category));
    }

    /**
     * The channel genres, the first of them the user's favourite channels (which the favourite
     * channels list reads).
     */
    public CategoryDataSet getGenres() throws SiriusXMException {
        JSONObject favorites = call(() -> SiriusXmHttp.get(token, "/favorites", "type", "channel"));
        JSONArray genres = call(() -> SiriusXmHttp.get(token, "/genres")).optJSONArray("items");
        JSONArray items = new JSONArray().put(build(() -> new JSONObject().put("id", "favorites").put("name", "Favorites").put("channels", favorites)));
        for (int i = 0; genres != null && i < genres.length(); i++) {
            items.put(genres.opt(i));
        }
        return new CategoryDataSet(build(() -> new JSONObject().put("items", items)));
    }

    public AODShowDataSet getShows() throws SiriusXMException {
        return new AODShowDataSet(call(() -> SiriusXmHttp.get(token, "/shows")));
    }

    public AODShowDataSet getAodShow(String assetId) throws SiriusXMException {
        return new AODShowDataSet(listOf(call(() -> SiriusXmHttp.get(token, "/shows/" + assetId))));
    }

    /**
     * A page of an entry's content (the categories, channels and shows of the whole catalogue when
     * id is null), as one section: its channel listing and its shows.
     */
    public ContentDataSet loadContent(int offset, int size, String id, String ability, String entityNode, boolean highlighted) throws SiriusXMException {
        JSONObject json = id == null ? call(() -> SiriusXmHttp.get(token, "/browse/category", "offset", offset, "limit", size))
                : call(() -> SiriusXmHttp.get(token, "/browse", "id", id, "offset", offset, "limit", size));
        return content(json.optJSONArray("items"));
    }

    public ContentDataSet getContent() throws SiriusXMException {
        JSONArray items = new JSONArray();
        for (String kind : new String[]{"/categories", "/shows"}) {
            JSONArray page = call(() -> SiriusXmHttp.get(token, kind)).optJSONArray("items");
            for (int i = 0; page != null && i < page.length(); i++) {
                items.put(page.opt(i));
            }
        }
        return content(items);
    }

    public ContentDataSet getRecommendedContent() throws SiriusXMException {
        return content(call(() -> SiriusXmHttp.get(token, "/featured/shows")).optJSONArray("items"));
    }

    /**
     * The recommended assets of a kind, their ids comma-separated (as getRecommendedIds gives them).
     */
    public RecommendedDataSet getRecommendations(String forId, AssetType forAssetType) throws SiriusXMException {
        String kind = forAssetType == AssetType.CHANNEL ? "channels" : forAssetType == AssetType.SHOW ? "shows" : "episodes";
        JSONArray assets = new JSONArray();
        for (String id : forId.split(",")) {
            assets.put(call(() -> SiriusXmHttp.get(token, "/" + kind + "/" + id)));
        }
        JSONObject related = byKind(assets);
        return new RecommendedDataSet(build(() -> new JSONObject().put("recommendations", new JSONArray().put(related))));
    }

    public FavoriteDataSet loadFavorites(String assetId) throws SiriusXMException {
        JSONObject json = call(() -> SiriusXmHttp.get(token, "/favorites"));
        return new FavoriteDataSet(byKind(json.optJSONArray("items")));
    }

    public FavoriteDataSet getFavorites(String filter) throws SiriusXMException {
        JSONObject json = call(() -> SiriusXmHttp.get(token, "/favorites", "type", filter));
        return new FavoriteDataSet(byKind(json.optJSONArray("items")));
    }

    /**
     * A like makes the asset a favourite, a dislike takes it out of the favourites.
     */
    public UserLikeDataSet sendLike(LikeInfo likeInfo) throws SiriusXMException {
        call(() -> SiriusXmHttp.get(token, likeInfo.isLiked() ? "/favorites/add" : "/favorites/remove", "id", likeInfo.getAssetId()));
        JSONObject like = build(() -> new JSONObject().put("assetId", likeInfo.getAssetId())
                .put("assetType", likeInfo.getAssetType() != null ? likeInfo.getAssetType().name() : null)
                .put("liked", likeInfo.isLiked()));
        return new UserLikeDataSet(build(() -> new JSONObject().put("likes", new JSONArray().put(like))));
    }

    public UserLikeDataSet updateLike(LikeInfo likeInfo) throws SiriusXMException {
        return sendLike(likeInfo);
    }

    private interface Builder {
        JSONObject build() throws JSONException;
    }

    private static JSONObject build(Builder builder) throws SiriusXMException {
        try {
            return builder.build();
        } catch (JSONException e) {
            throw new SiriusXMException(SiriusXMErrorCode.INVALID_PARAMS, e.getMessage());
        }
    }

    /** {"items": [item]} */
    private static JSONObject listOf(JSONObject item) throws SiriusXMException {
        return build(() -> new JSONObject().put("items", new JSONArray().put(item)));
    }

    /** The items in arrays by kind: "channels", "shows", "episodes", "categories". */
    private static JSONObject byKind(JSONArray items) throws SiriusXMException {
        return build(() -> {
            JSONObject out = new JSONObject();
            for (String kind : new String[]{"channels", "shows", "episodes", "categories"}) {
                out.put(kind, new JSONArray());
            }
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                String kind = item.optString("kind");
                JSONArray list = out.optJSONArray(kind.equals("category") ? "categories" : kind + "s");
                if (list != null) {
                    list.put(item);
                }
            }
            return out;
        });
    }

    /** One content section: the categories and channels as its listing, the shows as its shows. */
    private static ContentDataSet content(JSONArray items) throws SiriusXMException {
        JSONObject kinds = byKind(items);
        JSONArray listing = new JSONArray();
        for (String kind : new String[]{"categories", "channels"}) {
            JSONArray part = kinds.optJSONArray(kind);
            for (int i = 0; i < part.length(); i++) {
                listing.put(part.opt(i));
            }
        }
        return new ContentDataSet(build(() -> new JSONObject().put("contents", new JSONArray().put(new JSONObject()
                .put("channelListing", new JSONObject().put("items", listing)).put("aodShows", kinds.optJSONArray("shows"))))));
    }

    /**
     * Whether the catalogue holds the asset: a channel of the channel list, or a show or an
     * episode that the service finds.
     */
    public boolean isAssetSupported(String assetId, AssetType assetType) throws SiriusXMException {
        if (assetId == null || assetType == null) {
            return false;
        }
        switch (assetType) {
            case CHANNEL:
                return findChannel(assetId) != null;
            case SHOW:
            case EPISODE:
                try {
                    AODShowDataSet show = getAodShow(assetId);
                    return show.getAodShows() != null && show.getAodShows().length > 0;
                } catch (SiriusXMException e) {
                    if (e.getErrorEnum() == SiriusXMErrorCode.NOT_FOUND) {
                        return false;
                    }
                    throw e;
                }
            default:
                return false;
        }
    }

    private Channel findChannel(String channelId) throws SiriusXMException {
        ChannelDataSet set = getChannelSet();
        if (set.getChannels() != null) {
            for (Channel channel : set.getChannels()) {
                if (channelId.equals(channel.getChannelId())) {
                    return channel;
                }
            }
        }
        return null;
    }

    // endregion

    // region Playback

    public void selectChannel(Channel ch) {
        currentChannel = ch;
    }

    public PlayerError playChannel(Channel ch, Zone controller) throws SiriusXMException {
        if (ch == null || ch.getStreamUrls() == null || ch.getStreamUrls().length == 0) {
            throw new SiriusXMException(SiriusXMErrorCode.NOT_FOUND, "channel has no stream");
        }
        selectChannel(ch);
        return startChannelPlayback(ch, bitrate, true, false, controller);
    }

    /**
     * Starts the channel's next stream URL (the first one unless this is a failover). A failed
     * start hands over to {@link ChannelFailoverTask}, which tries the next URL or, when all were
     * tried, reports SERVER_ERROR.
     */
    PlayerError startChannelPlayback(Channel channel, int bitrate, boolean live, boolean failover, Zone controller) {
        String[] urls = channel.getStreamUrls();
        urlIndex = failover ? urlIndex + 1 : 0;
        allUrlsTried = urls == null || urlIndex >= urls.length - 1;
        if (urls == null || urlIndex >= urls.length) {
            allUrlsTried = true;
            return PlayerError.INVALID_URL;
        }
        String url = urls[urlIndex] + (urls[urlIndex].contains("?") ? "&" : "?") + "bitrate=" + bitrate;
        String name = channel.getStreamingName() != null ? channel.getStreamingName() : channel.getName();
        PlayerError error = playerManager.play(url, channel.getName(), channel.getChannelId(), getUserNameOrEmpty(),
                name, "", "", channel.getImageUrl(), PlaybackSource.SIRIUSXM_RADIO, controller);
        lastPlayerError = error;
        if (error == PlayerError.NO_ERROR) {
            onStarted(controller, url, channel.getChannelId(), live ? SiriusXMPlaybackState.LIVE : SiriusXMPlaybackState.ON_DEMAND, 0);
            currentChannel = channel;
            currentEpisode = null;
        } else {
            new Thread(new ChannelFailoverTask(this, channel, controller), "SiriusXmFailover").start();
        }
        return error;
    }

    public PlayerError playEpisode(Episode newItem, Zone controller) throws SiriusXMException {
        if (newItem == null || newItem.getStreamUrl() == null) {
            throw new SiriusXMException(SiriusXMErrorCode.NOT_FOUND, "episode has no stream");
        }
        long position = 0;
        int consumed = newItem.getPercentConsumed();
        if (consumed > 0 && consumed < 100) {
            position = parseDurationMs(newItem.getDuration()) * consumed / 100;
            SXMContinueListeningCallback callback = continueListeningCallback;
            if (callback != null) {
                callback.onContinueListening(newItem, position);
            }
        }
        resumePosition = position;
        return startEpisodePlayback(newItem, bitrate, position, controller);
    }

    PlayerError startEpisodePlayback(Episode episode, int bitrate, long resumePosition, Zone controller) {
        PlayerError error = playerManager.play(episode.getStreamUrl(), episode.getShowTitle(), episode.getEpisodeGuid(),
                getUserNameOrEmpty(), episode.getLongTitle(), episode.getShowTitle(), "", episode.getImageUrl(),
                PlaybackSource.SIRIUSXM_EPISODE, controller);
        lastPlayerError = error;
        if (error == PlayerError.NO_ERROR) {
            onStarted(controller, episode.getStreamUrl(), episode.getEpisodeGuid(), SiriusXMPlaybackState.ON_DEMAND, resumePosition);
            currentEpisode = episode;
        } else {
            ErrorManager.getInstance().reportError(new SiriusXMException(SiriusXMErrorCode.SERVER_ERROR), controller);
        }
        return error;
    }

    /**
     * Plays the episode after the current one in its show, if the loaded shows hold one.
     */
    void playNextEpisode(boolean userAction, Zone controller) {
        Episode next = null;
        AODShowDataSet loaded = shows;
        String playedGuid = consumeInfo;
        if (loaded != null && loaded.getAodShows() != null && playedGuid != null) {
            for (AODShow show : loaded.getAodShows()) {
                Episode[] episodes = show.getEpisodes();
                for (int i = 0; episodes != null && i < episodes.length - 1; i++) {
                    if (playedGuid.equals(episodes[i].getEpisodeGuid())) {
                        next = episodes[i + 1];
                    }
                }
            }
        }
        if (next != null) {
            resumePosition = 0;
            new Thread(new EpisodePlaybackTask(this, next, controller), "SiriusXmEpisode").start();
        } else {
            playbackMode = SiriusXMPlaybackState.NONE;
        }
    }

    /**
     * Plays the selected channel live on the zone that played SiriusXM last.
     */
    public PlayerError playLive() {
        Channel channel = currentChannel;
        return channel == null ? PlayerError.INVALID_URL : startChannelPlayback(channel, bitrate, true, false, currentController);
    }

    public PlayerError playCurrent(Zone controller) {
        Channel channel = currentChannel;
        Episode episode = currentEpisode;
        if (playbackMode != SiriusXMPlaybackState.ON_DEMAND && channel != null) {
            return startChannelPlayback(channel, bitrate, true, false, controller);
        } else if (episode != null) {
            return startEpisodePlayback(episode, bitrate, getPosition(), controller);
        }
        return PlayerError.INVALID_URL;
    }

    /**
     * Fetches the song that the current live channel airs now; kept on failure.
     */
    void refreshNowPlaying() {
        Channel channel = currentChannel;
        if (channel == null) {
            return;
        }
        try {
            JSONObject now = SiriusXmHttp.get(token, "/nowplaying/" + channel.getChannelId());
            nowPlayingSong = now.optString("title", null);
            nowPlayingArtist = now.optString("artist", null);
        } catch (SiriusXMException e) {
            SiriusXmLog.logInfo(TAG, LOG_PREFIX + " now playing unavailable: " + e.getMessage());
        }
    }

    public String getCurrentArtistName() {
        return playbackMode == SiriusXMPlaybackState.LIVE ? nowPlayingArtist : null;
    }

    public String getCurrentSongName() {
        return playbackMode == SiriusXMPlaybackState.LIVE ? nowPlayingSong : null;
    }

    /**
     * What plays now: the channel when live, the episode when on demand.
     */
    public Object getCurrentMetadata() {
        return playbackMode == SiriusXMPlaybackState.ON_DEMAND ? currentEpisode : playbackMode == SiriusXMPlaybackState.LIVE ? currentChannel : null;
    }

    /**
     * The ids, comma-separated, of the channels (or shows) loaded at start; empty before that.
     */
    public String getRecommendedIds(AssetType assetType) {
        StringBuilder ids = new StringBuilder();
        if (assetType == AssetType.CHANNEL && channels != null && channels.getChannels() != null) {
            for (Channel channel : channels.getChannels()) {
                ids.append(ids.length() == 0 ? "" : ",").append(channel.getChannelId());
            }
        } else if (assetType == AssetType.SHOW && shows != null && shows.getAodShows() != null) {
            for (AODShow show : shows.getAodShows()) {
                ids.append(ids.length() == 0 ? "" : ",").append(show.getShow().getGuid());
            }
        }
        return ids.toString();
    }

    /** How often the screens refresh what the channels air, in milliseconds. */
    public long getRefreshInterval() {
        return 30000;
    }

    /**
     * Whether the client talks to the production service; the setting
     * "playfi.siriusxm.environment" names another one.
     */
    public boolean isProductionEnvironment() {
        return "production".equals(System.getProperty("playfi.siriusxm.environment", "production"));
    }

    public String getUserName() {
        return getUserNameOrEmpty();
    }

    private void onStarted(Zone controller, String url, String assetId, SiriusXMPlaybackState mode, long position) {
        if (consumeInfo != null && currentController != null) {
            sendConsumeEvent(ConsumeEvent.END, ConsumeEventAction.TUNE_OUT, consumeInfo);
        }
        currentController = controller;
        streamUrl = url;
        consumeInfo = assetId;
        playbackMode = mode;
        startedAt = System.currentTimeMillis() - position;
        lastUserAction = System.currentTimeMillis();
        sendConsumeEvent(ConsumeEvent.START, ConsumeEventAction.TUNE_IN, assetId);
        startTimer();
        if (mode == SiriusXMPlaybackState.LIVE) {
            nowPlayingSong = null;
            nowPlayingArtist = null;
        }
    }

    /**
     * Reports listening to the service; a failed report is only logged. The periodic update of a
     * live channel also refreshes what the channel airs now.
     */
    void sendConsumeEvent(ConsumeEvent event, ConsumeEventAction action, String assetId) {
        if (event == ConsumeEvent.UPDATE && playbackMode == SiriusXMPlaybackState.LIVE) {
            refreshNowPlaying();
        }
        try {
            JSONObject body = new JSONObject().put("event", event.name()).put("action", action.name())
                    .put("assetId", assetId).put("position", getPosition());
            SiriusXmHttp.post(token, "/consume", body);
        } catch (JSONException | SiriusXMException e) {
            SiriusXmLog.logInfo(TAG, LOG_PREFIX + " consume report failed: " + e.getMessage());
        }
    }

    public synchronized void startTimer() {
        stopTimer();
        consumeTimer = new Timer("SiriusXmConsume", true);
        consumeTimer.schedule(new PlaybackUpdateTimerTask(this), CONSUME_PERIOD_MS, CONSUME_PERIOD_MS);
    }

    public synchronized void stopTimer() {
        if (consumeTimer != null) {
            consumeTimer.cancel();
            consumeTimer = null;
        }
    }

    void stopConsumeTimer() {
        stopTimer();
    }

    void clearEpisodeState() {
        resumePosition = 0;
        streamUrl = null;
        playbackMode = SiriusXMPlaybackState.NONE;
    }

    public void clearState() {
        stopTimer();
        currentChannel = null;
        currentEpisode = null;
        consumeInfo = null;
        streamUrl = null;
        playbackMode = SiriusXMPlaybackState.NONE;
        resumePosition = 0;
    }

    public void releasePlayer(Zone controller) {
        if (controller != null && controller.equals(currentController)) {
            if (consumeInfo != null) {
                sendConsumeEvent(ConsumeEvent.END, ConsumeEventAction.TUNE_OUT, consumeInfo);
            }
            clearState();
            currentController = null;
        }
    }

    void stop(Zone controller) {
        releasePlayer(controller);
    }

    void release() {
        releasePlayer(currentController);
    }

    // endregion

    // region State

    /**
     * Whether SiriusXM should ask if the user still listens: it has played for
     * {@link #PLAYBACK_TIMEOUT_MS} since the user last started or confirmed playback.
     */
    public boolean isPlaybackTimeoutEnabled() {
        return playbackMode != SiriusXMPlaybackState.NONE && System.currentTimeMillis() - lastUserAction >= PLAYBACK_TIMEOUT_MS;
    }

    /** The user confirmed that they still listen: the timeout counts again from now. */
    public void continuePlayback() {
        lastUserAction = System.currentTimeMillis();
    }

    public boolean isPlaying() {
        Zone zone = currentController;
        return zone != null && playbackMode != SiriusXMPlaybackState.NONE && playerManager.isPlaying(zone);
    }

    public boolean isBuffering() {
        Zone zone = currentController;
        return zone != null && playerManager.isBuffering(zone);
    }

    public boolean isLive() {
        return playbackMode == SiriusXMPlaybackState.LIVE;
    }

    public boolean isSeekable() {
        return playbackMode == SiriusXMPlaybackState.ON_DEMAND;
    }

    public boolean isActive() {
        return currentController != null && playbackMode != SiriusXMPlaybackState.NONE;
    }

    public boolean isForeground() {
        return isActive() || keepAlive;
    }

    public void setKeepAlive(boolean enabled) {
        keepAlive = enabled;
    }

    /**
     * 2 while the zone plays SiriusXM, 1 while it buffers, else 0.
     */
    int getStatus(Zone controller) {
        if (controller == null || !controller.equals(currentController) || playbackMode == SiriusXMPlaybackState.NONE) {
            return 0;
        }
        return playerManager.isPlaying(controller) ? 2 : playerManager.isBuffering(controller) ? 1 : 0;
    }

    boolean matchesSource(PlaybackSource source, Zone controller, boolean ignoreSource) {
        return (ignoreSource || source == getSourceType()) && controller != null && controller.equals(currentController);
    }

    /**
     * The channel name for a channel id, else the id itself.
     */
    String resolveIdentity(String identity) {
        ChannelDataSet set = channels;
        if (identity != null && set != null && set.getChannels() != null) {
            for (Channel channel : set.getChannels()) {
                if (identity.equals(channel.getChannelId())) {
                    return channel.getName();
                }
            }
        }
        return identity;
    }

    public SiriusXMPlaybackState getPlaybackMode() {
        return playbackMode;
    }

    public PlaybackSource getSourceType() {
        switch (playbackMode) {
            case LIVE:
                return PlaybackSource.SIRIUSXM_RADIO;
            case ON_DEMAND:
                return PlaybackSource.SIRIUSXM_EPISODE;
            default:
                return null;
        }
    }

    public ConsumptionState getSourceAt(int percentConsumed) {
        if (percentConsumed <= 0) {
            return ConsumptionState.NEVER_PLAYED;
        }
        return percentConsumed >= 100 ? ConsumptionState.FULLY_PLAYED : ConsumptionState.PARTIALLY_PLAYED;
    }

    public long getPosition() {
        return playbackMode == SiriusXMPlaybackState.NONE ? 0 : System.currentTimeMillis() - startedAt;
    }

    public long getElapsedTime() {
        return getPosition();
    }

    public long getDuration() {
        Episode episode = currentEpisode;
        return episode != null ? parseDurationMs(episode.getDuration()) : 0;
    }

    /**
     * "h:mm:ss", "mm:ss" or plain seconds, in milliseconds; 0 when it can't be read.
     */
    static long parseDurationMs(String duration) {
        if (duration == null || duration.isEmpty()) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : duration.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    public int getBufferPercent() {
        return isPlaying() ? 100 : 0;
    }

    public PlayerError getPlayer() {
        return lastPlayerError;
    }

    public SiriusXMException getLastError() {
        return lastError;
    }

    public boolean isInBypassMode() {
        return bypassMode;
    }

    public Zone getController() {
        return currentController;
    }

    public int getChannelIndex() {
        Channel channel = currentChannel;
        ChannelDataSet set = channels;
        if (channel != null && set != null && set.getChannels() != null) {
            for (int i = 0; i < set.getChannels().length; i++) {
                if (set.getChannels()[i].getChannelId().equals(channel.getChannelId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getNowPlayingTitle() {
        Episode episode = currentEpisode;
        Channel channel = currentChannel;
        if (playbackMode == SiriusXMPlaybackState.ON_DEMAND && episode != null) {
            return episode.getLongTitle();
        }
        return channel != null ? channel.getName() : null;
    }

    public String getChannelName() {
        Channel channel = currentChannel;
        return channel != null ? channel.getName() : null;
    }

    public String getAssetId() {
        return consumeInfo;
    }

    public String getStationId() {
        Channel channel = currentChannel;
        return channel != null ? channel.getChannelId() : null;
    }

    public String getAssetUrl(AssetType assetType) {
        if (assetType == AssetType.CHANNEL && currentChannel != null && currentChannel.getStreamUrls() != null
                && currentChannel.getStreamUrls().length > 0) {
            return currentChannel.getStreamUrls()[0];
        }
        if (assetType == AssetType.EPISODE && currentEpisode != null) {
            return currentEpisode.getStreamUrl();
        }
        return null;
    }

    private String getUserNameOrEmpty() {
        LoginDataSet login = account;
        return login != null && login.getUserName() != null ? login.getUserName() : "";
    }

    // endregion

    // region Items and listeners

    public void setListener(StatusLogger newListener) {
        listener = newListener;
    }

    public StatusLogger getListener() {
        return listener;
    }

    public void setContinueListeningCallback(SXMContinueListeningCallback callback) {
        continueListeningCallback = callback;
    }

    public synchronized void setQueue(PlayFiDevice2 playFiDevice, List<PlayFiDevice2> items) {
        savedItems = items != null ? new ArrayList<>(items) : new ArrayList<PlayFiDevice2>();
        currentItem = playFiDevice;
    }

    public synchronized List<PlayFiDevice2> getSavedItems() {
        return savedItems;
    }

    public synchronized PlayFiDevice2 getCurrentItem() {
        return currentItem;
    }

    public synchronized void startPlayback(Context context, PlayFiDevice2 newItem) {
        currentItem = newItem;
    }

    public synchronized boolean canPlayItem(PlayFiDevice2 item) {
        return item != null;
    }

    synchronized boolean canHandleItem(PlayFiDevice2 item) {
        return savedItems.contains(item);
    }

    // endregion

    private interface Call {
        JSONObject run() throws SiriusXMException;
    }

    /**
     * Runs a call, keeping its error as the last one and logging it to the listener.
     */
    private JSONObject call(Call call) throws SiriusXMException {
        try {
            JSONObject answer = call.run();
            bypassMode = false;
            return answer;
        } catch (SiriusXMException e) {
            lastError = e;
            bypassMode = e.getErrorEnum() == SiriusXMErrorCode.SERVER_ERROR;
            StatusLogger logger = listener;
            if (logger != null) {
                logger.logException(e);
            }
            throw e;
        }
    }
}
