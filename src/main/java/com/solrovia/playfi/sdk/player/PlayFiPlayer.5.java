package com.solrovia.playfi.sdk.player;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import androidx.core.app.NotificationCompat;
import androidx.media.VolumeProviderCompat;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import java.util.List;

class PlayFiPlayer {
    private boolean stopRequested;
    private int radioStreamTimeout;
    private boolean notificationsEnabled;
    private boolean active;
    private Notification notification;
    Zone currentSource;
    private int podcastIdleTimeout;
    private int retryCount;
    private MediaSessionCompat mediaSession;
    private MediaSessionCompat alexaMediaSession;
    private PairingEventListener mediaSessionCallback;
    long creationTime;
    private Bitmap artwork;
    boolean notificationShown;
    private PlayerStatus artProvider;
    Context context;
    private int retryIndex;
    private List<AudioSource> audioSources;
    private int iHeartRadioSkipLimit;
    private PowerManager.WakeLock wakeLock;
    private int skipLimit;
    private int defaultIdleTimeout;
    private BroadcastReceiver receiver;
    private BroadcastReceiver headsetReceiver;
    PendingIntent alarmIntent;
    AlarmManager alarmManager;
    private int primaryIndex;
    private int defaultStreamTimeout;
    private boolean configured;
    private int defaultRetryTimeout;
    private int gainIndex;
    private int activeZoneIndex;
    private int defaultSourceVolume;
    private int liveRadioIdleTimeout;
    private final String actionPrefix;
    private final String actionName;
    private int latency;
    private boolean deferredFlag;
    private final PlayFiSessionListener commandQueue;
    private Handler handler;
    ZoneState[] zoneStates;
    private int defaultTitleResId;
    private int notificationIconResId;
    private Class<?> serviceClass;
    private long lastUpdateTime;
    final List<PlayerCallback> listeners;

    /**
     * Hands the play queue back to the handler of the content source this zone last used. A
     * missing handler, or a source with no case here, yields false rather than an error. The
     * previous source must not be null, since a switch on a null enum throws NullPointerException.
     */
    boolean restartPlayQueue(Zone zone, boolean startPlayback) {
        int zoneIndex = PlayFiController.getInstance().getZoneIndex(zone);
        AudioContentSource source = getPreviousAudioContentSource(zone);
        Logger.debug("sdk.singleton",
                zone + " restartPlayQueue with previousAudioContentSource: " + source);
        boolean restarted;
        // Several sources share one handler, for example all four iHeartRadio sources. The handler
        // gets the exact source so it can tell which kind of queue to rebuild.
        switch (source) {
            case PANDORA_MEDIA:
                if (zoneStates[zoneIndex].pandoraHandler != null) {
                    restarted = zoneStates[zoneIndex].pandoraHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case LOCAL_MEDIA:
                if (zoneStates[zoneIndex].localMediaHandler != null) {
                    restarted = zoneStates[zoneIndex].localMediaHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case DLNA_MEDIA:
                if (zoneStates[zoneIndex].dlnaHandler != null) {
                    restarted = zoneStates[zoneIndex].dlnaHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case QQMUSIC_MEDIA:
                if (zoneStates[zoneIndex].qqMusicHandler != null) {
                    restarted = zoneStates[zoneIndex].qqMusicHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                if (zoneStates[zoneIndex].vTunerHandler != null) {
                    restarted = zoneStates[zoneIndex].vTunerHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                if (zoneStates[zoneIndex].kkboxHandler != null) {
                    restarted = zoneStates[zoneIndex].kkboxHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                if (zoneStates[zoneIndex].deezerHandler != null) {
                    restarted = zoneStates[zoneIndex].deezerHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                if (zoneStates[zoneIndex].siriusXmHandler != null) {
                    restarted = zoneStates[zoneIndex].siriusXmHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case GOOGLE_PLAY_MEDIA:
                if (zoneStates[zoneIndex].googlePlayHandler != null) {
                    restarted = zoneStates[zoneIndex].googlePlayHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case DROPBOX_MEDIA:
                if (zoneStates[zoneIndex].dropboxHandler != null) {
                    restarted = zoneStates[zoneIndex].dropboxHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                if (zoneStates[zoneIndex].rhapsodyHandler != null) {
                    restarted = zoneStates[zoneIndex].rhapsodyHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
                if (zoneStates[zoneIndex].iHeartRadioHandler != null) {
                    restarted = zoneStates[zoneIndex].iHeartRadioHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case TIDAL_MEDIA:
                if (zoneStates[zoneIndex].tidalHandler != null) {
                    restarted = zoneStates[zoneIndex].tidalHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                if (zoneStates[zoneIndex].amazonHandler != null) {
                    restarted = zoneStates[zoneIndex].amazonHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case JUKE_TRACK:
            case JUKE_RADIO:
                if (zoneStates[zoneIndex].jukeHandler != null) {
                    restarted = zoneStates[zoneIndex].jukeHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case QOBUZ_TRACK:
                if (zoneStates[zoneIndex].qobuzHandler != null) {
                    restarted = zoneStates[zoneIndex].qobuzHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                if (zoneStates[zoneIndex].tuneInHandler != null) {
                    restarted = zoneStates[zoneIndex].tuneInHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case SOUNDMACHINE_MEDIA:
                if (zoneStates[zoneIndex].soundMachineHandler != null) {
                    restarted = zoneStates[zoneIndex].soundMachineHandler.restartPlayQueue(source, zone, startPlayback);
                    break;
                }
                restarted = false;
                break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                if (zoneStates[zoneIndex].radioDotComHandler != null) {
                    restarted = zoneStates[zoneIndex].radioDotComHandler.restartPlayQueue(source, zone, startPlayback);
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
        int zoneIndex = PlayFiController.getInstance().getZoneIndex(zone);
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
    private int getStreamTimeout(AudioContentSource source, PlaySessionType sessionType) {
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
            int zoneIndex = PlayFiController.getInstance().getZoneIndex(currentSource);
            if (zoneStates[zoneIndex].pandoraHandler != null) {
                zoneStates[zoneIndex].pandoraHandler.setEnabled(enabled);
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
        if (artProvider == status) {
            artProvider = null;
        }
    }

    void deactivate() {
        active = false;
    }

    /**
     * Zone targets update mediaSession and PlayFiSession targets update alexaMediaSession. Any
     * other type, or a session that has not been created, is ignored.
     */
    private void updateMediaSession(Object target) {
        Logger.info("MediaSession", "updateMediaSession - " + target);
        boolean isZone = target instanceof Zone;
        if (!isZone && !(target instanceof PlayFiSession)) {
            return;
        }
        MediaSessionCompat compat = isZone ? mediaSession : alexaMediaSession;
        if (compat != null) {
            AudioContentSource source;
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
                source = AudioContentSource.fromValue(session.getContentSourceId());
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

    private void changeContentSource(AudioContentSource source, Zone zone) {
        changeContentSource(source, zone, true);
    }

    private int getRetryTimeout(AudioContentSource source) {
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
        zoneStates[PlayFiController.getInstance().getZoneIndex(zone)].stateListeners.remove(listener);
    }

    synchronized void removeListener(TrackChangeListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().getZoneIndex(zone)].trackListeners.remove(listener);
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
        builder.c(true);
        builder.e(false);
        builder.e(getNotificationIconResId());
        builder.a(activity);
        builder.b(text);
        builder.c(title);
        builder.f(1);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.a(text);
        builder.setStyle(style);
        notification = builder.build();
        ((NotificationManager) context.getSystemService("notification")).notify(109901, notification);
    }

    synchronized void removeListener(PlayerErrorListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().getZoneIndex(zone)].errorListeners.remove(listener);
    }

    synchronized void removeListener(BufferListener listener, Zone zone) {
        zoneStates[PlayFiController.getInstance().getZoneIndex(zone)].bufferListeners.remove(listener);
    }

    /**
     * This switches on enum ordinals, so reordering or inserting constants in AudioContentSource
     * silently changes which sources get which limit. Ordinals not listed here get -666.
     */
    private int getSkipLimit(AudioContentSource source) {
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
    private int getIdleTimeout(AudioContentSource source, PlaySessionType sessionType) {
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
        int zoneIndex = PlayFiController.getInstance().getZoneIndex(zone);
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
                complexity = getStreamQuality(zone) == StreamQuality.HIGH ? 1 : 10;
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
            AudioContentSource source = getAudioContentSource(zone);
            // Only these four iHeartRadio sources set the iHeartRadio flag passed to the native
            // streamer.
            boolean isIHeartRadio = source == AudioContentSource.IHEARTRADIO_CUSTOM_RADIO
                    || source == AudioContentSource.IHEARTRADIO_CUSTOM_TALK
                    || source == AudioContentSource.IHEARTRADIO_LIVE_RADIO
                    || source == AudioContentSource.IHEARTRADIO_PLAYLIST;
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
    private void startMediaSessionInternal(Object target) {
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
        resetMetadata("reset Metadata - stopPlaybackOnReachedEndOfPlaylist 2");
        int zoneIndex = PlayFiController.getInstance().getZoneIndex(zone);
        postPlayerEvent(PlayerEvent.END_OF_PLAY_QUEUE, zoneIndex);
        setCurrentSong((Song) null, zone);
        stop(zone, startPlayback);
        updatePlaybackStatus(true, zone);
    }

    synchronized void setPlayState(int state, Zone zone) {
        zoneStates[PlayFiController.getInstance().getZoneIndex(zone)].playState = state;
    }
}
