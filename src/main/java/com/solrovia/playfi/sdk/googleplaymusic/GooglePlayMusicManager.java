/*
 * Keeps one shared client for a music service reached over HTTP. login stores a session token, and
 * send attaches that token to every request. refreshLibrary fills the in-memory library lists; the
 * getters and the parent-id filters read those lists under the instance lock and return copies.
 * Until refreshLibrary succeeds, those lists are empty. Playlist changes go to the service first
 * and are then mirrored in the local list. The play queue lives only in this object: a play call
 * picks a track and hands its stream to PlayerManager for a zone, and the index and zone are
 * recorded only when playback starts.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.controller.RepeatMode;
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
import java.util.Collections;
import java.util.List;

/**
 * The Google Play Music client: sign-in of the linked account, the user's library (loaded over
 * HTTP by refreshLibrary and then read from memory), playlists, and a play queue played on a
 * zone. The base URL is the setting "playfi.googleplaymusic.url" (a system property), else
 * "playfi.musicservice.url" followed by "/googleplaymusic"; the linked account is the setting
 * "playfi.googleplaymusic.user" and "playfi.googleplaymusic.password".
 */
public class GooglePlayMusicManager {

    /**
     * Created eagerly; getInstance always returns this object, so every caller shares the token,
     * the library and the queue.
     */
    private static final GooglePlayMusicManager INSTANCE = new GooglePlayMusicManager();

    /**
     * Declared volatile so a token set by login on one thread is seen by isLoggedIn and send on
     * other threads without taking the lock; null means signed out.
     */
    private volatile String token;
    /**
     * refreshLibrary and logout replace these lists with whole new ones under the lock, and each
     * getter returns a copy, so callers never hold a live list.
     */
    private List<GooglePlayArtist> artists = new ArrayList<>();
    private List<GooglePlayAlbum> albums = new ArrayList<>();
    private List<GooglePlayTrack> tracks = new ArrayList<>();
    private List<GooglePlayGenre> genres = new ArrayList<>();
    private List<GooglePlayPlaylist> playlists = new ArrayList<>();
    /**
     * The queue object is final and only changed in place; unshuffledQueue holds the order from
     * before shuffling, or null when there is no order to restore.
     */
    private final List<GooglePlayTrack> queue = new ArrayList<>();
    private List<GooglePlayTrack> unshuffledQueue;
    /**
     * Position of the playing track in queue, or -1 when nothing plays; moveTrack, removeTrack and
     * setShuffle recompute it so it keeps pointing at the same track.
     */
    private int currentIndex = -1;
    /**
     * Set by setTracks and by every add call; clearQueue leaves it set.
     */
    private boolean queueLoaded;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    private Zone zone;

    public static GooglePlayMusicManager getInstance() {
        return INSTANCE;
    }

    // region Session

    /**
     * Signs in with the linked account; false when the service refuses it.
     */
    public boolean login() throws GooglePlayMusicException {
        // The account is read from system properties on each call; when either property is unset,
        // the two-argument login returns false without contacting the service.
        return login(System.getProperty("playfi.googleplaymusic.user"), System.getProperty("playfi.googleplaymusic.password"));
    }

    /**
     * Signs in with the account the user typed; false when the service refuses it.
     */
    public boolean login(String user, String password) throws GooglePlayMusicException {
        if (user == null || password == null) {
            return false;
        }
        try {
            JSONObject body = new JSONObject().put("username", user).put("password", password);
            // An answer without a "token" key leaves token null, so the method returns false.
            token = send("POST", "/login", body).optString("token", null);
        } catch (JSONException e) {
            throw new GooglePlayMusicException(GooglePlayErrorCode.INVALID_PARAMS, e.getMessage());
        } catch (GooglePlayMusicException e) {
            // send turns a 401 into NOT_LOGGED_IN, and here that means the account was refused;
            // other failures, such as a timeout, still reach the caller as exceptions.
            if (e.getErrorEnum() == GooglePlayErrorCode.NOT_LOGGED_IN) {
                return false;
            }
            throw e;
        }
        return token != null;
    }

    /**
     * Signs in when needed and loads the library.
     */
    public boolean connect() throws GooglePlayMusicException {
        // A token that is already held skips signing in; a refused login returns before any
        // library request is made.
        if (!isLoggedIn() && !login()) {
            return false;
        }
        return refreshLibrary();
    }

    /**
     * Ends the session and forgets the library and the queue; the session ends here even when the
     * service cannot be told.
     */
    public void logout() {
        try {
            // The request carries the current token; its failures are swallowed so that the local
            // reset in finally always runs.
            send("POST", "/logout", null);
        } catch (GooglePlayMusicException e) {
            // signed out here all the same
        } finally {
            // The library lists are replaced with new empty ones, while the final queue is cleared
            // in place.
            synchronized (this) {
                token = null;
                artists = new ArrayList<>();
                albums = new ArrayList<>();
                tracks = new ArrayList<>();
                genres = new ArrayList<>();
                playlists = new ArrayList<>();
                queue.clear();
                currentIndex = -1;
            }
        }
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    public boolean isSessionActive() {
        return token != null;
    }

    /**
     * Whether the service still accepts the session.
     */
    public boolean checkSession() throws GooglePlayMusicException {
        // No request is made without a token.
        if (token == null) {
            return false;
        }
        try {
            send("GET", "/me", null);
            return true;
        } catch (GooglePlayMusicException e) {
            if (e.getErrorEnum() == GooglePlayErrorCode.NOT_LOGGED_IN) {
                // A 401 drops the stored token, so isLoggedIn turns false; other errors leave the
                // token as it is and are thrown.
                token = null;
                return false;
            }
            throw e;
        }
    }

    /**
     * Signs in again when the session expired.
     */
    public boolean refreshSession() throws GooglePlayMusicException {
        // The service is asked first; only when it no longer accepts the session, or no token is
        // held, does this sign in again with the account from the system properties.
        return checkSession() || login();
    }

    // endregion

    // region Library

    /**
     * Loads the user's artists, albums, tracks, genres and playlists.
     */
    public boolean refreshLibrary() throws GooglePlayMusicException {
        // Everything is collected into new lists and swapped in under the lock at the end; a
        // failing request throws before any list changes, so readers never see a half-loaded
        // library.
        List<GooglePlayArtist> newArtists = new ArrayList<>();
        List<GooglePlayAlbum> newAlbums = new ArrayList<>();
        List<GooglePlayTrack> newTracks = new ArrayList<>();
        List<GooglePlayGenre> newGenres = new ArrayList<>();
        List<GooglePlayPlaylist> newPlaylists = new ArrayList<>();
        for (JSONObject item : all("/artists")) {
            newArtists.add(new GooglePlayArtist(item));
        }
        for (JSONObject item : all("/albums")) {
            newAlbums.add(new GooglePlayAlbum(item));
        }
        for (JSONObject item : all("/tracks")) {
            newTracks.add(new GooglePlayTrack(item));
        }
        // Genres are read after albums so each genre's album count can be worked out. Example:
        // albums with parents [g1], [g1, a2] and [g2] give genre g1 a count of 2 and genre g2 a
        // count of 1.
        for (JSONObject item : all("/genres")) {
            GooglePlayGenre genre = new GooglePlayGenre(item);
            int count = 0;
            for (GooglePlayAlbum album : newAlbums) {
                count += contains(album.getParents(), genre.getItemId()) ? 1 : 0;
            }
            genre.setNoOfAlbums(count);
            newGenres.add(genre);
        }
        for (JSONObject item : all("/browse/playlist")) {
            newPlaylists.add(new GooglePlayPlaylist(item));
        }
        synchronized (this) {
            artists = newArtists;
            albums = newAlbums;
            tracks = newTracks;
            genres = newGenres;
            playlists = newPlaylists;
        }
        return true;
    }

    /**
     * Sends a single GET with limit=100 and returns the objects under "items"; an answer without
     * that array gives an empty list.
     */
    private List<JSONObject> all(String path) throws GooglePlayMusicException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = send("GET", path, null, "limit", 100).optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    /**
     * False when either the array or the id is null, so an item without parents, or a parent with
     * no id, never matches.
     */
    private static boolean contains(String[] ids, String id) {
        return ids != null && id != null && Arrays.asList(ids).contains(id);
    }

    public synchronized List<GooglePlayArtist> getArtists() {
        return new ArrayList<>(artists);
    }

    public synchronized List<GooglePlayAlbum> getAlbums() {
        return new ArrayList<>(albums);
    }

    /**
     * Filters the loaded albums by the artist's id among their parents; no request is made.
     */
    public synchronized List<GooglePlayAlbum> getAlbums(GooglePlayArtist artist) {
        List<GooglePlayAlbum> result = new ArrayList<>();
        for (GooglePlayAlbum album : albums) {
            if (contains(album.getParents(), artist.getItemId())) {
                result.add(album);
            }
        }
        return result;
    }

    public synchronized List<GooglePlayTrack> getTracks() {
        return new ArrayList<>(tracks);
    }

    public synchronized List<GooglePlayGenre> getGenres() {
        return new ArrayList<>(genres);
    }

    public synchronized List<GooglePlayPlaylist> getPlaylists() {
        return new ArrayList<>(playlists);
    }

    /**
     * Uses the same parent matching as the artist filter, with the genre's id.
     */
    public synchronized List<GooglePlayAlbum> getGenreAlbums(GooglePlayGenre genre) {
        List<GooglePlayAlbum> result = new ArrayList<>();
        for (GooglePlayAlbum album : albums) {
            if (contains(album.getParents(), genre.getItemId())) {
                result.add(album);
            }
        }
        return result;
    }

    public synchronized List<GooglePlayTrack> getGenreTracks(GooglePlayGenre genre) {
        return tracksWith(genre.getItemId());
    }

    public synchronized List<GooglePlayTrack> getAlbumTracks(GooglePlayAlbum album) {
        return tracksWith(album.getItemId());
    }

    public synchronized List<GooglePlayTrack> getArtistTracks(GooglePlayArtist artist) {
        return tracksWith(artist.getItemId());
    }

    /**
     * Same result as getArtistTracks.
     */
    public List<GooglePlayTrack> getTracksForArtist(GooglePlayArtist artist) {
        return getArtistTracks(artist);
    }

    /**
     * Reads tracks without locking by itself; every caller shown is synchronized, so it runs under
     * the instance lock.
     */
    private List<GooglePlayTrack> tracksWith(String parentId) {
        List<GooglePlayTrack> result = new ArrayList<>();
        for (GooglePlayTrack track : tracks) {
            if (contains(track.getParents(), parentId)) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * The playlist's tracks as the service has them now; none when it cannot be reached.
     */
    public List<GooglePlayTrack> getPlaylistTracks(GooglePlayPlaylist playlist) {
        // Asks the service on each call instead of using the library; any failure, including a
        // lost session, gives an empty list instead of an exception.
        JSONArray array;
        try {
            array = send("GET", "/playlists/" + playlist.getItemId(), null).optJSONArray("items");
        } catch (GooglePlayMusicException e) {
            array = null;
        }
        List<GooglePlayTrack> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            GooglePlayTrack track = new GooglePlayTrack(array.optJSONObject(i));
            // Tags each track with the playlist id so that deletePlaylistTrack knows which
            // playlist to remove it from.
            track.setPlaylistEntryId(playlist.getItemId());
            result.add(track);
        }
        return result;
    }

    /**
     * Deletes one of the user's own playlists.
     */
    public boolean deletePlaylist(GooglePlayPlaylist playlist) throws GooglePlayMusicException {
        // send throws when the service refuses, so the local list changes only after a successful
        // delete. remove relies on equals, which GooglePlayPlaylist does not override, so only the
        // very object held in the list is removed.
        send("DELETE", "/playlists/" + playlist.getItemId(), null);
        synchronized (this) {
            playlists.remove(playlist);
        }
        return true;
    }

    /**
     * Makes a new playlist of the user's holding the tracks; returns it.
     */
    public GooglePlayPlaylist createPlaylist(String name, List<GooglePlayTrack> list) throws GooglePlayMusicException {
        // The name and the comma-joined track ids go as query parameters with no body; the new
        // playlist is built from the service's answer and appended to the local list.
        GooglePlayPlaylist playlist = new GooglePlayPlaylist(send("POST", "/playlists", null, "name", name, "tracks", trackIds(list)));
        synchronized (this) {
            playlists.add(playlist);
        }
        return playlist;
    }

    /**
     * Adds the tracks at the end of the playlist.
     */
    public boolean addToPlaylist(GooglePlayPlaylist playlist, List<GooglePlayTrack> list) throws GooglePlayMusicException {
        // Only the service is changed; the playlist's tracks are read on demand by
        // getPlaylistTracks, so no local copy has to be updated.
        send("POST", "/playlists/" + playlist.getItemId() + "/tracks", null, "tracks", trackIds(list));
        return true;
    }

    /**
     * Joins the ids with commas: tracks t1, t2 and t3 give "t1,t2,t3", and an empty list gives an
     * empty string.
     */
    private static String trackIds(List<GooglePlayTrack> list) {
        StringBuilder ids = new StringBuilder();
        for (GooglePlayTrack track : list) {
            ids.append(ids.length() > 0 ? "," : "").append(track.getTrackID());
        }
        return ids.toString();
    }

    /**
     * Removes a track from the playlist it was listed from.
     */
    public boolean deletePlaylistTrack(GooglePlayTrack track) throws GooglePlayMusicException {
        // Only tracks returned by getPlaylistTracks carry a playlist id; any other track is
        // rejected before a request is made.
        if (track.getPlaylistEntryId() == null) {
            throw new GooglePlayMusicException(GooglePlayErrorCode.INVALID_PARAMS, "track not from a playlist");
        }
        send("DELETE", "/playlists/" + track.getPlaylistEntryId() + "/tracks/" + track.getTrackID(), null);
        return true;
    }

    // endregion

    // region Queue and playback

    public synchronized void setZone(Zone zone) {
        this.zone = zone;
    }

    /**
     * Makes the tracks the queue and plays the given one on the zone.
     */
    public PlayerError playTrack(GooglePlayTrack track, List<GooglePlayTrack> list, Zone zone) {
        int index;
        // The queue is set up under the lock, but playAt calls the player outside it, so the lock
        // is not held during playback start.
        synchronized (this) {
            setTracks(list);
            // A track that is not in the list gives -1, and clamping turns that into 0, so the
            // first track plays.
            index = Math.max(0, indexOf(track));
            if (shuffle) {
                // With shuffle on, the chosen track is kept at the front of the shuffled queue, so
                // position 0 is played.
                shuffleQueue(queue.get(index));
                index = 0;
            }
        }
        return playAt(index, zone);
    }

    /**
     * Makes the tracks the queue (shuffled when asked) and plays the first.
     */
    public PlayerError playTracks(List<GooglePlayTrack> list, boolean shuffleTracks, Zone zone) {
        synchronized (this) {
            setTracks(list);
            // The argument overwrites the stored shuffle setting, which also governs later
            // playTrack calls and setShuffle.
            shuffle = shuffleTracks;
            if (shuffleTracks) {
                // Passing null puts no track at the front; currentIndex stays -1 from setTracks
                // until playAt sets it.
                shuffleQueue(null);
            }
        }
        return playAt(0, zone);
    }

    /**
     * Plays on the zone of the last successful play or of setZone, keeping the current shuffle
     * setting.
     */
    public PlayerError playTracks(List<GooglePlayTrack> list) {
        Zone target;
        synchronized (this) {
            target = zone;
        }
        return playTracks(list, shuffle, target);
    }

    private PlayerError playAt(int index, Zone zone) {
        GooglePlayTrack track;
        synchronized (this) {
            // An empty queue or an index out of range is reported as INVALID_URL without calling
            // the player.
            if (index < 0 || index >= queue.size()) {
                return PlayerError.INVALID_URL;
            }
            track = queue.get(index);
        }
        // The track object is taken under the lock and the player is called after the lock is
        // released, so later queue changes do not alter which track this call plays.
        PlayerError error = PlayerManager.getInstance().play(track.getStreamUrl(), track.getAlbumNameForCurrentTrack(),
                track.getAlbumId(), "", track.getTrackName(), track.getArtistNameForCurrentTrack(),
                track.getAlbumNameForCurrentTrack(), track.getArtUrl(), PlaybackSource.GOOGLE_PLAY_MEDIA, zone);
        // currentIndex and zone change only when the player reports NO_ERROR; on failure
        // currentIndex keeps what the queue setup left, which is -1 after setTracks.
        if (error == PlayerError.NO_ERROR) {
            synchronized (this) {
                currentIndex = index;
                this.zone = zone;
            }
        }
        return error;
    }

    /**
     * Matches by track id rather than by object, so an equal copy of a queued track is found; a
     * null track gives -1.
     */
    private int indexOf(GooglePlayTrack track) {
        for (int i = 0; track != null && i < queue.size(); i++) {
            if (queue.get(i).getTrackID().equals(track.getTrackID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the queue (nothing plays from it until a play call).
     */
    public synchronized void setTracks(List<GooglePlayTrack> list) {
        // Copies the entries, so later changes to the caller's list do not reach the queue; any
        // saved unshuffled order and the playing index are dropped.
        queue.clear();
        if (list != null) {
            queue.addAll(list);
        }
        unshuffledQueue = null;
        currentIndex = -1;
        queueLoaded = true;
    }

    /** Reloads nothing from the service: the queue lives here; true when one is set. */
    public synchronized boolean loadQueue() throws GooglePlayMusicException {
        // Throws when signed out; otherwise makes no request and only reports whether any queue
        // call has filled the queue.
        if (token == null) {
            throw new GooglePlayMusicException(GooglePlayErrorCode.NOT_LOGGED_IN, "not signed in");
        }
        return queueLoaded;
    }

    public synchronized List<GooglePlayTrack> getQueue() {
        return new ArrayList<>(queue);
    }

    public synchronized boolean isQueueLoaded() {
        return queueLoaded;
    }

    public synchronized boolean isQueueActive() {
        return currentIndex >= 0 && !queue.isEmpty();
    }

    public synchronized GooglePlayTrack getCurrentTrack() {
        return currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
    }

    public synchronized int getCurrentTrackIndex() {
        return currentIndex;
    }

    /** Puts the track right after the playing one. */
    public synchronized void addNext(GooglePlayTrack track) {
        // Inserts at currentIndex + 1, clamped to the queue size: with nothing playing (-1) the
        // track goes first, and with index 2 playing in a five-track queue it goes to 3.
        // currentIndex stays valid because the insertion comes after it.
        queue.add(Math.min(currentIndex + 1, queue.size()), track);
        queueLoaded = true;
    }

    public synchronized void addToQueue(GooglePlayTrack track) {
        queue.add(track);
        queueLoaded = true;
    }

    public synchronized void addTracks(List<GooglePlayTrack> list) {
        queue.addAll(list);
        queueLoaded = true;
    }

    /**
     * Same as addTracks, as are addToTrackList, enqueueTracks and queueTracks.
     */
    public void addTracksToQueue(List<GooglePlayTrack> list) {
        addTracks(list);
    }

    public void addToTrackList(List<GooglePlayTrack> list) {
        addTracks(list);
    }

    public void enqueueTracks(List<GooglePlayTrack> list) {
        addTracks(list);
    }

    public void queueTracks(List<GooglePlayTrack> list) {
        addTracks(list);
    }

    public synchronized void clearQueue() {
        queue.clear();
        unshuffledQueue = null;
        currentIndex = -1;
    }

    /** Moves a queued track; the playing one keeps playing at its new place. */
    public synchronized void moveTrack(int from, int to) {
        // Positions out of range are ignored. Example: queue A B C D with B playing at index 1;
        // moving 0 to 3 gives B C D A, and currentIndex becomes 0.
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
            return;
        }
        GooglePlayTrack current = getCurrentTrack();
        queue.add(to, queue.remove(from));
        currentIndex = current != null ? queue.indexOf(current) : -1;
    }

    /** Removes a queued track other than the playing one. */
    public synchronized Boolean removeTrack(Integer position) {
        // The playing track cannot be removed. Comparing the Integer with the int currentIndex
        // unboxes it, so the values are compared.
        if (position == null || position < 0 || position >= queue.size() || position == currentIndex) {
            return false;
        }
        // The int cast selects remove by index rather than remove(Object), which would search the
        // queue for an Integer element.
        queue.remove((int) position);
        if (position < currentIndex) {
            // Removing a track before the playing one moves the playing one down a place, so the
            // index follows it.
            currentIndex--;
        }
        return true;
    }

    public synchronized boolean isShuffleEnabled() {
        return shuffle;
    }

    public synchronized boolean isShuffle() {
        return shuffle;
    }

    /** Shuffles the queue behind the playing track, or restores its order. */
    public synchronized void setShuffle(boolean enabled) {
        if (enabled == shuffle) {
            return;
        }
        shuffle = enabled;
        GooglePlayTrack current = getCurrentTrack();
        if (enabled) {
            // Saves the current order, shuffles, and keeps the playing track first.
            shuffleQueue(current);
        } else if (unshuffledQueue != null) {
            queue.clear();
            queue.addAll(unshuffledQueue);
            unshuffledQueue = null;
            // Restores the saved order and finds the playing track's place in it; with no saved
            // order, only the flag changes.
            currentIndex = current != null ? queue.indexOf(current) : -1;
        }
    }

    public synchronized void toggleShuffle() {
        setShuffle(!shuffle);
    }

    /**
     * Saves a copy of the queue before shuffling; when first is in the queue it is moved to index
     * 0 and becomes currentIndex, otherwise currentIndex is not touched.
     */
    private void shuffleQueue(GooglePlayTrack first) {
        unshuffledQueue = new ArrayList<>(queue);
        Collections.shuffle(queue);
        if (first != null && queue.remove(first)) {
            queue.add(0, first);
            currentIndex = 0;
        }
    }

    public synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public synchronized void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    // endregion

    static String baseUrl() {
        // The service-specific property wins; otherwise "/googleplaymusic" is appended to the
        // general music-service property or its built-in default. The properties are read on every
        // request, so a change to them applies to the next request.
        String url = System.getProperty("playfi.googleplaymusic.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/googleplaymusic";
    }

    private JSONObject send(String method, String path, JSONObject body, Object... query) throws GooglePlayMusicException {
        try {
            // ServiceHttp.withQuery appends the query pairs, and the current token goes with every
            // request; it is null before login.
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(baseUrl() + path, query), token, body);
            int status = response.status;
            JSONObject json = response.json();
            if (status >= 400) {
                // Status 401 maps to NOT_LOGGED_IN, 404 to NOT_FOUND and 400 to INVALID_PARAMS;
                // any other status from 400 up, such as 403 or 500, maps to SERVER_ERROR. The text
                // is the answer's "message", else "HTTP <status>".
                GooglePlayErrorCode code = status == 401 ? GooglePlayErrorCode.NOT_LOGGED_IN : status == 404 ? GooglePlayErrorCode.NOT_FOUND
                        : status == 400 ? GooglePlayErrorCode.INVALID_PARAMS : GooglePlayErrorCode.SERVER_ERROR;
                throw new GooglePlayMusicException(code, json.optString("message", "HTTP " + status));
            }
            return json;
        } catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
            throw new GooglePlayMusicException(GooglePlayErrorCode.CONNECTION_TIMEOUT, e.getMessage());
        } catch (IOException | JSONException e) {
            throw new GooglePlayMusicException(GooglePlayErrorCode.SERVER_ERROR, e.getMessage());
        }
    }
}
