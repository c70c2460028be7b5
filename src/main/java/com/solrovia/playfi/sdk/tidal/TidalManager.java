/*
 * The Tidal client of the app: sign-in, the catalogue (genres, what's new, rising, discovery),
 * the user's music and favourites, search, and the play queue of the zone that plays Tidal. The
 * base URL is the setting "playfi.tidal.url", else "playfi.musicservice.url" (default
 * http://localhost:8480) followed by "/tidal", so that it points at the music-service stand-in.
 *
 * Requests (GET unless said; the user's token, once signed in, goes in "Authorization: Bearer"):
 *   /login?username=&password=                -> {"token", "refresh_token", "user": {"id", "name", "country"}}
 *   /genres?section=                          -> {"items": [genre]} (section: discovery, featured, genres, rising)
 *   /genres/PATH/albums|tracks|playlists?section=&offset=&limit=
 *   /albums/ID/tracks, /artists/ID/albums?filter=, /artists/ID/tracks, /playlists/UUID/tracks?order=&sort=
 *   /tracks/ID, /tracks/ID/contributors, /tracks/ID/stream?quality= -> {"url"}
 *   /search?query=&type=(tracks|albums|artists|playlists)&offset=&limit=
 *   /me/favorites/TYPE?order=&sort=&offset=&limit=; /me/favorites/TYPE/ID -> {"favorite"}, PUT adds, DELETE removes
 *   /me/playlists?order=&sort=&offset=&limit=
 *   POST /playlists (name=) creates one of the user's; POST /playlists/UUID/tracks (track_id=, album_id= or
 *   playlist_id=) adds to it, POST /playlists/UUID (name=) renames it, DELETE /playlists/UUID deletes it
 * A page is {"items": [...], "offset", "limit", "total"}. Keys match the model fields ignoring
 * case and underscores ("title" also fills name, and the reverse; "image" fills cover and picture).
 * HTTP 401 and 403 are PLAYFI_TIDAL_INVALID_CREDENTIAL, 404 PLAYFI_TIDAL_ENTITY_NOT_FOUND, 400
 * PLAYFI_TIDAL_INVALID_PARAMS, other errors PLAYFI_TIDAL_OPERATION_FAILED.
 */
package com.solrovia.playfi.sdk.tidal;

import android.content.Context;

import com.solrovia.playfi.sdk.JsonBinder;
import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TidalManager {

    /**
     * Created eagerly with the class; getInstance always hands out this one object, so the session
     * and the queue are shared by the whole app.
     */
    private static final TidalManager INSTANCE = new TidalManager();

    /**
     * A copy-on-write list, so logout can walk it and call cleanup outside the lock while other
     * threads add listeners.
     */
    private final List<TidalListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The application context kept by init; isInitialized only checks that it is set.
     */
    private Context context;
    /**
     * Null while signed out; request reads it without the lock to pick the bearer token, and
     * logout clears it.
     */
    private LoginData loginData;
    /**
     * Sent as the "quality" parameter of every stream request; setStreamQuality turns null back
     * into HIGH.
     */
    private TidalStreamQuality streamQuality = TidalStreamQuality.HIGH;
    /**
     * Cache for getGenres, cleared by logout so that the next user loads it again.
     */
    private GenreResultSet genres;

    // The play queue.
    private final List<Track> queue = new ArrayList<>();
    /**
     * Index of the current track in queue, -1 when there is none; getCurrentTrack checks its
     * bounds, so an index past the end reads as no track.
     */
    private int current = -1;
    /**
     * A flag only: setShuffleOn reorders the queue once, when it turns on.
     */
    private boolean shuffle;
    /**
     * Read by next to choose between the same track, the following one, starting over or stopping.
     */
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    /**
     * The zone the queue plays in, set by playTracks, the zone-taking queue methods and playNext;
     * readers outside the lock copy it to a local first.
     */
    private Zone zone;
    /**
     * True after the player accepted a track in playCurrent, false after stop; setPlaybackActive
     * lets outside code change it.
     */
    private boolean playbackActive;

    private TidalManager() {
    }

    public static TidalManager getInstance() {
        return INSTANCE;
    }

    /** @return the source of Tidal's tracks, which the player asks what it may do with them */
    public List<com.solrovia.playfi.sdk.player.AudioSource> getSources() {
        return Collections.singletonList(TidalSource.getInstance());
    }

    static String baseUrl() {
        String url = System.getProperty("playfi.tidal.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/tidal";
    }

    //region Session

    public void init(Context context, AlexaPartner partner) {
        // Keeps the application context rather than the given one, so an activity isn't held; a
        // null context leaves the manager uninitialized.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void initialize(Context context, AlexaPartner partner) {
        init(context, partner);
    }

    public boolean isInitialized() {
        return context != null;
    }

    /**
     * The request carries the previous token when one is still stored; on failure the exception
     * propagates and the old loginData stays.
     */
    public synchronized LoginData login(String userName, String password) throws TidalException {
        JSONObject answer = request("GET", "/login", "username", userName, "password", password);
        JSONObject user = answer.optJSONObject("user");
        LoginData data = new LoginData();
        // Example: {"token":"t","user":{"id":"7"}} gives access and refresh token "t", user id "7"
        // and the typed user name as name, and the country stays null.
        data.setAccessToken(answer.optString("token", null));
        data.setRefreshToken(answer.optString("refresh_token", data.getAccessToken()));
        data.setUserId(user == null ? userName : user.optString("id", userName));
        data.setUserName(user == null ? userName : user.optString("name", userName));
        data.setCountryCode(user == null ? null : user.optString("country", null));
        // Stored only after every field is set, under the same lock as isLoggedIn and
        // getLoginData.
        loginData = data;
        return data;
    }

    /** Signs out: the session and the queue are dropped, and the listeners clean up. */
    public void logout() {
        // State is cleared under the lock and the listeners run after it is released, so a slow
        // cleanup doesn't block other callers; zone, shuffle, repeat mode and stream quality are
        // kept, and playback isn't stopped.
        synchronized (this) {
            loginData = null;
            genres = null;
            queue.clear();
            current = -1;
        }
        for (TidalListener listener : listeners) {
            listener.cleanup();
        }
    }

    public synchronized boolean isLoggedIn() {
        return loginData != null;
    }

    /** @return true when the service answers. */
    public boolean isConnected() {
        // Any answer counts, error statuses included: a 401 still gives true, and only
        // COULDNT_RESOLVE_HOST (unknown host or refused connection) and NETWORK_TIMEOUT give
        // false.
        try {
            request("GET", "/genres", "section", ContentSort.FEATURED.getValue());
            return true;
        } catch (TidalException e) {
            return e.getErrorEnum() != TidalResultCode.COULDNT_RESOLVE_HOST && e.getErrorEnum() != TidalResultCode.NETWORK_TIMEOUT;
        }
    }

    /** @return true while a zone plays Tidal. */
    public boolean isStreaming() {
        // Copied once, so the null check and the player query see the same zone.
        Zone playZone = zone;
        return playZone != null && playbackActive && PlayerManager.getInstance().getPlayingSource(playZone) == PlaybackSource.TIDAL_MEDIA;
    }

    public void setPlaybackActive(boolean active) {
        playbackActive = active;
    }

    /**
     * Returns null while signed out rather than throwing.
     */
    public synchronized LoginData getLoginData() throws TidalException {
        return loginData;
    }

    public synchronized String getUserId() {
        return loginData == null ? null : loginData.getUserId();
    }

    /** Plays presets of the given user: the id names whose session the speakers use. */
    public synchronized void setUserId(String userId) {
        // Does nothing while signed out or for a null id.
        if (loginData != null && userId != null) {
            loginData.setUserId(userId);
        }
    }

    public synchronized String getUsername() {
        return loginData == null ? null : loginData.getUserName();
    }

    public String getUserName() {
        return getUsername();
    }

    /** @return the id of the app's client profile: the signed-in user's id. */
    public String getClientProfileId() {
        // Null while signed out, like getUserId.
        return getUserId();
    }

    /** @return the product the app signs in for on the speakers: the service's name. */
    public String getOAuthProductId() {
        // The text form of the TIDAL_MEDIA constant, the same for every user.
        return PlaybackSource.TIDAL_MEDIA.toString();
    }

    public void addListener(TidalListener listener) {
        // A listener already in the list is not added a second time, so it gets one cleanup per
        // logout.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerListener(TidalListener listener) {
        addListener(listener);
    }

    public TidalStreamQuality getStreamQuality() {
        return streamQuality;
    }

    public void setStreamQuality(TidalStreamQuality quality) {
        streamQuality = quality == null ? TidalStreamQuality.HIGH : quality;
    }

    /** @return the best quality the account may stream. */
    public TidalStreamQuality getMaxStreamQuality() {
        // Fixed at HI_RES; it doesn't ask the service or look at the login.
        return TidalStreamQuality.HI_RES;
    }

    //endregion

    //region Catalogue

    public GenreResultSet fetchGenres(ContentSort section, int offset, int limit) throws TidalException {
        // Only the genres are kept: the page's offset, limit and total aren't copied, since
        // GenreResultSet has no fields for them.
        GenreResultSet set = new GenreResultSet();
        set.setGenres(bind(request("GET", "/genres", "section", section.getValue(), "offset", offset, "limit", limit).optJSONArray("items"), Genre[].class));
        return set;
    }

    /** @return the genres of the catalogue, loaded once. */
    public GenreResultSet getGenres() {
        // Read into a local once; on failure null is returned and the cache stays empty, so the
        // next call asks again. Loads the first 100 genres of the "genres" section.
        GenreResultSet set = genres;
        if (set == null) {
            try {
                set = fetchGenres(ContentSort.GENRE, 0, 100);
                genres = set;
            } catch (TidalException e) {
                return null;
            }
        }
        return set;
    }

    public GenreResultSet getGenreList() {
        return getGenres();
    }

    /**
     * Not cached: each call asks the service, and any failure gives null instead of an exception.
     */
    public GenreResultSet getDiscoveryGenres() {
        try {
            return fetchGenres(ContentSort.DISCOVERY, 0, 100);
        } catch (TidalException e) {
            return null;
        }
    }

    public GenreResultSet getFeaturedGenres() {
        try {
            return fetchGenres(ContentSort.FEATURED, 0, 100);
        } catch (TidalException e) {
            return null;
        }
    }

    /**
     * genrePath is a Genre's path, put into the URL as it is; the section picks which part of the
     * catalogue the albums come from.
     */
    public AlbumResultSet getAlbums(String genrePath, ContentSort section, int offset, int limit) throws TidalException {
        return page(request("GET", "/genres/" + genrePath + "/albums", "section", section.getValue(), "offset", offset, "limit", limit), AlbumResultSet.class);
    }

    public TrackResultSet getTracks(String genrePath, ContentSort section, int offset, int limit) throws TidalException {
        return page(request("GET", "/genres/" + genrePath + "/tracks", "section", section.getValue(), "offset", offset, "limit", limit), TrackResultSet.class);
    }

    public TrackResultSet getGenreTracks(String genrePath, ContentSort section, int offset, int limit) throws TidalException {
        return getTracks(genrePath, section, offset, limit);
    }

    public TrackResultSet getContentTracks(String genrePath, ContentSort section, int offset, int limit) throws TidalException {
        return getTracks(genrePath, section, offset, limit);
    }

    public PlaylistResultSet getPlaylists(String genrePath, ContentSort section, int offset, int limit) throws TidalException {
        return page(request("GET", "/genres/" + genrePath + "/playlists", "section", section.getValue(), "offset", offset, "limit", limit),
                PlaylistResultSet.class);
    }

    public TrackResultSet getAlbumTracks(Long albumId, int offset, int limit) throws TidalException {
        return page(request("GET", "/albums/" + albumId + "/tracks", "offset", offset, "limit", limit), TrackResultSet.class);
    }

    /**
     * Widens the Integer id for the Long overload; a null id stays null.
     */
    public TrackResultSet fetchTracks(Integer albumId, int offset, int limit) throws TidalException {
        return getAlbumTracks(albumId == null ? null : albumId.longValue(), offset, limit);
    }

    /**
     * The filter travels as its constant name, e.g. EPS_AND_SINGLES; a null filter is passed on as
     * null.
     */
    public AlbumResultSet getArtistAlbums(long artistId, AlbumFilter filter, int offset, int limit) throws TidalException {
        return page(request("GET", "/artists/" + artistId + "/albums", "filter", filter == null ? null : filter.name(), "offset", offset, "limit", limit),
                AlbumResultSet.class);
    }

    public TrackResultSet getArtistTracks(long artistId, int offset, int limit) throws TidalException {
        return page(request("GET", "/artists/" + artistId + "/tracks", "offset", offset, "limit", limit), TrackResultSet.class);
    }

    public TrackResultSet getPlaylistTracks(String uuid, TidalSortOrder order, TidalSortField field, int offset, int limit) throws TidalException {
        // order and field are sent as the "order" and "sort" parameters for the playlist's tracks.
        return page(request("GET", "/playlists/" + uuid + "/tracks", "order", order, "sort", field, "offset", offset, "limit", limit), TrackResultSet.class);
    }

    public Track getTrack(Integer trackId) throws TidalException {
        // The whole answer is one track, bound straight onto Track without page.
        return bind(request("GET", "/tracks/" + trackId), Track.class);
    }

    public ContributorResultSet getContributorResults(Integer trackId, int offset, int limit) throws TidalException {
        // Bound by hand rather than through page: the answer fills offset and limit, then "items"
        // fills the contributors, and the total falls back to their count. Example: three items
        // and no "total" give 3; no items and no total give 0.
        JSONObject answer = request("GET", "/tracks/" + trackId + "/contributors", "offset", offset, "limit", limit);
        ContributorResultSet set = bind(answer, ContributorResultSet.class);
        set.setContributors(bind(answer.optJSONArray("items"), Contributor[].class));
        set.setTotalNumberOfItems(answer.optInt("total", set.getContributors() == null ? 0 : set.getContributors().length));
        return set;
    }

    //endregion

    //region Search

    public TrackResultSet searchTracks(String query, int offset, int limit) throws TidalException {
        return page(search(query, "tracks", offset, limit), TrackResultSet.class);
    }

    public ArtistResultSet searchArtists(String query, int offset, int limit) throws TidalException {
        return page(search(query, "artists", offset, limit), ArtistResultSet.class);
    }

    public AlbumResultSet searchAlbums(String query, int offset, int limit) throws TidalException {
        return page(search(query, "albums", offset, limit), AlbumResultSet.class);
    }

    public PlaylistResultSet searchPlaylists(String query, int offset, int limit) throws TidalException {
        return page(search(query, "playlists", offset, limit), PlaylistResultSet.class);
    }

    /**
     * Sends four requests in turn (tracks, albums, artists, playlists) with the same offset and
     * limit; the first failure throws, and the later searches aren't sent.
     */
    public SearchAutoCompleteResultSet searchAutoComplete(String query, int offset, int limit) throws TidalException {
        SearchAutoCompleteResultSet set = new SearchAutoCompleteResultSet();
        set.setTrackResultSet(searchTracks(query, offset, limit));
        set.setAlbumResultSet(searchAlbums(query, offset, limit));
        set.setArtistResultSet(searchArtists(query, offset, limit));
        set.setPlaylistResultSet(searchPlaylists(query, offset, limit));
        return set;
    }

    /**
     * Shared by the four searches; type is the plural name the service expects.
     */
    private JSONObject search(String query, String type, int offset, int limit) throws TidalException {
        return request("GET", "/search", "query", query, "type", type, "offset", offset, "limit", limit);
    }

    //endregion

    //region My music and favourites

    public TrackResultSet getFavoriteTracks(TidalSortOrder order, TidalSortField field, TidalFilter filter, int offset, int limit) throws TidalException {
        // Lists the user's favourite tracks through /me/favorites/tracks, with order and field as
        // the "order" and "sort" parameters.
        return page(favorites("tracks", order, field, offset, limit), TrackResultSet.class);
    }

    /**
     * Unlike searchAlbums(String, ...), this overload doesn't search: it lists the user's
     * favourite albums.
     */
    public AlbumResultSet searchAlbums(TidalSortOrder order, TidalAlbumSortField field, TidalFilter filter, int offset, int limit) throws TidalException {
        return page(favorites("albums", order, field, offset, limit), AlbumResultSet.class);
    }

    /**
     * Likewise lists the user's favourite artists rather than searching.
     */
    public ArtistResultSet searchArtists(TidalSortOrder order, TidalArtistSortField field, TidalFilter filter, int offset, int limit) throws TidalException {
        return page(favorites("artists", order, field, offset, limit), ArtistResultSet.class);
    }

    /** @return the user's own and favourite playlists. */
    public PlaylistResultSet searchPlaylists(TidalSortOrder order, TidalPlaylistSortField field, TidalFilter filter, int offset, int limit) throws TidalException {
        // Passes on to the four-argument overload, which reads /me/playlists.
        return searchPlaylists(order, field, offset, limit);
    }

    public PlaylistResultSet searchPlaylists(TidalSortOrder order, TidalPlaylistSortField field, int offset, int limit) throws TidalException {
        // The user's playlists come from /me/playlists, not from the favourites paths used for
        // tracks, albums and artists.
        return page(request("GET", "/me/playlists", "order", order, "sort", field, "offset", offset, "limit", limit), PlaylistResultSet.class);
    }

    /**
     * type is the path segment: tracks, albums or artists.
     */
    private JSONObject favorites(String type, Object order, Object field, int offset, int limit) throws TidalException {
        return request("GET", "/me/favorites/" + type, "order", order, "sort", field, "offset", offset, "limit", limit);
    }

    private boolean isFavorite(String type, Object id) throws TidalException {
        // False when the answer has no "favorite" key.
        return request("GET", "/me/favorites/" + type + "/" + id).optBoolean("favorite");
    }

    /**
     * PUT adds and DELETE removes; the result is true whenever the request returns, since a
     * failure throws instead of giving false.
     */
    private boolean setFavorite(String type, Object id, boolean favorite) throws TidalException {
        request(favorite ? "PUT" : "DELETE", "/me/favorites/" + type + "/" + id);
        return true;
    }

    /**
     * The favourite methods below differ only in the path segment and the type of id; each id goes
     * into the path as its text.
     */
    public boolean isFavoriteTrack(Integer id) throws TidalException {
        return isFavorite("tracks", id);
    }

    public boolean addFavoriteTrack(Integer id) throws TidalException {
        return setFavorite("tracks", id, true);
    }

    public boolean removeFavoriteTrack(Integer id) throws TidalException {
        return setFavorite("tracks", id, false);
    }

    public boolean isFavoriteAlbum(Long id) throws TidalException {
        return isFavorite("albums", id);
    }

    public boolean addFavoriteAlbum(Long id) throws TidalException {
        return setFavorite("albums", id, true);
    }

    public boolean removeFavoriteAlbum(Long id) throws TidalException {
        return setFavorite("albums", id, false);
    }

    public boolean isFavoriteArtist(Long id) throws TidalException {
        return isFavorite("artists", id);
    }

    public boolean addFavoriteArtist(Long id) throws TidalException {
        return setFavorite("artists", id, true);
    }

    public boolean removeFavoriteArtist(Long id) throws TidalException {
        return setFavorite("artists", id, false);
    }

    public boolean isPlaylistFavorite(String uuid) throws TidalException {
        return isFavorite("playlists", uuid);
    }

    public boolean addPlaylistToFavorites(String uuid) throws TidalException {
        return setFavorite("playlists", uuid, true);
    }

    public boolean removePlaylistFromFavorites(String uuid) throws TidalException {
        return setFavorite("playlists", uuid, false);
    }

    public Playlist createPlaylist(String name) throws TidalException {
        // The answer is bound onto a new Playlist, so its uuid is the one to pass to addToPlaylist
        // and renamePlaylist.
        return bind(request("POST", "/playlists", "name", name), Playlist.class);
    }

    /** Adds a track, or all the tracks of an album or playlist (kind "track", "album" or "playlist"), to a playlist of the user's. */
    public void addToPlaylist(String uuid, String kind, String id) throws TidalException {
        // The parameter name is built from the kind, e.g. kind "album" sends album_id=ID.
        request("POST", "/playlists/" + uuid + "/tracks", kind + "_id", id);
    }

    public void renamePlaylist(String uuid, String name) throws TidalException {
        request("POST", "/playlists/" + uuid, "name", name);
    }

    public void deletePlaylist(String uuid) throws TidalException {
        request("DELETE", "/playlists/" + uuid);
    }

    //endregion

    //region Play queue

    /** Plays the tracks from the given one in the zone. */
    public PlayerError playTracks(List<Track> tracks, int index, Zone zone) throws TidalException {
        synchronized (this) {
            // Checked before anything changes, so an empty list keeps the old queue and zone.
            if (tracks == null || tracks.isEmpty()) {
                return PlayerError.INVALID_METADATA;
            }
            queue.clear();
            // The tracks are copied into the queue, so later changes to the caller's list don't
            // reach it.
            queue.addAll(tracks);
            // Clamps the start into the list: with 5 tracks, index 9 gives 4 and index -2 gives 0.
            current = Math.max(0, Math.min(index, tracks.size() - 1));
            this.zone = zone;
        }
        // Called after the lock is released, so the stream request doesn't block other queue
        // calls.
        return playCurrent();
    }

    /** Adds the tracks at the end of the queue. */
    public synchronized void enqueueTracks(ArrayList<Track> tracks) {
        // Doesn't play or change the zone; when an empty queue gets tracks, the first one becomes
        // current.
        queue.addAll(tracks);
        if (current < 0 && !queue.isEmpty()) {
            current = 0;
        }
    }

    /** Replaces the queue by the tracks, keeping the given one as the current track. */
    public synchronized void enqueueTracks(ArrayList<Track> tracks, int currentIndex) {
        queue.clear();
        queue.addAll(tracks);
        // Example: 3 tracks with currentIndex 7 give current 2; no tracks give -1. Nothing is
        // played.
        current = queue.isEmpty() ? -1 : Math.max(0, Math.min(currentIndex, queue.size() - 1));
    }

    public void addTracks(List<Track> tracks) {
        // Copied into an ArrayList because enqueueTracks takes that type; the tracks are appended.
        enqueueTracks(new ArrayList<>(tracks));
    }

    public void appendTracks(List<Track> tracks) {
        enqueueTracks(new ArrayList<>(tracks));
    }

    public void queueTracks(ArrayList<Track> tracks) {
        enqueueTracks(tracks);
    }

    public void queueTracks(ArrayList<Track> tracks, Zone zone) {
        // The zone is set first, then the tracks are appended as by enqueueTracks; nothing plays.
        synchronized (this) {
            this.zone = zone;
        }
        enqueueTracks(tracks);
    }

    public synchronized void addToQueue(Track track, Zone zone) {
        // Appends without playing; on an empty queue the new track becomes current.
        this.zone = zone;
        queue.add(track);
        if (current < 0) {
            current = 0;
        }
    }

    /** Puts the track right after the current one. */
    public synchronized void playNext(Track track, Zone zone) {
        this.zone = zone;
        // Inserted at current + 1: with current 2 it lands at 3; with no current track (-1) it
        // goes to the front and becomes current.
        queue.add(current + 1, track);
        if (current < 0) {
            current = 0;
        }
    }

    /** @return true while the queue still holds a track to play after the removal. */
    public synchronized boolean removeFromQueue(int index) {
        // An index outside the queue removes nothing; the result still tells whether tracks
        // remain.
        if (index < 0 || index >= queue.size()) {
            return !queue.isEmpty();
        }
        queue.remove(index);
        // Keeps current on the right track: with [A, B, C] and current 1 (B), removing 0 gives
        // current 0, still B; removing 1 leaves current 1, now C; with current 2, removing 2 moves
        // it to 1. Removing the only track gives -1.
        if (index < current || current >= queue.size()) {
            current--;
        }
        return !queue.isEmpty();
    }

    public synchronized Track getCurrentTrack() {
        // Null for -1 or for an index past the end.
        return current >= 0 && current < queue.size() ? queue.get(current) : null;
    }

    public synchronized int getCurrentTrackIndex() {
        return current;
    }

    public synchronized void setCurrentIndex(int index) {
        // An index outside the queue is ignored; nothing is played.
        if (index >= 0 && index < queue.size()) {
            current = index;
        }
    }

    public synchronized TrackResultSet getTrackResultSet() {
        TrackResultSet set = new TrackResultSet();
        // A snapshot array of the queue, so later queue changes don't show in it; the total is the
        // queue length.
        set.setTracks(queue.toArray(new Track[0]));
        set.setTotalNumberOfItems(queue.size());
        return set;
    }

    public synchronized String getContentType() {
        Track track = getCurrentTrack();
        return track == null ? null : track.getContentType();
    }

    /** @return the content type of what plays now, {@link ContentType#NO_CONTENT} when nothing does. */
    public synchronized ContentType getMediaPlayer() {
        // Maps the current track's content type text; no track, or a text for which fromValue
        // gives null, reads as NO_CONTENT.
        ContentType type = ContentType.fromValue(getContentType());
        return type == null ? ContentType.NO_CONTENT : type;
    }

    /** Stops what plays in the zone and leaves the queue as it is. */
    public void stop(Zone zone) {
        // Not under the lock, and current stays in place, so a later next moves on from the
        // stopped track.
        PlayerManager.getInstance().stopPlayback(zone);
        playbackActive = false;
    }

    public synchronized String getContainerId() {
        Track track = getCurrentTrack();
        return track == null ? null : track.getContainerId();
    }

    public synchronized String getContainerName() {
        Track track = getCurrentTrack();
        return track == null ? null : track.getContainerName();
    }

    public synchronized String getTitleText() {
        Track track = getCurrentTrack();
        // The container name wins over the title: a track played from a playlist shows the
        // playlist's name, and a track with no container shows its own title.
        return track == null ? null : track.getContainerName() != null ? track.getContainerName() : track.getTitle();
    }

    public synchronized String getAlbumArtUrl() {
        Track track = getCurrentTrack();
        if (track == null) {
            return null;
        }
        // The container's image comes first; otherwise the album cover in the large 640x640 size,
        // which is null when the track has no cover id.
        return track.getContainerImageUrl() != null ? track.getContainerImageUrl()
                : TidalImageUrls.getImageUrl(track.getCover(), TidalImageUrls.ImageType.TYPE_ALBUM, TidalImageUrls.ImageSize.SIZE_LARGE);
    }

    public synchronized boolean isShuffleOn() {
        return shuffle;
    }

    /** Shuffles the tracks after the current one, or puts them back in their order of play. */
    public synchronized void setShuffleOn(boolean shuffleOn) {
        // Only a change from off to on reorders, and only the tracks after the current one, in
        // place through the subList view. Example: current 1 of 5 tracks shuffles indices 2 to 4;
        // the current and earlier tracks keep their places.
        if (shuffleOn && !shuffle && current + 1 < queue.size()) {
            Collections.shuffle(queue.subList(current + 1, queue.size()));
        }
        shuffle = shuffleOn;
    }

    public synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public synchronized void cycleRepeatMode() {
        // Cycles off, all, one, then back to off; any other mode also goes to off.
        switch (repeatMode) {
            case REPEAT_OFF:
                repeatMode = RepeatMode.REPEAT_ALL;
                break;
            case REPEAT_ALL:
                repeatMode = RepeatMode.REPEAT_ONE;
                break;
            default:
                repeatMode = RepeatMode.REPEAT_OFF;
                break;
        }
    }

    /** @return the volume of the zone that plays Tidal. */
    public int getVolume() {
        // Falls back to the controller's active zone while no zone has been set for Tidal.
        Zone playZone = zone == null ? PlayFiController.getInstance().getActiveZone() : zone;
        return PlayFiController.getInstance().getZoneVolume(playZone);
    }

    /** Moves to the next track (the same one on repeat one); past the end it starts over on repeat all. */
    public PlayerError next() {
        synchronized (this) {
            if (queue.isEmpty()) {
                return PlayerError.INVALID_METADATA;
            }
            // On repeat one, current stays put, so the same track is fetched and played again.
            if (repeatMode != RepeatMode.REPEAT_ONE) {
                if (current + 1 >= queue.size()) {
                    // At the end of the queue, repeat off stops here with current unchanged, while
                    // repeat all sets -1 so that the increment lands on 0. Example: 3 tracks,
                    // current 2, repeat all gives current 0.
                    if (repeatMode != RepeatMode.REPEAT_ALL) {
                        return PlayerError.INVALID_METADATA;
                    }
                    current = -1;
                }
                current++;
            }
        }
        return playCurrent();
    }

    /** Asks the service for the stream of the current track and plays it in the zone. */
    private PlayerError playCurrent() {
        Track track;
        Zone playZone;
        // Track and zone are read together under the lock; the network calls after it run without
        // holding it.
        synchronized (this) {
            track = getCurrentTrack();
            playZone = zone;
        }
        if (track == null) {
            return PlayerError.INVALID_METADATA;
        }
        String url;
        try {
            // The stream URL is asked for each time a track starts, at the quality chosen at that
            // moment.
            url = request("GET", "/tracks/" + track.getId() + "/stream", "quality", streamQuality.getValue()).optString("url", null);
        } catch (TidalException e) {
            // The error is recorded in TidalSessionState with the zone before the player is told
            // anything; playbackActive is left unchanged.
            TidalSessionState.getInstance().setError(e.getErrorEnum(), e.getError(), playZone);
            return PlayerError.INVALID_URL;
        }
        // An answer without "url" also gives INVALID_URL, but isn't recorded as a session error.
        if (url == null) {
            return PlayerError.INVALID_URL;
        }
        // The album name is null when the track has no album; getUsername and getAlbumArtUrl take
        // the lock again briefly.
        PlayerError error = PlayerManager.getInstance().play(url, track.getContainerName(), track.getContainerId(), getUsername(), track.getTitle(),
                track.getArtistsName(), track.getAlbum() == null ? null : track.getAlbum().getName(), getAlbumArtUrl(),
                PlaybackSource.TIDAL_MEDIA, playZone);
        // Any result other than NO_ERROR marks playback inactive.
        playbackActive = error == PlayerError.NO_ERROR;
        return error;
    }

    //endregion

    //region HTTP

    /** Turns a page of the service into a result set: "items" fill its one array, the rest its counters. */
    private static <T> T page(JSONObject json, Class<T> type) {
        // bind fills whatever keys match first; the loop then overwrites each array field and the
        // total.
        T set = bind(json, type);
        try {
            // getDeclaredFields includes static fields such as serialVersionUID; they are neither
            // arrays nor the total, so they are skipped.
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getType().isArray()) {
                    // Every array field of the type gets the items, with an empty array when
                    // "items" is missing; a type with two array fields would get the items in
                    // both.
                    field.set(set, bind(json.optJSONArray("items") == null ? new JSONArray() : json.optJSONArray("items"), field.getType()));
                } else if (field.getName().equals("totalNumberOfItems")) {
                    // Example: {"items":[a, b], "offset":0} with no "total" gives a total of 2; no
                    // items and no total give 0.
                    field.set(set, json.optInt("total", json.optJSONArray("items") == null ? 0 : json.optJSONArray("items").length()));
                }
            }
        } catch (IllegalAccessException e) {
            // Wrapped in an unchecked exception; it isn't turned into a TidalException.
            throw new IllegalStateException(e);
        }
        return set;
    }

    /**
     * params are alternating names and values, as every call in this class passes them; the token
     * is sent while someone is signed in.
     */
    private JSONObject request(String method, String path, Object... params) throws TidalException {
        try {
            // loginData is read once without the lock, so the whole request uses one token.
            LoginData data = loginData;
            ServiceHttp response = ServiceHttp.form(method, baseUrl() + path, data != null ? data.getAccessToken() : null, params);
            int status = response.status;
            String text = response.text;
            if (status >= 400) {
                // The service's "message" is used when the body is a JSON object, else the body
                // text itself.
                String message = text.startsWith("{") ? new JSONObject(text).optString("message", text) : text;
                throw new TidalException(status == 401 || status == 403 ? TidalResultCode.PLAYFI_TIDAL_INVALID_CREDENTIAL
                        : status == 404 ? TidalResultCode.PLAYFI_TIDAL_ENTITY_NOT_FOUND
                        : status == 400 ? TidalResultCode.PLAYFI_TIDAL_INVALID_PARAMS : TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED, message);
            }
            // An empty body reads as an empty object, so callers such as setFavorite need no null
            // check.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (TidalException e) {
            throw e;
        } catch (UnknownHostException | ConnectException e) {
            throw new TidalException(TidalResultCode.COULDNT_RESOLVE_HOST, e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new TidalException(TidalResultCode.NETWORK_TIMEOUT, e.getMessage());
        } catch (Exception e) {
            // Anything else, such as a body that isn't JSON, becomes OPERATION_FAILED with the
            // exception's text.
            throw new TidalException(TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED, e.toString());
        }
    }

    /** The JSON keys a field also takes, besides its own name. */
    private static final String[][] ALIASES = {{"name", "title"}, {"title", "name"}, {"cover", "image"}, {"picture", "image"},
            {"uuid", "id"}, {"path", "id"}, {"totalnumberofitems", "total"}, {"allowstreaming", "playable"}};

    /** Fills a model from JSON: each field takes the value whose key matches its name or alias, ignoring case and underscores. */
    static <T> T bind(Object json, Class<T> type) {
        // Every model read in this class goes through here except LoginData, which login fills by
        // hand; an alias added to the table applies to all of them.
        return JsonBinder.bind(json, type, ALIASES);
    }

    //endregion
}
