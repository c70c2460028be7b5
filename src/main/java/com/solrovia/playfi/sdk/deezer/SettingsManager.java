/*
 * The Deezer backend behind DeezerManager and DeezerPlaybackManager: the web API client, the
 * signed-in user, and the play queue (tracks, current index, shuffle and repeat) of the zone that
 * plays Deezer. The base URL is the setting "playfi.deezer.url", else "playfi.musicservice.url"
 * (default http://localhost:8480) followed by "/deezer", so that it points at the music-service
 * stand-in.
 *
 * Requests (GET unless said; the user's token, once signed in, goes in "Authorization: Bearer"):
 *   /login?username=&password=            -> {"token", "user": {"id", "name", "country"}}
 *   /search?query=&type=&offset=&limit=   -> page of tracks, albums or artists (type)
 *   /albums/ID, /albums/ID/tracks         /artists/ID, /artists/ID/albums, /artists/ID/tracks, /artists/ID/related
 *   /playlists/ID, /playlists/ID/tracks   /charts/TYPE (tracks, albums, artists, playlists)
 *   /genres, /genres/ID/albums            /radios, /radios/categories, /radios/ID/tracks
 *   /me/favorites/TYPE                    -> page; /me/favorites/TYPE/ID -> {"favorite"}, PUT adds, DELETE removes
 *   /me/playlists; POST /me/playlists (title); POST /playlists/ID/tracks (track_id); DELETE /playlists/ID/tracks/TRACK
 *   /tracks/ID/stream                     -> {"url"}
 *   POST /events (category, action, timestamp)
 * A page is {"items": [...], "offset", "limit", "total"}. Keys match the model fields ignoring
 * case and underscores ("title" also fills albumTitle, "image" the cover and thumbnail URLs).
 * HTTP 401 and 403 are DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_UNAUTH, other errors
 * PLAYFI_DEEZER_REQ_ERROR_FAILED, an unreadable answer PLAYFI_DEEZER_JSON_ERROR.
 */
package com.solrovia.playfi.sdk.deezer;

import android.app.Activity;
import android.content.Context;

import com.solrovia.playfi.sdk.JsonBinder;
import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Editorial;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one shared instance that holds the session, the search history and the play queue, and
 * turns catalogue, favourite and playback calls into requests through the private request method.
 * Catalogue reads mostly turn a failed request into an empty data set, false or null, while
 * methods declared with throws DeezerException pass the failure on. The queue is a list of tracks
 * plus an order list of queue indexes, with current pointing into the order. makeOrder rebuilds
 * that order, and playCurrent fetches the stream URL of the track at current and hands it to
 * PlayerManager. Queue state is guarded by the instance lock, but the network calls in playCurrent
 * run outside it.
 */
class SettingsManager {

    /** Sends the usage events of the app to the service. */
    class EventReporter {
        /**
         * Failures are only logged, so a reporting caller never sees an error; as an inner class
         * it sends through this manager's request, with the current token.
         */
        void reportEvent(String category, String action, String timestamp) {
            try {
                request("POST", "/events", "category", category, "action", action, "timestamp", timestamp);
            } catch (DeezerException e) {
                DeezerLogger.logException(e);
            }
        }
    }

    /**
     * Page size used where a caller gives no limit, and for the artist, chart, favourite and radio
     * pages.
     */
    private static final int PAGE = 50;

    private static class Holder {
        private static final SettingsManager INSTANCE = new SettingsManager();
    }

    final EventReporter reporter = new EventReporter();
    /**
     * One worker thread, so events queued by reportEvent are sent one at a time, in the order
     * given, off the caller's thread.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    /**
     * Newest first, with no two entries that differ only in case or surrounding spaces; guarded by
     * the instance lock and not capped in size.
     */
    private final List<PairingResult> searchHistory = new ArrayList<>();
    /**
     * Non-null only while the periodic check runs; reset cancels it.
     */
    private Timer refreshTimer;

    private Context context;
    /**
     * Null when signed out; read without the lock by the getters below, which copy it to a local
     * first.
     */
    private LoginData login;

    // The play queue.
    private final List<Track> queue = new ArrayList<>();
    /**
     * Play order as queue indexes: order.get(current) is the queue index of the playing track.
     * makeOrder replaces it whole, queueTracks appends to it.
     */
    private List<Integer> order = new ArrayList<>();
    /**
     * Position in order, not in queue; -1 means nothing is queued. Example: order [2, 3, 4, 0, 1]
     * and current 1 give queue index 3.
     */
    private int current = -1;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    /**
     * Name, id and kind of what is playing; null for a single track and after clearQueue.
     */
    private ContainerInfo container;
    /**
     * Zone for playback; set by each play and by setZone, read by next, stop and playNow.
     */
    private Zone zone;
    private PlaybackSource currentSource;
    private Radio currentRadio;
    private Artist currentArtist;
    private DeezerRadioMode radioMode;
    /**
     * Milliseconds of the last stream start in playCurrent; 0 until the first one.
     */
    private long timestamp;

    static SettingsManager getInstance() {
        return Holder.INSTANCE;
    }

    private SettingsManager() {
    }

    //region Session

    void init(Context context, AlexaPartner partner) {
        // Keeps the application context rather than the one given, so the shared instance does not
        // hold a screen; a null context leaves isReady false and skips the preference and
        // broadcast steps.
        this.context = context == null ? null : context.getApplicationContext();
    }

    synchronized LoginData login(String id, String password) throws DeezerException {
        JSONObject answer = request("GET", "/login", "username", id, "password", password);
        JSONObject user = answer.optJSONObject("user");
        LoginData data = new LoginData();
        // A missing "token" key leaves the access token null.
        data.setAccessToken(answer.optString("token", null));
        // When "user" is missing, the sign-in id serves as both user id and name and the country
        // is null; inside "user", a missing id or name also falls back to the sign-in id. Example:
        // the answer {"token": "t"} for id "u1" gives user id and name "u1".
        data.setUserId(user == null ? id : user.optString("id", id));
        data.setUserName(user == null ? id : user.optString("name", id));
        data.setCountry(user == null ? null : user.optString("country", null));
        // Replaces any earlier session without a sign-out; the queue and search history are kept.
        login = data;
        if (context != null) {
            context.getSharedPreferences("deezer", Context.MODE_PRIVATE).edit().putString("password:" + id, password).apply();
        }
        // The null check keeps repeated sign-ins from starting a second timer; the timer thread is
        // a daemon. The first run comes 30 minutes (1,800,000 ms) after sign-in, then every 30
        // minutes.
        if (refreshTimer == null) {
            refreshTimer = new Timer("deezer-refresh", true);
            refreshTimer.schedule(new RefreshTask(this), 30 * 60 * 1000L, 30 * 60 * 1000L);
        }
        return data;
    }

    /** Sign-in through the service's own web page is not offered; the app signs in with login. */
    boolean loginWithActivity(Activity activity) {
        return false;
    }

    /** Checks the session once in a while; a refused token signs the user out. */
    void refresh() {
        // Signed out: no request is sent.
        if (login == null) {
            return;
        }
        try {
            // Only whether the request fails matters; the body is ignored.
            request("GET", "/me");
        } catch (DeezerException e) {
            // Network or server errors keep the session; only a 401 or 403 answer signs the user
            // out.
            if (e.getErrorEnum() == DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_UNAUTH) {
                reset();
            }
        }
    }

    synchronized void reset() {
        login = null;
        if (refreshTimer != null) {
            // Cancelling drops the scheduled checks, and nulling lets the next login start a new
            // timer.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Shuffle, repeat mode, zone and current source are left as they are; only the session,
        // the queue with its order, position and container, and the search history go.
        clearQueue();
        searchHistory.clear();
    }

    synchronized boolean isLoggedIn() {
        return login != null;
    }

    boolean isReady() {
        return context != null;
    }

    String getAccessToken() {
        // Copied to a local because these getters are not synchronized: a reset on another thread
        // between the null check and the call would otherwise cause a NullPointerException.
        LoginData data = login;
        return data == null ? null : data.getAccessToken();
    }

    String getUserId() {
        LoginData data = login;
        return data == null ? null : data.getUserId();
    }

    String getUserName() {
        LoginData data = login;
        return data == null ? null : data.getUserName();
    }

    String getUserCountry() {
        LoginData data = login;
        return data == null ? null : data.getCountry();
    }

    String getSessionId() {
        // The session id is the access token itself, null when signed out.
        return getAccessToken();
    }

    long getTimestamp() {
        return timestamp;
    }

    void reportEvent(String category, String event) {
        // Queued on the event thread; the call returns at once, and anything that goes wrong in
        // the task never reaches this caller.
        events.execute(new ReportEventTask(this, category, event));
    }

    //endregion

    //region Catalogue

    List<Editorial> getEditorials() {
        try {
            // Any request failure becomes an empty list, unlike getRadioCategories, which passes
            // the exception on.
            return list(request("GET", "/genres").optJSONArray("items"), Editorial.class);
        } catch (DeezerException e) {
            return new ArrayList<>();
        }
    }

    List<RadioCategory> getRadioCategories() throws DeezerException {
        return list(request("GET", "/radios/categories").optJSONArray("items"), RadioCategory.class);
    }

    TrackDataSet getTopTracks(int offset, int limit) {
        return tracks("/charts/tracks", offset, limit);
    }

    TrackDataSet getTracks(int offset, int limit) {
        return tracks("/me/favorites/tracks", offset, limit);
    }

    TrackDataSet searchTracks(String query) {
        return searchTracks(query, PAGE);
    }

    TrackDataSet searchTracks(String query, int limit) {
        // Only the track search is kept in the history; searchAlbums and searchArtists leave it
        // unchanged. The history gets the trimmed text while the untrimmed query is sent.
        addSearch(query);
        return tracks("/search", 0, limit, "query", query, "type", "tracks");
    }

    AlbumDataSet searchAlbums(String query, int limit) {
        return albums("/search", 0, limit, "query", query, "type", "albums");
    }

    ArtistDataSet searchArtists(String query, int limit) {
        return artists("/search", 0, limit, "query", query, "type", "artists");
    }

    TrackDataSet getAlbumTracks(long id, int offset, int limit) {
        return tracks("/albums/" + id + "/tracks", offset, limit);
    }

    TrackDataSet getPlaylistTracks(long id, int offset, int limit) {
        return tracks("/playlists/" + id + "/tracks", offset, limit);
    }

    TrackDataSet getRadioTracks(long id, int offset, int limit) {
        return tracks("/radios/" + id + "/tracks", offset, limit);
    }

    AlbumDataSet getArtistAlbums(long artistId, int offset) {
        return albums("/artists/" + artistId + "/albums", offset, PAGE);
    }

    AlbumDataSet getGenreAlbums(long id, int offset) {
        return albums("/genres/" + id + "/albums", offset, PAGE);
    }

    /** @return the album as a page of one. */
    AlbumDataSet getAlbum(int id) {
        AlbumDataSet set = new AlbumDataSet();
        set.setAlbums(new ArrayList<Album>());
        try {
            Album album = bind(request("GET", "/albums/" + id), Album.class);
            // A null bind result leaves the page empty, as does a failed request, which is logged.
            if (album != null) {
                set.getAlbums().add(album);
            }
        } catch (DeezerException e) {
            DeezerLogger.logException(e);
        }
        // Total counts the albums actually in the set, 0 or 1.
        set.setTotal(set.getAlbums().size());
        return set;
    }

    AlbumDataSet getAlbumDataSet(int type) throws DeezerException {
        // Type 0 asks for the charts; any other value, such as 1 or -1, asks for the favourites.
        // The two methods below follow the same rule.
        return page(request("GET", type == 0 ? "/charts/albums" : "/me/favorites/albums", "offset", 0, "limit", PAGE), AlbumDataSet.class);
    }

    ArtistDataSet getArtistDataSet(int type) throws DeezerException {
        return page(request("GET", type == 0 ? "/charts/artists" : "/me/favorites/artists", "offset", 0, "limit", PAGE), ArtistDataSet.class);
    }

    RadioDataSet getRadioDataSet(int type) throws DeezerException {
        return page(request("GET", type == 0 ? "/radios" : "/me/favorites/radios", "offset", 0, "limit", PAGE), RadioDataSet.class);
    }

    /** @return the artist's related artists (type 1), or the artist's page: the artist, his albums and top tracks. */
    ArtistDataSet getArtistPage(long id, int type) {
        // Only 1 means related artists; every other type builds the full artist page.
        if (type == 1) {
            return artists("/artists/" + id + "/related", 0, PAGE);
        }
        ArtistDataSet page = getArtistById((int) id);
        // getArtistById yields an empty set when the lookup fails, so the artist becomes null
        // while the album and track pages are still fetched.
        page.setArtist(page.getArtists().isEmpty() ? null : page.getArtists().get(0));
        page.setAlbumDataSet(getArtistAlbums(id, 0));
        page.setTrackDataSet(getArtistTracks(id, 0, PAGE));
        return page;
    }

    ArtistDataSet getArtistById(int artistId) {
        ArtistDataSet set = new ArtistDataSet();
        set.setArtists(new ArrayList<Artist>());
        // getArtist returns null on any request error, which leaves this set empty with total 0.
        Artist artist = getArtist(artistId);
        if (artist != null) {
            set.getArtists().add(artist);
        }
        set.setTotal(set.getArtists().size());
        return set;
    }

    Artist getArtist(long id) {
        try {
            return bind(request("GET", "/artists/" + id), Artist.class);
        } catch (DeezerException e) {
            return null;
        }
    }

    PlaylistDataSet getPlaylists(int limit) {
        try {
            return page(request("GET", "/me/playlists", "offset", 0, "limit", limit), PlaylistDataSet.class);
        } catch (DeezerException e) {
            // A failed request gives an empty page rather than an exception.
            return emptyPage(PlaylistDataSet.class);
        }
    }

    FavoritePlaylistDataSet getFavoritePlaylists() throws DeezerException {
        FavoritePlaylistDataSet set = new FavoritePlaylistDataSet();
        // Either request failing throws and nothing is returned.
        set.setMyPlaylists(page(request("GET", "/me/playlists", "offset", 0, "limit", PAGE), PlaylistDataSet.class).getPlaylists());
        // the playlists of others that the user follows
        set.setFriendsPlaylists(page(request("GET", "/me/favorites/playlists", "offset", 0, "limit", PAGE), PlaylistDataSet.class).getPlaylists());
        // Own playlists first, then followed ones; total is their combined count, not a server
        // total. Example: 3 own and 2 followed give total 5.
        ArrayList<Playlist> all = new ArrayList<>(set.getMyPlaylists());
        all.addAll(set.getFriendsPlaylists());
        set.setPlaylists(all);
        set.setTotal(all.size());
        return set;
    }

    /** @return the playlist at the given address ("/playlists/ID", or a full URL of the service). */
    Playlist getPlaylist(String partialUrl) {
        try {
            String path = partialUrl.startsWith("http") ? partialUrl.substring(baseUrl().length()) : partialUrl;
            return bind(request("GET", path.startsWith("/") ? path : "/" + path), Playlist.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the full URL of a path of the service. */
    String resolveUrl(String partialUrl) {
        // Null and absolute addresses come back unchanged.
        if (partialUrl == null || partialUrl.startsWith("http")) {
            return partialUrl;
        }
        // Adds a slash only when missing: "playlists/7" and "/playlists/7" both give the base URL
        // followed by "/playlists/7".
        return baseUrl() + (partialUrl.startsWith("/") ? "" : "/") + partialUrl;
    }

    synchronized List<PairingResult> getSearchHistory() {
        // A copy, so callers can iterate while searches are added on other threads.
        return new ArrayList<>(searchHistory);
    }

    private synchronized void addSearch(String query) {
        // Null or blank queries are not kept.
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        // Walks backwards so a removal does not shift entries still to be checked; every entry
        // equal to the trimmed query, ignoring case, goes. Example: ["Rock", "jazz"] and " rock "
        // give ["rock", "jazz"].
        for (int i = searchHistory.size() - 1; i >= 0; i--) {
            if (searchHistory.get(i).getValue().equalsIgnoreCase(query.trim())) {
                searchHistory.remove(i);
            }
        }
        // Newest at index 0, stamped with the time of this call.
        searchHistory.add(0, new PairingResult(query.trim(), System.currentTimeMillis()));
    }

    /** @return the password kept at the last sign-in of the user, or null. */
    String getStoredCredential(String id) {
        return context == null ? null : context.getSharedPreferences("deezer", Context.MODE_PRIVATE).getString("password:" + id, null);
    }

    AlbumDataSet getChartAlbums(int offset) {
        return albums("/charts/albums", offset, PAGE);
    }

    ArtistDataSet getChartArtists(int offset) {
        return artists("/charts/artists", offset, PAGE);
    }

    PlaylistDataSet getChartPlaylists(int offset) {
        try {
            return page(request("GET", "/charts/playlists", "offset", offset, "limit", PAGE), PlaylistDataSet.class);
        } catch (DeezerException e) {
            // A failed request gives an empty page; getFavoriteRadios below does the same.
            return emptyPage(PlaylistDataSet.class);
        }
    }

    AlbumDataSet getFavoriteAlbums(int offset) {
        return albums("/me/favorites/albums", offset, PAGE);
    }

    ArtistDataSet getFavoriteArtists(int offset) {
        return artists("/me/favorites/artists", offset, PAGE);
    }

    RadioDataSet getFavoriteRadios(int offset) {
        try {
            return page(request("GET", "/me/favorites/radios", "offset", offset, "limit", PAGE), RadioDataSet.class);
        } catch (DeezerException e) {
            return emptyPage(RadioDataSet.class);
        }
    }

    ArtistDataSet getSimilarArtists(long artistId, int offset) {
        return artists("/artists/" + artistId + "/related", offset, PAGE);
    }

    TrackDataSet getArtistTracks(long artistId, int offset, int limit) {
        return tracks("/artists/" + artistId + "/tracks", offset, limit);
    }

    /** @return the tracks whose title, artist or album start like the query, without keeping it in the history. */
    TrackDataSet getAutoCompleteResults(String query) throws DeezerException {
        // Fixed at offset 0 and 10 results; unlike searchTracks it throws on failure instead of
        // giving an empty page.
        return page(request("GET", "/search", join(new Object[] {"query", query, "type", "tracks"}, 0, 10)), TrackDataSet.class);
    }

    /** Keeps a search in the history; the type of search is not kept. */
    void saveSearch(String query, String type) {
        addSearch(query);
    }

    synchronized void clearSearchHistory() {
        searchHistory.clear();
    }

    //endregion

    //region Favourites and playlists

    boolean deletePlaylist(Playlist playlist) throws DeezerException {
        // Returns true or throws, never false; the favourite and playlist-track changes below
        // behave the same.
        request("DELETE", "/playlists/" + playlist.getPlaylistId());
        return true;
    }

    boolean isFavorite(long id, DeezerItemType type) {
        try {
            // Errors and a missing "favorite" key both give false, so an unreachable service reads
            // as not a favourite.
            return request("GET", "/me/favorites/" + type.getPath() + "/" + id).optBoolean("favorite");
        } catch (DeezerException e) {
            return false;
        }
    }

    boolean addFavorite(long id, DeezerItemType type) throws DeezerException {
        request("PUT", "/me/favorites/" + type.getPath() + "/" + id);
        return true;
    }

    boolean removeFavorite(long id, DeezerItemType type) throws DeezerException {
        request("DELETE", "/me/favorites/" + type.getPath() + "/" + id);
        return true;
    }

    boolean addPlaylist(Playlist item) {
        try {
            // Only the new playlist's id is copied into item; a failed request or a null bind
            // result gives false and leaves item unchanged.
            Playlist created = bind(request("POST", "/me/playlists", "title", item.getPlaylistTitle()), Playlist.class);
            if (created != null) {
                item.setPlaylistId(created.getPlaylistId());
            }
            return created != null;
        } catch (DeezerException e) {
            return false;
        }
    }

    boolean addTrackToPlaylist(long playlistId, long trackId) throws DeezerException {
        // A POST, so track_id goes in the form body rather than the query.
        request("POST", "/playlists/" + playlistId + "/tracks", "track_id", trackId);
        return true;
    }

    boolean removeTrackFromPlaylist(long playlistId, long trackId) throws DeezerException {
        request("DELETE", "/playlists/" + playlistId + "/tracks/" + trackId);
        return true;
    }

    //endregion

    //region Play queue

    synchronized PlayerError playTracks(List<Track> tracks, ContainerInfo containerInfo, int index, boolean shuffleEnabled, boolean play,
                                        Zone zone, boolean alwaysAddToQueue) {
        // Null or empty lists are refused before the queue is touched.
        if (tracks == null || tracks.isEmpty()) {
            return PlayerError.INVALID_METADATA;
        }
        // With a queue already in place the tracks are only appended: container, source, shuffle
        // and the playing track stay, nothing new starts, and NO_ERROR is returned.
        if (alwaysAddToQueue && !queue.isEmpty()) {
            queueTracks(tracks, zone);
            return PlayerError.NO_ERROR;
        }
        queue.clear();
        queue.addAll(tracks);
        container = containerInfo;
        // Resets radio and artist state to plain track playback; playRadio and playArtist set
        // their own source after this call returns.
        currentSource = PlaybackSource.DEEZER_TRACK;
        radioMode = null;
        currentRadio = null;
        currentArtist = null;
        this.zone = zone;
        shuffle = shuffleEnabled;
        // Clamps the start index: with 4 tracks, -3 becomes 0 and 10 becomes 3. makeOrder puts
        // that track first, so current 0 points at it.
        makeOrder(Math.max(0, Math.min(index, tracks.size() - 1)));
        current = 0;
        // both callers start the list: the tapped-list task passes its repeat flag here, the preset handler its library flag
        return playCurrent(zone);
    }

    synchronized void queueTracks(List<Track> tracks, Zone zone) {
        for (Track track : tracks) {
            queue.add(track);
            // New tracks go at the end of the play order even with shuffle on, and are not mixed
            // into the rest.
            order.add(queue.size() - 1);
        }
        // An empty queue gets a starting position and zone, but nothing is played from here.
        if (current < 0) {
            current = 0;
            this.zone = zone;
        }
        if (context != null) {
            // the play queue screen reloads on it
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new android.content.Intent("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded"));
        }
    }

    /** Plays the tracks in queue order from the given one, or in a random order that starts with it. */
    private void makeOrder(int first) {
        // Precondition: the queue is non-empty, as every caller checks, because the shuffle branch
        // puts first at the front even if it is not in the list.
        order = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            order.add(i);
        }
        if (shuffle) {
            // Removes by value, not by position, hence Integer.valueOf.
            order.remove(Integer.valueOf(first));
            Collections.shuffle(order, new Random());
            // The chosen track always plays first; only the rest is random.
            order.add(0, first);
        } else {
            // Rotating by -first brings the chosen index to the front; the sublist and the loop
            // then rebuild the same wrap-around order. Example: 5 tracks, first 2: rotate gives
            // [2, 3, 4, 0, 1], the sublist keeps [2, 3, 4], and the loop adds 0 and 1.
            Collections.rotate(order, -first);
            order = new ArrayList<>(order.subList(0, queue.size() - first));
            for (int i = 0; i < first; i++) {
                order.add(i);
            }
        }
    }

    PlayerError playCurrent(Zone zone) {
        Track track;
        // Only reading the track and storing the zone happen under the lock; the stream request
        // and the player call run outside it, so a slow network does not block other queue calls.
        synchronized (this) {
            track = getCurrentTrack();
            this.zone = zone;
        }
        if (track == null) {
            return PlayerError.INVALID_METADATA;
        }
        // An unreadable track plays its alternative when one exists, and the alternative's title,
        // artist, album and cover are what the player gets.
        Track playable = track.isReadable() || track.getAlternative() == null ? track : track.getAlternative();
        String url;
        try {
            url = request("GET", "/tracks/" + playable.getId() + "/stream").optString("url", null);
        } catch (DeezerException e) {
            // A failed stream request is passed to DeezerDataManager with its code and zone before
            // INVALID_URL is returned; a missing "url" key gives INVALID_URL without that report.
            DeezerDataManager.getInstance().setError(e.getErrorEnum(), zone);
            return PlayerError.INVALID_URL;
        }
        if (url == null) {
            return PlayerError.INVALID_URL;
        }
        // Set only once a URL is in hand, so a failure keeps the previous start time.
        timestamp = System.currentTimeMillis();
        ContainerInfo info = container;
        // A null current source is sent as a plain track.
        return PlayerManager.getInstance().play(url, info == null ? getQueueTitle() : info.getContainerName(),
                info == null ? null : info.getContainerId(), getUserName(), playable.getTitle(),
                playable.getArtist() == null ? null : playable.getArtist().getArtistName(),
                playable.getAlbum() == null ? null : playable.getAlbum().getAlbumTitle(),
                playable.getAlbum() == null ? null : playable.getAlbum().getCoverBig(),
                currentSource == null ? PlaybackSource.DEEZER_TRACK : currentSource, zone);
    }

    PlayerError playAlbum(int albumId, Zone zone) {
        // Fetches up to 500 tracks in one request; an empty or missing track list is refused by
        // playTracks with INVALID_METADATA. The container gets no name here.
        TrackDataSet tracks = getAlbumTracks(albumId, 0, 500);
        ContainerInfo info = new ContainerInfo();
        info.setContainerId(String.valueOf(albumId));
        info.setContentType("album");
        return playTracks(tracks.getTracks(), info, 0, false, true, zone, false);
    }

    /** Plays the queued track at the given queue position; the play order goes on from it. */
    PlayerError playAt(int index, Zone zone) {
        synchronized (this) {
            // Out-of-range positions are refused without changing the order.
            if (index < 0 || index >= queue.size()) {
                return PlayerError.INVALID_METADATA;
            }
            // With shuffle on, the tracks after this one are shuffled again.
            makeOrder(index);
            current = 0;
        }
        return playCurrent(zone);
    }

    PlayerError playRadio(Radio item, Zone zone) throws DeezerException {
        // Unlike the catalogue helpers, a failed request here throws.
        TrackDataSet tracks = page(request("GET", "/radios/" + item.getRadioId() + "/tracks", "offset", 0, "limit", PAGE), TrackDataSet.class);
        ContainerInfo info = new ContainerInfo();
        info.setContainerId(String.valueOf(item.getRadioId()));
        info.setContainerName(item.getRadioTitle());
        info.setContentType("radio");
        PlayerError error = playTracks(tracks.getTracks(), info, 0, false, false, zone, false);
        synchronized (this) {
            // Set after playTracks, which had reset the source to a plain track.
            currentSource = PlaybackSource.DEEZER_RADIO;
            currentRadio = item;
            // Radio id 0 maps to USER_RADIO, any other id to DEFAULT_RADIO.
            radioMode = item.getRadioId() == 0 ? DeezerRadioMode.USER_RADIO : DeezerRadioMode.DEFAULT_RADIO;
        }
        return error == PlayerError.NO_ERROR ? playCurrent(zone) : error;
    }

    PlayerError playArtist(Artist item, Zone zone) throws DeezerException {
        TrackDataSet tracks = page(request("GET", "/artists/" + item.getArtistId() + "/tracks", "offset", 0, "limit", PAGE), TrackDataSet.class);
        // An artist with no tracks is reported as having no radio, before the queue changes.
        if (tracks.getTracks().isEmpty()) {
            throw new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO);
        }
        ContainerInfo info = new ContainerInfo();
        info.setContainerId(String.valueOf(item.getArtistId()));
        info.setContainerName(item.getArtistName());
        info.setContentType("artist");
        // Artist tracks start shuffled, with the first returned track played first.
        PlayerError error = playTracks(tracks.getTracks(), info, 0, true, false, zone, false);
        synchronized (this) {
            currentSource = PlaybackSource.DEEZER_ARTIST;
            currentArtist = item;
            radioMode = DeezerRadioMode.ARTIST_RADIO;
        }
        return error == PlayerError.NO_ERROR ? playCurrent(zone) : error;
    }

    /** Plays a track, album, playlist, radio or artist; anything else is refused. */
    PlayerError playItem(Object item, Zone zone) throws DeezerException {
        // A null item matches no branch and gives INVALID_METADATA.
        if (item instanceof Track) {
            return playTracks(Collections.singletonList((Track) item), null, 0, false, true, zone, false);
        } else if (item instanceof Album) {
            // The album id is cast to int for playAlbum.
            return playAlbum((int) ((Album) item).getAlbumId(), zone);
        } else if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            ContainerInfo info = new ContainerInfo();
            info.setContainerId(String.valueOf(playlist.getPlaylistId()));
            info.setContainerName(playlist.getPlaylistTitle());
            info.setContentType("playlist");
            // Playlists are fetched up to 500 tracks, like albums.
            return playTracks(getPlaylistTracks(playlist.getPlaylistId(), 0, 500).getTracks(), info, 0, false, true, zone, false);
        } else if (item instanceof Radio) {
            return playRadio((Radio) item, zone);
        } else if (item instanceof Artist) {
            return playArtist((Artist) item, zone);
        }
        return PlayerError.INVALID_METADATA;
    }

    synchronized void clearQueue() {
        // Source, radio, artist, shuffle and repeat are kept; only the queue, the order, the
        // position and the container go.
        queue.clear();
        order.clear();
        current = -1;
        container = null;
    }

    synchronized ContainerInfo getContainer() {
        return container;
    }

    synchronized void setZone(Zone zone) {
        this.zone = zone;
    }

    synchronized Zone getZone() {
        return zone;
    }

    synchronized Track getCurrentTrack() {
        // Checks the position against the order size, so -1 or a position past the end gives null
        // rather than an exception.
        return current >= 0 && current < order.size() ? queue.get(order.get(current)) : null;
    }

    synchronized int getCurrentIndex() {
        // Queue index of the playing track, -1 when none.
        return current >= 0 && current < order.size() ? order.get(current) : -1;
    }

    synchronized TrackDataSet getTrackDataSet() {
        TrackDataSet set = new TrackDataSet();
        // A copy, in queue order rather than play order.
        set.setTracks(new ArrayList<>(queue));
        set.setTotal(queue.size());
        return set;
    }

    synchronized int getQueueSize() {
        return queue.size();
    }

    synchronized String getQueueTitle() {
        return container == null ? null : container.getContainerName();
    }

    synchronized boolean hasMore() {
        // Repeat one does not count: true only if a later position exists, or repeat all is on
        // with something queued. Example: 3 tracks, current 2, repeat off gives false.
        return current + 1 < order.size() || (repeatMode == RepeatMode.REPEAT_ALL && !order.isEmpty());
    }

    synchronized int getPosition() {
        // Position in the play order, -1 when the queue is empty.
        return current;
    }

    synchronized Radio getCurrentRadio() {
        return currentRadio;
    }

    synchronized Artist getCurrentArtist() {
        return currentArtist;
    }

    synchronized DeezerRadioMode getRadioType() {
        return radioMode;
    }

    synchronized PlaybackSource getCurrentSource() {
        return currentSource;
    }

    synchronized boolean isShuffleEnabled() {
        return shuffle;
    }

    synchronized void setShuffleEnabled(boolean enabled) {
        if (enabled == shuffle) {
            return;
        }
        shuffle = enabled;
        // Read before the rebuild so the playing track stays current: it goes first in the new
        // order and current becomes 0. With nothing playing, -1 is raised to 0 and the order
        // starts at queue index 0.
        int playing = getCurrentIndex();
        if (!queue.isEmpty()) {
            makeOrder(Math.max(playing, 0));
            current = 0;
        }
    }

    synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    synchronized void setRepeatMode(RepeatMode mode) {
        // Null counts as repeat off.
        repeatMode = mode == null ? RepeatMode.REPEAT_OFF : mode;
    }

    /** Moves to the next track (or the same one on repeat one); past the end it starts over on repeat all. */
    void next() {
        Zone playZone;
        synchronized (this) {
            if (order.isEmpty()) {
                return;
            }
            // Repeat one keeps current and plays the same track again.
            if (repeatMode != RepeatMode.REPEAT_ONE) {
                current++;
                if (current >= order.size()) {
                    // Past the end without repeat all, the position stays on the last track and
                    // nothing is played. Example: 3 tracks, current 2 goes to 3 and back to 2.
                    if (repeatMode != RepeatMode.REPEAT_ALL) {
                        current = order.size() - 1;
                        return;
                    }
                    // Repeat all wraps to the first position of the order.
                    current = 0;
                }
            }
            playZone = zone;
        }
        // Plays outside the lock, with the zone read inside it.
        playCurrent(playZone);
    }

    void stop() {
        Zone playZone;
        synchronized (this) {
            playZone = zone;
        }
        // With no zone, nothing is sent to the player.
        if (playZone != null) {
            PlayerManager.getInstance().stop(playZone);
        }
    }

    //endregion

    //region Player

    PlaybackAction getPlayable(PlaybackSource item) {
        // Only the three Deezer sources are allowed; every other source, and null, is refused.
        return item == PlaybackSource.DEEZER_TRACK || item == PlaybackSource.DEEZER_RADIO || item == PlaybackSource.DEEZER_ARTIST
                ? PlaybackPolicy.ALLOWED : PlaybackPolicy.NOT_ALLOWED;
    }

    boolean canPlay(PlaybackSource item, boolean playNow, Zone zone) {
        // Both an allowed source and a current track are needed.
        return getPlayable(item).isAllowed() && getCurrentTrack() != null;
    }

    boolean play(PlaybackSource item, boolean playNow, Zone zone) {
        return canPlay(item, playNow, zone) && playCurrent(zone) == PlayerError.NO_ERROR;
    }

    PlaybackAction playNow(PlaybackSource item, boolean playNow) {
        Zone playZone = getZone();
        // Uses the stored zone, set by the last play or by setZone.
        return canPlay(item, playNow, playZone) && playCurrent(playZone) == PlayerError.NO_ERROR ? PlaybackPolicy.ALLOWED : PlaybackPolicy.NOT_ALLOWED;
    }

    boolean playWithOptions(PlaybackSource item, Zone zone, boolean alwaysAddToQueue) {
        return play(item, true, zone);
    }

    //endregion

    //region HTTP

    private static String baseUrl() {
        String url = System.getProperty("playfi.deezer.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/deezer";
    }

    private TrackDataSet tracks(String path, int offset, int limit, Object... params) {
        try {
            // Any failure gives an empty page, so callers cannot tell an error from no results;
            // albums and artists below work the same way.
            return page(request("GET", path, join(params, offset, limit)), TrackDataSet.class);
        } catch (DeezerException e) {
            return emptyPage(TrackDataSet.class);
        }
    }

    private AlbumDataSet albums(String path, int offset, int limit, Object... params) {
        try {
            return page(request("GET", path, join(params, offset, limit)), AlbumDataSet.class);
        } catch (DeezerException e) {
            return emptyPage(AlbumDataSet.class);
        }
    }

    private ArtistDataSet artists(String path, int offset, int limit, Object... params) {
        try {
            return page(request("GET", path, join(params, offset, limit)), ArtistDataSet.class);
        } catch (DeezerException e) {
            return emptyPage(ArtistDataSet.class);
        }
    }

    private static Object[] join(Object[] params, int offset, int limit) {
        // Offset and limit go after the caller's pairs: {"query", "q", "type", "tracks"} with
        // offset 0 and limit 50 becomes eight elements ending "offset", 0, "limit", 50.
        Object[] all = new Object[params.length + 4];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "offset";
        all[params.length + 1] = offset;
        all[params.length + 2] = "limit";
        all[params.length + 3] = limit;
        return all;
    }

    /** Turns a page of the service into a data set: "items" fill its one list, the rest its counters. */
    private static <T> T page(JSONObject json, Class<T> type) {
        // bind fills the counters such as offset and total; the loop then fills the list.
        T set = bind(json, type);
        try {
            for (Field field : type.getDeclaredFields()) {
                // Only fields declared on the class itself whose type is exactly ArrayList are
                // filled here, each from "items"; a field typed List or inherited is not. Such a
                // field needs a type argument, or the cast to ParameterizedType fails.
                if (field.getType() == ArrayList.class) {
                    Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                    // setAccessible lets private fields be set, so IllegalAccessException is not
                    // expected and is rethrown unchecked.
                    field.setAccessible(true);
                    field.set(set, list(json.optJSONArray("items"), item));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return set;
    }

    private static <T> T emptyPage(Class<T> type) {
        // Built from an empty object, so an error result goes through the same binding as a real
        // answer.
        return page(new JSONObject(), type);
    }

    private static <T> ArrayList<T> list(JSONArray array, Class<T> type) {
        return JsonBinder.bindList(array, type, ALIASES);
    }

    /** Sends one request; the parameters go in the query of a GET and DELETE, in a form body otherwise. */
    private JSONObject request(String method, String path, Object... params) throws DeezerException {
        try {
            String token = getAccessToken();
            ServiceHttp response = ServiceHttp.form(method, baseUrl() + path, token, params);
            int status = response.status;
            String text = response.text;
            // 401 and 403 map to UNAUTH, 400 to QUERY_INVALID, any other status from 400 up to
            // FAILED; the body text becomes the message.
            if (status >= 400) {
                throw new DeezerException(status == 401 || status == 403 ? DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_UNAUTH
                        : status == 400 ? DeezerErrorCode.PLAYFI_DEEZER_QUERY_INVALID_ERROR : DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_FAILED, text);
            }
            try {
                // An empty body, as a PUT or DELETE may give, becomes an empty object; a body that
                // is not a JSON object gives JSON_ERROR.
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (org.json.JSONException e) {
                throw new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_JSON_ERROR, e.getMessage());
            }
        } catch (DeezerException e) {
            // Rethrown as is, so the catch below does not rewrap codes already chosen.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an I/O error, becomes REQ_ERROR_FAILED with the
            // exception's text.
            throw new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_REQ_ERROR_FAILED, e.toString());
        }
    }

    /** The JSON keys a field also takes, besides its own name. */
    private static final String[][] ALIASES = {
            {"albumid", "id"}, {"albumtitle", "title"}, {"albumsartist", "artist"}, {"albumcover", "image"}, {"coverbig", "image"},
            {"covermedium", "image"}, {"thumbnailurl", "image"}, {"artistid", "id"}, {"artistname", "name"},
            {"artistnoofalbums", "albumscount"}, {"artistradioavailable", "radio"}, {"playlistid", "id"}, {"playlisttitle", "title"},
            {"playlistcreator", "creator"}, {"creatorid", "id"}, {"creatorname", "name"}, {"nooftracks", "trackscount"}, {"radioid", "id"}, {"radiotitle", "title"},
            {"radiocategoryid", "id"}, {"radiocategorytitle", "title"}, {"listofradios", "radios"}, {"picture", "image"}};

    /** Fills a model from JSON: each field takes the value whose key matches its name or alias, ignoring case and underscores. */
    static <T> T bind(Object json, Class<T> type) {
        // Package-visible and static: other classes of the package can bind with the same aliases
        // without an instance.
        return JsonBinder.bind(json, type, ALIASES);
    }

    //endregion
}
