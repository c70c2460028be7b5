/*
 * Runs KKBOX playback for PlayFi zones from one shared instance. It passes catalog, search and
 * sign-in calls to KKBoxApiClient, adding the signed-in user's territory. It plays on-demand lists
 * through a PlayQueue and radio stations through its own track list. Each start goes through
 * playTrack, which fetches a stream URL and hands it with track metadata to PlayerManager. The
 * user's saved stations are kept in a StationDataSource, and the refresh token and user name are
 * kept in PreferenceStore. initialize must run first, because the data source and the preference
 * lookups are built from the context it stores; release clears that context again.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Playback;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationTrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.User;
import com.solrovia.playfi.sdk.player.KkboxHandler;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.validation.PlayQueue;
import com.solrovia.playfi.validation.TrackValidator;
import com.solrovia.playfi.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

/**
 * The single instance is the KKBOX player for the player manager (PlayerBase). It receives
 * playback-ended callbacks, validates queued songs for the play queue and answers the next,
 * previous and replay requests through its overridden methods.
 */
class KKBoxSingleton2 extends PlayerBase implements PlayerStateListener, TrackValidator, KkboxHandler {
    /**
     * Bound to the main looper, so the cleanup and state-update runnables posted through it run on
     * the main thread.
     */
    private final Handler mainHandler;
    private PlayerManager playerController;
    /**
     * Stored by initialize only while it is null, and cleared by release; isInitialized reports
     * whether it is set.
     */
    private Context context;
    /**
     * Queue for on-demand track lists. This instance is passed to it at construction, and
     * playTrackList and playTrackListAt hand their songs to it.
     */
    private PlayQueue playQueue;
    private KKBoxApiClient apiClient;
    /**
     * Kind of KKBOX playback that last started successfully: KKBOX_RADIO after playStation or
     * startRadioAt, KKBOX_TRACK after validate; releaseStream and the radio retry path read it.
     */
    PlaybackSource playSource;
    /**
     * Signed-in user, stored after a successful login. Its id and territory feed the API calls and
     * the saved-station lookups, with "" and TW used while it is null.
     */
    private User user;
    /**
     * Tracks of the station being played as radio, in the order the service returned them;
     * trackIndex points into this list.
     */
    private ArrayList<Track> currentTracks;
    private Track currentTrack;
    /**
     * Position in currentTracks of the radio track now playing: 0 after playStation, -1 after
     * notifyStopped or resetState.
     */
    private int trackIndex;
    /**
     * Filled by loadStations, which fetches again only while this is null or holds no station
     * array.
     */
    StationDataSet cachedStations;
    /**
     * Category name to its stations, built by loadCategories in first-seen order; null before that
     * and after clearSession or release.
     */
    HashMap<String, List<Station>> stationsByCategory;
    DataLoader loader;
    private Timer refreshTimer;
    private Timer pollTimer;
    private boolean active;
    /**
     * Saved stations of the user, keyed by station id with a two-element list as value; loaded
     * lazily from the data source by getStationList and hasStation.
     */
    private HashMap<String, ArrayList<String>> stationInfo;
    /**
     * Station being played as radio; validate sets it back to null when on-demand track playback
     * starts.
     */
    private Station currentStation;
    /**
     * Zone of the last successful start; getCaller falls back to the controller's active zone
     * while this is null.
     */
    private Zone caller;
    /**
     * One-shot listener: playTrackListAt calls onPlayStarted after the first successful start and
     * then clears it.
     */
    KKBoxSessionListener sessionListener;

    /**
     * Guards the radio state (currentTracks, trackIndex, currentStation) in playStation, radio
     * playNext and clearSession, and also wraps the queue replay in replayCurrent.
     */
    private final Object lock = new Object();

    /**
     * Opened lazily by getDataSource; release drops it, so the next use opens a new one with the
     * current context.
     */
    private StationDataSource dataSource;
    /**
     * Consecutive failed radio starts; every successful radio start sets it back to 0.
     */
    private int retryCount = 0;

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first used, that is on the first
     * getInstance call. JVM class initialization creates it exactly once.
     */
    private static class InstanceHolder {
        private static final KKBoxSingleton2 INSTANCE = new KKBoxSingleton2();
    }

    /**
     * Returns the same object on every call.
     */
    static synchronized KKBoxSingleton2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private, so only the holder builds it. context is still null here, so initialize has to run
     * before anything that needs the data source or preferences.
     */
    private KKBoxSingleton2() {
        KKBoxLog.logMessage("sdk.kkbox"," PlayFiKKBoxSingleton - Constructor");
        apiClient = new KKBoxApiClient();
        playQueue = new PlayQueue("KKBox", this);
        playerController = PlayerManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * Returns null. Stream URLs are fetched per track by playTrack through fetchPlaybackInfo
     * instead.
     */
    @Override
    public String resolveStreamUrl(String id, PlaybackSource playbackSource) {
        return null;
    }

    /**
     * releaseStream with false starts a ResumePlaybackTask thread for the zone when the last start
     * was KKBOX_TRACK, and does nothing for radio.
     */
    @Override
    public void onPlaybackEnded(Zone zone, PlaybackSource playbackSource, MediaErrorCode mediaErrorCode) {
        releaseStream(false, zone);
    }

    /**
     * Opened on first use with the stored context. initialize calls it, so the data source exists
     * once a context is set.
     */
    private StationDataSource getDataSource() {
        if (dataSource == null) {
            KKBoxLog.logMessage("================  In createDataSource ===================", "===");
            dataSource = new StationDataSource(context);
            dataSource.open();
        }
        return dataSource;
    }

    /**
     * Returns an empty string, not null, when nobody is signed in; addStation's isNotBlank check
     * therefore refuses additions before login.
     */
    private String getUserId() {
        if (user != null) {
            return user.getId();
        }
        return "";
    }

    /**
     * Defaults to the TW territory when no user is signed in, so catalog calls still carry a
     * territory.
     */
    private KKBoxPlayRequest.Territory getTerritory() {
        if (user != null) {
            return user.getTerritory();
        }
        return KKBoxPlayRequest.Territory.TW;
    }

    /**
     * At the limit (retryCount of 10 or more after ten increments) it first calls
     * releaseStream(false), which starts ResumePlaybackTask when playSource is KKBOX_TRACK, and
     * then returns false.
     */
    private boolean canRetry(Zone zone) {
        // at most 10 consecutive failures are retried
        if (retryCount < 10) {
            return true;
        } else {
            // release the input stream once it has reached max failure.
            releaseStream(false, zone);
            return false;
        }
    }

    private void incrementRetryCount() {
        retryCount++;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * True once initialize has stored a context, false again after release.
     */
    boolean isActive() {
        return active;
    }

    boolean isLoggedIn() {
        return apiClient.isLoggedIn();
    }

    /** Told when the player is ready again after the session was released. */
    KKBoxListener playerReadyListener;

    boolean isInitialized() {
        return context != null;
    }

    /** Signs in with the service's code and keeps it, so that the next start signs in without asking. */
    LoginDataSet loginAndSave(String code) throws KKBoxException {
        // Nothing is stored when the login returns null or no context is set. An exception from
        // loginWithToken propagates, and the old token is kept.
        LoginDataSet login = loginWithToken(code);
        if (login != null && context != null) {
            PreferenceStore.getInstance(context).putString("refresh_token", login.getRefreshToken());
        }
        return login;
    }

    /** @return the sign-in kept from the last time, checked again with the service, or null when none is kept */
    LoginDataSet getSavedLogin() throws KKBoxException {
        // A missing or empty saved token returns null without contacting the service; otherwise
        // the token goes through loginWithToken, which also refreshes user.
        String saved = context == null ? null : PreferenceStore.getInstance(context).getString("refresh_token", null);
        return saved == null || saved.isEmpty() ? null : loginWithToken(saved);
    }

    /**
     * This and the fetch and search methods below pass straight through to the API client, adding
     * getTerritory() where the client takes one; KKBoxException propagates to the caller
     * unchanged.
     */
    PlaylistDataSet fetchPlaylistsPage(String url, int offset, int limit) throws KKBoxException {
        return apiClient.getPlaylistsPage(url, offset, limit);
    }

    PlaybackSource getPlaybackSource() {
        return playSource;
    }

    /**
     * Stores the name in preferences for getUsername to use while user is null. It does not set
     * the user field; loginUser and loginWithToken assign the returned value.
     */
    User fetchCurrentUser() throws KKBoxException {
        User user = apiClient.getCurrentUser();
        if (user != null) {
            PreferenceStore.getInstance(context).putString("com.solrovia.playfi.sdk.kkbox.username", user.getName());
        }
        return user;
    }

    TrackDataSet fetchTracksPage(String url, int offset, int limit) throws KKBoxException {
        return apiClient.getTracksPage(url, offset, limit);
    }

    /**
     * Used by playStation for stations that have a category; fetchStationTracks serves those whose
     * category is blank.
     */
    StationTrackDataSet fetchRadioTracks(String stationId) throws KKBoxException {
        return apiClient.getRadioTracks(stationId, getTerritory());
    }

    TrackDataSet fetchTrackList(int offset, int limit) throws KKBoxException {
        return apiClient.getTrackList(offset, limit);
    }

    TrackDataSet fetchPlaylistTracks(String id, int offset, int limit) throws KKBoxException {
        return apiClient.getPlaylistTracks(id, getTerritory(), offset, limit);
    }

    TrackPlaylistDataSet fetchPlaylistEntries(String id) throws KKBoxException {
        return apiClient.getPlaylistEntries(id, getTerritory());
    }

    TrackDataSet searchTracks(String terms, int offset, int limit) throws KKBoxException {
        return apiClient.searchTracks(terms, getTerritory(), offset, limit);
    }

    StationTrackDataSet fetchStationTracks(String stationId) throws KKBoxException {
        return apiClient.getStationTracks(stationId, getTerritory());
    }

    AlbumDataSet fetchArtistAlbums(String id, int offset, int limit) throws KKBoxException {
        return apiClient.getArtistAlbums(id, getTerritory(), offset, limit);
    }

    AlbumDataSet fetchAlbumsPage(String url, int offset, int limit) throws KKBoxException {
        return apiClient.getAlbumsPage(url, getTerritory(), offset, limit);
    }

    SearchDataSet searchAll(String terms, int[] types, int offset, int limit) throws KKBoxException {
        return apiClient.search(terms, types, getTerritory(), offset, limit);
    }

    Track fetchTrack(String id) throws KKBoxException {
        return apiClient.getTrack(id, getTerritory());
    }

    CategoryDataSet fetchCategories(int offset, int limit) throws KKBoxException {
        return apiClient.getCategories(getTerritory(), offset, limit);
    }

    CategoryDataSet fetchCategoryPage(int offset, int limit) throws KKBoxException {
        return apiClient.getCategoryPage(getTerritory(), offset, limit);
    }

    PlaylistDataSet fetchPlaylistPage(int offset, int limit) throws KKBoxException {
        return apiClient.getPlaylistPage(offset, limit);
    }

    PlaylistDataSet fetchCategoryPlaylists(String id, int offset, int limit) throws KKBoxException {
        return apiClient.getCategoryPlaylists(id, getTerritory(), offset, limit);
    }

    PlaylistDataSet fetchNewPlaylists() throws KKBoxException {
        return apiClient.getNewPlaylists(getTerritory());
    }

    AlbumDataSet fetchAlbums(int offset, int limit) throws KKBoxException {
        return apiClient.getAlbums(getTerritory(), offset, limit);
    }

    PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        return apiClient.getPlaylists(getTerritory(), offset, limit);
    }

    PlaylistDataSet fetchCreatedPlaylists() throws KKBoxException {
        return apiClient.getCreatedPlaylists(getTerritory());
    }

    /**
     * Null while no track has started, or after notifyStopped, resetState or clearSession.
     */
    String getCurrentTracksProvider() {
        return currentTrack == null ? null : currentTrack.getTracksProvider();
    }

    Playback fetchPlaybackInfo(String trackId) throws KKBoxException {
        return apiClient.getPlayback(trackId);
    }

    /**
     * offset and limit matter only on the call that fills the cache. Later calls return the cached
     * set, whatever paging they pass, until clearSession or release sets it to null.
     */
    StationDataSet loadStations(int offset, int limit) throws KKBoxException {
        if (cachedStations == null || cachedStations.getStations() == null) {
            cachedStations = apiClient.getStations(getTerritory(), offset, limit);
        }
        return cachedStations;
    }

    /**
     * Needs loadCategories to have built stationsByCategory first. An unknown category yields a
     * StationDataSet whose stations were never set.
     */
    StationDataSet getStationsInCategory(String category) {
        StationDataSet tmp = new StationDataSet();
        List<Station> foo = stationsByCategory.get(category);
        if (foo != null) {
            tmp.setStations(foo.toArray(new Station[foo.size()]));
        }
        return tmp;
    }

    synchronized void setSessionListener(KKBoxSessionListener listener) {
        sessionListener = listener;
    }

    /**
     * Lets callers that run before any successful start still address a zone.
     */
    Zone getCaller() {
        return caller == null ? PlayFiController.getInstance().getActiveZone() : caller;
    }

    private void setCaller(Zone zone) {
        caller = zone;
    }

    String getClientId() {
        return KKBoxPlayRequest.getClientId();
    }

    Station getCurrentStation() {
        return currentStation;
    }

    private void setCurrentStation(Station station) {
        currentStation = station;
    }

    Track getCurrentTrack() {
        return currentTrack;
    }

    private void setCurrentTrack(Track track) {
        currentTrack = track;
    }

    int getPlayQueuePosition() {
        return playQueue.getPosition();
    }

    /**
     * Reports the queue's shuffle flag; cycleRepeatMode uses it to decide whether to turn shuffle
     * off.
     */
    public boolean isQueueLoaded() {
        return playQueue.isShuffleEnabled();
    }

    public RepeatMode getRepeatMode() {
        return playQueue.getRepeatMode();
    }

    /**
     * Convenience method to play a list of tracks.
     *
     * @param tracks
     * @param repeatAll True  - whatever is playing on the zone is stopped before the list is
     *                  queued
     *                  False - the list is queued without stopping the current playback
     */
    PlayerError playTrackList(List<Track> tracks, boolean repeatAll, Zone zone) {
        /*
         * 1. Stop playing whatever is playing
         */
        if (repeatAll && isBusy(zone)) {
            // Runs only when repeatAll is true and the zone is playing or paused. It finishes
            // validation on the player manager and then empties the queue for that zone before the
            // new list is queued.
            onValidationFinish(zone);
            playQueue.reset(zone);
        }
        /*
         * 2. Create a playlist.
         */
        List<com.solrovia.playfi.sdk.controller.Song> songs = new ArrayList<>();
        // Copies into a new List<Song> because Track is a Song but List<Track> is not a
        // List<Song>; the caller's list object is not handed to the queue.
        songs.addAll(tracks);
        /*
         * 3. Play the playlist.
         */
        return toPlayerResult(playQueue.playList(songs, zone));
    }

    /**
     * Convenience method to start at a given position in the list.
     *
     * @param tracks
     * @param position
     */
    PlayerError playTrackListAt(List<Track> tracks, int position, boolean saveRepeatOne,
            Zone zone, boolean shuffle) {
        List<com.solrovia.playfi.sdk.controller.Song> songs = new ArrayList<>();
        songs.addAll(tracks);
        // The queue's ValidationResult is turned into a PlayerError by ordinal through
        // toPlayerResult.
        PlayerError res = toPlayerResult(playQueue.playListAt(songs, position, saveRepeatOne, zone));
        if (res == PlayerError.NO_ERROR) {
            // Read once into a local, then cleared, so onPlayStarted fires at most once for each
            // listener set with setSessionListener.
            KKBoxSessionListener listener = sessionListener;
            if (listener != null) {
                listener.onPlayStarted();
                sessionListener = null;
            }
            // Shuffle is switched on only after a successful start; setShuffle also moves
            // REPEAT_ONE to REPEAT_ALL.
            if (shuffle) {
                setShuffle(true);
            }
        }
        return res;
    }

    PlayerError playStation(Station selectedStation, Zone zone) throws KKBoxException {
        // The whole decision runs under lock, so a radio playNext on another thread cannot see
        // currentTracks half replaced.
        synchronized (lock) {
            if (selectedStation == null) {
                return PlayerError.INVALID_URL;
            } else if (getCurrentStation() != null
                    && selectedStation.getId().equals(getCurrentStation().getId())
                    && (playerController.isPlaying(zone) || playerController.isPaused(zone))
                    && playerController.getPlaybackSource(zone)
                    == PlaybackSource.KKBOX_RADIO) {
                // The same station already plays or is paused as KKBOX_RADIO on this zone, so
                // nothing is restarted and the call reports success.
                return PlayerError.NO_ERROR;
            } else {
                // releaseStream(true) sends the started event to the zone before the station's
                // tracks are fetched.
                releaseStream(true, zone);
                StationTrackDataSet data;
                // Blank or null category takes the station-tracks call; any other category takes
                // the radio-tracks call.
                if (org.apache.commons.lang3.StringUtils.isBlank(selectedStation.getCategory())) {
                    data = fetchStationTracks(selectedStation.getId());
                } else {
                    data = fetchRadioTracks(selectedStation.getId());
                }
                if (data == null) {
                    return PlayerError.INVALID_URL;
                } else if (data.getTrackDataSet() == null
                        || data.getTrackDataSet().getTracks() == null
                        || data.getTrackDataSet().getTracks().length <= 0) {
                    return PlayerError.INVALID_URL;
                } else {
                    // The list object is reused and emptied before the new station's tracks go in.
                    if (currentTracks == null) {
                        currentTracks = new ArrayList<>();
                    } else {
                        currentTracks.clear();
                    }
                    currentTracks.addAll(Arrays.asList(data.getTrackDataSet().getTracks()));
                    // The loop variable hides the currentTrack field, which is not changed here.
                    // Each track gets the station's name and id, which playTrack passes to the
                    // player as container name and id.
                    for (Track currentTrack : currentTracks) {
                        currentTrack.setContainerName(selectedStation.getName());
                        currentTrack.setContainerId(selectedStation.getId());
                    }
                    Track track = currentTracks.get(0);
                    if (track == null) {
                        KKBoxLog.logMessage("sdk.kkbox"," PlayFiKKBoxSingleton - KKBOX Nowplaying : getTracksDetails returned NULL ");
                        return PlayerError.INVALID_URL;
                    }
                    // A first track with duration 3 or less is refused before any stream URL is
                    // requested; playTrack repeats the same check for later tracks.
                    if (track.getDuration() <= 3L) {
                        return PlayerError.FILE_SIZE_TOO_SMALL;
                    }
                    PlayerError result = playTrack(track, PlaybackSource.KKBOX_RADIO, zone);
                    if (result == PlayerError.NO_ERROR) {
                        // On success the zone gets the started event again, the retry count is
                        // reset and the station is recorded. trackIndex 0 matches the track just
                        // started, so the next radio playNext picks index 1.
                        releaseStream(true, zone);
                        resetRetryCount();
                        setCurrentStation(selectedStation);
                        playSource = PlaybackSource.KKBOX_RADIO;
                        trackIndex = 0;
                        setCaller(zone);
                    }
                    return result;
                }
            }
        }
    }

    /**
     * Checks the duration, fetches the stream URL, fetches the full track when the listed entry
     * lacks album or artist ids, and passes URL and metadata to PlayerManager.play. The current
     * track is replaced only when play reports NO_ERROR.
     */
    private PlayerError playTrack(Track track, PlaybackSource playSource, Zone zone) {
        if (track.getDuration() <= 3L) {
            return PlayerError.FILE_SIZE_TOO_SMALL;
        }

        Playback playback;
        try {
            playback = fetchPlaybackInfo(track.getId());
            // When the album id or artist id is missing, the track is fetched again by id, and the
            // container and provider fields are carried over from the listed track.
            if (track.getAlbum().getId() == null
                    || track.getAlbum().getArtist().getId() == null) {
                Track nextTrack = fetchTrack(track.getId());
                nextTrack.setContainerId(track.getContainerId());
                nextTrack.setContainerName(track.getContainerName());
                nextTrack.setContainerArtUrl(track.getContainerArtUrl());
                nextTrack.setTracksProvider(track.getTracksProvider());
                nextTrack.setPlaylistTrackType(track.getPlaylistTrackType());
                track = nextTrack;
            }
        } catch (KKBoxException ex) {
            ex.printStackTrace();
            // A KKBoxException from either fetch is recorded for the zone with KKBoxErrorManager
            // and reported to the caller as INVALID_URL.
            KKBoxErrorManager.getInstance().setError(ex.getErrorEnum(), ex.getError(), zone);
            return PlayerError.INVALID_URL;
        }

        if (playback != null) {
            String urlString = playback.getUrl();
            String songName = track.getName();
            String artistName = track.getAlbum().getArtist().getName();
            String albumName = track.getAlbumName();
            // Artwork uses the album image at MEDIUM size.
            String artworkURL = ImageUtility.getImageUrl(track.getAlbum().getImages(),
                    ImageSize.MEDIUM);
            String containerName = track.getContainerName();
            String containerId = track.getContainerId();
            // The user id, or "" when nobody is signed in, is what goes in the username argument
            // of play.
            String username = getUserId();

            PlayerError error = playerController.play(urlString, containerName, containerId, username,
                    songName, artistName, albumName, artworkURL, playSource, zone);

            if (error == PlayerError.NO_ERROR) {
                setCurrentTrack(track);
            }
            return error;
        } else {
            return PlayerError.INVALID_URL;
        }
    }

    /**
     * Cycles OFF to ALL to ONE and back to OFF. Moving from ALL to ONE turns shuffle off when the
     * queue's shuffle flag is set. The final mode is then passed to the player manager for
     * KKBOX_TRACK.
     */
    public void cycleRepeatMode() {
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                playQueue.setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                playQueue.setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isQueueLoaded()) {
                    setShuffle(false);
                }
                break;
        }
        playerController.setRepeatMode(PlaybackSource.KKBOX_TRACK, getRepeatMode());
    }

    /**
     * Ignored unless the caller zone's current source is KKBOX_TRACK, so radio playback never gets
     * a repeat mode.
     */
    synchronized void setRepeatMode(RepeatMode mode) {
        PlaybackSource source = playerController.getPlaybackSource(getCaller());
        if (source == PlaybackSource.KKBOX_TRACK) {
            playQueue.setRepeatMode(mode);
            playerController.setRepeatMode(PlaybackSource.KKBOX_TRACK, mode);
        }
    }

    /**
     * Keeps shuffle and REPEAT_ONE apart: turning shuffle on while the queue is in REPEAT_ONE
     * switches the queue to REPEAT_ALL.
     */
    void setShuffle(boolean shuffle) {
        playQueue.setShuffle(shuffle);
        playerController.setShuffle(PlaybackSource.KKBOX_TRACK, shuffle);
        if (shuffle && playQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
            playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
        }
    }

    /**
     * Signs out under lock. It drops the station caches and radio state, logs out the client,
     * posts a state update, empties the queue, clears the saved name and refresh token, and sends
     * an event to the caller zone. The preference step needs a context.
     */
    void clearSession() {
        synchronized (lock) {

            stationInfo = null;
            cachedStations = null;
            stationsByCategory = null;

            if (currentTracks != null) {
                currentTracks.clear();
                currentTracks = null;
            }

            currentStation = null;
            currentTrack = null;

            apiClient.logout();
            postStateUpdate();
            // The cast picks the reset overload that takes a Zone.
            playQueue.reset((Zone) null);

            PreferenceStore prefs = PreferenceStore.getInstance(context);
            prefs.putString("com.solrovia.playfi.sdk.kkbox.username", null);
            prefs.putString("refresh_token", null);
            playerController.sendEvent(getCaller(), 9932678, new Object[0]);
        }
    }

    /**
     * getUserId returns "" rather than null, so the lazy lookup runs even before login, with an
     * empty id. The result lists stations in the map's iteration order; an empty map gives a set
     * whose stations are unset.
     */
    StationDataSet getStationList() {
        if (stationInfo == null) {
            if (getUserId() != null) {
                stationInfo = getDataSource().getStations(getUserId());
            }
        }

        StationDataSet data = new StationDataSet();

        if (stationInfo != null && stationInfo.size() > 0) {
            Station[] stations = new Station[stationInfo.size()];
            int i = 0;
            for (String key : stationInfo.keySet()) {
                Station station = new Station();
                station.setId(key);
                station.setName(stationInfo.get(key).get(0));
                station.setCategory(stationInfo.get(key).get(1));
                stations[i] = station;
                i++;
            }
            data.setStations(stations);
        }

        return data;
    }

    /**
     * A non-empty cache returns its keys at once. Otherwise stations are grouped by category in
     * first-seen order: A(pop), B(rock), C(pop) gives {pop:[A,C], rock:[B]} and returns [pop,
     * rock]. An empty result leaves an empty map, so the next call fetches again.
     */
    ArrayList<String> loadCategories(int offset, int limit) throws KKBoxException {
        if (stationsByCategory != null && stationsByCategory.size() > 0) {
            return new ArrayList<>(stationsByCategory.keySet());
        }

        stationsByCategory = new LinkedHashMap<>();
        StationDataSet tmp = apiClient.getCategoryStations(getTerritory(), offset, limit);
        if (tmp != null) {
            Station[] asArray = tmp.getStations();
            for (Station station : asArray) {
                String category = station.getCategory();
                if (!stationsByCategory.containsKey(category)) {
                    List<Station> list = new ArrayList<>();
                    list.add(station);
                    stationsByCategory.put(category, list);
                } else {
                    List<Station> list = stationsByCategory.get(category);
                    list.add(station);
                    stationsByCategory.put(category, list);
                }
            }
        }
        return new ArrayList<>(stationsByCategory.keySet());
    }

    /**
     * Stations and categories are fetched with the same offset and limit, and each is cached on
     * its own.
     */
    StationCatalog loadStationCatalog(int offset, int limit) throws KKBoxException {
        StationCatalog catalog = new StationCatalog();
        StationDataSet stations = loadStations(offset, limit);
        ArrayList<String> categories = loadCategories(offset, limit);
        catalog.setStations(stations);
        catalog.setCategories(categories);
        return catalog;
    }

    /**
     * Loads the saved stations on first use, so stationInfo is set once this returns.
     */
    boolean hasStation(String stationId) {
        if (stationInfo == null) {
            stationInfo = getDataSource().getStations(getUserId());
        }
        if (stationInfo.containsKey(stationId)) {
            return true;
        }
        return false;
    }

    /**
     * Needs a non-blank station id and category, a signed-in user, and a station not saved yet.
     * The data source is written first, and the in-memory map is updated only when that write
     * succeeds; hasStation has loaded the map by then.
     */
    boolean addStation(String stationId, String categoryName, String stationName) {
        if ((org.apache.commons.lang3.StringUtils.isNotBlank(stationId) && org.apache.commons.lang3.StringUtils.isNotBlank(categoryName) && org.apache.commons.lang3.StringUtils.isNotBlank(getUserId()))
                && !hasStation(stationId)) {
            if (getDataSource().addStation(stationId, categoryName, stationName, getUserId())) {
                stationInfo.put(stationId, new ArrayList<>(Arrays.asList(categoryName, stationName)));
                return true;
            }
        }
        return false;
    }

    /**
     * Same order as addStation: the data source removal must succeed before the station leaves the
     * in-memory map.
     */
    boolean removeStation(String stationId) {
        if (!org.apache.commons.lang3.StringUtils.isBlank(stationId) && hasStation(stationId)) {
            if (getDataSource().removeStation(stationId, getUserId())) {
                stationInfo.remove(stationId);
                return true;
            }
        }
        return false;
    }

    /**
     * Without a user it falls back to the name fetchCurrentUser saved in preferences, or "" when
     * none was saved.
     */
    String getUsername() {
        return user == null
                ? PreferenceStore.getInstance(context).getString("com.solrovia.playfi.sdk.kkbox.username", "")
                : user.getName();
    }

    /**
     * On a non-null result the current user is fetched and stored; an exception from that fetch
     * propagates even though the login itself succeeded.
     */
    LoginDataSet loginUser() throws KKBoxException {
        LoginDataSet result = apiClient.login();
        if (result != null) {
            user = fetchCurrentUser();
        }
        return result;
    }

    String fetchAuthToken(String clientId, String clientSecretKey) throws KKBoxException {
        return apiClient.getAuthToken(clientId, clientSecretKey);
    }

    LoginDataSet loginWithToken(String token) throws KKBoxException {
        LoginDataSet authToken = apiClient.loginWithToken(token);
        if (authToken != null) {
            user = fetchCurrentUser();
        }
        return authToken;
    }

    /**
     * Sends the started event to the active zone, reports an entry event with the package name,
     * keeps the context, opens the data source, then initializes the API client with the client id
     * and secret parsed from json. A KKBoxException there is only printed, and initialize returns
     * normally.
     */
    void initialize(final Context context, String json) {
        notifyStarted(PlayFiController.getInstance().getActiveZone());
        KKBoxLog.logMessage("sdk.kkbox"," PlayFiKKBoxSingleton - reporting KKBox entry ");
        PlayFiController.getInstance().reportEvent("KKBox", "entry", (context != null ?
                        context.getPackageName() :
                        null),
                PlayFiController.getInstance().getZoneInfo(PlayFiController.getInstance().getActiveZone()));
        // Only the first context is kept; later calls leave it unchanged until release clears it.
        if (this.context == null) {
            this.context = context;
            this.active = true;
        }
        getDataSource();

        try {
            apiClient.initialize(KKBoxPlayRequest.parseClientId(json),
                    KKBoxPlayRequest.parseClientSecret(json),
                    this.context);
        } catch (KKBoxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a CleanupRunnable for this instance to the main thread; release uses it.
     */
    private void postCleanup() {
        mainHandler.post(new CleanupRunnable(this));
    }

    /**
     * Posts a DeviceOrderComparator built with this instance to the main thread; clearSession and
     * resetState use it.
     */
    private void postStateUpdate() {
        mainHandler.post(new DeviceOrderComparator(this));
    }

    /** The next track could not be played after a resume: the zone stops playing KKBOX. */
    static void handleResumeFailure(KKBoxSingleton2 service, Zone zone) {
        service.notifyStopped(zone);
    }

    /**
     * Clears the current track, sets trackIndex to -1, empties the queue and sends an event to the
     * given zone.
     */
    private void notifyStopped(Zone zone) {
        currentTrack = null;
        trackIndex = -1;
        if (playQueue != null) {
            playQueue.reset((Zone) null);
        }
        PlayerManager.getInstance().sendEvent(zone, 9932678, new Object[0]);
    }

    /**
     * Sends an event to the zone with the singleton instance as its only argument;
     * releaseStream(true) and initialize use it.
     */
    protected void notifyStarted(Zone zone) {
        PlayerManager.getInstance().sendEvent(zone, 3917401,
                new Object[]{KKBoxSingleton2.getInstance()});
    }

    @Override
    public boolean isBusy(Zone zone) {
        // Playing or paused both count as busy; playTrackList uses this to decide whether to stop
        // the zone first.
        return playerController.isPlaying(zone) || playerController.isPaused(zone);
    }

    @Override
    public boolean isDurationValid(Zone zone) {
        // True only while the zone's current source is KKBOX_TRACK.
        return playerController.getPlaybackSource(zone) == PlaybackSource.KKBOX_TRACK;
    }

    @Override
    public boolean isFormatValid(Zone zone) {
        // True when the zone's player is stopped.
        return playerController.isStopped(zone);
    }

    @Override
    public void onValidationStart(Zone zone) {
        playerController.handleValidationStart(zone);
    }

    @Override
    public void onValidationFinish(Zone zone) {
        playerController.handleValidationFinish(zone);
    }

    @Override
    public void onValidationError(Zone zone) {
        playerController.handleValidationError(zone);
    }

    @Override
    public ValidationResult validate(Song song, Zone zone) {
        if (song instanceof Track) {
            Track track = (Track) song;
            if (track.getAvailableTerritories() == null) {
                return ValidationResult.INVALID_METADATA;
            }
            PlayerError result = playTrack(track, PlaybackSource.KKBOX_TRACK, zone);
            if (result == PlayerError.NO_ERROR) {
                releaseStream(true, zone);
                setCaller(zone);
                setCurrentStation((Station) null);
                playSource = PlaybackSource.KKBOX_TRACK;
            }
            return toControllerResult(result);
        }
        return ValidationResult.INVALID_METADATA;
    }

    /**
     * Track playback asks the queue for its next song and clears the current track when that
     * fails. Radio playback plays the next entry of currentTracks, under lock, and wraps to the
     * start.
     */
    @Override
    public boolean playNext(PlaybackSource playbackSource, boolean implicitCall, Zone zone) {
        if (playbackSource == PlaybackSource.KKBOX_TRACK) {
            if (playQueue.next(implicitCall, zone) == ValidationResult.NO_ERROR) {
                return true;
            } else {
                setCurrentTrack(null);
            }
        } else if (playbackSource == PlaybackSource.KKBOX_RADIO) {
            Track track;
            synchronized (lock) {
                if (getCurrentStation() == null || currentTracks == null
                        || currentTracks.size() <= 0) {
                    return false;
                }

                // Wraps at the end: with 5 tracks, trackIndex 4 gives idx 0 and trackIndex 1 gives
                // idx 2.
                int idx = currentTracks.size() > (trackIndex + 1) ? trackIndex + 1 : 0;

                track = currentTracks.get(idx);
                if (track == null || track.getDuration() <= 3L) {
                    incrementRetryCount();
                    // A null or too-short track counts as a failure and tries again with
                    // implicitCall false, until canRetry refuses after ten consecutive failures.
                    return canRetry(zone) && playNext(playbackSource, false, zone);
                }
                return startRadioAt(implicitCall, idx, track, zone);
            }
        }
        return false;
    }

    /**
     * Called while playNext holds lock. Java locks are reentrant, so the retry through playNext
     * can take lock again on the same thread. On success trackIndex becomes idx; on failure the
     * retry count grows and playNext runs again with the playSource field.
     */
    private boolean startRadioAt(boolean implicitCall, int idx, Track track, Zone zone) {
        PlayerError result = playTrack(track, PlaybackSource.KKBOX_RADIO, zone);
        if (result == PlayerError.NO_ERROR) {
            releaseStream(true, zone);
            resetRetryCount();
            setCurrentStation(getCurrentStation());
            playSource = PlaybackSource.KKBOX_RADIO;
            trackIndex = idx;
            setCaller(zone);
            return true;
        } else {
            incrementRetryCount();
            return canRetry(zone) && playNext(playSource, implicitCall, zone);
        }
    }

    @Override
    public boolean playPrevious(final PlaybackSource playbackSource, boolean ignoreErrors, Zone zone) {
        // At the start of the queue, previous wraps to the last item: with 4 items,
        // END_OF_PLAY_QUEUE at the first leads to playAt(3). Radio has no previous and returns
        // false.
        if (playbackSource == PlaybackSource.KKBOX_TRACK) {
            ValidationResult result = playQueue.previous(zone);
            if (result == ValidationResult.END_OF_PLAY_QUEUE) {
                result = playQueue.playAt(playQueue.getItems().size() - 1, zone);
            }
            return result == ValidationResult.NO_ERROR;
        }
        return false;
    }

    @Override
    public boolean replayCurrent(final PlaybackSource playbackSource, Zone zone, boolean ignoreErrors) {
        if (playbackSource == PlaybackSource.KKBOX_TRACK) {
            ValidationResult res;
            // The queue replay runs under lock; radio playback cannot be replayed and returns
            // false.
            synchronized (lock) {
                res = playQueue.replayCurrent(ignoreErrors, zone);
            }
            return res == ValidationResult.NO_ERROR;
        }
        return false;
    }

    @Override
    public PlaybackAction getNextAction(PlaybackSource playbackSource, boolean ignoreErrors, Zone zone) {
        // Radio playback always allows next. Track playback allows it under REPEAT_ALL and blocks
        // it at the last queue position.
        PlaybackAction policy = PlaybackPolicy.ALLOWED;
        switch (playbackSource) {
            case KKBOX_RADIO:
                break;
            case KKBOX_TRACK: {
                int queueSize = playQueue.getPlayOrder().size();
                if (getRepeatMode() == RepeatMode.REPEAT_ALL) {
                } else if (playQueue.getCurrentIndex() != queueSize - 1) {
                    int nextIndex = playQueue.getCurrentIndex() + 1;
                    // When the next position is the last one, it is blocked if that Track has no
                    // available territories. Example: queue of 5, current 3, next 4 is checked;
                    // from current 2 the next position 3 is allowed unchecked.
                    if (nextIndex == queueSize - 1) {
                        Song song = playQueue.getItems().get(nextIndex);
                        if (song instanceof Track
                                && ((Track) song).getAvailableTerritories() == null) {
                            policy = PlaybackPolicy.BLOCKED;
                        }
                    }
                } else {
                    policy = PlaybackPolicy.BLOCKED;
                }
                break;
            }
        }
        return policy;
    }

    @Override
    public PlaybackAction getPreviousAction(PlaybackSource playbackSource, Zone zone) {
        // Radio playback keeps RESTART; track playback allows previous anywhere except index 0.
        PlaybackAction policy = PlaybackPolicy.RESTART;
        switch (playbackSource) {
            case KKBOX_RADIO:
                break;
            case KKBOX_TRACK: {
                if (playQueue.getCurrentIndex() != 0) {
                    policy = PlaybackPolicy.ALLOWED;
                }
                break;
            }
        }
        return policy;
    }

    @Override
    public int getErrorCode(Zone zone) {
        // Returns the zone's elapsed time from the player manager.
        return playerController.getElapsedTime(zone);
    }

    /**
     * Maps by ordinal: the ValidationResult at the same position as the PlayerError, or
     * INVALID_METADATA past the end. This depends on both enums listing matching constants in the
     * same order, so reordering either one changes every mapping.
     */
    private ValidationResult toControllerResult(PlayerError result) {
        ValidationResult[] validationResults = ValidationResult.values();

        int index = result.ordinal();
        return validationResults.length > index ? validationResults[index] :
                ValidationResult.INVALID_METADATA;
    }

    /**
     * Mirror of toControllerResult: same ordinal rule, with INVALID_METADATA as the fallback when
     * the index falls past the end of PlayerError.
     */
    private PlayerError toPlayerResult(ValidationResult result) {
        PlayerError[] playerErrors = PlayerError.values();

        int index = result.ordinal();
        return playerErrors.length > index ?
                playerErrors[index] :
                PlayerError.INVALID_METADATA;
    }

    @Override
    public void release() {
        // After this isInitialized is false, and the next initialize stores a new context and
        // opens a new data source.
        context = null;
        active = false;
        postCleanup();

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        dataSource = null;
        stationsByCategory = null;
        cachedStations = null;

        System.gc();
    }

    @Override
    public void resetState() {
        try {
            currentTrack = null;
            trackIndex = -1;
            currentStation = null;
            currentTracks = null;
        } catch (Exception e) {
        }
        postStateUpdate();
        System.gc();
    }

    /**
     * When {@code checkForWaveform} is false and track playback is active, a background
     * task is started for the zone; otherwise this player is handed to the player manager
     * for the zone.
     */
    private void releaseStream(boolean checkForWaveform, Zone zone) {
        if (!checkForWaveform) {
            if (playSource == PlaybackSource.KKBOX_TRACK) {
                // Starts a new, untracked thread for each call.
                new Thread(new ResumePlaybackTask(this, zone)).start();
            }
        } else {
            notifyStarted(zone);
        }
    }

}
