/*
 * Runs the whole Rhapsody client from one shared instance: session state, catalogue, library,
 * ratings and posts over HTTP, and playback on a zone from its own play queue. Every request goes
 * through send, which attaches the token, parses the answer and turns an HTTP error status or a
 * network failure into a RhapsodyException with a RhapsodyErrorCode. Playback fills playQueue
 * under this object's lock; playAt then starts one track through PlayerManager outside the lock
 * and records its index, source and zone only on success, handing failures to RhapsodyManager.
 * Shuffle saves the queue's order so that turning it off restores it.
 */
package com.solrovia.playfi.sdk.rhapsody;

import android.content.Context;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The Rhapsody client: sign-in, catalogue, library and posts over HTTP, and playback of tracks
 * and stations on a zone from its own play queue. The base URL is the setting
 * "playfi.rhapsody.url" (a system property), else "playfi.musicservice.url" followed by
 * "/rhapsody"; signed-in calls send the session token as a bearer token.
 */
public class RhapsodyApi {

    private static final RhapsodyApi INSTANCE = new RhapsodyApi();

    /**
     * Session token; null means signed out. send attaches it to every request, null included.
     */
    private volatile String token;
    private volatile String userId;
    private volatile String username;
    /**
     * Kept in memory after login so getToken can sign in again without asking; logout clears it.
     */
    private volatile String password;
    /**
     * Ratings sent this session, by track id: true for up, false for down, absent for unrated.
     * Guarded by synchronizing on the map itself; logout doesn't clear it.
     */
    private final java.util.Map<String, Boolean> ratings = new java.util.HashMap<>();
    /**
     * Six random digits chosen once per process: 100000 plus 0 to 899999 gives 100000 to 999999.
     */
    private final String deviceKey = String.valueOf(100000 + new Random().nextInt(900000));
    /**
     * Guarded by this object's lock; getPlayQueue hands out copies.
     */
    private final List<RhapsodyTrack> playQueue = new ArrayList<>();
    /**
     * The order before the last shuffle; playTracks sets it to null, and setShuffle(false)
     * restores it and then drops it.
     */
    private List<RhapsodyTrack> unshuffledQueue;
    /**
     * Index of the playing track in playQueue, -1 when there is none.
     */
    private int currentTrackIndex = -1;
    /**
     * Set by playStation and cleared by playTracks and logout.
     */
    private RhapsodyStation currentStation;
    /**
     * Source of the last successful play; null before any play and after logout.
     */
    private PlaybackSource currentSource;
    /**
     * Zone of the last successful play or of the last setZone call.
     */
    private Zone zone;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    private boolean userLibraryPlayback;
    /**
     * Volatile, so a flag set on one thread is seen by isPostDirty on another.
     */
    private volatile boolean postDirty;

    public static RhapsodyApi getInstance() {
        return INSTANCE;
    }

    /** @return the sources of Rhapsody's tracks and stations, which the player asks what it may do with them */
    public List<com.solrovia.playfi.sdk.player.AudioSource> getSources() {
        // Arrays.asList gives a fixed-size list, so callers can't add or remove sources.
        return java.util.Arrays.asList(RhapsodyTrackSource.getInstance(), RhapsodyRadioSource.getInstance());
    }

    // region Session

    public void login(String username, String password) throws RhapsodyException {
        JSONObject body = new JSONObject();
        try {
            // With org.json a null value removes the key, so a null password is left out of the
            // body.
            body.put("username", username).put("password", password);
        } catch (JSONException e) {
            throw new RhapsodyException(RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST, e.getMessage(), null);
        }
        // send throws on any HTTP error, so the session fields below change only after a
        // successful answer.
        JSONObject json = send("POST", "/login", body);
        // An answer without "token" leaves token null, so the client stays signed out even though
        // the name and password are stored.
        token = json.optString("token", null);
        // The user id falls back to the name used to sign in.
        userId = json.optString("userId", username);
        this.username = username;
        this.password = password;
    }

    /**
     * Signs in again with the stored session of the last user, when there is one.
     */
    public void signIn(Context context, AlexaPartner partner) {
        String user = userId;
        // Runs only when a user id is remembered and no token is held.
        if (user == null || isLoggedIn()) {
            return;
        }
        try {
            // getToken signs in again with the stored password and already sets the token;
            // storeToken then writes the same user id and token once more.
            String newToken = getToken(user);
            if (newToken != null) {
                storeToken(user, newToken);
            }
        } catch (RhapsodyException e) {
            // Failures go to ErrorReporter, not to the caller.
            ErrorReporter.report(e);
        }
    }

    public void logout() {
        // The session fields are volatile and cleared outside the lock; the queue state is cleared
        // under the lock the playback methods use. Shuffle, repeat mode, the unshuffled order and
        // the ratings are kept.
        token = null;
        username = null;
        password = null;
        userId = null;
        synchronized (this) {
            playQueue.clear();
            currentTrackIndex = -1;
            currentStation = null;
            currentSource = null;
        }
    }

    /**
     * A new session token for the user who signed in last on this device (signed in again with
     * the password kept from that sign-in).
     */
    public String getToken(String userId) throws RhapsodyException {
        // Name and password are read once into locals, so a concurrent logout can't change them
        // between the check and the login.
        String user = username;
        String pass = password;
        // The id must match the stored user id or the stored name, and a password must be kept:
        // after login("user1", ...) answered with userId "u7", both "user1" and "u7" pass.
        if (userId == null || pass == null || !(userId.equals(this.userId) || userId.equals(user))) {
            throw new RhapsodyException(RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_CREDENTIALS, "no stored sign-in for " + userId, null);
        }
        // login replaces the token, the user id and the stored credentials when it succeeds, and
        // throws otherwise.
        login(user, pass);
        return token;
    }

    public String getAccessToken(String userIdentifier) throws RhapsodyException {
        return getToken(userIdentifier);
    }

    public void storeToken(String userId, String connectToken) {
        this.userId = userId;
        this.token = connectToken;
        // Takes the id as the name when none is stored, so with a non-null token isSignedIn turns
        // true.
        if (username == null) {
            username = userId;
        }
    }

    public void storeCredentials(String userIdentifier, String accessToken) {
        storeToken(userIdentifier, accessToken);
    }

    /**
     * Needs only a token; isSignedIn also needs a name, which login and storeToken set.
     */
    public boolean isLoggedIn() {
        return token != null;
    }

    public boolean isSignedIn() {
        return token != null && username != null;
    }

    public boolean isAuthenticated() {
        return isLoggedIn();
    }

    /**
     * Whether the service still accepts the session token.
     */
    public boolean hasValidSession() {
        // Without a token, no request is made.
        if (token == null) {
            return false;
        }
        try {
            // Any RhapsodyException counts as invalid, network failures and timeouts included, not
            // only a refused token.
            send("GET", "/me", null);
            return true;
        } catch (RhapsodyException e) {
            return false;
        }
    }

    public String getSessionId() {
        return token;
    }

    public String getSessionKey() {
        String key = token;
        // A number from the token's hash: hashCode % 1000000 lies in -999999 to 999999 and abs
        // makes it 0 to 999999, e.g. a hash of -12345678 gives -345678 and then 345678; with no
        // token the key is "".
        return key != null ? String.valueOf(Math.abs(key.hashCode() % 1000000)) : "";
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        // Never null: "" when no name is stored.
        return username != null ? username : "";
    }

    public String getUserName() {
        return getUsername();
    }

    /** The signed-in user's id, under which the search history is kept. */
    public String getCurrentUser() {
        return getUserId();
    }

    public String getPassword() {
        return password;
    }

    public RhapsodyUserDetials getUserDetails() throws RhapsodyException {
        return new RhapsodyUserDetials(send("GET", "/me", null));
    }

    public int getStreamQuality() {
        return 320;
    }

    public String getTermsUrl() {
        // These addresses are built from baseUrl at each call, so a changed system property shows
        // on the next call.
        return baseUrl() + "/legal/terms";
    }

    public String getPrivacyPolicyUrl() {
        return baseUrl() + "/legal/privacy";
    }

    public String getSubscriptionUrl() {
        return baseUrl() + "/subscription";
    }

    // endregion

    // region Catalogue

    public RhapsodyTrackResultSet getTopTracks(int offset, int limit) throws RhapsodyException {
        // page sends offset and limit as query pairs on a GET that carries the token.
        return new RhapsodyTrackResultSet(page("/tracks/top", offset, limit));
    }

    public RhapsodyAlbumResultSet getTopAlbums(int offset, int limit) throws RhapsodyException {
        return new RhapsodyAlbumResultSet(page("/albums/top", offset, limit));
    }

    public RhapsodyArtistResultSet getTopArtists(int offset, int limit) throws RhapsodyException {
        return new RhapsodyArtistResultSet(page("/artists/top", offset, limit));
    }

    public RhapsodyAlbumResultSet getNewReleases(int offset, int limit) throws RhapsodyException {
        return new RhapsodyAlbumResultSet(page("/albums/new", offset, limit));
    }

    public RhapsodyAlbumResultSet getGenreNewReleases(String genreId, int offset, int limit) throws RhapsodyException {
        // The genre variants reuse the global paths with a "genre" query pair, while
        // getGenreTracks, getGenreStations and getGenrePosts put the genre in the path.
        return new RhapsodyAlbumResultSet(send("GET", "/albums/new", null, "genre", genreId, "offset", offset, "limit", limit));
    }

    public RhapsodyArtistResultSet getGenreTopArtists(String genreId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyArtistResultSet(send("GET", "/artists/top", null, "genre", genreId, "offset", offset, "limit", limit));
    }

    public RhapsodyAlbumResultSet getGenreTopAlbums(String genreId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyAlbumResultSet(send("GET", "/albums/top", null, "genre", genreId, "offset", offset, "limit", limit));
    }

    public RhapsodyGenreResultSet getGenres(int offset, int limit) throws RhapsodyException {
        return new RhapsodyGenreResultSet(page("/genres", offset, limit));
    }

    public RhapsodyTrackResultSet getGenreTracks(String genreId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyTrackResultSet(page("/genres/" + genreId + "/tracks", offset, limit));
    }

    public RhapsodyStationResultSet getGenreStations(String genreId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyStationResultSet(page("/genres/" + genreId + "/stations", offset, limit));
    }

    public RhapsodyTrackResultSet getAlbumTracks(String albumId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyTrackResultSet(page("/albums/" + albumId + "/tracks", offset, limit));
    }

    /**
     * The album's tracks in disc and track order.
     */
    public RhapsodyTrackResultSet getAlbumTracksSorted(int offset, int limit, String albumId) throws RhapsodyException {
        // The parameters come as offset, limit, albumId, unlike getAlbumTracks, and the "sort"
        // pair with "track" asks the service for that order.
        return new RhapsodyTrackResultSet(send("GET", "/albums/" + albumId + "/tracks", null,
                "offset", offset, "limit", limit, "sort", "track"));
    }

    public RhapsodyTrackResultSet getArtistTracks(String artistId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyTrackResultSet(page("/artists/" + artistId + "/tracks", offset, limit));
    }

    public RhapsodyAlbumResultSet getArtistAlbums(String artistId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyAlbumResultSet(page("/artists/" + artistId + "/albums", offset, limit));
    }

    public RhapsodyTrackResultSet getPlaylistTracks(String playlistId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyTrackResultSet(page("/playlists/" + playlistId + "/tracks", offset, limit));
    }

    public RhapsodyAlbumResultSet searchAlbums(String query, int offset, int limit) throws RhapsodyException {
        return new RhapsodyAlbumResultSet(send("GET", "/search/albums", null, "q", query, "offset", offset, "limit", limit));
    }

    public RhapsodyTrackResultSet searchTracks(String query, int offset, int limit) throws RhapsodyException {
        return new RhapsodyTrackResultSet(send("GET", "/search/tracks", null, "q", query, "offset", offset, "limit", limit));
    }

    public RhapsodyArtistResultSet searchArtists(String query, int offset, int limit) throws RhapsodyException {
        return new RhapsodyArtistResultSet(send("GET", "/search/artists", null, "q", query, "offset", offset, "limit", limit));
    }

    public RhapsodyPostsResultSet getFeaturedPosts(int offset, int limit) throws RhapsodyException {
        return new RhapsodyPostsResultSet(page("/featured/posts", offset, limit));
    }

    public RhapsodyPostsResultSet getGenrePosts(String genreId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyPostsResultSet(page("/genres/" + genreId + "/posts", offset, limit));
    }

    public RhapsodyPostsResultSet getArtistPosts(String artistId, int offset, int limit) throws RhapsodyException {
        return new RhapsodyPostsResultSet(page("/artists/" + artistId + "/posts", offset, limit));
    }

    /** The artists related to the artist; an answer that lists them as "items" gives them as the related ones. */
    public RhapsodySimilarArtist getSimilarArtist(String artistId) throws RhapsodyException {
        JSONObject json = send("GET", "/artists/" + artistId + "/related", null);
        // "items" is copied under "related" only when "related" is missing, so an answer with both
        // keeps its own "related".
        if (!json.has("related") && json.has("items")) {
            try {
                // getJSONArray throws when "items" isn't an array, which surfaces as
                // INTERNAL_FAILURE.
                json.put("related", json.getJSONArray("items"));
            } catch (JSONException e) {
                throw new RhapsodyException(RhapsodyErrorCode.PLAYFI_RHAPSODY_INTERNAL_FAILURE, e.getMessage(), null);
            }
        }
        return new RhapsodySimilarArtist(json);
    }

    public RhapsodyPosts getPost(String postId) throws RhapsodyException {
        return new RhapsodyPosts(send("GET", "/posts/" + postId, null));
    }

    public String getStationImageUrl(String stationId) {
        // Built locally; no request checks that the image exists.
        return baseUrl() + "/images/stations/" + stationId + ".png";
    }

    /** @return the address under which the service's images lie, by kind and id. */
    public static String getImagesUrl() {
        return baseUrl() + "/images";
    }

    /**
     * Marks the posts as changed (true) or reloaded (false).
     */
    public void setPostDirty(boolean dirty) {
        postDirty = dirty;
    }

    public boolean isPostDirty() {
        return postDirty;
    }

    /**
     * Ratings are taken for tracks of a station while signed in.
     */
    public boolean isRatingAllowed(String stationId) {
        // Checks only that a station id is given and a token is held; the service isn't asked.
        return stationId != null && isLoggedIn();
    }

    public boolean thumbsUp(String trackId, String stationId) throws RhapsodyException {
        return rate(trackId, stationId, true);
    }

    public boolean thumbsDown(String trackId, String stationId) throws RhapsodyException {
        return rate(trackId, stationId, false);
    }

    /**
     * Sends the rating.
     *
     * @throws RhapsodyException (also reported) when the service refused it, e.g. SKIP_LIMIT_REACHED
     */
    private boolean rate(String trackId, String stationId, boolean up) throws RhapsodyException {
        try {
            // A thumbs down sends e.g.
            // {"event":"rating","station":"s1","trackId":"t9","rating":-1}; a null station id
            // leaves the "station" key out.
            send("POST", "/report", json("event", "rating", "station", stationId, "trackId", trackId, "rating", up ? 1 : -1));
        } catch (RhapsodyException e) {
            ErrorReporter.report(e);
            throw e;
        }
        // The local rating is stored only after the service took it, and a later rating of the
        // same track replaces the earlier one.
        synchronized (ratings) {
            ratings.put(trackId, up);
        }
        // Every path that doesn't throw returns true.
        return true;
    }

    public boolean isThumbsUp(String trackId) {
        synchronized (ratings) {
            // An unrated track is neither up nor down, since get gives null and neither Boolean
            // equals it.
            return Boolean.TRUE.equals(ratings.get(trackId));
        }
    }

    public boolean isThumbsDown(String trackId) {
        synchronized (ratings) {
            return Boolean.FALSE.equals(ratings.get(trackId));
        }
    }

    // endregion

    // region Library

    public RhapsodyArtistResultSet fetchArtists(int offset, int limit) throws RhapsodyException {
        // The signed-in user's library artists, not the catalogue's top artists.
        return new RhapsodyArtistResultSet(page("/me/library/artists", offset, limit));
    }

    public RhapsodyAlbumResultSet getLibraryAlbums(int offset, int limit) throws RhapsodyException {
        return new RhapsodyAlbumResultSet(page("/me/library/albums", offset, limit));
    }

    public RhapsodyStationResultSet getLibraryStations(int offset, int limit) throws RhapsodyException {
        return new RhapsodyStationResultSet(page("/me/library/stations", offset, limit));
    }

    public RhapsodyTrackResultSet getUserLibraryTracks(int offset, int limit) throws RhapsodyException {
        return new RhapsodyTrackResultSet(page("/me/library/tracks", offset, limit));
    }

    public RhapsodyTrackResultSet getUserAlbumTracks(int offset, int limit, String albumId) throws RhapsodyException {
        return new RhapsodyTrackResultSet(page("/me/library/albums/" + albumId + "/tracks", offset, limit));
    }

    public RhapsodyTrackResultSet getFavoriteTracks(int offset, int limit) throws RhapsodyException {
        return new RhapsodyTrackResultSet(page("/me/favorites/tracks", offset, limit));
    }

    public boolean addAlbumToLibrary(String albumId) throws RhapsodyException {
        return change("POST", "/me/library/albums/" + albumId);
    }

    public boolean removeAlbumFromLibrary(String albumId) throws RhapsodyException {
        return change("DELETE", "/me/library/albums/" + albumId);
    }

    public boolean isStationInLibrary(String stationId) throws RhapsodyException {
        // Reads "favorite" from the answer; a missing key reads as false, while an HTTP error
        // status throws from send.
        return send("GET", "/me/library/stations/" + stationId, null).optBoolean("favorite");
    }

    public boolean isAlbumInLibrary(String albumId) throws RhapsodyException {
        return send("GET", "/me/library/albums/" + albumId, null).optBoolean("favorite");
    }

    public boolean addTrackToLibrary(String trackId) throws RhapsodyException {
        return change("POST", "/me/library/tracks/" + trackId);
    }

    public boolean removeTrackFromLibrary(String trackId) throws RhapsodyException {
        return change("DELETE", "/me/library/tracks/" + trackId);
    }

    public boolean addStationToLibrary(String stationId) throws RhapsodyException {
        return change("POST", "/me/library/stations/" + stationId);
    }

    public boolean removeStationFromLibrary(String stationId) throws RhapsodyException {
        return change("DELETE", "/me/library/stations/" + stationId);
    }

    public boolean addFavoriteTrack(String trackId) throws RhapsodyException {
        return change("POST", "/me/favorites/tracks/" + trackId);
    }

    public boolean removeFavoriteTrack(String trackId) throws RhapsodyException {
        return change("DELETE", "/me/favorites/tracks/" + trackId);
    }

    private boolean change(String method, String path) throws RhapsodyException {
        // POST sends an empty JSON object as its body and DELETE sends none; true comes back
        // whenever send didn't throw, and a failure throws rather than returning false.
        send(method, path, method.equals("POST") ? new JSONObject() : null);
        return true;
    }

    // endregion

    // region Playback

    public synchronized void setZone(Zone zone) {
        this.zone = zone;
    }

    /**
     * Replaces the play queue with the tracks and plays the one at startIndex (the first track
     * when shuffling from start).
     */
    public PlayerError playTracks(List<RhapsodyTrack> tracks, int startIndex, Zone zone, boolean playFromStart) throws RhapsodyException {
        // The queue is replaced under the lock, but playAt calls the player after the lock is
        // released.
        synchronized (this) {
            playQueue.clear();
            playQueue.addAll(tracks);
            // A new queue drops the saved unshuffled order of the old one.
            unshuffledQueue = null;
            if (shuffle) {
                // Clamps startIndex into the list: with 5 tracks, 9 picks index 4 and -2 picks
                // index 0; with playFromStart nothing is pinned and the shuffle decides the first
                // track.
                shuffleQueue(playFromStart ? null : tracks.get(Math.max(0, Math.min(startIndex, tracks.size() - 1))));
                // The chosen track now sits at 0, so playback starts there.
                startIndex = 0;
            }
            currentStation = null;
        }
        // Without shuffle, startIndex isn't clamped, and an index outside the queue makes playAt
        // return INVALID_URL.
        return playAt(startIndex, PlaybackSource.RHAPSODY_TRACK, zone);
    }

    public PlayerError playTracks(List<RhapsodyTrack> tracks, RhapsodyTrack track, Zone zone, boolean playFromStart) throws RhapsodyException {
        int index = 0;
        // Finds the track by id: tracks [a, b, c] and track b give index 1; no match, a null track
        // or null ids leave index 0.
        for (int i = 0; track != null && i < tracks.size(); i++) {
            if (tracks.get(i).getId() != null && tracks.get(i).getId().equals(track.getId())) {
                index = i;
                break;
            }
        }
        // With playFromStart the found index is dropped and 0 is passed on.
        return playTracks(tracks, playFromStart ? 0 : index, zone, playFromStart);
    }

    /**
     * Loads the station's tracks and plays them as radio.
     *
     * @throws RhapsodyException when the service does not give the station's tracks
     */
    public PlayerError playStation(RhapsodyStation station, Zone zone) throws RhapsodyException {
        // Loads the station's first 50 tracks from offset 0; no later pages are fetched.
        RhapsodyTrackResultSet tracks = new RhapsodyTrackResultSet(page("/stations/" + station.getId() + "/tracks", 0, 50));
        synchronized (this) {
            playQueue.clear();
            if (tracks.getTracks() != null) {
                // A page without "items" leaves the queue empty, and playAt then returns
                // INVALID_URL instead of throwing.
                Collections.addAll(playQueue, tracks.getTracks());
            }
            for (RhapsodyTrack track : playQueue) {
                // Tagging each track with the station's id and name makes playAt show the station
                // as the container.
                track.setContainerId(station.getId());
                track.setContainerName(station.getName());
            }
            currentStation = station;
        }
        return playAt(0, PlaybackSource.RHAPSODY_RADIO, zone);
    }

    private PlayerError playAt(int index, PlaybackSource source, Zone zone) {
        RhapsodyTrack track;
        synchronized (this) {
            // An index outside the queue, e.g. 0 on an empty one, returns INVALID_URL without
            // calling the player.
            if (index < 0 || index >= playQueue.size()) {
                return PlayerError.INVALID_URL;
            }
            // The track is taken under the lock and the player is called after the lock is
            // released, so a queue change in the meantime doesn't affect this play.
            track = playQueue.get(index);
        }
        // The container name falls back to the album name, then to ""; the container id falls back
        // to ""; getUsername is never null; a missing artist or album gives "".
        PlayerError error = PlayerManager.getInstance().play(track.getStreamUrl(),
                track.getContainerName() != null ? track.getContainerName() : track.getAlbum() != null ? track.getAlbum().getName() : "",
                track.getContainerId() != null ? track.getContainerId() : "", getUsername(), track.getName(),
                track.getArtist() != null ? track.getArtist().getName() : "", track.getAlbum() != null ? track.getAlbum().getName() : "",
                track.getContainerImageUrl(), source, zone);
        synchronized (this) {
            // Index, source and zone change only on success, so a failed play leaves the previous
            // track current.
            if (error == PlayerError.NO_ERROR) {
                currentTrackIndex = index;
                currentSource = source;
                this.zone = zone;
            } else {
                // The failure goes to RhapsodyManager with its zone and is returned, not thrown.
                RhapsodyManager.getInstance().setError(RhapsodyErrorCode.PLAYBACK_ERROR, zone);
            }
        }
        return error;
    }

    public synchronized boolean addToQueue(RhapsodyTrack track) {
        // A null track is refused; appending never moves currentTrackIndex.
        if (track == null) {
            return false;
        }
        playQueue.add(track);
        return true;
    }

    public synchronized boolean addTracksToQueue(List<RhapsodyTrack> tracks) {
        // A null list gives false, and so does an empty one, since addAll then reports no change.
        return tracks != null && playQueue.addAll(tracks);
    }

    /**
     * Removes the queued track at position; the playing track can't be removed.
     */
    public synchronized boolean removeFromQueue(int position) {
        // The playing track is protected, and removing one before it shifts it down: [a, b, c, d]
        // playing c at 2, removing 0 leaves [b, c, d] with index 1, still c.
        if (position < 0 || position >= playQueue.size() || position == currentTrackIndex) {
            return false;
        }
        playQueue.remove(position);
        if (position < currentTrackIndex) {
            currentTrackIndex--;
        }
        return true;
    }

    public synchronized List<RhapsodyTrack> getPlayQueue() {
        // A copy, so callers can't change the queue and don't see later changes.
        return new ArrayList<>(playQueue);
    }

    public synchronized RhapsodyTrack getCurrentTrack() {
        // null when the index is -1 or past the end of the queue.
        return currentTrackIndex >= 0 && currentTrackIndex < playQueue.size() ? playQueue.get(currentTrackIndex) : null;
    }

    public synchronized int getCurrentTrackIndex() {
        return currentTrackIndex;
    }

    public synchronized RhapsodyStation getCurrentStation() {
        // Hidden unless the last successful play was radio, so a station still stored while tracks
        // play isn't reported.
        return currentSource == PlaybackSource.RHAPSODY_RADIO ? currentStation : null;
    }

    public synchronized PlaybackSource getCurrentSource() {
        return currentSource;
    }

    /**
     * Shuffles the queue behind the playing track, or restores its order.
     */
    public synchronized void setShuffle(boolean enabled) {
        // The same state does nothing, so enabling twice neither reshuffles nor overwrites the
        // saved order.
        if (enabled == shuffle) {
            return;
        }
        shuffle = enabled;
        // The lock is reentrant, so this nested synchronized call doesn't block.
        RhapsodyTrack current = getCurrentTrack();
        if (enabled) {
            // The playing track moves to the front, so it keeps playing at index 0.
            shuffleQueue(current);
        } else if (unshuffledQueue != null) {
            playQueue.clear();
            playQueue.addAll(unshuffledQueue);
            unshuffledQueue = null;
            // The index is found by equals in the restored order: shuffled [c, a, b] playing a at
            // 1 becomes [a, b, c] with index 0; it is -1 when nothing plays or the track isn't in
            // the saved order.
            currentTrackIndex = current != null ? playQueue.indexOf(current) : -1;
        }
    }

    private void shuffleQueue(RhapsodyTrack first) {
        // The order is saved before shuffling so that setShuffle(false) can restore it; callers
        // hold this object's lock.
        unshuffledQueue = new ArrayList<>(playQueue);
        Collections.shuffle(playQueue);
        // remove(Object) matches by equals; when first isn't in the queue, nothing moves and
        // currentTrackIndex is left as it was.
        if (first != null && playQueue.remove(first)) {
            playQueue.add(0, first);
            currentTrackIndex = 0;
        }
    }

    public synchronized void setShuffleOn(boolean enabled) {
        setShuffle(enabled);
    }

    public synchronized boolean isShuffleEnabled() {
        return shuffle;
    }

    public synchronized boolean isShuffleOn() {
        return shuffle;
    }

    public synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public synchronized void setRepeatMode(RepeatMode repeatMode) {
        // null falls back to REPEAT_OFF, which keeps the switch in cycleRepeatMode from getting
        // null.
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.REPEAT_OFF;
    }

    /**
     * Off, then all, then one, then off again.
     */
    public synchronized void cycleRepeatMode() {
        // default covers REPEAT_ONE and any other value, all going back to REPEAT_OFF.
        switch (repeatMode) {
            case REPEAT_OFF:
                repeatMode = RepeatMode.REPEAT_ALL;
                break;
            case REPEAT_ALL:
                repeatMode = RepeatMode.REPEAT_ONE;
                break;
            default:
                repeatMode = RepeatMode.REPEAT_OFF;
        }
    }

    public synchronized void setUserLibraryPlayback(boolean userLibraryPlayback) {
        this.userLibraryPlayback = userLibraryPlayback;
    }

    public synchronized boolean isUserLibraryPlayback() {
        return userLibraryPlayback;
    }

    // endregion

    // region HTTP

    static String baseUrl() {
        String url = System.getProperty("playfi.rhapsody.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/rhapsody";
    }

    private JSONObject page(String path, int offset, int limit) throws RhapsodyException {
        return send("GET", path, null, "offset", offset, "limit", limit);
    }

    /**
     * Builds an object from key, value pairs: keys go through String.valueOf, a trailing key
     * without a value is skipped, and a null value leaves its key out, e.g. json("a", 1, "b")
     * gives {"a":1}.
     */
    private static JSONObject json(Object... pairs) throws RhapsodyException {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new RhapsodyException(RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST, e.getMessage(), null);
        }
        return json;
    }

    private JSONObject send(String method, String path, JSONObject body, Object... query) throws RhapsodyException {
        try {
            // The token, possibly null, and the body go to ServiceHttp.send, and the query pairs
            // are added through withQuery.
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(baseUrl() + path, query), token, body);
            int status = response.status;
            // Parsed before the status check, so an error answer's "error" object can be read.
            JSONObject json = response.json();
            if (status >= 400) {
                JSONObject errorJson = json.optJSONObject("error");
                Error error = errorJson != null ? new Error(errorJson) : null;
                RhapsodyErrorCode code;
                // For example, 401 gives INVALID_CREDENTIALS, 429 gives SKIP_LIMIT_REACHED, and
                // 403 or 500 gives INTERNAL_FAILURE.
                switch (status) {
                    case 400: code = RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST; break;
                    case 401: code = RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_CREDENTIALS; break;
                    case 404: code = RhapsodyErrorCode.RHAPSODY_NOT_FOUND; break;
                    case 409: code = RhapsodyErrorCode.MULTI_LOGIN_ERROR; break;
                    case 429: code = RhapsodyErrorCode.SKIP_LIMIT_REACHED; break;
                    default: code = RhapsodyErrorCode.PLAYFI_RHAPSODY_INTERNAL_FAILURE;
                }
                // The message is the service's error text, or text like "HTTP 503" when there is
                // no error object; an error object with no "message" gives a null message.
                throw new RhapsodyException(code, error != null ? error.getMessage() : "HTTP " + status, error);
            }
            return json;
        } catch (UnknownHostException e) {
            // These two are IOExceptions, so their catches must come before the general one; a
            // JSONException also ends as NETWORK_ERROR.
            throw new RhapsodyException(RhapsodyErrorCode.COULDNOT_RESOLVE_HOST, e.getMessage(), null);
        } catch (SocketTimeoutException e) {
            throw new RhapsodyException(RhapsodyErrorCode.NETWORK_TIMEOUT, e.getMessage(), null);
        } catch (IOException | JSONException e) {
            throw new RhapsodyException(RhapsodyErrorCode.NETWORK_ERROR, e.getMessage(), null);
        }
    }

    // endregion
}
