/*
 * Runs a SoundMachine session on top of the player layer: login checks the credentials with the
 * API, keeps the account details, saves the username and password in preferences, hands them to
 * the player manager and tries to cache the genres. startPlayback logs in again with the saved
 * credentials, takes a station id and name from a Playlist or Mix, then either reports progress on
 * the current item or takes the next message id. It loads metadata, picks an MP3 or OGG URL,
 * streams it and saves the playback state only when the stream starts. The player calls goToNext,
 * which reports the item as finished, starts the next one and retries up to MAX_RETRY_COUNT times;
 * onError falls back from MP3 to OGG. startPlayback, goToNext and logout run under one lock, and
 * init must run before any method that reads the preferences field.
 */
package com.solrovia.playfi.sdk.soundmachine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.DeprecatedPlaybackController;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.SoundMachineHandler;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MessageIdDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * SoundMachine SoundMachineImpl - responsible for handling interactions with SoundMachine.
 */
public class SoundMachineImpl extends PlayerBase implements PlayerStateListener, PlayerListener, DeprecatedPlaybackController, SoundMachineHandler {

    /* Static Fields */
    private static final int MAX_RETRY_COUNT = 5;


    /* Local Fields */
    private Context context;
    /**
     * Content type of the last item that started without error; goToNext and restartPlayback
     * replay with it.
     */
    private ContentType contentType;
    /**
     * Playlist or Mix that last started without error; restartPlayback returns false while this is
     * null, and reset leaves it in place.
     */
    private Object playbackItem;
    /**
     * Metadata of the current item; a null value makes goToNext, the skip policy and
     * isMessagePlaying treat nothing as playing.
     */
    private PlaybackMetaData playbackMetaData;

    /**
     * Records which URL startPlayback chose, so onError only tries the OGG fallback when an MP3
     * stream failed.
     */
    private AudioFormat audioFormat;

    /* Playback Retry Variables */
    private int retryCount;

    /* Station variables */
    private String stationId;
    private String stationName;
    /**
     * Queue of message ids filled by fetchMessageId and taken from the front when playback
     * advances; clearPlayback drops it.
     */
    private ArrayList<String> messageIds;

    /**
     * Written only through setActive; login and logout both set it to false.
     */
    private boolean active;
    /**
     * True only when the genre load during login returned a non-null genre list; clearAccount
     * resets it.
     */
    private boolean genresLoaded;
    private final SoundMachineApi api = new SoundMachineApi();
    /**
     * Package-private and set through setCallback, which synchronizes on this instance rather than
     * on lock.
     */
    SoundMachineCallback callback;
    private StatusLogger statusLogger;

    /**
     * Zone of the last successful start; getCurrentZone falls back to the controller's active zone
     * while this is null.
     */
    private Zone zone;
    private final PlayerManager playerManager = PlayerManager.getInstance();

    /* Account Storage */
    private AccountDetails accountDetails;
    private GenreDataSet genreDataSet;
    /**
     * Assigned in init; getStoredCredentials and getUsername read it and fail while it is still
     * null.
     */
    private PreferenceStore preferences;

    /**
     * Serializes startPlayback, goToNext and logout; goToNext calls startPlayback and itself while
     * holding it, which works because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    /**
     * Bound to the main looper, so postUpdate runs UpdateRunnable on the main thread whatever
     * thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is created when ImplHolder is first loaded, with no explicit
     * locking.
     */
    static SoundMachineImpl getInstance() {
        return ImplHolder.instance;
    }

    /**
     * Returns the saved password only when the saved username matches userId exactly; a saved "a"
     * with userId "b" gives null.
     */
    @Override
    public String getPassword(String userId, PlaybackSource playbackSource) {
        PreferenceStore mPreferenceUtils = PreferenceStore.getInstance(context);
        if (mPreferenceUtils.getString("com.solrovia.playfi.sdk.soundmachine.username", "").equals(userId)) {
            return mPreferenceUtils.getString("com.solrovia.playfi.sdk.soundmachine.password", null);
        } else {
            return null;
        }
    }

    @Override
    public PlaybackAction getPlaybackAction(PlaybackSource playbackSource, Zone zone) {
        // Every SoundMachine item gets the restricted policy, whatever the source or zone.
        return PlaybackPolicy.RESTRICTED;
    }

    @Override
    public PlaybackAction getSkipAction(PlaybackSource playbackSource, boolean skip, Zone zone) {
        if (skip) {
            // A skip while a message item plays is restricted; other skips and non-skip moves get
            // the default policy.
            return (getPlaybackMetaData() != null && getPlaybackMetaData().isMessage())
                    ? PlaybackPolicy.RESTRICTED : PlaybackPolicy.DEFAULT;
        }
        return PlaybackPolicy.DEFAULT;
    }

    /**
     * Called by the player to move to the next item. It returns false only when a skip is refused
     * or when a failed start uses up the last retry; most other paths return true, including those
     * where nothing was started.
     */
    @Override
    public boolean goToNext(PlaybackSource playbackSource, boolean skip, Zone zone) {
        synchronized (lock) {
            // Only a SoundMachine stream with current metadata is advanced; any other case falls
            // through to return true untouched.
            if (playbackSource == PlaybackSource.SOUNDMACHINE_MEDIA && this.getPlaybackMetaData() != null) {
                try {
                    // When playback is not allowed, or the check itself throws, nothing is
                    // reported or started.
                    if (!isPlaybackAllowed()) {
                        return true;
                    }
                } catch (SoundMachineException e) {
                    // Could not check whether playback is allowed
                    return true;
                }
                try {
                    // A natural end reports 100 percent. A skip reports how far the item got,
                    // using integer math before the rounding: position 50 of duration 180 gives
                    // 5000 / 180 = 27.
                    int percentComplete = 100;
                    if (skip) {
                        if (isSkipAllowed()) {
                            getPlayInstanceStatus(getPlaybackMetaData().getPlayInstanceAccessKey());
                            percentComplete = Math.round((playerManager.getPosition(zone)
                                    * 100) / playerManager.getDuration(zone));
                        } else {
                            // The skip limit is reached: the error goes to the reporter, a
                            // broadcast asks the now-playing view to hide its progress, and
                            // returning false keeps the current item.
                            SoundMachineException exception = new SoundMachineException();
                            exception.setErrorEnum(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED);
                            SoundMachineErrorReporter.getInstance().report(exception, zone);
                            if (context != null) {
                                Intent mIntent = new Intent("com.solrovia.playfi.soundmachine.now_playing_hide_progress");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                            }
                            return false;
                        }
                    }
                    // The current item is reported first. startPlayback with startStation false
                    // then takes a message id instead of reporting progress a second time.
                    setPlayInstanceStatus(getPlaybackMetaData().getPlayInstanceAccessKey(), percentComplete);
                    final PlayerError playerErrorEnum = startPlayback(getPlaybackItem(), getContentType(), false, zone);

                    SoundMachineLog.log("SOUNDMACHINE : PlayFiSoundMachineSingleton", "goToNext returned : "
                            + playerErrorEnum);

                    // Only a successful start clears the retry counter, so failures add up across
                    // calls until one start works.
                    if (playerErrorEnum == PlayerError.NO_ERROR) {
                        resetRetryCount();
                        return true;
                    } else {
                        SoundMachineLog.log("SOUNDMACHINE : PlayFiSoundMachineSingleton",
                                "Retrying on failure..... for stationName : "
                                        + getStationName() + " : StationId : " + getStationId());
                        // Retries with skip false. Recursion is bounded because shouldRetry stops
                        // once retryCount reaches 5: from 0, five failures in a row bring it to 5,
                        // and the next check clears playback and returns false.
                        incrementRetryCount();
                        return (shouldRetry(zone) && goToNext(playbackSource, false, zone));
                    }
                } catch (SoundMachineException exception) {
                    SoundMachineLog.log("SOUNDMACHINE : PlayFiSoundMachineSingleton", "Inside exception : "
                            + exception.getErrorEnum() + " Retrying on failure..... ");
                    // A device-in-use error stops without retrying.
                    if (exception.getErrorEnum() == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_DEVICE_IN_USE) {
                        return true;
                    } else if (getContext() != null && exception.getErrorEnum()
                            == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_ERROR) {
                        Intent mIntent = new Intent("com.solrovia.playfi.soundmachine.schedules_playback_failed");
                        mIntent.putExtra("com.solrovia.playfi.soundmachine.error_message",
                                exception.getErrors().getErrorMessage());
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
                        return true;
                    } else {
                        // Any other SoundMachine error is retried in the same bounded way, but an
                        // exhausted retry count still returns true here.
                        incrementRetryCount();
                        if (shouldRetry(zone)) {
                            return goToNext(playbackSource, false, zone);
                        }
                        return true;
                    }
                }

            }
            return true;
        }
    }

    @Override
    public boolean goToPrevious(PlaybackSource playbackSource, Zone zone, boolean b) {
        // Moving to a previous item is never supported for this source.
        return false;
    }


    @Override
    public boolean isMessagePlaying() {
        return getPlaybackMetaData() != null && getPlaybackMetaData().isMessage();
    }

    /**
     * Holds the single instance returned by getInstance.
     */
    private static class ImplHolder {
        private static final SoundMachineImpl instance = new SoundMachineImpl();
    }

    private SoundMachineImpl() {}

    /**
     * Initializes the SoundMachineImpl with the given context.
     *
     * @param context That instance of the Context that instantiates this class.
     */
    void init(Context context){
        // Reports an entry event, with the package name (null without a context) and the volume
        // limit of the active zone, before the context is stored.
        PlayFiController.getInstance().reportEvent(
                "SoundMachine",
                "entry",
                context != null ? context.getPackageName() : null,
                PlayFiController.getInstance().getZoneVolumeLimit(PlayFiController.getInstance().getActiveZone()));
        this.context = context;
        // Stored here and used by getStoredCredentials, getUsername and login, which all depend on
        // init having run.
        preferences = PreferenceStore.getInstance(context);
    }

    /**
     * When an MP3 stream fails and the metadata also has an OGG URL, the same item is streamed
     * again from that URL. If that start fails, or no fallback exists, clearPlayback blanks the
     * player.
     */
    @Override
    public void onError(Zone zone, PlaybackSource playbackSource, MediaErrorCode mediaErrorCode) {
        if (getAudioFormat() == AudioFormat.MP3 && getPlaybackMetaData() != null &&
                StringUtils.isNotBlank(getPlaybackMetaData().getPlaybackUrlOgg())) {
            if(startStream(getPlaybackMetaData().getPlaybackUrlOgg(), getStationName(), getStationId(), getPlaybackMetaData()
                            .getTitle(), getPlaybackMetaData().getArtist(), getPlaybackMetaData().getAlbum(),
                    getContentType(), zone) != PlayerError.NO_ERROR) {
                handlePlaybackResult(false, zone);
            }
        } else {
            handlePlaybackResult(false, zone);
        }
    }

    @Override
    public void onEvent(Zone zone, PlaybackSource playbackSource, PlayerEvent playerEvent) {
    }


    @Override
    public void release() {
        // Posts a UI update and drops the status logger; the account and playback state stay as
        // they are.
        postUpdate();
        clearStatusLogger();
    }

    void setActive(boolean active) {
        this.active = active;
    }


    /**
     * Clears the station id, station name and metadata, but keeps playbackItem and contentType.
     */
    public void reset() {
        setStationId(null);
        setStationName(null);
        setPlaybackMetaData((PlaybackMetaData) null);
    }

    protected void restoreZone(Zone zone) {
        // Sends the player manager this event code for the zone, with this instance as its only
        // argument.
        playerManager.sendEvent(zone, 391752, new Object[]{this});
    }

    @Override
    protected Context getContext() {
        return context;
    }

    GenreDataSet loadGenres() throws SoundMachineException {
        // Returns the set cached at login when it has a genre list; otherwise it fetches from the
        // API without caching. Because login calls this too, a second login without logout reuses
        // the cached set.
        if (genreDataSet != null && genreDataSet.getGenres() != null) {
            return genreDataSet;
        } else {
            return api.loadGenres();
        }
    }

    MixDataSet loadMixes() throws SoundMachineException {
        return api.loadMixes();
    }

    MixDataSet loadSchedules() throws SoundMachineException {
        return api.loadSchedules();
    }

    String getAccountName() {
        // An empty string, not null, when no account is held.
        return accountDetails != null ? accountDetails.getName() : "";
    }

    PlaybackMetaData getPlaybackMetaData() {
        return playbackMetaData;
    }

    Object getPlaybackItem() {
        return playbackItem;
    }

    String getStationId() {
        return stationId;
    }

    String getStationName() {
        return stationName;
    }

    PlaylistDataSet loadPlaylists() throws SoundMachineException {
        return api.loadPlaylists();
    }

    HashMap<String, String> getStoredCredentials() {
        // Keys the map with the same preference keys, and a missing value becomes an empty string.
        HashMap<String, String> credentials = new HashMap<>();
        credentials.put("com.solrovia.playfi.sdk.soundmachine.username", preferences.getString(
                "com.solrovia.playfi.sdk.soundmachine.username", ""));
        credentials.put("com.solrovia.playfi.sdk.soundmachine.password", preferences.getString(
                "com.solrovia.playfi.sdk.soundmachine.password", ""));
        return credentials;
    }

    MixDataSet loadMoreMixes() throws SoundMachineException {
        return api.loadMoreMixes();
    }

    /**
     * Clears the account and its cached genres, so the next loadGenres call goes to the API again.
     */
    private void clearAccount() {
        accountDetails = null;
        genreDataSet = null;
        genresLoaded = false;
    }

    Zone getCurrentZone() {
        return zone == null ? PlayFiController.getInstance().getActiveZone() : zone;
    }

    PreferenceStore getPreferences() {
        return preferences;
    }

    String getUsername() {
        if (accountDetails != null) {
            return accountDetails.getUsername();
        } else {
            // Without account details it falls back to the saved username, and a blank saved value
            // such as "  " becomes an empty string.
            return StringUtils.isNotBlank(preferences.getString("com.solrovia.playfi.sdk.soundmachine.username", ""))
                    ? preferences.getString("com.solrovia.playfi.sdk.soundmachine.username", "") : "";
        }
    }

    boolean hasAccount() {
        return accountDetails != null;
    }

    boolean isActive() {
        return active;
    }

    boolean isGenresLoaded() {
        return genresLoaded;
    }

    void logout() {
        // Order under the lock: end the API session, clear the account and station state, post a
        // UI update, deactivate, blank the saved credentials, then send the event to the last
        // playing zone, since the zone field is not cleared.
        synchronized (lock) {
            api.logout();
            clearAccount();
            reset();
            postUpdate();
            setActive(false);
            PreferenceStore mPreferenceUtils = PreferenceStore.getInstance(context);
            mPreferenceUtils.putString("com.solrovia.playfi.sdk.soundmachine.username", null);
            mPreferenceUtils.putString("com.solrovia.playfi.sdk.soundmachine.password", null);
            playerManager.sendEvent(getCurrentZone(), 9932697, new Object[0]);
        }
    }

    boolean restartPlayback() {
        if (playbackItem != null) {
            try {
                // startStation true means the current item's progress is reported before the same
                // item is started again; any SoundMachine exception gives false.
                return startPlayback(getPlaybackItem(), getContentType(), true, getCurrentZone())
                        == PlayerError.NO_ERROR;
            } catch (SoundMachineException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Allows a retry while fewer than 5 failures are counted. At 5 it clears playback and refuses;
     * the counter is left as it is, so later failures stop at once until a start succeeds.
     */
    private boolean shouldRetry(Zone zone) {
        if (retryCount < MAX_RETRY_COUNT) {
            return true;
        }
        handlePlaybackResult(false, zone);
        return false;
    }

    private void incrementRetryCount() {
        retryCount++;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    ContentType getContentType() {
        return contentType;
    }

    StatusLogger getStatusLogger() {
        return statusLogger;
    }

    /**
     * Blanks the player manager's metadata for the zone, drops the item metadata and message
     * queue, then sends the event to the zone.
     */
    private void clearPlayback(Zone zone) {
        playerManager.updateMetadata(null, null, null,
                null, null, PlaybackSource.SOUNDMACHINE_MEDIA, zone);
        setPlaybackMetaData((PlaybackMetaData) null);
        messageIds = null;
        PlayerManager.getInstance().sendEvent(zone, 9932697, new Object[0]);
    }

    boolean isSkipAllowed() throws SoundMachineException {
        return api.isSkipAllowed();
    }

    PlaylistDataSet loadPlaylistDetails(String name, String type) throws SoundMachineException {
        return api.loadPlaylistDetails(name, type);
    }

    void setPlayInstanceStatus(String accessKey, int percentComplete) throws SoundMachineException {
        api.setPlayInstanceStatus(accessKey, percentComplete);
    }

    int getPlayInstanceStatus(String accessKey) throws SoundMachineException {
        return api.getPlayInstanceStatus(accessKey);
    }

    void resetPassword(String username) throws SoundMachineException {
        api.resetPassword(username);
    }

    AccountDetails login(String userId, String password) throws SoundMachineException {
        api.login(userId, password);
        accountDetails = api.getAccountDetails();
        setActive(false);
        if (getContext() != null) {
            preferences.putString("com.solrovia.playfi.sdk.soundmachine.username", userId);
            preferences.putString("com.solrovia.playfi.sdk.soundmachine.password", password);
        }
        Zone activeZone = PlayFiController.getInstance().getActiveZone();
        PlayerManager.getInstance().setCredentials(activeZone, userId, password, PlaybackSource
                .SOUNDMACHINE_MEDIA);
        setPlaybackSource(PlaybackSource.SOUNDMACHINE_MEDIA);
        try {
            genreDataSet = loadGenres();
            if (genreDataSet != null && genreDataSet.getGenres() != null) {
                genresLoaded = true;
            }
        } catch (SoundMachineException ignored) {
            // A failure to load the genres does not fail the login
        }
        return accountDetails;
    }

    ToggleStatus toggleFavorite(String relationshipId) throws SoundMachineException {
        return api.toggleFavorite(relationshipId);
    }

    ToggleStatus toggleBan(String relationshipId) throws SoundMachineException {
        return api.toggleBan(relationshipId);
    }

    boolean isPlaybackAllowed() throws SoundMachineException {
        return api.isPlaybackAllowed();
    }

    private AudioFormat getAudioFormat() {
        return audioFormat;
    }

    private void registerListener(Zone zone) {
        playerManager.addPlayerListener(this, zone);
    }

    private void postUpdate() {
        handler.post(new UpdateRunnable(this));
    }

    /**
     * Starts an item on the zone. startStation true means a new station is starting; false means
     * goToNext is advancing within it. It returns a PlayerError for URL, metadata or format
     * problems, and rethrows only the general SoundMachine error.
     */
    PlayerError startPlayback(Object playbackItem, ContentType contentType, boolean startStation, Zone zone) throws SoundMachineException {

        synchronized (lock) {
            // The session is renewed from the saved credentials before each start. Only a
            // bad-request reply aborts with UNSUPPORTED; any other login failure is ignored and
            // playback goes on.
            PreferenceStore mPreferenceUtils = PreferenceStore.getInstance(context);
            String userName = mPreferenceUtils.getString("com.solrovia.playfi.sdk.soundmachine.username", null);
            String password = mPreferenceUtils.getString("com.solrovia.playfi.sdk.soundmachine.password", null);
            try {
                api.login(userName, password);
            } catch (SoundMachineException e) {
                if (e.getErrorEnum() == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST) {
                    return PlayerError.UNSUPPORTED;
                }
            }

            try {
                String stationId = "";
                String stationName = "";
                // Only Playlist and Mix items give a station id; any other object leaves it empty
                // and ends in INVALID_METADATA.
                if (playbackItem instanceof Playlist) {
                    Playlist playlist = (Playlist) playbackItem;
                    stationId = playlist.getId();
                    stationName = playlist.getName();
                } else if (playbackItem instanceof Mix) {
                    Mix mix = (Mix) playbackItem;
                    stationId = mix.getId();
                    stationName = mix.getName();
                }

                // Reports the progress of the current item, or takes the next message id
                String ackMessageId = "";
                // Runs only if SoundMachine is already playing with metadata. A new station
                // reports the current item's progress; an advance takes the next queued message id
                // or fetches a new batch.
                if (playerManager.getPlaybackSource(zone)
                        == PlaybackSource.SOUNDMACHINE_MEDIA && this.getPlaybackMetaData() != null) {
                    if(startStation) {
                        int percentComplete = 0;
                        int position = playerManager.getPosition(zone);
                        int duration = playerManager.getDuration(zone);
                        // A zero duration leaves 0 percent. Position 30 of duration 120 gives 3000
                        // / 120 = 25.
                        if (duration != 0) {
                            percentComplete = Math.round((position * 100) / duration);
                        }
                        setPlayInstanceStatus(getPlaybackMetaData().getPlayInstanceAccessKey(),
                                percentComplete);
                    }else {
                        if (messageIds != null && !messageIds.isEmpty()) {
                            ackMessageId = messageIds.remove(0);
                        } else {
                            ackMessageId = fetchMessageId();
                        }
                    }
                }

                if (StringUtils.isNotBlank(stationId)) {
                    // A message id takes priority and is loaded as a MESSAGE station. Otherwise
                    // the station id is loaded with the type mapped from contentType.
                    PlaybackMetaData result = !StringUtils.isBlank(ackMessageId) ? loadPlaybackMetaData(ackMessageId, StationType.MESSAGE) :
                            loadPlaybackMetaData(stationId, toStationType(contentType));
                    if (result != null) {
                        String playbackUrl = result.getPlaybackUrlMp3();
                        // MP3 is preferred, and OGG is used only when the MP3 URL is empty. The
                        // format is recorded even when both URLs are empty and the call returns
                        // INVALID_URL.
                        setAudioFormat(AudioFormat.MP3);
                        if (StringUtils.isEmpty(playbackUrl)) {
                            playbackUrl = result.getPlaybackUrlOgg();
                            setAudioFormat(AudioFormat.OGG);
                        }
                        if (StringUtils.isNotEmpty(playbackUrl)) {
                            // The player and state listeners are registered before the stream
                            // starts, so errors from this stream reach onError.
                            registerListener(zone);
                            handlePlaybackResult(true, zone);
                            String title = result.getTitle();
                            String artist = result.getArtist();
                            String album = result.getAlbum();
                            String songId = result.getId();
                            SoundMachineLog.log("SOUNDMACHINE : PlayFiSoundMachineSingleton",
                                    "SongName : " + title + " : SongId : " + songId + " : PlaybackUrl : " + playbackUrl);
                            PlayerError errorEnum = startStream(playbackUrl, stationName, stationId, title, artist, album, contentType, zone);
                            SoundMachineLog.log("SOUNDMACHINE : PlayFiSoundMachineSingleton", "AudioFormatErrorEnum in start() : " + errorEnum);
                            // State is saved only after a clean start, so a failed start leaves
                            // the previous item's fields for goToNext and restartPlayback to
                            // reuse.
                            if (errorEnum == PlayerError.NO_ERROR) {
                                setPlaybackItem(playbackItem);
                                setStationName(stationName);
                                setContentType(contentType);
                                setZone(zone);
                                setStationId(stationId);
                                setPlaybackMetaData(result);
                            }
                            return errorEnum;
                        } else {
                            return PlayerError.INVALID_URL;
                        }
                    } else {
                        return PlayerError.INVALID_METADATA;
                    }
                } else {
                    return PlayerError.INVALID_METADATA;
                }
            } catch (SoundMachineException exception) {
                // The general SoundMachine error goes back to the caller, which goToNext turns
                // into a broadcast; every other SoundMachine error maps to UNSUPPORTED.
                if (exception.getErrorEnum() == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_ERROR) {
                    throw exception;
                }
                return PlayerError.UNSUPPORTED;
            }
        }

    }

    void removeStation(String relationshipId) throws SoundMachineException {
        api.removeStation(relationshipId);
    }

    /**
     * Failure clears the player's metadata and the local playback state; success registers this
     * instance for state callbacks on the zone.
     */
    private void handlePlaybackResult(boolean success, Zone zone) {
        if (!success) {
            clearPlayback(zone);
        } else {
            playerManager.addStateListener(this, zone);
        }
    }

    PlaybackMetaData loadPlaybackMetaData(String id, StationType type) throws SoundMachineException {
        return api.loadPlaybackMetaData(id, type);
    }

    /**
     * Maps content types one to one; any other type defaults to PLAYLIST.
     */
    private StationType toStationType(ContentType contentType) {
        switch (contentType) {
            case PLAYLIST:
                return StationType.PLAYLIST;
            case SCHEDULE:
                return StationType.SCHEDULE;
            case MIX:
                return StationType.MIX;
            case SONG:
                return StationType.SONG;
            default:
                return StationType.PLAYLIST;
        }
    }

    /**
     * Loads a fresh batch, keeps all but the first id in messageIds and returns the first: ids m1,
     * m2, m3 return m1 and leave m2, m3 queued. It returns null when the batch is empty or the
     * load throws.
     */
    private String fetchMessageId() {
        try {
            MessageIdDataSet mMessageIds = api.loadMessageIds();
            if (mMessageIds != null && mMessageIds.getMessageIds() != null && mMessageIds
                    .getMessageIds().length > 0) {
                messageIds = new ArrayList<>(Arrays.asList(mMessageIds.getMessageIds()));
                return messageIds.remove(0);
            }
        } catch (SoundMachineException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Every stream is tagged as SoundMachine media and credited to the current username.
     */
    private PlayerError startStream(String playbackUrl, String stationName, String stationId, String title, String artist, String album, ContentType contentType, Zone zone) {
        return playerManager.play(playbackUrl, stationName, stationId,
                getUsername(), title, artist, album, "", PlaybackSource
                        .SOUNDMACHINE_MEDIA, contentType, zone);
    }

    private void setStationId(String stationId) {
        this.stationId = stationId;
    }

    private void setPlaybackMetaData(PlaybackMetaData playbackMetaData) {
        this.playbackMetaData = playbackMetaData;
    }

    private void setPlaybackItem(Object playbackItem) {
        this.playbackItem = playbackItem;
    }

    private void setStationName(String stationName) {
        this.stationName = stationName;
    }

    private void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    private void setZone(Zone zone) {
        this.zone = zone;
    }

    void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    private void clearStatusLogger() {
        statusLogger = null;
    }

    void setStatusLogger(StatusLogger logger) {
        this.statusLogger = logger;
    }

    /**
     * Synchronized on this instance, not on lock.
     */
    synchronized void setCallback(SoundMachineCallback callback) {
        this.callback = callback;
    }
}
