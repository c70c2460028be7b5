package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.SessionResource;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PlayFiPlayer {
    private boolean serviceStarted;
    private int radioVolume;
    private boolean receiversRegistered;
    private int notificationLayoutId;
    private int notificationIconId;
    private int albumArtViewId;
    private int titleViewId;
    private int subtitleViewId;
    private int playButtonViewId;
    private int pauseButtonViewId;
    private Notification notification;
    private int nextButtonViewId;
    private int previousButtonViewId;
    private boolean foreground;
    private int flags;
    PlayFiSession currentItem;
    private BitmapLoadTask albumArtTask;
    Context context;
    private int defaultSourceVolume;
    LocalBroadcastManager localBroadcastManager;
    private Map<PlaybackSource, Integer> indexByType;
    private List<AudioSource> audioSources;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver headsetReceiver;
    PendingIntent pendingIntent;
    AlarmManager alarmManager;
    private Intent serviceIntent;
    private Intent alarmIntent;
    private int defaultVolumeOverride;
    private boolean notificationShown;
    private boolean alarmScheduled;
    private boolean released;
    private int closeButtonViewId;
    private final String notificationChannelId;
    private final String notificationChannelName;
    private boolean deferredFlag;
    private Handler handler;
    ZoneState[] zoneStates;
    private int placeholderArtId;
    private Class<?> notificationActivityClass;
    final List<PlayerCallback> callbacks;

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
        return session != null ? session.getId() : null;
    }

    /**
     * The error map is keyed by the name with the zone's current quality level appended through
     * string concatenation. The same name can therefore hold different errors per quality. A
     * missing entry reads as NO_ERROR, never null.
     */
    PlayerError getErrorForSource(String name, Zone zone) {
        int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
        QualityLevel quality = this.zoneStates[zoneIndex].quality;
        PlayerError error = this.zoneStates[zoneIndex].errorsByName.get(name + quality);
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
                    this.setSystemState(PlaybackStatus.State.PAIRED_NOT_STREAMING_STATE, true, zone);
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
     * Takes seconds and stores milliseconds, so 30 becomes 30000 in positionOffsetMs.
     */
    synchronized void setTimeoutMillis(long seconds, Zone zone) {
        this.zoneStates[PlayFiController.getInstance().zoneToIndex(zone)].positionOffsetMs = 1000L * seconds;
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
        PairingResult sourceHandler = this.getSourceHandler(zoneIndex, source);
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
}
