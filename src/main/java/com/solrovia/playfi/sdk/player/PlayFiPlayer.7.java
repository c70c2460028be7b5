package com.solrovia.playfi.sdk.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;

import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.DelegatingTrustManager;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class PlayFiPlayer {

    private final String logTag;
    private final PlayFiSessionListener commandQueue;
    private List<com.solrovia.playfi.sdk.player.AudioSource> audioSources = null;
    final List<com.solrovia.playfi.sdk.player.PlayerCallback> listeners;
    ZoneState[] zoneStates;
    private PowerManager.WakeLock wakeLock;
    Context context;
    b.n.a.b_2 localBroadcaster;
    private BroadcastReceiver receiver;

    private PlayerCallback artworkTask;
    private boolean artworkPending;
    private int retryCount;
    private long creationTime;
    final Object lock;
    boolean enabled;
    int activeIndex;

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
            if (zoneStates[index].mediaRecorderThread != null) {

                // These checks run after handleStateChange. A null metadata or a null URI aborts
                // with UNSUPPORTED and leaves the source deferred.
                if (zoneStates[index].currentlyPlayingMetaData == null) {
                    com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Error in start() - mCurrentlyPlayingMetaData == null! This should never happen!(1)");
                    setSourceDeferredFlag(true, zone);
                    setEnabledForDevice(false, zone);
                    return PlayerError.UNSUPPORTED;
                }
                if (zoneStates[index].currentlyPlayingMetaData.getSongURI() == null) {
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
                zoneStates[index].mediaRecorderThread.reset(index);
                com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - reset() just returned(1)");

                // Proactively "prepare"
                if (start2(zone)) {
                    // This flag is what the busy check at the top of this method reads.
                    zoneStates[index].retryCount2 = true;
                    zoneStates[index].mediaRecorderThread.prepare(index);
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
                com.solrovia.playfi.sdk.controller.Song mediaSource = new com.solrovia.playfi.sdk.controller.Song(songURIString, stationName, stationId, songId, songName, artistName, beatId, radioStationName, artURL, providerURL);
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

                    if (zoneStates[index].mediaRecorderThread != null) {

                        // On this path, a null metadata or URI still returns NO_ERROR, but the
                        // source is left deferred and prepare is not run.
                        if (zoneStates[index].currentlyPlayingMetaData == null) {
                            com.solrovia.playfi.sdk.player.Logger.error("sdk.singleton", "PlayFiPlayerSingleton - Error in start() - mCurrentlyPlayingMetaData == null! This should never happen!");
                            setSourceDeferredFlag(true, zone);
                            setEnabledForDevice(false, zone);
                            return PlayerError.NO_ERROR;
                        }
                        if (zoneStates[index].currentlyPlayingMetaData.getSongURI() == null) {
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
                        zoneStates[index].mediaRecorderThread.reset(index);
                        com.solrovia.playfi.sdk.player.Logger.info("sdk.singleton", "PlayFiPlayerSingleton - start() - reset() just returned(2)...");

                        if (start2(zone)) {
                            com.solrovia.playfi.sdk.player.Logger.verbose("sdk.singleton", "PlayFiPlayerSingleton - start()::about to call prepare()(2)...");
                            zoneStates[index].mediaRecorderThread.prepare(index);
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

        switch (zoneStates[index].bufferCount) {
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

        int bitRate = zoneStates[index].mediaRecorderThread.getBitrate(index);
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
            if (zoneStates[index].mediaRecorderThread != null && zoneStates[index].listening == 0) {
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
            if (currentSource != null && !currentSource.isNextTrackSupported(null)) {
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
}
