package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import com.solrovia.playfi.sdk.controller.ErrorCallbackListener;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SessionController;
import com.solrovia.playfi.sdk.controller.SessionResource;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.ZoneController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class PlayFiPlayer {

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
	private PlayerStatus mPlayerStatus;
	private SessionController mSessionController;
	private ErrorCallbackListener mErrorCallbackListener;
	Context mContext;
	b.n.a.b_2 mLocalBroadcaster;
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
	private final String mLogTag;
	private final String mActionPrefix;
	boolean mIsSeekAvailable;
	int mLastSeekToTimeInSec;
	private Handler mHandler;
	ZoneState[] mZones;
	private int mNotificationBackgroundColor;
	private int mNotificationLayoutRes;
	private Class<?> mActivityClass;
	private long mInitializationTimestamp;
	final List<PlayerCallback> mCallbacks;

    void setElapsedSeconds(int seconds, Zone zone) {
        int zId = ZoneController.getInstance().zoneToIndex(zone);
        mZones[zId].elapsedSeconds = seconds;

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
        mLocalBroadcaster.a(intent);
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

        final Zone zone1 = ZoneController.getInstance().getZoneFromIndex(zoneNumber);

        // attempt to login
        if (service.needsRefresh()) {
            // request new token
            sendServiceLoginRequest(source, username, comboDeviceId, zone1);
        } else {
            final PairingResult handler = getSourceHandler(zoneNumber, source);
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
        int zoneId = ZoneController.getInstance().zoneToIndex(zone);
        mZones[zoneId].bridge.setOffset(offset, zoneId);
    }

    void setSourceRepeatMode(PlaybackSource source, RepeatMode mode) {
        int zId;
        zId = findZoneIndex(source);

        // -1 means no zone plays this source, and nothing is changed.
        if (zId != -1) {
            ZoneController interpreter = ZoneController.getInstance();
            Zone zone = interpreter.getZoneFromIndex(zId);

            interpreter.setZoneInfo(zone, mode);
        }
    }

    void setSourceEnabledFlag(PlaybackSource source, boolean flag) {
        int zId;
        zId = findZoneIndex(source);

        if (zId != -1) {
            ZoneController interpreter = ZoneController.getInstance();
            Zone zone = interpreter.getZoneFromIndex(zId);

            interpreter.setZoneEnabled(zone, flag);
        }
    }

    void handleSongUpdate(Song song, Zone zone, boolean queueUpdate, PlaybackSource source) {
        // Updates from a source other than the one the zone currently plays are ignored.
        if (source == getSourceType(zone)) {
            int z = ZoneController.getInstance().zoneToIndex(zone);

            // The queue keeps its length: the head is dropped and the new song appended. A null or
            // empty queue is left as it is.
            if (mZones[z].queue != null && mZones[z].queue.size() > 0) {
                mZones[z].queue.remove(0);
                mZones[z].queue.add(song);
            }

            setCurrentlyPlayingMetaData(song, zone, queueUpdate);

            // Metadata is set before the artwork load starts, so listeners get the text before the
            // image.
            runInBackground(song.getAlbumArtURI(), zone);
        }
    }

    int getBitDepthFor(int z) {
        return mZones[z].bitDepth;
    }

	private AudioSource findSource(PlaybackSource source) {
		AudioSource musicSource = null;

		// The first source in the list with the given type wins; null when none matches.
		for (AudioSource s : mAudioSources) {
			if (s.getSource() == source) {
				musicSource = s;
				break;
			}
		}

		return musicSource;
	}

    private void notifyArtworkListeners(Bitmap bitmap, Zone zone, boolean skipState) {
        int z = ZoneController.getInstance().zoneToIndex(zone);
        synchronized (mZones[z].metadataListeners) {
            for (MetadataListener callback: mZones[z].metadataListeners) {
                PlaybackSource source = mZones[z].source;
                mHandler.post(new ArtworkNotifier(this, callback, zone, source, bitmap, skipState));
            }
        }
    }

    // Tell interested listeners that some action occurred
	private synchronized void notifyPlayerEvents(PlayerEvent event, int z) {
        // The list lock is needed for iteration even though the method is synchronized, because
        // listeners are added through the list and not through this object.
        synchronized (mZones[z].playerListeners) {
            for (PlayerListener callback: mZones[z].playerListeners) {
                PlaybackSource source = mZones[z].source;
                Zone zone = ZoneController.getInstance().getZoneFromIndex(z);

                // Player events reach listeners 150 ms after they are posted, while state, artwork
                // and position notifications are posted without delay.
                mHandler.postDelayed(new TrackNotifier(this, callback, zone, source, event),
                        TRACK_UPDATE_DELAY_MS);
            }
        }
	}

    private synchronized void notifyStateListeners(MediaErrorCode code, int z) {
        synchronized (mZones[z].playerStateListeners) {
            for (PlayerStateListener callback: mZones[z].playerStateListeners) {
                PlaybackSource source = mZones[z].source;
                Zone zone = ZoneController.getInstance().getZoneFromIndex(z);
                mHandler.post(new StateNotifier(this, callback, zone, source, code));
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
            String audioSourceStr = session.getSourceName();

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
                        mHandler.postDelayed(mBroadcastRunnable, 500L);
                    } else {
                        mLocalBroadcaster.a(localIntent);
                    }

                    // a different session takes over the remote playback of the media session
                    if (mAlexaMediaSession != null && !mNowPlayingItem.getId().equals(session.getId())) {
                        mAlexaMediaSession.setPlaybackToRemote(
                            createSessionCallback(ZoneController.getInstance(), session));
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

    /**
     * Static so a pending delayed post holds no reference to the player.
     */
    private static final class BroadcastRunnable implements Runnable {

        private final Context context;
        private final Intent intent;

        @Override
        public void run() {
            b.n.a.b_2.a(this.context).a(this.intent);
        }

        private BroadcastRunnable(Context paramContext, Intent paramIntent) {
            this.context = paramContext;
            this.intent = paramIntent;
        }

    }

	/**
	 * Static holder for the {@link PlayFiPlayer} singleton.
	 */
	private static class SingletonHolder {
		/**
		 * Holder idiom: the instance is built on first access to the holder, and class
		 * initialisation makes that thread-safe.
		 */
		private static PlayFiPlayer instance = new PlayFiPlayer();
	}

    private void publishZoneUpdate(int z, boolean missingArt) {
        String imageUrl = mZones[z].imageUrl;
        Zone zone = ZoneController.getInstance().getZoneFromIndex(z);
        PlaybackSource source = getSourceType(zone);

        // we give the local player a chance to process the image
        if (source == PlaybackSource.LOCAL_MEDIA && mPlayerStatus != null) {
            String albumArtURI = getNextArtworkUri(zone);

            Logger.info("sdk.singleton", "WebServerCallbackInterface (Player)"
                + " - imageUrl: " + imageUrl
                + ", albumArtURI: " + albumArtURI);

            if (imageUrl == null || imageUrl.length() == 0 || "albumArtURI".equalsIgnoreCase(imageUrl)) {
                imageUrl = albumArtURI;
            }

            imageUrl = mPlayerStatus.resolveImageUrl(zone, imageUrl);
        }

        // The default art for the source is used only when the caller reports missing art and no
        // URL was found.
        if (missingArt) {
            if (imageUrl == null || imageUrl.length() == 0) {
                // fall back to the source's default art
                if (mPlayerStatus != null) {
                    Logger.info("sdk.singleton", "WebServerCallbackInterface (Player)"
                        + " - checkedImageUrl is EMPTY.");
                    imageUrl = mPlayerStatus.defaultArtUrl(source);
                    Logger.info("sdk.singleton", "WebServerCallbackInterface (Player)"
                        + " - default art URL is " + imageUrl);
                }
            }
        }

        // The arguments are positional, so their order must match what dispatchRaw expects.
        ZoneController.getInstance().dispatchRaw(z,
            Integer.valueOf(8459022),
            mZones[z].artist, mZones[z].title, mZones[z].sourceName,
            mZones[z].album, imageUrl,
            mZones[z].serviceName, // radio metadata support
            mZones[z].tagline,
            mZones[z].genre,
            mZones[z].albumArtist,
            mZones[z].subtitle,
            Integer.valueOf(mZones[z].durationMs),
            mZones[z].codec);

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

    class PositionTimerTask extends TimerTask {
        final int z;
        final Zone zone;

		public PositionTimerTask(Zone zone) {
            this.z = ZoneController.getInstance().zoneToIndex(zone);
            this.zone = zone;
		}

		@Override
		public void run() {
            // The offset is in milliseconds and the elapsed time in seconds, so delta is whole
            // seconds with the offset truncated; elapsedSeconds 40 and positionOffset 37999 give
            // 40 - 37 = 3.
            int delta = (int) (mZones[z].elapsedSeconds - mZones[z].positionOffset / 1000L);

            // if there's a dramatic jump, stop callbacks until we catch up -- this is common
            // with seeks
            if (delta < -3) {
                // The offset is ahead by more than 3 seconds; no position is published and the
                // offset stays put until the reported time catches up to within 3 seconds.
                mZones[z].seekStalled = true;
            } else if (mZones[z].seekStalled) {
                mZones[z].seekStalled = false;
            }

            if (mZones[z].seekPending || mZones[z].seekStalled) {
                return;
            }

            long adjustment = 0L;

            // correct the drift gradually
            if (delta > 2) {
                adjustment = 250L;
            } else if (delta < -1) {
                adjustment = -250L;
            }

            ZoneState state = mZones[z];
            // The offset only advances when the run was not cut short by a pending or stalled
            // seek.
            state.positionOffset = state.positionOffset + (adjustment + 1000L);

            // Iterating a Collections.synchronizedList needs the list's own lock, or a concurrent
            // add or remove can throw ConcurrentModificationException.
            synchronized (mZones[z].errorListeners) {
                for (ErrorListener listener: mZones[z].errorListeners) {
                    PlaybackSource source = mZones[z].source;
                    int position = getPositionSeconds(zone);
                    int durationSec = mZones[z].durationMs / 1000;

                    mHandler.post(new PositionNotifier(this, listener, source, position, durationSec));
                }
            }
		}
	}

    /**
     * Per-zone state, indexed by the zone's index from ZoneController; the listener lists must be
     * locked for iteration.
     */
    class ZoneState {
        ZoneGraph graph;
        private PluginSource pluginSource;
        PluginSink pluginSink;
        private BridgePlugin bridgePlugin;
        PluginDecoder pluginDecoder;
        private Streamer streamer;
        private Pump pump;
        private Sampler sampler;
        DspMixer dspMixer;
        Splitter splitter;
        private Normalizer normalizer;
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
        private long positionOffset;
        int durationMs;
        protected boolean active;
        private Timer positionTimer;
        MediaRecorderGst bridge;
        private boolean seekPending;
        AudioOutput.Config outputConfig;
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
        ArrayList<Song> queue;
        HashMap<String, PlayerError> errors;
        private int bufferLevel;
        String streamTitle;
        private int bitDepthSetting;
        int channelCount;
        private int bitDepth;
        private boolean consumed;
        private Tuner tuner;
        private int qualityStep;
        Monitor monitor;
        private int durationOffset;
        private Outlet outlet;
        private boolean stopping;
        private Gate gate;
        private boolean seeking;
        private Route route;
        private boolean tracking;
        private Mixer mixer;
        private boolean muteFlag;
        private Equalizer equalizer;
        private boolean gainLocked;
        Sink sink;
        int sampleRate;
        Decoder decoder;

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

	private final class ArtworkLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final PlayFiSession track;

		ArtworkLoadTask(PlayFiSession track) {
			this.track = track;
		}

		String getArtUrl() {
			return track.getArtUrl();
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			String artUrl = track.getArtUrl();
			if (track.hasArtwork() && artUrl != null) {
				Bitmap bitmap = loadBitmap(artUrl);

				if (bitmap != null) {
					return scaleAlbumArt(bitmap, PlaybackSource.fromName(track.getSourceName()));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Applied only while something is playing; the task reference is cleared whatever the
			// outcome so a new load can start.
			if (mNowPlayingItem != null && bitmap != null) {
				updateNotification2(this.track, bitmap);
			}

			mArtworkLoadTask = null;
		}
	}
}
