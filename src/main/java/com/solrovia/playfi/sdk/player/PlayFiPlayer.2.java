package com.solrovia.playfi.sdk.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Single instance of the PlayFi media player, shared by the SDK's public APIs.
 */
class PlayFiPlayer {

    private static class SingletonHolder {
        private static PlayFiPlayer INSTANCE = new PlayFiPlayer();
    }

    private final String TAG = "sdk.singleton";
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
    private Notification notification;
    Zone currentSource;
    long lastUpdateTime;
    PlayFiSession currentItem;
    private Bitmap artwork;
    private boolean serviceRunning;
    private Logger logger;
    private ArtworkLoadTask artworkTask;
    Context context;
    private int bufferCount;
    b.n.a.b_2 localBroadcaster;
    private List<AudioSource> audioSources;
    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock secondaryWakeLock;
    private int errorCount;
    private BroadcastReceiver headsetReceiver;
    private int trackCount;
    private BroadcastReceiver receiver;
    PendingIntent pendingIntent;
    private Intent intent;
    private boolean active;
    private boolean active2;
    private boolean foreground;
    private int inputType;
    final Object stateLock;
    boolean autoResume;
    int currentIndex;
    private int pendingIndex;
    private boolean stopRequested;
    private final PlayFiSessionListener sessionListener;
    private Handler handler;
    ZoneState[] zoneStates;
    private int previousIndex;
    private int activeZoneIndex;
    private Class<?> serviceClass;
    private long creationTime;
    final List<PlayerCallback> listeners;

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
                if (zoneStates[zoneIndex].iHeartRadioSource != null) {
                    //If we are within the first couple of seconds of a background session, then start it from the beginning
                    if (getPlaybackPositionSeconds(zone) < BACKGROUND_TRACK_POSITION_TIME_OUT_SECONDS) {
                        returnValue = zoneStates[zoneIndex].iHeartRadioSource.load(getSourceType(zone), true, zone);
                    } else {
                        returnValue = zoneStates[zoneIndex].iHeartRadioSource.load(getSourceType(zone), false, zone);
                    }
                }
            }

        } else if (getSourceType(zone) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK) {
            if (isZonePlaying(zone)) {
                setSourceDeferredFlag(false, zone);
                if (zoneStates[zoneIndex].iHeartRadioSource != null) {
                    //Reload the talk source.
                    returnValue = zoneStates[zoneIndex].iHeartRadioSource.load(getSourceType(zone), true, zone);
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
                if (zoneStates[zoneIndex].vTunerSource != null) {
                    //Always reload the podcast
                    returnValue = zoneStates[zoneIndex].vTunerSource.load(PlaybackSource.VTUNER_PODCAST, true, zone);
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
        localBroadcaster.a(intent);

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
            setShuffleMode(zone, currentSource.isToggleOn());
            notifyPlayerEvent(PlayerEvent.EXTERNAL_SHUFFLE_REQUEST_FINISH, zoneIndex);
        }
    }

    protected void onSourceChanged(Zone zone) {
        // The notification is refreshed and the update broadcast sent only for the zone that is
        // the current source, and only while no session item is set.
        if ((currentSource == zone) && (currentItem == null)) {
          updateNotification3(zone);

          Intent intent = new Intent("com.solrovia.playfi.intent.action.PLAYFI_NOTIFICATION_UPDATE");
          localBroadcaster.a(intent);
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
      if (zoneStates[zoneIndex].sourceType != null) {
          return  zoneStates[zoneIndex].sourceType;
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
        return setRepeatMode(zone, false);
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
          localBroadcaster.a(intent);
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

    private Bitmap loadBitmap(String url) {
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
            zoneStates[zoneIndex].nativePlayer.stop(zoneIndex);
        }
    }

    void onBufferUnderrun(int zoneIndex) {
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
}
