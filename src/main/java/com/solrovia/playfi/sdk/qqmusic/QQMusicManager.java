package com.solrovia.playfi.sdk.qqmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The QQ Music client: sign-in of the linked account, new music, artists, search, the user's
 * stations and favourites over HTTP, and playback of songs on a zone. The base URL is the setting
 * "playfi.qqmusic.url" (a system property), else "playfi.musicservice.url" followed by "/qqmusic";
 * the linked account is the setting "playfi.qqmusic.user" and "playfi.qqmusic.password".
 */
public class QQMusicManager {

    private static final QQMusicManager INSTANCE = new QQMusicManager();

    private volatile String token;
    private volatile String accountName;
    private volatile Track2 currentTrack;
    private Context context;
    private Zone zone;
    private LoginListener loginListener;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    private boolean shuffleEnabled;
    private final Map<String, Track2> trackCache = new LinkedHashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    /** Told whether the user allowed the app to sign in. */
    public interface AuthorizationListener {

        void onAuthorizationResult(boolean granted);
    }

    /** Told how a sign-in ended. */
    public interface LoginListener {

        void onLoginResult(QQMusicResult result);
    }

    public enum Region {
        CHINESE(0), EURO_US(3), JAPANESE_KOREAN(15), OTHER(4);

        private final int value;

        Region(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Gender {
        MALE(0), FEMALE(1), BAND(2), OTHER(3);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ArtistIndex {
        POPULARITY(0), ALPHABET(1);

        private final int value;

        ArtistIndex(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NewMusicCategory {
        CHINESE(1), EUROPEAN_AMERICAN(2), JAPANESE_KOREAN(3);

        private final int categoryId;

        NewMusicCategory(int categoryId) {
            this.categoryId = categoryId;
        }

        public int getCategoryId() {
            return categoryId;
        }
    }

    public static QQMusicManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public synchronized void setZone(Zone zone) {
        this.zone = zone;
    }

    // region Sign-in

    /**
     * The linked account lets the app sign in when both of its settings are there.
     */
    public void requestAuthorization(AuthorizationListener listener) {
        listener.onAuthorizationResult(System.getProperty("playfi.qqmusic.user") != null
                && System.getProperty("playfi.qqmusic.password") != null);
    }

    public synchronized void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /**
     * Signs in with the linked account in the background; the login listener hears the result on
     * the main thread.
     */
    public void login(Activity activity, int messageResId) {
        new Thread(() -> {
            QQMusicResult result = loginNow();
            LoginListener listener;
            synchronized (this) {
                listener = loginListener;
            }
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onLoginResult(result));
            }
        }, "QQMusicLogin").start();
    }

    private QQMusicResult loginNow() {
        QQMusicResult result;
        try {
            JSONObject body = new JSONObject().put("username", System.getProperty("playfi.qqmusic.user"))
                    .put("password", System.getProperty("playfi.qqmusic.password"));
            JSONObject json = send("POST", "/login", body);
            token = json.optString("token", null);
            JSONObject user = json.optJSONObject("user");
            accountName = user != null ? user.optString("name", null) : System.getProperty("playfi.qqmusic.user");
            result = QQMusicResult.SUCCESS;
        } catch (QQMusicException e) {
            result = e.getResult() == QQMusicResult.QQMUSIC_NOT_LOGGED_IN ? QQMusicResult.QQMUSIC_LOGIN_FAILED : e.getResult();
        } catch (JSONException e) {
            result = QQMusicResult.QQMUSIC_LOGIN_FAILED;
        }
        return result;
    }

    /**
     * The sign-in screen's result: the listener hears whether the account is signed in now.
     */
    public void onLoginResult(Intent intent) {
        LoginListener listener;
        synchronized (this) {
            listener = loginListener;
        }
        if (listener != null) {
            listener.onLoginResult(isLoggedIn() ? QQMusicResult.SUCCESS : QQMusicResult.QQMUSIC_LOGIN_FAILED);
        }
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    public void logout() {
        try {
            if (token != null) {
                send("POST", "/logout", new JSONObject());
            }
        } catch (QQMusicException ignored) {
            // the session is dropped here either way
        }
        token = null;
        accountName = null;
        currentTrack = null;
    }

    public String getAccountName() {
        return accountName != null ? accountName : "";
    }

    // endregion

    // region Catalogue

    /**
     * New songs of a category: a page of count songs (pages count from 1).
     */
    public TrackResultSet2 getNewMusic(int categoryId, int count, int page) throws QQMusicException {
        return new TrackResultSet2(send("GET", "/tracks/new", null, "offset", Math.max(0, page - 1) * count, "limit", count));
    }

    /**
     * A page of the artists of a region and gender (pages count from 1), by popularity or, for the
     * alphabet index, those whose name starts with the letter.
     */
    public ArtistResultSet2 fetchArtists(int region, int gender, int page, int limit, int pageCount, int index, String alphabet)
            throws QQMusicException {
        ArtistResultSet2 resultSet = new ArtistResultSet2(send("GET", "/artists", null, "offset", Math.max(0, page - 1) * limit, "limit", limit));
        if (index == ArtistIndex.ALPHABET.getValue() && alphabet != null && resultSet.getArtists() != null) {
            List<Artist2> artists = new ArrayList<>();
            for (Artist2 artist : resultSet.getArtists()) {
                if (artist.getName() != null && artist.getName().toUpperCase(Locale.ROOT).startsWith(alphabet.toUpperCase(Locale.ROOT))) {
                    artists.add(artist);
                }
            }
            resultSet.setArtists(artists.toArray(new Artist2[0]));
        }
        return resultSet;
    }

    public ArtistResultSet2 getArtists(int region, int gender, int page, int limit, int pageCount, int index, String alphabet)
            throws QQMusicException {
        return fetchArtists(region, gender, page, limit, pageCount, index, alphabet);
    }

    /** A page of an artist's songs (pages count from 1). */
    public TrackResultSet2 getArtistTracks(String artistId, int page, int count) throws QQMusicException {
        return fetchArtistTracks(artistId, Math.max(0, page - 1) * count, count);
    }

    public TrackResultSet2 fetchArtistTracks(String artistId, int offset, int limit) throws QQMusicException {
        return new TrackResultSet2(send("GET", "/artists/" + artistId + "/tracks", null, "offset", offset, "limit", limit));
    }

    /** A page of the songs that match the query (pages count from 1). */
    public TrackResultSet2 searchTracks(String query, int searchType, int page, int count) throws QQMusicException {
        return new TrackResultSet2(send("GET", "/search", null, "q", query, "type", "track", "offset", Math.max(0, page - 1) * count, "limit", count));
    }

    /**
     * The first songs that match what has been typed so far.
     */
    public TrackResultSet2 predictiveSearch(String query) throws QQMusicException {
        return new TrackResultSet2(send("GET", "/search", null, "q", query, "type", "track", "limit", 5));
    }

    public QQMusicSongData getMyMusicStations() throws QQMusicException {
        requireLogin();
        return new QQMusicSongData(send("GET", "/stations", null));
    }

    public TrackResultSet2 getStationTracks(int stationId) throws QQMusicException {
        return new TrackResultSet2(send("GET", "/stations/" + stationId + "/tracks", null));
    }

    public boolean addFavorite(String songId) throws QQMusicException {
        requireLogin();
        return send("POST", "/favorites/add", null, "id", songId).optBoolean("favorite");
    }

    public boolean removeFavorite(String songId) throws QQMusicException {
        requireLogin();
        return !send("POST", "/favorites/remove", null, "id", songId).optBoolean("favorite");
    }

    public boolean isFavorite(String songId) throws QQMusicException {
        requireLogin();
        return send("GET", "/favorites/tracks/" + songId, null).optBoolean("favorite");
    }

    private void requireLogin() throws QQMusicException {
        if (token == null) {
            throw new QQMusicException(QQMusicResult.QQMUSIC_NOT_LOGGED_IN, "not signed in");
        }
    }

    // endregion

    // region Playback

    /**
     * Plays the song at index on the zone.
     */
    public PlayerError playTrack(Track2[] tracks, int index, Zone zone) throws QQMusicException {
        if (tracks == null || index < 0 || index >= tracks.length) {
            throw new QQMusicException(QQMusicResult.QQMUSIC_INVALID_PARAMS, "no song at " + index);
        }
        Track2 track = tracks[index];
        PlayerError error = PlayerManager.getInstance().play(track.getStreamUrl(), track.getAlbumName(), track.getTrackId(),
                getAccountName(), track.getTitle(), track.getArtistName(), track.getAlbumName(), track.getAlbumArtUrl(),
                PlaybackSource.QQMUSIC_MEDIA, zone);
        if (error == PlayerError.NO_ERROR) {
            currentTrack = track;
            synchronized (this) {
                this.zone = zone;
            }
        }
        return error;
    }

    public Track2 getCurrentTrack() {
        return currentTrack;
    }

    /** Keeps the songs that the screens loaded, by id. */
    public synchronized void cacheTracks(Track2[] tracks) {
        for (Track2 track : tracks) {
            if (track != null && track.getTrackId() != null) {
                trackCache.put(track.getTrackId(), track);
            }
        }
    }

    /** @return a song that the screens loaded, or null */
    /** Registers a screen that waits for the QQ Music events of the song it played. */
    public synchronized void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized RepeatMode getRepeat() {
        return repeatMode;
    }

    /** Repeat runs off, all, one and off again; the zone that plays QQ Music follows. */
    public synchronized void cycleRepeatMode() {
        repeatMode = repeatMode == RepeatMode.REPEAT_OFF ? RepeatMode.REPEAT_ALL
                : repeatMode == RepeatMode.REPEAT_ALL ? RepeatMode.REPEAT_ONE : RepeatMode.REPEAT_OFF;
        PlayerManager.getInstance().setRepeatMode(PlaybackSource.QQMUSIC_MEDIA, repeatMode);
    }

    public synchronized boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public synchronized void setShuffleEnabled(boolean enabled) {
        shuffleEnabled = enabled;
        PlayerManager.getInstance().setShuffle(PlaybackSource.QQMUSIC_MEDIA, enabled);
    }

    // endregion

    static String baseUrl() {
        String url = System.getProperty("playfi.qqmusic.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/qqmusic";
    }

    private JSONObject send(String method, String path, JSONObject body, Object... query) throws QQMusicException {
        try {
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(baseUrl() + path, query), token, body);
            int status = response.status;
            JSONObject json = response.json();
            if (status >= 400) {
                QQMusicResult result = status == 401 ? QQMusicResult.QQMUSIC_NOT_LOGGED_IN : status == 404 ? QQMusicResult.QQMUSIC_NOT_FOUND
                        : status == 400 ? QQMusicResult.QQMUSIC_INVALID_PARAMS : QQMusicResult.QQMUSIC_UNAVAILABLE;
                throw new QQMusicException(result, json.optString("message", "HTTP " + status));
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new QQMusicException(QQMusicResult.QQMUSIC_UNAVAILABLE, e.getMessage());
        }
    }
}
