/*
 * The KKBOX web API client of KKBoxSingleton2. The base URL is the setting "playfi.kkbox.url",
 * else "playfi.musicservice.url" (default http://localhost:8480) followed by "/kkbox", so that it
 * points at the music-service stand-in.
 *
 * Requests (GET unless said; the user's token, once signed in, goes in "Authorization: Bearer"):
 *   /login?username=&password=                  -> {"token"}; /me -> {"id", "name", "territory", "status"}
 *   /search?query=&type=&offset=&limit=         -> page of tracks (type tracks), or {"albums", "artists", "playlists", "tracks"}
 *   /tracks/ID, /tracks/ID/stream -> {"url"}    /albums?offset=&limit= (new releases), /artists/ID/albums
 *   /playlists/ID, /playlists/ID/tracks         /playlists?offset=&limit= (featured), /playlists/new
 *   /categories, /categories/ID/playlists       /stations, /stations/ID/tracks
 *   /me/tracks, /me/playlists                   (a page address given by a screen is requested as it is)
 * A page is {"items": [...], "offset", "limit", "total", "next"}. Keys match the model fields
 * ignoring case and underscores ("title" also fills name, and the reverse; an "image" URL fills
 * images). HTTP 401 and 403 are PLAYFI_KKBOX_INVALID_AUTHENTICATION, a timeout CONNECTION_TIMEOUT,
 * anything else UNKNOWN_ERROR.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;

import com.solrovia.playfi.sdk.JsonBinder;
import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Paging;
import com.solrovia.playfi.sdk.kkbox.models.Playback;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationTrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Summary;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Each API method builds one or two calls to request, then turns the JSON answer into a model with
 * bind for a single object or page for a list page; the only state shared between calls is the
 * client id and the access token.
 */
class KKBoxApiClient {

    /**
     * Indexes 0 to 3 follow the SearchType ordinals TRACK, ALBUM, ARTIST and PLAYLIST; the empty
     * fifth entry sits at ALL's ordinal, but search never reads it because its loop stops at index
     * 3.
     */
    private static final String[] TYPES = {"tracks", "albums", "artists", "playlists", ""};

    private String clientId;
    /**
     * Null means signed out, which isLoggedIn and login test; loginWithToken sets it, logout or a
     * failed loginWithToken clears it, and request hands it to ServiceHttp.form on every call.
     */
    private String accessToken;

    void initialize(String clientId, String clientSecret, Context context) {
        // Keeps only the client id, which getAuthToken sends as client_id with the login request.
        this.clientId = clientId;
    }

    boolean isLoggedIn() {
        return accessToken != null;
    }

    /** @return the token of the user with the given name and password. */
    String getAuthToken(String userName, String password) throws KKBoxException {
        // The token is returned, not stored; the caller passes it to loginWithToken to sign in. A
        // missing "token" key gives null through optString's fallback.
        return request("GET", "/login", "username", userName, "password", password, "client_id", clientId).optString("token", null);
    }

    LoginDataSet loginWithToken(String token) throws KKBoxException {
        // Stored before calling login because login and request read the field, not a parameter.
        accessToken = token;
        try {
            return login();
        } catch (KKBoxException e) {
            // Reset on any failure, so a rejected token does not leave isLoggedIn reporting true.
            accessToken = null;
            throw e;
        }
    }

    /** Checks the session of the token in use and tells the kind of account. */
    LoginDataSet login() throws KKBoxException {
        // Fails before any network call, with the authentication code and no Error detail.
        if (accessToken == null) {
            throw new KKBoxException(KKBoxErrorCode.PLAYFI_KKBOX_INVALID_AUTHENTICATION, null);
        }
        JSONObject me = request("GET", "/me");
        LoginDataSet login = new LoginDataSet();
        login.setAccessToken(accessToken);
        // Both token fields carry the same access token; the service gives no separate refresh
        // token.
        login.setRefreshToken(accessToken);
        login.setAccountStatusEnum(bind(me.opt("status"), KKBoxPlayRequest.AccountStatus.class));
        // When bind yields null for the status, the account counts as KKBOX_FREE rather than
        // leaving the field empty.
        if (login.getAccountStatusEnum() == null) {
            login.setAccountStatusEnum(KKBoxPlayRequest.AccountStatus.KKBOX_FREE);
        }
        return login;
    }

    void logout() {
        accessToken = null;
    }

    User getCurrentUser() throws KKBoxException {
        // Same /me request as login, but bound to the User model instead of read for its status.
        return bind(request("GET", "/me"), User.class);
    }

    Track getTrack(String id, KKBoxPlayRequest.Territory territory) throws KKBoxException {
        return bind(request("GET", "/tracks/" + id, "territory", territory), Track.class);
    }

    Playback getPlayback(String trackId) throws KKBoxException {
        return bind(request("GET", "/tracks/" + trackId + "/stream"), Playback.class);
    }

    /**
     * The url is a page address a screen got earlier; request sends it as it is when it starts
     * with "http", else joins it to the base URL.
     */
    TrackDataSet getTracksPage(String url, int offset, int limit) throws KKBoxException {
        return page(request("GET", url, "offset", offset, "limit", limit), TrackDataSet.class);
    }

    TrackDataSet getTrackList(int offset, int limit) throws KKBoxException {
        return page(request("GET", "/me/tracks", "offset", offset, "limit", limit), TrackDataSet.class);
    }

    TrackDataSet getPlaylistTracks(String id, KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/playlists/" + id + "/tracks", "territory", territory, "offset", offset, "limit", limit), TrackDataSet.class);
    }

    TrackPlaylistDataSet getPlaylistEntries(String id, KKBoxPlayRequest.Territory territory) throws KKBoxException {
        TrackPlaylistDataSet set = new TrackPlaylistDataSet();
        set.setPlaylist(bind(request("GET", "/playlists/" + id, "territory", territory), Playlist.class));
        // A second request that loads at most the first 500 tracks; if it fails the exception
        // propagates and the playlist fetched by the first request is not returned.
        set.setTrackDataSet(getPlaylistTracks(id, territory, 0, 500));
        return set;
    }

    TrackDataSet searchTracks(String terms, KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/search", "query", terms, "type", "tracks", "territory", territory, "offset", offset, "limit", limit),
                TrackDataSet.class);
    }

    /** Searches the given kinds (ordinals of KKBoxPlayRequest.SearchType); each kind is one request. */
    SearchDataSet search(String terms, int[] types, KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        SearchDataSet set = new SearchDataSet();
        // A null array means one ALL search. For example {ALL} sends four requests, one per kind,
        // and {2} sends one ARTIST request; a repeated kind such as {1, 1} is requested twice, the
        // second page replacing the first, and an ordinal above 4 sends nothing.
        for (int type : types == null ? new int[]{KKBoxPlayRequest.SearchType.ALL.ordinal()} : types) {
            boolean all = type == KKBoxPlayRequest.SearchType.ALL.ordinal();
            for (int kind = 0; kind < 4; kind++) {
                if (!all && kind != type) {
                    continue;
                }
                // Every kind gets the same offset and limit, so each kind is paged alike and
                // separately.
                JSONObject answer = request("GET", "/search", "query", terms, "type", TYPES[kind], "territory", territory, "offset", offset, "limit", limit);
                if (kind == 0) {
                    set.setTrackDataSet(page(answer, TrackDataSet.class));
                } else if (kind == 1) {
                    set.setAlbumDataSet(page(answer, AlbumDataSet.class));
                } else if (kind == 2) {
                    set.setArtistDataSet(page(answer, ArtistDataSet.class));
                } else {
                    set.setPlaylistDataSet(page(answer, PlaylistDataSet.class));
                }
            }
        }
        return set;
    }

    StationTrackDataSet getStationTracks(String stationId, KKBoxPlayRequest.Territory territory) throws KKBoxException {
        StationTrackDataSet set = new StationTrackDataSet();
        set.setStation(bind(request("GET", "/stations/" + stationId, "territory", territory), Station.class));
        // Loads at most the first 100 tracks of the station, in a request after the station's own
        // details.
        set.setTrackDataSet(page(request("GET", "/stations/" + stationId + "/tracks", "territory", territory, "offset", 0, "limit", 100),
                TrackDataSet.class));
        return set;
    }

    StationTrackDataSet getRadioTracks(String stationId, KKBoxPlayRequest.Territory territory) throws KKBoxException {
        // Sends the same two requests as getStationTracks.
        return getStationTracks(stationId, territory);
    }

    StationDataSet getStations(KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/stations", "territory", territory, "offset", offset, "limit", limit), StationDataSet.class);
    }

    StationDataSet getCategoryStations(KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        // Takes no category and returns the same page of all stations as getStations.
        return getStations(territory, offset, limit);
    }

    AlbumDataSet getArtistAlbums(String id, KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/artists/" + id + "/albums", "territory", territory, "offset", offset, "limit", limit), AlbumDataSet.class);
    }

    AlbumDataSet getAlbumsPage(String url, KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", url, "territory", territory, "offset", offset, "limit", limit), AlbumDataSet.class);
    }

    AlbumDataSet getAlbums(KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/albums", "territory", territory, "offset", offset, "limit", limit), AlbumDataSet.class);
    }

    CategoryDataSet getCategories(KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/categories", "territory", territory, "offset", offset, "limit", limit), CategoryDataSet.class);
    }

    CategoryDataSet getCategoryPage(KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        // Same request and result as getCategories.
        return getCategories(territory, offset, limit);
    }

    PlaylistDataSet getCategoryPlaylists(String id, KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/categories/" + id + "/playlists", "territory", territory, "offset", offset, "limit", limit),
                PlaylistDataSet.class);
    }

    PlaylistDataSet getPlaylistPage(int offset, int limit) throws KKBoxException {
        return page(request("GET", "/me/playlists", "offset", offset, "limit", limit), PlaylistDataSet.class);
    }

    PlaylistDataSet getPlaylistsPage(String url, int offset, int limit) throws KKBoxException {
        return page(request("GET", url, "offset", offset, "limit", limit), PlaylistDataSet.class);
    }

    PlaylistDataSet getNewPlaylists(KKBoxPlayRequest.Territory territory) throws KKBoxException {
        // No offset or limit is sent, so the service picks the size of the page.
        return page(request("GET", "/playlists/new", "territory", territory), PlaylistDataSet.class);
    }

    PlaylistDataSet getPlaylists(KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException {
        return page(request("GET", "/playlists", "territory", territory, "offset", offset, "limit", limit), PlaylistDataSet.class);
    }

    PlaylistDataSet getCreatedPlaylists(KKBoxPlayRequest.Territory territory) throws KKBoxException {
        // Sends the same request as getPlaylistPage(0, 500): the user's first 500 playlists.
        return page(request("GET", "/me/playlists", "offset", 0, "limit", 500), PlaylistDataSet.class);
    }

    private static String baseUrl() {
        String url = System.getProperty("playfi.kkbox.url");
        // The explicit KKBOX property wins; both are read on every request, so a changed property
        // takes effect on the next call.
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/kkbox";
    }

    /** Sends one request to a path of the service, or to a full address; GET parameters go in the query. */
    private JSONObject request(String method, String path, Object... params) throws KKBoxException {
        try {
            // For example "/me" becomes base + "/me" and "albums" becomes base + "/albums", while
            // any path beginning with "http" is used as the full address.
            String target = path.startsWith("http") ? path : baseUrl() + (path.startsWith("/") ? "" : "/") + path;
            ServiceHttp response = ServiceHttp.form(method, target, accessToken, params);
            int status = response.status;
            String text = response.text;
            // For a body starting with "{" the JSON "message" is used, else the raw body; a "{"
            // body that fails to parse throws JSONException, which the catch-all turns into
            // UNKNOWN_ERROR without the status code.
            if (status >= 400) {
                Error error = new Error();
                error.setCode(status);
                error.setMessage(text.startsWith("{") ? new JSONObject(text).optString("message", text) : text);
                throw new KKBoxException(status == 401 || status == 403 ? KKBoxErrorCode.PLAYFI_KKBOX_INVALID_AUTHENTICATION
                        : KKBoxErrorCode.UNKNOWN_ERROR, error);
            }
            // An empty body becomes an empty object so callers get defaults; a body that is a JSON
            // array fails here and ends as UNKNOWN_ERROR.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (KKBoxException e) {
            // Rethrown unchanged so the generic catch below does not rewrap the status-based error
            // as UNKNOWN_ERROR.
            throw e;
        } catch (SocketTimeoutException e) {
            // A timeout carries no Error detail, unlike the other failures.
            throw new KKBoxException(KKBoxErrorCode.CONNECTION_TIMEOUT, null);
        } catch (Exception e) {
            // Any other failure, I/O or JSON parsing, keeps only the exception's text as its
            // message, with no code set.
            Error error = new Error();
            error.setMessage(e.toString());
            throw new KKBoxException(KKBoxErrorCode.UNKNOWN_ERROR, error);
        }
    }

    /** Turns a page of the service into a data set: "items" fill its one array, the rest its paging and summary. */
    private static <T> T page(JSONObject json, Class<T> type) {
        // bind fills every field whose key matches at the top level first; the loop below then
        // overwrites the array, paging and summary fields.
        T set = bind(json, type);
        try {
            // getDeclaredFields sees only fields declared in the type itself, not in its
            // superclasses.
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                // Any array field except String[] takes the "items" array; a missing "items" gives
                // an empty array, so the field is never left null. String[] fields keep what bind
                // gave them.
                if (field.getType().isArray() && field.getType() != String[].class) {
                    field.set(set, bind(json.optJSONArray("items") == null ? new JSONArray() : json.optJSONArray("items"), field.getType()));
                } else if (field.getType() == Paging.class) {
                    // Paging and Summary are both bound from the whole page object, so keys such
                    // as "offset", "total" and "next" reach whichever of them has matching fields.
                    field.set(set, bind(json, Paging.class));
                } else if (field.getType() == Summary.class) {
                    field.set(set, bind(json, Summary.class));
                }
            }
        } catch (IllegalAccessException e) {
            // Wrapped as unchecked because page declares no checked exception.
            throw new IllegalStateException(e);
        }
        return set;
    }

    /** The JSON keys a field also takes, besides its own name. */
    private static final String[][] ALIASES = {{"name", "title"}, {"title", "name"}, {"images", "image"},
            {"accountstatusenum", "status"}, {"accesstoken", "token"}};

    /** Fills a model from JSON: each field takes the value whose key matches its name or alias, ignoring case and underscores. */
    static <T> T bind(Object json, Class<T> type) {
        // Each ALIASES pair holds a field name, lower case without underscores, and one more key
        // it accepts; for example a field accessToken also takes "token".
        return JsonBinder.bind(json, type, ALIASES);
    }
}
