package com.solrovia.playfi.sdk.player;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.VolumeProviderCompat;
import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.DelegatingTrustManager;
import com.solrovia.playfi.sdk.controller.ErrorCallbackListener;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SessionController;
import com.solrovia.playfi.sdk.controller.SessionResource;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Single instance of the PlayFi media player, shared by the SDK's public APIs.
 * PlayFiPlayer keeps the playback state of each zone and drives the
 * media sessions and the playback notification from it.
 * Manages dispatch and coordination of multiple streaming sources.
 * <p>
 * Per-zone state lives in zoneStates, indexed through PlayFiController.zoneToIndex. Every method
 * taking a Zone relies on that index being in range.
 */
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
    PlayFiSession currentItem;
    private Bitmap notificationArt;
    private boolean artworkPending;
    private BroadcastRunnable broadcastRunnable;
    boolean foregroundServiceStarted;
    private ArtworkLoadTask artworkTask;
    boolean notificationVisible;
    private PlayerStatus playerStatus;
    private ResultCallback resultCallback;
    private StatusLogger statusLogger;

    /** Context for which this singleton is initiated */
    Context context;
    private int smallIconRes;
    private int largeIconRes;
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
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
    private String channelId;
    private String channelName;
    final Object stateLock;
    Object notificationLock;
    boolean playbackRequested;
    int activeZoneCount;
    private int lastZoneIndex;
    private boolean releasing;
    private final PlayFiSessionListener sessionListener;

    /*
     * Status Internals
     */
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
    List<PlayerCallback> playerCallbacks;

    private static final String TAG = "sdk.singleton";
    private final String PREFIX = "PlayFiPlayerSingleton - ";

    /**
     * Threshold in seconds. Below it, playCurrent restarts a track from the beginning; at or above
     * it, the track loads with restart off.
     */
    private static final int BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS = 3;
    /**
     * Same kind of threshold, used for deferred (PendingPlaceholder) sources and for Amazon. Its
     * value currently matches the background threshold.
     */
    private static final int SOURCE_PRELOAD_TIME_OUT_SECONDS = 3;

    private final Object synchronizationObject = new Object();

    private MediaSessionCompat alexaMediaSession;

    private boolean paused;
    private boolean initialized;
    private boolean registered;

    Zone currentSource;
    long lastUpdateTime;
    private Bitmap artwork;
    private boolean serviceRunning;
    private Logger logger;
    private int bufferCount;

    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcaster;

    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock secondaryWakeLock;
    private int errorCount;
    private BroadcastReceiver headsetReceiver;
    private int trackCount;

    private BroadcastReceiver receiver;
    private Intent intent;

    private boolean active;
    /**
     * Gates the screen wake lock and the screen-off receiver in updateHoldingOfLocks.
     */
    private boolean active2;
    private boolean foreground;
    private int inputType;
    boolean autoResume;
    int currentIndex;
    private int pendingIndex;

    private boolean stopRequested;
    private int previousIndex;

    /*
     * Item Status
     */
    private int activeZoneIndex;
    private Class<?> serviceClass;
    private long creationTime;
    final List<PlayerCallback> listeners;
    private boolean restartRequested;
    private boolean ended;
    private boolean mediaSessionEnabled;
    private boolean foregroundServiceEnabled;
    private PairingEventListener mediaSessionCallback;
    boolean playbackActive;
    private ResultCallback deviceCallback;
    private int gainIndex;
    LocalBroadcastManager localBroadcastManager;
    private int eqPreset;
    private PowerManager.WakeLock partialWakeLock;
    private int channelSetting;
    private BroadcastReceiver screenOffReceiver;
    private BroadcastReceiver notificationButtonReceiver;
    PendingIntent alarmIntent;
    private Intent activityIntent;

    private boolean pauseOnPhoneCall;
    private boolean inForeground;
    private boolean screenOffReceiverRegistered;
    private int bufferSize;
    private int retryCount;

    private String logTag;

    final Object lock;
    boolean started;
    private int opusEncodingComplexity;
    private int sampleRate;
    private int channelCount;
    private long timerStart;

    private boolean configured;

    private int podcastPrimaryValue;

    private int podcastSecondaryValue;

    private int flags;

    private BitmapLoadTask bitmapLoadTask;

    private Map<PlaybackSource, Integer> sourcePositions;

    private BroadcastReceiver notificationReceiver;

    private int pendingCount;

    private boolean keepScreenOn;

    private int baseValue;

    private int primaryValue;

    private int secondaryValue;

    private int primaryResource;

    private String primaryLabel;

    private String secondaryLabel;

    private boolean ready;

    private int secondaryResource;

    private int tertiaryResource;

    private Class<?> launchClass;

    private long timestamp;
    private int radioStreamTimeout;
    private boolean notificationsEnabled;
    private int podcastIdleTimeout;
    private boolean notificationShown;
    private int retryIndex;
    private int iHeartRadioSkipLimit;
    private int skipLimit;
    private int defaultIdleTimeout;
    private int primaryIndex;
    private int defaultStreamTimeout;
    private int defaultRetryTimeout;
    private int defaultSourceVolume;
    private int liveRadioIdleTimeout;

    /*
     * Constants
     */
    private String actionPrefix;
    private String actionName;
    private int latency;
    private boolean deferredFlag;
    private PlayFiSessionListener commandQueue;
    private int defaultTitleResId;
    private int notificationIconResId;
    private boolean serviceStarted;

    private int radioVolume;
    private int notificationLayoutId;
    private int notificationIconId;
    private int subtitleViewId;
    private int playButtonViewId;
    private int pauseButtonViewId;
    private int nextButtonViewId;
    private int previousButtonViewId;
    private BitmapLoadTask albumArtTask;
    private Map<PlaybackSource, Integer> indexByType;
    private BroadcastReceiver broadcastReceiver;
    private int defaultVolumeOverride;
    private boolean alarmScheduled;
    private boolean released;
    private int closeButtonViewId;
    private String notificationChannelId;
    private String notificationChannelName;
    private int placeholderArtId;
    private Class<?> notificationActivityClass;
    List<PlayerCallback> callbacks;
    boolean enabled;
    int activeIndex;
    private static final int ONE_SECOND = 1000;
    private boolean pending;
    private int bitrate;
    private boolean suspended;
    private int durationMs;
    private boolean attached;
    private int positionMs;
    private int maxRetries;
    private int defaultVolume;
    private int legacySetting;
    private int errorCode;
    private int alternateColor;
    private int fastForwardStep;
    private int resultHandler;
    long id;
    PlayFiSession session;
    private List<PlayerComponent> playerComponents;
    private int defaultColor;
    private int bitDepthValue;
    private int bitDepth;
    private int secondaryRetryCount;
    private int previousSource;
    private int pendingState;
    private int quality;
    private int retryDelay;
    private int lastPosition;
    private boolean muted;
    private int spareSetting;
    private int fadeLevel;
    private int bufferedCount;
    private int reservedSetting;
    private int requestCount;
    Object lock2;
    private StatusLogger errorListener;
    boolean listening;
    private ResultCallback player;
    private int retryLimit;
    /**
     * Besides its name, this flag tracks whether the receiver is registered, and
     * cancelPendingWakeups clears it when unregistering.
     */
    private boolean buffering;

	private final static int STATE_SESSION_PLAYING          = 0x00000002;

	private static final int TRACK_UPDATE_DELAY_MS = 150;

	private boolean mIsPlayerActive;
	private int mPreviousIconRes;
	private boolean mIsPlayerBuffering;
	private int mPreviousDisabledIconRes;
	private boolean mIsSongPlayingFlag;
	private int mNextIconRes;
	private int mNextDisabledIconRes;
	private int mPlayIconRes;
	private int mPauseIconRes;
	private int mPlayDisabledIconRes;
	private Notification mNotification;
	private int mPauseDisabledIconRes;
	private int mStopIconRes;
	private MediaSessionCompat mLocalPlayerMediaSession;
	private MediaSessionCompat mAlexaMediaSession;

	// metadata
	PlayFiSession mNowPlayingItem;
	private Bitmap mOverlayArt;
	private boolean mIsArtworkAvailable;
	private BroadcastRunnable mBroadcastRunnable;
	boolean mIgnorePauseFlag;
	private ArtworkLoadTask mArtworkLoadTask;
	boolean mECSPlayerCreated;
	private SessionController mSessionController;
	private ErrorCallbackListener mErrorCallbackListener;
	Context mContext;
	androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcaster;
	private List<AudioSource> mAudioSources;
	private PowerManager.WakeLock mWakeLock;
	private PowerManager.WakeLock mScreenWakeLock;
	private WifiManager.WifiLock mWifiLock;
	private int mCloseIconRes;
	private int mSmallIconRes;
	private int mLargeIconRes;
	private BroadcastReceiver mHeadsetLocalReceiver;
	private BroadcastReceiver mLocalReceiver;
	private int mShuffleIconRes;
	PendingIntent mUpdateAlarmIntent;
	AlarmManager mUpdateAlarmMgr;
	private Intent mIntent;
	private Intent mServiceIntent;
	private boolean mIsLoggedIn;
	private boolean mIsRetry;
	private int mRepeatIconRes;
	private int mNotificationColor;
	private String mLogTag;
	private String mActionPrefix;
	boolean mIsSeekAvailable;
	int mLastSeekToTimeInSec;
	private Handler mHandler;
	ZoneState[] mZones;
	private int mNotificationBackgroundColor;
	private int mNotificationLayoutRes;
	private Class<?> mActivityClass;
	private long mInitializationTimestamp;
	List<PlayerCallback> mCallbacks;

    /**
     * Keeps a context and an intent together, so the send can be handed to a handler or another
     * thread and run later.
     * Kept in a field so clearCurrentItem can remove it from the handler before it runs.
     * Static so a pending delayed post holds no reference to the player.
     */
    private static final class BroadcastRunnable implements Runnable {
        private final Context context;
        private final Intent intent;

        @Override
        public void run() {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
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
                this.statusLogger.logMessage("startTheRemoteStreamingService");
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

            if (this.zoneStates[zoneIndex].pandoraSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Pandora service");
                this.zoneStates[zoneIndex].pandoraSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].dlnaSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for DLNA service");
                this.zoneStates[zoneIndex].dlnaSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].vtunerSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Vtuner service");
                this.zoneStates[zoneIndex].vtunerSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].qqMusicSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for QQMusic service");
                this.zoneStates[zoneIndex].qqMusicSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].kkboxSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for KKBox service");
                this.zoneStates[zoneIndex].kkboxSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].deezerSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Deezer service");
                this.zoneStates[zoneIndex].deezerSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].siriusXmSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for SiriusXm service");
                this.zoneStates[zoneIndex].siriusXmSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].googlePlaySource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for GooglePlayMusic service");
                this.zoneStates[zoneIndex].googlePlaySource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].rhapsodySource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Rhapsody service");
                this.zoneStates[zoneIndex].rhapsodySource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].iheartRadioSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for IHeartRadio service");
                this.zoneStates[zoneIndex].iheartRadioSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].tidalSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for TIDAL service");
                this.zoneStates[zoneIndex].tidalSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].amazonSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Amazon service");
                this.zoneStates[zoneIndex].amazonSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].jukeSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Juke service");
                this.zoneStates[zoneIndex].jukeSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].qobuzSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for Qobuz service");
                this.zoneStates[zoneIndex].qobuzSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].tuneInSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for TuneIn service");
                this.zoneStates[zoneIndex].tuneInSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].plainService != null) {
                this.zoneStates[zoneIndex].plainService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].extraService != null) {
                this.zoneStates[zoneIndex].extraService.cleanUp();
            }

            if (this.zoneStates[zoneIndex].externalStreamingSource != null) {
                Logger.debug("sdk.singleton", "CleanUp called for External service");
                this.zoneStates[zoneIndex].externalStreamingSource.cleanUp();
            }

            if (this.zoneStates[zoneIndex].nativeStreamer != null) {
                this.zoneStates[zoneIndex].nativeStreamer.reset(zoneIndex);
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
        this.listeners.clear();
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
            this.zoneStates[zoneIndex].channels = this.zoneStates[zoneIndex].nativeStreamer.getChannels(zoneIndex);
        }

        return this.zoneStates[zoneIndex].channels;
    }

    private AudioSource getPlaybackSource(Zone zone) {
        return this.findSource(this.getSourceType(zone));
    }

    int getQueueIndex(Zone zone) {
        return this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].queueIndex;
    }

    private int getBitDepth(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (!this.zoneStates[zoneIndex].cached) {
            this.zoneStates[zoneIndex].depth = this.zoneStates[zoneIndex].nativeStreamer.getDepth(zoneIndex);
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
        if (this.zoneStates[zoneIndex].nativeStreamer != null && this.zoneStates[zoneIndex].durationFlag == 0) {
            if (this.getSourceType(zone) == PlaybackSource.SIRIUSXM_RADIO && this.zoneStates[zoneIndex].siriusXmSource != null) {
                this.zoneStates[zoneIndex].duration = this.zoneStates[zoneIndex].siriusXmSource.getDuration(zone);
            } else {
                this.zoneStates[zoneIndex].duration = this.zoneStates[zoneIndex].nativeStreamer.getDuration(zoneIndex);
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
        PlaybackEnums.Codec audioCodec = this.getCodec(zone);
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
            this.zoneStates[zoneIndex].cachedSampleRate = this.zoneStates[zoneIndex].nativeStreamer.getSampleRate(zoneIndex);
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
     * Loads and scales album art off the main thread. The result goes to the notification on the
     * main thread.
     */
    private final class ArtworkLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final PlayFiSession track;
        ArtworkLoadTask(PlayFiSession playFiSession) {
            this.track = playFiSession;
        }

        String getArtUrl() {
            return track.getAlbumArtUrl();
        }

        @Override
        protected Bitmap doInBackground(Void... unused) {
            // Returns null when the track has no art, has no URL, or the fetch yields nothing. A
            // fetched image is scaled according to the track's source type.
            Bitmap bitmap = null;
            String artUrl = track.getAlbumArtUrl();
            if (track.hasAlbumArt() && (artUrl != null)) {
                bitmap = loadBitmap(artUrl);
                if (bitmap != null) {
                    bitmap = scaleAlbumArt(bitmap, PlaybackSource.fromId(track.getSourceId()));
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The notification is updated only while a session item is current and an image was
            // loaded. The task reference is cleared either way so the next loadArtwork starts a
            // new task.
            if ((currentItem != null) && (bitmap != null)) {
                updateNotification2(track, bitmap);
            }
            artworkTask = null;
        }
    }

    private static class SingletonHolder {
        private static PlayFiPlayer INSTANCE = new PlayFiPlayer();
    }

    /**
     * Reloads the zone's current source after an interruption and returns whether a load call
     * reported success. It stays false when the source type matches no branch, the source object
     * is null, the zone is not playing, or the source is only deferred. LOCAL_MEDIA, DLNA_MEDIA
     * and GOOGLE_PLAY_MEDIA reload without checking isZonePlaying; every other type requires the
     * zone to be playing.
     */
    boolean playCurrent(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        boolean returnValue = false;
        if (getSourceType(zone) == PlaybackSource.LOCAL_MEDIA) {
            if (zoneStates[zoneIndex].localMediaSource != null) {
                // Local media always reloads from the beginning, whatever the playback position.
                returnValue = zoneStates[zoneIndex].localMediaSource.load(PlaybackSource.LOCAL_MEDIA, true, zone);
            }

        } else if (getSourceType(zone) == PlaybackSource.DLNA_MEDIA) {
            if (zoneStates[zoneIndex].dlnaSource != null) {
                //If we are within the first couple of seconds of a background session, then start it from the beginning
                if (getPlaybackPositionSeconds(zone) < BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS) {
                    returnValue = zoneStates[zoneIndex].dlnaSource.load(PlaybackSource.DLNA_MEDIA, true, zone);
                } else {
                    returnValue = zoneStates[zoneIndex].dlnaSource.load(PlaybackSource.DLNA_MEDIA, false, zone);
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.QQMUSIC_MEDIA) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].queue != null) {
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].qqMusicSource != null) {
                    //If we are within the first couple of seconds of a background session, then start it from the beginning
                    if (getPlaybackPositionSeconds(zone) < BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS) {
                        returnValue = zoneStates[zoneIndex].qqMusicSource.load(PlaybackSource.QQMUSIC_MEDIA, true, zone);
                    } else {
                        returnValue = zoneStates[zoneIndex].qqMusicSource.load(PlaybackSource.QQMUSIC_MEDIA, false, zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.KKBOX_TRACK) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].queue != null) {
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].kkboxSource != null) {
                    returnValue = zoneStates[zoneIndex].kkboxSource.load(PlaybackSource.KKBOX_TRACK, true, zone);
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.DEEZER_TRACK || getSourceType(zone) == PlaybackSource.DEEZER_ARTIST) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                // The queue is copied before the zone's queue is cleared and nulled, so it can be
                // restored if the source is only deferred. If deezerSource is null, the copy is
                // dropped and the zone's queue stays null.
                ArrayList<Song> resumeFlavorQueue = new ArrayList<>();
                if (zoneStates[zoneIndex].queue != null) {
                    resumeFlavorQueue.addAll(zoneStates[zoneIndex].queue);
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].deezerSource != null) {
                    if (zoneStates[zoneIndex].deezerSource.getAudioSource(getSourceType(zone), zone) instanceof PendingPlaceholder) {
                        //A deferred source is loaded now, from the beginning while still early in the track.
                        returnValue = zoneStates[zoneIndex].deezerSource.load(getSourceType(zone), getPlaybackPositionSeconds(zone) < SOURCE_PRELOAD_TIME_OUT_SECONDS, zone);
                    } else {
                        // This is the deferred path for a source that is not a PendingPlaceholder.
                        // The zone is flagged deferred, the saved queue is restored, and the
                        // position timer is started, while returnValue stays false.
                        setSourceDeferredFlag(true, zone);
                        zoneStates[zoneIndex].queue = resumeFlavorQueue;
                        startTimer(zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.GOOGLE_PLAY_MEDIA) {
            setSourceDeferredFlag(false, zone);
            if (zoneStates[zoneIndex].queue != null) {
                zoneStates[zoneIndex].queue.clear();
                zoneStates[zoneIndex].queue = null;
            }
            if (zoneStates[zoneIndex].googlePlaySource != null) {
                //If we are within the first couple of seconds of a background session, then start it from the beginning
                if (getPlaybackPositionSeconds(zone) < BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS) {
                    returnValue = zoneStates[zoneIndex].googlePlaySource.load(PlaybackSource.GOOGLE_PLAY_MEDIA, true, zone);
                } else {
                    returnValue = zoneStates[zoneIndex].googlePlaySource.load(PlaybackSource.GOOGLE_PLAY_MEDIA, false, zone);
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.DROPBOX_MEDIA) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].queue != null) {
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].dropboxSource != null) {
                    //If we are within the first couple of seconds of a background session, then start it from the beginning
                    if (getPlaybackPositionSeconds(zone) < BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS) {
                        returnValue = zoneStates[zoneIndex].dropboxSource.load(PlaybackSource.DROPBOX_MEDIA, true, zone);
                    } else {
                        returnValue = zoneStates[zoneIndex].dropboxSource.load(PlaybackSource.DROPBOX_MEDIA, false, zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.RHAPSODY_TRACK || getSourceType(zone) == PlaybackSource.RHAPSODY_RADIO) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].queue != null) {
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].rhapsodySource != null) {
                    //Restart from the beginning only within the first seconds of the track.
                    if (getPlaybackPositionSeconds(zone) < BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS) {
                        returnValue = zoneStates[zoneIndex].rhapsodySource.load(getSourceType(zone), true, zone);
                    } else {
                        returnValue = zoneStates[zoneIndex].rhapsodySource.load(getSourceType(zone), false, zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO || getSourceType(zone) == PlaybackSource.IHEARTRADIO_LIVE_RADIO || getSourceType(zone) == PlaybackSource.IHEARTRADIO_PLAYLIST) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].queue != null) {
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].iheartRadioSource != null) {
                    //If we are within the first couple of seconds of a background session, then start it from the beginning
                    if (getPlaybackPositionSeconds(zone) < BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS) {
                        returnValue = zoneStates[zoneIndex].iheartRadioSource.load(getSourceType(zone), true, zone);
                    } else {
                        returnValue = zoneStates[zoneIndex].iheartRadioSource.load(getSourceType(zone), false, zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].iheartRadioSource != null) {
                    //Reload the talk source.
                    returnValue = zoneStates[zoneIndex].iheartRadioSource.load(getSourceType(zone), true, zone);
                    // Unlike the other branches, this one leaves the queue as it is. The load
                    // result is still returned, even though the zone is then marked deferred and
                    // the timer started.
                    setSourceDeferredFlag(true, zone);
                    startTimer(zone);
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.TIDAL_MEDIA) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                ArrayList<Song> resumeFlavorQueue = new ArrayList<>();
                if (zoneStates[zoneIndex].queue != null) {
                    resumeFlavorQueue.addAll(zoneStates[zoneIndex].queue);
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].tidalSource != null) {
                    if (zoneStates[zoneIndex].tidalSource.getAudioSource(PlaybackSource.TIDAL_MEDIA, zone) instanceof PendingPlaceholder) {
                        //A deferred source is loaded now, from the beginning while still early in the track.
                        returnValue = zoneStates[zoneIndex].tidalSource.load(PlaybackSource.TIDAL_MEDIA, getPlaybackPositionSeconds(zone) < SOURCE_PRELOAD_TIME_OUT_SECONDS, zone);
                    } else {
                        setSourceDeferredFlag(true, zone);
                        zoneStates[zoneIndex].queue = resumeFlavorQueue;
                        startTimer(zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.AMAZON_TRACK || getSourceType(zone) == PlaybackSource.AMAZON_RADIO) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].queue != null) {
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].amazonSource != null) {
                    // This uses the preload constant rather than the background one. Both are 3,
                    // so the cut-off is the same as in the other branches.
                    if (getPlaybackPositionSeconds(zone) < SOURCE_PRELOAD_TIME_OUT_SECONDS) {
                        returnValue = zoneStates[zoneIndex].amazonSource.load(getSourceType(zone), true, zone);
                    } else {
                        returnValue = zoneStates[zoneIndex].amazonSource.load(getSourceType(zone), false, zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.JUKE_TRACK || getSourceType(zone) == PlaybackSource.JUKE_RADIO) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                ArrayList<Song> resumeFlavorQueue = new ArrayList<>();
                if (zoneStates[zoneIndex].queue != null) {
                    resumeFlavorQueue.addAll(zoneStates[zoneIndex].queue);
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].jukeSource != null) {
                    if (zoneStates[zoneIndex].jukeSource.getAudioSource(getSourceType(zone), zone) instanceof PendingPlaceholder) {
                        //A deferred source is loaded now, from the beginning while still early in the track.
                        returnValue = zoneStates[zoneIndex].jukeSource.load(getSourceType(zone), getPlaybackPositionSeconds(zone) < SOURCE_PRELOAD_TIME_OUT_SECONDS, zone);
                    } else {
                        setSourceDeferredFlag(true, zone);
                        zoneStates[zoneIndex].queue = resumeFlavorQueue;
                        startTimer(zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.QOBUZ_TRACK) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                ArrayList<Song> resumeFlavorQueue = new ArrayList<>();
                if (zoneStates[zoneIndex].queue != null) {
                    resumeFlavorQueue.addAll(zoneStates[zoneIndex].queue);
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].qobuzSource != null) {
                    if (zoneStates[zoneIndex].qobuzSource.getAudioSource(getSourceType(zone), zone) instanceof PendingPlaceholder) {
                        //A deferred source is loaded now, from the beginning while still early in the track.
                        returnValue = zoneStates[zoneIndex].qobuzSource.load(getSourceType(zone), getPlaybackPositionSeconds(zone) < SOURCE_PRELOAD_TIME_OUT_SECONDS, zone);
                    } else {
                        setSourceDeferredFlag(true, zone);
                        zoneStates[zoneIndex].queue = resumeFlavorQueue;
                        startTimer(zone);
                    }
                }
            }
        } else if (getSourceType(zone) == PlaybackSource.VTUNER_PODCAST) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].vtunerSource != null) {
                    //Always reload the podcast
                    returnValue = zoneStates[zoneIndex].vtunerSource.load(PlaybackSource.VTUNER_PODCAST, true, zone);
                    setSourceDeferredFlag(true, zone);
                    startTimer(zone);
                }
            }
        } else if (getSourceType(zone) == PlaybackSource.TUNEIN_PODCAST) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].tuneInSource != null) {
                    //Always reload the podcast
                    returnValue = zoneStates[zoneIndex].tuneInSource.load(getSourceType(zone), true, zone);
                    setSourceDeferredFlag(true, zone);
                    startTimer(zone);
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.RADIODOTCOM_PODCAST) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].radioDotComSource != null) {
                    //Always reload the podcast
                    returnValue = zoneStates[zoneIndex].radioDotComSource.load(getSourceType(zone), true, zone);
                    setSourceDeferredFlag(true, zone);
                    startTimer(zone);
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.EXTERNAL_STREAMING_MEDIA) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                ArrayList<Song> resumeFlavorQueue = new ArrayList<>();
                if (zoneStates[zoneIndex].queue != null) {
                    resumeFlavorQueue.addAll(zoneStates[zoneIndex].queue);
                    zoneStates[zoneIndex].queue.clear();
                    zoneStates[zoneIndex].queue = null;
                }
                if (zoneStates[zoneIndex].externalStreamingSource != null) {
                    if (zoneStates[zoneIndex].externalStreamingSource.getAudioSource(PlaybackSource.EXTERNAL_STREAMING_MEDIA, zone) instanceof PendingPlaceholder) {
                        //A deferred source is loaded now; its result is not reported.
                        if (getPlaybackPositionSeconds(zone) < SOURCE_PRELOAD_TIME_OUT_SECONDS) {
                            // returnValue is never assigned in this branch, so the method returns
                            // false even when this load succeeds.
                            zoneStates[zoneIndex].externalStreamingSource.load(PlaybackSource.EXTERNAL_STREAMING_MEDIA, true, zone);
                        } else {
                            zoneStates[zoneIndex].externalStreamingSource.load(PlaybackSource.EXTERNAL_STREAMING_MEDIA, false, zone);
                        }
                    } else {
                        setSourceDeferredFlag(true, zone);
                        zoneStates[zoneIndex].queue = resumeFlavorQueue;
                        startTimer(zone);
                    }
                }
            }
        }
        return returnValue;
    }

    void onSpeakerReconnect(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

        // Tell the session player that the speaker reconnected.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.sdk.player.register_playback_callbacks_on_speaker_reconnect");
        localBroadcaster.sendBroadcast(intent);

        new Thread(new ReconnectRestartTask(this, zone, zoneIndex)).start();
    }

    void sendStopCommand(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        // Sends one raw command value to the zone index through the controller.
        PlayFiController.getInstance().dispatchRaw(zoneIndex, new Object[]{3917388});
    }

    /**
     * Synchronized so that two callers cannot both see a null timer and each create one. Every
     * call clears timerStopped, but a Timer is created only when the zone has none. The first tick
     * is after 1000 ms, then one every 1000 ms.
     */
    synchronized void startTimer(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        zoneStates[zoneIndex].timerStopped = false;

        if (zoneStates[zoneIndex].positionTimer == null) {
            PositionTimerTask positionTimerTask = new PositionTimerTask(zone);
            zoneStates[zoneIndex].positionTimer = new Timer();
            zoneStates[zoneIndex].positionTimer.schedule(positionTimerTask, 1000, 1000);
        }
    }

    boolean isUpdatePending(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[zoneIndex].updatePending;
    }

    void refreshAsync(Zone zone) {
        new Thread(new RefreshTask(this, zone)).start();
    }

    /**
     * Unsupported zones return false without indexing zoneStates.
     */
    boolean isEnabled(Zone zone) {
        if (isSupportedZone(zone)) {
            int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
            return zoneStates[zoneIndex].enabled;
        }
        return false;
    }

    void resetSource(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        // The stop always happens. The source is also released when playback never started for the
        // zone or a stop was already requested.
        stopSource(zone, !(zoneStates[zoneIndex].playbackStarted) || zoneStates[zoneIndex].stopRequested);
    }

    void repeatRequest(Zone zone) {
        AudioSource currentSource = getPlaybackSource(zone);
        if (currentSource instanceof PlayFiPlaybackSource && ((PlayFiPlaybackSource)currentSource).isRepeatSupported()) {
            int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

            // The START and FINISH events bracket the mode change so listeners can tell an
            // external request from their own. Nothing happens, and no event is sent, unless the
            // source is a PlayFiPlaybackSource that supports repeat.
            notifyPlayerEvent(PlayerEvent.EXTERNAL_REPEAT_REQUEST_START, zoneIndex);
            // Passes the source's current toggle state into setRepeatMode.
            setRepeatMode(zone, currentSource.isToggleOn());
            notifyPlayerEvent(PlayerEvent.EXTERNAL_REPEAT_REQUEST_FINISH, zoneIndex);
        }
    }

    void shuffleRequest(Zone zone) {
        AudioSource currentSource = getPlaybackSource(zone);
        if (currentSource instanceof PlayFiPlaybackSource && ((PlayFiPlaybackSource)currentSource).isShuffleSupported()) {
            int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

            // Same bracketing as repeatRequest, gated on shuffle support.
            notifyPlayerEvent(PlayerEvent.EXTERNAL_SHUFFLE_REQUEST_START, zoneIndex);
            setShuffleMode(currentSource.isToggleOn(), zone);
            notifyPlayerEvent(PlayerEvent.EXTERNAL_SHUFFLE_REQUEST_FINISH, zoneIndex);
        }
    }

    protected void onSourceChanged(Zone zone) {
        // The notification is refreshed and the update broadcast sent only for the zone that is
        // the current source, and only while no session item is set.
        if ((currentSource == zone) && (currentItem == null)) {
          updateNotification3(zone);

          Intent intent = new Intent("com.solrovia.playfi.intent.action.PLAYFI_NOTIFICATION_UPDATE");
          localBroadcaster.sendBroadcast(intent);
        }
    }

    boolean isPairedPaused(Zone zone) {
        return (PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == getStreamInfo(zone));
    }

    boolean isPairedStreaming(Zone zone) {
        return (PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == getStreamInfo(zone));
    }

    boolean isActiveForDevice(Zone zone) {
        if (isSupportedZone(zone)) {
          return isZonePlaying(zone);
        } else {
          return false;
        }
    }

    Bitmap getArtwork(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[zoneIndex].artwork;
    }

    /**
     * Never returns null; a zone with no source type reads as NO_MUSIC_SOURCE.
     */
    PlaybackSource getSourceType2(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
      if (zoneStates[zoneIndex].currentSource != null) {
          return  zoneStates[zoneIndex].currentSource;
      } else {
          return PlaybackSource.NO_MUSIC_SOURCE;
      }
    }

    Song getCurrentSong(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

        return zoneStates[zoneIndex].currentSong;
    }

    void releaseWakeLock() {
      // A lock that is not held is left referenced; only a held lock is released and cleared.
      if (wakeLock != null && wakeLock.isHeld()) {
        wakeLock.release();
        wakeLock = null;
      }
    }

    boolean isStreamingActive(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        return zoneStates[zoneIndex].streamingActive;
    }

    boolean isPlaybackReady(Zone zone) {
        return isZoneActive(zone);
    }

    void markStreaming() {
        paused = true;
    }

    /**
     * Exactly 4 zone states are created, so zoneToIndex must return 0 to 3. Any other index throws
     * ArrayIndexOutOfBoundsException in the per-zone methods. The index fields start at -1 to mean
     * none.
     */
    private PlayFiPlayer() {
      stateLock = new Object();
      lock = new Object();
      autoResume = true;
      currentIndex = -1;
      pendingIndex = -1;
      stopRequested = false;
      sessionListener = new PlayerSessionListener(this);
      // The Handler is bound to the main looper, so anything posted through it runs on the UI
      // thread regardless of the calling thread.
      handler = new Handler(Looper.getMainLooper());
      zoneStates = new ZoneState[4];
      for (int index = 0; index < 4; index++) {
        zoneStates[index] = new ZoneState();
      }
      previousIndex = -1;
      activeZoneIndex = -1;
      serviceClass = null;
      creationTime = System.currentTimeMillis();
      listeners = new ArrayList<>();
    }

    private boolean isVolumeAdjustable() {
      return hasFlag(1);
    }

    final void stopRemoteMediaSession() {
      Logger.info("MediaSession", "stopRemoteMediaSessionInternal()");
      // The session is deactivated before it is released. The field is then nulled so a repeated
      // call does nothing.
      if (alexaMediaSession != null) {
        alexaMediaSession.setActive(false);
        alexaMediaSession.release();
        alexaMediaSession = null;
      }
    }

    private synchronized void stopRemoteService() {
        // Does nothing without a context or when the service is disabled.
        if ((context == null) || !isServiceEnabled()) {
            return;
        }

        // The stop intent is built once and reused; only the pre-26 path uses it.
        if (intent == null) {
            intent = new Intent(context, RemoteSessionStreamingService.class);
        }

        // From API 26 the service is asked to stop itself through a local broadcast instead of
        // stopService.
        if (Build.VERSION.SDK_INT >= 26) {
          // This local intent shadows the field of the same name.
          Intent intent = new Intent("com.solrovia.playfi.intent.action.PLAYFI_REMOTE_DESTROY_SERVICE");
          localBroadcaster.sendBroadcast(intent);
        } else {
          context.stopService(intent);
        }
    }

    private void loadArtwork(PlayFiSession playFiSession) {
        // A new task is started only when none is running or the art URL differs. The running task
        // is cancelled first so an older image cannot replace a newer one.
        if (artworkTask == null || !playFiSession.getAlbumArtUrl().equals(artworkTask.getArtUrl())) {
            if (artworkTask != null) {
                artworkTask.cancel(true);
            }
            artworkTask = new ArtworkLoadTask(playFiSession);
            artworkTask.execute();
        }
    }

    Bitmap loadBitmap(String url) {
      return fetchAlbumArt(url, 0);
    }

    /**
     * The holder class is initialised on the first call, which creates the instance lazily and
     * once, under the JVM's class-initialisation guarantees.
     */
    static PlayFiPlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Items are not removed; a non-empty queue only has its index reset to 0. The method always
     * returns 1.
     */
    private synchronized int clearQueue(boolean fromUser, Zone zone) {
      int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);

      if ((zoneStates[zoneIndex].queue != null) && (zoneStates[zoneIndex].queue.size() > 0)) {
        setQueueIndex(0, zone);
      }

      return 1;
    }

    void stopSource(Zone zone, boolean releaseSource) {
        // Runs under synchronizationObject so concurrent stops for a zone do not interleave. The
        // paired state is updated first. The source is then switched to NO_MUSIC_SOURCE and the
        // session cleared before the native player is stopped.
        synchronized (synchronizationObject) {
            Logger.debug(TAG, PREFIX + "stop( " + zone + ") AudioContentSource about to be called for NO_MUSIC_SOURCE");
            if (PlayFiController.getInstance().isZonePaired(zone)) {
                setStreamState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, true, zone);
            }
            changeSource(PlaybackSource.NO_MUSIC_SOURCE, zone, releaseSource);
            clearSession(zone);
            int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
            zoneStates[zoneIndex].nativeStreamer.stop(zoneIndex);
        }
    }

    void onBufferUnderrun(int zoneIndex) {
        PlayerManager.getInstance().countBufferUnderrun(zoneIndex);
        notifyPlayerEvent(PlayerEvent.PLAYER_BUFFER_UNDERRUN, zoneIndex);
    }

  void setEnabledForDevice(boolean enabled, Zone zone) {
      // Unsupported zones are ignored, and their state is left unchanged.
      if (isSupportedZone(zone)) {
          int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
          zoneStates[zoneIndex].enabled = enabled;
      }
  }

    boolean isActive() {
        return active2;
    }

    Class<?> getActivityClass() {
      return serviceClass;
    }

    Notification getNotification() {
        return notification;
    }

    int getLastIndex() {
        return activeZoneIndex;
    }

    /**
     * Throws IllegalStateException unless the zone is paired and either streaming or paused.
     */
    InputFormat getPlayingSession(Zone zone) {
        boolean weArePlaying = isPairedStreaming(zone);
        boolean weArePaused  = isPairedPaused(zone);

        if (weArePlaying || weArePaused) {
            //
            // We can query the relevant inputs stats data from the device only when our local
            // player is in a playing or paused state.
            //
            int patchedZoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
            return zoneStates[patchedZoneIndex].inputFormat;
        } else {
            throw new IllegalStateException(" Player isn't in playing or pause state [ weArePlaying = " + weArePlaying +" weArePaused = " + weArePaused + " ]");
        }

    }

    int getPendingIndex() {
        return pendingIndex;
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
                statusLogger.logMessage("stopService");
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
            // Only the zones that the player keeps a state for (the redistribution and rear
            // channel zones are the controller's alone).
            if (PlayFiController.getInstance().zoneToIndex(zone) < zoneStates.length && isZoneActive(zone)) {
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

    /** Whether the zone's source can go to the next track, as goToNextTrack asks it. */
    boolean isSkipForwardAllowed(Zone zone) {
        AudioSource audioSource = getAudioSource(zone);
        return audioSource != null && audioSource.supportsNext(null);
    }

    /** Whether the zone's source can go back a track, as skipToPrevious asks it. */
    boolean isSkipBackwardAllowed(Zone zone) {
        AudioSource audioSource = getAudioSource(zone);
        return audioSource != null && audioSource.supportsPrevious(null);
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
            PlayFiController.getInstance().unregisterResultCallback(currentItem.getSessionId(), deviceCallback);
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
            TreeMap<String, PlayFiSession> map = new TreeMap<>();
            AtomicReference<List<PlayFiSession>> primary = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> secondary = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> tertiary = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> quaternary = new AtomicReference<>();
            PlayFiController.getInstance().getDeviceLists(map, primary, tertiary, secondary, quaternary);
            List<PlayFiSession> list = primary.get();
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
        if (zoneStates[index].currentSource != null) {
            return zoneStates[index].currentSource;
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
            format = InputFormat.fromValue(zoneStates[index].nativeStreamer.checkType(index, songUri));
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
        postPlayerEvent(PlayerEvent.END_OF_PLAY_QUEUE, index);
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
        return zoneStates[index].nativeStreamer.getCurrentChunkTimeGst(index);
    }

    /**
     * Skips to the previous track in the given zone.
     *
     * @param zone     The zone to change.
     * @param external True if the request came from outside the player.
     * @return True if the previous track was started.
     */
    boolean skipToPrevious(Zone zone, boolean external) {
        AudioSource audioSource = getAudioSource(zone);
        if (audioSource != null && !audioSource.supportsPrevious(null)) {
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
                if (zoneStates[zoneIndex].localMediaSource != null) {
                    return zoneStates[zoneIndex].localMediaSource.isReady();
                }
                break;
            case 2:
                if (zoneStates[zoneIndex].dlnaSource != null) {
                    return zoneStates[zoneIndex].dlnaSource.isReady();
                }
                break;
            case 3:
                if (zoneStates[zoneIndex].dropboxSource != null) {
                    return zoneStates[zoneIndex].dropboxSource.isReady();
                }
                break;
            // Ordinals 8 and 9 both map to radioSource.
            case 8:
            case 9:
                if (zoneStates[zoneIndex].rhapsodySource != null) {
                    return zoneStates[zoneIndex].rhapsodySource.isReady();
                }
                break;
            case 25:
                if (zoneStates[zoneIndex].qobuzSource != null) {
                    return zoneStates[zoneIndex].qobuzSource.isReady();
                }
                break;
            case 27:
                if (zoneStates[zoneIndex].kkboxSource != null) {
                    return zoneStates[zoneIndex].kkboxSource.isReady();
                }
                break;
            case 29:
                if (zoneStates[zoneIndex].deezerSource != null) {
                    return zoneStates[zoneIndex].deezerSource.isReady();
                }
                break;
            case 21:
                if (zoneStates[zoneIndex].iheartRadioSource != null) {
                    return zoneStates[zoneIndex].iheartRadioSource.isReady();
                }
                break;
            case 17:
                if (zoneStates[zoneIndex].tidalSource != null) {
                    return zoneStates[zoneIndex].tidalSource.isReady();
                }
                break;
            case 22:
                if (zoneStates[zoneIndex].amazonSource != null) {
                    return zoneStates[zoneIndex].amazonSource.isReady();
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
        this.localBroadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context);
        this.localBroadcastManager = this.mLocalBroadcaster = this.localBroadcaster;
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
        this.activeZone = null;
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
                if (this.zoneStates[zoneIndex].localMediaSource != null) {
                    this.zoneStates[zoneIndex].localMediaSource.stop();
                }
                break;
            case 2:
                if (this.zoneStates[zoneIndex].dlnaSource != null) {
                    this.zoneStates[zoneIndex].dlnaSource.stop();
                }
                break;
            case 3:
                if (this.zoneStates[zoneIndex].dropboxSource != null) {
                    this.zoneStates[zoneIndex].dropboxSource.stop();
                }
                break;
            case 8:
            case 9:
                if (this.zoneStates[zoneIndex].rhapsodySource != null) {
                    this.zoneStates[zoneIndex].rhapsodySource.stop();
                }
                break;
            case 25:
                if (this.zoneStates[zoneIndex].qobuzSource != null) {
                    this.zoneStates[zoneIndex].qobuzSource.stop();
                }
                break;
            case 27:
                if (this.zoneStates[zoneIndex].kkboxSource != null) {
                    this.zoneStates[zoneIndex].kkboxSource.stop();
                }
                break;
            case 29:
                if (this.zoneStates[zoneIndex].deezerSource != null) {
                    this.zoneStates[zoneIndex].deezerSource.stop();
                }
                break;
            case 21:
                if (this.zoneStates[zoneIndex].iheartRadioSource != null) {
                    this.zoneStates[zoneIndex].iheartRadioSource.stop();
                }
                break;
            case 17:
                if (this.zoneStates[zoneIndex].tidalSource != null) {
                    this.zoneStates[zoneIndex].tidalSource.stop();
                }
                break;
            case 22:
                if (this.zoneStates[zoneIndex].amazonSource != null) {
                    this.zoneStates[zoneIndex].amazonSource.stop();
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
            Logger.debug("sdk.singleton",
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
                if (this.zoneStates[zoneIndex].localMediaSource != null) {
                    this.zoneStates[zoneIndex].localMediaSource.pause();
                }
                break;
            case 2:
                if (this.zoneStates[zoneIndex].dlnaSource != null) {
                    this.zoneStates[zoneIndex].dlnaSource.pause();
                }
                break;
            case 3:
                if (this.zoneStates[zoneIndex].dropboxSource != null) {
                    this.zoneStates[zoneIndex].dropboxSource.pause();
                }
                break;
            case 8:
            case 9:
                if (this.zoneStates[zoneIndex].rhapsodySource != null) {
                    this.zoneStates[zoneIndex].rhapsodySource.pause();
                }
                break;
            case 25:
                if (this.zoneStates[zoneIndex].qobuzSource != null) {
                    this.zoneStates[zoneIndex].qobuzSource.pause();
                }
                break;
            case 27:
                if (this.zoneStates[zoneIndex].kkboxSource != null) {
                    this.zoneStates[zoneIndex].kkboxSource.pause();
                }
                break;
            case 29:
                if (this.zoneStates[zoneIndex].deezerSource != null) {
                    this.zoneStates[zoneIndex].deezerSource.pause();
                }
                break;
            case 21:
                if (this.zoneStates[zoneIndex].iheartRadioSource != null) {
                    this.zoneStates[zoneIndex].iheartRadioSource.pause();
                }
                break;
            case 17:
                if (this.zoneStates[zoneIndex].tidalSource != null) {
                    this.zoneStates[zoneIndex].tidalSource.pause();
                }
                break;
            case 22:
                if (this.zoneStates[zoneIndex].amazonSource != null) {
                    this.zoneStates[zoneIndex].amazonSource.pause();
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
            if (zoneStates[index].currentSource == sourceType) {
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

    /** A stream started: its position starts at 0 and its length is read from it again. */
    void notifyPlayStarted(int zoneIndex) {
        zoneStates[zoneIndex].positionMs = 0L;
        zoneStates[zoneIndex].durationMs = 0;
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

    /**
     * Hands the play queue back to the handler of the content source this zone last used. A
     * missing handler, or a source with no case here, yields false rather than an error. The
     * previous source must not be null, since a switch on a null enum throws NullPointerException.
     */
    boolean restartPlayQueue(Zone zone, boolean startPlayback) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        PlaybackSource source = getPreviousAudioContentSource(zone);
        Logger.debug("sdk.singleton",
                zone + " restartPlayQueue with previousAudioContentSource: " + source);
        boolean restarted;
        // Several sources share one handler, for example all four iHeartRadio sources. The handler
        // gets the exact source so it can tell which kind of queue to rebuild.
        switch (source) {
            case PANDORA_MEDIA:
                if (zoneStates[zoneIndex].pandoraSource != null) {
                    restarted = zoneStates[zoneIndex].pandoraSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case LOCAL_MEDIA:
                if (zoneStates[zoneIndex].localMediaSource != null) {
                    restarted = zoneStates[zoneIndex].localMediaSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case DLNA_MEDIA:
                if (zoneStates[zoneIndex].dlnaSource != null) {
                    restarted = zoneStates[zoneIndex].dlnaSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case QQMUSIC_MEDIA:
                if (zoneStates[zoneIndex].qqMusicSource != null) {
                    restarted = zoneStates[zoneIndex].qqMusicSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                if (zoneStates[zoneIndex].vtunerSource != null) {
                    restarted = zoneStates[zoneIndex].vtunerSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                if (zoneStates[zoneIndex].kkboxSource != null) {
                    restarted = zoneStates[zoneIndex].kkboxSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                if (zoneStates[zoneIndex].deezerSource != null) {
                    restarted = zoneStates[zoneIndex].deezerSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                if (zoneStates[zoneIndex].siriusXmSource != null) {
                    restarted = zoneStates[zoneIndex].siriusXmSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case GOOGLE_PLAY_MEDIA:
                if (zoneStates[zoneIndex].googlePlaySource != null) {
                    restarted = zoneStates[zoneIndex].googlePlaySource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case DROPBOX_MEDIA:
                if (zoneStates[zoneIndex].dropboxSource != null) {
                    restarted = zoneStates[zoneIndex].dropboxSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                if (zoneStates[zoneIndex].rhapsodySource != null) {
                    restarted = zoneStates[zoneIndex].rhapsodySource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
                if (zoneStates[zoneIndex].iheartRadioSource != null) {
                    restarted = zoneStates[zoneIndex].iheartRadioSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case TIDAL_MEDIA:
                if (zoneStates[zoneIndex].tidalSource != null) {
                    restarted = zoneStates[zoneIndex].tidalSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                if (zoneStates[zoneIndex].amazonSource != null) {
                    restarted = zoneStates[zoneIndex].amazonSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case JUKE_TRACK:
            case JUKE_RADIO:
                if (zoneStates[zoneIndex].jukeSource != null) {
                    restarted = zoneStates[zoneIndex].jukeSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case QOBUZ_TRACK:
                if (zoneStates[zoneIndex].qobuzSource != null) {
                    restarted = zoneStates[zoneIndex].qobuzSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                if (zoneStates[zoneIndex].tuneInSource != null) {
                    restarted = zoneStates[zoneIndex].tuneInSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case SOUNDMACHINE_MEDIA:
                if (zoneStates[zoneIndex].soundMachineSource != null) {
                    restarted = zoneStates[zoneIndex].soundMachineSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                if (zoneStates[zoneIndex].radioDotComSource != null) {
                    restarted = zoneStates[zoneIndex].radioDotComSource.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            default:
                restarted = false;
                break;
        }
        Logger.info("sdk.singleton", "restartPlayQueue - restarted: " + restarted);
        return restarted;
    }

    /**
     * Creates at most one native streamer per zone and reuses it afterwards. The error count is
     * reset on every call, even when the streamer already exists.
     */
    void initializeNativeStreamer(String packageName, Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        zoneStates[zoneIndex].streamErrorCount = 0;
        if (zoneStates[zoneIndex].nativeStreamer == null) {
            PackageManager packageManager = context.getPackageManager();
            String nativeLibraryDir;
            try {
                nativeLibraryDir = packageManager.getApplicationInfo(packageName, 0).nativeLibraryDir;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                nativeLibraryDir = "";
            }
            // The listeners are attached only when the streamer is first built, so calling this
            // again never registers them twice.
            zoneStates[zoneIndex].nativeStreamer = new MediaRecorderGst(zoneIndex, nativeLibraryDir);
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - initializeNativeStreamer() - about to call setOnErrorListener()...");
            zoneStates[zoneIndex].nativeStreamer.setOnErrorListener(new NativeErrorListener(this));
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - initializeNativeStreamer() - about to call setOnStreamSuccessListener()...");
            zoneStates[zoneIndex].nativeStreamer.setOnStreamSuccessListener(new StreamSuccessListener(this));
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - initializeNativeStreamer() - about to call setOnCompletionListener()...");
            zoneStates[zoneIndex].nativeStreamer.setOnCompletionListener(new StreamCompletionListener(this));
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - initializeNativeStreamer() - about to call setOnGotTagsListener()...");
            zoneStates[zoneIndex].nativeStreamer.setOnGotTagsListener(new GotTagsListener(this));
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - initializeNativeStreamer() - about to call setOnGotIcecastTagsListener()...");
            zoneStates[zoneIndex].nativeStreamer.setOnGotIcecastTagsListener(new IcecastTagsListener(this, zoneIndex));
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - initializeNativeStreamer() - about to call setOnPreparedListener()...");
            zoneStates[zoneIndex].nativeStreamer.setOnPreparedListener(new StreamPreparedListener(this));
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - initializeNativeStreamer() - setOnPreparedListener() returned...");
        }
    }

    /**
     * Live radio sources use radioStreamTimeout. iHeartRadio live and TuneIn stations get it only
     * outside the two Alexa session types, where they keep defaultStreamTimeout.
     */
    private int getStreamTimeout(PlaybackSource source, PlaySessionType sessionType) {
        int timeout = defaultStreamTimeout;
        switch (source) {
            case VTUNER_RADIO:
                timeout = radioStreamTimeout;
                break;
            case IHEARTRADIO_LIVE_RADIO:
            case TUNEIN_STATION:
                if (sessionType != PlaySessionType.PLAYFI_ALEXA_AVS_SESSION
                        && sessionType != PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION) {
                    timeout = radioStreamTimeout;
                }
                break;
            case RADIODOTCOM_STATION:
                timeout = radioStreamTimeout;
                break;
            default:
                break;
        }
        return timeout;
    }

    /**
     * Applies only to the zone in currentSource. With no current source or no Pandora handler,
     * this does nothing.
     */
    public void setPandoraEnabled(boolean enabled) {
        if (currentSource != null) {
            int zoneIndex = PlayFiController.getInstance().zoneToIndex(currentSource);
            if (zoneStates[zoneIndex].pandoraSource != null) {
                zoneStates[zoneIndex].pandoraSource.setEnabled(enabled);
            }
        }
    }

    void removeListener(PlayerCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Compared by identity, so a status object that is no longer the art provider cannot clear a
     * newer one.
     */
    void clearArtProvider(PlayerStatus status) {
        if (playerStatus == status) {
            playerStatus = null;
        }
    }

    void deactivate() {
        active = false;
    }

    /**
     * Zone targets update mediaSession and PlayFiSession targets update alexaMediaSession. Any
     * other type, or a session that has not been created, is ignored.
     */
    void updateMediaSession(Object target) {
        Logger.info("MediaSession", "updateMediaSession - " + target);
        boolean isZone = target instanceof Zone;
        if (!isZone && !(target instanceof PlayFiSession)) {
            return;
        }
        MediaSessionCompat compat = isZone ? mediaSession : alexaMediaSession;
        if (compat != null) {
            PlaybackSource source;
            boolean paused;
            String songName;
            String artistName;
            String albumName;
            Bitmap bitmap;
            if (isZone) {
                Zone zone = (Zone) target;
                Song song = getCurrentSong(zone);
                if (song != null) {
                    songName = song.getSongName();
                    albumName = song.getAlbumName();
                    artistName = song.getArtistName();
                } else {
                    artistName = null;
                    songName = null;
                    albumName = null;
                }
                bitmap = getAlbumArt(false, zone);
                source = getAudioContentSource(zone);
                paused = isPaused(zone);
            } else {
                PlayFiSession session = (PlayFiSession) target;
                artistName = session.getArtistName();
                albumName = session.getAlbumName();
                songName = session.getSongName();
                source = PlaybackSource.fromValue(session.getContentSourceId());
                paused = session.getPlaybackState() == PlayFiSession.PlaybackState.PAUSED;
                // Session targets always show the shared artwork field, not per-zone album art.
                bitmap = artwork;
            }
            AudioSource audioSource = getAudioSource(source);
            boolean canSkipForward;
            boolean canSkipBackward;
            boolean canSeek;
            if (isZone) {
                // Zone capabilities come from the audio source with a null argument. With no
                // matching audio source, skip and seek are all reported as unavailable.
                if (audioSource != null) {
                    canSkipForward = audioSource.canSkipForward(null);
                    canSkipBackward = audioSource.canSkipBackward(null);
                    canSeek = audioSource.canSeek();
                } else {
                    canSkipForward = false;
                    canSkipBackward = false;
                    canSeek = false;
                }
            } else {
                PlayFiSession session = (PlayFiSession) target;
                canSkipForward = canSkipForward(session, audioSource);
                canSkipBackward = canSkipBackward(session, audioSource);
                canSeek = canSeek(session, audioSource);
            }
            setMediaSessionState(compat, songName, albumName, artistName, bitmap, canSkipForward, canSkipBackward,
                    canSeek, paused);
        }
    }

    private void changeContentSource(PlaybackSource source, Zone zone) {
        changeSource(source, zone, true);
    }

    private int getRetryTimeout(PlaybackSource source) {
        int timeout = defaultRetryTimeout;
        switch (source) {
            case IHEARTRADIO_LIVE_RADIO:
                timeout = defaultRetryTimeout;
                break;
            default:
                break;
        }
        return timeout;
    }

    synchronized void removeListener(PlayerStateListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].playerStateListeners.remove(listener);
    }

    synchronized void removeListener(TrackChangeListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].trackListeners.remove(listener);
    }

    void activate() {
        active = true;
    }

    /**
     * Posts under a fixed notification id, so each call replaces the notification already shown
     * instead of adding another.
     */
    private void showNotification(String text) {
        Intent intent = new Intent(context, getLauncherActivityClass());
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        String title = context.getResources().getString(getNotificationTitleResId());
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 268435456);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "playback");
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setSmallIcon(getNotificationIconResId());
        builder.setContentIntent(activity);
        builder.setContentText(text);
        builder.setContentTitle(title);
        builder.setVisibility(1);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);
        notification = builder.build();
        ((NotificationManager) context.getSystemService("notification")).notify(109901, notification);
    }

    synchronized void removeListener(PlayerErrorListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].errorListeners.remove(listener);
    }

    synchronized void removeListener(BufferListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].bufferListeners.remove(listener);
    }

    /**
     * This switches on enum ordinals, so reordering or inserting constants in AudioContentSource
     * silently changes which sources get which limit. Ordinals not listed here get -666.
     */
    private int getSkipLimit(PlaybackSource source) {
        // Switches on the ordinal of the content source
        int ordinal = source.ordinal();
        int limit;
        switch (ordinal) {
            case 4:
            case 31:
            case 41:
                limit = skipLimit;
                break;
            default:
                switch (ordinal) {
                    case 18:
                    case 20:
                    case 19:
                    case 21:
                        limit = iHeartRadioSkipLimit;
                        return limit;
                    default:
                        limit = -666;
                        return limit;
                }
        }
        return limit;
    }

    /**
     * Podcast-style sources use podcastIdleTimeout and iHeartRadio live uses liveRadioIdleTimeout.
     * For iHeartRadio and TuneIn these apply only outside the two Alexa session types, which keep
     * defaultIdleTimeout.
     */
    private int getIdleTimeout(PlaybackSource source, PlaySessionType sessionType) {
        int timeout = defaultIdleTimeout;
        switch (source) {
            case VTUNER_PODCAST:
                timeout = podcastIdleTimeout;
                break;
            case IHEARTRADIO_CUSTOM_TALK:
            case TUNEIN_PODCAST:
                if (sessionType != PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        && sessionType != PlaySessionType.PLAYFI_ALEXA_AVS_SESSION) {
                    timeout = podcastIdleTimeout;
                }
                break;
            case IHEARTRADIO_LIVE_RADIO:
                if (sessionType != PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        && sessionType != PlaySessionType.PLAYFI_ALEXA_AVS_SESSION) {
                    timeout = liveRadioIdleTimeout;
                }
                break;
            case RADIODOTCOM_PODCAST:
                timeout = podcastIdleTimeout;
                break;
            default:
                break;
        }
        return timeout;
    }

    /**
     * Returns false without touching the streamer for an empty URI or an unsupported format.
     * initializeNativeStreamer must already have run for this zone, or the streamer calls below
     * dereference null.
     */
    private boolean startNativeStream(String trackUri, InputFormat format, Zone zone) {
        if (TextUtils.isEmpty(trackUri)) {
            return false;
        }
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        int bitDepth = zoneStates[zoneIndex].pcmBitDepth;
        int bufferSize = 512;
        int complexity;
        int sampleRate;
        int blockSize;
        boolean supported;
        switch (format) {
            case INPUT_FORMAT_FLAC:
                sampleRate = zoneStates[zoneIndex].sampleRate;
                complexity = 1;
                // FLAC is the only format with a 65536 block size. Every other case uses 512.
                blockSize = 65536;
                supported = true;
                break;
            case INPUT_FORMAT_MP3:
            case INPUT_FORMAT_PCM:
            case INPUT_FORMAT_AAC:
            case INPUT_FORMAT_HIGH_RESOLUTION_AAC:
            case INPUT_FORMAT_WAV:
            case INPUT_FORMAT_M4A:
                sampleRate = zoneStates[zoneIndex].sampleRate;
                complexity = 1;
                blockSize = 512;
                supported = true;
                break;
            // The streaming protocols send sample rate and bit depth as 0 and use a smaller buffer
            // of 256 instead of 512.
            case INPUT_FORMAT_RTMP:
            case INPUT_FORMAT_HLS_SXM:
            case INPUT_FORMAT_HLS:
            case INPUT_FORMAT_DASH:
                bufferSize = 256;
                complexity = 1;
                sampleRate = 0;
                blockSize = 512;
                bitDepth = 0;
                supported = true;
                break;
            case INPUT_FORMAT_M4A_ALAC:
            case INPUT_FORMAT_AIFF:
                sampleRate = zoneStates[zoneIndex].sampleRate;
                // ALAC and AIFF use complexity 1 at HIGH stream quality and 10 otherwise.
                complexity = getQuality(zone) == QualityLevel.HIGH ? 1 : 10;
                blockSize = 512;
                supported = true;
                break;
            default:
                bufferSize = 0;
                complexity = 0;
                sampleRate = 0;
                blockSize = 512;
                supported = false;
                break;
        }
        int encodingComplexity = getOpusEncodingComplexity();
        // A value of -1 means no global override, so the per-format complexity chosen above is
        // used.
        if (encodingComplexity != -1) {
            Logger.info("sdk.singleton", "PlayFiPlayerSingleton - opusEncodingComplexity: " + encodingComplexity);
        } else {
            encodingComplexity = complexity;
        }
        if (supported) {
            int fileEncodeParam = getFileEncodeParam(zone);
            // With file encode parameter 4, low sample rates shrink the buffer: 8000 Hz gives 128
            // and 16000 Hz gives 256. Any other rate keeps the per-format size, for example 512
            // for FLAC at 44100 Hz.
            if (fileEncodeParam == 4) {
                if (sampleRate == 8000) {
                    bufferSize = 128;
                } else if (sampleRate == 16000) {
                    bufferSize = 256;
                }
            }
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - going to set to [" + bufferSize
                    + "].. start() - about to call setOutputHost()... trackURI==" + trackUri + ", file encode param==" + fileEncodeParam
                    + ", type == " + format + " ipAddress == " + zoneStates[zoneIndex].ipAddress);
            // PCM parameters must reach the streamer before setOutputHost starts the stream.
            if (format == InputFormat.INPUT_FORMAT_PCM) {
                zoneStates[zoneIndex].nativeStreamer.setPCMInfo(zoneIndex, zoneStates[zoneIndex].sampleRate,
                        zoneStates[zoneIndex].pcmChannels, zoneStates[zoneIndex].pcmBitDepth,
                        zoneStates[zoneIndex].pcmFrameSize, zoneStates[zoneIndex].pcmSigned,
                        zoneStates[zoneIndex].pcmEndianness);
            }
            PlaybackSource source = getAudioContentSource(zone);
            // Only these four iHeartRadio sources set the iHeartRadio flag passed to the native
            // streamer.
            boolean isIHeartRadio = source == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                    || source == PlaybackSource.IHEARTRADIO_CUSTOM_TALK
                    || source == PlaybackSource.IHEARTRADIO_LIVE_RADIO
                    || source == PlaybackSource.IHEARTRADIO_PLAYLIST;
            zoneStates[zoneIndex].nativeStreamer.setOutputHost(zoneIndex, trackUri,
                    zoneStates[zoneIndex].ipAddress + ":10110", format.getNativeId(), fileEncodeParam, sampleRate,
                    encodingComplexity, bufferSize, zoneStates[zoneIndex].outputLatency, blockSize,
                    zoneStates[zoneIndex].outputGain, zoneStates[zoneIndex].outputMode, isIHeartRadio, bitDepth);
            Logger.debug("sdk.singleton",
                    "PlayFiPlayerSingleton - start() - setOutputHost() just returned");
        }
        return supported;
    }

    /**
     * All four must hold: notifications enabled, either text or a default title, an icon, and a
     * service class. Otherwise nothing is shown and false is returned.
     */
    boolean showPlaybackNotification(String text) {
        if (notificationsEnabled && (!TextUtils.isEmpty(text) || defaultTitleResId != -1)
                && notificationIconResId != -1 && serviceClass != null) {
            // Empty text falls back to the default title resource, which the check above
            // guarantees is set in that case.
            String message = TextUtils.isEmpty(text) ? context.getResources().getString(defaultTitleResId) : text;
            // The old notification is cleared and notificationShown is set before the new one is
            // posted.
            clearNotification();
            notificationShown = true;
            showNotification(message);
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    void startMediaSessionInternal(Object target) {
        Logger.debug("MediaSession", "startMediaSessionInternal()");
        boolean isZone = target instanceof Zone;
        if (!isZone && !(target instanceof PlayFiSession)) {
            return;
        }
        PlayFiController controller = PlayFiController.getInstance();
        ComponentName name = new ComponentName(MediaButtonEventReceiver.class.getPackage().getName(),
                MediaButtonEventReceiver.class.getSimpleName());
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        intent.setComponent(name);
        if (Build.VERSION.SDK_INT >= 16) {
            intent.addFlags(268435456);
        }
        MediaSessionCompat compat;
        // A new session of the same kind replaces the previous one, which is released first. Zone
        // and remote sessions can exist side by side.
        if (isZone) {
            releaseMediaSession();
            mediaSession = new MediaSessionCompat(context, "PlayFi - Media Session [" + target + "]", name,
                    PendingIntent.getBroadcast(context, 0, intent, 0));
            compat = mediaSession;
        } else {
            releaseRemoteMediaSession();
            alexaMediaSession = new MediaSessionCompat(context, "PlayFi - Remote Media Session [" + target + "]", name,
                    PendingIntent.getBroadcast(context, 0, intent, 0));
            compat = alexaMediaSession;
        }
        VolumeProviderCompat volumeProvider;
        // Only zone sessions register a pairing listener with the controller. Remote sessions get
        // a volume provider bound to their PlayFiSession.
        if (isZone) {
            volumeProvider = createVolumeProvider(controller);
            mediaSessionCallback = new MediaSessionPairingListener(this, controller, volumeProvider);
            controller.addPairingEventListener(mediaSessionCallback);
        } else {
            volumeProvider = createVolumeProvider(controller, (PlayFiSession) target);
        }
        // Volume keys on this session go to the volume provider instead of the local audio stream.
        compat.setPlaybackToRemote(volumeProvider);
        compat.setCallback(new MediaSessionCallback(this, target), handler);
        // Metadata and playback state are filled in before the session becomes active, so it is
        // never active without them.
        updateMediaSession(target);
        compat.setFlags(3);
        compat.setActive(true);
    }

    /**
     * Anything that is not a Zone is cast to PlayFiSession. Other types throw ClassCastException.
     * The cast also selects the PlayFiSession overload, so this call does not recurse.
     */
    private boolean isIdle(Object target) {
        if (target instanceof Zone) {
            return getCurrentPlayer((Zone) target) instanceof IdlePlayer;
        }
        return isIdle((PlayFiSession) target);
    }

    /**
     * Metadata is reset and END_OF_PLAY_QUEUE is posted before the song is cleared and playback
     * stops. The playback status update runs last, after stop has taken effect.
     */
    private void stopPlaybackOnReachedEndOfPlaylist(Zone zone, boolean startPlayback) {
        reportStatus("reset Metadata - stopPlaybackOnReachedEndOfPlaylist 2");
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        postPlayerEvent(PlayerEvent.END_OF_PLAY_QUEUE, zoneIndex);
        setCurrentSong((Song) null, zone);
        stop(zone, startPlayback);
        updatePlaybackStatus(true, zone);
    }

    synchronized void setPlayState(int state, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].playState = state;
    }

    /**
     * Zone setters index zoneStates directly with the controller's zone index, so the array must
     * have an entry for every index it can return.
     */
    synchronized void setSourceDeferredFlag(boolean deferred, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].deferred = deferred;
    }

    /**
     * Returns null when there is no current session.
     */
    final String getSessionId() {
        PlayFiSession session = this.currentItem;
        return session != null ? session.getSessionId() : null;
    }

    /**
     * The error map is keyed by the name with the zone's current quality level appended through
     * string concatenation. The same name can therefore hold different errors per quality. A
     * missing entry reads as NO_ERROR, never null.
     */
    PlayerError getErrorForSource(String name, Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        QualityLevel quality = this.zoneStates[zoneIndex].quality;
        PlayerError error = this.zoneStates[zoneIndex].errors.get(name + quality);
        return error == null ? PlayerError.NO_ERROR : error;
    }

    void setSourceActive(boolean active, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].active = active;
    }

    /**
     * transitioning is true only while playInternal runs. ignoreFlag is left set afterwards, so
     * the zone state keeps the last value passed here.
     */
    private boolean playWithTemporaryFlag(boolean play, Zone zone, boolean ignoreFlag) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        this.zoneStates[zoneIndex].transitioning = true;
        this.zoneStates[zoneIndex].ignoreFlag = ignoreFlag;
        boolean result = this.playInternal(play, zone, ignoreFlag, zoneIndex);
        this.zoneStates[zoneIndex].transitioning = false;
        return result;
    }

    void resume(int zoneIndex) {
        Zone zone = PlayFiController.getInstance().getZoneFromIndex(zoneIndex);
        for (PlayFiDevice2 speaker : PlayFiController.getInstance().getDevicesInZone(zone)) {
            PlayFiController.getInstance().play(speaker);
        }
        setStreamState(PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE, true, zone);
        this.onPlayerEvent(PlayerEvent.RESUMED, zoneIndex);
    }

    /**
     * Falls back to defaultSourceVolume when the map has no entry for the source.
     */
    private int getSourceVolume(PlaybackSource source) {
        Integer volume = this.indexByType.get(source);
        return volume != null ? volume : this.defaultSourceVolume;
    }

    /**
     * Radio stations use radioVolume, except that iHeartRadio live radio and TuneIn stations keep
     * the default override during Alexa AVS or 3PDA sessions. Every other source, including other
     * iHeartRadio and TuneIn types, gets defaultVolumeOverride.
     */
    private int getVolumeForService(PlaybackSource source, PlaySessionType sessionType) {
        int volume = this.defaultVolumeOverride;
        switch (source) {
            case VTUNER_RADIO:
                volume = this.radioVolume;
                break;
            case IHEARTRADIO_LIVE_RADIO:
            case TUNEIN_STATION:
                if (sessionType != PlaySessionType.PLAYFI_ALEXA_AVS_SESSION && sessionType != PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION) {
                    volume = this.radioVolume;
                }
                break;
            case RADIODOTCOM_STATION:
                volume = this.radioVolume;
                break;
            default:
                break;
        }

        return volume;
    }

    /**
     * Unsupported zones are ignored. A null song is passed through as is, which the DLNA stop path
     * uses to reset metadata.
     */
    synchronized void handleStateChange(Song song, Zone zone) {
        if (this.isSupportedZone(zone)) {
            this.updateSong(song, zone, false);
        }

    }

    synchronized void setLastMessage(String message, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].lastMessage = message;
    }

    // A command code either registers a service handler for the zone or stops playback of the matching sources.
    int handleCommand(Zone zone, int command, Object... args) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        int argCount = (args != null) ? args.length : 0;
        switch (command) {
            case 391800:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.QQMUSIC_MEDIA});
                break;
            case 9932682:
                // The extra metadata reset, the paired-not-streaming state and the deferred flag
                // are applied only when a DLNA source was actually stopped in this zone.
                if (this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.DLNA_MEDIA})) {
                    this.reportStatus("reset Metadata - serviceHelper - SECRET_DLNA_CODE_TO_INDICATE_TO_STOP_PLAYBACK");
                    this.handleStateChange((Song)null, zone);
                    this.setSystemState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, true, zone);
                    this.setSourceDeferredFlag(true, zone);
                }
                break;
            case 391740:
                // Registration codes store the handler only when exactly one argument is passed.
                // Any other count is ignored without an error, and the previous handler stays in
                // place.
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].googlePlaySource = (GooglePlayHandler)args[0];
                }
                break;
            case 9932683:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.GOOGLE_PLAY_MEDIA});
                break;
            case 391744:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].rhapsodySource = (RhapsodyHandler)args[0];
                }
                break;
            case 9932688:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.RHAPSODY_RADIO, PlaybackSource.RHAPSODY_TRACK});
                break;
            case 391743:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].dropboxSource = (DropboxHandler)args[0];
                }
                break;
            case 9932687:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.DROPBOX_MEDIA});
                break;
            case 391746:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].tidalSource = (TidalHandler)args[0];
                }
                break;
            case 9932690:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.TIDAL_MEDIA});
                break;
            case 391747:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].iheartRadioSource = (IHeartRadioHandler)args[0];
                }
                break;
            case 9932691:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.IHEARTRADIO_CUSTOM_RADIO, PlaybackSource.IHEARTRADIO_CUSTOM_TALK, PlaybackSource.IHEARTRADIO_LIVE_RADIO, PlaybackSource.IHEARTRADIO_PLAYLIST});
                break;
            case 391748:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].amazonSource = (AmazonHandler)args[0];
                }
                break;
            case 9932692:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.AMAZON_TRACK, PlaybackSource.AMAZON_RADIO});
                break;
            case 391749:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].jukeSource = (JukeHandler)args[0];
                }
                break;
            case 9932693:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.JUKE_TRACK, PlaybackSource.JUKE_RADIO});
                break;
            case 391750:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].qobuzSource = (QobuzHandler)args[0];
                }
                break;
            case 9932695:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.QOBUZ_TRACK});
                break;
            case 391751:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].tuneInSource = (TuneInHandler)args[0];
                }
                break;
            case 9932694:
                // Needs at least two arguments: a Song first and a PlaybackSource second. Extra
                // arguments are ignored, and fewer than two does nothing.
                if (argCount > 1) {
                    this.updateSongForSource((Song)args[0], zone, true, (PlaybackSource)args[1]);
                }
                break;
            case 391752:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].soundMachineSource = (SoundMachineHandler)args[0];
                }
                break;
            case 9932697:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.SOUNDMACHINE_MEDIA});
                break;
            case 391753:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].soundMachineAltSource = (SoundMachineSecondaryHandler)args[0];
                }
                break;
            case 391799:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].externalStreamingSource = (ExternalStreamingHandler)args[0];
                }
                break;
            case 3917397:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].pandoraSource = (PandoraHandler)args[0];
                }
                break;
            case 9932677:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.PANDORA_MEDIA});
                break;
            case 3917398:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].dlnaSource = (DlnaHandler)args[0];
                }
                break;
            case 3917399:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].qqMusicSource = (QqMusicHandler)args[0];
                }
                break;
            case 3917400:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].vtunerSource = (VtunerHandler)args[0];
                }
                break;
            case 9932679:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.VTUNER_RADIO, PlaybackSource.VTUNER_PODCAST, PlaybackSource.VTUNER_AUTOMATED_TEST});
                break;
            case 3917401:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].kkboxSource = (KkboxHandler)args[0];
                }
                break;
            case 9932678:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.KKBOX_TRACK, PlaybackSource.KKBOX_RADIO});
                break;
            case 3917402:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].deezerSource = (DeezerHandler)args[0];
                }
                break;
            case 9932680:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.DEEZER_TRACK, PlaybackSource.DEEZER_ARTIST, PlaybackSource.DEEZER_RADIO});
                break;
            case 3917403:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].siriusXmSource = (SiriusXmHandler)args[0];
                }
                break;
            case 9932681:
                this.stopOtherSources(zone, new PlaybackSource[]{PlaybackSource.SIRIUSXM_RADIO, PlaybackSource.SIRIUSXM_EPISODE});
                break;
            case 3917404:
                if (argCount == 1) {
                    this.zoneStates[zoneIndex].localMediaSource = (LocalMediaHandler)args[0];
                }
                break;
            default:
                return -1;
        }

        return -1;
    }

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30000 in positionMs.
     */
    synchronized void setTimeoutMillis(long seconds, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].positionMs = 1000L * seconds;
    }

    /**
     * The same switch also turns controller logging on or off, and it gates postUpdate.
     */
    void setNotificationsEnabled(boolean enabled) {
        this.foreground = enabled;
        PlayFiController.getInstance().setLoggingEnabled(enabled);
    }

    /**
     * Nulling the timer after cancelling makes repeated calls no-ops.
     */
    synchronized void cancelPendingTimeout(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (this.zoneStates[zoneIndex].timer != null) {
            this.zoneStates[zoneIndex].timer.cancel();
            this.zoneStates[zoneIndex].timer = null;
        }

    }

    /**
     * Updates are posted only when notifications are enabled, on API 21 or later, and when the
     * controller reports no update available. In every other case the update is dropped, not
     * queued.
     */
    private void postUpdate(Object update) {
        if (this.foreground && Build.VERSION.SDK_INT >= 21 && !PlayFiController.getInstance().isUpdateAvailable()) {
            this.handler.post(new SessionUpdateRunnable(this, update));
        }

    }

    /**
     * Falls back to PlaybackPolicy.DEFAULT when no handler is registered for the zone's current
     * source.
     */
    PlaybackAction getMediaState(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        PlaybackSource source = this.getSourceType(zone);
        SourceHandler sourceHandler = this.getSourceHandler(zoneIndex, source);
        return sourceHandler != null ? sourceHandler.getPlaybackAction(source, zone) : PlaybackPolicy.DEFAULT;
    }

    /**
     * Sent through the local broadcast manager, so only receivers in this app process get it.
     * Receivers read the source, username, combo device id and zone from these extra keys.
     */
    private void broadcastLoginSuccess(PlaybackSource source, String username, String comboDeviceId, Zone zone) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.sdk.player.caprica_sling_login_success_notification");
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private synchronized void setQueueIndex(int queueIndex, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].queueIndex = queueIndex;
    }

    void setVolumeAdjusted(boolean adjusted, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].latency = adjusted;
    }

    void setMuteState(boolean muted, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].muted = muted;
    }

    void pause(int zoneIndex) {
        Zone zone = PlayFiController.getInstance().getZoneFromIndex(zoneIndex);
        setStreamState(PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE, true, zone);
        pauseSource(zone, getSourceType(zone));
        sendStopCommand(zone);
        this.onPlayerEvent(PlayerEvent.PAUSED, zoneIndex);
    }

    private boolean skipPrevious(PlayFiSession session) {
        return this.sendSessionCommand(session, "previous");
    }

    /**
     * Reachability means only that the TCP connect to port 80 of the given host succeeded within 5
     * seconds; no response is read. Any exception, including a timeout or a malformed host, yields
     * false and is logged.
     */
    boolean isServerReachable(String ip) {
        boolean isReachable = false;

        HttpURLConnection urlc = null;
        try {
            String url = "http://" + ip;
            urlc = (HttpURLConnection) new URL(url).openConnection();
            // Asks the server not to keep the connection alive after this probe.
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(5000);
            urlc.setReadTimeout(5000);
            urlc.connect();
            isReachable = true;
        } catch (Exception e) {
            Logger.e("sdk.singleton", "The server couldn't be contacted using the 'HttpURLConnection' class. We give up. Exception == " + e);
        }

        return isReachable;
    }

    int getDuration(int zoneIndex) {
        return this.zoneStates[zoneIndex].duration;
    }

    /**
     * Activates only the first active session and reports its result; later sessions are not tried
     * if it fails. Returns false for an empty list or when none is active.
     */
    private boolean playFirstAvailable(List<PlayFiSession> sessions) {
        Iterator<PlayFiSession> iterator = sessions.iterator();

        PlayFiSession session;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            session = iterator.next();
        } while (!session.isActive());

        return this.activateSession(session);
    }

    private boolean skipNext(PlayFiSession session) {
        return this.sendSessionCommand(session, "next");
    }

    void externalPause(int zoneIndex) {
        this.onPlayerEvent(PlayerEvent.EXTERNAL_PAUSE, zoneIndex);
    }

    /**
     * For Alexa or Spotify sessions whose feature is enabled and that carry commands, support
     * depends only on a "playpause" command being listed, compared case-insensitively. Otherwise
     * the audio source decides. DMR, QPlay and Cast sessions always report support, and AirPlay 2
     * never does. A null audio source means unsupported.
     */
    private boolean isPlayPauseSupported(PlayFiSession session, AudioSource audioSource) {
        PlaySessionType sessionType = session.getSessionType();
        switch (sessionType) {
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
                // An Alexa session with Alexa disabled, or a Spotify session with Spotify
                // disabled, falls through to the audio source check.
                if ((this.isAlexaEnabled() && (sessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION || sessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION)
                        || this.isSpotifyEnabled() && sessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && session.hasCommands()) {
                    Iterator<SessionResource> iterator = session.getCommands().iterator();

                    SessionResource resource;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        resource = iterator.next();
                    } while (!"playpause".equalsIgnoreCase(resource.getName()));

                    return true;
                }

                if (audioSource != null) {
                    return audioSource.supportsPlayPause();
                }
                break;
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
                return true;
            case PLAYFI_AIRPLAY2_SESSION:
                break;
            default:
                if (audioSource != null) {
                    return audioSource.supportsPlayPause();
                }
        }

        return false;
    }

    private boolean playPause(PlayFiSession session) {
        return this.sendSessionCommand(session, "playpause");
    }

    /**
     * Same decision as play/pause, but it looks for a "previous" command and passes the session
     * type to the audio source.
     */
    private boolean isPreviousSupported(PlayFiSession session, AudioSource audioSource) {
        PlaySessionType sessionType = session.getSessionType();
        switch (sessionType) {
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
                if ((this.isAlexaEnabled() && (sessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION || sessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION)
                        || this.isSpotifyEnabled() && sessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && session.hasCommands()) {
                    Iterator<SessionResource> iterator = session.getCommands().iterator();

                    SessionResource resource;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        resource = iterator.next();
                    } while (!"previous".equalsIgnoreCase(resource.getName()));

                    return true;
                }

                if (audioSource != null) {
                    return audioSource.supportsPrevious(sessionType);
                }
                break;
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
                return true;
            case PLAYFI_AIRPLAY2_SESSION:
                break;
            default:
                if (audioSource != null) {
                    return audioSource.supportsPrevious(sessionType);
                }
        }

        return false;
    }

    /**
     * Changes only the bits in mask and leaves the rest untouched. With flags 0b0101, clearing
     * mask 0b0100 gives 0b0001, and setting mask 0b0010 then gives 0b0011.
     */
    private void updateStateFlags(int mask, boolean set) {
        if (set) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }

    }

    public void setDeferredFlag(boolean deferred) {
        this.deferredFlag = deferred;
    }

    // Clears the metadata and stops playback when the zone's current source is one of the given sources.
    private boolean stopOtherSources(Zone zone, PlaybackSource[] sources) {
        // Returns true only when something was stopped, so callers can run follow-up resets just
        // in that case.
        PlaybackSource currentSource = this.getSourceType(zone);
        PlaybackSource otherSource = this.getSourceType2(zone);
        int count = sources.length;

        for (int index = 0; index < count; ++index) {
            PlaybackSource source = sources[index];
            // A match is either the zone's current source, or the secondary source when the
            // current one is NO_MUSIC_SOURCE. Only the first match clears the state; the loop
            // returns at once.
            if (source == currentSource || currentSource == PlaybackSource.NO_MUSIC_SOURCE && source == otherSource) {
                this.reportStatus("reset Metadata - clearMetaDataAndStopPlayback");
                this.clearZoneState(zone);
                this.resetSource(zone);
                return true;
            }
        }

        return false;
    }

    /**
     * Stops every registered handler for the zone except the one that owns the given source.
     * Handlers that were never registered stay null and are skipped. Passing a source that no
     * handler owns stops all of them.
     */
    private void stopSourceServices(PlaybackSource source, Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (this.zoneStates[zoneIndex].pandoraSource != null && source != PlaybackSource.PANDORA_MEDIA) {
            this.zoneStates[zoneIndex].pandoraSource.stop();
        }

        if (this.zoneStates[zoneIndex].dlnaSource != null && source != PlaybackSource.DLNA_MEDIA) {
            this.zoneStates[zoneIndex].dlnaSource.stop();
        }

        if (this.zoneStates[zoneIndex].vtunerSource != null && source != PlaybackSource.VTUNER_RADIO && source != PlaybackSource.VTUNER_PODCAST) {
            this.zoneStates[zoneIndex].vtunerSource.stop();
        }

        if (this.zoneStates[zoneIndex].qqMusicSource != null && source != PlaybackSource.QQMUSIC_MEDIA) {
            this.zoneStates[zoneIndex].qqMusicSource.stop();
        }

        if (this.zoneStates[zoneIndex].kkboxSource != null && source != PlaybackSource.KKBOX_TRACK && source != PlaybackSource.KKBOX_RADIO) {
            this.zoneStates[zoneIndex].kkboxSource.stop();
        }

        if (this.zoneStates[zoneIndex].localMediaSource != null && source != PlaybackSource.LOCAL_MEDIA) {
            this.zoneStates[zoneIndex].localMediaSource.stop();
        }

        if (this.zoneStates[zoneIndex].deezerSource != null && source != PlaybackSource.DEEZER_RADIO && source != PlaybackSource.DEEZER_ARTIST && source != PlaybackSource.DEEZER_TRACK) {
            this.zoneStates[zoneIndex].deezerSource.stop();
        }

        if (this.zoneStates[zoneIndex].siriusXmSource != null && source != PlaybackSource.SIRIUSXM_RADIO && source != PlaybackSource.SIRIUSXM_EPISODE) {
            // This handler's stop takes the zone, unlike the others.
            this.zoneStates[zoneIndex].siriusXmSource.stop(zone);
        }

        if (this.zoneStates[zoneIndex].googlePlaySource != null && source != PlaybackSource.GOOGLE_PLAY_MEDIA) {
            this.zoneStates[zoneIndex].googlePlaySource.stop();
        }

        if (this.zoneStates[zoneIndex].dropboxSource != null && source != PlaybackSource.DROPBOX_MEDIA) {
            this.zoneStates[zoneIndex].dropboxSource.stop();
        }

        if (this.zoneStates[zoneIndex].rhapsodySource != null && source != PlaybackSource.RHAPSODY_TRACK && source != PlaybackSource.RHAPSODY_RADIO) {
            this.zoneStates[zoneIndex].rhapsodySource.stop();
        }

        if (this.zoneStates[zoneIndex].iheartRadioSource != null && source != PlaybackSource.IHEARTRADIO_CUSTOM_RADIO && source != PlaybackSource.IHEARTRADIO_LIVE_RADIO && source != PlaybackSource.IHEARTRADIO_CUSTOM_TALK && source != PlaybackSource.IHEARTRADIO_PLAYLIST) {
            this.zoneStates[zoneIndex].iheartRadioSource.stop();
        }

        if (this.zoneStates[zoneIndex].tidalSource != null && source != PlaybackSource.TIDAL_MEDIA) {
            this.zoneStates[zoneIndex].tidalSource.stop();
        }

        if (this.zoneStates[zoneIndex].amazonSource != null && source != PlaybackSource.AMAZON_TRACK && source != PlaybackSource.AMAZON_RADIO) {
            this.zoneStates[zoneIndex].amazonSource.stop();
        }

        if (this.zoneStates[zoneIndex].jukeSource != null && source != PlaybackSource.JUKE_TRACK && source != PlaybackSource.JUKE_RADIO) {
            this.zoneStates[zoneIndex].jukeSource.stop();
        }

        if (this.zoneStates[zoneIndex].qobuzSource != null && source != PlaybackSource.QOBUZ_TRACK) {
            this.zoneStates[zoneIndex].qobuzSource.stop();
        }

        if (this.zoneStates[zoneIndex].tuneInSource != null && source != PlaybackSource.TUNEIN_STATION && source != PlaybackSource.TUNEIN_PODCAST) {
            this.zoneStates[zoneIndex].tuneInSource.stop();
        }

        if (this.zoneStates[zoneIndex].soundMachineSource != null && source != PlaybackSource.SOUNDMACHINE_MEDIA) {
            this.zoneStates[zoneIndex].soundMachineSource.stop();
        }

        // The secondary sound machine handler is kept for the same SOUNDMACHINE_MEDIA source as
        // the primary one, so both survive together.
        if (this.zoneStates[zoneIndex].soundMachineAltSource != null && source != PlaybackSource.SOUNDMACHINE_MEDIA) {
            this.zoneStates[zoneIndex].soundMachineAltSource.stop();
        }

        if (this.zoneStates[zoneIndex].externalStreamingSource != null && source != PlaybackSource.EXTERNAL_STREAMING_MEDIA) {
            this.zoneStates[zoneIndex].externalStreamingSource.stop();
        }

    }

    /**
     * Downloads and decodes album art, following HTTP 301 and 302 redirects by recursion. It
     * returns null after more than five redirects, when the data is not a decodable image, or when
     * any exception is thrown (the exception is logged).
     */
    private Bitmap fetchAlbumArt(String albumArtUrl, int redirectionCount) {
        Bitmap albumArt = null;
        // Once redirectionCount passes 5, a redirect loop ends with null instead of recursing
        // without limit.
        if (redirectionCount > 5) {
            return null;
        }
        InputStream inputStream = null;
        try {
            URLConnection urlConnection;
            // For https, connect and read timeouts are 20 seconds each, and the socket factory
            // comes from a TLS context built with DelegatingTrustManager. The casts hold because
            // an https URL opens an HttpsURLConnection.
            if (albumArtUrl.startsWith("https://")) {
                URL url = new URL(albumArtUrl);
                urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(20000);
                ((HttpsURLConnection)urlConnection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new DelegatingTrustManager() }, null);
                ((HttpsURLConnection)urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            } else if (albumArtUrl.startsWith("http://")) {
                URL url = new URL(albumArtUrl);
                urlConnection = url.openConnection();
                // Only the plain http branch reads the status. getResponseCode sends the request,
                // so the getInputStream call below reads this same response.
                int status = ((HttpURLConnection) urlConnection).getResponseCode();
                // Only 301 and 302 are followed. Any other error status makes getInputStream
                // throw, and the catch returns null.
                if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String newUrl = urlConnection.getHeaderField("Location");
                    // The Location value is URL-decoded before the recursive call. A missing
                    // Location header makes decode throw, which also ends in the catch with null.
                    newUrl = URLDecoder.decode(newUrl, "UTF-8");
                    return fetchAlbumArt(newUrl, redirectionCount + 1);
                }
            } else {
                // Any other scheme is opened with the platform defaults, and no timeouts are set.
                urlConnection = new URL(albumArtUrl).openConnection();
            }
            inputStream = urlConnection.getInputStream();
            // decodeStream can return null without throwing, so a null result does not always mean
            // an exception was logged.
            albumArt = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - exception fetching album art. URL: " + albumArtUrl + ", Exception = " + e);
        }
        return albumArt;
    }

    /**
     * Scales art to fit a square box of 128 dp for the four iHeartRadio sources and 64 dp for all
     * others, keeping the aspect ratio so the longer side fills the box. albumArt must be
     * non-null.
     */
    private Bitmap scaleAlbumArt(Bitmap albumArt, PlaybackSource source) {
        float density = context.getResources().getDisplayMetrics().density;
        int dpHeight, dpWidth;
        if(source == PlaybackSource.IHEARTRADIO_CUSTOM_TALK || source == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO ||
                source == PlaybackSource.IHEARTRADIO_PLAYLIST || source == PlaybackSource.IHEARTRADIO_LIVE_RADIO){
            // Adding 0.5f rounds to the nearest pixel before the int cast truncates. Example: at
            // density 2.0, the 64 dp box is (int)(128.5) = 128 px.
            dpHeight = (int) (128 * density + 0.5f);
            dpWidth = dpHeight;

        }
        else{
            dpHeight = (int) (64 * density + 0.5f);
            dpWidth = dpHeight;
        }


        int scaledHeight = dpHeight;
        int scaledWidth = dpWidth;
        // Example with a 128 px box: a 300x200 image gives ratio 0.667, so height = (int)(128 *
        // 0.667) = 85 and width stays 128.
        if (albumArt.getWidth() != albumArt.getHeight()) {
            if (albumArt.getWidth() > albumArt.getHeight()) {
                float ratio = (float)albumArt.getHeight() / (float)albumArt.getWidth();
                scaledHeight = (int)(dpHeight * ratio);
            } else {
                float ratio = (float)albumArt.getWidth() / (float)albumArt.getHeight();
                scaledWidth = (int)(dpWidth * ratio);
            }
        }
        return Bitmap.createScaledBitmap(albumArt, scaledWidth, scaledHeight, true);
    }

    /**
     * Starts a single Song on a zone. Every return path sets the device flag back to false. While
     * a prepare for this zone is still running, it returns PLAYER_IS_BUSY. On a validation error,
     * the song is kept as pending and the source is marked deferred.
     */
    PlayerError startPlayback(com.solrovia.playfi.sdk.controller.Song mediaSource, com.solrovia.playfi.sdk.controller.Zone zone, PlaybackSource playbackSource) {
        setEnabledForDevice(true, zone);
        setSourceDeferredFlag(false, zone);
        int index = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().zoneToIndex(zone);

        com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - start( ArrayList<MetaData>, int ) called!" +
                " Current source: " + getSourceType(zone));

        // The player is still busy preparing
        if (zoneStates[index].retryCount2) {
            // retryCount2 is true only while prepare() runs below, so this rejects a start that
            // overlaps a prepare in progress.
            setEnabledForDevice(false, zone);
            return PlayerError.PLAYER_IS_BUSY;
        }
        synchronized (lock) {
            //Check whether the file is supported
            PlayerError error = validateMediaUri(mediaSource.getSongURI(), playbackSource, zone, mediaSource);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - Called fileIsSupported - error is " + error);

            if (PlayerError.NO_ERROR != error) {
                // A failed song is stored as pending here and removed from pending only after a
                // later successful validation.
                putPendingSong(mediaSource, error, zone);
                setSourceDeferredFlag(true, zone);
                setEnabledForDevice(false, zone);
                return error;
            }

            //Reset List Index
            setQueueIndex(0, zone);

            startPlaybackFor(playbackSource, zone);

            handleStateChange(mediaSource, zone);

            //Enable Player
            enabled = true;
            activeIndex = -1;
            //Set the now playing list
            zoneStates[index].nowPlayingList= new ArrayList<com.solrovia.playfi.sdk.controller.Song>(1);
            zoneStates[index].nowPlayingList.add(mediaSource);
            //Set Player State
            setPlayerState(1, zone);
            //Remove the song from the pending songs
            removePendingSong(mediaSource, zone);
            clearQueue(false, zone);

            // With no recorder thread, the start still returns NO_ERROR; the state above is set,
            // but nothing is reset or prepared.
            if (zoneStates[index].nativeStreamer != null) {

                // These checks run after handleStateChange. A null metadata or a null URI aborts
                // with UNSUPPORTED and leaves the source deferred.
                if (zoneStates[index].currentSong == null) {
                    com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Error in start() - mCurrentlyPlayingMetaData == null! This should never happen!(1)");
                    setSourceDeferredFlag(true, zone);
                    setEnabledForDevice(false, zone);
                    return PlayerError.UNSUPPORTED;
                }
                if (zoneStates[index].currentSong.getSongURI() == null) {
                    com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Error in start() - mCurrentlyPlayingMetaData.mSongURIString == null! This should never happen!(1)");
                    setSourceDeferredFlag(true, zone);
                    setEnabledForDevice(false, zone);
                    return PlayerError.UNSUPPORTED;
                }
                //Clear any past errors
                if (zoneStates[index].listening != 0) {
                    zoneStates[index].listening = 0;
                }

                com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - about to call mMediaRecorderGstThread.reset()(1)...");
                // reset always runs before prepare. prepare runs only if start2 allows it;
                // otherwise the source is marked deferred.
                zoneStates[index].nativeStreamer.reset(index);
                com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - reset() just returned(1)");

                // Proactively "prepare"
                if (start2(zone)) {
                    // This flag is what the busy check at the top of this method reads.
                    zoneStates[index].retryCount2 = true;
                    zoneStates[index].nativeStreamer.prepare(index);
                    zoneStates[index].retryCount2 = false;
                }
                else {
                    setSourceDeferredFlag(true, zone);
                }
            }
        }

        // Only LOCAL_MEDIA reports from this method, whereas startWithMetadata reports for every
        // source it starts.
        if (playbackSource == PlaybackSource.LOCAL_MEDIA) {
            reportPlaybackStart(playbackSource, index);
        }

        setEnabledForDevice(false, zone);
        return PlayerError.NO_ERROR;
    }

    /**
     * Builds a Song from the given fields and starts it on the zone. Accepted schemes are mms,
     * http, https, mmsh, rtsp and rtmp; any other scheme, or a null URL, returns INVALID_URL.
     * NO_MUSIC_SOURCE throws IllegalArgumentException before the lock is taken.
     */
    PlayerError startWithMetadata(String songURIString, String stationName, String stationId, String songId, String songName, String artistName, String radioStationName, String artURL, PlaybackSource source, String beatId, String providerURL, com.solrovia.playfi.sdk.controller.Zone zone) {
        com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - start( String, String, String, String, String, AudioContentSourceEnum ) called!" +
                " Current source: " + getSourceType(zone) + ", received: " + source);

        if (source == PlaybackSource.NO_MUSIC_SOURCE) {
            throw new IllegalArgumentException("start invoked with invalid audio source AudioContentSourceEnum.NO_MUSIC_SOURCE");
        }

        synchronized (lock) {
            setEnabledForDevice(true, zone);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - url: " + songURIString);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - stationName: " + stationName);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - stationId: " + stationId);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - userName: " + songId);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - songName: " + songName);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - artistName: " + artistName);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - albumName: " + radioStationName);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - albumArtUrl: " + artURL);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - contentType: " + beatId);
            com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - extra: " + providerURL);

            int index = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().zoneToIndex(zone);

            // A null URL also clears the current metadata and the now-playing list before failing.
            if (songURIString == null) {
                reportStatus("reset Metadata - start 2 - null url");
                handleStateChange((com.solrovia.playfi.sdk.controller.Song) null, zone);
                if (zoneStates[index].nowPlayingList != null) {
                    zoneStates[index].nowPlayingList.clear();
                }
                setEnabledForDevice(false, zone);
                return PlayerError.INVALID_URL;
            }

            // Check Valid URL
            if (songURIString.startsWith("mms://") || songURIString.startsWith("http://") || songURIString.startsWith("https://")
                    || songURIString.startsWith("mmsh://") || songURIString.startsWith("rtsp://") || songURIString.startsWith("rtmp://")) {

                if (songURIString.startsWith("http://") || songURIString.startsWith("https://")) {
                    try {
                        // Only http and https URLs are parsed; the other accepted schemes pass
                        // unchecked. toExternalForm replaces the string with the parsed form, and
                        // a malformed URL returns INVALID_URL.
                        URL url = new URL(songURIString);
                        songURIString = url.toExternalForm();
                    } catch (MalformedURLException e) {
                        setEnabledForDevice(false, zone);
                        return PlayerError.INVALID_URL;
                    }
                }

                // Null song, artist and station names become "", so the Song always holds non-null
                // strings for these three fields. The other fields may stay null.
                if (songName == null) {
                    songName = "";
                }
                if (artistName == null) {
                    artistName = "";
                }
                if (radioStationName == null) {
                    radioStationName = "";
                }

                // Create new MediaSourceMetaData object
                com.solrovia.playfi.sdk.controller.Song mediaSource = new StreamSong(songURIString, stationName, stationId, songId, songName, artistName, beatId, radioStationName, artURL, providerURL);
                PlayerError error = PlayerError.NO_ERROR;

                // Check for valid URI
                if (source == PlaybackSource.PANDORA_MEDIA ||
                        source == PlaybackSource.SIRIUSXM_RADIO ||
                        source == PlaybackSource.SIRIUSXM_EPISODE ||
                        source == PlaybackSource.DROPBOX_MEDIA ||
                        songURIString.startsWith("rtmp://")) {
                    // Skip media URI validation, but populate mediaSource attributes
                    String fileFormat = " ";
                    // -1 marks an unknown bit rate, sample rate or depth.
                    int bitRate = -1;
                    int sampleRate = -1;
                    int bitDepth = -1;

                    // Pandora, SiriusXM, Dropbox and any rtmp URL skip validateMediaUri and get
                    // fixed format values instead. Pandora gets MP3 at 128000 bps, 44100 Hz and 16
                    // bits. rtmp gets "RTMP" and 16 bits with unknown rates. SiriusXM and Dropbox
                    // keep " " and -1.
                    if (songURIString.startsWith("rtmp://")) {
                        // Assume RTMP.
                        fileFormat = "RTMP";
                        bitDepth = 16;
                    } else {
                        switch (source) {
                            case PANDORA_MEDIA:
                                fileFormat = "MP3";
                                bitRate = 128000;
                                sampleRate = 44100;
                                bitDepth = 16;
                                break;
                            default:
                                break;
                        }
                    }
                    mediaSource.setFileFormat(fileFormat);
                    mediaSource.setBitRate(bitRate);
                    mediaSource.setSampleRate(sampleRate);
                    mediaSource.setBitDepth(bitDepth);

                } else {
                    // The deferred flag is cleared before validation and set again below if
                    // validation fails.
                    setSourceDeferredFlag(false, zone);
                    error = validateMediaUri(songURIString, source, zone, mediaSource);
                }

                if (PlayerError.NO_ERROR == error) {
                    setSourceDeferredFlag(false, zone);
                    startPlaybackFor(source, zone);

                    handleStateChange(mediaSource, zone);

                    //Enable player
                    enabled = true;

                    activeIndex = -1;

                    // Set the now playing list
                    zoneStates[index].nowPlayingList= new ArrayList<com.solrovia.playfi.sdk.controller.Song>(1);
                    zoneStates[index].nowPlayingList.add(mediaSource);

                    // Set Player State
                    setPlayerState(1, zone);
                    clearQueue(false, zone);

                    if (zoneStates[index].nativeStreamer != null) {

                        // On this path, a null metadata or URI still returns NO_ERROR, but the
                        // source is left deferred and prepare is not run.
                        if (zoneStates[index].currentSong == null) {
                            com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Error in start() - mCurrentlyPlayingMetaData == null! This should never happen!");
                            setSourceDeferredFlag(true, zone);
                            setEnabledForDevice(false, zone);
                            return PlayerError.NO_ERROR;
                        }
                        if (zoneStates[index].currentSong.getSongURI() == null) {
                            com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Error in start() - mCurrentlyPlayingMetaData.mUrl == null! This should never happen!");
                            setSourceDeferredFlag(true, zone);
                            setEnabledForDevice(false, zone);
                            return PlayerError.NO_ERROR;
                        }
                        //Clear any past errors
                        if (zoneStates[index].listening != 0) {
                            zoneStates[index].listening = 0;
                        }

                        com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - about to call mMediaRecorderGstThread.reset()(2)... abouttosetdontsendmorechunksto " + true);
                        // The dispatcher is told to stop sending chunks for this index before
                        // reset runs.
                        ChunkDispatcher.getInstance().setDontSendMoreChunks(true, index);
                        zoneStates[index].nativeStreamer.reset(index);
                        com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - reset() just returned(2)...");

                        if (start2(zone)) {
                            com.solrovia.playfi.sdk.player.Logger.verbose("sdk.singleton", "PlayFiPlayerSingleton - start()::about to call prepare()(2)...");
                            zoneStates[index].nativeStreamer.prepare(index);
                            com.solrovia.playfi.sdk.player.Logger.verbose("sdk.singleton", "PlayFiPlayerSingleton - start()::prepare() just returned(2)...");
                        }
                    }
                    reportPlaybackStart(source, index);
                    setEnabledForDevice(false, zone);
                    return PlayerError.NO_ERROR;

                } // error == PlayerError.NO_ERROR
                else {
                    // Only DLNA failures are kept as pending songs; all other sources are just
                    // deferred.
                    if (source == PlaybackSource.DLNA_MEDIA) {
                        putPendingSong(mediaSource, error, zone);
                    }
                    setSourceDeferredFlag(true, zone);
                    setEnabledForDevice(false, zone);
                    return error;
                }

            } else { //Check for valid URL
                setEnabledForDevice(false, zone);
                return PlayerError.INVALID_URL;
            }
        }
    }

    /**
     * Sends every sample in data in one call and then flushes. If totalSent is given, it is
     * overwritten with the count send returned, not added to. Always returns NO_ERROR.
     */
    PlayerError sendRtpAudio(short[] data, SolroviaRtpSender rtpSender, AtomicLong totalSent) {
        long sentSamples = rtpSender.send(data, data.length);
        rtpSender.flush();
        if (totalSent != null) {
            totalSent.set(sentSamples);
        }
        return PlayerError.NO_ERROR;
    }

    /**
     * Logs and reports a "play" event with the service name, format and bit rate. A second
     * "play-critical-listening" event carrying the sample rate goes out only when quality is not
     * STANDARD. Unlisted sources report as "Unknown", and unlisted input formats as "mp3". The bit
     * rate is read from the zone's recorder thread, so that thread must exist.
     */
    private void reportPlaybackStart(PlaybackSource source, int index) {
        String contentType = source.getServiceContentType();
        String sourceString = "Unknown";

        switch (source) {
            case PANDORA_MEDIA:
                sourceString = "Pandora";
                break;
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                sourceString = "vTuner";
                break;
            case TUNEIN_STATION:
            case TUNEIN_PODCAST:
                sourceString = "TuneIn";
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                sourceString = "SiriusXM";
                break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                sourceString = "Radio.com";
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
                sourceString = "iHeartRadio";
                break;
            case TIDAL_MEDIA:
                sourceString = "Tidal";
                break;
            case QQMUSIC_MEDIA:
                sourceString = "QQMusic";
                break;
            case DEEZER_TRACK:
            case DEEZER_RADIO:
            case DEEZER_ARTIST:
                sourceString = "Deezer";
                break;
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                sourceString = "KKBox";
                break;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                sourceString = "AmazonMusic";
                break;
            case JUKE_TRACK:
            case JUKE_RADIO:
                sourceString = "Juke";
                break;
            case SOUNDMACHINE_MEDIA:
                sourceString = "SoundMachine";
                break;
            case GOOGLE_PLAY_MEDIA:
                sourceString = "GooglePlayMusic";
                break;
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                sourceString = "Napster";
                break;
            case DROPBOX_MEDIA:
                sourceString = "Dropbox";
                break;
            case QOBUZ_TRACK:
                sourceString = "Qobuz";
                break;
            case DLNA_MEDIA:
                sourceString = "DLNA";
                break;
            case LOCAL_MEDIA:
                sourceString = "MediaBrowser";
                break;
        }

        String format = "";

        switch (zoneStates[index].inputFormat) {
            case INPUT_FORMAT_WAV:
                format = "wav";
                break;
            case INPUT_FORMAT_PCM:
                format = "pcm";
                break;
            case INPUT_FORMAT_AAC:
                format = "aac";
                break;
            case INPUT_FORMAT_FLAC:
                format = "flac";
                break;
            case INPUT_FORMAT_M4A:
                format = "m4a";
                break;
            case INPUT_FORMAT_M4A_ALAC:
                format = "alac";
                break;
            default:
                format = "mp3";
                break;
        }

        int bitRate = zoneStates[index].nativeStreamer.getBitrate(index);
        int sampleRate = zoneStates[index].mediaSession;

        // Sources that skip URI validation get a fixed format and bit rate, overriding what the
        // recorder reports. For example, SiriusXM reports "aac" at 256000.
        if (source == PlaybackSource.PANDORA_MEDIA) {
            format = "mp3";
            bitRate = 128000;
        }
        else if (source == PlaybackSource.SIRIUSXM_RADIO || source == PlaybackSource.SIRIUSXM_EPISODE) {
            format = "aac";
            bitRate = 256000;
        }
        else if (source == PlaybackSource.DROPBOX_MEDIA) {
            format = "mp3";
            bitRate = 44100;
        }

        com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "Reporting start for " + sourceString + ", serviceContentType: " + contentType + ", type: " + format + ", bitrate: " + bitRate + ", sampleRate: " + sampleRate + ", audioResolutionEnum: " + zoneStates[index].quality);

        com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().setStringIntValue(sourceString, "play", format + " " + contentType, bitRate);
        if (zoneStates[index].quality != QualityLevel.STANDARD) {
            com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().setStringIntValue(sourceString, "play-critical-listening", format + " " + contentType, sampleRate);
        }
    }

    void sendSdkEvent(com.solrovia.playfi.sdk.controller.Zone zone, String type, String finalUrlStr, PlaybackSource playbackSource, String extraType, boolean loopback) {
        int index = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().zoneToIndex(zone);
        // The array is positional: the fixed first element is followed by type, URL, content type,
        // extra type and loopback, in that order.
        com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().dispatchRaw(index, new Object[]{8459023, type, finalUrlStr, playbackSource.getServiceContentType(), extraType, loopback});
    }

    void setAudioResolution(com.solrovia.playfi.sdk.controller.Zone zone, QualityLevel mAudioResolutionEnum) {
        int index = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().zoneToIndex(zone);
        // The quality stored here decides whether reportPlaybackStart sends the critical-listening
        // event.
        zoneStates[index].quality = mAudioResolutionEnum;
    }

    /**
     * When changeUI is true, an unseekable current source throws IllegalStateException. A seek
     * runs only if the recorder thread exists and no error is recorded. It then runs on a new
     * thread and returns true before the seek completes.
     */
    boolean seekTo2(int progressSec, com.solrovia.playfi.sdk.controller.Zone zone, boolean changeUI) {
        //IllegalStateException Signature Validation
        if (changeUI) {
            final com.solrovia.playfi.sdk.player.AudioSource currentSource = getPlaybackSource(zone);
            if (currentSource != null && !currentSource.isTrackSeekable()) {
                throw new IllegalStateException(" Audio Source [" + currentSource.getName() + "] isn't Seekable ( IMusicServiceCapability.isTrackSeekable )");
            }
        }

        synchronized (lock) {
            int index = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().zoneToIndex(zone);
            if (zoneStates[index].nativeStreamer != null && zoneStates[index].listening == 0) {
                com.solrovia.playfi.sdk.player.Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - getCurrentlyHandlingATrackDataRequest()==" + isShuffleEnabled(zone) + ", getCurrentlyBusyInStreamData()==" + isRepeatEnabled(zone) + ", getCurrentlyBusyInSeekTo==" + isBufferingComplete(zone));
                // If any of the three busy checks is true, the seek is queued instead:
                // primaryIndex is set, the position is kept in bufferedCount, and the method
                // returns false.
                if (!isShuffleEnabled(zone) && !isRepeatEnabled(zone) && !isBufferingComplete(zone)) {
                    setUpdateFlag(false, zone);
                    new Thread(new PlaylistVisibility(this, zone, progressSec, index)).start();
                    return true;
                } else {
                    com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "PlayFiPlayerSingleton - we couldn't seek so we're pausing the seek timer and queueing up a seek....");
                    zoneStates[index].primaryIndex = true;
                    zoneStates[index].bufferedCount = progressSec;
                    markPrepared(zone);
                    setTimeoutMillis((long)progressSec, zone);
                }
            } else {
                com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - mMediaRecorderGstThread was null in seekTo() &/or there was some error!! errorcode==" + zoneStates[index].listening);
                return false;
            }
        }
        return false;
    }

    /**
     * Does nothing and returns false while the input source is UPDATE. With allowApiCheck, an
     * unsupported next track throws IllegalStateException, unless isNextSkipEventFired is set, in
     * which case it returns false. Returns true when the zone is neither playing nor forced, so
     * nothing is attempted.
     */
    boolean goToNextTrack(boolean allowApiCheck, com.solrovia.playfi.sdk.controller.Zone zone, boolean forced, boolean isNextSkipEventFired, boolean isChromecastHandling) {
        InputSource2 sourceEnum = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().getInputSource(zone);
        if(sourceEnum == InputSource2.UPDATE){
            com.solrovia.playfi.sdk.player.Logger.verbose("sdk.singleton", "PlayFiPlayerSingleton - goToNextTrack - sourceEnum " + sourceEnum + ". Block next track!");
            return false;
        }
        //IllegalStateException Signature Validation
        if (allowApiCheck) {
            final com.solrovia.playfi.sdk.player.AudioSource currentSource = getPlaybackSource(zone);
            if (currentSource != null && !currentSource.supportsNext(null)) {
                if (isNextSkipEventFired) {
                    return false;
                }
                throw new IllegalStateException(" Audio Source [" + currentSource.getName() + "] doesn't support Next Track ( IMusicServiceCapability.isNextTrackSupported )");
            }
        }
        synchronized (lock) {
            int index = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance().zoneToIndex(zone);
            if (forced) {
                // forced fires END_OF_TRACK first and advances even when the zone is not playing.
                firePlayerEvent(PlayerEvent.END_OF_TRACK, index);
            }

            if (isNextSkipEventFired) {
                final PlaybackAction handler = getZonePlaybackHandler(zone, allowApiCheck);
                //GUI Check for SkippableToNextTrack
                if (!(handler instanceof SkipAllowedAction)) {
                    PlayerEvent event = PlayerEvent.EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_NEXT_TRACK;
                    // Enum constants are shared, so this handler stays attached to the constant
                    // after the event is fired.
                    event.setPlaybackAction(handler);
                    firePlayerEvent(event, index);
                    return false;
                } else {
                    firePlayerEvent(PlayerEvent.EXTERNAL_NEXT_TRACK_REQUEST_START, index);
                }
            }

            // markPrepared runs on every path that reaches this point, before the playing check.
            markPrepared(zone);

            if (isZonePlaying(zone) || forced) {
                final boolean nextTrackStatus = playWithTemporaryFlag(allowApiCheck, zone, isChromecastHandling);
                if (isNextSkipEventFired) {
                    if (nextTrackStatus)
                        firePlayerEvent(PlayerEvent.EXTERNAL_NEXT_TRACK_REQUEST_FINISH_SUCCESS, index);
                    else firePlayerEvent(PlayerEvent.EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL, index);
                }
                return nextTrackStatus;
            }
        }
        return true;
    }

    @SuppressWarnings("SameParameterValue")
    boolean startZonePlayback(boolean b, final Zone mZone, boolean repeating) {
        // This is a fixed-argument wrapper. Its last two flags are always false and true.
        return goToNextTrack(b, mZone, repeating, false, true);
    }

    private RepeatMode getRepeatMode(Zone mZone, PlaybackSource playbackSource) {
        RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

        // zoneStates is indexed by the controller's zone index. The zone must already map to a
        // valid slot.
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        // The sources are picked by the ordinal of the playback source
        int ordinal = playbackSource.ordinal();
        // The switch is on the enum ordinal, so reordering PlaybackSource silently changes which
        // stored source is asked. Ordinals 8 and 9 share source8. Any ordinal without a case, or a
        // case whose source is null, yields REPEAT_OFF.
        switch (ordinal) {
            case 0:
                if (zoneStates[zoneIndex].localMediaSource != null) {
                    repeatMode = zoneStates[zoneIndex].localMediaSource.getRepeatMode();
                }
                break;
            case 2:
                if (zoneStates[zoneIndex].dlnaSource != null) {
                    repeatMode = zoneStates[zoneIndex].dlnaSource.getRepeatMode();
                }
                break;
            case 3:
                if (zoneStates[zoneIndex].dropboxSource != null) {
                    repeatMode = zoneStates[zoneIndex].dropboxSource.getRepeatMode();
                }
                break;
            case 8:
            case 9:
                if (zoneStates[zoneIndex].rhapsodySource != null) {
                    repeatMode = zoneStates[zoneIndex].rhapsodySource.getRepeatMode();
                }
                break;
            case 25:
                if (zoneStates[zoneIndex].qobuzSource != null) {
                    repeatMode = zoneStates[zoneIndex].qobuzSource.getRepeatMode();
                }
                break;
            case 27:
                if (zoneStates[zoneIndex].kkboxSource != null) {
                    repeatMode = zoneStates[zoneIndex].kkboxSource.getRepeatMode();
                }
                break;
            case 29:
                if (zoneStates[zoneIndex].deezerSource != null) {
                    repeatMode = zoneStates[zoneIndex].deezerSource.getRepeatMode();
                }
                break;
            case 21:
                if (zoneStates[zoneIndex].iheartRadioSource != null) {
                    repeatMode = zoneStates[zoneIndex].iheartRadioSource.getRepeatMode();
                }
                break;
            case 17:
                if (zoneStates[zoneIndex].tidalSource != null) {
                    repeatMode = zoneStates[zoneIndex].tidalSource.getRepeatMode();
                }
                break;
            case 22:
                if (zoneStates[zoneIndex].amazonSource != null) {
                    repeatMode = zoneStates[zoneIndex].amazonSource.getRepeatMode();
                }
                break;
            default:
                break;
        }
        return repeatMode;
    }

    boolean canPlay(PlayFiDevice2 device, PlaybackSource playbackSource, Zone mZone) {
        // A device is playable by default. Sources with a per-zone checker are only restricted
        // when that checker exists, so a null checker means the device is allowed.
        boolean canPlay = true;

        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        switch (playbackSource) {
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                // The device is refused if any one of its models matches a listed manufacturer.
                // One manufacturer is allowed through only for the single series named in the
                // condition.
                for (String model : device.getModelIds()) {
                    String manufacturer = device.getManufacturer(model);
                    String series = device.getSeries(model);
                    if ("Dish".equalsIgnoreCase(manufacturer)
                            || "Onkyo".equalsIgnoreCase(manufacturer)
                            || "Pioneer".equalsIgnoreCase(manufacturer)
                            || ("PioneerElite".equalsIgnoreCase(manufacturer) && !"PioneerElite1_AVS".equalsIgnoreCase(series))
                            || "Integra".equalsIgnoreCase(manufacturer)
                            || "PhilipsTV".equalsIgnoreCase(manufacturer)) {
                        canPlay = false;
                        break;
                    }
                }
                break;
            case AMAZON_TRACK:
            case TIDAL_MEDIA:
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case QQMUSIC_MEDIA:
            case KKBOX_TRACK:
                break;
            case DROPBOX_MEDIA:
                break;
            case LOCAL_MEDIA:
                break;
            case PANDORA_MEDIA:
                if (zoneStates[zoneIndex].pandoraSource != null) {
                    canPlay = zoneStates[zoneIndex].pandoraSource.isDeviceSupported(device, mZone);
                }
                break;
            case AMAZON_RADIO:
            case DEEZER_RADIO:
            case GOOGLE_PLAY_MEDIA:
            case JUKE_TRACK:
            case JUKE_RADIO:
            case SOUNDMACHINE_MEDIA:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_PLAYLIST:
            case KKBOX_RADIO:
                break;
            case TUNEIN_STATION:
            case TUNEIN_PODCAST:
                if (zoneStates[zoneIndex].tuneInSource != null) {
                    canPlay = zoneStates[zoneIndex].tuneInSource.isDeviceSupported(device);
                }
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                if (zoneStates[zoneIndex].siriusXmSource != null) {
                    canPlay = zoneStates[zoneIndex].siriusXmSource.isDeviceSupported(device, mZone);
                }
                break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
            case EXTERNAL_STREAMING_MEDIA:
            case QOBUZ_TRACK:
            case DLNA_MEDIA:
            default:
                break;
        }

        return canPlay;
    }

    /**
     * Add a listener for player callbacks
     * @param playerCallback - The callback
     */
    void addListener(PlayerCallback playerCallback) {
        // This method is not synchronized, unlike the per-zone add methods, and ignores
        // duplicates.
        if (!listeners.contains(playerCallback)) {
            listeners.add(playerCallback);
        }
    }

    /**
     * Sets the player status.
     * @param playerStatus - The player status
     */
    void setPlayerStatus(PlayerStatus playerStatus) {
        // This only stores the status. It does not notify listeners.
        if (this.playerStatus != playerStatus) {
            this.playerStatus = playerStatus;
        }
    }

    private void setContentSource(PlaybackSource mCurrentSource, Zone mZone, boolean active) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        // Every listener is notified on every call, even when the source does not change. Each
        // runnable is built before currentSource is overwritten, so it captures the old and the
        // new source.
        for (PlayerCallback playerCallback : listeners) {
            handler.post(new PlaybackRunnable(this, playerCallback, mZone, zoneStates[zoneIndex].currentSource, mCurrentSource));
        }

        if (mCurrentSource != zoneStates[zoneIndex].currentSource) {
            // The zone is cleared only for an active change to a source outside this list. Adding
            // a new PlaybackSource without listing it here makes an active switch to it clear the
            // zone.
            if (active
                    && mCurrentSource != PlaybackSource.LOCAL_MEDIA
                    && mCurrentSource != PlaybackSource.DLNA_MEDIA
                    && mCurrentSource != PlaybackSource.VTUNER_RADIO
                    && mCurrentSource != PlaybackSource.VTUNER_PODCAST
                    && mCurrentSource != PlaybackSource.VTUNER_AUTOMATED_TEST
                    && mCurrentSource != PlaybackSource.AMAZON_TRACK
                    && mCurrentSource != PlaybackSource.AMAZON_RADIO
                    && mCurrentSource != PlaybackSource.DEEZER_TRACK
                    && mCurrentSource != PlaybackSource.DEEZER_ARTIST
                    && mCurrentSource != PlaybackSource.DEEZER_RADIO
                    && mCurrentSource != PlaybackSource.DROPBOX_MEDIA
                    && mCurrentSource != PlaybackSource.GOOGLE_PLAY_MEDIA
                    && mCurrentSource != PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                    && mCurrentSource != PlaybackSource.IHEARTRADIO_LIVE_RADIO
                    && mCurrentSource != PlaybackSource.IHEARTRADIO_CUSTOM_TALK
                    && mCurrentSource != PlaybackSource.IHEARTRADIO_PLAYLIST
                    && mCurrentSource != PlaybackSource.JUKE_TRACK
                    && mCurrentSource != PlaybackSource.JUKE_RADIO
                    && mCurrentSource != PlaybackSource.KKBOX_TRACK
                    && mCurrentSource != PlaybackSource.KKBOX_RADIO
                    && mCurrentSource != PlaybackSource.PANDORA_MEDIA
                    && mCurrentSource != PlaybackSource.QQMUSIC_MEDIA
                    && mCurrentSource != PlaybackSource.QOBUZ_TRACK
                    && mCurrentSource != PlaybackSource.RHAPSODY_TRACK
                    && mCurrentSource != PlaybackSource.RHAPSODY_RADIO
                    && mCurrentSource != PlaybackSource.SIRIUSXM_RADIO
                    && mCurrentSource != PlaybackSource.SIRIUSXM_EPISODE
                    && mCurrentSource != PlaybackSource.SOUNDMACHINE_MEDIA
                    && mCurrentSource != PlaybackSource.TIDAL_MEDIA
                    && mCurrentSource != PlaybackSource.TUNEIN_PODCAST
                    && mCurrentSource != PlaybackSource.TUNEIN_STATION
                    && mCurrentSource != PlaybackSource.RADIODOTCOM_STATION
                    && mCurrentSource != PlaybackSource.RADIODOTCOM_PODCAST
                    && mCurrentSource != PlaybackSource.EXTERNAL_STREAMING_MEDIA) {
                Logger.debug("temp4", "PlayFiPlayerSingleton - unregisterPlayerErrorCallBack() - Source: " + mCurrentSource);
                clearZone(PlayFiController.getInstance().zoneToIndex(mZone));
            }

            Logger.info("sdk.singleton", "setAudioContentSource - " + mCurrentSource);
            // previousSource must be saved before currentSource is overwritten, or the old value
            // is lost.
            zoneStates[zoneIndex].previousSource = zoneStates[zoneIndex].currentSource;
            zoneStates[zoneIndex].currentSource = mCurrentSource;
            // Source services are stopped only after currentSource already holds the new source.
            if (active) {
                stopSourceServices(mCurrentSource, mZone);
            }
        }
    }

    private String formatName(InputFormat inputFormat) {
        String fileFormat;
        // Every failure or unknown format maps to a single space rather than an empty string.
        // High-resolution AAC reports as "AAC", and all streaming protocols report as "STREAM".
        switch (inputFormat) {
            case INPUT_FORMAT_MP3:
                fileFormat = "MP3";
                break;
            case INPUT_FORMAT_FLAC:
                fileFormat = "FLAC";
                break;
            case INPUT_FORMAT_AAC:
            case INPUT_FORMAT_HIGH_RESOLUTION_AAC:
                fileFormat = "AAC";
                break;
            case INPUT_FORMAT_WAV:
                fileFormat = "WAV";
                break;
            case INPUT_FORMAT_PCM:
                fileFormat = "PCM";
                break;
            case INPUT_FORMAT_M4A:
                fileFormat = "M4A";
                break;
            case INPUT_FORMAT_RTMP:
            case INPUT_FORMAT_HLS:
            case INPUT_FORMAT_HLS_SXM:
            case INPUT_FORMAT_DASH:
                fileFormat = "STREAM";
                break;
            case INPUT_FORMAT_M4A_ALAC:
                fileFormat = "ALAC";
                break;
            case INPUT_FORMAT_AIFF:
                fileFormat = "AIFF";
                break;
            case INPUT_FORMAT_UNKNOWN:
            case INPUT_FORMAT_CHECKTYPE_TIMEOUT:
            case INPUT_FORMAT_CHECKTYPE_FORBIDDEN_URL:
            case INPUT_FORMAT_ENCRYPTED:
            case INPUT_FORMAT_NOT_SUPPORTED:
            default:
                fileFormat = " ";
                break;
        }
        return fileFormat;
    }

    private PlayerError validateMediaUri(final String fileUri, PlaybackSource currentSource, Zone mZone, Song song) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - currentSource: " + currentSource);
        boolean doCheckType = true;
        File file;
        // A null URI is rejected before any per-zone state is touched.
        if (fileUri == null) {
            Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Null File URI specified for zone: " + mZone);
            return PlayerError.INVALID_URL;
        } else {
            final UrlChecker urlChecker;
            // Pick the source-specific URL checker, if any
            switch (currentSource) {
                case AMAZON_TRACK:
                case AMAZON_RADIO:
                    urlChecker = zoneStates[zoneIndex].amazonSource;
                    break;
                case VTUNER_RADIO:
                case VTUNER_PODCAST:
                case VTUNER_AUTOMATED_TEST:
                    urlChecker = zoneStates[zoneIndex].vtunerSource;
                    break;
                case TUNEIN_PODCAST:
                case TUNEIN_STATION:
                    urlChecker = zoneStates[zoneIndex].tuneInSource;
                    break;
                case IHEARTRADIO_LIVE_RADIO:
                    urlChecker = zoneStates[zoneIndex].iheartRadioSource;
                    break;
                default:
                    urlChecker = null;
                    break;
            }
            // A checker result other than UNKNOWN skips every generic check below. The method then
            // returns NO_ERROR without setting the song's format, sample rate or bit depth.
            // UNKNOWN falls through to the size and format checks.
            if (urlChecker != null) {
                final CheckResult checkResult = urlChecker.checkUrl(fileUri, mZone);
                if (checkResult != CheckResult.UNKNOWN) {
                    // The URI and detected format are recorded in the zone only when the checker
                    // recognises the URL.
                    zoneStates[zoneIndex].uri = fileUri;
                    doCheckType = false;
                    zoneStates[zoneIndex].inputFormat = CheckResult.toInputFormat(checkResult);
                    zoneStates[zoneIndex].checked = false;
                }
            }

            if (doCheckType) {
                // Check to make sure the path is valid for the local file source
                if (PlaybackSource.LOCAL_MEDIA == currentSource) {
                    file = new File(fileUri);
                    long fileSize = file.length();
                    Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - fileURI: " + fileUri + ", file length: " + fileSize);

                    // 131072 bytes is 128 KiB. A local file smaller than this is rejected before
                    // its format is probed. A missing file also has length 0 and lands here.
                    if (fileSize < 131072) {
                        return PlayerError.FILE_SIZE_TOO_SMALL;
                    }
                }
                // Check to make sure the path is valid for the DLNA source
                if (PlaybackSource.DLNA_MEDIA == currentSource) {
                    try {
                        URL url = new URL(fileUri);
                        URLConnection connection = url.openConnection();
                        connection.setConnectTimeout(ONE_SECOND * 10);  // Setting timeout to be 10  sec.
                        connection.setReadTimeout(ONE_SECOND * 10);
                        long fileSize;
                        try {
                            // A missing Content-Length header makes getHeaderField return null,
                            // and Long.parseLong(null) throws NumberFormatException. The size then
                            // becomes -1 and fails the size check below, but only after the
                            // reachability check has passed.
                            fileSize = Long.parseLong(connection.getHeaderField("Content-Length"));
                        }
                        catch (NumberFormatException e) {
                            fileSize = -1;
                        }
                        Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - fileURI: " + fileUri + ", file length: " + fileSize);

                        // Reachability is tested before the size, so an unreachable URL reports
                        // INVALID_METADATA rather than FILE_SIZE_TOO_SMALL.
                        if (!isUrlReachable(fileUri)) {
                            return PlayerError.INVALID_METADATA;
                        }
                        if (fileSize < 131072) {
                            return PlayerError.FILE_SIZE_TOO_SMALL;
                        }
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        return PlayerError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final InputFormat inputFormat = detectInputFormat(fileUri, mZone);
                if (InputFormat.INPUT_FORMAT_UNKNOWN == inputFormat) {
                    return PlayerError.UNKNOWN_FILE_FORMAT;
                }
                if (InputFormat.INPUT_FORMAT_NOT_SUPPORTED == inputFormat
                        || InputFormat.INPUT_FORMAT_ENCRYPTED == inputFormat) {
                    return PlayerError.UNSUPPORTED_FILE_FORMAT;
                }
                if (InputFormat.INPUT_FORMAT_CHECKTYPE_TIMEOUT == inputFormat) {
                    return PlayerError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                }
                if (InputFormat.INPUT_FORMAT_CHECKTYPE_FORBIDDEN_URL == inputFormat) {
                    return PlayerError.CHECKTYPE_FORBIDDEN_URL;
                }
                // PCM, HLS, HLS_SXM and DASH are missing from this list, so on this path they end
                // in ERROR_IN_CHECKTYPE even though formatName can name them.
                if (InputFormat.INPUT_FORMAT_MP3 == inputFormat
                        || InputFormat.INPUT_FORMAT_FLAC == inputFormat
                        || InputFormat.INPUT_FORMAT_AAC == inputFormat
                        || InputFormat.INPUT_FORMAT_HIGH_RESOLUTION_AAC == inputFormat
                        || InputFormat.INPUT_FORMAT_WAV == inputFormat
                        || InputFormat.INPUT_FORMAT_M4A == inputFormat
                        || InputFormat.INPUT_FORMAT_RTMP == inputFormat
                        || InputFormat.INPUT_FORMAT_M4A_ALAC == inputFormat
                        || InputFormat.INPUT_FORMAT_AIFF == inputFormat) {

                    String fileFormat = formatName(inputFormat);
                    Logger.info("sdk.singleton", "PlayFiPlayerSingleton - the file format is: " + fileFormat);
                    song.setFileFormat(fileFormat);

                    zoneStates[zoneIndex].sampleRate = getSampleRate(mZone);
                    Logger.info("sdk.singleton", "PlayFiPlayerSingleton - the sample rate is: " + zoneStates[zoneIndex].sampleRate);

                    // ALAC accepts 8000, 16000, 22050 and 32000 but not 24000. The general list
                    // below also accepts 24000. Keep the two lists separate when editing.
                    if (inputFormat == InputFormat.INPUT_FORMAT_M4A_ALAC) {
                        if (zoneStates[zoneIndex].sampleRate != 44100
                                && zoneStates[zoneIndex].sampleRate != 48000
                                && zoneStates[zoneIndex].sampleRate != 32000
                                && zoneStates[zoneIndex].sampleRate != 22050
                                && zoneStates[zoneIndex].sampleRate != 16000
                                && zoneStates[zoneIndex].sampleRate != 96000
                                && zoneStates[zoneIndex].sampleRate != 192000
                                && zoneStates[zoneIndex].sampleRate != 176400
                                && zoneStates[zoneIndex].sampleRate != 88200
                                && zoneStates[zoneIndex].sampleRate != 8000) {
                            return PlayerError.SAMPLE_RATE_NOT_SUPPORTED;
                        }
                    } else {
                        if (zoneStates[zoneIndex].sampleRate != 44100
                                && zoneStates[zoneIndex].sampleRate != 48000
                                && zoneStates[zoneIndex].sampleRate != 24000
                                && zoneStates[zoneIndex].sampleRate != 96000
                                && zoneStates[zoneIndex].sampleRate != 192000
                                && zoneStates[zoneIndex].sampleRate != 176400
                                && zoneStates[zoneIndex].sampleRate != 88200
                                && zoneStates[zoneIndex].sampleRate != 22050
                                && zoneStates[zoneIndex].sampleRate != 8000
                                && zoneStates[zoneIndex].sampleRate != 16000
                                && zoneStates[zoneIndex].sampleRate != 32000) {

                            return PlayerError.SAMPLE_RATE_NOT_SUPPORTED;
                        }
                    }
                    // Caps apply only at STANDARD quality. AAC above 48 kHz is recorded in the
                    // zone as high-resolution AAC, while the local inputFormat stays plain AAC.
                    // For example, 96000 and 192000 divide by 48000 and become 48000, while 88200
                    // and 176400 do not and become 44100.
                    if (zoneStates[zoneIndex].quality == QualityLevel.STANDARD) {
                        // Standard quality: AAC above 48 kHz is marked high-resolution and capped at 48 kHz or 44.1 kHz
                        if (inputFormat == InputFormat.INPUT_FORMAT_AAC) {
                            if (zoneStates[zoneIndex].sampleRate > 48000) {
                                zoneStates[zoneIndex].inputFormat = InputFormat.INPUT_FORMAT_HIGH_RESOLUTION_AAC;

                                if (zoneStates[zoneIndex].sampleRate % 48000 == 0) {
                                    zoneStates[zoneIndex].sampleRate = 48000;
                                } else {
                                    zoneStates[zoneIndex].sampleRate = 44100;
                                }
                            }
                        } else { // for non-AAC files, high sample rates are reduced to 48 kHz or 44.1 kHz
                            // Only these four high rates are lowered here. Non-AAC rates at or
                            // below 48 kHz pass through unchanged.
                            if (zoneStates[zoneIndex].sampleRate == 192000
                                    || zoneStates[zoneIndex].sampleRate == 96000) {
                                zoneStates[zoneIndex].sampleRate = 48000;
                            } else if (zoneStates[zoneIndex].sampleRate == 176400
                                    || zoneStates[zoneIndex].sampleRate == 88200) {
                                zoneStates[zoneIndex].sampleRate = 44100;
                            }
                        }
                    } else if (zoneStates[zoneIndex].quality == QualityLevel.HIGH) {
                        // The accepted-rate lists above already stop at 192000, so at HIGH quality
                        // rates pass through unchanged.
                        if (zoneStates[zoneIndex].sampleRate > 192000){
                            return PlayerError.SAMPLE_RATE_NOT_SUPPORTED;
                        }
                    }

                    song.setSampleRate(zoneStates[zoneIndex].sampleRate);

                    int theChannels = getChannels(mZone);
                    Logger.info("sdk.singleton", "PlayFiPlayerSingleton - the theChannels is: " + theChannels);

                    // Only mono and stereo are accepted. Zero, negative or more than two channels
                    // are rejected.
                    if (theChannels > 2 || theChannels < 1) {
                        return PlayerError.NUMBER_OF_CHANNELS_NOT_SUPPORTED;
                    }

                    int tempBitDepth = getBitDepth(mZone);
                    Logger.info("sdk.singleton", "PlayFiPlayerSingleton - the bit depth is: " + tempBitDepth);

                    // Bit depth is validated against the value reported for the file before the
                    // quality rule below decides what is stored.
                    if (tempBitDepth != 16
                            && tempBitDepth != 24
                            && tempBitDepth != 32) {

                        return PlayerError.BIT_DEPTH_NOT_SUPPORTED;
                    }
                    // STANDARD always forces 16 bits. HIGH lowers 32-bit ALAC, FLAC, AIFF or WAV
                    // to 24. Every other combination leaves the zone's stored bit depth as it was,
                    // and the song receives that stored value rather than tempBitDepth.
                    if (zoneStates[zoneIndex].quality == QualityLevel.STANDARD) {
                        zoneStates[zoneIndex].bitDepth = 16;
                    } else if (zoneStates[zoneIndex].quality == QualityLevel.HIGH) {
                        // This reads the zone's stored input format, not the local inputFormat. So
                        // an AAC file relabelled as high-resolution above is judged by its zone
                        // value.
                        if ((zoneStates[zoneIndex].inputFormat == InputFormat.INPUT_FORMAT_M4A_ALAC
                                || zoneStates[zoneIndex].inputFormat == InputFormat.INPUT_FORMAT_FLAC
                                || zoneStates[zoneIndex].inputFormat == InputFormat.INPUT_FORMAT_AIFF
                                || zoneStates[zoneIndex].inputFormat == InputFormat.INPUT_FORMAT_WAV
                                ) && tempBitDepth == 32) {

                            zoneStates[zoneIndex].bitDepth = 24;
                        }
                    }
                    song.setBitDepth(zoneStates[zoneIndex].bitDepth);
                } else {
                    return PlayerError.ERROR_IN_CHECKTYPE;
                }
            }
        }
        // No reason found to think that this file is in an unsupported format
        Logger.info("sdk.singleton", "PlayFiPlayerSingleton - about to return 'no error'...");
        return PlayerError.NO_ERROR;
    }

    /**
     * The add methods are synchronized on the player and ignore duplicates, so adding the same
     * listener twice registers it once per zone.
     */
    synchronized void addStateListener(PlayerStateListener listener, Zone mZone) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        if (!zoneStates[zoneIndex].playerStateListeners.contains(listener)) {
            zoneStates[zoneIndex].playerStateListeners.add(listener);
        }
    }

    synchronized void addPlaylistListener(PlayerListener listener, Zone mZone) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        if (!zoneStates[zoneIndex].playerListeners.contains(listener)) {
            zoneStates[zoneIndex].playerListeners.add(listener);
        }
    }

    /**
     * Add a callback for errors related to the player.
     *
     * @param callBack Player call back error.
     */
    synchronized void addErrorListener(ErrorListener callBack, Zone mZone) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        if (!zoneStates[zoneIndex].errorListeners.contains(callBack)) {
            zoneStates[zoneIndex].errorListeners.add(callBack);
        }
    }

    synchronized void addMetadataListener(MetadataListener listener, Zone mZone) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        if (!zoneStates[zoneIndex].metadataListeners.contains(listener)) {
            zoneStates[zoneIndex].metadataListeners.add(listener);
        }
    }

    synchronized void setAlbumArt(Bitmap albumArt, Bitmap notificationArt, String artworkUri, Zone mZone) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        // This must be computed before the fields are overwritten. A collection is requested only
        // when old artwork is being replaced, not on the first set.
        boolean clean = zoneStates[zoneIndex].albumArt != null || zoneStates[zoneIndex].notificationArt != null;

        // The outgoing album art is kept in previousAlbumArt instead of being dropped immediately.
        zoneStates[zoneIndex].previousAlbumArt = zoneStates[zoneIndex].albumArt;
        zoneStates[zoneIndex].albumArt = albumArt;
        zoneStates[zoneIndex].artworkUri = artworkUri;
        zoneStates[zoneIndex].notificationArt = notificationArt;

        if (clean) {
            System.gc();
        }

        boolean shouldRefreshNotification = true;

        // The notification is refreshed only while the zone is paired and either streaming or
        // paused, and has a queued item. Otherwise listeners are told not to refresh it.
        if ((!isPairedStreaming(mZone) && !isPairedPaused(mZone)) || getQueuedItem(mZone) == null) {
            shouldRefreshNotification = false;
        } else {
            refreshZone(mZone);
        }
        notifyArtworkListeners(albumArt, mZone, shouldRefreshNotification);
    }

    private void updateNotificationArt(Bitmap largeAlbumArt, String imageUrl, Zone mZone) {
        if (largeAlbumArt != null) {
            Bitmap smallAlbumArt = scaleAlbumArt(largeAlbumArt, getSourceType(mZone));
            setAlbumArt(largeAlbumArt, smallAlbumArt, imageUrl, mZone);

            if (statusLogger != null) {
                int bitmapSize;
                int smallArtSize;
                // getAllocationByteCount exists only from API 19 (KITKAT). Older versions fall
                // back to getByteCount. A size of -1 means no small bitmap was produced.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bitmapSize = largeAlbumArt.getAllocationByteCount();
                    smallArtSize = smallAlbumArt != null ? smallAlbumArt.getAllocationByteCount() : -1;
                } else {
                    bitmapSize = largeAlbumArt.getByteCount();
                    smallArtSize = smallAlbumArt != null ? smallAlbumArt.getByteCount() : -1;
                }
                statusLogger.logMessage("Now Playing Bitmap Size [" + bitmapSize + "] Notification Bitmap Size [" + smallArtSize + "] Url [" + imageUrl + "]");
            }
        } else {
            // A null large image clears the album art, notification art and artwork URI together.
            setAlbumArt(null, null, null, mZone);
        }
    }

    Bitmap getArtwork(boolean notificationArt, Zone mZone) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        if (notificationArt) {
            return zoneStates[zoneIndex].notificationArt;
        }
        return zoneStates[zoneIndex].albumArt;
    }

    /**
     * Stores the initial configuration values.
     */
    void setConfiguration(int channelSetting, int defaultSourceVolume, Map<PlaybackSource, Integer> indexByType, int retryCount, int gainIndex, int bufferCount, int defaultColor, int bitDepthValue, int bitDepth, int secondaryRetryCount, int previousSource, int pendingState, int quality, int retryDelay, int defaultVolumeOverride, int lastPosition, int spareSetting, int latency, int fadeLevel, int primaryIndex, int bufferedCount, int reservedSetting, int radioVolume, int bitrate, int durationMs, int positionMs, int maxRetries, int defaultVolume, int legacySetting, int errorCode, int alternateColor, int fastForwardStep, int resultHandler, int channelCount) {
        // initialized is set before the fields are stored. The map is kept by reference, so later
        // changes by the caller show through here.
        this.initialized = true;
        this.channelSetting = channelSetting;
        this.defaultSourceVolume = defaultSourceVolume;
        this.indexByType = indexByType;
        this.retryCount = retryCount;
        this.gainIndex = gainIndex;
        this.bufferCount = bufferCount;
        this.defaultColor = defaultColor;
        this.bitDepthValue = bitDepthValue;
        this.bitDepth = bitDepth;
        this.secondaryRetryCount = secondaryRetryCount;
        this.previousSource = previousSource;
        this.pendingState = pendingState;
        this.quality = quality;
        this.retryDelay = retryDelay;
        this.defaultVolumeOverride = defaultVolumeOverride;
        this.lastPosition = lastPosition;
        this.spareSetting = spareSetting;
        this.latency = latency;
        this.fadeLevel = fadeLevel;
        this.primaryIndex = primaryIndex;
        this.bufferedCount = bufferedCount;
        this.reservedSetting = reservedSetting;
        this.radioVolume = radioVolume;
        this.bitrate = bitrate;
        this.durationMs = durationMs;
        this.positionMs = positionMs;
        this.maxRetries = maxRetries;
        this.defaultVolume = defaultVolume;
        this.legacySetting = legacySetting;
        this.errorCode = errorCode;
        this.alternateColor = alternateColor;
        this.fastForwardStep = fastForwardStep;
        this.resultHandler = resultHandler;
        this.channelCount = channelCount;
    }

    /**
     * Synchronized because zone states, notification and media sessions are shared. The index from
     * getZoneIndex is used directly on zoneStates, so it must be within that array.
     */
    synchronized void setSystemState(PlaybackEnums.State state, boolean notifyMobile, Zone zoneTag) {

        //  get state based off of zone tag
        int zoneId = PlayFiController.getInstance().zoneToIndex(zoneTag);
        PlaybackEnums.State previousState = this.zoneStates[zoneId].state;

        // Nothing happens when the state is unchanged, so repeated reports send no zone command
        // and do not rebuild the notification.
        if(previousState != state) {

            //  send zone state command to controller
            if(notifyMobile) {
                sendZoneState(state, zoneTag);
            }

            //  clear data in zone
            if(PlaybackEnums.State.ATTEMPTING_TO_PAIR_STATE == state ||
                    PlaybackEnums.State.SEARCHING_FOR_PLAYFI_DEVICES_STATE == state ||
                    PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE == state ||
                    PlaybackEnums.State.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE == state ||
                    PlaybackEnums.State.ZONE_NOT_PAIRED == state) {

                this.zoneStates[zoneId].itemReference = null;
                this.zoneStates[zoneId].outputOverride = false;
                this.zoneStates[zoneId].inputFormat = InputFormat.INPUT_FORMAT_UNKNOWN;
                this.zoneStates[zoneId].activeIndex = 0;
                this.zoneStates[zoneId].lastServiceIndex = 0;
                this.zoneStates[zoneId].streamRecoveryTimer = 0;
            }

            //  set state for zone in use
            this.zoneStates[zoneId].state = state;

            this.updateHoldingOfLocks(state);

            //  zone is streaming or paused
            if( PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == state || PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == state ) {

                //  get the controller's current zone
                Zone currentZone = PlayFiController.getInstance().getCurrentZone();

                //  is this device connected to a zone and is it streaming or audio paused?
                if(currentZone != zoneTag && this.isSupportedZone(currentZone) && (this.isPairedStreaming(currentZone) || this.isPairedPaused(currentZone))) {

                    //  is this a needed update or should we start a new notification
                    if( PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == state && PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == previousState ||
                            PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == state && PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == previousState ) {

                        Logger.debug("MediaSession", "setSystemState - updateNotification( currentZoneEnum ): " + currentZone);
                        this.refreshNotification( currentZone );

                    }

                    //  start notification for connected zone
                    else {

                        Logger.debug("MediaSession", "setSystemState - startNotification( currentZoneEnum ): " + currentZone);
                        this.startPlayback( currentZone );

                    }

                }

                //  this device is not connected to the zone or the zone is not streaming audio
                else if(this.isSupportedZone(zoneTag)) {

                    //  is this a needed update or should we start a new notification?
                    if( PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == state && PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == previousState ||
                            PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == state && PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == previousState ) {

                        Logger.debug("MediaSession", "setSystemState - updateNotification( zoneEnum ): " + zoneTag);
                        this.refreshNotification( zoneTag );

                    }

                    //  start notification for connected zone
                    else {

                        Logger.debug("MediaSession", "setSystemState - startNotification( zoneEnum ): " + zoneTag);
                        this.startPlayback( zoneTag );

                    }

                }

            }

            //  zone is not streaming or paused
            else {

                //  is this zone supported and the current source?
                if(this.isSupportedZone(zoneTag) && zoneTag == this.currentSource) {

                    Logger.debug("MediaSession", "setSystemState - stopNotification() - state: " + state + ", zoneEnum: " + zoneTag);
                    // A stop request skips the scan below and always passes false. Otherwise the
                    // scan clears the flag if any of the eight zone indexes is still paired and
                    // paused or streaming. The new state was stored before this point, so this
                    // zone does not count itself.
                    boolean foundActiveZone = !this.stopRequested;

                    //  keep notification for those with paused/streaming
                    if(foundActiveZone) {

                        // Indexes 0 to 7 inclusive, eight zones.
                        for(int i = 0; i <= 7; ++i) {

                            Zone currentZoneTag = PlayFiController.getInstance().getZone(i);

                            if(this.isSupportedZone(currentZoneTag) && (this.isPairedPaused(currentZoneTag) || this.isPairedStreaming(currentZoneTag))) {

                                //  continue streaming notification if this device is playing paused/streaming in another zone
                                foundActiveZone = false;
                                break;

                            }

                        }

                    }

                    //  stop notification if playback stopped in all zones
                    this.stopPlayback( foundActiveZone );

                }

            }

        }

    }

    /**
     * Under either Alexa session type, live radio, custom talk and TuneIn podcasts fall back to
     * defaultColor. Radio.com and vTuner podcasts return alternateColor for every session type.
     */
    private int getNextIconColor(PlaybackSource source, PlaySessionType serviceTag) {
        switch(source) {
            case IHEARTRADIO_LIVE_RADIO:
            {
                if(PlaySessionType.PLAYFI_ALEXA_AVS_SESSION != serviceTag && PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION != serviceTag) {
                    return channelSetting;

                }

                return defaultColor;


            }
            case IHEARTRADIO_CUSTOM_TALK:
            case TUNEIN_PODCAST:
            {
                if(PlaySessionType.PLAYFI_ALEXA_AVS_SESSION != serviceTag && PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION != serviceTag) {
                    return alternateColor;

                }

                return defaultColor;


            }
            case RADIODOTCOM_PODCAST:
            case VTUNER_PODCAST:
                return alternateColor;
        }

        return defaultColor;

    }

    /*
     * MediaSession Management
     */

    void setPlaybackProgress(boolean listening, long lastUpdateTime) {
        this.listening = listening;
        this.lastUpdateTime = lastUpdateTime;
    }

    @SuppressLint("NewApi")
    private androidx.media.VolumeProviderCompat createSessionCallback(PlayFiController controller, PlayFiSession session) {

        // read the current session volume; 255 means no value is known
        SessionVolumeProvider cb = null;
        String sessionId = session.getSessionId();
        int sessionVolume = controller.getSessionVolume(sessionId);
        // 255 means no volume is known and is shown as 0.
        if(sessionVolume == 255) {

            // default to zero
            sessionVolume = 0;

        }

        // create callback
        cb = new SessionVolumeProvider(this, 2, 100,
                sessionVolume, controller, sessionId);

        //  register to receive commands
        registerSessionCallback(controller, cb, session);

        return cb;

    }

    @SuppressLint("NewApi")
    private void registerSessionCallback( PlayFiController controller, androidx.media.VolumeProviderCompat cb, PlayFiSession session ) {

        //  store local session info
        String sessionId = session.getSessionId();
        // The raw value is passed on here, so 255 is not mapped to zero as it is in
        // createSessionCallback.
        int sessionVolume = controller.getSessionVolume(sessionId);

        //  create map of device ids and their volumes
        Map<String, Integer> volumeMap = new HashMap<>();
        // Devices with the same id keep only the last volume read.
        for(PlayFiDevice2 device : session.getDevicesSorted()) {

            int deviceVolume = controller.getDeviceVolume(device);
            volumeMap.put( device.getDeviceId(), deviceVolume );

        }

        //  remove old callback
        if(this.currentItem != null && this.player != null) {

            controller.unregisterSessionListener(this.currentItem.getSessionId(), this.player);

        }

        //  create new callback
        this.player = new SessionCommandListener(this, controller, cb, session);

        //  register callback for session status and commands
        controller.registerSessionListener(sessionId, this.player, sessionVolume, volumeMap);

    }

    @SuppressLint("NewApi")
    private androidx.media.VolumeProviderCompat createZoneCallback( PlayFiController controller ) {

        // read the current zone volume; 255 means no value is known
        int zoneVolume = controller.getZoneVolume(this.currentSource);
        // Same mapping as for sessions: 255 means unknown and becomes 0.
        if(zoneVolume == 255) {

            // default to zero
            zoneVolume = 0;

        }

        //  create callback
        ZoneVolumeProvider cb = new ZoneVolumeProvider(this, 2, 100,
                zoneVolume, controller);

        return cb;

    }

    /*
     * Services
     */

    private boolean isActiveZoneSession(Object sessionOrZoneObject) {
        // Any argument that is not a Zone is cast to PlayFiSession, so other types throw
        // ClassCastException.
        if(sessionOrZoneObject instanceof Zone) {
            return this.getZonePlaybackHandler((Zone)sessionOrZoneObject, true) instanceof ActivePlaybackAction;

        } else {
            return this.skipNext((PlayFiSession)sessionOrZoneObject);

        }

    }

    /*
     * Notifications
     */

    private void updateMediaSession(MediaSessionCompat mediaSession, String trackName, String albumName, String artistName, Bitmap artwork, final boolean hasPrevious,
                                    final boolean hasNext, boolean canControlPlayback, boolean playbackStopped) {

        // A null session makes this a no-op.
        if(mediaSession != null) {

            //  create metadata
            MediaMetadataCompat.Builder metadataBulder = new MediaMetadataCompat.Builder();

            // Null fields are left out of the metadata, not stored as empty values.
            if(artwork != null) {

                metadataBulder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);

            }

            if(trackName != null) {

                metadataBulder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackName);

            }

            if(albumName != null) {

                metadataBulder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumName);

            }

            if(artistName != null) {

                metadataBulder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName);

            }

            //  set metadata for session
            mediaSession.setMetadata(metadataBulder.build());

            //  create playback
            long commandTypes = 0;
            PlaybackStateCompat.Builder mediaSessionStateBuilder = new PlaybackStateCompat.Builder();

            // Play and pause actions are offered only when playback can be controlled. The skip
            // actions are added independently of that.
            if(canControlPlayback) {

                commandTypes = PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE;

            }

            if(hasPrevious) {

                commandTypes |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

            }

            if(hasNext) {

                commandTypes |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;

            }

            mediaSessionStateBuilder.setActions( commandTypes );

            //  set playback state for session
            if(playbackStopped) {

                // Position is always reported as 0. Speed is 0 when stopped and 1.0 when playing.
                mediaSessionStateBuilder.setState( PlaybackStateCompat.STATE_PAUSED, 0, 0 );

            }

            else {

                mediaSessionStateBuilder.setState( PlaybackStateCompat.STATE_PLAYING, 0, 1.0f );

            }

            //  set playback state for session
            mediaSession.setPlaybackState( mediaSessionStateBuilder.build() );

        }

    }

    private void buildNotification(PlaybackSource serviceID, PlaySessionType serviceTag, Bitmap artwork, boolean supportsSkipBackward, boolean supportsSkipForward, boolean supportsVolumeChanges, boolean canControlPlayback, boolean hasPrevious, boolean hasNext, boolean playbackStopped, boolean shouldPlay, String titleText, String artistText, String auxText) {

        // Nothing is built while active is set or before initialization. An earlier notification
        // stays as it was.
        if(!this.active && this.initialized) {

            boolean alexaNotification = false;
            // Any non-null session type counts as an Alexa notification. It selects
            // alexaMediaSession and is passed to the click activity as an extra.
            if(serviceTag != null) {

                alexaNotification = true;

            }

            Intent notificationClickIntent = new Intent(this.context, DummyNotificationActivity.class);
            notificationClickIntent.putExtra( "solrovia.intent.action.PLAYFI_NOTIFICATION_SESSION_TYPE_EXTRA", alexaNotification );
            notificationClickIntent.setFlags(905969664);
            // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with request code 0, so the
            // click delivers the current extra.
            PendingIntent clickPendingIntent = PendingIntent.getActivity(this.context, 0, notificationClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent closeIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
            // All broadcast PendingIntents share request code 0. Only their distinct action
            // strings keep them apart, so two buttons with the same action share one
            // PendingIntent.
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0,
                    closeIntent, 0);

            // With all three texts null, the method returns before anything is posted, and the
            // previous notification stays visible.
            if(titleText == null && artistText == null && auxText == null) {

                Logger.error("sdk.singleton", "Error in buildNotification - MetaData was NULL!!!");
                return;

            }

            androidx.media.app.NotificationCompat.MediaStyle notificationStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            int smallIcon = this.getFallbackArtwork(serviceID);
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this.context, "playback");

            builder.setSmallIcon(this.getStateCode());
            builder.setContentIntent(clickPendingIntent);
            builder.setContentTitle(titleText);
            builder.setContentText(auxText);
            builder.setSubText(artistText);
            builder.setDeleteIntent(closePendingIntent);
            builder.setVisibility(1);
            builder.setShowWhen(false);
            builder.setOngoing(true);

            //  adjust bitmap based on source type
            if(artwork != null) {

                //  adjust art work for setting based sources
                int artColor = this.getArtworkBackgroundColor(serviceID);
                // Station artwork is centred on a square the size of its longer side. For example,
                // 300x200 becomes 300x300, drawn at offset (0, 50).
                if( serviceID == PlaybackSource.VTUNER_RADIO || serviceID == PlaybackSource.TUNEIN_STATION || serviceID == PlaybackSource.RADIODOTCOM_STATION ) {

                    //  we want a background colour at this stage so calc largest dimension between a width or height of artwork
                    int backgroundBitmapSize = Math.max(artwork.getWidth(), artwork.getHeight());

                    //  create bitmap with background bmp and a background colour
                    Bitmap backgroundBitmap = Bitmap.createBitmap(backgroundBitmapSize, backgroundBitmapSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(backgroundBitmap); // bmOverlay canvas
                    canvas.drawColor(androidx.core.content.ContextCompat.getColor(this.context, artColor));
                    canvas.drawBitmap(artwork, (backgroundBitmapSize - artwork.getWidth()) / 2, (backgroundBitmapSize - artwork.getHeight()) / 2, null);

                    //  set new resized bitmap to builder
                    builder.setLargeIcon(backgroundBitmap);

                }

                //  if the source has a background color (-666 means none)
                else if(artColor != -666 && Build.VERSION.SDK_INT <= 23) {

                    //  create bitmap
                    int background = androidx.core.content.ContextCompat.getColor(this.context, artColor);
                    int bitmapDimensions = Math.max(artwork.getWidth(), artwork.getHeight());
                    Bitmap backgroundBitmap = Bitmap.createBitmap(bitmapDimensions, bitmapDimensions, Bitmap.Config.ARGB_8888);
                    backgroundBitmap.eraseColor(background);
                    Canvas canvas = new Canvas(backgroundBitmap);
                    canvas.drawBitmap(artwork, 0, 0, null);

                    //  set artwork to builder
                    builder.setLargeIcon(backgroundBitmap);

                }

                //  no extra cases, so send artwork to builder
                else {

                    //  set artwork to builder
                    builder.setLargeIcon(artwork);

                }

            } else {

                // build notification using a fallback bitmap
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon));

            }

            List<Integer> activeNotificationIndexes = new ArrayList<>(3);
            int index = 0;

            // Previous button
            if (supportsSkipBackward) {

                if (hasPrevious) {

                    Intent previousIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PREVIOUS_BUTTON");
                    PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0,
                            previousIntent, 0);
                    int icon = this.getPreviousIcon(serviceID, serviceTag);
                    builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_previous", previousPendingIntent)).build() );

                } else {

                    Intent previousIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                    PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0,
                            previousIntent, 0);
                    int icon = this.getPrimaryIndex(serviceID, serviceTag);
                    builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_previous_disabled", previousPendingIntent)).build() );

                }

                // Disabled variants still advance the index, so later compact positions match the
                // order in which the actions were added to the builder.
                index++;

            }

            // Play / Pause button
            if (supportsVolumeChanges) {

                if (activeNotificationIndexes.size() < 2) {

                    activeNotificationIndexes.add(index);

                }

                index++;

                // When playing is not wanted, the buttons use the EMPTY_BUTTON action and the
                // disabled icons.
                if (shouldPlay) {

                    if (canControlPlayback) {

                        Intent pauseIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
                        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0,
                                pauseIntent, 0);
                        int icon = this.getVolumeForService(serviceID, serviceTag);
                        builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_pause", pausePendingIntent)).build() );

                    } else {

                        Intent playIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
                        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0,
                                playIntent, 0);
                        int icon = this.getDefaultSourceFlag(serviceID);
                        builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_play", playPendingIntent)).build() );

                    }

                } else {

                    if (canControlPlayback) {

                        Intent pauseIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0,
                                pauseIntent, 0);
                        int icon = this.getStreamStartOffset(serviceID, serviceTag);
                        builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_pause_disabled", pausePendingIntent)).build() );

                    } else {

                        Intent playIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0,
                                playIntent, 0);
                        int icon = this.getLiveRadioIndex(serviceID);
                        builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_play_disabled", playPendingIntent)).build() );

                    }

                }

            }

            // Next button
            if (supportsSkipForward) {

                // The previous button is never placed in the compact view. Play/pause and next can
                // take at most two compact slots, and close is always added, so the list holds one
                // to three entries and every case of the switch below is reachable.
                if (activeNotificationIndexes.size() < 2) {

                    activeNotificationIndexes.add(index);

                }

                index++;

                if (hasNext) {

                    Intent nextIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_NEXT_BUTTON");
                    PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0,
                            nextIntent, 0);
                    int icon = this.getNextIconColor(serviceID, serviceTag);
                    builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_next", nextPendingIntent)).build() );

                } else {

                    Intent nextIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                    PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0,
                            nextIntent, 0);
                    int icon = this.getSourceQueueOffset(serviceID, serviceTag);
                    builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(icon, "action_next_disabled", nextPendingIntent)).build() );

                }

            }

            //  the close button is always shown in compact view
            activeNotificationIndexes.add(index);

            //      Close button
            builder.addAction( (new androidx.core.app.NotificationCompat.Action.Builder(this.getRetryDelay(), "action_close", closePendingIntent)).build() );

            /* Set the style */
            switch (activeNotificationIndexes.size()) {
                case 1:
                    notificationStyle.setShowActionsInCompactView(activeNotificationIndexes.get(0));
                    break;
                case 2:
                    notificationStyle.setShowActionsInCompactView(activeNotificationIndexes.get(0), activeNotificationIndexes.get(1));
                    break;
                case 3:
                    notificationStyle.setShowActionsInCompactView(activeNotificationIndexes.get(0), activeNotificationIndexes.get(1), activeNotificationIndexes.get(2));
                    break;

            }

            builder.setStyle(notificationStyle);

            this.notification = builder.build();

            //  get media session
            MediaSessionCompat mediaSession = alexaNotification ? this.alexaMediaSession : this.mediaSession;

            //  update media session
            this.updateMediaSession(mediaSession, titleText, artistText, auxText, artwork, supportsSkipBackward, supportsSkipForward, supportsVolumeChanges, playbackStopped);

            //  create notification manager
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {

                //  display notification
                notificationManager.notify( 109901, this.notification );

                // The local broadcast goes out only after notify returned without throwing.
                if(this.isVolumeAdjustable() ) {

                    //  broadcast a notification update
                    Intent intent = new Intent("com.solrovia.playfi.sdk.player.notification_update_action");
                    this.localBroadcaster.sendBroadcast(intent);

                }

            }

            catch(NullPointerException e) {

                Logger.exception("sdk.singleton", "Caught exception", e);

            }

            catch(RuntimeException e) {

                // Memory figures are logged only when an error listener is set. They are logged
                // for every runtime failure, not just the artwork case.
                boolean sendLogUpdate = this.errorListener != null;
                if(sendLogUpdate) {

                    Runtime rt = Runtime.getRuntime();
                    long maxMem= rt.maxMemory();
                    long freeMem = rt.freeMemory();
                    long totalMem = rt.totalMemory();
                    this.errorListener.logMessage("Memory : Max [" + maxMem + "] " + "Free [" + freeMem + "] " + "Total [" + totalMem + "]");


                }

                //  "bad array lengths" with artwork: retry once without the artwork
                String message = e.getMessage();

                if(message != null && message.contains("bad array lengths") && artwork != null) {

                    if (sendLogUpdate) {

                        this.errorListener.logException(e);

                    }

                    // The retry passes null artwork, so the condition above is false on a second
                    // failure and that exception is rethrown; the recursion therefore runs at most
                    // once.
                    this.buildNotification(serviceID, serviceTag, null, supportsSkipBackward, supportsSkipForward, supportsVolumeChanges, canControlPlayback, hasPrevious, hasNext, playbackStopped, shouldPlay, titleText, artistText, auxText);

                }

                else {

                    throw e;

                }

            }

        }

    }

    /*
     * Multi-Zone support
     */

    PlaybackAction getZonePlaybackHandler(Zone zone, boolean searchEnabled) {

        //  locate zone in use
        int deviceId = PlayFiController.getInstance().zoneToIndex( zone );

        //  find current source of zone
        PlaybackSource source = this.getSourceType(zone);

        //  get results of playback
        SourceHandler result = this.getSourceHandler(deviceId, source);

        if(result != null) {

            return result.getAction(source, searchEnabled, zone);

        }

        //  return default playback policy
        return PlaybackPolicy.DEFAULT;

    }

    /**
    * Returns the handler that the zone holds for the given source
    *
    * @param zoneID Zone to get the handler from
    * @param service Source whose handler is wanted
     */
    private SourceHandler getSourceHandler(int zoneID, PlaybackSource service) {

        SourceHandler x = null;

        //  get policy result based off of the zone info and perform specific action based off of the current service
        switch(service) {

            case PANDORA_MEDIA:

                x = zoneStates[zoneID].pandoraSource;

            break;
            case LOCAL_MEDIA:

                x = zoneStates[zoneID].localMediaSource;

            break;
            case DLNA_MEDIA:

                x = zoneStates[zoneID].dlnaSource;

            break;
            case QQMUSIC_MEDIA:

                x = zoneStates[zoneID].qqMusicSource;

            break;
            case VTUNER_RADIO:
            case VTUNER_PODCAST:

                x = zoneStates[zoneID].vtunerSource;

            break;
            case KKBOX_RADIO:
            case KKBOX_TRACK:

                x = zoneStates[zoneID].kkboxSource;

            break;
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
            case DEEZER_TRACK:

                x = zoneStates[zoneID].deezerSource;

            break;
            case SIRIUSXM_EPISODE:
            case SIRIUSXM_RADIO:

                x = zoneStates[zoneID].siriusXmSource;

            break;
            case GOOGLE_PLAY_MEDIA:

                x = zoneStates[zoneID].googlePlaySource;

            break;
            case DROPBOX_MEDIA:

                x = zoneStates[zoneID].dropboxSource;

            break;
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:

                x = zoneStates[zoneID].rhapsodySource;

            break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:

                x = zoneStates[zoneID].iheartRadioSource;

            break;
            case TIDAL_MEDIA:

                x = zoneStates[zoneID].tidalSource;

            break;
            case AMAZON_RADIO:
            case AMAZON_TRACK :

                x = zoneStates[zoneID].amazonSource;

            break;
            case JUKE_RADIO :
            case JUKE_TRACK :

                x = zoneStates[zoneID].jukeSource;

            break;
            case QOBUZ_TRACK :

                x = zoneStates[zoneID].qobuzSource;

            break;
            case TUNEIN_PODCAST :
            case TUNEIN_STATION:

                x = zoneStates[zoneID].tuneInSource;

            break;
            case SOUNDMACHINE_MEDIA:

                x = zoneStates[zoneID].soundMachineSource;

            break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:

                x = zoneStates[zoneID].radioDotComSource;

            break;
            case EXTERNAL_STREAMING_MEDIA:

                x = zoneStates[zoneID].externalStreamingSource;

            break;
            default:
            break;

        }

        return x;

    }

    /**
     * States not listed below, such as searching or not paired, are sent as 0. The others map to 1
     * through 5.
     */
    private void sendZoneState( PlaybackEnums.State PLAYFI_SYSTEM_STATE, Zone zoneTag ) {

        int currentState = 0;

        switch(PLAYFI_SYSTEM_STATE) {
            case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
                currentState = 1;
                break;
            case ATTEMPTING_TO_PAIR_STATE:
                currentState = 2;
                break;
            case PAIRED_NOT_STREAMING_STATE:
                currentState = 3;
                break;
            case PAIRED_CURRENTLY_STREAMING_STATE:
                currentState = 4;
                break;
            case PAIRED_STREAMING_PAUSED_STATE:
                currentState = 5;
                break;
            default:
                break;
        }

        //  2500927 is the zone state command
        PlayFiController.getInstance().sendZoneCommand( PlayFiController.getInstance().zoneToIndex( zoneTag ), new Object[]{ 2500927, currentState } );

    }

    /**
     * Streaming and paused-while-paired both count as holding playback, so the CPU and Wi-Fi locks
     * stay held across a pause. The screen wake lock and the screen-off receiver are added only
     * when active2 is set. Every other state drops all three, so calling this on each state change
     * keeps the locks matched to the current state.
     */
    private void updateHoldingOfLocks(PlaybackEnums.State state) {
        Logger.debug("temp4", "PlayFiPlayerSingleton - updateHoldingOfLocks - state: " + state);
        if (PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == state || PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == state) {
            if (active2) {
                acquireWakeLock();
                setScreenOffReceiverEnabled(active2);
            }
            acquireCpuAndWifiLocks();
        } else {
            releaseWakeLock();
            setScreenOffReceiverEnabled(false);
            releaseWakeLocks();
        }
    }

    /**
     * The key is the song URI joined with the zone's current quality, so one song can hold
     * separate error entries per quality level.
     */
    synchronized void putPendingSong(Song song, PlayerError error, Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        QualityLevel quality = zoneStates[index].quality;
        zoneStates[index].errors.put(song.getSongURI() + quality, error);
    }

    /**
     * This builds the same URI-plus-quality key as putPendingSong, so it only removes an entry
     * that was stored while the zone had the same quality value.
     */
    synchronized void removePendingSong(Song song, Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        QualityLevel quality = zoneStates[index].quality;
        zoneStates[index].errors.remove(song.getSongURI() + quality);
    }

    synchronized void wakeDevice(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // for a short time after release. That is why an immediate release is enough to wake the
        // device without holding a lock.
        PowerManager.WakeLock wake = manager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE,
                "com.solrovia.playfi.sdk.uniquewakeuplock");
        wake.acquire();
        wake.release();
    }

    void cancelPendingWakeups() {
        if (alarmIntent != null && alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }

        // The buffering flag also records whether the receiver is registered. It is cleared before
        // unregistering, and unregistering a receiver that is not registered throws
        // IllegalArgumentException, so a second call becomes a no-op.
        if (receiver != null && context != null && buffering) {
            buffering = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * This returns the zone's deferredFlag. Most dispatchPlay branches only act when it is true,
     * and they clear it before calling the source manager.
     */
    boolean isZonePlaying(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].deferredFlag;
    }

    /**
     * Determine the manager associated with the PlaybackSource and issue a playback request
     *
     * @param zoneEnum     zone to be used for playback
     */
    private boolean dispatchPlay(boolean isSeek, Zone zoneEnum, boolean instaResume, int zoneIndex) {
        boolean status = false;
        if (getSourceType(zoneEnum) == PlaybackSource.LOCAL_MEDIA) {
            // without a local media manager the request counts as handled
            if (zoneStates[zoneIndex].localMediaSource == null) {
                return true;
            }
            status = zoneStates[zoneIndex].localMediaSource.play(PlaybackSource.LOCAL_MEDIA, isSeek, zoneEnum);
            if (!status) {
                resetMetadataAndStop(zoneEnum, instaResume);
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.PANDORA_MEDIA) {
            // A seek while the source is already available only restarts the timer, without
            // calling the Pandora manager again.
            if (isSeek && isSourceAvailable(zoneEnum)) {
                status = true;
                startTimer(zoneEnum);
            } else {
                setSourceDeferredFlag(false, zoneEnum);
                // The pending songs are copied before the zone's list is cleared and nulled. A
                // failed play can then restore them, together with the deferred flag and a timer,
                // so the request is retried later.
                ArrayList<Song> pendingSongs = new ArrayList<>();
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    pendingSongs.addAll(zoneStates[zoneIndex].pendingSongs);
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].pandoraSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].pandoraSource.play(
                            PlaybackSource.PANDORA_MEDIA, isSeek, zoneEnum);
                    if (!status) {
                        setSourceDeferredFlag(true, zoneEnum);
                        zoneStates[zoneIndex].pendingSongs = pendingSongs;
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.DLNA_MEDIA && zoneStates[zoneIndex].dlnaSource != null) {
            status = zoneStates[zoneIndex].dlnaSource.play(PlaybackSource.DLNA_MEDIA, isSeek, zoneEnum);
            if (!status) {
                resetMetadataAndStop(zoneEnum, instaResume);
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.QQMUSIC_MEDIA) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].qqMusicSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].qqMusicSource.play(
                            PlaybackSource.QQMUSIC_MEDIA, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.KKBOX_TRACK ||
                getSourceType(zoneEnum) == PlaybackSource.KKBOX_RADIO) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].kkboxSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].kkboxSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.VTUNER_AUTOMATED_TEST) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].vtunerSource == null) {
                    return false;
                } else {
                    zoneStates[zoneIndex].vtunerSource.playAutomatedTest(zoneEnum);
                    status = true;
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.VTUNER_PODCAST) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].vtunerSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].vtunerSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    // For podcasts, success sets the deferred flag again and starts the timer. A
                    // failure drops the pending songs before stopping.
                    if (!status) {
                        if (zoneStates[zoneIndex].pendingSongs != null) {
                            zoneStates[zoneIndex].pendingSongs.clear();
                            zoneStates[zoneIndex].pendingSongs = null;
                        }
                        resetMetadataAndStop(zoneEnum, instaResume);
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.VTUNER_RADIO) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].vtunerSource == null) {
                    return true;
                } else {
                    status = zoneStates[zoneIndex].vtunerSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.DEEZER_ARTIST ||
                getSourceType(zoneEnum) == PlaybackSource.DEEZER_RADIO ||
                getSourceType(zoneEnum) == PlaybackSource.DEEZER_TRACK) {
            if (isZonePlaying(zoneEnum)) {
                PlaybackSource source = getSourceType(zoneEnum);
                setSourceDeferredFlag(false, zoneEnum);
                ArrayList<Song> pendingSongs = new ArrayList<>();
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    pendingSongs.addAll(zoneStates[zoneIndex].pendingSongs);
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].deezerSource == null) {
                    return false;
                } else {
                    // Play is attempted only when checkStatus returns an ErrorResult. Any other
                    // result puts the saved pending songs back, sets the deferred flag and starts
                    // the timer, so the request waits instead of failing.
                    if (zoneStates[zoneIndex].deezerSource.checkStatus(
                            source, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].deezerSource.play(
                                source, isSeek, zoneEnum);
                        if (!status) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        }
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        zoneStates[zoneIndex].pendingSongs = pendingSongs;
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.GOOGLE_PLAY_MEDIA) {
            setSourceDeferredFlag(false, zoneEnum);
            if (zoneStates[zoneIndex].pendingSongs != null) {
                zoneStates[zoneIndex].pendingSongs.clear();
                zoneStates[zoneIndex].pendingSongs = null;
            }
            if (zoneStates[zoneIndex].googlePlaySource == null) {
                return false;
            } else {
                status = zoneStates[zoneIndex].googlePlaySource.play(
                        PlaybackSource.GOOGLE_PLAY_MEDIA, isSeek, zoneEnum);
                if (!status) {
                    resetMetadataAndStop(zoneEnum, instaResume);
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.DROPBOX_MEDIA) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].dropboxSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].dropboxSource.play(
                            PlaybackSource.DROPBOX_MEDIA, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.RHAPSODY_TRACK) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].rhapsodySource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].rhapsodySource.play(
                            PlaybackSource.RHAPSODY_TRACK, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    } else {
                        // A successful play can still need a restart. The flag is set deferred and
                        // the source reset before playback is started again for the same source
                        // type.
                        if (zoneStates[zoneIndex].rhapsodySource.needsRestart(zoneEnum)) {
                            setSourceDeferredFlag(true, zoneEnum);
                            resetSource(zoneEnum);
                            startPlaybackFor(PlaybackSource.RHAPSODY_TRACK, zoneEnum);
                        }
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.RHAPSODY_RADIO) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                ArrayList<Song> pendingSongs = new ArrayList<>();
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    pendingSongs.addAll(zoneStates[zoneIndex].pendingSongs);
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].rhapsodySource == null) {
                    return false;
                } else {
                    // Same gate as the other checkStatus branches: only an ErrorResult leads to
                    // play, which can then trigger the restart path. Other results defer with the
                    // saved pending songs.
                    if (zoneStates[zoneIndex].rhapsodySource.checkStatus(
                            PlaybackSource.RHAPSODY_RADIO, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].rhapsodySource.play(
                                PlaybackSource.RHAPSODY_RADIO, isSeek, zoneEnum);
                        if (!status) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        } else {
                            if (zoneStates[zoneIndex].rhapsodySource.needsRestart(zoneEnum)) {
                                setSourceDeferredFlag(true, zoneEnum);
                                resetSource(zoneEnum);
                                startPlaybackFor(PlaybackSource.RHAPSODY_RADIO, zoneEnum);
                            }
                        }
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        zoneStates[zoneIndex].pendingSongs = pendingSongs;
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.SIRIUSXM_EPISODE) {
            // Episodes are never passed to a manager. When the flag is set, pending songs are
            // dropped and the zone stopped, so the result stays false.
            if (isZonePlaying(zoneEnum)) {
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                resetMetadataAndStop(zoneEnum, instaResume);
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.TIDAL_MEDIA) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].tidalSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tidalSource.play(PlaybackSource.TIDAL_MEDIA, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO) {
            // Unlike the other iHeartRadio branches, the deferred flag is neither cleared nor set
            // here. A failed play stops only when checkStatus reports an ErrorResult, and
            // otherwise retries on the timer.
            if (isZonePlaying(zoneEnum)) {
                if (zoneStates[zoneIndex].iheartRadioSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].iheartRadioSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    if (!status) {
                        if (zoneStates[zoneIndex].iheartRadioSource.checkStatus(
                                getSourceType(zoneEnum), isSeek, zoneEnum) instanceof ErrorResult) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        } else {
                            startTimer(zoneEnum);
                        }
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.IHEARTRADIO_PLAYLIST ||
                getSourceType(zoneEnum) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK) {
            if (isZonePlaying(zoneEnum)) {
                if (zoneStates[zoneIndex].iheartRadioSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].iheartRadioSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    } else {
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.IHEARTRADIO_LIVE_RADIO) {
            if (isZonePlaying(zoneEnum)) {
                if (zoneStates[zoneIndex].iheartRadioSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].iheartRadioSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    // A failed non-seek play stops at once. A failed seek first consults
                    // checkStatus, and keeps retrying on the timer unless that reports an
                    // ErrorResult.
                    if (!status) {
                        if (!isSeek) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        } else {
                            if (zoneStates[zoneIndex].iheartRadioSource.checkStatus(
                                    getSourceType(zoneEnum), isSeek, zoneEnum) instanceof ErrorResult) {
                                resetMetadataAndStop(zoneEnum, instaResume);
                            } else {
                                startTimer(zoneEnum);
                            }
                        }
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.AMAZON_TRACK) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                ArrayList<Song> pendingSongs = new ArrayList<>();
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    pendingSongs.addAll(zoneStates[zoneIndex].pendingSongs);
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].amazonSource == null) {
                    return false;
                } else {
                    if (zoneStates[zoneIndex].amazonSource.checkStatus(
                            PlaybackSource.AMAZON_TRACK, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].amazonSource.play(
                                PlaybackSource.AMAZON_TRACK, isSeek, zoneEnum);
                        if (!status) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        }
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        zoneStates[zoneIndex].pendingSongs = pendingSongs;
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.AMAZON_RADIO) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].amazonSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].amazonSource.play(
                            PlaybackSource.AMAZON_RADIO, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.JUKE_TRACK) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].jukeSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].jukeSource.play(
                            PlaybackSource.JUKE_TRACK, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.JUKE_RADIO) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                ArrayList<Song> pendingSongs = new ArrayList<>();
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    pendingSongs.addAll(zoneStates[zoneIndex].pendingSongs);
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].jukeSource == null) {
                    return false;
                } else {
                    if (zoneStates[zoneIndex].jukeSource.checkStatus(
                            PlaybackSource.JUKE_RADIO, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].jukeSource.play(
                                PlaybackSource.JUKE_RADIO, isSeek, zoneEnum);
                        if (!status) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        }
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        zoneStates[zoneIndex].pendingSongs = pendingSongs;
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.QOBUZ_TRACK) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].qobuzSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].qobuzSource.play(
                            PlaybackSource.QOBUZ_TRACK, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.TUNEIN_PODCAST) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].tuneInSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tuneInSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    if (!status) {
                        if (zoneStates[zoneIndex].pendingSongs != null) {
                            zoneStates[zoneIndex].pendingSongs.clear();
                            zoneStates[zoneIndex].pendingSongs = null;
                        }
                        resetMetadataAndStop(zoneEnum, instaResume);
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.TUNEIN_STATION) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].tuneInSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tuneInSource.play(
                            PlaybackSource.TUNEIN_STATION, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.SOUNDMACHINE_MEDIA) {
            // A seek while a source is still pending only restarts the timer, and counts as
            // success.
            if (isSeek && hasPendingSource(zoneEnum)) {
                status = true;
                startTimer(zoneEnum);
            } else {
                if (isZonePlaying(zoneEnum)){
                    ArrayList<Song> pendingSongs = new ArrayList<>();
                    setSourceDeferredFlag(false, zoneEnum);
                    if (zoneStates[zoneIndex].pendingSongs != null) {
                        pendingSongs.addAll(zoneStates[zoneIndex].pendingSongs);
                        zoneStates[zoneIndex].pendingSongs.clear();
                        zoneStates[zoneIndex].pendingSongs = null;
                    }
                    if (zoneStates[zoneIndex].soundMachineSource == null) {
                        return false;
                    } else {
                        if (zoneStates[zoneIndex].soundMachineSource.checkStatus(
                                PlaybackSource.SOUNDMACHINE_MEDIA, isSeek, zoneEnum) instanceof ErrorResult) {
                            status = zoneStates[zoneIndex].soundMachineSource.play(
                                    PlaybackSource.SOUNDMACHINE_MEDIA, isSeek, zoneEnum);
                            // A failed play here is treated as handled. The flag is set deferred
                            // and the timer started, and true is returned so the caller does not
                            // see a failure.
                            if (!status) {
                                setSourceDeferredFlag(true, zoneEnum);
                                startTimer(zoneEnum);
                                return true;
                            }
                        } else {
                            setSourceDeferredFlag(true, zoneEnum);
                            zoneStates[zoneIndex].pendingSongs = pendingSongs;
                            startTimer(zoneEnum);
                        }
                    }
                }
            }
        }

        // This opens a separate if chain rather than continuing the one above. Radio.com and
        // external streaming types match no branch there, so status reaches this point as false.
        if (getSourceType(zoneEnum) == PlaybackSource.RADIODOTCOM_PODCAST) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].radioDotComSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].radioDotComSource.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    if (!status) {
                        if (zoneStates[zoneIndex].pendingSongs != null) {
                            zoneStates[zoneIndex].pendingSongs.clear();
                            zoneStates[zoneIndex].pendingSongs = null;
                        }
                        resetMetadataAndStop(zoneEnum, instaResume);
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.RADIODOTCOM_STATION) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].tuneInSource == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tuneInSource.play(
                            PlaybackSource.RADIODOTCOM_STATION, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.EXTERNAL_STREAMING_MEDIA) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                ArrayList<Song> pendingSongs = new ArrayList<>();
                if (zoneStates[zoneIndex].pendingSongs != null) {
                    // The songs are copied one by one before the zone's list is cleared, so they
                    // can be restored if checkStatus defers the request.
                    for (Song song : zoneStates[zoneIndex].pendingSongs) {
                        pendingSongs.add(song);
                    }
                    zoneStates[zoneIndex].pendingSongs.clear();
                    zoneStates[zoneIndex].pendingSongs = null;
                }
                if (zoneStates[zoneIndex].externalStreamingSource == null) {
                    return false;
                } else {
                    // Same checkStatus gate as above: only an ErrorResult leads to play, and
                    // anything else restores the pending songs and retries on the timer.
                    if (zoneStates[zoneIndex].externalStreamingSource.checkStatus(
                            PlaybackSource.EXTERNAL_STREAMING_MEDIA, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].externalStreamingSource.play(
                                PlaybackSource.EXTERNAL_STREAMING_MEDIA, isSeek, zoneEnum);
                        if (!status) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        }
                    } else {
                        setSourceDeferredFlag(true, zoneEnum);
                        zoneStates[zoneIndex].pendingSongs = pendingSongs;
                        startTimer(zoneEnum);
                    }
                }
            }
        }
        // When no branch matched, or the deferred flag was not set, this is still false.
        return status;
    }

    /**
     * Set Metadata for the currently playing stream info
     */
    private synchronized void setCurrentlyPlayingMetaData(Song song, Zone zoneEnum, boolean sendCallback) {
        Bitmap meltedDefaultAlbumArtwork = null;
        Bitmap cachedAlbumArtwork = null;
        int controllableZoneIndex = PlayFiController.getInstance().zoneToIndex(zoneEnum);

        if (song == null) {
            Logger.error("sdk.singleton", "setCurrentlyPlayingFileMetaData - NULL - state: "
                    + zoneStates[controllableZoneIndex].state + ", zoneEnum: " + zoneEnum);
            // A null song stops playback only for the zone that is the current source, and only
            // when that zone is neither streaming nor paused while paired.
            if (zoneEnum == currentSource) {
                // only stop playback if playback is not currently happening
                if (zoneStates[controllableZoneIndex].state != PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE &&
                        zoneStates[controllableZoneIndex].state != PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE) {
                    stopPlayback(false);
                }
            }
        } else {
            Logger.info("sdk.singleton", "setCurrentlyPlayingFileMetaData - " + song.getSongURI());
        }

        //zonestate metadata management
        zoneStates[controllableZoneIndex].previousSong = zoneStates[controllableZoneIndex].currentSong;
        zoneStates[controllableZoneIndex].currentSong = song;

        String artworkUri = getNextArtworkUri(zoneEnum);


        if (artworkUri != null) {
            try {
                // Above Android P the artwork string is parsed as a content Uri and read through
                // the ContentResolver. On older versions it is opened as a plain file path.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    ContentResolver resolver = context.getContentResolver();
                    cachedAlbumArtwork = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(artworkUri));
                } else {
                    FileInputStream stream = new FileInputStream(artworkUri);
                    // decodeStream returns null for data it cannot decode, so cachedAlbumArtwork
                    // can still be null here.
                    cachedAlbumArtwork = BitmapFactory.decodeStream(stream);
                }

            } catch (IOException e) {
                // A read failure is only logged. The notification art update below still runs,
                // with a null bitmap.
                Logger.error(TAG, "PlayFiPlayerSingleton -  file not found exception... e == " + e);
            }

            updateNotificationArt(cachedAlbumArtwork, artworkUri, zoneEnum);

        }
        else {
            // Both bitmaps are always null on this path, so setAlbumArt receives no artwork and a
            // null URI.
            setAlbumArt(cachedAlbumArtwork, meltedDefaultAlbumArtwork, artworkUri, zoneEnum);
        }

        if (song != null) {
            // updating Now Playing metadata
            PlaybackSource type = getSourceType(zoneEnum);
            zoneStates[controllableZoneIndex].albumName = song.getAlbumName();
            zoneStates[controllableZoneIndex].artistName = song.getArtistName();
            zoneStates[controllableZoneIndex].songName = song.getSongName();
            zoneStates[controllableZoneIndex].containerName = song.getContainerName();
            zoneStates[controllableZoneIndex].containerId = song.getContainerId();
            zoneStates[controllableZoneIndex].userName = song.getUserName();
            zoneStates[controllableZoneIndex].contentType = song.getContentType();
            zoneStates[controllableZoneIndex].albumArtUri = song.getAlbumArtURI();
            // getSourceType must return non-null for any zone that has a song, because getCode is
            // called on the result without a check.
            zoneStates[controllableZoneIndex].sourceCode = type.getCode();
            zoneStates[controllableZoneIndex].extra = song.getExtra();
            // Without an art provider, the alternate color falls back to an empty string rather
            // than null.
            zoneStates[controllableZoneIndex].alternateColor =
                    playerStatus != null ? playerStatus.getAlternateColor(type) : "";

            // Listeners are notified only when the caller asks. The zone state is updated either
            // way.
            if (sendCallback) {
                publishZoneUpdate(controllableZoneIndex, true);
            }

        }
    }

    void setElapsedSeconds(int seconds, Zone zone) {
        int zId = PlayFiController.getInstance().zoneToIndex(zone);
        zoneStates[zId].elapsedSeconds = seconds;

        if (!mIsSeekAvailable) {
            Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - in mbIsSeekAvailable "
                + "setElapsedTimeOfCurrentTrackInSeconds..mLastSeekToTimeInSec = " + mLastSeekToTimeInSec
                + " seconds = " + seconds);
            // seeking is allowed again once the reported position moves off the last seek target
            if (mLastSeekToTimeInSec != seconds) {
                Logger.debug("sdk.singleton", "PlayFiPlayerSingleton - in "
                    + "setElapsedTimeOfCurrentTrackInSeconds... mLastSeekToTimeInSec"
                    + " & elapsedTime matched... set mbIsSeekAvailable : TRUE, stored value  : "
                    + mLastSeekToTimeInSec);
                mIsSeekAvailable = true;
                mLastSeekToTimeInSec = -1;
            }
        }
    }

    private void sendServiceLoginRequest(PlaybackSource source, String username, String comboDeviceId,
                                         Zone zone) {
        // Receivers match on this action and these extra keys, so the strings must stay in step
        // with them.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.sdk.player.caprica_service_login_request");
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);
        intent.putExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
        mLocalBroadcaster.sendBroadcast(intent);
    }

    /**
     * Returns false only when the source name is unknown, the source is not a service, or it is
     * not logged in, not auth ready or not in BASIC mode. True means a login was attempted, not
     * that it succeeded.
     */
    boolean tryServiceLogin(int zoneNumber, String username, String sourceName, String comboDeviceId) {
        PlaybackSource source;
        ServiceAudioSource service;
        source = PlaybackSource.fromName(sourceName);

        if (source == null) {
            return false;
        }

        // get login capable source and check auth modes
        AudioSource audioSource = findSource(source);
        if (!(audioSource instanceof ServiceAudioSource)) {
            return false;
        }

        service = (ServiceAudioSource) audioSource;
        if (!service.isLoggedIn() || !service.isAuthReady() ||
            !(service.authMode() == ServiceAudioSource.AuthMode.BASIC)) {
            return false;
        }

        final Zone zone1 = PlayFiController.getInstance().getZoneFromIndex(zoneNumber);

        // attempt to login
        if (service.needsRefresh()) {
            // request new token
            sendServiceLoginRequest(source, username, comboDeviceId, zone1);
        } else {
            final SourceHandler handler = getSourceHandler(zoneNumber, source);
            if (handler != null) {
                String token = handler.requestToken(username, source);
                if (token != null) {
                    sendSdkEvent(zone1, username, token, source, "", true);
                    broadcastLoginSuccess(source, username, comboDeviceId, zone1);
                } else {
                    // Only iHeartRadio retries through a login request when no token comes back;
                    // other sources give up without notice.
                    if (isIHeartRadio(source)) {
                        // try to refresh token
                        sendServiceLoginRequest(source, username, comboDeviceId, zone1);
                    }
                }
            } else {
                if (mErrorCallbackListener != null) {
                    Throwable t = new Throwable("Service login request without a music singleton set in player");
                    mErrorCallbackListener.logError(t);
                }
            }
        }

        return true;
    }

    public void setPlaybackOffset(long offset, Zone zone) {
        int zoneId = PlayFiController.getInstance().zoneToIndex(zone);
        zoneStates[zoneId].nativeStreamer.setOffset(offset, zoneId);
    }

    void setSourceRepeatMode(PlaybackSource source, RepeatMode mode) {
        int zId;
        zId = findZoneIndex(source);

        // -1 means no zone plays this source, and nothing is changed.
        if (zId != -1) {
            PlayFiController interpreter = PlayFiController.getInstance();
            Zone zone = interpreter.getZoneFromIndex(zId);

            interpreter.setZoneInfo(zone, mode);
        }
    }

    void setSourceEnabledFlag(PlaybackSource source, boolean flag) {
        int zId;
        zId = findZoneIndex(source);

        if (zId != -1) {
            PlayFiController interpreter = PlayFiController.getInstance();
            Zone zone = interpreter.getZoneFromIndex(zId);

            interpreter.setZoneEnabled(zone, flag);
        }
    }

    void handleSongUpdate(Song song, Zone zone, boolean queueUpdate, PlaybackSource source) {
        // Updates from a source other than the one the zone currently plays are ignored.
        if (source == getSourceType(zone)) {
            int z = PlayFiController.getInstance().zoneToIndex(zone);

            // The queue keeps its length: the head is dropped and the new song appended. A null or
            // empty queue is left as it is.
            if (zoneStates[z].queue != null && zoneStates[z].queue.size() > 0) {
                zoneStates[z].queue.remove(0);
                zoneStates[z].queue.add(song);
            }

            setCurrentlyPlayingMetaData(song, zone, queueUpdate);

            // Metadata is set before the artwork load starts, so listeners get the text before the
            // image.
            runInBackground(song.getAlbumArtURI(), zone);
        }
    }

    int getBitDepthFor(int z) {
        return zoneStates[z].bitDepth;
    }

	private AudioSource findSource(PlaybackSource source) {
		AudioSource musicSource = null;

		// The first source in the list with the given type wins; null when none matches.
		for (AudioSource s : audioSources) {
			if (s.getSource() == source) {
				musicSource = s;
				break;
			}
		}

		return musicSource;
	}

    private void notifyArtworkListeners(Bitmap bitmap, Zone zone, boolean skipState) {
        int z = PlayFiController.getInstance().zoneToIndex(zone);
        synchronized (zoneStates[z].metadataListeners) {
            for (MetadataListener callback: zoneStates[z].metadataListeners) {
                PlaybackSource source = zoneStates[z].currentSource;
                handler.post(new ArtworkNotifier(this, callback, zone, source, bitmap, skipState));
            }
        }
    }

    // Tell interested listeners that some action occurred
	private synchronized void notifyPlayerEvents(PlayerEvent event, int z) {
        // The list lock is needed for iteration even though the method is synchronized, because
        // listeners are added through the list and not through this object.
        synchronized (zoneStates[z].playerListeners) {
            for (PlayerListener callback: zoneStates[z].playerListeners) {
                PlaybackSource source = zoneStates[z].currentSource;
                Zone zone = PlayFiController.getInstance().getZoneFromIndex(z);

                // Player events reach listeners 150 ms after they are posted, while state, artwork
                // and position notifications are posted without delay.
                handler.postDelayed(new TrackNotifier(this, callback, zone, source, event),
                        TRACK_UPDATE_DELAY_MS);
            }
        }
	}

    synchronized void notifyStateListeners(MediaErrorCode code, int z) {
        synchronized (zoneStates[z].playerStateListeners) {
            for (PlayerStateListener callback: zoneStates[z].playerStateListeners) {
                PlaybackSource source = zoneStates[z].currentSource;
                Zone zone = PlayFiController.getInstance().getZoneFromIndex(z);
                handler.post(new StateNotifier(this, callback, zone, source, code));
            }
        }
    }

	private boolean playWhenAllowed(List<PlayFiSession> sessions) {
		// Never preempts, so sessions only play when no stream is active.
		return playIfAllowed(sessions, false);
	}

	private boolean playIfAllowed(List<PlayFiSession> sessions, boolean preempt) {
		boolean result = false;

		// Nothing plays before the ECS player exists or while pause is being ignored.
		if (mECSPlayerCreated && !mIgnorePauseFlag) {
			// if we're allowing a play on a preempt or if no stream is active
			if (preempt || getActiveStreamName() == null) {
				result = playWithSessions(sessions);
			}
		}

		return result;
	}

    boolean showSessionNotification(final PlayFiSession session) {
        boolean result = false;

        // Returns false and shows nothing when the volume cannot be adjusted.
        if (isVolumeAdjustable()) {
            Bitmap bitmap = null;
            // The cached overlay art is reused only when the art URL equals that of the session
            // already playing, and getArtUrl must then not return null. Otherwise the notification
            // is built without art first and loaded afterwards.
            if (mNowPlayingItem != null && session.getArtUrl().equals(mNowPlayingItem.getArtUrl())) {
                bitmap = mOverlayArt;
            }

            updateNotification2(session, bitmap);

            if (bitmap == null) {
                loadArtwork(session);
            }

            result = true;
        }

        return result;
    }


    private boolean isStepAvailable(PlayFiSession session, String action) {
        boolean result = true;

        PlaySessionType type = session.getSessionType();

        // Session types other than these three count as available unless locked.
        switch (type) {
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
                // an action missing from the session resources counts as available
                boolean actionAvailable = true;

                if ((type == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        type == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION) && isAlexaEnabled() ||
                        type == PlaySessionType.PLAYFI_SPOTIFY_SESSION && isSpotifyEnabled()) {
                    if (session.isActive()) {
                        for (SessionResource resource :
                                session.getSessionResources()) {
                            // Resource names are compared case-insensitively, and the first match
                            // decides.
                            if (action.equalsIgnoreCase(resource.getName())) {
                                actionAvailable = resource.isEnabled();
                                break;
                            }
                        }
                    }
                }

                result = actionAvailable;
                break;
        }

        // A locked session has every step unavailable, whatever its type or resources.
        return !session.isLocked() && result;
    }

    /**
     * For active Alexa and Spotify sessions, the control is enabled when the session
     * resources contain a "next" entry.
     * Otherwise, fall back to AudioSource.supports().
     */
    private boolean isControlEnabled(PlayFiSession session, AudioSource source) {
        boolean result;

        PlaySessionType type = session.getSessionType();

        switch (type) {
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
                boolean controlsAvailable = false;

                // we should only rely on the resource list if the session is active
                if (((type == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                    type == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION) && isAlexaEnabled() ||
                    type == PlaySessionType.PLAYFI_SPOTIFY_SESSION && isSpotifyEnabled()) &&
                    session.isActive()) {
                    for (SessionResource resource :
                        session.getSessionResources()) {
                        // Only the presence of a "next" resource counts here, whatever its enabled
                        // flag; isStepAvailable reads that flag instead.
                        if ("next".equalsIgnoreCase(resource.getName())) {
                            controlsAvailable = true;
                            break;
                        }
                    }
                    result = controlsAvailable;
                } else {
                    if (source != null) {
                        result = source.supports(type);
                    } else {
                        result = false;
                    }
                }
                break;
            // These session types always offer the control, and AirPlay 2 never does, regardless
            // of the audio source.
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
                result = true;
                break;
            case PLAYFI_AIRPLAY2_SESSION:
                result = false;
                break;
            default:
                // Without a matching audio source the control is disabled.
                if (source != null) {
                    result = source.supports(type);
                } else {
                    result = false;
                }
                break;

        }

        return result;
    }

    private void updateNotification2(PlayFiSession session, Bitmap bitmap) {
        // Sessions without artwork, or whose source name maps to no PlaybackSource, leave the
        // notification and mNowPlayingItem unchanged.
        if (session.hasArtwork()) {
            String title = session.getTitle();
            String artist = session.getArtist();
            String album = session.getAlbum();
            String audioSourceStr = session.getSourceId();

            PlaybackSource enumPlaybackSource = PlaybackSource.fromName(audioSourceStr);

            Logger.info("sdk.singleton", "updateNotificationForSession Audio source [" +
                audioSourceStr + "], source Enum [" + audioSourceStr + "]");

            if (enumPlaybackSource != null) {
                AudioSource musicSource = findSource(enumPlaybackSource);

                PlaySessionType sessionType = session.getSessionType();

                final boolean hasPrevious = isPreviousSupported(session, musicSource);
                final boolean hasNext = isControlEnabled(session, musicSource);
                final boolean hasPlayPause = isPlayPauseSupported(session, musicSource);

                boolean previousEnabled = false;
                if (hasPrevious) {
                    previousEnabled = skipPrevious(session);
                }

                boolean isPlaying = false;
                boolean isPaused = false;
                boolean canTogglePlayPause = false;

                if (hasPlayPause) {
                    PlayFiSession.PlaybackState state = session.getPlaybackState();
                    isPlaying = state == PlayFiSession.PlaybackState.PLAYING;
                    isPaused = state == PlayFiSession.PlaybackState.PAUSED;

                    canTogglePlayPause = playPause(session);
                }

                // skipNext is only consulted when the next control is enabled, so the next button
                // can never be enabled while hidden.
                buildNotification(enumPlaybackSource, sessionType, bitmap, hasPrevious, hasNext,
                    hasPlayPause, isPlaying, previousEnabled, hasNext ? skipNext(session) : false,
                    isPaused, canTogglePlayPause, album, artist, title);

                if (bitmap != null) {
                    // Only a non-null bitmap replaces the cached art, so an update without art
                    // keeps the earlier image for reuse in showSessionNotification.
                    mOverlayArt = bitmap;
                }

                if (mNowPlayingItem == null) {
                    if (mIgnorePauseFlag) {
                        stopPlayback(false);
                    }
                    startRemoteStreamingService();
                    postUpdate(session);

                    mIsArtworkAvailable = true;
                } else {
                    Intent localIntent =
                        new Intent("com.solrovia.playfi.intent.action.PLAYFI_REMOTE_NOTIFICATION_UPDATE");

                    // Only the first update that carries a bitmap after the first session was
                    // shown is delayed by 500 ms; the flag is cleared so later updates broadcast
                    // at once.
                    if (mIsArtworkAvailable && bitmap != null) {
                        mIsArtworkAvailable = false;
                        mBroadcastRunnable = new BroadcastRunnable(mContext, localIntent);
                        handler.postDelayed(mBroadcastRunnable, 500L);
                    } else {
                        mLocalBroadcaster.sendBroadcast(localIntent);
                    }

                    // a different session takes over the remote playback of the media session
                    if (mAlexaMediaSession != null && !mNowPlayingItem.getSessionId().equals(session.getSessionId())) {
                        mAlexaMediaSession.setPlaybackToRemote(
                            createSessionCallback(PlayFiController.getInstance(), session));
                    }
                }

                // This must stay after the branch above, which tests for the first session and
                // compares the previous session's id with the new one.
                mNowPlayingItem = session;
                // Clearing this also ends the block in playIfAllowed, which refuses to play while
                // the flag is set.
                mIgnorePauseFlag = false;
            }
        }
    }

    void setRemoteFlag(boolean isPlaying) {
        updateStateFlags(STATE_SESSION_PLAYING, isPlaying);
    }

    void setErrorCallbackListener(ErrorCallbackListener listener) {
        mErrorCallbackListener = listener;
    }

    void logMessage(String message) {
        // Read once into a local so a concurrent change to null between the check and the call
        // cannot throw.
        ErrorCallbackListener listener = mErrorCallbackListener;
        if (listener != null) {
            listener.logMessage(message);
        }
    }

    protected boolean isPlaybackConfigured(Zone zone) {
        return false;
    }

    void configureOutput(int option, int value, int z, int frequency, int outputMode,
                         int protection, int inputFormat, int bitdepth, int isCast, int score) {
    }

    private void publishZoneUpdate(int z, boolean missingArt) {
        String imageUrl = zoneStates[z].imageUrl;
        Zone zone = PlayFiController.getInstance().getZoneFromIndex(z);
        PlaybackSource source = getSourceType(zone);

        // we give the local player a chance to process the image
        if (source == PlaybackSource.LOCAL_MEDIA && playerStatus != null) {
            String albumArtURI = getNextArtworkUri(zone);

            Logger.info("sdk.singleton", "WebServerCallbackInterface (Player)"
                + " - imageUrl: " + imageUrl
                + ", albumArtURI: " + albumArtURI);

            if (imageUrl == null || imageUrl.length() == 0 || "albumArtURI".equalsIgnoreCase(imageUrl)) {
                imageUrl = albumArtURI;
            }

            imageUrl = playerStatus.resolveImageUrl(zone, imageUrl);
        }

        // The default art for the source is used only when the caller reports missing art and no
        // URL was found.
        if (missingArt) {
            if (imageUrl == null || imageUrl.length() == 0) {
                // fall back to the source's default art
                if (playerStatus != null) {
                    Logger.info("sdk.singleton", "WebServerCallbackInterface (Player)"
                        + " - checkedImageUrl is EMPTY.");
                    imageUrl = playerStatus.defaultArtUrl(source);
                    Logger.info("sdk.singleton", "WebServerCallbackInterface (Player)"
                        + " - default art URL is " + imageUrl);
                }
            }
        }

        // The arguments are positional, so their order must match what dispatchRaw expects.
        PlayFiController.getInstance().dispatchRaw(z,
            Integer.valueOf(8459022),
            zoneStates[z].artist, zoneStates[z].title, zoneStates[z].sourceName,
            zoneStates[z].album, imageUrl,
            zoneStates[z].serviceName, // radio metadata support
            zoneStates[z].tagline,
            zoneStates[z].genre,
            zoneStates[z].albumArtist,
            zoneStates[z].subtitle,
            Integer.valueOf(zoneStates[z].durationMs),
            zoneStates[z].codec);

        AudioSource musicSource = getAudioSource(zone);
        if (musicSource instanceof ServiceAudioSource) {
            ServiceAudioSource service = (ServiceAudioSource) musicSource;

            // Login-capable services get the zone's repeat mode pushed, and retryable ones the
            // enabled flag for the current action.
            if (service.isLoginCapable()) {
                setSourceRepeatMode(source, getRepeatMode(zone, source));
            }
            if (service.isRetryable()) {
                setSourceEnabledFlag(source, isActionEnabled(zone, source));
            }
        }
    }

    //region Members that the player's code calls under other names

    int getPlaybackPositionSeconds(Zone zone) {
        return getPositionSeconds(zone);
    }

    /** Clears the zone's metadata and stops what it plays. */
    void resetMetadataAndStop(Zone zone, boolean releaseSource) {
        resetMetadata(zone);
        stopSource(zone, releaseSource);
    }

    void notifyPlayerEvent(PlayerEvent event, int zoneIndex) {
        notifyPlayerEvents(event, zoneIndex);
    }

    void notifyEvent(PlayerEvent event, int zoneIndex) {
        notifyPlayerEvents(event, zoneIndex);
    }

    void firePlayerEvent(PlayerEvent event, int zoneIndex) {
        notifyPlayerEvents(event, zoneIndex);
    }

    void postPlayerEvent(PlayerEvent event, int zoneIndex) {
        notifyPlayerEvents(event, zoneIndex);
    }

    void onPlayerEvent(PlayerEvent event, int zoneIndex) {
        notifyPlayerEvents(event, zoneIndex);
    }

    void reportStatus(String message) {
        logMessage(message);
    }

    boolean isSupportedZone(Zone zone) {
        return isPlayerZone(zone);
    }

    boolean isPlaying(Zone zone) {
        return isPairedStreaming(zone);
    }

    boolean isPaused(Zone zone) {
        return isPairedPaused(zone);
    }

    PlaybackSource getAudioContentSource(Zone zone) {
        return getSourceType(zone);
    }

    PlaybackSource getPreviousAudioContentSource(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].previousSource;
    }

    AudioSource getAudioSource(Zone zone) {
        return findSource(getSourceType(zone));
    }

    AudioSource getAudioSource(PlaybackSource source) {
        return findSource(source);
    }

    void setPlayerState(int state, Zone zone) {
        setPlayState(state, zone);
    }

    /** Makes the source the zone's current one. */
    void startPlaybackFor(PlaybackSource source, Zone zone) {
        setContentSource(source, zone, true);
    }

    /** Makes the source the zone's current one; a release also stops the other sources' services. */
    void changeSource(PlaybackSource source, Zone zone, boolean releaseSource) {
        setContentSource(source, zone, releaseSource);
    }

    PlayerError playSong(Song song, Zone zone, PlaybackSource source) {
        return startPlayback(song, zone, source);
    }

    void setStreamState(PlaybackEnums.State state, boolean notifyMobile, Zone zone) {
        setSystemState(state, notifyMobile, zone);
    }

    void updateState(PlaybackEnums.State state, boolean notifyMobile, Zone zone) {
        setSystemState(state, notifyMobile, zone);
    }

    boolean isZoneActive(Zone zone) {
        return PlayFiController.getInstance().isZoneActive(zone);
    }

    boolean isRepeatEnabled(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].repeatEnabled;
    }

    /** setShuffleMode keeps the shuffle state of a zone in its retry delay. */
    boolean isShuffleEnabled(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].retryDelay != 0;
    }

    boolean isIHeartRadio(PlaybackSource source) {
        return source == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO || source == PlaybackSource.IHEARTRADIO_CUSTOM_TALK
                || source == PlaybackSource.IHEARTRADIO_LIVE_RADIO || source == PlaybackSource.IHEARTRADIO_PLAYLIST;
    }

    boolean isListeningEnabled() {
        return listening;
    }

    void updateListeningEnabled(boolean enabled) {
        listening = enabled;
    }

    /** Keeps the screen on while playing when the user asked for it. */
    void updateScreenOn(boolean playing) {
        if (playing && keepScreenOn) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
    }

    void releaseWakeLocks() {
        releaseWakeLock();
    }

    boolean isServiceEnabled() {
        return isForegroundServiceEnabled();
    }

    Class<?> getLauncherActivityClass() {
        return getActivityClass();
    }

    int getNotificationIconResId() {
        return smallIconRes;
    }

    int getNotificationTitleResId() {
        return titleRes;
    }

    int getOpusEncodingComplexity() {
        return opusEncodingComplexity;
    }

    void stopZone(Zone zone) {
        stopSource(zone, false);
    }

    void stop(Zone zone, boolean releaseSource) {
        stopSource(zone, releaseSource);
    }

    void setCurrentSong(Song song, Zone zone) {
        handleStateChange(song, zone);
    }

    boolean isLocalPlayback(Zone zone) {
        return getSourceType(zone) == PlaybackSource.LOCAL_MEDIA;
    }

    boolean hasPendingSource(Zone zone) {
        final List<Song> pending = zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].pendingSongs;
        return pending != null && !pending.isEmpty();
    }

    boolean isSourceAvailable(Zone zone) {
        return findSource(getSourceType(zone)) != null;
    }

    Song getQueuedItem(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].currentSong;
    }

    synchronized void removePlaylistListener(PlayerListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].playerListeners.remove(listener);
    }

    synchronized void removeMetadataListener(MetadataListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].metadataListeners.remove(listener);
    }

    synchronized void removeErrorListener(ErrorListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].errorListeners.remove(listener);
    }

    StatusLogger getSessionManager() {
        return statusLogger;
    }

    void initializeNativeStreamer2(String packageName, Zone zone) {
        initializeNativeStreamer(packageName, zone);
    }

    androidx.media.VolumeProviderCompat createVolumeProvider(PlayFiController controller) {
        return createZoneCallback(controller);
    }

    androidx.media.VolumeProviderCompat createVolumeProvider(PlayFiController controller, PlayFiSession session) {
        return createSessionCallback(controller, session);
    }

    Bitmap getAlbumArt(boolean notificationArt, Zone zone) {
        return getArtwork(notificationArt, zone);
    }

    void setMediaSessionState(MediaSessionCompat mediaSession, String trackName, String albumName, String artistName,
            Bitmap artwork, boolean hasPrevious, boolean hasNext, boolean canControlPlayback, boolean playbackStopped) {
        updateMediaSession(mediaSession, trackName, albumName, artistName, artwork, hasPrevious, hasNext,
                canControlPlayback, playbackStopped);
    }

    boolean canSkipBackward(PlayFiSession session, AudioSource audioSource) {
        return isPreviousSupported(session, audioSource);
    }

    boolean canSkipForward(PlayFiSession session, AudioSource audioSource) {
        return audioSource != null && audioSource.canSkipForward(session.getSessionType());
    }

    boolean canSeek(PlayFiSession session, AudioSource audioSource) {
        return audioSource != null && audioSource.canSeek();
    }

    /** Publishes the zone's metadata to its listeners. */
    void updateMetadata(int zoneIndex, boolean missingArt) {
        publishZoneUpdate(zoneIndex, missingArt);
    }

    /** Plays the sessions that the speakers hold, through the player's notification. */
    boolean loadItems(List<PlayFiSession> sessions, boolean preempt) {
        return playIfAllowed(sessions, preempt);
    }

    /** Shows the first of the sessions as what plays. */
    boolean playWithSessions(List<PlayFiSession> sessions) {
        return sessions != null && !sessions.isEmpty() && showSessionNotification(sessions.get(0));
    }

    /** @return the name of the speaker session that plays, or null. */
    String getActiveStreamName() {
        return mNowPlayingItem == null ? null : mNowPlayingItem.getDisplayName();
    }

    /** No Alexa or Spotify session is driven through this player's own commands. */
    boolean isAlexaEnabled() {
        return false;
    }

    boolean isSpotifyEnabled() {
        return false;
    }

    /** Removes the player notification. */
    void clearNotification() {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(109901);
        }
        notificationVisible = false;
    }

    /** Forgets what the zone was playing and had waiting. */
    void clearSession(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        zoneStates[zoneIndex].nowPlayingList = null;
        zoneStates[zoneIndex].pendingSongs = null;
    }

    /** Reads the length of the zone's track from its streamer; @return it in milliseconds. */
    int fetchDurationMs(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (zoneStates[zoneIndex].nativeStreamer != null) {
            zoneStates[zoneIndex].durationMs = zoneStates[zoneIndex].nativeStreamer.getDuration(zoneIndex) * 1000;
        }
        return zoneStates[zoneIndex].durationMs;
    }

    /** @return the index of the first zone that plays the source, or -1. */
    int findZoneIndex(PlaybackSource source) {
        for (int zoneIndex = 0; zoneIndex < zoneStates.length; zoneIndex++) {
            if (zoneStates[zoneIndex].currentSource == source) {
                return zoneIndex;
            }
        }
        return -1;
    }

    /** @return the handler of the source on the zone, or null. */
    SourceHandler getHandler(Zone zone, PlaybackSource source) {
        return getSourceHandler(PlayFiController.getInstance().zoneToIndex(zone), source);
    }

    /** @return the handler of the zone's current source, or null. */
    Object getCurrentPlayer(Zone zone) {
        return getSourceHandler(PlayFiController.getInstance().zoneToIndex(zone), getSourceType(zone));
    }

    /** @return the item that the zone's source plays, or null. */
    PlaybackItem getCurrentPlaybackItem(Zone zone) {
        final PlaybackSource source = getSourceType(zone);
        final SourceHandler handler = getSourceHandler(PlayFiController.getInstance().zoneToIndex(zone), source);
        final Object item = handler == null ? null : handler.getAudioSource(source, zone);
        return item instanceof PlaybackItem ? (PlaybackItem) item : null;
    }

    /** @return the encoder setting for the zone's stream quality. */
    int getFileEncodeParam(Zone zone) {
        return getQuality(zone).ordinal();
    }

    /** @return true while a seek of the zone's stream is under way. */
    boolean isBufferingComplete(Zone zone) {
        return zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].seekPending;
    }

    void setUpdateFlag(boolean pending, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].seekPending = !pending;
    }

    void notifyListeners(Object target) {
        updateMediaSession(target);
    }

    /** Plays the previous item of the zone's source. */
    boolean playPrevious(Zone zone) {
        final SourceHandler handler = getSourceHandler(PlayFiController.getInstance().zoneToIndex(zone), getSourceType(zone));
        return handler != null && handler.playPrevious(zone);
    }

    void prepareTrackChange(Zone zone) {
        setTransitioning(true, zone);
    }

    /** Gives the zone its streamer before it plays. */
    void prepareZone(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (zoneStates[zoneIndex].nativeStreamer == null && context != null) {
            initializeNativeStreamer(context.getPackageName(), zone);
        }
    }

    void refreshZone(Zone zone) {
        updateMediaSession(zone);
    }

    void updateNotification3(Zone zone) {
        updateMediaSession(zone);
    }

    void releaseMediaSession() {
        stopMediaSessionInternal();
    }

    void releaseRemoteMediaSession() {
        stopRemoteMediaSession();
    }

    /** Loads the zone's album art off the caller's thread and shows it. */
    void runInBackground(final String artUri, final Zone zone) {
        if (artUri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap art = loadBitmap(artUri);
                if (art != null) {
                    setAlbumArt(art, art, artUri, zone);
                }
            }
        }).start();
    }

    void setScreenOffReceiverEnabled(boolean enabled) {
        setScreenOffListening(enabled);
    }

    /** The controller searches for speakers by itself; the request is logged. */
    void startDeviceSearch(int zoneIndex) {
        logMessage("device search requested for zone " + zoneIndex);
    }

    /** Pauses the zone while it is suspended. */
    void suspendZone(Zone zone) {
        pause(PlayFiController.getInstance().zoneToIndex(zone));
    }

    void updatePlaybackStatus(boolean notifyMobile, Zone zone) {
        setSystemState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, notifyMobile, zone);
    }

    boolean startOutputHost(String trackUri, InputFormat format, Zone zone) {
        return startNativeStream(trackUri, format, zone);
    }

    void updateSongForSource(Song song, Zone zone, boolean queueUpdate, PlaybackSource source) {
        handleSongUpdate(song, zone, queueUpdate, source);
    }

    void updateSong(Song song, Zone zone, boolean queueUpdate) {
        handleSongUpdate(song, zone, queueUpdate, getSourceType(zone));
    }

    Song getCurrentItem(Zone zone) {
        return getCurrentSong(zone);
    }

    void setRepeatMode(Zone zone, boolean enabled) {
        setRepeatEnabled(enabled, zone);
    }

    /** Asks the handler of the zone's source to load its current item, and to play it when asked. */
    boolean playInternal(boolean play, Zone zone, boolean ignoreFlag, int zoneIndex) {
        final PlaybackSource source = getSourceType(zone);
        final SourceHandler handler = getSourceHandler(zoneIndex, source);
        return handler != null && handler.load(source, play, zone);
    }

    /** The zone's stream started: the zone shows that it plays and its position clock runs. */
    void onSourceStarted(Zone zone) {
        setSystemState(PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE, true, zone);
        startTimer(zone);
    }

    void applyPlaybackFlag(boolean started, Zone zone) {
        zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].playbackStarted = started;
    }

    /** A zone without a state yet is idle when paired, else not paired. */
    void updateDeviceState(Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        if (zoneStates[zoneIndex].state == null) {
            zoneStates[zoneIndex].state = PlayFiController.getInstance().isZonePaired(zone)
                    ? PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE : PlaybackEnums.State.ZONE_NOT_PAIRED;
        }
    }

    void clearZoneState(Zone zone) {
        resetMetadata(zone);
    }

    boolean activateSession(PlayFiSession session) {
        return showSessionNotification(session);
    }

    /** Commands to a speaker session started elsewhere are not sent by this player. */
    boolean sendSessionCommand(PlayFiSession session, String command) {
        logMessage("session command [" + command + "] not sent to " + session);
        return false;
    }

    /** Stops the position clocks of the zones. */
    void WaitForTheSongToEnd() {
        for (ZoneState zoneState : zoneStates) {
            if (zoneState.positionTimer != null) {
                zoneState.positionTimer.cancel();
                zoneState.positionTimer = null;
            }
        }
    }

    void ClearTheSongArt() {
        artwork = null;
        notificationArt = null;
        artworkPending = false;
    }

    //region Notification icons and colours

    int getFallbackArtwork(PlaybackSource source) {
        return smallIconRes;
    }

    int getStateCode() {
        return smallIconRes;
    }

    int getArtworkBackgroundColor(PlaybackSource source) {
        return notificationColor;
    }

    int getPreviousIcon(PlaybackSource source, PlaySessionType sessionType) {
        return previousIconRes;
    }

    int getPrimaryIndex(PlaybackSource source, PlaySessionType sessionType) {
        return previousDisabledIconRes;
    }

    int getDefaultSourceFlag(PlaybackSource source) {
        return playIconRes;
    }

    int getStreamStartOffset(PlaybackSource source, PlaySessionType sessionType) {
        return mPauseDisabledIconRes;
    }

    int getLiveRadioIndex(PlaybackSource source) {
        return mPlayDisabledIconRes;
    }

    int getSourceQueueOffset(PlaybackSource source, PlaySessionType sessionType) {
        return mNextDisabledIconRes;
    }

    int getRetryDelay() {
        return closeIconRes;
    }

    //endregion

    /** Drops the zone's error listeners when it leaves a source that reports errors. */
    void clearZone(int zoneIndex) {
        zoneStates[zoneIndex].errorListeners.clear();
    }

    //endregion

    class PositionTimerTask extends TimerTask {
        final int z;
        final Zone zone;

		public PositionTimerTask(Zone zone) {
            this.z = PlayFiController.getInstance().zoneToIndex(zone);
            this.zone = zone;
		}

		@Override
		public void run() {
            setElapsedSeconds((int) (getCurrentChunkTime(zone) / 1000L), zone);
            // The position is in milliseconds and the elapsed time in seconds, so delta is whole
            // seconds with the position truncated; elapsedSeconds 40 and positionMs 37999 give
            // 40 - 37 = 3.
            int delta = (int) (zoneStates[z].elapsedSeconds - zoneStates[z].positionMs / 1000L);

            // if there's a dramatic jump, stop callbacks until we catch up -- this is common
            // with seeks
            if (delta < -3) {
                // The offset is ahead by more than 3 seconds; no position is published and the
                // offset stays put until the reported time catches up to within 3 seconds.
                zoneStates[z].seekStalled = true;
            } else if (zoneStates[z].seekStalled) {
                zoneStates[z].seekStalled = false;
            }

            if (zoneStates[z].seekPending || zoneStates[z].seekStalled) {
                return;
            }

            long adjustment = 0L;

            // correct the drift gradually
            if (delta > 2) {
                adjustment = 250L;
            } else if (delta < -1) {
                adjustment = -250L;
            }

            ZoneState state = zoneStates[z];
            // The offset only advances when the run was not cut short by a pending or stalled
            // seek.
            state.positionMs = state.positionMs + (adjustment + 1000L);

            // Iterating a Collections.synchronizedList needs the list's own lock, or a concurrent
            // add or remove can throw ConcurrentModificationException.
            synchronized (zoneStates[z].errorListeners) {
                for (ErrorListener listener: zoneStates[z].errorListeners) {
                    PlaybackSource source = zoneStates[z].currentSource;
                    int position = getPositionSeconds(zone);
                    int durationSec = zoneStates[z].durationMs / 1000;

                    handler.post(new PositionNotifier(this, listener, source, position, durationSec));
                }
            }
		}
	}

    /**
     * Per-zone state, indexed by the zone's index from ZoneController; the listener lists must be
     * locked for iteration.
     */
    class ZoneState {
        int activeIndex;
        Bitmap albumArt;
        String albumArtUri;
        String albumName;
        String alternateColor;
        AmazonHandler amazonSource;
        String artistName;
        Bitmap artwork;
        String artworkUri;
        String artworkUrl;
        List<BufferListener> bufferListeners = Collections.synchronizedList(new ArrayList<>());
        int bufferSizeFactor;
        int bufferedCount;
        boolean cached;
        int cachedSampleRate;
        int channels;
        boolean checked;
        String containerId;
        String containerName;
        String contentLabel;
        String contentType;
        int currentPosition;
        Song currentSong;
        PlaybackSource currentSource = PlaybackSource.NO_MUSIC_SOURCE;
        DeezerHandler deezerSource;
        int defaultVolumeOverride;
        boolean deferred;
        boolean deferredFlag;
        int depth;
        DlnaHandler dlnaSource;
        DropboxHandler dropboxSource;
        int duration;
        int durationFlag;
        boolean enabled;
        ExternalStreamingHandler externalStreamingSource;
        String extra;
        String extraInfo;
        SourceHandler extraService;
        GooglePlayHandler googlePlaySource;
        boolean ignoreFlag;
        IHeartRadioHandler iheartRadioSource;
        boolean inputFormatChecked;
        String ipAddress;
        Object itemReference;
        JukeHandler jukeSource;
        KkboxHandler kkboxSource;
        InputFormat lastInputFormat;
        String lastMessage;
        int lastServiceIndex;
        String lastSongUri;
        boolean latency;
        int listening;
        LocalMediaHandler localMediaSource;
        SourceHandler mediaBrowserService;
        int mediaSession;
        boolean muted;
        MediaRecorderGst nativeStreamer;
        boolean needsRefresh;
        Song nextSong;
        Bitmap notificationArt;
        ArrayList<Song> nowPlayingList;
        int outputGain;
        int outputLatency;
        int outputMode;
        boolean outputOverride;
        PandoraHandler pandoraSource;
        boolean pauseAllowed;
        int pcmBitDepth;
        int pcmChannels;
        int pcmEndianness;
        int pcmFrameSize;
        boolean pcmSigned;
        List<Song> pendingItems = new ArrayList<>();
        Song pendingSong;
        List<Song> pendingSongs;
        SourceHandler plainService;
        List<Song> playQueue;
        int playState;
        boolean playbackStarted;
        List<Song> playedItems = new ArrayList<>();
        long positionMs;
        boolean prepared;
        Bitmap previousAlbumArt;
        Song previousSong;
        PlaybackSource previousSource;
        boolean primaryIndex;
        QobuzHandler qobuzSource;
        QqMusicHandler qqMusicSource;
        int queueIndex;
        List<Song> queuedItems = new ArrayList<>();
        SourceHandler radioDotComSource;
        boolean reconnectPending;
        boolean repeatEnabled;
        boolean retryCount2;
        int retryDelay;
        RhapsodyHandler rhapsodySource;
        boolean seekAllowed;
        boolean seekOnReconnect;
        int seekPosition;
        SiriusXmHandler siriusXmSource;
        List<Song> skippedItems = new ArrayList<>();
        Map<String, Integer> songIndexes;
        String songName;
        boolean songUriUnchanged;
        List<Song> songs;
        SoundMachineSecondaryHandler soundMachineAltSource;
        SoundMachineHandler soundMachineSource;
        int sourceCode;
        String sourceLabel;
        int sourceTypeId;
        PlaybackEnums.State state;
        String stationName;
        String statusText;
        Worker statusWorker;
        boolean stopRequested;
        int streamErrorCount;
        int streamRecoveryTimer;
        Worker streamWorker;
        boolean streamingActive;
        boolean suspended;
        TidalHandler tidalSource;
        Timer timer;
        boolean timerStopped;
        List<TrackChangeListener> trackListeners = Collections.synchronizedList(new ArrayList<>());
        boolean transitioning;
        TuneInHandler tuneInSource;
        boolean updatePending;
        String uri;
        String userName;
        VtunerHandler vtunerSource;

        boolean keepAlive;
        int sequence;
        private int scheduler;
        private int mode;
        private int retryCount;
        private boolean pendingStop;
        private int lastError;
        int retries;
        private int errorCount;
        boolean ready;
        private boolean underrun;
        private int elapsedSeconds;
        int durationMs;
        protected boolean active;
        private Timer positionTimer;
        private boolean seekPending;
        private boolean seekStalled;
        Song current;
        private boolean dirty;
        Bitmap thumbnail;
        Bitmap fullArt;
        private boolean fadeOut;
        String streamName;
        private boolean reconnecting;
        Song next;
        private String streamUrl;
        Bitmap largeArt;
        private boolean prefetching;
        ArrayList<Song> queue = new ArrayList<>();
        HashMap<String, PlayerError> errors = new HashMap<>();
        private int bufferLevel;
        String streamTitle;
        private int bitDepthSetting;
        int channelCount;
        private int bitDepth;
        private boolean consumed;
        private int qualityStep;
        private int durationOffset;
        private boolean stopping;
        private boolean seeking;
        private boolean tracking;
        private boolean muteFlag;
        private boolean gainLocked;
        int sampleRate;

        List<PlayerStateListener> playerStateListeners = Collections.synchronizedList(
            new ArrayList<>());

        List<PlayerListener> playerListeners = Collections.synchronizedList(
            new ArrayList<>());

        List<ErrorListener> errorListeners = Collections.synchronizedList(
            new ArrayList<>());

        List<MetadataListener> metadataListeners = Collections.synchronizedList(
            new ArrayList<>());

        private boolean locked = false;
        private int retryAttempts = 0;
        private boolean wantsRestart = false;
        InputFormat inputFormat = InputFormat.INPUT_FORMAT_UNKNOWN;

        PlaybackSource source;
        /**
         * Initialises both source and activeSource to NO_MUSIC_SOURCE.
         */
        private PlaybackSource activeSource = source = PlaybackSource.NO_MUSIC_SOURCE;

        QualityLevel quality = QualityLevel.STANDARD;

        // meta data
        private String title = null;
        private String artist = null;
        private String album = null;
        private String genre = null;
        private String albumArtist = null;
        private String sourceName = null;
        private String subtitle = null;
        private String imageUrl = null;

        // radio metadata
        private String serviceName = null;
        private String tagline = null;

        private String codec = null;
    }
}
