package com.solrovia.playfi.sdk.player;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import androidx.core.content.ContextCompat;
import com.solrovia.playfi.sdk.controller.DeviceEntry;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import java.util.List;
import java.util.Map;

class PlayFiPlayer {
    private boolean controlsEnabled;
    private int playIconRes;
    private boolean lockScreenControls;
    private int pauseIconRes;
    private boolean receiversRegistered;
    private int nextIconRes;
    private boolean phoneListenerRegistered;
    private int previousIconRes;
    private int stopIconRes;
    private int closeIconRes;
    private int thumbUpIconRes;
    private int thumbDownIconRes;
    private Notification notification;
    private int thumbUpSelectedIconRes;
    Zone activeZone;
    private int thumbDownSelectedIconRes;
    private boolean sourceCheckEnabled;
    private int skipDisabledIconRes;
    boolean interruptedByCall;
    private int previousDisabledIconRes;
    private MediaSessionCompat mediaSession;
    private boolean mediaSessionActive;
    private MediaSessionCompat remoteMediaSession;
    private PairingEventListener pairingEventListener;
    private int notificationColor;
    long lastStateChangeTime;
    DeviceEntry currentItem;
    private Bitmap notificationArt;
    private boolean artworkPending;
    private BroadcastRunnable broadcastRunnable;
    boolean foregroundServiceStarted;
    private ArtworkLoadTask artworkTask;
    boolean notificationVisible;
    private PlayerStatus playerStatus;
    private ResultCallback resultCallback;
    private StatusLogger statusLogger;
    Context context;
    private int smallIconRes;
    private int largeIconRes;
    b.n.a.b_2 broadcastManager;
    private Map<PlaybackSource, Integer> sourceValues;
    private List<AudioSource> audioSources;
    private int defaultArtRes;
    private PowerManager.WakeLock screenWakeLock;
    private int playLabelRes;
    private PowerManager.WakeLock cpuWakeLock;
    private int pauseLabelRes;
    private WifiManager.WifiLock wifiLock;
    private int nextLabelRes;
    private TelephonyManager telephonyManager;
    private int previousLabelRes;
    private PhoneStateListener phoneStateListener;
    private int stopLabelRes;
    private BroadcastReceiver primaryReceiver;
    private int closeLabelRes;
    private BroadcastReceiver secondaryReceiver;
    private int thumbUpLabelRes;
    PendingIntent pendingIntent;
    private int thumbDownLabelRes;
    AlarmManager alarmManager;
    private int channelNameRes;
    private Intent serviceIntent;
    private int channelDescriptionRes;
    private Intent remoteStreamingIntent;
    private int titleRes;
    private int contentTextRes;
    private boolean wifiLockEnabled;
    private int tickerRes;
    private boolean cpuLockEnabled;
    private int accentColorRes;
    private boolean screenLockEnabled;
    private int backgroundColorRes;
    private int layoutRes;
    private int titleViewId;
    private int expandedLayoutRes;
    private int appNameRes;
    private final String channelId;
    private final String channelName;
    final Object stateLock;
    final Object notificationLock;
    boolean playbackRequested;
    int activeZoneCount;
    private int lastZoneIndex;
    private boolean releasing;
    private final PlayFiSessionListener sessionListener;
    private Handler handler;
    /**
     * Indexed by PlayFiController.zoneToIndex. Every per-zone accessor here indexes it without a
     * bounds check.
     */
    ZoneState[] zoneStates;
    private int artistViewId;
    private int albumArtViewId;
    private Class<?> activityClass;
    private long lastNotificationTime;
    final List<PlayerCallback> playerCallbacks;

    /**
     * Keeps a context and an intent together, so the send can be handed to a handler or another
     * thread and run later.
     */
    private static final class BroadcastRunnable implements Runnable {
        private final Context context;
        private final Intent intent;

        @Override
        public void run() {
            b.n.a.b_2.a(context).a(intent);
        }

        private BroadcastRunnable(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
    }

    /**
     * The listener is kept in a field because unregistering requires passing this same instance.
     * Only call-state changes are delivered to it.
     */
    private void registerPhoneStateListener() {
        this.telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
        this.phoneStateListener = new PhoneCallListener(this);
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Does nothing unless the service is enabled. The intent is created once and reused. On
     * Android 8 and later, a service started this way must call startForeground promptly, or the
     * system treats it as an error.
     */
    private synchronized void startRemoteStreamingService() {
        if (this.isServiceEnabled()) {
            if (this.remoteStreamingIntent == null) {
                this.remoteStreamingIntent = new Intent(this.context, RemoteSessionStreamingService.class);
            }

            if (this.statusLogger != null) {
                this.statusLogger.log("startTheRemoteStreamingService");
            }

            ContextCompat.startForegroundService(this.context, this.remoteStreamingIntent);
        }
    }

    /**
     * Runs only when source checking is enabled, on API 21 or later, and while the controller
     * reports no update available. The check is posted to the handler rather than run inline.
     */
    private void postSourceCheck() {
        if (this.sourceCheckEnabled && Build.VERSION.SDK_INT >= 21 && !PlayFiController.getInstance().isUpdateAvailable()) {
            this.handler.post(new SourceCheckRunnable(this));
        }
    }

    /**
     * Rebuilds the notification from the zone's current source, queued song and artwork. The
     * capability checks pass a null zone, so they describe the source as a whole. Every flag stays
     * false when no AudioSource matches the source type.
     */
    @SuppressLint({"NewApi"})
    private void refreshNotification(Zone zone) {
        PlaybackSource sourceType = this.getSourceType(zone);
        Song queuedItem = this.getQueuedItem(zone);
        Bitmap artWork = this.getArtwork(true, zone);
        AudioSource playbackSource = this.findSource(sourceType);
        String songName = null;
        String albumName = null;
        String artistName = null;
        if (queuedItem != null) {
            songName = queuedItem.getSongName();
            albumName = queuedItem.getAlbumName();
            artistName = queuedItem.getArtistName();
        }

        boolean hasMediaState = false;
        boolean hasZoneHandler = false;
        boolean reportsPairedState = false;
        boolean mediaStateIsHandler = false;
        boolean pairedStreaming = false;
        boolean zoneHandlerIsMediaHandler = false;
        boolean pairedPaused = false;
        if (playbackSource != null) {
            hasMediaState = playbackSource.hasMediaState((Zone)null);
            hasZoneHandler = playbackSource.hasZonePlaybackHandler((Zone)null);
            reportsPairedState = playbackSource.reportsPairedState();
            // getMediaState is consulted only when the source reports a media state.
            mediaStateIsHandler = hasMediaState ? this.getMediaState(zone) instanceof MediaHandler : false;
            // Paired streaming and paused states are queried only for sources that report them;
            // otherwise both stay false.
            if (reportsPairedState) {
                pairedStreaming = this.isPairedStreaming(zone);
                pairedPaused = this.isPairedPaused(zone);
            }

            if (hasZoneHandler) {
                zoneHandlerIsMediaHandler = this.getZonePlaybackHandler(zone, true) instanceof MediaHandler;
            }
        }

        this.buildNotification(sourceType, null, artWork, hasMediaState, hasZoneHandler, reportsPairedState, pairedStreaming, mediaStateIsHandler, zoneHandlerIsMediaHandler, pairedPaused, true, songName, albumName, artistName);
    }

    /**
     * Resets one zone's services, then clears state shared by all zones. clearZone runs before the
     * service cleanups, and playerBase.reset runs last. An exception from any step stops the rest
     * of this try block, including the reset, and is swallowed. The steps after the block still
     * run.
     */
    private void cleanUp(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

        try {
            this.clearZone(zoneIndex);
            if (this.zoneStates[zoneIndex].mediaBrowserService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Media Browser service");
                this.zoneStates[zoneIndex].mediaBrowserService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].pandoraService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Pandora service");
                this.zoneStates[zoneIndex].pandoraService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].dlnaService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for DLNA service");
                this.zoneStates[zoneIndex].dlnaService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].vtunerService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Vtuner service");
                this.zoneStates[zoneIndex].vtunerService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].qqMusicService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for QQMusic service");
                this.zoneStates[zoneIndex].qqMusicService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].kkBoxService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for KKBox service");
                this.zoneStates[zoneIndex].kkBoxService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].deezerService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Deezer service");
                this.zoneStates[zoneIndex].deezerService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].siriusXmService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for SiriusXm service");
                this.zoneStates[zoneIndex].siriusXmService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].googlePlayService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for GooglePlayMusic service");
                this.zoneStates[zoneIndex].googlePlayService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].rhapsodyService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Rhapsody service");
                this.zoneStates[zoneIndex].rhapsodyService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].iHeartRadioService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for IHeartRadio service");
                this.zoneStates[zoneIndex].iHeartRadioService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].tidalService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for TIDAL service");
                this.zoneStates[zoneIndex].tidalService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].amazonService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Amazon service");
                this.zoneStates[zoneIndex].amazonService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].jukeService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Juke service");
                this.zoneStates[zoneIndex].jukeService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].qobuzService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Qobuz service");
                this.zoneStates[zoneIndex].qobuzService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].tuneInService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for TuneIn service");
                this.zoneStates[zoneIndex].tuneInService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].plainService != null) {
                this.zoneStates[zoneIndex].plainService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].extraService != null) {
                this.zoneStates[zoneIndex].extraService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].externalService != null) {
                Logger.debug("sdk.singleton", "CleanUp called for External service");
                this.zoneStates[zoneIndex].externalService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].playerBase != null) {
                this.zoneStates[zoneIndex].playerBase.reset(zoneIndex);
            }
        } catch (Exception ignored) {
        }

        this.WaitForTheSongToEnd();
        this.postSourceCheck();

        try {
            ((NotificationManager)this.context.getSystemService("notification")).cancel(109901);
        } catch (Exception exception) {
            Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - Error trying to cancel our notification!", exception);
        }

        this.ClearTheSongArt();
        // Every zone, not only the one passed in, is switched to NO_MUSIC_SOURCE, and its old
        // value is kept in previousSource.
        for (ZoneState zoneState : this.zoneStates) {
            zoneState.previousSource = zoneState.currentSource;
            zoneState.currentSource = PlaybackSource.NO_MUSIC_SOURCE;
        }

        // Callbacks for all zones are dropped. A lastZoneIndex of -1 means no zone is current.
        this.playerCallbacks.clear();
        this.lastZoneIndex = -1;
    }

    /**
     * Reads from playerBase whenever cached is false and stores the result. It never sets cached
     * itself, so every call re-reads until other code marks the zone cached. playerBase must be
     * non-null on that path.
     */
    private int getChannels(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (!this.zoneStates[zoneIndex].cached) {
            this.zoneStates[zoneIndex].channels = this.zoneStates[zoneIndex].playerBase.getChannels(zoneIndex);
        }

        return this.zoneStates[zoneIndex].channels;
    }

    private AudioSource getPlaybackSource(Zone zone) {
        return this.findSource(this.getSourceType(zone));
    }

    private int getQueueIndex(Zone zone) {
        return this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].queueIndex;
    }

    private int getBitDepth(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (!this.zoneStates[zoneIndex].cached) {
            this.zoneStates[zoneIndex].depth = this.zoneStates[zoneIndex].playerBase.getDepth(zoneIndex);
        }

        return this.zoneStates[zoneIndex].depth;
    }

    /**
     * Returns 0 without touching the stored duration when the zone has no playerBase or
     * durationFlag is nonzero. SiriusXM radio asks its own service when one exists, and every
     * other source asks playerBase. Negative results are clamped and stored, so -1 becomes 0.
     */
    private int getDuration(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (this.zoneStates[zoneIndex].playerBase != null && this.zoneStates[zoneIndex].durationFlag == 0) {
            if (this.getSourceType(zone) == PlaybackSource.SIRIUSXM_RADIO && this.zoneStates[zoneIndex].siriusXmService != null) {
                this.zoneStates[zoneIndex].duration = this.zoneStates[zoneIndex].siriusXmService.getDuration(zone);
            } else {
                this.zoneStates[zoneIndex].duration = this.zoneStates[zoneIndex].playerBase.getDuration(zoneIndex);
            }

            if (this.zoneStates[zoneIndex].duration < 0) {
                this.zoneStates[zoneIndex].duration = 0;
            }

            return this.zoneStates[zoneIndex].duration;
        } else {
            return 0;
        }
    }

    /**
     * Returns a small multiplier chosen by codec. As a side effect it stores a separate size value
     * in bufferSizeFactor, and the two values differ. MP3, M4A and AAC return 1 and store 65536.
     * FLAC returns 2. Any other codec returns 4 and stores 65536. Example: FLAC at 96000 Hz from
     * an input that is not high-resolution AAC stores 262144 (four times 65536) and returns 2.
     * FLAC at 44100 Hz stores 65536 and still returns 2.
     */
    private int getBufferSizeFactor(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        PlaybackEnums.AudioCodec audioCodec = this.getAudioFormat(zone);
        switch(audioCodec) {
            case MP3:
            case M4A:
            case AAC:
                this.zoneStates[zoneIndex].bufferSizeFactor = 65536;
                return 1;
            case FLAC:
                // high sample rate FLAC gets the larger buffer
                if (this.zoneStates[zoneIndex].inputFormat != InputFormat.INPUT_FORMAT_HIGH_RESOLUTION_AAC && this.zoneStates[zoneIndex].sampleRate > 48000) {
                    this.zoneStates[zoneIndex].bufferSizeFactor = 262144;
                } else {
                    this.zoneStates[zoneIndex].bufferSizeFactor = 65536;
                }

                return 2;
            default:
                this.zoneStates[zoneIndex].bufferSizeFactor = 65536;
                return 4;
        }
    }

    /**
     * Follows the same caching rule as getChannels. The value goes to cachedSampleRate, which is a
     * different field from the sampleRate used by getBufferSizeFactor.
     */
    private int getSampleRate(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (!this.zoneStates[zoneIndex].cached) {
            this.zoneStates[zoneIndex].cachedSampleRate = this.zoneStates[zoneIndex].playerBase.getSampleRate(zoneIndex);
        }

        return this.zoneStates[zoneIndex].cachedSampleRate;
    }

    /**
     * Refreshes the device state before reading it, so the returned state is current as of this
     * call. It shares this instance's monitor with the other synchronized methods.
     */
    private synchronized PlaybackEnums.State getStreamInfo(Zone zone) {
        this.updateDeviceState(zone);
        return this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].state;
    }

    /**
     * Runs once per reconnect, because clearing reconnectPending stops a second call from
     * overwriting seekPosition with the zeroed position. Example: currentPosition 73000 becomes
     * seekPosition 73000, currentPosition becomes 0 and seekOnReconnect becomes true.
     */
    final void seekIfReconnected(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (this.zoneStates[zoneIndex].reconnectPending) {
            Logger.info("temp3", "seekIfReconnectedToLocalMedia!!");
            this.zoneStates[zoneIndex].reconnectPending = false;
            this.zoneStates[zoneIndex].seekOnReconnect = true;
            this.zoneStates[zoneIndex].seekPosition = this.zoneStates[zoneIndex].currentPosition;
            this.zoneStates[zoneIndex].currentPosition = 0;
        }

    }

    /**
     * Starts output for the zone's current item and returns whether it started. getCurrentItem
     * must not return null, since its URI is read without a check. The failure paths sleep on the
     * calling thread for 5 s or 2 s, so this must not run on the main thread.
     */
    private boolean start2(Zone zone) {
        InputFormat inputFormat = InputFormat.INPUT_FORMAT_MP3;
        PlaybackSource sourceType = this.getSourceType(zone);
        boolean started;
        // Local media is format-detected but loads no album art. On failure it neither waits nor
        // clears the playback flag.
        if (sourceType == PlaybackSource.LOCAL_MEDIA) {
            Song song = this.getCurrentItem(zone);
            Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - start() - about to call checkType() on file: file://" + song.getSongURI());
            InputFormat detectedFormat = this.detectInputFormat(song.getSongURI(), zone);
            started = this.startOutputHost(song.getSongURI(), detectedFormat, zone);
            if (started) {
                this.onSourceStarted(zone);
            }

            return started;
        } else if (sourceType == PlaybackSource.DLNA_MEDIA || sourceType == PlaybackSource.QQMUSIC_MEDIA || sourceType == PlaybackSource.KKBOX_TRACK || sourceType == PlaybackSource.KKBOX_RADIO || sourceType == PlaybackSource.VTUNER_RADIO || sourceType == PlaybackSource.VTUNER_PODCAST || sourceType == PlaybackSource.VTUNER_AUTOMATED_TEST || sourceType == PlaybackSource.DEEZER_TRACK || sourceType == PlaybackSource.DEEZER_ARTIST || sourceType == PlaybackSource.DEEZER_RADIO || sourceType == PlaybackSource.GOOGLE_PLAY_MEDIA || sourceType == PlaybackSource.RHAPSODY_TRACK || sourceType == PlaybackSource.RHAPSODY_RADIO || sourceType == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO || sourceType == PlaybackSource.IHEARTRADIO_CUSTOM_TALK || sourceType == PlaybackSource.IHEARTRADIO_LIVE_RADIO || sourceType == PlaybackSource.IHEARTRADIO_PLAYLIST || sourceType == PlaybackSource.TIDAL_MEDIA || sourceType == PlaybackSource.AMAZON_TRACK || sourceType == PlaybackSource.AMAZON_RADIO || sourceType == PlaybackSource.JUKE_TRACK || sourceType == PlaybackSource.JUKE_RADIO || sourceType == PlaybackSource.QOBUZ_TRACK || sourceType == PlaybackSource.TUNEIN_PODCAST || sourceType == PlaybackSource.TUNEIN_STATION || sourceType == PlaybackSource.SOUNDMACHINE_MEDIA || sourceType == PlaybackSource.EXTERNAL_STREAMING_MEDIA || sourceType == PlaybackSource.RADIODOTCOM_PODCAST || sourceType == PlaybackSource.RADIODOTCOM_STATION) {
            Song song = this.getCurrentItem(zone);
            Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - start() - about to call checkType() on file: file://" + song.getSongURI());
            InputFormat detectedFormat = this.detectInputFormat(song.getSongURI(), zone);
            started = this.startOutputHost(song.getSongURI(), detectedFormat, zone);
            if (started) {
                this.runInBackground(song.getAlbumArtURI(), zone);
                this.onSourceStarted(zone);
            } else {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException interrupted) {
                    Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Thread Interrupted");
                }

                // A vTuner radio failure resets metadata and moves the zone to
                // paired-not-streaming. It returns before applyPlaybackFlag is called.
                if (sourceType == PlaybackSource.VTUNER_RADIO) {
                    this.reportStatus("reset Metadata - setOutput - VTUNER_RADIO");
                    this.handleStateChange((Song)null, zone);
                    this.setSystemState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, true, zone);
                    return false;
                }

                this.applyPlaybackFlag(false, zone);
            }

            return started;
        } else {
            // The remaining sources are not format-detected. MP3 is assumed unless the source is
            // SiriusXM, which uses the HLS format.
            if (sourceType == PlaybackSource.SIRIUSXM_RADIO || sourceType == PlaybackSource.SIRIUSXM_EPISODE) {
                inputFormat = InputFormat.INPUT_FORMAT_HLS_SXM;
            }

            Song song = this.getCurrentItem(zone);
            if (song.getSongURI() != null) {
                // an expired stream url is marked with this host; a new one has to be fetched
                if (song.getSongURI().contains("invalid.pandora.com")) {
                    Logger.error("sdk.singleton", "PlayFiPlayerSingleton - the url contained 'invalid.pandora.com' so, going to attempt to retrieve a new url, etc...");

                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException interrupted) {
                        Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Thread Interrupted");
                    }

                    this.applyPlaybackFlag(false, zone);
                    return false;
                }

                started = this.startOutputHost(song.getSongURI(), inputFormat, zone);
                if (started) {
                    this.runInBackground(song.getAlbumArtURI(), zone);
                    this.onSourceStarted(zone);
                } else {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException interrupted) {
                        Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Thread Interrupted");
                    }

                    this.applyPlaybackFlag(false, zone);
                }
            } else {
                // A null URI fails at once, with no wait and no change to the playback flag.
                started = false;
            }

            return started;
        }
    }

    /**
     * Returns early before the context is set. Otherwise it stops the remote service and then
     * schedules a source check.
     */
    void refreshSession() {
        if (this.context == null) {
            return;
        }

        this.stopRemoteService();
        this.postSourceCheck();
    }

    /**
     * Releases any screen lock held from an earlier call before making a new one. Repeated calls
     * therefore leave this instance holding a single screen wake lock.
     */
    synchronized void acquireWakeLock() {
        if (this.screenWakeLock != null && this.screenWakeLock.isHeld()) {
            this.screenWakeLock.release();
        }

        PowerManager powerManager = (PowerManager)this.context.getSystemService("power");
        // FULL_WAKE_LOCK | ACQUIRE_CAUSES_WAKEUP | ON_AFTER_RELEASE
        this.screenWakeLock = powerManager.newWakeLock(805306394, "com.solrovia.playfi.sdk.uniquewakelock");
        if (!this.screenWakeLock.isHeld()) {
            this.screenWakeLock.acquire();
        } else {
            this.screenWakeLock.release();
            this.screenWakeLock = powerManager.newWakeLock(805306394, "com.solrovia.playfi.sdk.uniquewakelock");
            this.screenWakeLock.acquire();
        }

    }

    /**
     * Does nothing until context is set. Flag 1 is PARTIAL_WAKE_LOCK, which keeps the CPU running
     * while the screen is off.
     */
    synchronized void acquireCpuAndWifiLocks() {
        if (this.context != null) {
            PowerManager powerManager = (PowerManager)this.context.getSystemService("power");
            if (this.cpuWakeLock == null) {
                this.cpuWakeLock = powerManager.newWakeLock(1, "com.solrovia.playfi.sdk.uniquecpulock");
            }

            // A held CPU lock is replaced rather than acquired again. Repeated calls therefore do
            // not stack acquisitions that would each need a release.
            if (this.cpuWakeLock.isHeld()) {
                this.cpuWakeLock.release();
                this.cpuWakeLock = powerManager.newWakeLock(1, "com.solrovia.playfi.sdk.uniquecpulock");
            }

            this.cpuWakeLock.acquire();
            WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
            if (wifiManager == null) {
                wifiManager = (WifiManager)this.context.getSystemService("wifi");
            }

            if (wifiManager != null) {
                if (this.wifiLock == null) {
                    // WIFI_MODE_FULL_HIGH_PERF
                    this.wifiLock = wifiManager.createWifiLock(3, "com.solrovia.playfi.sdk.uniquewifilock");
                }

                if (this.wifiLock != null) {
                    // Acquiring only when the lock is not held keeps the Wi-Fi lock at one
                    // acquisition across repeated calls.
                    if (!this.wifiLock.isHeld()) {
                        this.wifiLock.acquire();
                    }

                    Logger.verbose("temp4", "PlayFiPlayerSingleton - takeWiFiWakeLocks - Wifi Lock held? " + this.wifiLock.isHeld());
                }
            }
        }

    }

    /**
     * Sends the raw command only while an update is pending for the zone, and reports whether it
     * was sent.
     */
    boolean sendCommand(Zone zone) {
        if (isUpdatePending(zone)) {
            int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
            PlayFiController.getInstance().dispatchRaw(zoneIndex, new Object[]{Integer.valueOf(8459021)});
            return true;
        } else {
            return false;
        }
    }

    synchronized void markPrepared(Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].prepared = true;
    }

    /**
     * Loads and scales album art for one entry off the main thread, then applies it on the main
     * thread when done.
     */
    private final class ArtworkLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final DeviceEntry entry;

        ArtworkLoadTask(DeviceEntry entry) {
            this.entry = entry;
        }

        String getArtUrl() {
            return this.entry.getAlbumArtUrl();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String artUrl = this.entry.getAlbumArtUrl();
            // Returns null when the entry has no art, has no URL, or its bitmap fails to load.
            if (this.entry.hasAlbumArt() && artUrl != null) {
                Bitmap bitmap = PlayFiPlayer.this.loadBitmap(artUrl);
                if (bitmap != null) {
                    return PlayFiPlayer.this.scaleAlbumArt(bitmap, PlaybackSource.fromId(this.entry.getSourceId()));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Updates the notification only while an item is current and a bitmap was loaded.
            // artworkTask is cleared in every case, including failure.
            if (PlayFiPlayer.this.currentItem != null && bitmap != null) {
                PlayFiPlayer.this.updateNotification2(this.entry, bitmap);
            }

            PlayFiPlayer.this.artworkTask = null;
        }
    }


}
