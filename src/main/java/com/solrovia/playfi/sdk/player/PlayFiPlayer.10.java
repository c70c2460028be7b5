package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages dispatch and coordination of multiple streaming sources.
 */
class PlayFiPlayer {

    private static final String TAG = "sdk.singleton";

    /** Context for which this singleton is initiated */
    Context context;
    private List<AudioSource> audioSources;

    /** Stores info for each zone, indexed by zone index */
    ZoneState[] zoneStates;

    Zone currentSource;
    private int activeZoneIndex;
    /**
     * Gates the screen wake lock and the screen-off receiver in updateHoldingOfLocks.
     */
    private boolean active2;
    /**
     * Besides its name, this flag tracks whether the receiver is registered, and
     * cancelPendingWakeups clears it when unregistering.
     */
    private boolean buffering;
    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock screenWakeLock;

    private boolean configured, stopRequested, paused;
    final List<PlayerCallback> listeners;

    AlarmManager alarmManager;
    private Notification notification;
    private PlayerStatus artProvider;
    private final PlayFiSessionListener sessionListener;

    private BroadcastReceiver receiver;

    PendingIntent alarmIntent;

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
        zoneStates[index].errorsByKey.put(song.getSongURI() + quality, error);
    }

    /**
     * This builds the same URI-plus-quality key as putPendingSong, so it only removes an entry
     * that was stored while the zone had the same quality value.
     */
    synchronized void removePendingSong(Song song, Zone zone) {
        int index = PlayFiController.getInstance().zoneToIndex(zone);
        QualityLevel quality = zoneStates[index].quality;
        zoneStates[index].errorsByKey.remove(song.getSongURI() + quality);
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
            if (zoneStates[zoneIndex].localMedia == null) {
                return true;
            }
            status = zoneStates[zoneIndex].localMedia.play(PlaybackSource.LOCAL_MEDIA, isSeek, zoneEnum);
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
                if (zoneStates[zoneIndex].pandora == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].pandora.play(
                            PlaybackSource.PANDORA_MEDIA, isSeek, zoneEnum);
                    if (!status) {
                        setSourceDeferredFlag(true, zoneEnum);
                        zoneStates[zoneIndex].pendingSongs = pendingSongs;
                        startTimer(zoneEnum);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.DLNA_MEDIA && zoneStates[zoneIndex].dlna != null) {
            status = zoneStates[zoneIndex].dlna.play(PlaybackSource.DLNA_MEDIA, isSeek, zoneEnum);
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
                if (zoneStates[zoneIndex].qqMusic == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].qqMusic.play(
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
                if (zoneStates[zoneIndex].kkbox == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].kkbox.play(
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
                if (zoneStates[zoneIndex].vtuner == null) {
                    return false;
                } else {
                    zoneStates[zoneIndex].vtuner.playAutomatedTest(zoneEnum);
                    status = true;
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.VTUNER_PODCAST) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].vtuner == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].vtuner.play(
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
                if (zoneStates[zoneIndex].vtuner == null) {
                    return true;
                } else {
                    status = zoneStates[zoneIndex].vtuner.play(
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
                if (zoneStates[zoneIndex].deezer == null) {
                    return false;
                } else {
                    // Play is attempted only when checkStatus returns an ErrorResult. Any other
                    // result puts the saved pending songs back, sets the deferred flag and starts
                    // the timer, so the request waits instead of failing.
                    if (zoneStates[zoneIndex].deezer.checkStatus(
                            source, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].deezer.play(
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
            if (zoneStates[zoneIndex].googlePlay == null) {
                return false;
            } else {
                status = zoneStates[zoneIndex].googlePlay.play(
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
                if (zoneStates[zoneIndex].dropbox == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].dropbox.play(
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
                if (zoneStates[zoneIndex].rhapsody == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].rhapsody.play(
                            PlaybackSource.RHAPSODY_TRACK, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    } else {
                        // A successful play can still need a restart. The flag is set deferred and
                        // the source reset before playback is started again for the same source
                        // type.
                        if (zoneStates[zoneIndex].rhapsody.needsRestart(zoneEnum)) {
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
                if (zoneStates[zoneIndex].rhapsody == null) {
                    return false;
                } else {
                    // Same gate as the other checkStatus branches: only an ErrorResult leads to
                    // play, which can then trigger the restart path. Other results defer with the
                    // saved pending songs.
                    if (zoneStates[zoneIndex].rhapsody.checkStatus(
                            PlaybackSource.RHAPSODY_RADIO, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].rhapsody.play(
                                PlaybackSource.RHAPSODY_RADIO, isSeek, zoneEnum);
                        if (!status) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        } else {
                            if (zoneStates[zoneIndex].rhapsody.needsRestart(zoneEnum)) {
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
                if (zoneStates[zoneIndex].tidal == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tidal.play(PlaybackSource.TIDAL_MEDIA, isSeek, zoneEnum);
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
                if (zoneStates[zoneIndex].iHeartRadio == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].iHeartRadio.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    if (!status) {
                        if (zoneStates[zoneIndex].iHeartRadio.checkStatus(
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
                if (zoneStates[zoneIndex].iHeartRadio == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].iHeartRadio.play(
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
                if (zoneStates[zoneIndex].iHeartRadio == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].iHeartRadio.play(
                            getSourceType(zoneEnum), isSeek, zoneEnum);
                    // A failed non-seek play stops at once. A failed seek first consults
                    // checkStatus, and keeps retrying on the timer unless that reports an
                    // ErrorResult.
                    if (!status) {
                        if (!isSeek) {
                            resetMetadataAndStop(zoneEnum, instaResume);
                        } else {
                            if (zoneStates[zoneIndex].iHeartRadio.checkStatus(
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
                if (zoneStates[zoneIndex].amazon == null) {
                    return false;
                } else {
                    if (zoneStates[zoneIndex].amazon.checkStatus(
                            PlaybackSource.AMAZON_TRACK, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].amazon.play(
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
                if (zoneStates[zoneIndex].amazon == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].amazon.play(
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
                if (zoneStates[zoneIndex].juke == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].juke.play(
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
                if (zoneStates[zoneIndex].juke == null) {
                    return false;
                } else {
                    if (zoneStates[zoneIndex].juke.checkStatus(
                            PlaybackSource.JUKE_RADIO, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].juke.play(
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
                if (zoneStates[zoneIndex].qobuz == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].qobuz.play(
                            PlaybackSource.QOBUZ_TRACK, isSeek, zoneEnum);
                    if (!status) {
                        resetMetadataAndStop(zoneEnum, instaResume);
                    }
                }
            }
        } else if (getSourceType(zoneEnum) == PlaybackSource.TUNEIN_PODCAST) {
            if (isZonePlaying(zoneEnum)) {
                setSourceDeferredFlag(false, zoneEnum);
                if (zoneStates[zoneIndex].tuneIn == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tuneIn.play(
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
                if (zoneStates[zoneIndex].tuneIn == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tuneIn.play(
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
                    if (zoneStates[zoneIndex].soundMachine == null) {
                        return false;
                    } else {
                        if (zoneStates[zoneIndex].soundMachine.checkStatus(
                                PlaybackSource.SOUNDMACHINE_MEDIA, isSeek, zoneEnum) instanceof ErrorResult) {
                            status = zoneStates[zoneIndex].soundMachine.play(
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
                if (zoneStates[zoneIndex].radioDotCom == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].radioDotCom.play(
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
                if (zoneStates[zoneIndex].tuneIn == null) {
                    return false;
                } else {
                    status = zoneStates[zoneIndex].tuneIn.play(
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
                if (zoneStates[zoneIndex].externalStreaming == null) {
                    return false;
                } else {
                    // Same checkStatus gate as above: only an ErrorResult leads to play, and
                    // anything else restores the pending songs and retries on the timer.
                    if (zoneStates[zoneIndex].externalStreaming.checkStatus(
                            PlaybackSource.EXTERNAL_STREAMING_MEDIA, isSeek, zoneEnum) instanceof ErrorResult) {
                        status = zoneStates[zoneIndex].externalStreaming.play(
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
                    artProvider != null ? artProvider.getAlternateColor(type) : "";

            // Listeners are notified only when the caller asks. The zone state is updated either
            // way.
            if (sendCallback) {
                publishZoneUpdate(controllableZoneIndex, true);
            }

        }
    }
}
