package com.solrovia.playfi.sdk.player;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Player manager for PlayFi zones.
 */
class PlayFiPlayer {
    private static final int ONE_SECOND = 1000;

    private int radioVolume;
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
    private int channelCount;
    private boolean initialized;
    long id;
    PlayFiSession session;
    boolean enabled;
    private PlayerStatus playerStatus;
    private ResultCallback resultCallback;
    private StatusLogger statusLogger;
    Context context;
    private int channelSetting;
    private int defaultSourceVolume;
    private Map<PlaybackSource, Integer> indexByType;
    private List<PlayerComponent> playerComponents;
    private int retryCount;
    private PowerManager.WakeLock wakeLock;
    private int gainIndex;
    private int bufferCount;
    private int defaultColor;
    private int bitDepthValue;
    private int bitDepth;
    private int secondaryRetryCount;
    private int previousSource;
    private int pendingState;
    AlarmManager alarmManager;
    private int quality;
    private int retryDelay;
    private int defaultVolumeOverride;
    private int lastPosition;
    private boolean muted;
    private int spareSetting;
    private int latency;
    private int fadeLevel;
    private int primaryIndex;
    private int bufferedCount;
    private int reservedSetting;
    private int requestCount;
    private Handler handler;
    ZoneState[] zoneStates;
    private long timestamp;
    final List<PlayerCallback> listeners;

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
                if (zoneStates[zoneIndex].source0 != null) {
                    repeatMode = zoneStates[zoneIndex].source0.getRepeatMode();
                }
                break;
            case 2:
                if (zoneStates[zoneIndex].source2 != null) {
                    repeatMode = zoneStates[zoneIndex].source2.getRepeatMode();
                }
                break;
            case 3:
                if (zoneStates[zoneIndex].source3 != null) {
                    repeatMode = zoneStates[zoneIndex].source3.getRepeatMode();
                }
                break;
            case 8:
            case 9:
                if (zoneStates[zoneIndex].source8 != null) {
                    repeatMode = zoneStates[zoneIndex].source8.getRepeatMode();
                }
                break;
            case 25:
                if (zoneStates[zoneIndex].source25 != null) {
                    repeatMode = zoneStates[zoneIndex].source25.getRepeatMode();
                }
                break;
            case 27:
                if (zoneStates[zoneIndex].source27 != null) {
                    repeatMode = zoneStates[zoneIndex].source27.getRepeatMode();
                }
                break;
            case 29:
                if (zoneStates[zoneIndex].source29 != null) {
                    repeatMode = zoneStates[zoneIndex].source29.getRepeatMode();
                }
                break;
            case 21:
                if (zoneStates[zoneIndex].iheartChecker != null) {
                    repeatMode = zoneStates[zoneIndex].iheartChecker.getRepeatMode();
                }
                break;
            case 17:
                if (zoneStates[zoneIndex].source17 != null) {
                    repeatMode = zoneStates[zoneIndex].source17.getRepeatMode();
                }
                break;
            case 22:
                if (zoneStates[zoneIndex].amazonChecker != null) {
                    repeatMode = zoneStates[zoneIndex].amazonChecker.getRepeatMode();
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
                if (zoneStates[zoneIndex].tuneInChecker != null) {
                    canPlay = zoneStates[zoneIndex].tuneInChecker.isDeviceSupported(device);
                }
                break;
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                if (zoneStates[zoneIndex].siriusSource != null) {
                    canPlay = zoneStates[zoneIndex].siriusSource.isDeviceSupported(device, mZone);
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
                    urlChecker = zoneStates[zoneIndex].amazonChecker;
                    break;
                case VTUNER_RADIO:
                case VTUNER_PODCAST:
                case VTUNER_AUTOMATED_TEST:
                    urlChecker = zoneStates[zoneIndex].vtunerChecker;
                    break;
                case TUNEIN_PODCAST:
                case TUNEIN_STATION:
                    urlChecker = zoneStates[zoneIndex].tuneInChecker;
                    break;
                case IHEARTRADIO_LIVE_RADIO:
                    urlChecker = zoneStates[zoneIndex].iheartChecker;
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
        if (!zoneStates[zoneIndex].stateListeners.contains(listener)) {
            zoneStates[zoneIndex].stateListeners.add(listener);
        }
    }

    synchronized void addPlaylistListener(PlayerListener listener, Zone mZone) {
        final int zoneIndex = PlayFiController.getInstance().zoneToIndex(mZone);
        if (!zoneStates[zoneIndex].playlistListeners.contains(listener)) {
            zoneStates[zoneIndex].playlistListeners.add(listener);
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
                statusLogger.log("Now Playing Bitmap Size [" + bitmapSize + "] Notification Bitmap Size [" + smallArtSize + "] Url [" + imageUrl + "]");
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
}
