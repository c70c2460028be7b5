package com.solrovia.playfi.services.pandora;

import android.content.Context;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Pandora client: the account's sign-in, its stations, search, genre stations, variety,
 * ratings and bookmarks over HTTP, and playback of a station on a zone. The base URL is the setting
 * "playfi.pandora.url" (a system property), else "playfi.musicservice.url" followed by "/pandora".
 * The account that login() signs in with is the setting "playfi.pandora.user" and
 * "playfi.pandora.password" (the device's linked account).
 */
public class UserSettings {

    private static final UserSettings INSTANCE = new UserSettings();

    private volatile String token;
    private volatile String userName;
    private volatile PandoraStation currentStation;
    private volatile PandoraTrack currentTrack;
    private final Map<String, TrackRating> ratings = new HashMap<>();
    private final Map<String, StationResultSet> searchCache = new HashMap<>();
    private SortOrder sortOrder = SortOrder.SORT_RECENTLY_PLAYED;
    private Zone selectedZone;
    private PlayFiDevice2 requestedDevice;
    private List<PlayFiDevice2> previousDevices = new ArrayList<>();
    private boolean uiActive;
    private boolean resumedLastStation;
    private boolean popNowPlaying;
    private volatile long lastUserAction;

    /**
     * How long a station plays without the user before Pandora asks whether they still listen.
     */
    static final long PLAYBACK_TIMEOUT_MS = 8 * 60 * 60 * 1000L;

    public static UserSettings getInstance() {
        return INSTANCE;
    }

    // region Account

    /**
     * Signs in with the linked account of the settings; USER_NOT_ACTIVE when there is none or the
     * service refuses it.
     */
    public void login() throws PandoraException {
        String user = System.getProperty("playfi.pandora.user");
        String password = System.getProperty("playfi.pandora.password");
        if (user == null || password == null) {
            throw new PandoraException(PandoraResult.USER_NOT_ACTIVE, "no linked account");
        }
        try {
            login(user, password);
        } catch (PandoraException e) {
            throw e.getResult() == PandoraResult.INVALID_CREDENTIALS ? new PandoraException(PandoraResult.USER_NOT_ACTIVE, e.getMessage()) : e;
        }
    }

    /**
     * Signs in with the account that the user entered; INVALID_CREDENTIALS when the service
     * refuses it.
     */
    public void login(String user, String password) throws PandoraException {
        JSONObject body = json("username", user, "password", password);
        token = send("POST", "/login", body).optString("token", null);
        userName = user;
    }

    /**
     * Asks the service to mail the account's password to the address.
     */
    public void requestPassword(String email) throws PandoraException {
        send("POST", "/report", json("event", "password_reminder", "email", email));
    }

    /**
     * Signs out; the session is dropped here even when the service fails to answer (and the
     * failure is thrown).
     */
    public void logout() throws PandoraException {
        String session = token;
        try {
            if (session != null) {
                send("POST", "/logout", new JSONObject());
            }
        } finally {
            clearSession();
        }
    }

    private void clearSession() {
        token = null;
        userName = null;
        currentStation = null;
        currentTrack = null;
        resumedLastStation = false;
        clearSearchCache();
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    /**
     * Whether the service answers at all.
     */
    public boolean isConnected() {
        try {
            send("GET", "", null);
            return true;
        } catch (PandoraException e) {
            return e.getResult() != PandoraResult.CONNECTION_TIMEOUT;
        }
    }

    /**
     * Checks the session again; an expired one is dropped.
     */
    public void refresh() {
        if (token == null) {
            return;
        }
        try {
            send("GET", "/me", null);
        } catch (PandoraException e) {
            if (e.getResult() == PandoraResult.USER_NOT_ACTIVE || e.getResult() == PandoraResult.INVALID_CREDENTIALS) {
                token = null;
            }
        }
    }

    public String getUserName() {
        return userName != null ? userName : "";
    }

    public String getCurrentUser() {
        return userName;
    }

    public String getPartnerName() {
        return "PlayFi";
    }

    /**
     * Pandora runs for the partners that have a linked-account setting.
     */
    public boolean isPartnerSupported(Context context) {
        return System.getProperty("playfi.pandora.user") != null;
    }

    // endregion

    // region Stations

    /**
     * The user's stations, in the chosen order.
     */
    public StationResultSet getStations() throws PandoraException {
        StationResultSet result = new StationResultSet(send("GET", "/favorites", null, "type", "station"));
        if (sortOrder == SortOrder.SORT_ALPHABETICALLY && result.getStations() != null) {
            Arrays.sort(result.getStations(), Comparator.comparing(s -> s.getName() == null ? "" : s.getName().toLowerCase()));
        }
        return result;
    }

    /**
     * Stations, artists and tracks that match; a station can be made from each.
     */
    public StationResultSet searchStations(String query, int byResId) throws PandoraException {
        return searchStations(query, false, null);
    }

    public StationResultSet searchStations(String query, boolean addVariety, String searchSource) throws PandoraException {
        String key = query + "\n" + addVariety;
        synchronized (searchCache) {
            if (searchCache.containsKey(key)) {
                return searchCache.get(key);
            }
        }
        StationResultSet result = new StationResultSet(send("GET", "/search", null, "q", query,
                "type", addVariety ? "artist,track" : "station,artist,track"));
        synchronized (searchCache) {
            searchCache.put(key, result);
        }
        return result;
    }

    public void clearSearchCache() {
        synchronized (searchCache) {
            searchCache.clear();
        }
    }

    /**
     * Makes a station from a search result (adds it to the user's stations).
     */
    public PandoraStation createStation(PandoraStation result) throws PandoraException {
        send("POST", "/favorites/add", null, "id", result.getStationId());
        return result;
    }

    public void deleteStation(PandoraStation station) throws PandoraException {
        send("POST", "/favorites/remove", null, "id", station.getStationId());
    }

    /**
     * Adds the music (an artist or a track) to a station.
     */
    public void addVariety(String stationToken, String musicToken) throws PandoraException {
        send("POST", "/report", json("event", "variety", "station", stationToken, "music", musicToken));
    }

    /**
     * Each genre with the stations of that genre.
     */
    public CategoryResultSet getGenreCategories() throws PandoraException {
        JSONArray genres = send("GET", "/genres", null).optJSONArray("items");
        List<GenreCategory> categories = new ArrayList<>();
        for (int i = 0; genres != null && i < genres.length(); i++) {
            GenreCategory category = new GenreCategory(genres.optJSONObject(i));
            category.setStations(stationsOfGenre(category.getId()).getStations());
            categories.add(category);
        }
        CategoryResultSet result = new CategoryResultSet();
        result.setCategories(categories.toArray(new GenreCategory[0]));
        return result;
    }

    public StationResultSet getGenreStations(String genreName) throws PandoraException {
        JSONArray genres = send("GET", "/genres", null).optJSONArray("items");
        for (int i = 0; genres != null && i < genres.length(); i++) {
            if (genres.optJSONObject(i).optString("name").equals(genreName)) {
                return stationsOfGenre(genres.optJSONObject(i).optString("id"));
            }
        }
        throw new PandoraException(PandoraResult.STATION_DOES_NOT_EXIST, "no genre " + genreName);
    }

    private StationResultSet stationsOfGenre(String genreId) throws PandoraException {
        return new StationResultSet(send("GET", "/stations", null, "genre", genreId));
    }

    public synchronized SortOrder getSortOrder() {
        return sortOrder;
    }

    public synchronized void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    // endregion

    // region Playback

    public PlayerError startPlayback(PandoraStation station, Zone zone) throws PandoraException {
        return playItem(station, zone);
    }

    /**
     * Plays the station's next track on the zone; STATION_DOES_NOT_EXIST for a station the service
     * doesn't know.
     */
    public PlayerError playItem(PandoraStation station, Zone zone) throws PandoraException {
        PandoraTrack track = new PandoraTrack(send("GET", "/next/" + station.getStationId(), null));
        PlayerError error = PlayerManager.getInstance().play(track.getStreamUrl(), station.getName(), station.getStationId(),
                getUserName(), track.getTitle(), track.getArtist(), track.getAlbum(), station.getArtUrl(),
                PlaybackSource.PANDORA_MEDIA, zone);
        if (error == PlayerError.NO_ERROR) {
            currentStation = station;
            currentTrack = track;
            lastUserAction = System.currentTimeMillis();
            selectedZone = zone;
            resumedLastStation = true;
        }
        return error;
    }

    public PandoraStation getCurrentStation() {
        return currentStation;
    }

    public PandoraTrack getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Why the station plays this track.
     */
    public String getExplanation() {
        PandoraTrack track = currentTrack;
        PandoraStation station = currentStation;
        return track == null || station == null ? "" : "Based on " + station.getName() + ": " + track.getArtist();
    }

    public void rate(TrackRating rating) throws PandoraException {
        PandoraTrack track = currentTrack;
        if (track == null || !track.isRatingAllowed()) {
            return;
        }
        send("POST", "/report", json("event", "rating", "track", track.getTrackToken(), "rating", rating.name()));
        synchronized (ratings) {
            ratings.put(track.getTrackToken(), rating);
        }
    }

    public TrackRating getCurrentRating() {
        PandoraTrack track = currentTrack;
        synchronized (ratings) {
            return track == null || !ratings.containsKey(track.getTrackToken()) ? TrackRating.NONE : ratings.get(track.getTrackToken());
        }
    }

    /**
     * Adds the playing track to the user's bookmarks.
     */
    public void bookmarkTrack() throws PandoraException {
        PandoraTrack track = currentTrack;
        if (track != null && !isBookmarkRestricted()) {
            send("POST", "/favorites/add", null, "id", track.getTrackToken());
        }
    }

    public boolean isBookmarkRestricted() {
        PandoraTrack track = currentTrack;
        return track == null || track.isAd();
    }

    public boolean isInfoHidden() {
        PandoraTrack track = currentTrack;
        return track != null && track.isAd();
    }

    /**
     * Whether Pandora should ask if the user still listens: a station has played for
     * {@link #PLAYBACK_TIMEOUT_MS} since the user last started, rated or confirmed playback.
     */
    public boolean isPlaybackTimeoutEnabled() {
        return currentStation != null && System.currentTimeMillis() - lastUserAction >= PLAYBACK_TIMEOUT_MS;
    }

    /**
     * The user confirmed that they still listen: the timeout counts again from now.
     */
    public void continuePlayback() {
        lastUserAction = System.currentTimeMillis();
    }

    public boolean hasResumedLastStation() {
        return resumedLastStation;
    }

    // endregion

    // region Devices and screens

    public synchronized Zone getSelectedZone() {
        return selectedZone;
    }

    public synchronized void setDeviceSelection(PlayFiDevice2 device, List<PlayFiDevice2> devices) {
        requestedDevice = device;
        previousDevices = devices != null ? new ArrayList<>(devices) : new ArrayList<PlayFiDevice2>();
    }

    /**
     * Another speaker takes over playback: it becomes the requested device, the old list the
     * previous one.
     */
    public synchronized void setRemoteTakeover(PlayFiDevice2 newPrimary, ArrayList<PlayFiDevice2> devices) {
        setDeviceSelection(newPrimary, devices);
        popNowPlaying = true;
    }

    public synchronized PlayFiDevice2 getRequestedDevice() {
        return requestedDevice;
    }

    public synchronized List<PlayFiDevice2> getPreviousDevices() {
        return previousDevices;
    }

    public synchronized boolean isUiActive() {
        return uiActive;
    }

    public synchronized void setUiActive(boolean active) {
        uiActive = active;
    }

    public synchronized void clearPopNowPlaying() {
        popNowPlaying = false;
    }

    // endregion

    // region HTTP

    static String baseUrl() {
        String url = System.getProperty("playfi.pandora.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/pandora";
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private JSONObject send(String method, String path, JSONObject body, Object... query) throws PandoraException {
        try {
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(baseUrl() + path, query), token, body);
            int status = response.status;
            JSONObject json = response.json();
            if (status >= 400) {
                PandoraResult result = status == 401 ? (token == null ? PandoraResult.INVALID_CREDENTIALS : PandoraResult.USER_NOT_ACTIVE)
                        : status == 404 ? PandoraResult.STATION_DOES_NOT_EXIST : PandoraResult.UNKNOWN_ERROR;
                throw new PandoraException(result, json.optString("message", "HTTP " + status));
            }
            return json;
        } catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
            throw new PandoraException(PandoraResult.CONNECTION_TIMEOUT, e.getMessage());
        } catch (IOException | JSONException e) {
            throw new PandoraException(PandoraResult.UNKNOWN_ERROR, e.getMessage());
        }
    }

    // endregion
}
