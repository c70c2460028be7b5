package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.solrovia.playfi.sdk.controller.DeviceEntry;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Per-zone state lives in zoneStates, indexed through PlayFiController.zoneToIndex. Every method
 * taking a Zone relies on that index being in range.
 */
class PlayFiPlayer {
    private boolean restartRequested;
    private boolean stopRequested;
    private boolean ended;
    private Notification notification;
    Zone activeZone;
    private boolean mediaSessionEnabled;
    private MediaSessionCompat mediaSession;
    private boolean foregroundServiceEnabled;
    private PairingEventListener mediaSessionCallback;
    private int bufferCount;
    long lastUpdateTime;
    DeviceEntry currentItem;
    private Bitmap artwork;
    private boolean artworkPending;
    private BroadcastRunnable broadcastRunnable;
    boolean playbackActive;
    private ArtworkLoadTask artworkTask;
    boolean initialized;
    private ResultCallback deviceCallback;
    private StatusLogger statusLogger;
    Context context;
    private int gainIndex;
    LocalBroadcastManager localBroadcastManager;
    private List<AudioSource> audioSources;
    private PowerManager.WakeLock screenWakeLock;
    private int eqPreset;
    private PowerManager.WakeLock partialWakeLock;
    private int channelSetting;
    private WifiManager.WifiLock wifiLock;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private BroadcastReceiver screenOffReceiver;
    private BroadcastReceiver notificationButtonReceiver;
    PendingIntent alarmIntent;
    AlarmManager alarmManager;
    private Intent serviceIntent;
    private Intent activityIntent;
    private boolean pauseOnPhoneCall;
    private boolean inForeground;
    private boolean screenOffReceiverRegistered;
    private int bufferSize;
    private int retryCount;
    private final String logTag;
    final Object lock;
    boolean started;
    private int opusEncodingComplexity;
    private final PlayFiSessionListener sessionListener;
    private Handler handler;
    ZoneState[] zoneStates;
    private int sampleRate;
    private int channelCount;
    private Class<?> serviceClass;
    private long timerStart;
    final List<PlayerCallback> listeners;

    /**
     * Kept in a field so clearCurrentItem can remove it from the handler before it runs.
     */
    private static final class BroadcastRunnable implements Runnable {
        private final Context context;
        private final Intent intent;

        @Override
        public void run() {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        private BroadcastRunnable(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
    }

    /**
     * Returns null when neither the queue nor the current song gives an entry.
     */
    Song getNowPlayingSong(Zone zone) {
        PlaybackSource source = getSourceType(zone);
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        if (source != PlaybackSource.PANDORA_MEDIA && source != PlaybackSource.DLNA_MEDIA
                && source != PlaybackSource.QQMUSIC_MEDIA && source != PlaybackSource.VTUNER_RADIO
                && source != PlaybackSource.VTUNER_PODCAST && source != PlaybackSource.KKBOX_TRACK
                && source != PlaybackSource.KKBOX_RADIO && source != PlaybackSource.VTUNER_AUTOMATED_TEST
                && source != PlaybackSource.DEEZER_TRACK && source != PlaybackSource.DEEZER_ARTIST
                && source != PlaybackSource.DEEZER_RADIO && source != PlaybackSource.SIRIUSXM_RADIO
                && source != PlaybackSource.SIRIUSXM_EPISODE && source != PlaybackSource.GOOGLE_PLAY_MEDIA
                && source != PlaybackSource.DROPBOX_MEDIA && source != PlaybackSource.TIDAL_MEDIA
                && source != PlaybackSource.RHAPSODY_TRACK && source != PlaybackSource.RHAPSODY_RADIO
                && source != PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                && source != PlaybackSource.IHEARTRADIO_LIVE_RADIO
                && source != PlaybackSource.IHEARTRADIO_CUSTOM_TALK
                && source != PlaybackSource.IHEARTRADIO_PLAYLIST
                && source != PlaybackSource.AMAZON_TRACK && source != PlaybackSource.AMAZON_RADIO
                && source != PlaybackSource.JUKE_TRACK && source != PlaybackSource.JUKE_RADIO
                && source != PlaybackSource.QOBUZ_TRACK && source != PlaybackSource.SOUNDMACHINE_MEDIA
                && source != PlaybackSource.TUNEIN_PODCAST && source != PlaybackSource.TUNEIN_STATION
                && source != PlaybackSource.EXTERNAL_STREAMING_MEDIA
                && source != PlaybackSource.RADIODOTCOM_STATION
                && source != PlaybackSource.RADIODOTCOM_PODCAST) {
            // For every other source the stored queue index selects the song. A negative or
            // past-the-end index yields null, with no fallback to currentSong.
            int queueIndex = getQueueIndex(zone);
            if (zoneStates[index].playQueue != null && queueIndex < zoneStates[index].playQueue.size()
                    && queueIndex > -1) {
                return zoneStates[index].playQueue.get(queueIndex);
            }
            return null;
        }
        // For the sources above the head of the queue is returned, else the current song
        if (zoneStates[index].playQueue != null && zoneStates[index].playQueue.size() > 0) {
            return zoneStates[index].playQueue.get(0);
        }
        if (zoneStates[index].currentSong != null) {
            return zoneStates[index].currentSong;
        }
        return null;
    }

    /**
     * Read-and-clear: returns true once per request, then false until restartRequested is set
     * again.
     */
    boolean consumeRestartRequest() {
        if (restartRequested) {
            restartRequested = false;
            return true;
        }
        return false;
    }

    /**
     * The clamped position is written back into the zone state, not only returned. For example,
     * positionMs 185400 with durationMs 180000 is stored as 180000 and returns 180. Fractions of a
     * second are dropped, so 1999 ms returns 1.
     */
    int getPositionSeconds(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        // The duration is fetched when unknown, but the clamp below compares against the stored
        // durationMs field.
        if (zoneStates[index].durationMs <= 0) {
            fetchDurationMs(zone);
        }
        // Clamp the position to the range [0, duration]
        if (zoneStates[index].positionMs > zoneStates[index].durationMs) {
            zoneStates[index].positionMs = zoneStates[index].durationMs;
        } else if (zoneStates[index].positionMs < 0L) {
            zoneStates[index].positionMs = 0L;
        }
        return (int) (zoneStates[index].positionMs / 1000L);
    }

    void startTimer() {
        timerStart = System.currentTimeMillis();
    }

    void requestStop() {
        stopRequested = true;
    }

    protected boolean isStreamWorkerRunning(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[index].streamWorker != null && zoneStates[index].streamWorker.isRunning();
    }

    /**
     * The item is cleared first. Playback starts only if no item could be loaded, none is active
     * yet, and the active zone is playing or paused.
     */
    final void reloadCurrentItem() {
        clearCurrentItem();
        if (!loadFirstItem() && !playbackActive && (isPlaying(activeZone) || isPaused(activeZone))) {
            startPlayback(activeZone);
        }
    }

    private int getGainIndex() {
        return gainIndex;
    }

    private boolean isExtendedModeEnabled() {
        return hasFlag(4);
    }

    /**
     * Does nothing without a context or when the foreground service is disabled. It is
     * synchronized like startStreamingService, so both share one lazily created intent.
     */
    private synchronized void stopStreamingService() {
        if (context != null && isForegroundServiceEnabled()) {
            if (serviceIntent == null) {
                serviceIntent = new Intent(context, StreamingService.class);
            }
            if (statusLogger != null) {
                statusLogger.log("stopService");
            }
            context.stopService(serviceIntent);
            return;
        }
    }

    private void startZoneRequest(String value, Zone zone) {
        new Thread(new ZoneRequestRunnable(this, value, zone)).start();
    }

    /**
     * Active zones are stopped before the phone listener is detached with LISTEN_NONE and
     * initialized is cleared.
     */
    void shutdown() {
        for (Zone zone : Zone.values()) {
            if (isZoneActive(zone)) {
                stopZone(zone);
            }
        }
        TelephonyManager manager = this.telephonyManager;
        if (manager != null) {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        initialized = false;
        statusLogger = null;
    }

    /**
     * The field is nulled after unregistering, so a second call does nothing instead of
     * unregistering twice, which throws.
     */
    void cleanupNotificationButtonReceiver() {
        if (notificationButtonReceiver != null && context != null) {
            Logger.info("sdk.singleton",
                    "PlayFiPlayerSingleton - cleanupNotificationButtonReceiver cleaned up");
            context.unregisterReceiver(notificationButtonReceiver);
            notificationButtonReceiver = null;
        }
    }

    String getStatusText(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[index].statusText;
    }

    /**
     * Clamps to 1..10, so 0 becomes 1 and 15 becomes 10.
     */
    void setOpusEncodingComplexity(int complexity) {
        Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - setOpusEncodingComplexity: " + complexity);
        if (complexity > 10) {
            complexity = 10;
        } else if (complexity < 1) {
            complexity = 1;
        }
        opusEncodingComplexity = complexity;
    }

    /**
     * Returns without changing playbackActive when there is no context. playbackActive must be
     * false before loadFirstItem runs, because that method does nothing while playback is active.
     */
    void stopPlayback(boolean reloadItem) {
        if (context == null) {
            return;
        }
        playbackActive = false;
        stopStreamingService();
        setupMediaSession();
        if (reloadItem) {
            loadFirstItem();
        }
    }

    /**
     * Pandora, SiriusXM and Dropbox skip probing and are taken as MP3, and SiriusXM is then forced
     * to AAC anyway. No song, no URI, or a format not listed below falls back to FLAC. Probing
     * here also refreshes the per-zone format cache in detectInputFormat.
     */
    PlaybackEnums.Codec getCodec(Zone zone) {
        PlaybackSource source = getSourceType(zone);
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        if (zoneStates[index].currentSong != null && zoneStates[index].currentSong.getSongURI() != null) {
            InputFormat format = InputFormat.INPUT_FORMAT_MP3;
            if (getSourceType(zone) != PlaybackSource.PANDORA_MEDIA
                    && getSourceType(zone) != PlaybackSource.SIRIUSXM_RADIO
                    && getSourceType(zone) != PlaybackSource.SIRIUSXM_EPISODE
                    && source != PlaybackSource.DROPBOX_MEDIA) {
                format = detectInputFormat(zoneStates[index].currentSong.getSongURI(), zone);
            }
            if (source == PlaybackSource.SIRIUSXM_RADIO || source == PlaybackSource.SIRIUSXM_EPISODE) {
                return PlaybackEnums.Codec.AAC;
            }
            if (format == InputFormat.INPUT_FORMAT_MP3) {
                return PlaybackEnums.Codec.MP3;
            }
            if (format == InputFormat.INPUT_FORMAT_FLAC || format == InputFormat.INPUT_FORMAT_HIGH_RESOLUTION_AAC) {
                return PlaybackEnums.Codec.FLAC;
            }
            if (format == InputFormat.INPUT_FORMAT_AAC) {
                return PlaybackEnums.Codec.AAC;
            }
            if (format == InputFormat.INPUT_FORMAT_RTMP) {
                return PlaybackEnums.Codec.AAC;
            }
            if (format == InputFormat.INPUT_FORMAT_DASH) {
                return PlaybackEnums.Codec.AAC;
            }
            if (format == InputFormat.INPUT_FORMAT_WAV) {
                return PlaybackEnums.Codec.FLAC;
            }
            if (format == InputFormat.INPUT_FORMAT_M4A) {
                return PlaybackEnums.Codec.M4A;
            }
            if (format == InputFormat.INPUT_FORMAT_HLS) {
                return PlaybackEnums.Codec.AAC;
            }
            if (format == InputFormat.INPUT_FORMAT_M4A_ALAC || format == InputFormat.INPUT_FORMAT_AIFF) {
                return PlaybackEnums.Codec.FLAC;
            }
            if (format == InputFormat.INPUT_FORMAT_PCM) {
                return PlaybackEnums.Codec.OPUS;
            }
        }
        return PlaybackEnums.Codec.FLAC;
    }

    boolean isSkipForwardAllowed(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].skipForwardAllowed;
    }

    boolean isSkipBackwardAllowed(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].skipBackwardAllowed;
    }

    Song getCurrentSong(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].currentSong;
    }

    protected boolean isStarted() {
        return started;
    }

    boolean isPauseOnPhoneCall() {
        return pauseOnPhoneCall;
    }

    /**
     * Does nothing when no item is loaded. The result callback is unregistered by the item's id,
     * so this must happen before currentItem is nulled. Removing the queued broadcast keeps it
     * from firing for the cleared item.
     */
    private void clearCurrentItem() {
        if (currentItem != null) {
            clearNotification();
            AsyncTask<Void, Void, Bitmap> task = artworkTask;
            if (task != null) {
                // Passing true lets a running artwork load be interrupted.
                task.cancel(true);
                artworkTask = null;
            }
            PlayFiController.getInstance().unregisterResultCallback(currentItem.getId(), deviceCallback);
            currentItem = null;
            artwork = null;
            deviceCallback = null;
            artworkPending = false;
            BroadcastRunnable runnable = broadcastRunnable;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Each lock is released only when held, since releasing an unheld wake or Wi-Fi lock throws.
     */
    private void releaseWifiWakeLocks() {
        PowerManager.WakeLock wakeLock = this.partialWakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            this.partialWakeLock.release();
        }
        WifiManager.WifiLock lockHeld = this.wifiLock;
        if (lockHeld != null && lockHeld.isHeld()) {
            this.wifiLock.release();
            Logger.debug("temp4",
                    "PlayFiPlayerSingleton - releaseWiFiWakeLocks - Wifi Lock held? " + this.wifiLock.isHeld());
        }
    }

    protected boolean isStatusWorkerRunning(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[index].statusWorker != null && zoneStates[index].statusWorker.isRunning();
    }

    /**
     * activeZone and playbackActive are set before clearing and preparing. Listeners are then
     * notified with the new zone, and loadFirstItem calls made in the meantime do nothing.
     */
    void startPlayback(Zone zone) {
        if (context == null) {
            return;
        }
        activeZone = zone;
        playbackActive = true;
        clearCurrentItem();
        prepareZone(zone);
        startStreamingService();
        notifyListeners((Object) activeZone);
    }

    /**
     * Truncates to whole seconds, so 215999 ms returns 215. When the stored duration is zero or
     * negative, the fetched value is used instead.
     */
    int getDurationSeconds(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        if (zoneStates[index].durationMs <= 0) {
            return fetchDurationMs(zone) / 1000;
        }
        return zoneStates[index].durationMs / 1000;
    }

    boolean isSeekAllowed(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].seekAllowed;
    }

    /**
     * Returns false while playback is active or when no list comes back. Only the list filled into
     * primary, the second argument, is loaded; the other three holders are passed but not read
     * here.
     */
    private boolean loadFirstItem() {
        if (!playbackActive) {
            TreeMap<String, DeviceEntry> map = new TreeMap<>();
            AtomicReference<List<DeviceEntry>> primary = new AtomicReference<>();
            AtomicReference<List<DeviceEntry>> secondary = new AtomicReference<>();
            AtomicReference<List<DeviceEntry>> tertiary = new AtomicReference<>();
            AtomicReference<List<DeviceEntry>> quaternary = new AtomicReference<>();
            PlayFiController.getInstance().getDeviceLists(map, primary, tertiary, secondary, quaternary);
            List<DeviceEntry> list = primary.get();
            if (list != null) {
                return loadItems(list, true);
            }
        }
        return false;
    }

    /**
     * The pairing listener is removed before the session is released and the field nulled. Calling
     * again with no session does nothing.
     */
    final void stopMediaSessionInternal() {
        Logger.info("MediaSession", "stopMediaSessionInternal()");
        if (mediaSession != null) {
            PlayFiController.getInstance().removePairingEventListener(mediaSessionCallback);
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
    }

    /**
     * Only results 0 to 6 change the state; any other value leaves the zone as it is. Results 0
     * and 1 also restart the device search for the zone.
     */
    void updatePairingState(Zone zone) {
        switch (PlayFiController.getInstance()
                .dispatchRaw(PlayFiController.getInstance().zoneToIndex(zone), new Object[]{Integer.valueOf(3990765)})) {
            case 0:
                updateState(PlaybackEnums.State.SEARCHING_FOR_PLAYFI_DEVICES_STATE, false, zone);
                startDeviceSearch(PlayFiController.getInstance().zoneToIndex(zone));
                break;
            case 1:
                updateState(PlaybackEnums.State.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, false, zone);
                startDeviceSearch(PlayFiController.getInstance().zoneToIndex(zone));
                break;
            case 2:
                updateState(PlaybackEnums.State.ATTEMPTING_TO_PAIR_STATE, false, zone);
                break;
            case 3:
                updateState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, false, zone);
                break;
            case 4:
                updateState(PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE, false, zone);
                break;
            case 5:
                updateState(PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE, false, zone);
                break;
            case 6:
                updateState(PlaybackEnums.State.ZONE_NOT_PAIRED, false, zone);
                break;
            default:
                break;
        }
    }

    /**
     * context must be set. The value goes to the SDK's private preferences with apply, which
     * updates memory at once and writes to disk in the background.
     */
    void setPauseOnPhoneCall(boolean pause) {
        pauseOnPhoneCall = pause;
        SharedPreferences.Editor editor = context
                .getSharedPreferences("com.solrovia.playfi.sdk.preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("pauseOnPhoneCall", pauseOnPhoneCall);
        editor.apply();
    }

    Zone getActiveZone() {
        return activeZone;
    }

    /**
     * An explicitly set source type always wins. Without one, mms, mmsh and rtsp URIs count as
     * VTUNER_AUTOMATED_TEST and anything else as NO_MUSIC_SOURCE.
     */
    PlaybackSource getSourceType(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        if (zoneStates[index].sourceType != null) {
            return zoneStates[index].sourceType;
        }
        if (zoneStates[index].currentSong != null) {
            String songURI = zoneStates[index].currentSong.getSongURI();
            if (songURI != null
                    && (songURI.startsWith("mms://") || songURI.startsWith("mmsh://") || songURI.startsWith("rtsp://"))) {
                return PlaybackSource.VTUNER_AUTOMATED_TEST;
            }
        }
        return PlaybackSource.NO_MUSIC_SOURCE;
    }

    QualityLevel getQuality(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[index].quality;
    }

    boolean isForegroundServiceEnabled() {
        return foregroundServiceEnabled;
    }

    /**
     * Suspending stops the zone before the flag is set; resuming only clears the flag.
     */
    void setSuspended(boolean suspended, Zone zone) {
        if (suspended) {
            suspendZone(zone);
        }
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].suspended = suspended;
    }

    boolean isPauseAllowed(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].pauseAllowed;
    }

    private int getChannelSetting() {
        return channelSetting;
    }

    /**
     * Returns WAV for a null URI, and PCM or RTMP by prefix, without touching the per-zone cache.
     * Any other URI is probed once through the native player. The result is kept with the URI, so
     * asking again for the same URI skips the probe and sets songUriUnchanged.
     */
    private InputFormat detectInputFormat(String songUri, Zone zone) {
        if (songUri == null) {
            return InputFormat.INPUT_FORMAT_WAV;
        }
        if (songUri.startsWith("pipe:///")) {
            return InputFormat.INPUT_FORMAT_PCM;
        }
        if (songUri.startsWith("rtmp://")) {
            return InputFormat.INPUT_FORMAT_RTMP;
        }
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        InputFormat format = InputFormat.INPUT_FORMAT_MP3;
        String lastUri = zoneStates[index].lastSongUri;
        boolean cached = false;
        // Reuse the format detected for the same URI last time
        if (lastUri != null) {
            if (zoneStates[index].lastSongUri.equals(songUri)) {
                zoneStates[index].songUriUnchanged = true;
                format = zoneStates[index].lastInputFormat;
                cached = true;
            } else {
                zoneStates[index].songUriUnchanged = false;
            }
        }
        // Only one URI is remembered per zone, so alternating between two URIs probes on every
        // call.
        if (!cached) {
            zoneStates[index].lastSongUri = songUri;
            ZoneState state = zoneStates[index];
            format = InputFormat.fromValue(zoneStates[index].nativePlayer.checkType(index, songUri));
            state.lastInputFormat = format;
            zoneStates[index].inputFormatChecked = true;
        }
        return format;
    }

    /**
     * Text fields become null, labels become empty, and the type ids take the no-content and
     * no-source values. The cleared metadata is then published.
     */
    void resetMetadata(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        zoneStates[index].currentSong = null;
        zoneStates[index].pendingSong = null;
        zoneStates[index].artist = null;
        zoneStates[index].album = null;
        zoneStates[index].genre = null;
        zoneStates[index].title = null;
        zoneStates[index].artworkUrl = null;
        zoneStates[index].stationName = null;
        zoneStates[index].contentType = ContentType.NO_CONTENT.getValue();
        zoneStates[index].contentLabel = "";
        zoneStates[index].sourceTypeId = PlaybackSource.NO_MUSIC_SOURCE.getValue();
        zoneStates[index].sourceLabel = "";
        zoneStates[index].extraInfo = null;
        updateMetadata(index, false);
    }

    /**
     * Both branches can be called repeatedly. A receiver is created and registered only when none
     * exists, and unregistered only while registered.
     */
    void setScreenOffListening(boolean enabled) {
        Context appContext = context;
        if (appContext != null) {
            if (enabled) {
                if (screenOffReceiver == null) {
                    screenOffReceiver = new ScreenOffReceiver(this);
                    IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
                    screenOffReceiverRegistered = true;
                    context.registerReceiver(screenOffReceiver, filter);
                }
            } else {
                BroadcastReceiver receiver = screenOffReceiver;
                if (receiver != null && screenOffReceiverRegistered) {
                    screenOffReceiverRegistered = false;
                    appContext.unregisterReceiver(receiver);
                    screenOffReceiver = null;
                }
            }
        }
    }

    /**
     * Uses wall-clock time, so the result is meaningful only after startTimer, and clock changes
     * shift it.
     */
    long getElapsedTime() {
        return System.currentTimeMillis() - timerStart;
    }

    int getBufferSize() {
        return bufferSize;
    }

    private boolean isSecondaryModeEnabled() {
        return hasFlag(2);
    }

    private boolean isIHeartRadioSource(PlaybackSource source) {
        switch (source) {
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
                return true;
            default:
                return false;
        }
    }

    /**
     * The end-of-queue event is published before the state is cleared and the source reset. The
     * zone is left marked as transitioning.
     */
    void stopPlaybackOnEndOfPlaylist(Zone zone) {
        reportStatus("reset Metadata - stopPlaybackOnReachedEndOfPlaylist 1");
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        publishZoneUpdate(PlayerEvent.END_OF_PLAY_QUEUE, index);
        handleStateChange((Song) null, zone);
        resetSource(zone);
        setTransitioning(true, zone);
    }

    void setRepeatEnabled(boolean enabled, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].repeatEnabled = enabled;
    }

    private synchronized void startStreamingService() {
        if (isForegroundServiceEnabled()) {
            if (serviceIntent == null) {
                serviceIntent = new Intent(context, StreamingService.class);
            }
            context.startService(serviceIntent);
        }
    }

    /**
     * Media sessions need API level 21 or higher. Setup is posted to the handler rather than run
     * on the calling thread.
     */
    private void setupMediaSession() {
        if (mediaSessionEnabled && Build.VERSION.SDK_INT >= 21
                && !PlayFiController.getInstance().isMediaSessionDisabled()) {
            handler.post(new MediaSessionSetupRunnable(this));
        }
    }

    /**
     * The old state is read before the update, so teardown runs only on a change from enabled to
     * disabled. Disabling while already disabled does nothing.
     */
    void setListeningEnabled(boolean enabled) {
        boolean wasEnabled = isListeningEnabled();
        updateListeningEnabled(enabled);
        if (isListeningEnabled()) {
            if (currentItem == null) {
                loadFirstItem();
            }
            PlayFiController.getInstance().addSessionListener(sessionListener);
        } else if (wasEnabled) {
            PlayFiController.getInstance().removeSessionListener(sessionListener);
            clearCurrentItem();
            if (!playbackActive && (isPlaying(activeZone) || isPaused(activeZone))) {
                startPlayback(activeZone);
            }
        }
    }

    protected long getCurrentChunkTime(Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[index].nativePlayer.getCurrentChunkTimeGst(index);
    }
}
