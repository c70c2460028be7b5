package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Player singleton that keeps the playback state of every zone.
 */
class PlayFiPlayer {

    private boolean stopRequested;

    private boolean configured;

    private int podcastPrimaryValue;

    private int podcastSecondaryValue;

    private MediaSessionCompat mediaSession;

    private int flags;

    PlayFiSessionListener sessionListener;

    private BitmapLoadTask bitmapLoadTask;

    boolean ended;

    private PlayFiSession currentItem;

    Context context;

    b.n.a.b_2 localBroadcaster;

    private Map<PlaybackSource, Integer> sourcePositions;

    private List<AudioSource> audioSources;

    private PowerManager.WakeLock wakeLock;

    private PowerManager.WakeLock screenWakeLock;

    private BroadcastReceiver notificationReceiver;

    private int pendingCount;

    AlarmManager alarmManager;

    private Intent serviceIntent;

    private boolean pauseOnPhoneCall;

    private boolean keepScreenOn;

    private int baseValue;

    private boolean active;

    private int primaryValue;

    private int secondaryValue;

    private int primaryResource;

    private final String primaryLabel;

    private final String secondaryLabel;

    final Object lock;

    private int activeZone;

    private boolean ready;

    private final StatusLogger statusLogger;

    private Handler handler;

    // Keep track of the zone 'states' for the zones that client is paired to.
    ZoneState[] zoneStates;

    private int secondaryResource;

    private int tertiaryResource;

    private Class<?> launchClass;

    private long timestamp;

    final List<PlayerListener> listeners;

    /**
     * Skips to the previous track in the given zone.
     *
     * @param zone     The zone to change.
     * @param external True if the request came from outside the player.
     * @return True if the previous track was started.
     */
    boolean skipToPrevious(Zone zone, boolean external) {
        AudioSource audioSource = getAudioSource(zone);
        if (audioSource != null && !audioSource.isPreviousTrackSupported(null)) {
            if (!external) {
                throw new IllegalStateException(" Audio Source [" + audioSource.getName()
                        + "] doesn't support Previous Track ( IMusicServiceCapability.isPreviousTrackSupported )");
            }
            return false;
        }
        // The capability check runs before taking lock. Internal callers get an exception for a
        // source without previous-track support, while external requests just get false.
        synchronized (lock) {
            int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
            if (external) {
                PlaybackItem playbackItem = getCurrentPlaybackItem(zone);
                // An external request only proceeds when the current item is a
                // SkippablePlaybackItem. Otherwise listeners get the not-skippable event and no
                // track change is attempted.
                if (!(playbackItem instanceof SkippablePlaybackItem)) {
                    // PlayerEvent constants are single shared instances, so the item attached here
                    // stays on this constant until it is set again.
                    PlayerEvent event = PlayerEvent.EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_PREVIOUS_TRACK;
                    event.setPlaybackItem(playbackItem);
                    notifyEvent(event, zoneIndex);
                    return false;
                }
                // START is sent before prepareTrackChange, so listeners of an external request see
                // START first and then exactly one FINISH event.
                notifyEvent(PlayerEvent.EXTERNAL_PREVIOUS_TRACK_REQUEST_START, zoneIndex);
            }
            // Runs for every source type, including those that never reach playPrevious below.
            prepareTrackChange(zone);
            boolean success;
            // Only Google Play media or local playback actually calls playPrevious. Every other
            // source reports success without it.
            if (getSourceType(zone) != PlaybackSource.GOOGLE_PLAY_MEDIA && !isLocalPlayback(zone)) {
                success = true;
            } else {
                success = playPrevious(zone);
            }
            if (external) {
                if (success) {
                    notifyEvent(PlayerEvent.EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_SUCCESS, zoneIndex);
                } else {
                    notifyEvent(PlayerEvent.EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL, zoneIndex);
                }
            }
            return success;
        }
    }

    /**
     * Returns a string containing the current artwork URI for the specified zone.
     *
     * @param zone  The zone to look up.
     * @return      Current artwork URI string.
     */
    String getCurrentArtworkUri(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        String artworkStr = null;
        if (zoneStates[zoneIndex].currentSong != null) {
            String albumId = zoneStates[zoneIndex].currentSong.getAlbumId();
            if(albumId == null) {
                return null;
            }
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                artworkStr = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        Long.parseLong(albumId)).toString();
            } else {
                // On P and below the artwork path comes from a MediaStore album query for this id.
                Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        PlaybackEnums.albumProjection,
                        MediaStore.Audio.Albums._ID + "=?",
                        new String[]{albumId},
                        null );
                if (cursor !=null) {
                    // With no matching row, moveToFirst leaves the cursor after the last row and
                    // the result stays null.
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        // Column 4 is the fifth column of PlaybackEnums.albumProjection. Only the
                        // first matching row is read.
                        artworkStr = cursor.getString( 4 );
                    }
                    cursor.close();
                }
            }
        }
        // Null when there is no current song, no album id, no cursor or no matching album.
        return artworkStr;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Indicates if a flag has been set in the bitmap flags or not.
     *
     * @param flag The flag to retrieve.
     * @return True if the flag is set.
     */
    private boolean hasFlag(int flag) {
        // Every bit of flag must be set. With flags 0b0101, flag 0b0100 gives true and flag 0b0110
        // gives false. A flag of 0 always gives true.
        return (flags & flag) == flag;
    }

    /**
     * Sets the genre id on every song of the given zone.
     *
     * @param genreId The genre id to set.
     * @param zone    The zone to change.
     */
    void setGenreId(String genreId, Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        // Does nothing before initialize has created the song list, or when genreId is null. Null
        // entries in the list are skipped.
        if (zoneStates[zoneIndex].songs != null && genreId != null) {
            for (Song song : zoneStates[zoneIndex].songs) {
                if (song != null) {
                    song.setGenreId(genreId);
                }
            }
        }
    }

    /**
     * Indicates if the player handles the given zone.
     *
     * @param zone The zone to check.
     * @return False for the redistribution, rear channel and remote control zones.
     */
    boolean isPlayerZone(Zone zone) {
        return zone != Zone.REDISTRIBUTION_ZONE
                && zone != Zone.REAR_CHANNEL_ZONE
                && zone != Zone.REMOTE_CONTROL_ZONE;
    }

    /**
     * Returns the consumeSkipPending
     *
     * @return
     */
    boolean consumeSkipPending() {
        // Read-and-clear: returns true once per time stopRequested was set, then false until it is
        // set again.
        if(stopRequested) {
            stopRequested = false;
            return true;
        }
        return false;
    }

    /**
     * Indicates if the AudioSource for a given source type in a Zone is available
     * for streaming.
     *
     * @param zone          The zone to check.
     * @param sourceType    The source type is check.
     * @return              True if ready. False otherwise.
     */
    private boolean isActionEnabled(Zone zone, PlaybackSource sourceType) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        // Cases are ordinals of PlaybackSource.
        switch (sourceType.ordinal()) {
            case 0:
                if (zoneStates[zoneIndex].primarySource != null) {
                    return zoneStates[zoneIndex].primarySource.isReady();
                }
                break;
            case 2:
                if (zoneStates[zoneIndex].secondarySource != null) {
                    return zoneStates[zoneIndex].secondarySource.isReady();
                }
                break;
            case 3:
                if (zoneStates[zoneIndex].alternateSource != null) {
                    return zoneStates[zoneIndex].alternateSource.isReady();
                }
                break;
            // Ordinals 8 and 9 both map to radioSource.
            case 8:
            case 9:
                if (zoneStates[zoneIndex].radioSource != null) {
                    return zoneStates[zoneIndex].radioSource.isReady();
                }
                break;
            case 25:
                if (zoneStates[zoneIndex].extraSource != null) {
                    return zoneStates[zoneIndex].extraSource.isReady();
                }
                break;
            case 27:
                if (zoneStates[zoneIndex].fallbackSource != null) {
                    return zoneStates[zoneIndex].fallbackSource.isReady();
                }
                break;
            case 29:
                if (zoneStates[zoneIndex].dynamicSource != null) {
                    return zoneStates[zoneIndex].dynamicSource.isReady();
                }
                break;
            case 21:
                if (zoneStates[zoneIndex].podcastSource != null) {
                    return zoneStates[zoneIndex].podcastSource.isReady();
                }
                break;
            case 17:
                if (zoneStates[zoneIndex].backupSource != null) {
                    return zoneStates[zoneIndex].backupSource.isReady();
                }
                break;
            case 22:
                if (zoneStates[zoneIndex].tertiarySource != null) {
                    return zoneStates[zoneIndex].tertiarySource.isReady();
                }
                break;
            default:
                break;
        }
        // Unlisted source types and sources not yet set both count as not enabled.
        return false;
    }

    PlayFiSessionListener getSessionListener() {
        return sessionListener;
    }

    /**
     * Marks a zone as needing refresh.
     *
     * @param zone The zone to refresh
     */
    void markNeedsRefresh(int zone) {
        // The argument is a raw index into zoneStates, not a Zone. An index outside the array
        // throws ArrayIndexOutOfBoundsException.
        zoneStates[zone].needsRefresh = true;
    }

    /**
     * Sets whether pause on call is enabled or not.
     *
     * @param state True to enable pause on call. False otherwise.
     */
    void setPauseOnCall(boolean state) {
        // Uses state flag value 4. setPlaybackFlag uses 1, so the two settings are separate bits.
        updateStateFlags(4, state);
    }

    /**
     * Sets the transitioning state for the given zone.
     *
     * @param transitioning
     *
     * @param zone
     */
    void setTransitioning(boolean transitioning, Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        zoneStates[zoneIndex].transitioning = transitioning;
    }

    /**
     * Initializes the PlayFi player class.
     *
     * @param context       The application context
     * @param audioSources  List of available Audio Sources.
     */
    void initialize(Context context, List<AudioSource> audioSources) {
        this.context = context;
        this.localBroadcaster = b.n.a.b_2.a(this.context);
        this.audioSources = audioSources;

        // zoneStates entries must already exist here. Any songs or song indexes from an earlier
        // initialize are replaced by empty collections.
        for (int index = 0; index < zoneStates.length; index++) {
            this.zoneStates[index].songs = new ArrayList<>();
            this.zoneStates[index].songIndexes = new HashMap<>();
        }

        registerPhoneStateListener();
        
        MediaLibraries.initialize();

        // Only player zones get a native streamer. Redistribution, rear channel and remote control
        // zones are skipped.
        for (Zone zone : Zone.values()) {
            if (isPlayerZone(zone)) {
                initializeNativeStreamer2(context.getPackageName(), zone);
            }
        }

        // Defaults apply on first run: keep screen on is off and pause on phone call is on.
        // setKeepScreenOn writes the same preference file and key.
        SharedPreferences preferences = this.context.getSharedPreferences("com.solrovia.playfi.sdk.preferences",  Context.MODE_PRIVATE);
        keepScreenOn = preferences.getBoolean("keepTheScreenOn", false);
        pauseOnPhoneCall = preferences.getBoolean("pauseOnPhoneCall", true);

        // -1 means no zone is active. ended stays true until playback starts.
        this.activeZone = -1;
        this.ended = true;
    }

    /**
     * Stops playback for the given zone and source type.
     *
     * @param zone The zone to stop.
     * @param type The source type to stop.
     */
    private void stopSource(Zone zone, PlaybackSource type) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

        // Cases are ordinals of PlaybackSource.
        switch(type.ordinal()) {
            case 0:
                if (this.zoneStates[zoneIndex].primarySource != null) {
                    this.zoneStates[zoneIndex].primarySource.stop();
                }
                break;
            case 2:
                if (this.zoneStates[zoneIndex].secondarySource != null) {
                    this.zoneStates[zoneIndex].secondarySource.stop();
                }
                break;
            case 3:
                if (this.zoneStates[zoneIndex].alternateSource != null) {
                    this.zoneStates[zoneIndex].alternateSource.stop();
                }
                break;
            case 8:
            case 9:
                if (this.zoneStates[zoneIndex].radioSource != null) {
                    this.zoneStates[zoneIndex].radioSource.stop();
                }
                break;
            case 25:
                if (this.zoneStates[zoneIndex].extraSource != null) {
                    this.zoneStates[zoneIndex].extraSource.stop();
                }
                break;
            case 27:
                if (this.zoneStates[zoneIndex].fallbackSource != null) {
                    this.zoneStates[zoneIndex].fallbackSource.stop();
                }
                break;
            case 29:
                if (this.zoneStates[zoneIndex].dynamicSource != null) {
                    this.zoneStates[zoneIndex].dynamicSource.stop();
                }
                break;
            case 21:
                if (this.zoneStates[zoneIndex].podcastSource != null) {
                    this.zoneStates[zoneIndex].podcastSource.stop();
                }
                break;
            case 17:
                if (this.zoneStates[zoneIndex].backupSource != null) {
                    this.zoneStates[zoneIndex].backupSource.stop();
                }
                break;
            case 22:
                if (this.zoneStates[zoneIndex].tertiarySource != null) {
                    this.zoneStates[zoneIndex].tertiarySource.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks if the given URL answers a HEAD request with HTTP 200.
     *
     * @param url The URL to check.
     * @return True if the response code is 200.
     */
    private boolean isUrlReachable(String url) {
        boolean reachable = false;
        try {
            // A HEAD request asks only for the status line and headers, without a body.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            PlayerLog.debug("sdk.singleton",
                    "PlayFiPlayerSingleton -  Response Code = " + connection.getResponseCode());
            // Only an exact 200 counts as reachable. Other 2xx codes, redirects and error codes
            // all give false.
            return connection.getResponseCode() == 200 ? true : reachable;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private int selectSecondaryValue(PlaybackSource sourceType, PlaySessionType sessionType) {
        int value = secondaryValue;
        // VTuner and Radio.com podcasts always use the podcast value. iHeartRadio custom talk and
        // TuneIn podcasts use it unless the session is an Alexa 3PDA or AVS session. Everything
        // else, including iHeartRadio live radio, keeps secondaryValue.
        switch (sourceType) {
            case VTUNER_PODCAST:
                value = podcastSecondaryValue;
                break;
            case IHEARTRADIO_CUSTOM_TALK:
            case TUNEIN_PODCAST:
                if (sessionType != PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        && sessionType != PlaySessionType.PLAYFI_ALEXA_AVS_SESSION) {
                    value = podcastSecondaryValue;
                }
                break;
            case IHEARTRADIO_LIVE_RADIO:
                value = secondaryValue;
                break;
            case RADIODOTCOM_PODCAST:
                value = podcastSecondaryValue;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Returns a string containing the next/upcoming artwork URI for the specified zone.
     * @param zone  The zone to look up.
     * @return      Next/upcoming artwork URI string.
     */
    String getNextArtworkUri(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        String artworkStr = null;
        if (zoneStates[zoneIndex].nextSong != null) {
            String albumId = zoneStates[zoneIndex].nextSong.getAlbumId();
            if(albumId == null) {
                return null;
            }
            // Same lookup as getCurrentArtworkUri, applied to nextSong. Keep both in step,
            // including the Android P split and column 4 of albumProjection.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                artworkStr = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"),
                        Long.parseLong(albumId)).toString();
            } else {
                Cursor cursor = this.context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        PlaybackEnums.albumProjection,
                        MediaStore.Audio.Albums._ID + "=?",
                        new String[]{albumId},
                        null );
                if (cursor !=null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        artworkStr = cursor.getString( 4 );
                    }
                    cursor.close();
                }
            }
        }
        return artworkStr;
    }

    /**
     * Sets the shuffle mode for the zone and corresponding state.
     *
     * @param active True to activate shuffle mode. False otherwise.
     * @param zone   The zone to change.
     */
    void setShuffleMode(boolean active, Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

        // Shuffle on sets retryDelay and defaultVolumeOverride to fixed nonzero values. Shuffle
        // off resets both to 0.
        if (active) {
            zoneStates[zoneIndex].retryDelay = 184;
            zoneStates[zoneIndex].defaultVolumeOverride = 5;
        } else {
            zoneStates[zoneIndex].retryDelay = 0;
            zoneStates[zoneIndex].defaultVolumeOverride = 0;
        }
    }

    /**
     * Pauses playback for the given zone and source type.
     *
     * @param zone The zone to pause.
     * @param type The source type to pause.
     */
    private void pauseSource(Zone zone, PlaybackSource type) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

        // Cases are ordinals of PlaybackSource.
        switch(type.ordinal()) {
            case 0:
                if (this.zoneStates[zoneIndex].primarySource != null) {
                    this.zoneStates[zoneIndex].primarySource.pause();
                }
                break;
            case 2:
                if (this.zoneStates[zoneIndex].secondarySource != null) {
                    this.zoneStates[zoneIndex].secondarySource.pause();
                }
                break;
            case 3:
                if (this.zoneStates[zoneIndex].alternateSource != null) {
                    this.zoneStates[zoneIndex].alternateSource.pause();
                }
                break;
            case 8:
            case 9:
                if (this.zoneStates[zoneIndex].radioSource != null) {
                    this.zoneStates[zoneIndex].radioSource.pause();
                }
                break;
            case 25:
                if (this.zoneStates[zoneIndex].extraSource != null) {
                    this.zoneStates[zoneIndex].extraSource.pause();
                }
                break;
            case 27:
                if (this.zoneStates[zoneIndex].fallbackSource != null) {
                    this.zoneStates[zoneIndex].fallbackSource.pause();
                }
                break;
            case 29:
                if (this.zoneStates[zoneIndex].dynamicSource != null) {
                    this.zoneStates[zoneIndex].dynamicSource.pause();
                }
                break;
            case 21:
                if (this.zoneStates[zoneIndex].podcastSource != null) {
                    this.zoneStates[zoneIndex].podcastSource.pause();
                }
                break;
            case 17:
                if (this.zoneStates[zoneIndex].backupSource != null) {
                    this.zoneStates[zoneIndex].backupSource.pause();
                }
                break;
            case 22:
                if (this.zoneStates[zoneIndex].tertiarySource != null) {
                    this.zoneStates[zoneIndex].tertiarySource.pause();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the index of the first of the four zones whose source type matches.
     *
     * @param sourceType The source type to look for.
     * @return The zone index, or -1 if none matches.
     */
    private int findZoneIndexForSource(PlaybackSource sourceType) {
        int index;
        // Scans only the first four zone states, so zoneStates must hold at least four entries.
        // When several zones share the source type, the lowest index wins.
        for (index = 0; index < 4; index++) {
            if (zoneStates[index].sourceType == sourceType) {
                return index;
            }
        }
        // -1 means no zone among the first four uses this source type.
        index = -1;
        return index;
    }

    /**
     * Sets a flag to allow the completion callback to be invoked when playback has finished.
     *
     * @param complete  True to allow completion. False otherwise.
     * @param zone      Which zone to apply the new completable state.
     */
    private boolean applyCompletableState(boolean complete, Zone zone) {
        return playWithTemporaryFlag(complete, zone, true);
    }

    void setConfiguration(int first, int second, int third, int fourth, int fifth, int sixth, int seventh,
            int eighth, int primaryResource, int tenth, int eleventh, int twelfth, int thirteenth,
            int secondaryResource, int tertiaryResource, Class<?> launchClass) {
        // Records that configuration has happened and keeps the resource ids and the class to
        // launch.
        configured = true;
        this.primaryResource = primaryResource;
        this.secondaryResource = secondaryResource;
        this.tertiaryResource = tertiaryResource;
        this.launchClass = launchClass;
    }

    void notifyPlayStarted(int zoneIndex) {
        notifyEvent(PlayerEvent.PLAY_STARTED, zoneIndex);
    }

    private void scheduleListenerCallback(PlayFiSessionListener listener) {
        // Always posts to the main thread, whatever thread calls this, and runs 5000 ms later. The
        // runnable keeps the player and the listener reachable until then.
        new Handler(Looper.getMainLooper()).postDelayed(new ListenerCallbackRunnable(this, listener), 5000L);
    }

    /**
     * Synchronized on this instance, which is a different monitor from lock, so it does not
     * exclude code that holds lock.
     */
    private synchronized void clearQueues(int zoneIndex) {
        zoneStates[zoneIndex].pendingItems.clear();
        zoneStates[zoneIndex].skippedItems.clear();
        zoneStates[zoneIndex].queuedItems.clear();
        zoneStates[zoneIndex].playedItems.clear();
    }

    /**
     * Stores the "Keep Screen On" setting and applies it if any player zone is playing.
     *
     * @param enabled True to keep the screen on.
     */
    void setKeepScreenOn(boolean enabled) {
        keepScreenOn = enabled;
        // The setting is stored before it is applied. apply() writes to disk asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.solrovia.playfi.sdk.preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("keepTheScreenOn", keepScreenOn);
        editor.apply();
        boolean playing = false;
        // One playing player zone is enough to count as playing. Non-player zones are ignored.
        for (Zone zone : Zone.values()) {
            if (isPlayerZone(zone) && isPlaying(zone)) {
                playing = true;
                break;
            }
        }
        // The wake lock is held only when the setting is on and something is playing. In every
        // other case it is released and screen-on is cleared, even while a zone plays.
        if (playing && keepScreenOn) {
            acquireWakeLock();
            updateScreenOn(true);
        } else {
            releaseWakeLock();
            updateScreenOn(false);
        }
    }

    /**
     * @return The current session.
     */
    PlayFiSession getSourceMixer() {
        return currentItem;
    }

    private int selectBaseValue(PlaybackSource sourceType) {
        int value = baseValue;
        switch (sourceType) {
            case IHEARTRADIO_LIVE_RADIO:
                value = baseValue;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Registers the receiver for the notification's next, previous, play/pause and close buttons.
     */
    void registerNotificationReceiver(int first, int second, int third, int fourth, int fifth, int sixth,
            int seventh, int eighth, int ninth, int tenth, int eleventh, int twelfth, int thirteenth,
            int fourteenth, int fifteenth, int sixteenth, int seventeenth, int eighteenth) {
        IntentFilter filter = new IntentFilter();
        // Each action is the package name followed directly by the suffix, with no separator.
        // Broadcasts must use exactly these strings to reach the receiver.
        filter.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_NEXT_BUTTON");
        filter.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PREVIOUS_BUTTON");
        filter.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
        filter.addAction(context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
        notificationReceiver = new NotificationButtonReceiver(this);
        // The new receiver replaces the one stored in notificationReceiver.
        context.registerReceiver(notificationReceiver, filter);
    }

    private void setPlaybackFlag(boolean state) {
        updateStateFlags(1, state);
    }

    private int selectPrimaryValue(PlaybackSource sourceType, PlaySessionType sessionType) {
        int value = primaryValue;
        // Same selection rule as selectSecondaryValue, with the primary values. Change both
        // together.
        switch (sourceType) {
            case VTUNER_PODCAST:
                value = podcastPrimaryValue;
                break;
            case IHEARTRADIO_CUSTOM_TALK:
            case TUNEIN_PODCAST:
                if (sessionType != PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        && sessionType != PlaySessionType.PLAYFI_ALEXA_AVS_SESSION) {
                    value = podcastPrimaryValue;
                }
                break;
            case IHEARTRADIO_LIVE_RADIO:
                value = primaryValue;
                break;
            case RADIODOTCOM_PODCAST:
                value = podcastPrimaryValue;
                break;
            default:
                break;
        }
        return value;
    }
}
