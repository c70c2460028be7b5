/*
 * Drives playback of four kinds of source on a zone through the PlayerManager singleton: live
 * radio, custom radio, custom talk (podcast episodes) and playlists. It also relays catalogue,
 * account and reporting requests to a DataClient. A single instance, reached through getInstance,
 * holds the session state: the current station, track or episode, a queue of StreamItems for each
 * source, shuffle and repeat settings, a skip counter and the cached liked and favorite ids.
 * initialize must run before most calls, because it sets the preference store, the app context and
 * the id lists that later methods dereference. The play entry points resolve a URL and call the
 * player; on success they record the source type, the zone and the current item, while playNext
 * and playPrevious move within a source and shouldRetry bounds the retries through skipCount.
 * Player callbacks (onPlayerEvent, onPlaybackProgress, onMediaError) turn into status reports and
 * background workers.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solrovia.playfi.sdk.controller.ErrorCode;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.DelegatingTrustManager;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.ErrorListener;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends {@link com.solrovia.playfi.sdk.player.PlayerBase PlayerBase}.
 * Plays iHeartRadio live radio, custom radio, custom talk and playlists on PlayFi zones and fetches and parses
 * responses to and from iHeartRadio.
 */
public class IHeartRadioPlayback extends PlayerBase implements PlayerListener, PlayerStateListener, ErrorListener {
    /**
     * Tag passed to most IHeartLog calls in this class. The prefix strings below are put in front
     * of messages so that log lines can be grouped by playback path.
     */
    static String logTag = "sdk.iheartradio";
    static String logPrefix = "PlayFiIHeartRadioSingleton - ";
    static String playbackLogPrefix =  "IHR_PLAYBACK - ";
    static String andoLogPrefix = "IHR_ANDO - ";
    static String akamaiLogPrefix = "IHR_AKAMAI - ";

    /**
     * Set by initialize only while it is null, and cleared by clearSession. resolveStreamUrl
     * returns null without it, so live radio cannot start after clearSession until initialize runs
     * again.
     */
    private Context appContext;

    /**
     * Caches of the live-radio track ids the user rated up or down. initialize creates them,
     * isLikedTrack and isDislikedTrack fill them from the service when they are empty, and
     * rateLiveTrack removes an id from one list when it adds it to the other.
     */
    private ArrayList<Integer> likedTrackIds;
    private ArrayList<Integer> dislikedTrackIds;
    /**
     * Filled by addLongIds and emptied by clearCollections. initialize must have created them
     * before addLongIds runs, since addLongIds appends without a null check.
     */
    private ArrayList<Long> firstLongIds;
    private ArrayList<Long> secondLongIds;
    /**
     * Recommended station ids for scanning live radio. A non-empty list makes updateScanState
     * enable scan at once, and getRecommendedStation cycles through it. playLiveStation empties
     * it, so each newly chosen station gathers its own recommendations.
     */
    ArrayList<Integer> recommendedStationIds;
    /**
     * Station ids the user has marked as favorite. addFavorite, toggleFavorite and addFavorites
     * keep it in step with the service, and isFavorite answers from this list alone.
     */
    private ArrayList<String> favoriteStationIds;

    /**
     * The apiKey given to initialize, stored only when the data client accepted it.
     * resolveStreamUrl hashes it into the sign token and also passes it unchanged to
     * buildStreamUrl.
     */
    private String sessionKey;

    /**
     * Shuffle and repeat apply to playlists. A null repeatMode is read as REPEAT_OFF by
     * getRepeatMode.
     */
    private boolean shuffleEnabled;
    private RepeatMode repeatMode;

    /**
     * shuffleOrder is a permutation of playlistQueue indices. Its first entry is the track that
     * was playing when the order was built, and shuffleIndex is the position of the current track
     * within it.
     */
    private int shuffleIndex;
    private ArrayList<Integer> shuffleOrder;
    /**
     * Count of consecutive failed starts. shouldRetry allows another attempt while it is below 5,
     * and each successful start resets it.
     */
    private int skipCount;

    /**
     * Monitor held by reset, playNext and playPrevious. Java monitors are reentrant, so the
     * recursive playNext calls made while it is held do not block themselves.
     */
    private final Object lock = new Object();

    private DataClient dataClient;

    private String zipCode;
    private PreferenceStore preferences;
    /**
     * Makes the second stream report for custom talk go out once per episode. It is cleared each
     * time a talk item starts.
     */
    private boolean streamReportSent;
    /**
     * Identity from the last login: the username or the third-party profile id, possibly replaced
     * by the profile email in applyLogin. getUserName prefers it over the stored username.
     */
    private String profileId;

    private CustomRadioInfo customRadioInfo;
    private StreamingUrlInfo streamingUrlInfo;
    private LiveStation currentLiveStation;
    private Track currentTrack;
    private TalkStation currentTalkStation;
    private String pendingUrl;

    /**
     * One queue per source. Custom radio items are consumed from the head and refilled when the
     * queue is empty. Talk items stay in place and are addressed by talkIndex. Playlist items are
     * replaced as a whole by playPlaylist and addressed by playlistIndex.
     */
    private ArrayList<StreamItems> customRadioQueue = new ArrayList<>();
    private ArrayList<StreamItems> customTalkQueue = new ArrayList<>();
    private ArrayList<StreamItems> playlistQueue = new ArrayList<>();
    /**
     * Seed show ids the user follows. setLikedShows replaces the list as a whole and
     * toggleShowLike edits it.
     */
    private ArrayList<Integer> likedShowIds;

    private boolean talkSwitched;

    private Episode currentEpisode;
    private StreamItems currentTalkItems;

    private StreamItems currentStreamItems;

    /**
     * Index of the current playlist track. stopPlayback sets it to -1, which the shuffle branch of
     * playNext treats as having no track yet, so it starts from the head of the shuffle order.
     */
    private int playlistIndex;
    private int talkIndex;
    private int recommendationIndex;
    /**
     * Played-from value of the last playCustomRadio call, reused when playNext refills the custom
     * radio queue.
     */
    private int customRadioSource;
    private UserSubscriptionInfo subscriptionInfo;
    /**
     * Latest position reported by onPlaybackProgress for the current source. Status reports use it
     * as their offset, except START reports, which send 0.
     */
    private long playbackPositionSeconds;
    /**
     * Set when a stream answer shows no hourly or no daily skips left. Forced custom radio and
     * playlist advances are refused while either flag is set. playCustomRadio, reset and a
     * finished talk session clear them.
     */
    private boolean hourSkipsExhausted;
    private boolean daySkipsExhausted;

    /**
     * Repeating timer that runs RefreshTask. refreshRunning records whether it was started and not
     * yet stopped, and it decides whether a custom radio pause is timestamped.
     */
    private Timer refreshTimer;
    private boolean refreshRunning;

    /**
     * Zone of the last successful start. getZone falls back to the controller's active zone while
     * this is null.
     */
    Zone currentZone;

    /**
     * Kind of URL that resolveStreamUrl produced last. Passing it back as the format makes the
     * next call try the following kind, and INVALID means every candidate has been used.
     */
    StreamFormat currentStreamFormat;

    /**
     * Entries of the fetched PLS playlist that have not been tried yet. Each PLS attempt takes the
     * head, and a successful start clears the rest.
     */
    ArrayList<String> plsUrls = new ArrayList<>();

    /**
     * Source that was playing on currentZone just before a talk or custom radio start. It decides
     * which stop report is sent and whether the refresh timer must stop when another source
     * begins.
     */
    PlaybackSource lastSourceType;

    /**
     * Source of the last successful start. Progress callbacks from other sources are ignored.
     */
    PlaybackSource currentSourceType;

    /**
     * Period of the refresh timer in seconds. Timer.scheduleAtFixedRate throws
     * IllegalArgumentException for a period of zero or less, so this must be positive before
     * startRefreshTimer runs.
     */
    int refreshIntervalSeconds;
    String userId;
    /**
     * Wall-clock milliseconds at which custom radio paused while the refresh timer was running. A
     * value of 0 means no such pause is pending.
     */
    long pausedAt = 0;

    /**
     * Bound to the main looper, so state notifications reach listeners on the UI thread whatever
     * thread raised them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    StateListener eventListener;

    /** Singleton Holder **/
    private static class SingletonHolder {
        private static final IHeartRadioPlayback instance = new IHeartRadioPlayback();
    }

    /**
     * Only the data client is created here. The context, the preferences and the id lists wait for
     * initialize.
     */
    protected IHeartRadioPlayback() {
        dataClient = new DataClient();
    }

    /** The client of the service's calls that this class makes none of (the user's playlists). */
    DataClient getDataClient() {
        return dataClient;
    }

    /**
     * When false, resolveStreamUrl passes over secure RTMP URLs and goes straight to the PLS step.
     */
    private static boolean rtmpEnabled = true;

    /** Clears all collection and lists used by the singleton. **/
    private void clearCollections() {

        if ( firstLongIds != null ) {
            firstLongIds.clear();
        }
        if ( likedTrackIds != null ) {
            likedTrackIds.clear();
        }
        if ( secondLongIds != null ) {
            secondLongIds.clear();
        }
        if ( dislikedTrackIds != null ) {
            dislikedTrackIds.clear();
        }
        if ( recommendedStationIds != null ) {
            recommendedStationIds.clear();
        }
        if ( favoriteStationIds != null ) {
            favoriteStationIds.clear();
        }
        if ( plsUrls != null ) {
            plsUrls.clear();
        }
        if ( likedShowIds != null ) {
            likedShowIds.clear();
        }

        // The lists stay allocated, so later add calls still find them. Dropping subscriptionInfo
        // sends getHostName, getCountryCode and the default market and state ids back to their
        // built-in fallbacks.
        subscriptionInfo = null;

    }

    /**
     * Shuffles the queue used for playback of Playlists.
     * Creates a non-sequential queue to advance and retreat easily among playlist tracks when shuffle is enabled.
     */
    private void shuffleQueue() {

        int queueSize = playlistQueue.size();
        int cachedIndex = playlistIndex;

        shuffleIndex = 0;

        if ( shuffleOrder == null ) { shuffleOrder = new ArrayList<Integer>(); }
        else { shuffleOrder.clear(); }

        // Worked example: a queue of 4 with playlistIndex 2 gives [0,1,2,3]. remove(int) drops
        // position 2, which holds value 2 because positions and values still match, leaving
        // [0,1,3] to shuffle. The final add(0, 2) then puts the current track first, for example
        // [2,3,0,1].
        for (int i = 0; i < queueSize; i++ ) { shuffleOrder.add(i); }

        if ( ( cachedIndex >= 0 ) && ( playlistQueue.size() != 0 ) ) {
            shuffleOrder.remove(cachedIndex);
        }

        // The swaps walk down from the last slot using a time-seeded Random. Once fewer than two
        // elements remain the loop body does not run, so nextInt is never asked for a bound of
        // zero.
        Random r = new Random(System.nanoTime());
        for (int i = shuffleOrder.size() - 1; i > 0; i--) {
            int index = r.nextInt(shuffleOrder.size() - 1);
            int a = shuffleOrder.get(i);
            shuffleOrder.set(i, shuffleOrder.get(index));
            shuffleOrder.set(index, a);
        }

        // Putting the current index first lets advanceShuffle step off the playing track, and lets
        // retreatShuffle wrap from it to the end.
        shuffleOrder.add(0, cachedIndex);

    }

    /** Returns the current shuffle index **/
    private int getShuffleIndex() { return shuffleIndex; }

    /**
     * Falls back to a fixed host name when there is no subscription or its host name is blank. The
     * result goes out as the host or call sign in stream URL, device profile, code and report
     * requests.
     */
    private String getHostName() { return ( ( (subscriptionInfo != null) && (org.apache.commons.lang3.StringUtils.isNotBlank( subscriptionInfo.getHostName())) ) ? subscriptionInfo.getHostName() : "playfi.appliance.us"); }

    /** Advances to the next playlist shuffle index. **/
    private int advanceShuffle() {

        if ( shuffleOrder == null ) {
            shuffleQueue();
        }

        shuffleIndex = shuffleIndex + 1;

        if ( shuffleIndex >= shuffleOrder.size() ) {
            shuffleIndex = 0;
        }

        return shuffleOrder.get( shuffleIndex );

    }

    /** Returns to the previous playlist shuffle index. **/
    private int retreatShuffle() {

        if ( shuffleOrder == null ) {
            shuffleQueue();
        }

        shuffleIndex = shuffleIndex - 1;
        if ( ( shuffleIndex < 0 ) || ( shuffleIndex >= shuffleOrder.size() ) ) {
            shuffleIndex = shuffleOrder.size() - 1;
        }

        return shuffleOrder.get( shuffleIndex );
    }

    /**
     * Increments the skip count of the previous playback action.
     * Skip counts are used to determine when a playback action has subsequently failed.
     *
     *@see #resetSkipCount()
     */
    private void incrementSkipCount() {
        skipCount++;
    }

    //callback when state changes
    private void notifyStateChanged()
    {
        mainHandler.post(new StateNotifier(IHeartRadioPlayback.this));
    }

    /**
     * Resets the skip count of the previous playback action.
     * Skip counts are used to determine when a playback action has subsequently failed.
     *
     * @see #incrementSkipCount()
     */
    final void resetSkipCount() {
        skipCount = 0;
    }

    /**
     * Any running timer is cancelled first, so only one RefreshTask is scheduled. The first run
     * comes one full interval after the call: 300 seconds gives a delay and a period of 300000 ms.
     */
    final void startRefreshTimer() {
        PlayerManager pm = PlayerManager.getInstance();

        //Just in case
        if(refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }

        refreshRunning = true;
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new RefreshTask(IHeartRadioPlayback.this, pm), refreshIntervalSeconds*1000, refreshIntervalSeconds*1000);
    }

    /**
     * Clearing the flag makes later PAUSED events skip recording pausedAt.
     */
    final void stopRefreshTimer(){
        refreshRunning = false;
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private static String sha1Hex(String input) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // ISO-8859-1 encodes each char as one byte, so input.length() matches the byte count given
        // to update. The 20-byte digest becomes 40 lowercase hex characters.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(input.getBytes("iso-8859-1"), 0, input.length());
        byte[] sha1hash = md.digest();
        return toHex(sha1hash);
    }

    private static String toHex(byte[] input)
    {
        // Each byte yields two characters, high nibble first. The do-while runs twice because
        // two_halfs is 0 and then 1 at the test. For 0x3f, the high nibble 3 gives '3' and the low
        // nibble 15 gives 'f'; nibbles 10 to 15 map to 'a' to 'f'.
        final StringBuilder hexString = new StringBuilder();
        for (final byte b1 : input)
        {
            byte b = b1;
            int high = (b >>> 4) & 0x0f;
            int two_halfs = 0;
            do
            {
                hexString.append((char) (high > 9 ? high - 10 + 'a' : high + '0'));
                high = b & 0x0f;
            }
            while (two_halfs++ < 1);
        }
        return hexString.toString();
    }

    /** Returns the unique {@link IHeartRadioPlayback} instance **/
    static IHeartRadioPlayback getInstance() {
        return SingletonHolder.instance;
    }

    int getTalkIndex() {
        return talkIndex;
    }

    protected Episode getCurrentEpisode() {
        return currentEpisode;
    }

    protected LiveStation getCurrentLiveStation() { return currentLiveStation; }

    protected Track getCurrentTrack() {
        return currentTrack;
    }

    protected StreamingUrlInfo getStreamingUrlInfo() {
        return streamingUrlInfo;
    }

    protected StreamItems getCurrentTalkItems() {
        return currentTalkItems;
    }

    protected TalkStation getCurrentTalkStation() {
        return currentTalkStation;
    }

    /**
     *  Gets the current stream items of the playing stream.
     */
    public StreamItems getCurrentStreamItems() {
        return currentStreamItems;
    }

    protected int getPlaylistIndex() {
        return playlistIndex;
    }

    /**
     * Returns the list of music station categories.
     *
     * @return a list of categories.
     *
     * @see CategoryDataSet
     */
    protected CategoryDataSet getCategories() {
        return dataClient.getCategories();
    }

    protected Profile getProfile() {
        return dataClient.getProfile();
    }

    /**
     * Returns currentZone once a start has set it, otherwise the active zone the controller
     * reports at the time of the call.
     */
    protected Zone getZone() {
        return (currentZone == null) ? PlayFiController.getInstance().getActiveZone() : currentZone;
    }

    /**
     * Returns a list of US states as {@link StateDataSet}.
     *
     * @return a list of states
     *
     * @throws IHeartRadioException
     * @see IHeartRadioException
     */
    protected StateDataSet getStates() throws IHeartRadioException {
        // Host-resolution and timeout errors are retried up to 5 more times with a 100 ms pause,
        // so a failing call is made at most 6 times. Any other error, or the sixth such failure,
        // is thrown to the caller. getCities, getGenres, getLiveStationDataSet and getTalkStations
        // use the same loop.
        int tries = 0;
        StateDataSet stateDataSet = null;
        do {
            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                stateDataSet = dataClient.getStates();
            } catch (IHeartRadioException e) {
                if ((e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST) || (e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.OPERATION_TIMEDOUT)) {
                    if (tries < 5) {
                        tries++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                }

                throw e;
            }
        } while (stateDataSet == null);


        return stateDataSet;
    }

    /**
     * Returns the user name of the current session, else the stored user name, else an empty string.
     */
    String getUserName() {

        // Reads the preference store, which initialize sets, whenever profileId is blank.
        if ( org.apache.commons.lang3.StringUtils.isNotBlank(profileId) ) { return profileId; }
        else if ( org.apache.commons.lang3.StringUtils.isNotBlank( preferences.getString("iheartradio_username", "") ) ) { return preferences.getString( "iheartradio_username", ""); }
        else { return ""; }

    }

    /** Returns the subscription information associated with a current session. **/
    UserSubscriptionInfo getSubscriptionInfo() { return subscriptionInfo; }

    /**
     * Gets the zip code used by the current user account.
     * Falls back to the default zip code of the subscription when none has been set.
     * @return A string containing a zip code.
     */
    String getZipCode() {

        // zipCode only ever receives non-blank values from setZipCode, so it is empty only before
        // one has been set. In that case the subscription's default zip is used when present;
        // otherwise null is returned.
        if ( ( org.apache.commons.lang3.StringUtils.isEmpty(zipCode) ) && ( ( subscriptionInfo != null ) && ( subscriptionInfo.getConfig() != null ) && ( org.apache.commons.lang3.StringUtils.isNotBlank( subscriptionInfo.getConfig().getDefaultZip() ) ) ) ) {

            return subscriptionInfo.getConfig().getDefaultZip();

        }

        return zipCode;
    }

    /** Determines if the daily custom radio skip count has been exhausted. */
    protected boolean isDaySkipsExhausted() { return daySkipsExhausted; }

    /** Determines if the hourly custom radio skip count has been exhausted. */
    protected boolean isHourSkipsExhausted() { return hourSkipsExhausted; }

    /** Determines if the current custom talk show has been added to the user's collection. */
    boolean isCurrentShowLiked() { return ( ( (currentTalkStation != null) && (likedShowIds != null) ) && ( likedShowIds.contains( (currentTalkStation).getSeedShow() ) ) ); }

    /** Determines if the user account has the required entitlements to run this application. */
    protected boolean hasRequiredEntitlements() {

        // All four entitlements must appear in the subscription's list. Unknown strings are
        // ignored and repeats do no harm, so neither the order nor extra entries matter.
        if ( subscriptionInfo != null ) {

            if ( subscriptionInfo.getSubscription() != null ) {
                if ( subscriptionInfo.getSubscription().getEntilements() != null ) {

                    boolean playlistCE = false;
                    boolean playPlaylistCE = false;
                    boolean mymusicLibraryCE = false;
                    boolean mymusicPlaybackCE = false;

                    for ( String nextEntitlement : subscriptionInfo.getSubscription().getEntilements() ) {

                        switch ( nextEntitlement ) {
                            case "SHOW_PLAYLIST_CE":
                                playlistCE = true;
                                break;
                            case "PLAY_PLAYLIST_CE":
                                playPlaylistCE = true;
                                break;
                            case "SHOW_MYMUSIC_LIBRARY_CE":
                                mymusicLibraryCE = true;
                                break;
                            case "MYMUSIC_PLAYBACK_UNLIMITED_CE":
                                mymusicPlaybackCE = true;
                                break;
                        }

                    }

                    if ( ( playlistCE ) && ( playPlaylistCE ) && ( mymusicLibraryCE ) && ( mymusicPlaybackCE ) ) {
                        return true;
                    }

                }
            }

        }

        return false;
    }

    /** Determines if the user is currently authenticated. */
    protected boolean isSignedIn() { return dataClient.isSignedIn(); }

    /** Determines if a device external ID has been generated and stored locally. */
    boolean hasDeviceExternalId() { return org.apache.commons.lang3.StringUtils.isNotBlank( preferences.getString("iheartradio_device_external_id", null) ); }

    /** Fetches subscription information for the current user account. */
    protected UserSubscriptionInfo fetchSubscriptionInfo() {
        // The field is overwritten even by a null answer, which sends the host name, the country
        // and the default ids back to their fallbacks.
        subscriptionInfo = dataClient.getSubscriptionInfo("playfi.appliance", "1.0.0"); return subscriptionInfo;
    }

    /**
     * Resets play session caches and pending changes.
     */
    protected void reset() {
        synchronized (lock) {
            PlayerManager pm = PlayerManager.getInstance();

            // A talk episode that is playing or paused gets its station-change report before the
            // client and the caches are reset. Unlike clearSession, reset keeps appContext and the
            // current station, track and episode fields.
            if ((currentZone != null) && (currentSourceType != null) && ( (pm.isPaused(currentZone) || pm.isPlaying(currentZone) )) && ( currentSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) ) {
                reportTalkStatus(TrackStatus.TRACK_STATUS_STATIONCHANGE, false);
            }

            dataClient.reset();

            hourSkipsExhausted = false;
            daySkipsExhausted = false;

            clearCollections();

            notifyStateChanged();
            // Sends the same event code that stopPlayback and a network failure in
            // fetchPlaylistUrls send.
            pm.sendEvent(getZone(), 9932691, new Object[0]);
        }
    }

    /**
     * Toggles the liked status of the current {@link TalkStation} associated to the listener's user account.
     *
     * @return true if the any changes have been committed to the broker.
     *
     * @see
     * {@link TalkStation}
     */

    boolean toggleShowLike() {

        // Returns false when there is no talk station or the service call fails. The local list
        // changes only after a successful call, and likedShowIds must exist, which initialize or
        // setLikedShows ensures.
        if ( currentTalkStation != null ) {

            int seedShow = (currentTalkStation).getSeedShow();

            if ( isCurrentShowLiked() ) {

                if ( dataClient.unfollowShow(seedShow) ) {

                    if ( likedShowIds.contains(seedShow) ) {
                        // The Integer cast selects remove(Object), so the show id is removed by
                        // value instead of being read as a list position.
                        likedShowIds.remove( (Integer)seedShow );
                    }

                    return true;

                }

            }

            else {

                if ( dataClient.followShow(seedShow) ) {

                    if ( !likedShowIds.contains(seedShow) ) {
                        likedShowIds.add( seedShow );
                    }

                    return true;

                }

            }

        }

        return false;
    }

    /**
     * Cycles the current {@link RepeatMode} modes.
     * The sequence is REPEAT_OFF, REPEAT_ALL, REPEAT_ONE.
     *
     * @see
     * {@link RepeatMode}
     */
    synchronized void cycleRepeatMode() {

        // setRepeatMode acts only while the zone plays a playlist, so outside playlists the cycle
        // leaves the mode unchanged. Entering REPEAT_ONE turns shuffle off, because
        // setShuffle(true) would move REPEAT_ONE back to REPEAT_ALL.
        switch ( getRepeatMode() ) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isShuffle()) {
                    setShuffle(false);
                }
                break;
        }

    }

    /**
     * Returns the current repeat mode setting.
     *
     * @return a variable of type {@link RepeatMode}
     *
     * @see
     * {@link RepeatMode}
     */
    RepeatMode getRepeatMode() {

        if ( repeatMode == null ) {
            return RepeatMode.REPEAT_OFF;
        } else {
            return repeatMode;
        }

    }

    PlaybackSource getCurrentSourceType() {
        return currentSourceType;
    }

    protected CitiesDataSet getCities() throws IHeartRadioException {
        int tries = 0;
        CitiesDataSet stateDataSet = null;
        do {
            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                stateDataSet = dataClient.getCities();
            } catch (IHeartRadioException e) {
                if ((e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST) || (e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.OPERATION_TIMEDOUT)) {
                    if (tries < 5) {
                        tries++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                }

                throw e;
            }
        } while (stateDataSet == null);


        return stateDataSet;
    }

    String getCountryCode() {

        // Falls back to "US" when there is no subscription or its country is blank. search and
        // getMarkets send this value.
        if ( ( subscriptionInfo != null ) && ( org.apache.commons.lang3.StringUtils.isNotBlank( subscriptionInfo.getCountryCode() ) ) ) {
            return subscriptionInfo.getCountryCode();
        }

        return "US";
    }

    String getLiveMarketId() {

        // A config value of -1 means unset, and a built-in market id string is returned instead.
        // getLiveStateId follows the same rule.
        if ( ( subscriptionInfo != null ) && ( subscriptionInfo.getConfig() != null ) && ( subscriptionInfo.getConfig().getDefaultLiveMarketId() != -1 ) ) {
            return String.valueOf( subscriptionInfo.getConfig().getDefaultLiveMarketId() );
        }

        return "159";
    }

    int getCustomRadioSource() { return customRadioSource; }

    protected GenreDataSet getGenres() throws IHeartRadioException {
        int tries = 0;
        GenreDataSet genreDataSet = null;

        do {

            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                genreDataSet = dataClient.getGenres();
            } catch (IHeartRadioException e) {
                if ((e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST) || (e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.OPERATION_TIMEDOUT)) {
                    if (tries < 5) {
                        tries++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                }

                throw e;
            }

        } while (genreDataSet == null);

        return genreDataSet;
    }

    protected LiveRadioDataSet getTopLiveRadio() {
        return dataClient.getTopLiveRadio();
    }

    protected LiveRadioDataSet getLiveRadioRecents() {
        return dataClient.getLiveRadioRecents();
    }

    protected CustomRadioInfo getCustomRadio() {
        return customRadioInfo;
    }

    /**
     * Fetches a PLS playlist over HTTP or HTTPS, following at most one redirect by hand. It
     * returns the parsed entries when the body starts with "[playlist]" in any letter case, and an
     * empty list for any other body or a non-network error. It returns null once the body grows
     * past 102400 chars. Network failures also send the stop event and disconnect the controller,
     * and the caller still gets the empty list.
     */
    private ArrayList<String> fetchPlaylistUrls(String urlStr){

        boolean connectionFailure = false;
        ArrayList<String> urls = new ArrayList<>();

        try {
            HttpURLConnection connection;

            if(urlStr.startsWith("https://")){
                connection = openSecureConnection(urlStr);
            }
            else {
                connection = openConnection(urlStr);
            }

            // One 301 or 302 hop is followed, opening HTTPS or HTTP according to the new URL's
            // scheme. A further redirect is read as an ordinary answer.
            if ((connection.getResponseCode() == 301) || (connection.getResponseCode() == 302))  {
                if ( (connection.getHeaderField("Location") != null) || (org.apache.commons.lang3.StringUtils.isBlank(connection.getHeaderField("Location"))) ) {
                    URL newUrl = new URL( connection.getHeaderField("Location") );
                    IHeartLog.logTagged(logTag, logPrefix+ newUrl.toExternalForm());
                    if(newUrl.toString().startsWith("https://")){
                        connection = openSecureConnection( newUrl.toString() );
                    }
                    else {
                        connection = openConnection(newUrl.toString());
                    }
                }
            }

            String charset = getCharset(connection);
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), charset);

            StringBuilder sb = new StringBuilder();
            char[] array = new char[1024];
            int count = 0;

            while (count != -1) {
                count = reader.read(array);
                if (count != -1) {
                    sb.append(array, 0, count);
                }

                // The limit is checked after each read of up to 1024 chars, so reading stops
                // within one chunk of passing 102400 chars and the partial text is dropped.
                if (sb.length() > 102400) {
                    reader.close();
                    return null;
                }
            }

            String str = sb.toString();

            // A body that does not start with the playlist header leaves the list empty, which
            // resolveStreamUrl treats as no PLS candidate.
            if (str.toLowerCase(Locale.getDefault()).startsWith("[playlist]")) {
                urls = parsePlaylist(str, charset);
            }

            reader.close();
        } catch (UnknownHostException ignored) {
            connectionFailure = true;
        } catch (SSLProtocolException ignored) {
            connectionFailure = true;
        } catch (java.net.ConnectException ignored) {
            connectionFailure = true;
        } catch (SocketException ignored) {
            connectionFailure = true;
        } catch (SocketTimeoutException ignored) {
            connectionFailure = true;
        } catch (SSLPeerUnverifiedException ignored) {
            connectionFailure = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the network exceptions listed above set this flag. Other exceptions are printed,
        // and the empty list comes back without a disconnect.
        if(connectionFailure) {
            PlayerManager pm = PlayerManager.getInstance();
            pm.sendEvent(getZone(), 9932691, new Object[0]);
            PlayFiController.getInstance().disconnect();
        }

        return urls;
    }

    /**
     * With recommendations cached, the index advances modulo the list size and that entry is
     * returned. Otherwise recommendations for seedId are fetched and appended, the first id is
     * returned, and the index moves to 1 (or to 0 for a single id). Returns -1 when none arrive or
     * the request fails.
     */
    protected int getRecommendedStation(int seedId){

        if(recommendedStationIds != null){
            if(!(recommendedStationIds.isEmpty())){
                recommendationIndex = (recommendationIndex + 1)%recommendedStationIds.size();
                return recommendedStationIds.get(recommendationIndex);
            }
        }

        try {
            // the call throws IHeartRadioException without declaring it
            if (false) {
                throw (IHeartRadioException) null;
            }
            LiveRadioStationRecommendation recommendation = dataClient.getLiveRadioRecommendation(seedId);
            if(recommendation.getLiveRadioStationRecs() != null){
                if(recommendation.getLiveRadioStationRecs().length > 0){

                    for(int recommendedId: recommendation.getLiveRadioStationRecs() ){
                        recommendedStationIds.add(recommendedId);
                    }
                }
            }

            if(!recommendedStationIds.isEmpty()){
                recommendationIndex = 0;
                int id = recommendedStationIds.get(recommendationIndex);
                recommendationIndex = (recommendationIndex + 1)%recommendedStationIds.size();
                return id;
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }

        return -1;
    }

    String getPasswordFor( String user ) {
        // Returns the stored password only for the stored username; any other user, or no stored
        // user, gets null.
        if ( preferences.getString( "iheartradio_username", "").equals(user) ) {
            return preferences.getString( "iheartradio_password", null);
        }

        return null;
    }

    protected LiveRadioDataSet searchLiveRadio(String query, String sort) {
        return dataClient.searchLiveRadio(query, sort);
    }

    protected boolean addFavorite(String stationName) {
        // The local list is updated only after the service accepts the change, and an id already
        // present is not added twice.
        boolean success = dataClient.addFavorite(stationName);

        if ( success ) {
            if ( ( favoriteStationIds != null ) && (!favoriteStationIds.contains(stationName)) ) {
                favoriteStationIds.add(stationName);
            }
        }

        return success;
    }

    @Override
    protected Context getAppContext() {
        return appContext;
    }

    protected void setPlaylistName(String name) {
        if (streamingUrlInfo != null)
            streamingUrlInfo.setPlaylistName(name);
    }

    private void setTalkIndex( int talkIndex ) {
        this.talkIndex = talkIndex;
    }

    protected Login loginLiveRadio(String username, String password) {
        // profileId is set to the username before applyLogin, which may replace it with the
        // profile email. The credentials are pushed to the active zone whether or not the login
        // succeeded.
        Login l = dataClient.login(username, password);
        profileId = username;
        Zone zone = PlayFiController.getInstance().getActiveZone();
        PlayerManager.getInstance().setCredentials(zone, username, password, PlaybackSource.IHEARTRADIO_LIVE_RADIO);
        setPlaybackSource(PlaybackSource.IHEARTRADIO_LIVE_RADIO);
        applyLogin(l);
        return l;
    }

    boolean isShuffle() { return shuffleEnabled; }


    protected boolean isLikedTrack(int trackId) {
        // An empty cache is seeded from the tracks of the first station in the recents list, and
        // then membership is tested. While the service returns nothing, each call repeats the
        // fetch.
        if(likedTrackIds != null) {
            if (likedTrackIds.isEmpty()) {

                LiveRadioDataSet liveRadioDataSet = getLiveRadioRecents();

                if (liveRadioDataSet != null) {
                    if (liveRadioDataSet.getLiveRadioStations() != null) {
                        if (liveRadioDataSet.getLiveRadioStations().length > 0) {
                            for (Track t : liveRadioDataSet.getLiveRadioStations()[0].getTracks()) {
                                likedTrackIds.add(t.getTrackId());
                            }
                        }
                    }
                }
            }

            return ((likedTrackIds != null) && (likedTrackIds.contains(trackId)));
        }

        return false;
    }

    /**
     * Gets the name of the radio station associated to the id.
     *
     * @return String name of the station.
     *
     */
    protected String getLiveStationName(int stationId) {
        return dataClient.getLiveStationName(stationId);
    }

    protected void notifyZoneChanged(Zone zone) {

        PlayerManager pm = PlayerManager.getInstance();
        // The event carries the IHeartRadioManager2 instance as its only payload.
        pm.sendEvent(zone, 391747, new Object[]{IHeartRadioManager2.getInstance()});

    }

    void setZipCode(String zipCode) {
        // Blank values are ignored, so a zip code that has been set cannot be cleared here.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(zipCode) ) {
            this.zipCode = zipCode;
        }
    }

    private void registerPlaybackListener(final Zone zone){
        PlayerManager pm = PlayerManager.getInstance();
        // The casts pick the addListener overload, registering this object once as a
        // PlayerListener and once as an ErrorListener.
        pm.addListener((PlayerListener) this, zone);
        pm.addListener((ErrorListener) this, zone);
    }

    private void setZone(final Zone zone) {
        this.currentZone = zone;
    }

    /**
     * Sets 10-second connect and read timeouts and leaves redirects to the caller. Trust decisions
     * for the server certificate are made by DelegatingTrustManager.
     */
    private HttpsURLConnection openSecureConnection( String urlStr ) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(urlStr).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(false);
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new DelegatingTrustManager()}, null);
        connection.setSSLSocketFactory(sslContext.getSocketFactory());

        return connection;
    }

    private void fetchCustomRadioAsync(final String id){
        // Each call starts a separate thread, and nothing here waits for it.
        new Thread(new CustomRadioLoader(IHeartRadioPlayback.this, id)).start();
    }

    protected boolean isFavorite(String stationName) {
        return ( (favoriteStationIds != null) && (favoriteStationIds.contains(stationName)) );
    }

    protected CustomRadioDataSet getCustomRadioDataSet(String stationId) {
        return dataClient.getCustomRadioDataSet(stationId);
    }


    /**
     * Keeps the text after the first '=' on each line that starts with "file" in any letter case,
     * so "File1=a" yields "a". A matching line without '=' is kept whole, because indexOf returns
     * -1 and substring(0) follows. Other lines, such as the header, Title or Length lines, are
     * skipped.
     */
    private ArrayList<String> parsePlaylist(String str, String charset) throws IOException{
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream( str.getBytes()), charset ) );
        String line;
        ArrayList<String> parsedUrls = new ArrayList<>();
        while((line = reader.readLine()) != null){
            if(line.toLowerCase(Locale.getDefault()).startsWith("file")){
                String url = line.substring(line.indexOf('=') + 1);
                parsedUrls.add(url);
            }
        }

        reader.close();

        return parsedUrls;
    }

    private void registerStateListener(final Zone zone) {
        PlayerManager pm = PlayerManager.getInstance();
        pm.addListener((PlayerStateListener) this, zone);
    }

    protected CuratedPlaylists getCuratedPlaylists(String flag, String playlistIds) {
        return dataClient.getCuratedPlaylists(flag, playlistIds);
    }

    /**
     * Gets a {@link TrackDataSet} that contains a list of tracks.
     *
     * @param trackId assigned to the desired track.
     *
     * @return a TrackDataSet
     *
     * @see TrackDataSet
     */
    protected TrackDataSet getTrackDataSet(int trackId) {
        return dataClient.getTrackDataSet(trackId);
    }

    /**
     * Stops and resets any playback information saved in the current session.
     *
     * @see PlaybackSource
     */
    protected void stopPlayback(final Zone zone) {

        PlayerManager pm = PlayerManager.getInstance();

        // The talk report goes out before setCurrentTalkStation(null), because reportTalkStatus
        // needs the current station. The source check reads currentZone, while the event goes to
        // the given zone.
        if ( pm.getPlaybackSource(currentZone) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) {
            reportTalkStatus(TrackStatus.TRACK_STATUS_STATIONCHANGE, false);
        }

        setCurrentStreamItems(null);
        setCustomRadioInfo(null);
        setCurrentLiveStation(null);
        setCurrentTrack(null);
        setCurrentTalkStation(null);
        setCurrentEpisode(null);
        playlistIndex = -1;
        pm.sendEvent(zone, 9932691, new Object[0]);

    }

    protected void removeFavorite(String stationName) {
        // Edits only the local list. Unlike toggleFavorite, no request goes to the service.
        if ( ( stationName != null ) && ( favoriteStationIds != null ) ) {
            if (favoriteStationIds.contains(stationName)) {
                favoriteStationIds.remove(stationName);
            }
        }
    }

    /** Gets the id associated to the default Live station filter value. */
    String getLiveStateId() {

        // -1 in the config means unset, and the built-in state id string is returned instead.
        if ( ( subscriptionInfo != null ) && ( subscriptionInfo.getConfig() != null ) && ( subscriptionInfo.getConfig().getDefaultLiveStateId() != -1 ) ) {
            return String.valueOf( subscriptionInfo.getConfig().getDefaultLiveStateId() );
        }

        return "37";
    }

    private HttpURLConnection openConnection( String urlStr ) throws IOException{
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Redirects stay off so that fetchPlaylistUrls sees the 301 or 302 itself.
        connection.setInstanceFollowRedirects(false);

        return connection;
    }

    protected PodcastDataSet getPodcastDataSet(int podcastId){
        return dataClient.getPodcastDataSet(podcastId);
    }

    /**
     * Moves back within a playlist or rewinds custom talk; other sources return false. For
     * playlists, an unforced call restarts the current index, while a forced call steps back one,
     * wrapping to the last track when repeat is on and stopping at 0 otherwise: index 0 of 5 under
     * REPEAT_ALL gives 4. With shuffle on, it steps back in the shuffle order whether forced or
     * not.
     */
    protected boolean playPrevious( PlaybackSource actionSource, boolean forced, Zone zone) {

        synchronized (lock) {

            if ( actionSource == PlaybackSource.IHEARTRADIO_PLAYLIST ) {

                IHeartLog.logTagged(logTag, "gotoPrevious playlist track called: ");

                // An unforced call replays the same track, so it reports REPLAY first.
                if ( !forced ) { reportTrackStatus(actionSource, TrackStatus.TRACK_STATUS_REPLAY); }

                if ( isShuffle() ) {

                    int nextTrackIndex = retreatShuffle();

                    StreamItems streamItem = playlistQueue.get(nextTrackIndex);

                    if ((streamItem != null) && (streamItem.getItemContent() != null)) {

                        setActive(true, zone);
                        registerStateListener(zone);
                        registerPlaybackListener(zone);

                        return playPlaylistItem(actionSource,nextTrackIndex, streamItem, zone);

                    }

                }

                else {

                    int nextTrackIndex = playlistIndex;

                    if ( forced ) {

                        nextTrackIndex -= 1;
                        if ( ( nextTrackIndex < 0 ) && ( getRepeatMode() != RepeatMode.REPEAT_OFF ) ) {
                            nextTrackIndex = playlistQueue.size() - 1;
                        } else if ( nextTrackIndex < 0 ) {
                            nextTrackIndex = 0;
                        }

                    }

                    StreamItems streamItem = playlistQueue.get(nextTrackIndex);

                    if ((streamItem != null) && (streamItem.getItemContent() != null)) {

                        setActive(true, zone);
                        registerStateListener(zone);
                        registerPlaybackListener(zone);

                        return playPlaylistItem(actionSource, nextTrackIndex, streamItem, zone);

                    }

                }

            }

            else if ( actionSource == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) {

                PlayerManager pm = PlayerManager.getInstance();

                // Rewinding runs only when this player query answers false. Otherwise nothing is
                // done and false is returned.
                if (!(Boolean)pm.query(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone}) ) {

                    //rewind 10 seconds
                    int oldSeek = PlayerManager.getInstance().getCurrentPosition(zone);
                    // The position moves back by 10 and is clamped at 0, so a position of 7 seeks
                    // to 0.
                    oldSeek = oldSeek - 10;

                    if (oldSeek > 0) {
                        pm.seekTo(oldSeek, zone);
                    } else {
                        PlayerManager.getInstance().seekTo(0, zone);
                    }

                    return true;

                }

            }

        }

        return false;
    }

    protected DeviceProfile getDeviceProfile(String source) {

        return dataClient.getDeviceProfile(getHostName(), source);

    }

    /**
     * Returns null past the end of the queue, which callers treat as nothing to play.
     */
    private StreamItems getCustomTalkItem(int index) {
        if (index >= customTalkQueue.size()) {
            return null;
        } else {
            return customTalkQueue.get(index);
        }
    }

    /**
     * Advances the given source and returns whether playback started. Custom radio dequeues the
     * next item and refills the queue from the service when it is empty. Custom talk seeks forward
     * and moves to the next episode only near the end. Live radio replays the station or, with
     * scan on, moves to the next recommendation. Playlists follow shuffle and repeat. Item
     * failures count skips, which shouldRetry checks before another recursive attempt.
     */
    protected boolean playNext( PlaybackSource actionSource, boolean forced, Zone presetZone ) {

        synchronized (lock) {

            // Every source requires a signed-in session.
            if ( ! isSignedIn() ) { return false; }

            if ( actionSource == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO ) {

                if ( forced ) {

                    // A forced skip is refused while either skip limit is exhausted. Otherwise the
                    // item being left gets a SKIP report first.
                    if ( ( hourSkipsExhausted ) || ( daySkipsExhausted ) ) {
                        return false;
                    }

                    reportCustomRadioStatus(actionSource, TrackStatus.TRACK_STATUS_SKIP);

                }

                if ( getCustomRadio() != null ) {

                    if ((customRadioQueue == null) || (customRadioQueue.isEmpty())) {
                        try {
                            // the call throws IHeartRadioException without declaring it
                            if (false) {
                                throw (IHeartRadioException) null;
                            }
                            // An empty queue is refilled with retry set, so no seed id goes with
                            // the request. After a non-empty refill the method recurses unforced
                            // to play the new head. A null answer falls through to the final
                            // false.
                            StreamingUrlInfo info = getStationStream(getCustomRadio().getId(), getCustomRadio().getSeedArtistId(), getCustomRadio().getStartStreamReason(), true, customRadioSource);
                            if ((info != null) && (info.getStreamItems() != null)) {
                                Collections.addAll(customRadioQueue, info.getStreamItems());
                                if (customRadioQueue.isEmpty()) {
                                    reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                                    PlayFiController.getInstance().reportError(presetZone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                                    return false;
                                } else {
                                    return playNext(actionSource, false, presetZone);
                                }
                            }
                        } catch (IHeartRadioException e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else {
                        // Items are taken from the head. A null item, or one with a duration under
                        // 5, is dropped and false is returned without counting a skip.
                        StreamItems streamItem = customRadioQueue.remove(0);

                        if (streamItem == null) {
                            IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getCustomRadioTrack returned NULL track");
                            return false;
                        } else if ((streamItem.getItemContent() != null) && (streamItem.getItemContent().getDuration() < 5)) {
                            IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : track duration is < 5 ");
                            return false;
                        }

                        try {
                            // the call throws IHeartRadioException without declaring it
                            if (false) {
                                throw (IHeartRadioException) null;
                            }
                            if (streamItem.getItemContent() != null) {
                                ItemContent track = streamItem.getItemContent();
                                IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying CustomRadio : Track Id = " + track.getId() + " Url = " + streamItem.getStreamUrl() + " and ArtistName = " + track.getArtistName() + "Album Name = " + track.getAlbumName() + " CoverUrl = " + ImageUtils.getScaledImageUrl(String.valueOf(track.getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_LARGE));
                                setActive(true, presetZone);
                                registerStateListener(presetZone);
                                registerPlaybackListener(presetZone);
                            }

                            return playCustomItem(actionSource, streamItem, streamItem.getStreamUrl(), presetZone);

                        } catch (IHeartRadioException e) {
                            // Host-resolution and timeout errors end playback with a DONE report
                            // and a controller disconnect. Other errors count a skip and try the
                            // next item while shouldRetry allows.
                            if ((e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST) || (e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.OPERATION_TIMEDOUT)) {
                                reportCustomRadioStatus(currentSourceType, TrackStatus.TRACK_STATUS_DONE);
                                PlayFiController.getInstance().disconnect();
                                return false;
                            }

                            incrementSkipCount();

                            if (shouldRetry(presetZone)) {
                                return playNext(actionSource, false, presetZone);
                            } else {
                                reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                                PlayFiController.getInstance().reportError(presetZone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                                return false;
                            }
                        }
                    }

                } else {
                    IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO gotoNext CUSTOM_RADIO : getting NowplayingCustomRadio as NULL ");
                    reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                    PlayFiController.getInstance().reportError(presetZone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                    return false;
                }
            } else if ( actionSource == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) {

                PlayerManager pm = PlayerManager.getInstance();
                // Seeking and episode changes run only when this player query answers false.
                // Otherwise the branch falls through to setActive(false).
                if (!(Boolean)pm.query(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", presetZone})) {

                    int totalDuration = PlayerManager.getInstance().getDuration(presetZone);
                    int oldSeek = PlayerManager.getInstance().getCurrentPosition(presetZone);
                    // Within an episode this skips forward by 30, and it moves to the next episode
                    // only when that would pass the duration. With duration 600 and position 580
                    // the target is 610, so the episode changes.
                    int newTime = oldSeek + 30;

                    if (newTime < totalDuration) {
                        PlayerManager.getInstance().seekTo(newTime, presetZone);
                        return true;
                    } else {

                        if ( forced ) {
                            // A forced move reports SKIP for the episode being left.
                            reportTalkStatus(TrackStatus.TRACK_STATUS_SKIP, false);
                        }

                        // talkIndex advances before the queue is checked, so a failed attempt
                        // still moves past the episode.
                        ++talkIndex;

                        if (customTalkQueue == null || customTalkQueue.isEmpty()) {
                            reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                            PlayFiController.getInstance().reportError(presetZone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                        } else {
                            try {
                                // the call throws IHeartRadioException without declaring it
                                if (false) {
                                    throw (IHeartRadioException) null;
                                }
                                EpisodeDataSet info = getCurrentTalkStation().getEpisodeDataSet();

                                // Past the end of the queue, the next page of 20 episodes is
                                // fetched from the stored next link and appended; without a link,
                                // talkIndex wraps to 0. With 20 items queued, index 19 becomes 20,
                                // and with no link playback returns to item 0.
                                if (talkIndex >= customTalkQueue.size()) {
                                    String nextUrl = "";
                                    if (getCurrentTalkStation().getEpisodeDataSet() != null && getCurrentTalkStation().getEpisodeDataSet().getLink() != null) {
                                        nextUrl = getCurrentTalkStation().getEpisodeDataSet().getLink().getNext();
                                    }

                                    if (org.apache.commons.lang3.StringUtils.isEmpty(nextUrl)) {
                                        talkIndex = 0;
                                    } else {
                                        info = getEpisodes(getCurrentTalkStation().getSeedShow(), 20, nextUrl);
                                        int[] items = getEpisodeIds(info.getEpisodes());

                                        StreamingUrlInfo streamInfo = getPodcastStream(getCurrentTalkStation().getSeedShow(), items, StartMode.SONG2START, false, PlayedFrom.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue());

                                        if ((streamInfo != null) && (streamInfo.getStreamItems() != null) && (streamInfo.getStreamItems().length > 0)) {

                                            Collections.addAll(customTalkQueue, streamInfo.getStreamItems());

                                        }
                                    }
                                }

                                StreamItems streamItem = getCustomTalkItem(talkIndex);

                                if (streamItem == null) {
                                    IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getCustomTalk returned NULL track");
                                    return false;
                                } else if ((streamItem.getItemContent() != null) && (streamItem.getItemContent().getDuration() < 5)) {
                                    IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : track duration is < 5 ");
                                    return false;
                                }

                                if (streamItem.getItemContent() != null) {
                                    ItemContent track = streamItem.getItemContent();
                                    IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying CustomRadio : Track Id = " + track.getId() + " Url = " + streamItem.getStreamUrl() + " and ArtistName = " + track.getArtistName() + "Album Name = " + track.getAlbumName() + " CoverUrl = " + ImageUtils.getScaledImageUrl(String.valueOf(track.getId()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_LARGE));
                                    setActive(true, presetZone);
                                    registerStateListener(presetZone);
                                    registerPlaybackListener(presetZone);

                                    return playTalkItem(actionSource, info, getCurrentTalkStation().getName(), String.valueOf(getCurrentTalkStation().getSeedShow()), streamItem, presetZone);

                                }
                            } catch (IHeartRadioException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // Talk paths that have not returned earlier end here, and setActive(false) stops
                // playback through stopPlayback.
                setActive(false, presetZone);
            } else if (actionSource == PlaybackSource.IHEARTRADIO_LIVE_RADIO) {
                IHeartLog.logTagged(logTag, "gotoNext Live Station called: ");

                if (getCurrentLiveStation() != null) {

                    // Without scan, the same station is started again from a freshly resolved URL.
                    if ( ! getCurrentLiveStation().isScanEnabled() ) {

                        try {
                            // the call throws IHeartRadioException without declaring it
                            if (false) {
                                throw (IHeartRadioException) null;
                            }
                            return playLiveStationItem(actionSource, getCurrentLiveStation(), presetZone);
                        } catch (IHeartRadioException e) {
                            e.printStackTrace();
                            return false;
                        }

                    }

                    else {

                        // With scan on, the next recommended station is looked up through
                        // IHeartRadioManager2 and played after a live-radio lookup by station. A
                        // result of -1 or an unknown station returns false.
                        int recommendationNum = getRecommendedStation(getCurrentLiveStation().getId());

                        if (recommendationNum == -1)
                            return false;
                        else {

                            LiveStation liveStation = IHeartRadioManager2.getInstance().getLiveStation(String.valueOf(recommendationNum));

                            if (liveStation != null) {
                                try {
                                    // the call throws IHeartRadioException without declaring it
                                    if (false) {
                                        throw (IHeartRadioException) null;
                                    }
                                    if ( isSignedIn() ) {
                                        LiveRadioDataSet liveRadioDataSet = getLiveRadioByStation(liveStation.getId(), liveStation.getName());

                                        if ((liveRadioDataSet != null) && (liveRadioDataSet.getErrors() == null))
                                            return playLiveStationItem(actionSource, liveStation, presetZone);
                                        else
                                            return false;
                                    }
                                    else {
                                        return playLiveStationItem(actionSource, liveStation, presetZone);
                                    }
                                } catch (IHeartRadioException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }
                    }

                }
            } else if (actionSource == PlaybackSource.IHEARTRADIO_PLAYLIST) {

                // A forced advance sends a SKIP report for the current track before moving.
                if ( forced ) { reportTrackStatus(actionSource, TrackStatus.TRACK_STATUS_SKIP); }

                IHeartLog.logTagged(logTag, "gotoNext playlist track called: ");

                if ( isShuffle() ) {

                    // At the end of the shuffle order, REPEAT_ALL rebuilds the order around the
                    // current track and continues; otherwise the advance returns false. With 4
                    // tracks and shuffleIndex 3, the next index would be 4, so the order is
                    // rebuilt.
                    if ( getShuffleIndex() + 1 >= playlistQueue.size() ) {

                        if ( getRepeatMode() == RepeatMode.REPEAT_ALL ) {
                            shuffleQueue();
                        } else {
                            return false;
                        }

                    }

                    int index = -1;

                    // A negative playlistIndex, as left by stopPlayback, starts from the first
                    // shuffle entry instead of advancing.
                    if ( getPlaylistIndex() >= 0 ) {
                        index = advanceShuffle();
                    } else {
                        index = shuffleOrder.get(0);
                    }

                    if ( index > playlistQueue.size() ) {
                        setCurrentStreamItems(null);
                        return false;
                    }

                    return playPlaylistIndex(actionSource, index, presetZone);

                }

                else {

                    // REPEAT_ONE replays the current track unless the advance is forced. A forced
                    // advance moves one track forward without wrapping.
                    if ( getRepeatMode() == RepeatMode.REPEAT_ONE ) {

                        int playListIndex = playlistIndex;

                        if ( forced ) {

                            playListIndex += 1;
                            if ( playListIndex < playlistQueue.size() ) {
                                StreamItems streamItems = playlistQueue.get(playListIndex);
                                // A forced step that lands on a missing or short item counts a
                                // skip and records that index before the recursive call.
                                if ( ( streamItems != null ) && ( streamItems.getItemContent() != null ) && ( streamItems.getItemContent().getDuration() > 5 ) ) {
                                    return playPlaylistIndex(actionSource, playListIndex, presetZone);
                                } else {
                                    incrementSkipCount();
                                    if (shouldRetry(presetZone)) {
                                        playlistIndex = playListIndex;
                                        return playNext(actionSource, false, presetZone);
                                    } else {
                                        return false;
                                    }
                                }
                            } else {
                                return false;
                            }
                        }

                        else {
                            reportTrackStatus(actionSource, TrackStatus.TRACK_STATUS_REPLAY);
                            return playPlaylistIndex(actionSource, playlistIndex, presetZone);
                        }

                    }

                    //If Playing Linear Queue
                    else {

                        // The linear queue wraps to 0 only under REPEAT_ALL: with 3 tracks at
                        // index 2 it gives 0, and otherwise it returns false.
                        int nextIndex = playlistIndex + 1;

                        if ( nextIndex >= playlistQueue.size() ) {
                            if ( getRepeatMode() == RepeatMode.REPEAT_ALL ) {
                                nextIndex = 0;
                            } else {
                                return false;
                            }
                        }

                        StreamItems streamItems = playlistQueue.get(nextIndex);

                        // Tracks must last more than 5. A shorter one counts a skip, and
                        // playlistIndex moves onto it so the recursive call tries the track after
                        // it.
                        if ((streamItems != null) && (streamItems.getItemContent() != null) && (streamItems.getItemContent().getDuration() > 5)) {
                            return playPlaylistIndex(actionSource, nextIndex, presetZone);
                        }
                        else {
                            incrementSkipCount();

                            if (shouldRetry(presetZone)) {
                                playlistIndex = nextIndex;
                                return playNext(actionSource, false, presetZone);
                            } else {
                                return false;
                            }
                        }


                    }
                }

            }
        }

        return false;
    }

    protected CuratedPlaylists getCuratedPlaylistsFor( String fieldsFlag, int[] playlistIds ) {
        return dataClient.getCuratedPlaylistsFor(fieldsFlag, playlistIds );
    }

    protected boolean deleteStation( String stationId ) {
        return dataClient.deleteStation(stationId);
    }

    /**
     * Gets a {@link LiveRadioDataSet} that contains a valid live radio station.
     *
     * @param stationKey assigned to a desired live radio station.
     *
     * @return a LiveRadioDataSet
     *
     * @see LiveRadioDataSet
     */
    protected LiveRadioDataSet getLiveRadioByName( String stationKey ) {
        return dataClient.getLiveRadioByName(stationKey);
    }

    protected CustomRadioDataSet getCustomRadioDataSetForOwner( String stationKey, long ownerId ) {
        return dataClient.getCustomRadioDataSetForOwner(stationKey, ownerId);
    }

    protected LiveRadioStationRecommendation getLiveRadioRecommendation(int stationId){
        return dataClient.getLiveRadioRecommendation(stationId);
    }

    protected boolean isDislikedTrack(int trackId) {
        // An empty cache is seeded from the tracks of the first top live station. dislikedTrackIds
        // must exist, so initialize has to run first.
        if (dislikedTrackIds.isEmpty()){

            LiveRadioDataSet liveRadioDataSet = getTopLiveRadio();

            if(liveRadioDataSet != null){
                if(liveRadioDataSet.getLiveRadioStations() != null){
                    if(liveRadioDataSet.getLiveRadioStations().length> 0){
                        for(Track t : liveRadioDataSet.getLiveRadioStations()[0].getTracks()){
                            dislikedTrackIds.add(t.getTrackId());
                        }
                    }
                }
            }
        }

        return (dislikedTrackIds.contains(trackId));
    }

    /**
     * Sets the current {@link LiveStation}.
     *
     * @param station the live station now playing, or null.
     *
     * @see LiveStation
     */
    void setCurrentLiveStation( LiveStation station ) {
        this.currentLiveStation = station;
    }

    private void setTalkSwitched( boolean switched ) {
        this.talkSwitched = switched;
    }

    protected boolean checkAccount(String username, String password) {
        return dataClient.checkAccount(username, password);
    }

    private void setCurrentStreamItems( StreamItems item ) {
        this.currentStreamItems = item;
    }

    protected CodeDataSet getCodeDataSet(String deviceState) {
        return dataClient.getCodeDataSet(deviceState, getHostName());
    }

    /**
     * Sets up the data client and the session key, reports an entry event and a zone change, and
     * then fills the context, the preferences and the id lists only where they are still null. A
     * repeated call therefore keeps the first context and the cached ids, and the session key
     * changes only when the client accepts the new keys.
     */
    protected void initialize(Context context, String apiKey, String partnerKey, String callSign) {

        try {
            // the call throws IHeartRadioException without declaring it
            if (false) {
                throw (IHeartRadioException) null;
            }
            dataClient.initialize(apiKey, partnerKey, callSign);
            sessionKey = apiKey;
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }

        IHeartLog.logTagged(logTag, logPrefix + "reporting iHeartRadio entry ");
        // The entry event carries the app's package name when a context is given, together with
        // the active zone's name.
        PlayFiController.getInstance().reportEvent( "iHeartRadio", "entry", (context != null) ? context.getPackageName() : null, PlayFiController.getInstance().getZoneName( PlayFiController.getInstance().getActiveZone() ) );
        this.notifyZoneChanged(PlayFiController.getInstance().getActiveZone());

        if(appContext == null)
            appContext = context;

        if(preferences == null)
            preferences = PreferenceStore.getInstance(appContext);

        if(likedTrackIds == null){
            likedTrackIds = new ArrayList<>();
        }

        if(dislikedTrackIds == null){
            dislikedTrackIds = new ArrayList<>();
        }

        if(firstLongIds == null){
            firstLongIds = new ArrayList<>();
        }

        if(secondLongIds == null){
            secondLongIds = new ArrayList<>();
        }

        if(recommendedStationIds == null){
            recommendedStationIds = new ArrayList<>();
        }

        if(favoriteStationIds == null){
            favoriteStationIds = new ArrayList<>();
        }

        if(likedShowIds == null){
            likedShowIds = new ArrayList<>();
        }
    }

    protected boolean reportStreamStarted(int stationId, String sourceOutletRedf){
        IHeartLog.logTagged(logTag, akamaiLogPrefix + " LIVE : REPORT_STREAM_STARTED ");
        // The host name is sent as the call sign of the report.
        String callSign = getHostName();
        return dataClient.reportStreamStarted(stationId, callSign, sourceOutletRedf);
    }

    protected LiveRadioDataSet getLiveRadioPage(int page, boolean reset) {
        return dataClient.getLiveRadioPage(page, reset);
    }

    /**
     * Sends a status event for the current playlist track, and only when a reporting key and a
     * current item exist. START sends offset 0 and other statuses send the last progress position,
     * so a skip at position 42 reports 42 with the SKIP ordinal.
     */
    private void reportTrackStatus(final PlaybackSource actionSource, final TrackStatus status){

        if ( actionSource == PlaybackSource.IHEARTRADIO_PLAYLIST ) {
            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                StreamingUrlInfo info = getStreamingUrlInfo();
                if ((info != null) && (info.getReportingKey() != null) && (getCurrentStreamItems() != null)) {
                    StreamItems streamItem = getCurrentStreamItems();
                    int offset = (int)((status == TrackStatus.TRACK_STATUS_START) ? 0 : playbackPositionSeconds);
                    reportStationEvent(offset, status.ordinal(), streamItem.getReportPayload(), info.getReportingKey(), StationType.STATION_COLLECTION.ordinal(), System.currentTimeMillis());
                }
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Below 5 consecutive failures another attempt is allowed. At 5 or more, playback is stopped
     * through setActive(false) and false is returned: skipCount 4 retries, 5 stops.
     */
    private boolean shouldRetry(final Zone zone) {

        if (skipCount < 5) {
            return true;
        } else {
            setActive(false, zone);
            return false;
        }

    }

    /**
     * Custom radio allows forced advances only while skips remain, live radio only with scan on,
     * and talk at all times. A forced playlist advance needs skips left and a next track: not
     * being on the last index, shuffle with more than one track, or REPEAT_ALL. With 3 tracks at
     * index 2, shuffle off and REPEAT_OFF, the answer is NOT_ALLOWED. Unforced playlist requests
     * and unknown sources also get NOT_ALLOWED.
     */
    protected PlaybackAction getPlaybackAction(PlaybackSource source, boolean forced, Zone zone) {

        //Custom Radio
        if (source == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO) {

            if ( forced ) {

                if ( ( hourSkipsExhausted ) || ( daySkipsExhausted ) ) {
                    return PlaybackPolicy.SKIP_LIMIT_REACHED;
                } else {
                    return PlaybackPolicy.ALLOWED;
                }

            } else {
                return PlaybackPolicy.ALLOWED;
            }

        }

        //Live Radio
        else if (source == PlaybackSource.IHEARTRADIO_LIVE_RADIO) {

            if ( ( getCurrentLiveStation() != null ) && ( getCurrentLiveStation().isScanEnabled() ) ) {
                return PlaybackPolicy.ALLOWED;
            }

            return PlaybackPolicy.NOT_ALLOWED;

        }

        //Custom Talk
        else if (source == PlaybackSource.IHEARTRADIO_CUSTOM_TALK) {
            return PlaybackPolicy.ALLOWED;
        }

        //Playlist
        else if ( ( source == PlaybackSource.IHEARTRADIO_PLAYLIST ) && ( forced ) ) {

            if ( ( hourSkipsExhausted ) || ( daySkipsExhausted ) ) {
                return PlaybackPolicy.SKIP_LIMIT_REACHED;
            }

            if ( ( playlistQueue != null ) && ( ( getPlaylistIndex() != playlistQueue.size() - 1 ) || ( isShuffle() && ( playlistQueue.size() != 1 ) ) || ( getRepeatMode() == RepeatMode.REPEAT_ALL ) ) ) {
                return PlaybackPolicy.ALLOWED;
            }

        }

        return PlaybackPolicy.NOT_ALLOWED;
    }

    protected RegisterClient registerClient(String clientName, String apiKey, String partnerKey) {
        return dataClient.registerClient(clientName, apiKey, partnerKey);
    }

    /**
     * Runs only for a login without errors. The profile email becomes the username and is stored,
     * and it replaces profileId unless profileId already equals the profile id. A third-party
     * login, which stores that id, therefore keeps it. A subscription is then created and kept
     * only when one comes back.
     */
    private void applyLogin(Login login) {

        if ( (login != null ) && ( login.getErrors() == null ) ) {

            String username = "";

            Profile profile = getProfile();
            if((profile != null) && (profile.getErrors() == null) && (profile.getEmail() != null)) {
                username = profile.getEmail();
                if (!profileId.equals(String.valueOf(profile.getProfileId()))) {
                    profileId = username;
                }
                preferences.putString("iheartradio_oauthuuid", username);
            }

            // The request uses the login's country code and account type, with an empty string
            // when the account type is missing.
            UserSubscriptionInfo info = createUserSubscription("playfi.appliance", "1.0.0", login.getCountryCode(), username, "2.2.0", "Android", (login.getAccountType() == null) ? "" : login.getAccountType(), "", "", username);

            if ( info != null ) {
                subscriptionInfo = info;
            }

        }

    }

    PlaybackAction getStreamPolicy( PlaybackSource actionSource ) {

        // Radio sources are restricted, while talk and playlists are allowed. Any other source
        // also gets ALLOWED.
        switch (actionSource) {

            case IHEARTRADIO_CUSTOM_RADIO:
                return PlaybackPolicy.RESTRICTED;
            case IHEARTRADIO_LIVE_RADIO:
                return PlaybackPolicy.RESTRICTED;
            case IHEARTRADIO_CUSTOM_TALK:
                return PlaybackPolicy.ALLOWED;
            case IHEARTRADIO_PLAYLIST:
                return PlaybackPolicy.ALLOWED;

        }

        return PlaybackPolicy.ALLOWED;

    }

    /**
     * Clears and resets session collections and references.
     */
    protected void clearSession() {

        // With custom talk current, the finishing talk report clears the same state itself but
        // leaves appContext set. Otherwise the collections and the client session are cleared and
        // appContext is dropped.
        if ( ( currentZone != null ) && ( currentSourceType != null ) && (  currentSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) ) {
            reportTalkStatus(TrackStatus.TRACK_STATUS_STATIONCHANGE, true);
        }
        else {

            clearCollections();

            dataClient.clearSession();

            notifyStateChanged();

            appContext = null;

        }

    }

    String buildExtraJson(PlaybackSource actionSource, long ownerId) {

        JSONObject jsonObject = null;
        String jsonStr = null;

        // Only playlists carry extra data: ownerId 12 gives {"ownerId":12}. Other sources, and a
        // JSON failure, give null.
        if ( actionSource == PlaybackSource.IHEARTRADIO_PLAYLIST ) {

            try {

                jsonObject = new JSONObject();
                jsonObject.put("ownerId", ownerId);

                jsonStr = jsonObject.toString();

                IHeartLog.logTagged("preset extra", jsonStr);

            } catch ( JSONException e ) {
                e.printStackTrace();
            }

        }

        return jsonStr;

    }

    protected DeviceProfile getDeviceProfileFor( String hostName, String deviceId ) {

        return dataClient.getDeviceProfileFor(hostName, deviceId);

    }

    protected Login loginThirdParty(String socialType, String hostName, String accessToken, boolean refresh) {

        IHeartLog.logMessage("[" + logTag + "]  User attempted alternate login or sign up using third party.");

        Login login = dataClient.loginThirdParty(socialType, getHostName(), hostName, accessToken, refresh);

        // profileId becomes the login's numeric profile id before applyLogin runs, so applyLogin
        // keeps it. The zone gets an empty username and password plus that id.
        profileId = "" + login.getProfileId();
        applyLogin(login);

        Zone zone = PlayFiController.getInstance().getActiveZone();
        PlayerManager.getInstance().setCredentials(zone, "", "", PlaybackSource.IHEARTRADIO_LIVE_RADIO, "" + login.getProfileId());

        return login;

    }

    protected FavoriteStation[] getFavoriteStations(int offset, int limit) {
        return dataClient.getFavoriteStations(offset, limit);
    }

    protected UserSubscriptionInfo createUserSubscription(String appName, String apiVersion, String countryCode, String language, String osVersion, String os, String subscriptionType, String clientType, String clientId, String partnerKey){
        return dataClient.createUserSubscription(appName, apiVersion, countryCode, language, osVersion, os, subscriptionType, clientType, clientId, partnerKey);
    }

    protected UserCollectionInfo getUserCollection( int startIndex, int limit, String platformTypesIds, boolean includeTracks, String additionalParams) {
        return dataClient.getUserCollection(startIndex, limit, platformTypesIds, includeTracks, getHostName(), additionalParams);
    }

    protected RecentPlayListInfo getRecentPlaylists(int startIndex, int limit, int type, int pageSize) {
        return dataClient.getRecentPlaylists(startIndex, limit, type, pageSize);
    }

    protected CuratedPlaylists getCuratedPlaylistsByOwner(long ownerId, String flag){
        return dataClient.getCuratedPlaylistsByOwner(ownerId, flag);
    }

    protected CuratedPlaylists getCuratedPlaylistsByTracks(String flag, int[] trackIds){
        return dataClient.getCuratedPlaylistsByTracks(flag, trackIds);
    }

    protected EpisodeDataSet getEpisodes(int showId, int limit, String nextLink){
        return dataClient.getEpisodes(showId, limit, nextLink);
    }

    protected FollowedPodcastDataSet getFollowedPodcasts(int limit){
        return dataClient.getFollowedPodcasts(limit);
    }

    void setLikedShows(ArrayList<Integer> result) {

        // A null result is ignored. The given list is adopted rather than copied, after the old
        // list is emptied, which also empties it for anyone still holding the old reference.
        if ( result != null ) {

            if ((likedShowIds != null) && (!likedShowIds.isEmpty())) {
                likedShowIds.clear();
            }

            likedShowIds = result;

        }

    }

    protected boolean isStationInList( String key, String[] stationList ) {
        return dataClient.isStationInList(key, stationList);
    }

    protected CuratedPlaylists getCuratedPlaylistsFiltered(String playlistIds, int[] metaSortField, String classType, String fieldsFlag){
        return dataClient.getCuratedPlaylistsFiltered(playlistIds, metaSortField, classType, fieldsFlag);
    }

    protected Reporting reportStationEvent(int seedShow, int stationTypeId, String partnerKey, String sessionNum, int eventType, long endTime) {
        return dataClient.reportStationEvent( seedShow, stationTypeId, partnerKey, sessionNum, eventType, endTime );
    }

    protected ArtistDataSet getArtistDataSet(long artistId) {
        return dataClient.getArtistDataSet(artistId);
    }

    protected SearchSuperSet search( String keyword, String playlistFlags, String artistFlags, String showFlags, int types, boolean markets, boolean tracks, boolean stations, boolean genres, boolean episodes, boolean liveStations, boolean sortAlpha, boolean playlists, boolean albums, boolean artists, boolean allStations) {
        return dataClient.search(keyword, playlistFlags, artistFlags, showFlags, getCountryCode(), types, markets, tracks, stations, genres, episodes, liveStations, sortAlpha, playlists, albums, artists, allStations);
    }

    protected ForYouDataSet getForYou( int types, int playlists, int tracks, String liveStations, String customStations, String requestType) {
        return dataClient.getForYou(types, playlists, tracks, liveStations, customStations, requestType);
    }

    protected StreamingUrlInfo getStreamingUrl( String seedIds, int stationType, int playedFrom, int playerTypeFlags, int[] allIds, int startPosition, int startMode ) {
        return dataClient.getStreamingUrl(seedIds, stationType, getHostName(), playedFrom, playerTypeFlags, allIds, startPosition, startMode );
    }

    protected CustomRadioInfo getCustomRadioInfo(int artistId, int stationId, boolean displayAll ) {
        return dataClient.getCustomRadioInfo(artistId, stationId, displayAll);
    }

    protected LiveStationDataSet getLiveStationDataSet( int page, int pageSize, String sortFlag, String includePlaylistIds, String includeTalk, String includeCustom, String country, String sortField, String excludePlaylistIds, boolean shortDesc, String reserved2 ) throws IHeartRadioException {

        int tries = 0;
        LiveStationDataSet liveStationDataSet = null;

        do {
            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                liveStationDataSet = dataClient.getLiveStationDataSet(page, pageSize, sortFlag, includePlaylistIds, includeTalk, includeCustom, country, sortField, excludePlaylistIds, shortDesc, reserved2);
            } catch (IHeartRadioException e) {
                if ((e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST) || (e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.OPERATION_TIMEDOUT)) {
                    if (tries < 5) {
                        tries++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    }
                }

                throw e;
            }
        } while (liveStationDataSet == null);


        return liveStationDataSet;
    }

    protected LiveStationDataSet getLiveStationsByOwner( int startIndex, int limit, long ownerId ) {
        return dataClient.getLiveStationsByOwner(startIndex, limit, ownerId);
    }

    protected CustomRadioDataSet getCustomRadioPage(int pageNum, int pageSize, int artistSeedId, String trackSeedId) {
        return dataClient.getCustomRadioPage(pageNum, pageSize, artistSeedId, trackSeedId );
    }

    protected LiveRadioDataSet getLiveRadioByStation( int stationId, String filterParam ) {
        return dataClient.getLiveRadioByStation(stationId, filterParam);
    }

    /**
     * Sets the current {@link CustomRadioInfo}.
     *
     * @param radioInfo the Custom Radio now playing, or null.
     *
     * @see CustomRadioInfo
     */
    private void setCustomRadioInfo( CustomRadioInfo radioInfo ) {
        this.customRadioInfo = radioInfo;
    }

    /**
     * Sets the current {@link com.solrovia.playfi.sdk.iheartradio.Track}.
     *
     * @param track the track now playing, or null.
     *
     * @see Track
     */
    private void setCurrentTrack(Track track) { this.currentTrack = track; }

    /**
     * Sets the current {@link TalkStation}.
     *
     * @param station the Talk Station now playing, or null.
     *
     * @see TalkStation
     */
    private void setCurrentTalkStation(TalkStation station) {
        this.currentTalkStation = station;
    }

    /**
     * Sets the current {@link StreamingUrlInfo}.
     *
     * @param urlInfo the streaming information of the playing playlist.
     *
     * @see StreamingUrlInfo
     */
    private void setStreamingUrlInfo(StreamingUrlInfo urlInfo) { this.streamingUrlInfo = urlInfo; }

    /**
     * Sets the current {@link Episode}.
     *
     * @param episode the Custom Talk episode now playing, or null.
     *
     * @see Episode
     */
    private void setCurrentEpisode(Episode episode) { this.currentEpisode = episode; }

    /**
     * Sets the current Custom Talk {@link StreamItems}.
     *
     * @param streamItems the Custom Talk stream item now playing.
     *
     * @see StreamItems
     */
    private void setCurrentTalkItems( StreamItems streamItems ) {
        this.currentTalkItems = streamItems;
    }

    /**
     * Starts a live station on the zone. A request for the station already playing or paused as
     * live radio returns NO_ERROR at once. Otherwise the first URL comes from INIT, which prefers
     * HLS; after a failure each pass of the loop resolves the next kind (SHOUTCAST, secure RTMP,
     * PLS, then further PLS entries) until one plays or the candidates run out. When they run out,
     * the first error is returned.
     */
    protected PlayerError playLiveStation(LiveStation station, final Zone zone) {
        if((station != null) && (station.getId() != -1)){

            PlayerManager pm = PlayerManager.getInstance();
            PlaybackSource playbackSource = pm.getPlaybackSource( zone );

            if ( ( getCurrentLiveStation() != null ) && ( getCurrentLiveStation().getId() == station.getId() ) && ( ( pm.isPlaying(zone) ) || (pm.isPaused(zone) ) ) && ( playbackSource == PlaybackSource.IHEARTRADIO_LIVE_RADIO ) ) {

                return PlayerError.NO_ERROR;

            }

            // reportTalkStatus sends nothing unless a talk item and a talk station are set, so a
            // switch from another source sends no report.
            reportTalkStatus(TrackStatus.TRACK_STATUS_STATIONCHANGE, false);

            if (!plsUrls.isEmpty()) {
                plsUrls.clear();
            }

            // Clearing the recommendations makes updateScanState start a StationLoader for the new
            // station instead of enabling scan with the old ids.
            if (!recommendedStationIds.isEmpty()) {
                recommendedStationIds.clear();
            }

            String playbackUrl = resolveStreamUrl(StreamFormat.INIT, station);

            if (playbackUrl == null) {
                return PlayerError.INVALID_URL;
            }

            IHeartLog.logTagged(logTag, playbackLogPrefix + "Live Radio : " + station.getName() + ", id= " + station.getId() + ", URL= " + playbackUrl + " type: " + currentStreamFormat.getValue());

            String coverUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_LARGE);

            IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying LiveRadio after getPlaybackURL : URL = " + playbackUrl + " and Name = " + station.getName() + " description= " + station.getDescription() + " CoverUrl = " + coverUrl);

            setActive(true, zone);
            registerStateListener(zone);
            registerPlaybackListener(zone);

            String stationName = station.getName();
            String description = station.getDescription();
            String id = "" + station.getId();

            PlayerError playerError = playTrack(playbackUrl,stationName, id, stationName, description,"", coverUrl, PlaybackSource.IHEARTRADIO_LIVE_RADIO, zone);

            if (playerError == PlayerError.NO_ERROR) {

                currentSourceType = PlaybackSource.IHEARTRADIO_LIVE_RADIO;
                setCurrentLiveStation(station);
                // Clearing plsUrls drops the PLS entries left untried once a URL has started.
                plsUrls.clear();
                resetSkipCount();
                station.setNowPlayingUrl(playbackUrl);
                setCurrentTrack(null);
                setZone(zone);
                updateScanState(station);

                return playerError;
            }

            IHeartLog.logTagged(logTag, playbackLogPrefix + "Live Radio :  CHECKTYPE ERROR  = " + playerError);

            // Example: a station with HLS and a two-entry PLS, but no SHOUTCAST and no RTMP. HLS
            // fails. The first pass resolves from HLS to the first PLS entry, and the second pass
            // takes the second entry. The third pass finds none, sets INVALID and returns the
            // first error.
            do{
                String nextPlaybackUrl = resolveStreamUrl(currentStreamFormat, station);

                IHeartLog.logTagged(logTag, playbackLogPrefix + "Live Radio : " + station.getName() + ", id= " + station.getId() + ", URL= " + nextPlaybackUrl + " type: " + currentStreamFormat.getValue());

                if (nextPlaybackUrl == null || currentStreamFormat == StreamFormat.INVALID) {
                    return playerError;
                }


                // Retries call the player directly rather than through playTrack. playTrack does
                // not retry live radio failures in any case.
                PlayerError nextPlayerError = pm.play(nextPlaybackUrl, stationName, "" + station.getId(), getUserName(), stationName, description, "", coverUrl, PlaybackSource.IHEARTRADIO_LIVE_RADIO, zone);

                IHeartLog.logTagged(logTag,  "============================= FORMAT ERROR = " + nextPlayerError);

                if(PlayerError.NO_ERROR == nextPlayerError){

                    IHeartLog.logTagged(logTag, playbackLogPrefix + "playback started with , URL= " + nextPlaybackUrl);
                    IHeartLog.logTagged(logTag, playbackLogPrefix + "type: " + currentStreamFormat.getValue());
                    currentSourceType = PlaybackSource.IHEARTRADIO_LIVE_RADIO;
                    resetSkipCount();
                    plsUrls.clear();
                    station.setNowPlayingUrl(nextPlaybackUrl);
                    setCurrentTrack(null);
                    setCurrentLiveStation(station);
                    updateScanState(station);
                    setZone(zone);
                    return nextPlayerError;
                }
                else{
                    IHeartLog.logButHere(logTag, logPrefix + "Failed! Try next url ");
                }
            }while(currentStreamFormat != StreamFormat.INVALID);

            if(currentStreamFormat == StreamFormat.INVALID){
                setCurrentLiveStation(null);
            }

            return playerError;
        }

        return PlayerError.INVALID_URL;
    }

    /** Enables scanning when recommendations are known, else loads them in the background. */
    private void updateScanState(LiveStation station){

        // A StationLoader receives the station on its own thread, so scan may switch on later
        // without this method waiting for it.
        if(!recommendedStationIds.isEmpty()){
            station.setScanEnabled(true);
            setCurrentLiveStation(station);
        }
        else{
            new Thread(new StationLoader(IHeartRadioPlayback.this, station)).start();
        }
    }

    /** Determines the stream url accessed when playing a radio station stream.
     @param format containing one of the following: init, HLS, shoutcast, rtmp, pls
     @param station object containing the station details.
     */
    private String resolveStreamUrl(StreamFormat format, LiveStation station) {

        // Each case tries only the kinds that come after the given one, in the order HLS,
        // SHOUTCAST, secure RTMP, PLS. A found URL breaks out of the switch, and a missing one
        // sets INVALID and returns null, so no case falls into the next. Reaching the PLS step
        // fetches the playlist over the network.
        String playbackUrl = null;

        switch(format){
            case INIT:
            {
                if( (station.getHlsStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getHlsStream())) ){
                    playbackUrl = station.getHlsStream();
                    currentStreamFormat = StreamFormat.HLS;
                    break;
                }
                else if( (station.getShoutcastStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getShoutcastStream())) ){
                    playbackUrl = station.getShoutcastStream();
                    currentStreamFormat = StreamFormat.SHOUTCAST;
                    break;
                }
                else if ( (rtmpEnabled) && (station.getSecureRtmpStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getSecureRtmpStream())) ){
                    playbackUrl = station.getSecureRtmpStream();
                    currentStreamFormat = StreamFormat.RTMP;
                    break;
                }
                else if((station.getPlsStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getPlsStream())) ){

                    // The fetched list replaces plsUrls. Its first entry is played now, and the
                    // rest wait for the PLS case on later calls.
                    plsUrls = fetchPlaylistUrls(station.getPlsStream());
                    if(plsUrls != null && (plsUrls.size() > 0))
                        playbackUrl = plsUrls.remove(0);
                    else
                    {
                        currentStreamFormat = StreamFormat.INVALID;
                        return null;
                    }
                    currentStreamFormat = StreamFormat.PLS;
                    break;
                }
                else{
                    currentStreamFormat = StreamFormat.INVALID;
                    return null;
                }

            }

            case HLS:
            {
                if( (station.getShoutcastStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getShoutcastStream())) ){
                    playbackUrl = station.getShoutcastStream();
                    currentStreamFormat = StreamFormat.SHOUTCAST;
                    break;
                }
                else if ( (rtmpEnabled) && (station.getSecureRtmpStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getSecureRtmpStream())) ){
                    playbackUrl = station.getSecureRtmpStream();
                    currentStreamFormat = StreamFormat.RTMP;
                    break;
                }
                else if((station.getPlsStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getPlsStream())) ){

                    plsUrls = fetchPlaylistUrls(station.getPlsStream());
                    if(plsUrls != null && (plsUrls.size() > 0))
                        playbackUrl = plsUrls.remove(0);
                    else
                    {
                        currentStreamFormat = StreamFormat.INVALID;
                        return null;
                    }
                    currentStreamFormat = StreamFormat.PLS;
                    break;
                }
                else{
                    currentStreamFormat = StreamFormat.INVALID;
                    return null;
                }
            }

            case SHOUTCAST:
            {
                if ( (rtmpEnabled) && (station.getSecureRtmpStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getSecureRtmpStream())) ){
                    playbackUrl = station.getSecureRtmpStream();
                    currentStreamFormat = StreamFormat.RTMP;
                    break;
                }
                else if((station.getPlsStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getPlsStream())) ){

                    plsUrls = fetchPlaylistUrls(station.getPlsStream());

                    if(plsUrls != null && (plsUrls.size() > 0))
                        playbackUrl = plsUrls.remove(0);
                    else
                    {
                        currentStreamFormat = StreamFormat.INVALID;
                        return null;
                    }

                    currentStreamFormat = StreamFormat.PLS;
                    break;
                }
                else{
                    currentStreamFormat = StreamFormat.INVALID;
                    return null;
                }

            }

            case RTMP:
            {
                if((station.getPlsStream() != null) && !(org.apache.commons.lang3.StringUtils.isEmpty(station.getPlsStream())) ){

                    plsUrls = fetchPlaylistUrls(station.getPlsStream());

                    if(plsUrls != null && (plsUrls.size() > 0))
                        playbackUrl = plsUrls.remove(0);
                    else
                    {
                        currentStreamFormat = StreamFormat.INVALID;
                        return null;
                    }

                    currentStreamFormat = StreamFormat.PLS;
                    break;
                }
                else{
                    currentStreamFormat = StreamFormat.INVALID;
                    return null;
                }

            }

            case PLS:
            {
                // In PLS mode no new fetch happens. The next stored entry is used until the list
                // runs dry.
                if(plsUrls.size() > 0){
                    playbackUrl = plsUrls.remove(0);
                    currentStreamFormat = StreamFormat.PLS;
                    break;
                }
                else{
                    currentStreamFormat = StreamFormat.INVALID;
                    return null;
                }
            }

            default:
                playbackUrl = null;
                break;

        }

        // Without a context, null is returned even when a URL was chosen, and currentStreamFormat
        // has already moved on.
        if(appContext == null)
            return null;

        TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);

        // The carrier name and the call letters fall back to empty strings when the platform or
        // the station provides none.
        String carrierName = (tm.getNetworkOperatorName() != null) ? tm.getNetworkOperatorName() : "";
        String callSign = (station.getCallLetters() != null) ? station.getCallLetters() : "";

        if(playbackUrl != null) {

            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                // The sign token is the SHA-1 hex of sessionKey, and the time is the current
                // milliseconds. If building the URL throws one of the caught exceptions, the
                // undecorated URL is returned.
                String signToken = sha1Hex(sessionKey);
                String epochTime = String.valueOf(System.currentTimeMillis());

                playbackUrl = dataClient.buildStreamUrl(sessionKey, playbackUrl, callSign, "Android", carrierName, "4.0", String.valueOf(Build.VERSION.RELEASE), "NowPlayingLiveRadioFragment", "false", String.valueOf(station.getId()), 341, 8169, "1", signToken, "iHeartRadioPlay-FiApp", epochTime, "");
            } catch (IHeartRadioException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying Live Radio : URL = " + playbackUrl);

        return playbackUrl;
    }

    /**
     * Gets the content type and parses response header to determine charset used.
     * @param conn An instance of URLConnection.
     * @return Character set used in response body.
     */

    protected String getCharset(final URLConnection conn)
    {
        if (conn == null) {
            throw new IllegalArgumentException("URLConnection may not be null");
        }

        // Example: "audio/mpeg; charset=ISO-8859-1" yields "ISO-8859-1", and a header without a
        // charset parameter yields "UTF-8". If the parameter repeats, the last one wins.
        String charset = null;
        String contentType = conn.getContentType();
        String[] values = contentType.split(";");

        for (String value : values) {
            value = value.trim();

            if (value.toLowerCase(Locale.getDefault()).startsWith("charset=")) {
                charset = value.substring("charset=".length());
            }
        }

        if(charset == null){
            charset = "UTF-8";
        }

        return charset;
    }

    private Episode findEpisode(EpisodeDataSet episodeDataSet, StreamItems streamItem){

        // Matches the stream item's content id against the episode ids. With null inputs or no
        // match, an empty Episode is returned, so callers get a non-null value.
        if ( ( episodeDataSet != null ) && ( streamItem != null ) ) {

            int episodeId = streamItem.getItemContent().getId();

            for ( Episode ep : episodeDataSet.getEpisodes() ) {

                if ( ( ep != null ) && ( ep.getEpisodeId() == episodeId ) ) {

                    IHeartLog.logTagged("iHeartRadio", "Custom Talk : fetchEpisode Episode " + ep + "  \n\n StreamItem = " + streamItem);
                    return ep;

                }

            }

        }

        return new Episode();
    }

    private int[] getEpisodeIds(Episode[] episodes){

        // Null or empty input gives a zero-length array. It is sent to the stream request as no
        // episode ids, with a start position of 0.
        int[] episodeIds = new int[0];

        if(episodes != null){
            if(episodes.length > 0){
                episodeIds = new int[episodes.length];
                for(int i=0; i < episodes.length; i++){
                    episodeIds[i] = episodes[i].getEpisodeId();
                }
            }
        }

        return episodeIds;
    }

    /**
     * Starts episode trackIndex of a talk show. A request for the same show and start episode,
     * already playing or paused as talk, returns NO_ERROR without restarting. Otherwise the
     * previous talk stream gets SKIP when the show is the same, or STATIONCHANGE when it differs.
     * The episode list is loaded (the first 20, cached on the station), a stream for all its ids
     * replaces customTalkQueue, and the chosen item plays.
     */
    protected PlayerError playTalkStation(TalkStation talkStation, int trackIndex, final Zone zone) {

        if(talkStation != null) {

            if ( (getCurrentTalkStation() != null) && (getCurrentTalkStation().getSeedShow() == talkStation.getSeedShow()) && (getCurrentEpisode().getEpisodeId() == talkStation.getStartEpisodeId()) && ( (PlayerManager.getInstance().isPlaying(zone)) || PlayerManager.getInstance().isPaused(zone) ) && (PlayerManager.getInstance().getPlaybackSource( zone ) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK)) {

                setTalkSwitched( true );
                return PlayerError.NO_ERROR;

            }

            setTalkSwitched( false );
            // Read before the new start, so the report below matches the source being replaced.
            lastSourceType = PlayerManager.getInstance().getPlaybackSource(currentZone);

            if(lastSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_TALK){

                if ( (getCurrentTalkStation() != null) && ( talkStation.getSeedShow() == getCurrentTalkStation().getSeedShow() ) ) {
                    reportTalkStatus(TrackStatus.TRACK_STATUS_SKIP, false);
                }
                else {
                    reportTalkStatus(TrackStatus.TRACK_STATUS_STATIONCHANGE, false);
                }

            }

            setActive(true, zone);
            registerStateListener(zone);
            registerPlaybackListener(zone);

            IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying Custom Talk : showId = " + (talkStation).getSeedShow() + " name: " + talkStation.getName());

            EpisodeDataSet episodeDataSet = (talkStation).getEpisodeDataSet();

            // The first page is fetched once and stored on the station, so later calls and
            // playNext reuse it.
            if(episodeDataSet == null ){
                episodeDataSet = getEpisodes((talkStation).getSeedShow(), 20, "");
                (talkStation).setEpisodeDataSet( episodeDataSet );
            }

            int[] items = getEpisodeIds(episodeDataSet.getEpisodes());

            StreamingUrlInfo streamInfo = getPodcastStream((talkStation).getSeedShow(), items, StartMode.SONG2START, false, PlayedFrom.PLAYED_FROM_TYPE_CUSTOM_TALK.getValue());

            if((streamInfo == null) || (streamInfo.getStreamItems() == null) || (streamInfo.getStreamItems().length <= 0)) {
                return PlayerError.INVALID_URL;
            }

            if(!customTalkQueue.isEmpty()){ customTalkQueue.clear(); }

            Collections.addAll(customTalkQueue, streamInfo.getStreamItems());

            StreamItems streamItem = getCustomTalkItem(trackIndex);

            if(streamItem == null){
                IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getCustomTalk returned NULL streamItem");
                return PlayerError.INVALID_URL;

            }
            else if((streamItem.getItemContent() != null) && (streamItem.getItemContent().getDuration() < 5)){
                // Items with a duration under 5 are refused with FILE_SIZE_TOO_SMALL.
                IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : streamItem duration is < 5 ");
                return PlayerError.FILE_SIZE_TOO_SMALL;

            }

            if(streamItem.getItemContent() != null){

                ItemContent track = streamItem.getItemContent();
                String albumArtUrl = ImageUtils.getScaledImageUrl(String.valueOf((talkStation).getSeedShow()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_LARGE);
                IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying CustomRadio : Track Id = "+ track.getId() + " Url = "+ streamItem.getStreamUrl() +" and ArtistName = "+ track.getArtistName() + "Album Name = " + track.getAlbumName() + " CoverUrl = " + albumArtUrl);

                String showName = (talkStation).getName();
                String trackName = track.getTitle();
                String showAuthor = (talkStation).getName();
                String url = streamItem.getStreamUrl();

                IHeartLog.logTagged("preset", "stationName = " + showName +
                        "  talkStation.getSeedShow() = " + (talkStation).getSeedShow() +
                        "UserName = " + getUserName() +
                        " trackName = " + trackName +
                        "showName = " + showAuthor +
                        " albumName = EMPTY" +
                        " albumArtUrl = " + albumArtUrl +
                        " url = " + url);

                PlayerManager pm = PlayerManager.getInstance();
                PlayerError playerError = pm.play(url, showName, String.valueOf((talkStation).getSeedShow()), getUserName(), trackName, showAuthor, "", albumArtUrl, PlaybackSource.IHEARTRADIO_CUSTOM_TALK, zone);

                if (playerError == PlayerError.NO_ERROR) {

                    // Success records the show, the index, the episode and the item. It also
                    // clears streamReportSent so that the report at position 15 fires for this
                    // episode.
                    currentSourceType = PlaybackSource.IHEARTRADIO_CUSTOM_TALK;
                    pendingUrl = null;
                    streamReportSent = false;
                    resetSkipCount();
                    setCurrentTalkStation(talkStation);
                    setTalkIndex(trackIndex);
                    setCurrentEpisode(findEpisode(episodeDataSet, streamItem));
                    setCurrentTalkItems(streamItem);
                    setZone(zone);

                    return playerError;
                }
                else {

                    // A failed start still sends the stop report, which also stops a refresh timer
                    // left running from custom radio.
                    reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);

                    return playerError;
                }
            }

            IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getCustomTalk returned NULL streamItem");
            return PlayerError.INVALID_URL;
        }

        return PlayerError.NO_ERROR;
    }

    /**
     * Starts a custom radio station. The skip limits are cleared and the played-from value is
     * stored for later refills, and the source that played before gets its change report. A first
     * batch is requested with the seed artist and replaces the queue, and its head plays. The
     * station name gets " Radio" appended unless it has several words and the last is "Radio":
     * "Jazz" becomes "Jazz Radio", while "Smooth Jazz Radio" stays as it is.
     */
    protected PlayerError playCustomRadio(CustomRadioInfo radio, int actionSource, final Zone zone) {

        if ( ( radio != null ) && ( radio.getId() != null ) ) {

            lastSourceType = PlayerManager.getInstance().getPlaybackSource(currentZone);

            hourSkipsExhausted = false;
            daySkipsExhausted = false;

            customRadioSource = actionSource;

            if (lastSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO) {
                reportCustomRadioStatus(lastSourceType, TrackStatus.TRACK_STATUS_STATIONCHANGE);
            } else if (lastSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_TALK) {
                reportTalkStatus(TrackStatus.TRACK_STATUS_STATIONCHANGE, false);
            }

            IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying Custom Radio : Id = " + radio.getId());

            StreamingUrlInfo streamInfo = getStationStream(radio.getId(), radio.getSeedArtistId(), radio.getStartStreamReason(), false, actionSource);

            if ((streamInfo == null) || (streamInfo.getStreamItems() == null) || (streamInfo.getStreamItems().length <= 0)) {
                return PlayerError.INVALID_URL;
            }

            if (!customRadioQueue.isEmpty()) {
                customRadioQueue.clear();
            }

            Collections.addAll(customRadioQueue, streamInfo.getStreamItems());

            // The head is removed at once, so the queue keeps only the items still to come.
            StreamItems streamItem = customRadioQueue.remove(0);

            if (streamItem == null) {
                IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getCustomRadioTrack returned NULL streamItem");
                return PlayerError.INVALID_URL;

            } else if ((streamItem.getItemContent() != null) && (streamItem.getItemContent().getDuration() < 5)) {
                IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : streamItem duration is < 5 ");
                return PlayerError.FILE_SIZE_TOO_SMALL;
            }

            if (streamItem.getItemContent() == null) {
                IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getCustomRadioTrack returned NULL streamItem");
                return PlayerError.INVALID_URL;
            }

            ItemContent track = streamItem.getItemContent();
            String coverUrl = ImageUtils.getScaledImageUrl(String.valueOf(track.getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_LARGE);
            IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying CustomRadio : Track Id = " + track.getId() + " Url = " + streamItem.getStreamUrl() + " and ArtistName = " + track.getArtistName() + "Album Name = " + track.getAlbumName() + " CoverUrl = " + coverUrl);

            String stationName = radio.getName();

            String[] tokens = stationName.split(" ");

            if (tokens.length == 1 || !tokens[tokens.length - 1].contentEquals("Radio")) {
                stationName = stationName + " Radio";
                radio.setName(stationName);
            }

            String trackName = track.getTitle();
            String albumName = track.getAlbumName();
            String artistName = track.getArtistName();
            String stationId = radio.getId();
            String playbackUrl = streamItem.getStreamUrl();

            PlayerError playerError = playTrack(playbackUrl, stationName, stationId, trackName, artistName, albumName, coverUrl, PlaybackSource.IHEARTRADIO_CUSTOM_RADIO, zone);

            if (playerError == PlayerError.NO_ERROR) {

                // Listeners are registered and state is saved only after the player accepts the
                // first item.
                currentSourceType = PlaybackSource.IHEARTRADIO_CUSTOM_RADIO;
                setActive(true, zone);
                registerStateListener(zone);
                registerPlaybackListener(zone);

                setZone(zone);

                resetSkipCount();
                setCustomRadioInfo(radio);
                setCurrentStreamItems(streamItem);

                return playerError;
            }

            IHeartLog.logTagged(logTag, logPrefix + "  IHEARTRADIO Nowplaying CUSTOM_TALK :  CHECKTYPE ERROR  = " + playerError);
        }

        return PlayerError.NO_ERROR;

    }

    /**
     * Starts a playlist at startIndex, or at a random index when shuffle is requested. The start
     * item must last more than 5 and must have a URL. On success the queue is replaced by the
     * playlist's items, the current state of the other sources is cleared, and setShuffle rebuilds
     * the shuffle order around the new index. That is why playlistIndex and the queue are set
     * before setShuffle is called.
     */
    protected PlayerError playPlaylist(StreamingUrlInfo streamInfo, int startIndex, boolean shuffle, final Zone zone){
        if((streamInfo != null) && (streamInfo.getStreamItems() != null)){

            if(shuffle){
                Random r = new Random(System.nanoTime());
                startIndex = r.nextInt(streamInfo.getStreamItems().length);
            }

            if(startIndex < streamInfo.getStreamItems().length){

                StreamItems streamItem = streamInfo.getStreamItems()[startIndex];

                ItemContent itemContent = streamItem.getItemContent();

                if(itemContent == null){
                    IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying : ItemContent is NULL ");
                    return PlayerError.INVALID_URL;
                }
                else if(itemContent.getDuration() <= 5){
                    IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying : track duration is < 5 ");
                    return PlayerError.FILE_SIZE_TOO_SMALL;
                }

                IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : Track Id = " + itemContent.getId());

                String playbackUrl = streamItem.getStreamUrl();

                if(playbackUrl == null){
                    IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying : Track Url is NULL ");
                    return PlayerError.INVALID_URL;
                }

                IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : Track URL = " + playbackUrl);
                setActive(true, zone);

                String trackName= itemContent.getTitle();
                String albumName = itemContent.getAlbumName();
                String artistName = itemContent.getArtistName();
                String albumArtUrl = ImageUtils.getScaledImageUrl(String.valueOf(itemContent.getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_LARGE);

                PlayerError playerError = playTrackWithOwner(playbackUrl, streamInfo.getPlaylistName(), streamInfo.getPlaylistId(), trackName, artistName, albumName, albumArtUrl, PlaybackSource.IHEARTRADIO_PLAYLIST, streamInfo.getOwnerId(), zone);

                if (playerError == PlayerError.NO_ERROR){

                    currentSourceType = PlaybackSource.IHEARTRADIO_PLAYLIST;
                    IHeartLog.logTagged(logTag, logPrefix + "  IHEARTRADIO Nowplaying :  POSITION set to = " + startIndex );

                    setActive(true, zone);
                    registerStateListener(zone);
                    registerPlaybackListener(zone);

                    setZone(zone);

                    resetSkipCount();

                    setStreamingUrlInfo(streamInfo);
                    playlistIndex = startIndex;
                    playlistQueue.clear();
                    playlistQueue.addAll( Arrays.asList(streamInfo.getStreamItems()) );
                    setCurrentStreamItems(streamItem);
                    setCurrentEpisode( null );
                    setCustomRadioInfo( null );
                    setCurrentTalkStation( null );
                    setCurrentLiveStation( null );
                    setCurrentTrack( null );

                    // Shuffle stays on if it already was: the argument equals shuffle ||
                    // isShuffle().
                    setShuffle( shuffle ? shuffle : isShuffle() );

                    return playerError;

                } else {
                    IHeartLog.logTagged(logTag, logPrefix + "  IHEARTRADIO Nowplaying :  CHECKTYPE ERROR  = " + playerError);
                    return playerError;
                }

            }

        }

        return PlayerError.NO_ERROR;

    }

    /**
     * Enabling shuffle moves REPEAT_ONE to REPEAT_ALL when the zone plays a playlist, and rebuilds
     * the shuffle order around the current index each time. Disabling keeps the old order. The
     * setting is passed on to the player for playlists.
     */
    void setShuffle(boolean enabled) {

        if ( enabled ) {

            if ( getRepeatMode() == RepeatMode.REPEAT_ONE ) {
                setRepeatMode(RepeatMode.REPEAT_ALL);
            }

            shuffleQueue();

        }

        shuffleEnabled = enabled;
        PlayerManager.getInstance().setShuffle(PlaybackSource.IHEARTRADIO_PLAYLIST, shuffleEnabled);

    }

    private synchronized void setRepeatMode(RepeatMode mode) {

        // Ignored unless the zone returned by getZone is playing a playlist, so repeat changes
        // made elsewhere are dropped.
        if ( PlayerManager.getInstance().getPlaybackSource(getZone()) == PlaybackSource.IHEARTRADIO_PLAYLIST ) {
            repeatMode = mode;
            PlayerManager.getInstance().setRepeatMode(PlaybackSource.IHEARTRADIO_PLAYLIST, repeatMode);
        }

    }

    /**
     * false stops playback through stopPlayback, while true only adds the PlayerListener. Returns
     * true in both cases.
     */
    private boolean setActive(boolean active, final Zone zone) {

        boolean result = true;

        if ( ! active ) {
            stopPlayback(zone);
        }

        else {
            PlayerManager.getInstance().addListener((PlayerListener) this, zone);
        }

        return result;

    }

    PlayerError playTrack(String playbackURI, String stationName, String stationId, String trackName, String artistName, String albumName, String albumArtUrl, PlaybackSource playbackSource, final Zone zone) {
        // Passes ownerId 0, for which buildExtraJson still writes {"ownerId":0} for playlists.
        return playTrackWithOwner(playbackURI, stationName, stationId, trackName, artistName, albumName, albumArtUrl, playbackSource, 0, zone);
    }

    /**
     * Plays one URL with its metadata and, for playlists, the owner id as extra JSON. A null URL
     * returns INVALID_URL without calling the player. A failure on a source other than live radio
     * counts a skip; while retries remain, it advances with playNext, resets skipCount and returns
     * NO_ERROR, and otherwise it sends the stop report and a playback error. Live radio failures
     * are returned unchanged, since its callers step through the stream kinds themselves.
     */
    PlayerError playTrackWithOwner(String playbackURI, String stationName, String stationId, String trackName, String artistName, String albumName, String albumArtUrl, PlaybackSource playbackSource, long ownerId, final Zone zone) {

        PlayerError playerError = PlayerError.INVALID_URL;

        if(playbackURI != null){

            IHeartLog.logTagged("preset", " stationName = " + stationName +
                    " stationId = " + stationId +
                    " UserName = " + getUserName() +
                    " trackName = " + trackName +
                    " artistName = " + artistName +
                    " albumName = " + albumName +
                    " albumArtUrl = " + albumArtUrl +
                    " playbackURL = " + playbackURI +
                    " ownerId = " + ownerId);

            String extra = buildExtraJson(playbackSource, ownerId);

            PlayerManager pm = PlayerManager.getInstance();
            playerError = pm.play(playbackURI,stationName,stationId,getUserName(), trackName, artistName, albumName, albumArtUrl, playbackSource, extra, zone);

            if ( ( playerError != PlayerError.NO_ERROR ) && ( playbackSource != PlaybackSource.IHEARTRADIO_LIVE_RADIO ) ) {

                incrementSkipCount();

                if ( shouldRetry(zone) ) {
                    playNext( playbackSource, false, zone);
                    resetSkipCount();
                    playerError = PlayerError.NO_ERROR;
                } else {
                    reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                    PlayFiController.getInstance().reportError(zone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                }

            }

        }

        return playerError;
    }

    /**
     * Appends every id of both arrays. Null or empty arrays add nothing, and the lists must
     * already exist from initialize.
     */
    protected void addLongIds(long[] firstLongIds, long[] secondLongIds){

        if(firstLongIds != null){
            if(firstLongIds.length > 0){
                for(long id: firstLongIds){
                    this.firstLongIds.add(id);
                }
            }
        }

        if(secondLongIds != null){
            if(secondLongIds.length > 0){
                for(long id: secondLongIds){
                    this.secondLongIds.add(id);
                }
            }
        }
    }

    /**
     * RESET counts as done when the owner lookup for the station returns without errors. After any
     * successful vote the current CustomRadioInfo records it, so a custom station must be current.
     */
    protected boolean rateCustomRadioTrack(long trackId, String stationId, VoteType voteType){

        boolean success = false;

        switch ( voteType ) {

            case THUMBS_UP:
                success = dataClient.thumbsUpTrack(trackId, stationId);
                break;
            case THUMBS_DOWN:
                success = dataClient.thumbsDownTrack(trackId, stationId);
                break;
            case RESET:
                CustomRadioDataSet radioDataSet = getCustomRadioDataSetForOwner(stationId, trackId);

                if ((radioDataSet != null) && (radioDataSet.getErrors() == null)) {
                    success = true;
                }

                break;

        }

        if ( success ) {
            CustomRadioInfo customRadioInfo = getCustomRadio();
            customRadioInfo.voteOnTrack(voteType, trackId);
            setCustomRadioInfo(customRadioInfo);
        }

        return success;
    }

    /**
     * A vote on an unrated track goes to the service and moves the id into the matching list and
     * out of the other. Repeating the same vote undoes it through searchLiveRadio and removes the
     * id. RESET matches neither branch and returns false.
     */
    protected boolean rateLiveTrack(int trackId, String stationId, VoteType voteType){

        if ( voteType == VoteType.THUMBS_UP ) {

            if (!isLikedTrack(trackId)) {

                if (dataClient.thumbsUpLiveTrack(trackId, stationId)) {

                    if (dislikedTrackIds.contains(trackId)) {
                        dislikedTrackIds.remove((Integer) trackId);
                    }

                    if (!likedTrackIds.contains(trackId)) {
                        likedTrackIds.add(trackId);
                    }

                    return true;

                }


            } else {
                LiveRadioDataSet liveRadioDataSet = searchLiveRadio(String.valueOf(trackId), stationId);

                if ((liveRadioDataSet != null) && (liveRadioDataSet.getErrors() == null)) {

                    if (likedTrackIds.contains(trackId)) {
                        likedTrackIds.remove((Integer) trackId);
                    }

                    return true;

                }

            }

        }

        else if ( voteType == VoteType.THUMBS_DOWN ) {

            if (!isDislikedTrack(trackId)) {
                if (dataClient.thumbsDownLiveTrack(trackId, stationId)) {

                    if (likedTrackIds.contains(trackId)) {
                        likedTrackIds.remove((Integer) trackId);
                    }

                    if (!dislikedTrackIds.contains(trackId)) {
                        dislikedTrackIds.add(trackId);
                    }

                    return true;

                }

            } else {
                LiveRadioDataSet liveRadioDataSet = searchLiveRadio(String.valueOf(trackId), stationId);

                if ((liveRadioDataSet != null) && (liveRadioDataSet.getErrors() == null)) {

                    if (dislikedTrackIds.contains(Integer.valueOf(trackId))) {
                        dislikedTrackIds.remove((Integer) trackId);
                    }

                    return true;

                }

            }

        }

        return false;
    }

    /**
     * Appends ids without checking for duplicates; null entries are skipped.
     */
    protected void addFavorites(FavoriteStation[] favoriteStations){

        if(favoriteStations != null){
            if(favoriteStations.length > 0){
                for(FavoriteStation favoriteStation: favoriteStations){
                    if(favoriteStation != null) {
                        favoriteStationIds.add(favoriteStation.getId());
                    }
                }
            }
        }
    }

    /**
     * Toggles the favorite/liked status of an object associated to the user account.
     *
     * @param stationId assigned the desired station.
     * @param resource identifying the resource manipulated.
     * @param stationType containing the {@link FavoriteType} being edited.
     *
     * @see FavoriteType
     */
    protected boolean toggleFavorite(String stationId, String resource, final FavoriteType stationType) {

        // Whether to add or remove is decided from the local list, so a favorite missing from it
        // is treated as new. The list changes only after the service call succeeds.
        boolean success = false;

        if ( isFavorite(stationId) ) {

            success = dataClient.removeFavorite(stationId, stationType.getValue());

            if ( success ) {
                if (favoriteStationIds.contains(stationId)) {
                    favoriteStationIds.remove(stationId);
                }
            }

        } else {

            success = dataClient.addFavorite(stationId, resource, stationType.getValue());

            if ( success ) {
                if (!favoriteStationIds.contains(stationId)) {
                    favoriteStationIds.add(stationId);
                }
            }

        }

        return success;

    }

    /**
     * Returns a list of iHeartRadio Talk Stations as {@link TalkStationDataSet}.
     *
     * @param pageNum
     *
     * @throws IHeartRadioException
     * @see IHeartRadioException
     */
    protected TalkStationDataSet getTalkStations(int pageNum, boolean filter) throws IHeartRadioException {
        // Same bounded retry as getStates.
        int tries = 0;
        TalkStationDataSet talkStationDataSet = null;

        do {
            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                talkStationDataSet = dataClient.getTalkStations(pageNum, filter);
            } catch (IHeartRadioException e) {
                if((e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST) || (e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.OPERATION_TIMEDOUT)) {
                    if(tries < 5) {
                        tries++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {}
                        continue;
                    }
                }

                throw e;
            }
        } while (talkStationDataSet == null);

        return talkStationDataSet;
    }

    protected String getPlaylistKey( String playlistId, String client_resource, String playlistName, String partnerKey, String reserved, long ownerId ) {
        return dataClient.getPlaylistKey(playlistId, client_resource, playlistName, partnerKey, reserved, ownerId);
    }

    protected String getStringForOwner( String uuid, long ownerId) {
        return dataClient.getStringForOwner(uuid, ownerId);
    }

    protected CustomRadioDataSet getCustomRadioDataSetByName( String name ) {
        return dataClient.getCustomRadioDataSetByName(name);
    }

    protected MarketDataSet[] getMarkets(int startIndex, int limit, String state, String city, String userAction, String zipCode, String lastModified, String topTierFlag, boolean radiusFlag, String stationId) {
        // The subscription's country code, or "US", is sent with each market request.
        return dataClient.getMarkets(startIndex, limit, getCountryCode(), state, city, userAction, zipCode, lastModified, topTierFlag, radiusFlag, stationId);
    }

    /**
     * Makes sure currentZone is set, defaulting to ZONE_0, and registers the state listener. When
     * currentZone plays live radio with a station set, a MediaErrorRecovery worker takes over.
     * Otherwise the session is marked with a playback error and playback stops.
     */
    @Override
    public void onMediaError(final Zone zone, PlaybackSource playbackSource, MediaErrorCode mediaErrorCode) {

        IHeartLog.logButHere(logTag, logPrefix + "MEDIA ERROR OCCURRED , player has encountered an error");
        IHeartLog.logTagged(logTag, playbackLogPrefix + "Live Radio :  MEDIA ERROR  = " + mediaErrorCode.name());

        final PlayerManager pm = PlayerManager.getInstance();

        if( currentZone == null) {
            currentZone = Zone.ZONE_0;
        }

        registerStateListener(zone);

        if((pm.getPlaybackSource(currentZone) == PlaybackSource.IHEARTRADIO_LIVE_RADIO) && ( getCurrentLiveStation() != null )) {
            new Thread(new MediaErrorRecovery(IHeartRadioPlayback.this, zone, pm)).start();
        }
        else{
            IHeartRadioManager.getInstance().setSession(IHeartRadioErrorCode.IHEARTRADIO_PLAYBACK_ERROR, zone);
            setActive(false, zone);
        }
    }

    @Override
    public void onPlayerEvent(final Zone zone, PlaybackSource playbackSource, PlayerEvent playerEvent) {

        switch ( playbackSource ) {

            case IHEARTRADIO_CUSTOM_RADIO:

                switch ( playerEvent ) {

                    case END_OF_TRACK:

                        reportCustomRadioStatus(playbackSource, TrackStatus.TRACK_STATUS_DONE);

                        break;
                    case PLAY_STARTED:

                        // The first stream report goes out on each start. A switch into custom
                        // radio also reloads the station info in the background once, since
                        // lastSourceType is then set to custom radio.
                        reportStream(PlaybackSource.IHEARTRADIO_CUSTOM_RADIO, ReportStep.REPORT_STREAM_ONE);

                        if ( ( lastSourceType != PlaybackSource.IHEARTRADIO_CUSTOM_RADIO ) && ( getCustomRadio() != null ) ) {

                            lastSourceType = PlaybackSource.IHEARTRADIO_CUSTOM_RADIO;
                            fetchCustomRadioAsync(getCustomRadio().getId());

                        }

                        break;
                    case PAUSED:
                    case EXTERNAL_PAUSE:

                        // A pause is recorded only while the refresh timer is running.
                        if ( ( refreshTimer != null ) && ( refreshRunning ) ) {
                            pausedAt = System.currentTimeMillis();
                        }

                        break;
                    case RESUMED:

                        // Resuming after more than 180 seconds reloads the station info: a
                        // 200-second pause reloads and a 180-second one does not. pausedAt is
                        // cleared either way.
                        if ( ( pausedAt != 0 ) && ( ( ( System.currentTimeMillis() - pausedAt ) / 1000 ) > 180 ) && ( getCustomRadio() != null ) ) {
                            fetchCustomRadioAsync(getCustomRadio().getId());
                        }

                        pausedAt = 0;

                        break;
                    default:

                        break;

                }

                break;

            case IHEARTRADIO_LIVE_RADIO:

                // Live events are ignored until a station is current.
                if (getCurrentLiveStation() == null) {
                    return;
                }

                switch ( playerEvent ) {

                    case PAUSED:
                    case EXTERNAL_PAUSE: {

                        // Pausing drops the current track and sends station-level metadata, so the
                        // zone shows the station name and description instead of the last song.
                        String url = ImageUtils.getScaledImageUrl(String.valueOf(getCurrentLiveStation().getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_MEDIUM);

                        //reset current track to null
                        setCurrentTrack(null);

                        PlayerManager pm = PlayerManager.getInstance();

                        String stationName = getCurrentLiveStation().getName();
                        String stationId = "" + getCurrentLiveStation().getId();

                        Song tempTrack = new Song(getCurrentLiveStation().getNowPlayingUrl(), stationName, stationId, "username", stationName, getCurrentLiveStation().getDescription(), "", url);

                        pm.sendEvent(zone, 9932694, new Object[]{tempTrack, currentSourceType});

                    }
                        break;
                    case RESUMED: {

                        PlayerManager pm = PlayerManager.getInstance();

                        String stationName = getCurrentLiveStation().getName();
                        String stationId = "" + getCurrentLiveStation().getId();
                        String artistName = getCurrentLiveStation().getDescription();
                        String url = ImageUtils.getScaledImageUrl(String.valueOf(getCurrentLiveStation().getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_MEDIUM);

                        Song tempTrack = new Song(getCurrentLiveStation().getNowPlayingUrl(), stationName, stationId, "usename", stationName, artistName, "", url);

                        pm.sendEvent(zone, 9932694, new Object[]{tempTrack, currentSourceType});

                    }
                        break;
                    case PLAY_STARTED:
                        if (isSignedIn()) {
                            // The live track lookup runs only when the user is signed in, and it
                            // runs on its own thread.
                            new Thread(new LiveTrackLoader(IHeartRadioPlayback.this)).start();
                        }

                        break;
                }

                break;

            case IHEARTRADIO_CUSTOM_TALK:

                switch ( playerEvent ) {

                    case END_OF_TRACK:

                        // A DONE report is sent only when the position has passed the duration.
                        int totalDuration = PlayerManager.getInstance().getDuration(zone);
                        int currentTime = PlayerManager.getInstance().getCurrentPosition(zone);

                        if (currentTime > totalDuration) {
                            reportTalkStatus(TrackStatus.TRACK_STATUS_DONE, false);
                        }

                        break;
                    case PLAY_STARTED:

                        // Starting talk after custom radio stops the refresh timer, so no custom
                        // radio refresh keeps running.
                        if(lastSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO){stopRefreshTimer();}

                        reportStream(PlaybackSource.IHEARTRADIO_CUSTOM_TALK, ReportStep.REPORT_STREAM_ONE);
                        break;
                }

                break;
            case IHEARTRADIO_PLAYLIST:

                switch ( playerEvent ) {

                    case END_OF_TRACK:

                        // The end of a playlist track sends DONE with the last progress position,
                        // and a start sends START with offset 0.
                        reportTrackStatus(currentSourceType, TrackStatus.TRACK_STATUS_DONE);
                        break;
                    case PLAY_STARTED:

                        if (lastSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO) {
                            stopRefreshTimer();
                        }

                        reportTrackStatus(currentSourceType, TrackStatus.TRACK_STATUS_START);
                        break;

                }

        }

    }

    /**
     * Each report runs on a new thread, so the calling callback does not wait for it.
     */
    private void reportStream(PlaybackSource playbackSource, final ReportStep step) {
        new Thread(new ReportTask(IHeartRadioPlayback.this, playbackSource, step)).start();
    }

    /**
     * Sends a talk status event only when a talk item and a talk station are current, using the
     * last progress position as offset and the seed show as the station id. With finished set it
     * also clears the collections, the client session and the skip limits, and notifies listeners.
     */
    private void reportTalkStatus(final TrackStatus status, boolean finished) {
        try {
            // the call throws IHeartRadioException without declaring it
            if (false) {
                throw (IHeartRadioException) null;
            }
            if(getCurrentTalkItems() != null && getCurrentTalkStation() != null){
                reportStationEvent((int) playbackPositionSeconds, status.ordinal(), getCurrentTalkItems().getReportPayload(), String.valueOf(getCurrentTalkStation().getSeedShow()), StationType.STATION_PODCAST.ordinal(), System.currentTimeMillis());
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }

        if ( finished ) {

            clearCollections();

            dataClient.clearSession();

            hourSkipsExhausted = false;
            daySkipsExhausted = false;

            notifyStateChanged();

        }

    }

    private void reportCustomRadioStatus(final PlaybackSource playbackSource, final TrackStatus status) {
        try {
            // the call throws IHeartRadioException without declaring it
            if (false) {
                throw (IHeartRadioException) null;
            }
            // Reports only for custom radio with a station and a current item; START sends offset
            // 0.
            if(playbackSource == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO && getCustomRadio() != null && getCurrentStreamItems() != null){
                reportStationEvent( ( status == TrackStatus.TRACK_STATUS_START ) ? 0 : (int)playbackPositionSeconds, status.ordinal(), getCurrentStreamItems().getReportPayload(), getCustomRadio().getId(), StationType.STATION_RADIO.ordinal(), System.currentTimeMillis());
            }
        } catch (IHeartRadioException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackProgress(final Zone zone, PlaybackSource playbackSource, long playbackPosition, long playbackDuration) {

        // Callbacks for other sources are ignored. Custom talk sends its second report once, when
        // the position first reaches 15 or more; other sources send it on any callback whose
        // position equals exactly 15.
        if(playbackSource == currentSourceType) {
            playbackPositionSeconds = playbackPosition;
            if ( ( playbackPosition >= 15 ) && (!streamReportSent) && ( playbackSource == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) ) {
                streamReportSent = true;
                reportStream(playbackSource, ReportStep.REPORT_STREAM_TWO);
            } else if ((playbackPosition == 15) && (playbackSource != PlaybackSource.IHEARTRADIO_CUSTOM_TALK)) {
                reportStream(playbackSource, ReportStep.REPORT_STREAM_TWO);
            }
        }
    }

    protected void reportStreamStopped(ReportStep.StopReason stopReason) {

        // Stops the refresh timer when custom radio played before, and sends a talk change report
        // when talk is current.
        if((lastSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO)){
            stopRefreshTimer();
        }

        if ( ( currentZone != null ) && ( currentSourceType != null ) && ( currentSourceType == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) ) {
            reportTalkStatus(TrackStatus.TRACK_STATUS_STATIONCHANGE, false);
        }

    }

    /**
     * Restarts the given source from what is stored. Talk and custom radio advance with an
     * unforced playNext, live radio restarts the current station, and playlists restart from index
     * 0, or from a random index when shuffle is on. Returns false when nothing is stored for the
     * source.
     */
    boolean playFallback(PlaybackSource source, final Zone zone, boolean force ) {
        boolean result = false;

        if ( ( source == PlaybackSource.IHEARTRADIO_CUSTOM_TALK ) && ( currentTalkStation != null ) ) {
            result = playNext(source, false, zone);
        }

        else if ( ( source == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO ) && ( customRadioInfo != null ) ) {
            result = playNext(source, false, zone);
        }

        else if ( ( source == PlaybackSource.IHEARTRADIO_LIVE_RADIO ) && ( currentLiveStation != null ) ) {

            try {
                // the call throws IHeartRadioException without declaring it
                if (false) {
                    throw (IHeartRadioException) null;
                }
                // playLiveStation returns NO_ERROR without restarting while the station is still
                // playing or paused as live radio.
                if (PlayerError.NO_ERROR == playLiveStation(currentLiveStation, zone))
                    result = true;
            } catch (IHeartRadioException ignored) {
            }

        }

        else if ( source == PlaybackSource.IHEARTRADIO_PLAYLIST ) {

            if (getStreamingUrlInfo() != null){
                try {
                    // the call throws IHeartRadioException without declaring it
                    if (false) {
                        throw (IHeartRadioException) null;
                    }
                    if ( playPlaylist(getStreamingUrlInfo(), 0, isShuffle(), zone) == PlayerError.NO_ERROR ) {
                        result = true;
                    }
                } catch (IHeartRadioException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;

    }

    /**
     * Used by playPrevious. It needs the streaming URL info for the playlist names. A failed start
     * counts a skip and, while retries remain, steps back again with a forced playPrevious.
     */
    private boolean playPlaylistItem(PlaybackSource actionSource, int playlistIndex, StreamItems streamItem, final Zone presetZone) {

        if(streamItem == null){
            IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getPlaylistTrack returned NULL track");
            return false;
        }
        else if((streamItem.getItemContent() != null) && (streamItem.getItemContent().getDuration() < 5)){
            IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : track duration is < 5 ");
            return false;
        }

        if (streamItem.getItemContent() != null && getStreamingUrlInfo() != null) {

            String playlistName = getStreamingUrlInfo().getPlaylistName();
            String playlistId = getStreamingUrlInfo().getPlaylistId();
            long ownerId = getStreamingUrlInfo().getOwnerId();
            String trackName = streamItem.getItemContent().getTitle();
            String artistName = streamItem.getItemContent().getArtistName();
            String albumTitle = streamItem.getItemContent().getAlbumName();
            String albumCoverUrl = ImageUtils.getScaledImageUrl(String.valueOf(streamItem.getItemContent().getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_LARGE);
            IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying Playlist track : Track Id = "+ streamItem.getItemContent().getId() + " Url = "+ streamItem.getStreamUrl() +" and ArtistName = "+ artistName + "Album Name = " + albumTitle + " CoverUrl = " + albumCoverUrl);

            PlayerError playerErrorPlaylistItem = playTrackWithOwner(streamItem.getStreamUrl(), playlistName, playlistId, trackName, artistName, albumTitle, albumCoverUrl, actionSource, ownerId, presetZone);

            if(playerErrorPlaylistItem == PlayerError.NO_ERROR){
                currentSourceType = actionSource;
                resetSkipCount();
                setCurrentStreamItems(streamItem);
                setZone(presetZone);
                // playlistIndex changes only after a successful start here.
                this.playlistIndex = playlistIndex;
                return true;
            }else{
                incrementSkipCount();
                if (shouldRetry(presetZone)) {
                    return playPrevious(actionSource,true,presetZone);
                } else {
                    reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                    PlayFiController.getInstance().reportError(presetZone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                    return false;
                }
            }
        }

        return false;
    }

    private boolean playPlaylistIndex(final PlaybackSource actionSource, int nextIndex, final Zone zone) {

        // playlistIndex moves to nextIndex before the start, so after a failure the retry through
        // playNext moves past this track.
        StreamItems streamItem = playlistQueue.get(nextIndex);

        if (streamItem == null) {
            IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : getPlaylistTrack returned NULL track");
            return false;
        } else if ((streamItem.getItemContent() != null) && (streamItem.getItemContent().getDuration() < 5)) {
            IHeartLog.logTagged(logTag, logPrefix + "IHeartRadio Nowplaying : track duration is < 5 ");
            return false;
        }

        try {
            // the call throws IHeartRadioException without declaring it
            if (false) {
                throw (IHeartRadioException) null;
            }
            if (streamItem.getItemContent() != null) {

                ItemContent track = streamItem.getItemContent();

                IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying playlist track : Track Id = " + track.getId() + " Url = " + streamItem.getStreamUrl() + " and ArtistName = " + track.getArtistName() + "Album Name = " + track.getAlbumName() + " CoverUrl = " + ImageUtils.getScaledImageUrl(String.valueOf(track.getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_LARGE));

                setActive(true, zone);
                registerStateListener(zone);
                registerPlaybackListener(zone);

                this.playlistIndex = nextIndex;
            }

            // playCustomItem takes names from the custom radio when one is set. Playlist names are
            // used here because playPlaylist cleared it.
            return playCustomItem(actionSource, streamItem, streamItem.getStreamUrl(), zone);
        } catch (IHeartRadioException e) {
            if ((e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST) || (e.getIHeartRadioErrorEnum() == IHeartRadioErrorCode.OPERATION_TIMEDOUT)) {
                reportTrackStatus(currentSourceType, TrackStatus.TRACK_STATUS_DONE);
                PlayFiController.getInstance().disconnect();
                return false;
            }

            incrementSkipCount();

            if (shouldRetry(zone)) {
                return playNext(actionSource, false, zone);
            } else {
                reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                PlayFiController.getInstance().reportError(zone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                return false;
            }

        }

    }


    /** Requests the stream of a custom radio station; an error answer is thrown on as {@link IHeartRadioException}. */
    private StreamingUrlInfo getStationStream(String streamId, int seedId,  StartMode mode, boolean retry, int source) {

        try {

            // The seed id goes only with a first SONG2START request. Refills with retry set send
            // no ids, and the number of ids doubles as the start position (1 or 0).
            int[] allIds = (mode == StartMode.SONG2START && !retry) ? new int[]{seedId} : new int[]{};

            StreamingUrlInfo info = getStreamingUrl(streamId, StationType.STATION_RADIO.ordinal(), source, 5, allIds, allIds.length, mode.ordinal());

            if (info != null) {

                // An error answer is thrown as IHeartRadioException carrying its HTTP code, and a
                // null first error entry makes the method return null. Skip counters at 0 or below
                // set the exhaustion flags, which this method never clears.
                if ( ( info.getErrors() != null ) && ( info.getErrors().length > 0 ) ) {

                    Error error = info.getErrors()[0];

                    if ( error != null ) {

                        IHeartRadioException iHeartRadioException = new IHeartRadioException();
                        iHeartRadioException.setErrorEnum(error.getHttpCode());
                        throw iHeartRadioException;

                    }

                }

                else if ( ( info.getStreamItems() != null ) && ( info.getStreamItems().length > 0 ) ) {
                    if (info.getStreamSkips() != null) {

                        if ( info.getStreamSkips().getHourSkipsRemaining() <= 0 ) {
                            hourSkipsExhausted = true;
                        }

                        if ( info.getStreamSkips().getDaySkipsRemaining() <= 0 ) {
                            daySkipsExhausted = true;
                        }

                    }

                    return info;
                }

            }

            return null;
        }
        catch(Throwable thrown){
            throw sneakyThrow(thrown);
        }
    }


    /** Requests the stream of a podcast show; an error answer is thrown on as {@link IHeartRadioException}. */
    private StreamingUrlInfo getPodcastStream(int showId, int[] allIds,  StartMode mode, boolean retry, int source) {

        try {
            // Sends all the episode ids with their count as the start position and -1 as the start
            // mode. Errors and skip counters are handled as in getStationStream.
            StreamingUrlInfo info = getStreamingUrl(String.valueOf(showId), StationType.STATION_PODCAST.ordinal(), source, 5, allIds, allIds.length, -1);

            if(info != null){

                if ( ( info.getErrors() != null ) && ( info.getErrors().length > 0 ) ) {

                    Error error = info.getErrors()[0];

                    if ( error != null ) {

                        IHeartRadioException iHeartRadioException = new IHeartRadioException();
                        iHeartRadioException.setErrorEnum(error.getHttpCode());
                        throw iHeartRadioException;

                    }

                }

                else if ( ( info.getStreamItems() != null ) && ( info.getStreamItems().length > 0 ) ) {
                    if (info.getStreamSkips() != null) {

                        if ( info.getStreamSkips().getHourSkipsRemaining() <= 0 ) {
                            hourSkipsExhausted = true;
                        }

                        if ( info.getStreamSkips().getDaySkipsRemaining() <= 0 ) {
                            daySkipsExhausted = true;
                        }

                    }

                    return info;
                }

            }

            return null;
        }
        catch(Throwable thrown){
            throw sneakyThrow(thrown);
        }
    }

    private boolean playCustomItem(final PlaybackSource actionSource, StreamItems streamItem, String url, final Zone presetZone) {

        // Names come from the custom radio when one is set, otherwise from the playlist info
        // together with its owner id. A failed start counts a skip and retries with a forced
        // playNext, which for custom radio also sends a SKIP report and checks the skip limits.
        long ownerId = 0;

        String playlistId = null;
        String playlistName = null;

        if ( getCustomRadio() != null ) {
            playlistName = getCustomRadio().getName();
            playlistId = getCustomRadio().getId();
        }
        else if ( getStreamingUrlInfo() != null ) {
            playlistName = getStreamingUrlInfo().getPlaylistName();
            playlistId = getStreamingUrlInfo().getPlaylistId();
            ownerId = getStreamingUrlInfo().getOwnerId();
        }

        if (streamItem != null) {
            if(streamItem.getItemContent() != null) {
                PlayerError playerErrorPlaylistItem = playTrackWithOwner(url, playlistName, playlistId, streamItem.getItemContent().getTitle(), streamItem.getItemContent().getArtistName(), streamItem.getItemContent().getAlbumName(), ImageUtils.getScaledImageUrl(String.valueOf(streamItem.getItemContent().getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_LARGE), actionSource, ownerId, presetZone);

                if(playerErrorPlaylistItem == PlayerError.NO_ERROR){

                    currentSourceType = actionSource;

                    resetSkipCount();

                    setCurrentStreamItems(streamItem);
                    setZone(presetZone);
                    return true;
                }
                else{
                    incrementSkipCount();

                    if (shouldRetry(presetZone)) {
                        return playNext(actionSource, true, presetZone);
                    } else {
                        reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
                        PlayFiController.getInstance().reportError(presetZone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                        return false;
                    }
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Works like playLiveStation, but with no shortcut for a station already playing and no error
     * result. When no first URL can be resolved it goes straight to playNext, and when the later
     * kinds run out it does the same while shouldRetry allows.
     */
    private boolean playLiveStationItem(PlaybackSource actionSource, LiveStation liveStation, final Zone zone) {
        String playbackUrl;

        if(!plsUrls.isEmpty()) {
            plsUrls.clear();
        }

        playbackUrl = resolveStreamUrl(StreamFormat.INIT, liveStation);

        if(playbackUrl == null){
             return playNext(actionSource, false, zone);
        }

        IHeartLog.logTagged(logTag, logPrefix + "IHEARTRADIO Nowplaying Live Radio : URL = " + playbackUrl);

        IHeartLog.logTagged(logTag, playbackLogPrefix + "Live Radio : " + liveStation.getName() + ", id= " + liveStation.getId() + ", URL= " + playbackUrl + " type: " + currentStreamFormat.getValue());

        String coverUrl = ImageUtils.getScaledImageUrl(String.valueOf(liveStation.getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_MEDIUM);

        setActive(true, zone);
        registerStateListener(zone);
        registerPlaybackListener(zone);

        String stationName = liveStation.getName();
        String stationId = "" + liveStation.getId();
        String artistName = liveStation.getDescription();

        PlayerError playerError = playTrack(playbackUrl,stationName, stationId, stationName, artistName,"", coverUrl, PlaybackSource.IHEARTRADIO_LIVE_RADIO, zone);

        if (playerError == PlayerError.NO_ERROR) {

            currentSourceType = PlaybackSource.IHEARTRADIO_LIVE_RADIO;
            resetSkipCount();
            liveStation.setNowPlayingUrl(playbackUrl);
            setCurrentLiveStation(liveStation);
            setCurrentTrack(null);
            updateScanState(liveStation);
            setZone(zone);

            return true;
        }
        else{
            IHeartLog.logTagged(logTag, logPrefix + "  IHEARTRADIO Nowplaying LIVE_STATION :  CHECKTYPE ERROR  = " + playerError);
        }

        PlayerManager pm = PlayerManager.getInstance();

        do{
            String nextPlaybackUrl = resolveStreamUrl(currentStreamFormat, liveStation);
            IHeartLog.logButHere(logTag,  logPrefix + "NEXT playbackUrl: " + nextPlaybackUrl);

            IHeartLog.logTagged(logTag, playbackLogPrefix + "Live Radio : " + liveStation.getName() + ", id= " + liveStation.getId() + ", URL= " + nextPlaybackUrl + " type: " + currentStreamFormat.getValue());

            if (nextPlaybackUrl == null || currentStreamFormat == StreamFormat.INVALID) {
                if (shouldRetry(zone)) {
                    return playNext(actionSource, false, zone);
                } else {
                    return false;
                }
            }

            IHeartLog.logTagged("preset", "stationName = " + stationName +
                            " stationId = " + stationId +
                            "UserName = " + getUserName() +
                            " trackName = EMPTY" +
                            " artistName = " + artistName +
                            " albumName = EMPTY" +
                            " albumArtUrl = " + coverUrl +
                            " nextPlaybackUrl = " + nextPlaybackUrl
            );

            playerError = pm.play(nextPlaybackUrl, stationName, stationId, getUserName(), stationName, artistName, "", coverUrl, PlaybackSource.IHEARTRADIO_LIVE_RADIO, zone);

            IHeartLog.logTagged(logTag,  "============================= FORMAT ERROR = " + playerError);

            if (PlayerError.NO_ERROR == playerError) {
                IHeartLog.logButHere(logTag, logPrefix + "GREAT! playback started with :  " + nextPlaybackUrl);
                currentSourceType = PlaybackSource.IHEARTRADIO_LIVE_RADIO;
                resetSkipCount();
                plsUrls.clear();
                liveStation.setNowPlayingUrl(nextPlaybackUrl);
                setCurrentLiveStation(liveStation);
                setCurrentTrack(null);
                updateScanState(liveStation);
                setZone(zone);
                return true;

            } else {
                IHeartLog.logButHere(logTag, logPrefix + "Failed! Try next url ");
            }
        }while(currentStreamFormat != StreamFormat.INVALID);

        return false;
    }

    /**
     * Uses the show name as the artist and the show's image as album art, and relies on a current
     * talk station. A failed start counts a skip and moves on with a forced playNext, which sends
     * a SKIP report for the episode.
     */
    private boolean playTalkItem(PlaybackSource actionSource, EpisodeDataSet episodeDataSet, String stationName, String stationId, StreamItems streamItem, final Zone presetZone) {

        String url = streamItem.getStreamUrl();

        ItemContent track = streamItem.getItemContent();
        String trackName = track.getTitle();
        String artistName = track.getArtistName();
        String albumName = track.getAlbumName();

        artistName = getCurrentTalkStation().getName();
        String albumArtUrl = ImageUtils.getScaledImageUrl(String.valueOf(getCurrentTalkStation().getSeedShow()), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_LARGE);

        PlayerError playerErrorCustomItem = playTrack(url, stationName, stationId, trackName, artistName, "", albumArtUrl, actionSource, presetZone);

        if (playerErrorCustomItem == PlayerError.NO_ERROR) {

            currentSourceType = actionSource;
            pendingUrl = null;
            streamReportSent = false;
            resetSkipCount();
            setCurrentEpisode( findEpisode(episodeDataSet, streamItem) );
            setCurrentTalkItems(streamItem);
            setZone(presetZone);

            return true;

        }

        else {

            incrementSkipCount();

            if (shouldRetry(presetZone)) {
                return playNext(actionSource, true, presetZone);
            } else {
                return false;
            }

        }

    }

    /** Setup a custom listener for received events **/
    synchronized void setEventListener(StateListener listener)
    {
        eventListener = listener;
    }

    /** Refreshes the live track information while a live station is playing in the zone. */
    public void requestLiveTrack(final Zone presetZone, String stationName, String trackName_, String albumName, String coverUrl, String artistName) {

        // Nothing starts unless a live station is current and the zone is playing live radio;
        // paused zones are ignored.
        if ( ( getCurrentLiveStation() != null ) && ( PlayerManager.getInstance().isPlaying(presetZone) ) && ( PlayerManager.getInstance().getPlaybackSource(presetZone) == PlaybackSource.IHEARTRADIO_LIVE_RADIO )) {

            new Thread(new TrackReporter(IHeartRadioPlayback.this, albumName, coverUrl, trackName_, stationName, presetZone)).start();

        }

    }
    private void reportAndPlayTrack(final int trackId, final String stationId, final boolean reporting, boolean automated, Zone presetZone){

        if(trackId == 0){

            String url = ImageUtils.getScaledImageUrl(String.valueOf(getCurrentLiveStation().getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_MEDIUM);

            Track track = new Track();
            track.setTitle(stationId);
            track.setArtist("");
            track.setAlbum("");
            track.setImagePath(url);
            track.setVotingEnabled(automated);

            PlayerManager pm = PlayerManager.getInstance();

            String stationName = getCurrentLiveStation().getName();
            String stationId_ = "" + getCurrentLiveStation().getId();

            Song tempTrack = new Song(getCurrentLiveStation().getNowPlayingUrl(), stationName, stationId_, "username", stationId, "", "", url);

            setCurrentTrack(track);

            pm.sendEvent(presetZone, 9932694, new Object[]{tempTrack, currentSourceType});
        }
        else{

            TrackDataSet trackDataSet = getTrackDataSet(trackId);

            if((trackDataSet != null) &&(trackDataSet.getErrors() == null)){
                if((trackDataSet.getTracks() != null) &&(trackDataSet.getTracks().length > 0)){

                    Track selectedTrack = trackDataSet.getTracks()[0];

                    if(selectedTrack != null){

                        selectedTrack.setVotingEnabled(automated);
                        String url = ImageUtils.getScaledImageUrl(String.valueOf(selectedTrack.getTrackId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_MEDIUM);

                        PlayerManager pm = PlayerManager.getInstance();

                        String stationName = getCurrentLiveStation().getName();
                        String stationId_ = "" + getCurrentLiveStation().getId();

                        Song tempTrack = new Song(getCurrentLiveStation().getNowPlayingUrl(), stationName, stationId_, "username", selectedTrack.getTitle(), selectedTrack.getArtist(), selectedTrack.getAlbum(), url);

                        setCurrentTrack(selectedTrack);
                        pm.sendEvent(presetZone, 9932694, new Object[]{tempTrack, currentSourceType});

                    }
                }

            }
        }

    }

    protected PlayerType getPlayerType(final String playbackUrl_, final Zone presetZone) {

        // Only URLs containing ".m3u8" are reported as HLS; a .pls or RTMP URL, for example, gives
        // UNKNOWN.
        PlayerType playerType = PlayerType.UNKNOWN;

        if ( ( playbackUrl_ != null ) && ( playbackUrl_.contains(".m3u8") ) ) {
            playerType = PlayerType.HLS;
        }

        return playerType;

    }

    String getOptOutUrl() { return "https://iheart.com/optout/"; }

    String getForgotPasswordUrl() { return "http://www.iheart.com/account/forgot-password/"; }


    protected String getDomain() { return "www.iheart.com"; }

    /** Throws the given throwable without the compiler requiring it to be declared. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The constants follow the fallback order of resolveStreamUrl. INIT has an empty value and
     * only starts the search, and INVALID ends it.
     */
    enum StreamFormat {
        INIT(""), HLS("HLS"), SHOUTCAST("SHOUTCAST"), RTMP("RTMP"), PLS("PLS"), INVALID("INVALID");

        private String mVal;

        StreamFormat(String strValue) {
            this.mVal = strValue;
        }

        public String getValue() {
            return mVal;
        }
    }

}
