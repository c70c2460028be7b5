/*
 * Stand-in for the work of the native playfijuke library (outside code): the stand-in library
 * stubs/native/playfijuke.c hands each native call of PlayFiJukeSDKJNI here, by the native
 * method's name and arguments. Each call goes over HTTP to the music-service stand-in server
 * (setting "playfi.juke.url", else "playfi.musicservice.url", default http://localhost:8480,
 * followed by "/juke") and its JSON answer becomes the SDK's objects. A failure is left on the
 * JukeException that the caller hands in, as the native library does: the HTTP status as a
 * JukeErrorCode (401 is JUKEBOX_REQ_ERROR_UNAUTH), or a connection error. A refused sign-in is
 * no error: its LoginDataSet has the result code FAILURE.
 *
 * Requests (GET unless said; the user's token goes in "Authorization: Bearer"):
 *   /login?username=&password= -> {"token", "user"}; /me -> {"subscription"}
 *   /search?query=&type=(tracks|albums|artists|playlists)&offset=&limit=
 *   /albums/ID, /albums/ID/tracks, /artists/ID/albums, /artists/ID/tracks, /artists/ID/related
 *   /charts/albums, /charts/tracks, /genres, /genres/ID/albums?sort=, /genres/ID/tracks
 *   /radios, /radios/ID/tracks, /playlists?category=, /playlists/ID/tracks, /tracks/ID, /tracks/ID/stream
 *   /me/favorites/TYPE (page), /me/favorites/TYPE/ID -> {"favorite"}; PUT adds, DELETE removes
 *   /me/playlists; POST /me/playlists (name, visibility); POST /playlists/ID/tracks (track_id,
 *   album_id or playlist_id); DELETE /playlists/ID; POST /report
 * A page is {"items": [...], "offset", "limit", "total"}.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.ServiceHttp;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

final class JukeStandIn {

    private static volatile String token;

    private JukeStandIn() {
    }

    /** Carries out one native call; the last argument is the caller's JukeException. */
    static Object call(String method, Object[] a) {
        JukeException e = (JukeException) a[a.length - 1];
        try {
            return dispatch(method, a, e);
        } catch (Failure failure) {
            return null;
        }
    }

    /** Ends a call whose error is already on the JukeException. */
    private static final class Failure extends Exception {
        Failure() {
            super(null, null, false, false);
        }
    }

    private static Object dispatch(String method, Object[] a, JukeException e) throws Failure {
        switch (method) {
            case "initializeNative":
            case "setAcceptLanguageNative":
                return null;
            case "authenticateNative": {
                final JSONObject answer;
                try {
                    answer = request(e, "GET", "/login", "username", a[0], "password", a[1]);
                } catch (Failure refused) {
                    if (e.getErrorEnum() != JukeErrorCode.JUKEBOX_REQ_ERROR_UNAUTH) {
                        throw refused;
                    }
                    // a refused sign-in is an answer: its result code tells it
                    e.setErrorEnum(null);
                    LoginDataSet login = new LoginDataSet();
                    login.setResultCode(ResultCode.FAILURE);
                    return login;
                }
                token = answer.optString("token", null);
                LoginDataSet login = new LoginDataSet();
                login.setToken(token);
                login.setResultCode(ResultCode.AUTH_RESULT_CODE_SUCCESS);
                login.setUser(bind(answer.optJSONObject("user"), User.class));
                return login;
            }
            case "deAuthenticateNative":
                token = null;
                return null;
            case "searchAlbumsNative":
                return page(search(e, "albums", a), AlbumDataSet.class);
            case "searchArtistsNative":
                return page(search(e, "artists", a), ArtistDataSet.class);
            case "searchPlaylistsNative":
                return page(search(e, "playlists", a), PlaylistDataSet.class);
            case "searchTracksNative":
                return page(search(e, "tracks", a), TrackDataSet.class);
            case "getUserPlaylistEntriesNative": {
                TrackDataSet tracks = page(get(e, "/playlists/" + a[0] + "/tracks", a[1], a[2]), TrackDataSet.class);
                List<PlaylistEntry> entries = new ArrayList<>();
                for (Track track : tracks.getTracks()) {
                    PlaylistEntry entry = new PlaylistEntry();
                    set(entry, "mId", track.getId());
                    set(entry, "mTrack", track);
                    entries.add(entry);
                }
                PlaylistEntryDataSet set = new PlaylistEntryDataSet();
                set.setPlaylistEntries(entries.toArray(new PlaylistEntry[0]));
                set.setCount(tracks.getCount());
                set.setOffset(tracks.getOffset());
                set.setSize(tracks.getSize());
                return set;
            }
            case "addTrackToPlaylistNative":
                return bind(request(e, "POST", "/playlists/" + a[0] + "/tracks", "track_id", a[1]), Playlist.class);
            case "addAlbumTracksToPlaylistNative":
                return bind(request(e, "POST", "/playlists/" + a[0] + "/tracks", "album_id", a[1]), Playlist.class);
            case "addPlaylistTracksToPlaylistNative":
                return bind(request(e, "POST", "/playlists/" + a[0] + "/tracks", "playlist_id", a[1]), Playlist.class);
            case "createPlaylistNative":
                return bind(request(e, "POST", "/me/playlists", "name", a[0], "visibility", a[1]), Playlist.class);
            case "deletePlaylistNative":
                request(e, "DELETE", "/playlists/" + a[0]);
                return null;
            case "addTrackToFavoritesNative":
                request(e, "PUT", "/me/favorites/tracks/" + a[0]);
                return bind(request(e, "GET", "/tracks/" + a[0]), Track.class);
            case "addAlbumToFavoritesNative":
                request(e, "PUT", "/me/favorites/albums/" + a[0]);
                return page(get(e, "/albums/" + a[0] + "/tracks", 0, 500), TrackDataSet.class).getTracks();
            case "addPlaylistToFavoritesNative":
                request(e, "PUT", "/me/favorites/playlists/" + a[0]);
                return null;
            case "removeTrackFromFavoritesNative":
                request(e, "DELETE", "/me/favorites/tracks/" + a[0]);
                return null;
            case "removeAlbumFromFavoritesNative":
                request(e, "DELETE", "/me/favorites/albums/" + a[0]);
                return null;
            case "removePlaylistFromFavoritesNative":
                request(e, "DELETE", "/me/favorites/playlists/" + a[0]);
                return null;
            case "checkFavoriteTrackStatusNative":
                return request(e, "GET", "/me/favorites/tracks/" + a[0]).optBoolean("favorite");
            case "checkFavoriteAlbumStatusNative":
                return request(e, "GET", "/me/favorites/albums/" + a[0]).optBoolean("favorite");
            case "checkFavoritePlaylistStatusNative":
                return request(e, "GET", "/me/favorites/playlists/" + a[0]).optBoolean("favorite");
            case "getFavoriteTracksNative":
                return page(get(e, "/me/favorites/tracks", a[0], a[1]), TrackDataSet.class);
            case "getFavoriteArtistsNative":
                return page(get(e, "/me/favorites/artists", a[0], a[1]), ArtistDataSet.class);
            case "getFavoriteAlbumsNative":
                return page(get(e, "/me/favorites/albums", a[0], a[1]), AlbumDataSet.class);
            case "getFavoritePlaylistsNative":
                return page(get(e, "/me/favorites/playlists", a[0], a[1]), PlaylistDataSet.class);
            case "getUserPlaylistsNative":
                return page(get(e, "/me/playlists", a[0], a[1]), PlaylistDataSet.class);
            case "getAlbumChartsNative":
                return page(get(e, "/charts/albums", 0, 100), AlbumDataSet.class);
            case "getTrackChartsNative":
                return page(get(e, "/charts/tracks", 0, 100), TrackDataSet.class);
            case "getAlbumTracksNative":
                return page(get(e, "/albums/" + a[0] + "/tracks", a[1], a[2]), TrackDataSet.class);
            case "getAlbumNative":
                return bind(request(e, "GET", "/albums/" + a[0]), Album.class);
            case "getAlbumsByArtistNative":
                return page(get(e, "/artists/" + a[0] + "/albums", a[1], a[2]), AlbumDataSet.class);
            case "getTracksByArtistNative":
                return page(get(e, "/artists/" + a[0] + "/tracks", a[1], a[2]), TrackDataSet.class);
            case "getArtistsSimilarToArtistNative":
                return page(get(e, "/artists/" + a[0] + "/related", a[1], a[2]), ArtistDataSet.class);
            case "getGenresNative":
                return page(get(e, "/genres", a[0], a[1]), GenreDataSet.class);
            case "getPopularAlbumsByGenreNative":
                return page(request(e, "GET", "/genres/" + a[0] + "/albums", "sort", "popular", "offset", a[1], "limit", a[2]), AlbumDataSet.class);
            case "getRecommendedAlbumsByGenreNative":
                return page(request(e, "GET", "/genres/" + a[0] + "/albums", "sort", "recommended", "offset", a[1], "limit", a[2]), AlbumDataSet.class);
            case "getPopularTracksByGenreNative":
                return page(get(e, "/genres/" + a[0] + "/tracks", a[1], a[2]), TrackDataSet.class);
            case "getRadiosNative":
                return page(get(e, "/radios", a[0], a[1]), RadioDataSet.class);
            case "getRadioTracksNative":
                return page(get(e, "/radios/" + a[0] + "/tracks", a[1], a[2]), TrackDataSet.class);
            case "getPublicPlaylistsNative":
                return page(request(e, "GET", "/playlists", "category", a[0], "offset", a[1], "limit", a[2]), PlaylistDataSet.class);
            case "getTrackPlaybackOptionNative": {
                TrackPlaybackOption option = bind(request(e, "GET", "/tracks/" + a[0] + "/stream"), TrackPlaybackOption.class);
                if (option == null || option.getUrl() == null) {
                    e.setErrorEnum(JukeErrorCode.PLAYFI_JUKE_DATA_NULL_FOUND);
                    return null;
                }
                return option;
            }
            case "getMusicSearchSuggestionsNative": {
                TrackDataSet tracks = page(search(e, "tracks", new Object[]{a[0], 0, 10}), TrackDataSet.class);
                MusicSearchSuggestionResultDataSet result = new MusicSearchSuggestionResultDataSet();
                List<MusicSearchSuggestion> suggestions = new ArrayList<>();
                for (Track track : tracks.getTracks()) {
                    MusicSearchSuggestion suggestion = new MusicSearchSuggestion();
                    set(suggestion, "mName", track.getTitle());
                    set(suggestion, "mType", MediaType.TRACK);
                    suggestions.add(suggestion);
                }
                set(result, "mSearchString", a[0]);
                set(result, "mSuggestions", suggestions.toArray(new MusicSearchSuggestion[0]));
                return result;
            }
            case "getSimpleSubscriptionContractOverviewNative": {
                SimpleSubscriptionContractOverview overview = new SimpleSubscriptionContractOverview();
                SessionState state = bind(request(e, "GET", "/me").opt("subscription"), SessionState.class);
                overview.setStatus(state == null ? SessionState.NONE : state);
                return overview;
            }
            case "reportTrackPlaybackNative":
                request(e, "POST", "/report", "id", a[0], "time", a[1], "offset", a[2], "key", a[3], "track_id", a[4]);
                return null;
            default:
                e.setErrorEnum(JukeErrorCode.PLAYFI_JUKE_INVALID_REQUEST);
                return null;
        }
    }

    private static JSONObject search(JukeException e, String type, Object[] a) throws Failure {
        return request(e, "GET", "/search", "query", a[0], "type", type, "offset", a[1], "limit", a[2]);
    }

    private static JSONObject get(JukeException e, String path, Object offset, Object limit) throws Failure {
        return request(e, "GET", path, "offset", offset, "limit", limit);
    }

    private static String baseUrl() {
        String url = System.getProperty("playfi.juke.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/juke";
    }

    private static JSONObject request(JukeException e, String method, String path, Object... params) throws Failure {
        try {
            ServiceHttp response = ServiceHttp.form(method, baseUrl() + path, token, params);
            int status = response.status;
            if (status >= 400) {
                JukeErrorCode code = JukeErrorCode.fromValue(status);
                e.setErrorEnum(code != null ? code : JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED);
                throw new Failure();
            }
            String text = response.text;
            try {
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (org.json.JSONException ex) {
                e.setErrorEnum(JukeErrorCode.PLAYFI_JUKE_JSON_ERROR);
                throw new Failure();
            }
        } catch (Failure f) {
            throw f;
        } catch (UnknownHostException ex) {
            e.setErrorEnum(JukeErrorCode.COULD_NOT_RESOLVE_HOST);
        } catch (ConnectException ex) {
            e.setErrorEnum(JukeErrorCode.CONNECTION_FAILED);
        } catch (SocketTimeoutException ex) {
            e.setErrorEnum(JukeErrorCode.NETWORK_TIMEOUT);
        } catch (Exception ex) {
            e.setErrorEnum(JukeErrorCode.PLAYFI_JUKE_RESPONSE_ERROR);
        }
        throw new Failure();
    }

    private static void set(Object target, String field, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Turns a page of the service into a data set: "items" fill its one array, total, offset and their number its counts. */
    private static <T extends DataSet> T page(JSONObject json, Class<T> type) {
        try {
            T set = type.getDeclaredConstructor().newInstance();
            JSONArray items = json.optJSONArray("items") == null ? new JSONArray() : json.optJSONArray("items");
            for (Field field : type.getDeclaredFields()) {
                if (field.getType().isArray()) {
                    field.setAccessible(true);
                    field.set(set, bind(items, field.getType()));
                }
            }
            set.setCount(json.optInt("total", items.length()));
            set.setOffset(json.optInt("offset", 0));
            set.setSize(items.length());
            return set;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The JSON keys a field also takes, besides its own name. */
    private static final String[][] ALIASES = {{"title", "name"}, {"name", "title"}, {"imageurls", "image"},
            {"artist", "artist"}, {"artistname", "artist"}, {"albumname", "album"}, {"numberoftracks", "trackscount"}};

    /**
     * Fills an SDK object from JSON: a field mFoo (or mbFoo) takes the value of the key "foo",
     * ignoring case and underscores. An image URL stands for all sizes; an artist or album given
     * as an object gives its name and id to the name and id fields.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T bind(Object json, Class<T> type) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        try {
            if (type.isArray()) {
                JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray();
                Object result = Array.newInstance(type.getComponentType(), array.length());
                for (int i = 0; i < array.length(); i++) {
                    Array.set(result, i, bind(array.get(i), type.getComponentType()));
                }
                return (T) result;
            }
            if (type == String.class) {
                return (T) (json instanceof JSONObject ? ((JSONObject) json).optString("name", null) : String.valueOf(json));
            }
            if (type == int.class) {
                return (T) Integer.valueOf(json instanceof Number ? ((Number) json).intValue() : (int) Double.parseDouble(json.toString()));
            }
            if (type == long.class) {
                return (T) Long.valueOf(json instanceof Number ? ((Number) json).longValue() : (long) Double.parseDouble(json.toString()));
            }
            if (type == boolean.class) {
                return (T) Boolean.valueOf(json instanceof Boolean ? (Boolean) json : Boolean.parseBoolean(json.toString()));
            }
            if (type.isEnum()) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum) constant).name().equalsIgnoreCase(json.toString())) {
                        return (T) constant;
                    }
                }
                return null;
            }
            if (type == ImageUrls.class && json instanceof String) {
                ImageUrls urls = new ImageUrls();
                for (String size : new String[]{"mSize64x64", "mSize128x128", "mSize256x256", "mSize512x512", "mSize1024x1024"}) {
                    set(urls, size, json);
                }
                return (T) urls;
            }
            if (!(json instanceof JSONObject)) {
                return null;
            }
            JSONObject object = (JSONObject) json;
            T result = type.getDeclaredConstructor().newInstance();
            for (Class<?> c = type; c != null && c.getName().startsWith("com.solrovia.playfi.sdk.juke"); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    String name = field.getName().replaceFirst("^mb?(?=[A-Z])", "").toLowerCase();
                    Object value = null;
                    for (String key : keys(name)) {
                        for (java.util.Iterator<String> it = object.keys(); it.hasNext() && value == null; ) {
                            String k = it.next();
                            if (k.replace("_", "").equalsIgnoreCase(key)) {
                                Object raw = object.get(k);
                                if (name.endsWith("id") && raw instanceof JSONObject) {
                                    raw = ((JSONObject) raw).opt("id");
                                }
                                if (name.equals("duration") && raw instanceof Number && field.getType() == String.class) {
                                    // the service writes a duration as an ISO 8601 period
                                    raw = "PT" + ((Number) raw).longValue() + "S";
                                }
                                value = bind(raw, field.getType());
                            }
                        }
                        if (value != null) {
                            break;
                        }
                    }
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(result, value);
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    private static List<String> keys(String name) {
        List<String> keys = new ArrayList<>();
        keys.add(name);
        for (String[] alias : ALIASES) {
            if (alias[0].equals(name)) {
                keys.add(alias[1]);
            }
        }
        if (name.endsWith("id") && name.length() > 2) {
            keys.add(name.substring(0, name.length() - 2));
        }
        return keys;
    }
}
