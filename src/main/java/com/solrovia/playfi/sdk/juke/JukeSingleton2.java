/*
 * Keeps one shared instance that signs in to the Juke service through JukeApi, stores login
 * details and sound quality in PreferenceStore, and starts audio on zones through PlayerManager.
 * Queue playback goes through PlayQueue, which is built with this object as its validator, so the
 * queue calls validate to start each song. Radio playback fetches five tracks at a time for a
 * station into trackList and moves currentIndex forward or back. It skips tracks without a URL or
 * with a parsed duration of 5 or less, and gives up after 10 counted failures. initialize must run
 * first: it sets the context, starts the API session, opens the NTP client and opens the local
 * JukeDatabase, and later preference and database calls use these. sessionLock keeps radio
 * navigation and logOut from running at the same time; listenerLock guards closing the database.
 */
package com.solrovia.playfi.sdk.juke;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.JukeHandler;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerCallback;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.validation.PlayQueue;
import com.solrovia.playfi.validation.TrackValidator;
import com.solrovia.playfi.validation.ValidationResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Singleton that wraps the Juke API and drives Juke track and radio playback.
 */
class  JukeSingleton2 extends PlayerBase implements PlayerCallback, PlayerStateListener, TrackValidator, JukeHandler {

    /**
     * Held while stopPlayback closes and nulls playerCore, so the close and the null happen
     * together.
     */
    final Object listenerLock = new Object();
    private final JukeApi jukeApi;
    /**
     * Serializes gotoNext for radio, playRadio and logOut. gotoNext calls itself again through
     * playNextTrack while still holding this lock; Java monitors are reentrant, so those nested
     * calls on the same thread do not block.
     */
    private final Object sessionLock;
    private final PlayerManager  playerManager;
    /**
     * Built with this object as validator, so every song the queue plays reaches validate in this
     * class.
     */
    private final PlayQueue playQueue;
    /**
     * Bound to the main looper, so ReleaseTask and ShutdownTask run on the main thread whichever
     * thread posts them.
     */
    private final Handler mainHandler;
    /**
     * Cached quality; null until getSoundQuality reads the stored ordinal or setSoundQuality sets
     * it.
     */
    private AudioQuality soundQuality;
    /**
     * Set by a successful login from the subscription overview, or NONE when the overview is null.
     */
    private SessionState subscriptionStatus;
    /**
     * Radio tracks fetched so far for the current station. Pages are appended, so indices stay
     * continuous. It is null until the first playRadio and is cleared by stopPlayback,
     * resetPlaybackState and each new station.
     */
    private List<Track> trackList;
    /**
     * Last page fetched for the station; its offset plus count gives the start of the next page
     * request in gotoNext.
     */
    private TrackDataSet radioTrackSet;
    /**
     * Whether the current track's playback option is a preview sample; it also picks SAMPLE or
     * SUBSCRIPTION when a playback is reported.
     */
    private boolean previewSample;

    User user;
    JukeListener listener;
    EventListener queueListener;
    boolean stopped;
    /**
     * Local database opened by initialize and closed and nulled by stopPlayback. Callers such as
     * getSearchTerms, saveSearchHistory and clearSearchHistory check it for null and then do
     * nothing or return null.
     */
    JukeDatabase playerCore;
    /**
     * Mode that was last started, JUKE_TRACK or JUKE_RADIO. The recursive gotoNext and
     * gotoPrevious calls pass it back in, and releasePlayback uses it to choose between a reset
     * and a reconnect.
     */
    PlaybackSource playbackSource;
    private Track currentTrack;

    /**
     * NTP client created and opened by initialize with a 10 second timeout; getNetworkTime uses
     * it, so initialize has to come first.
     */
    private org.apache.commons.net.ntp.NTPUDPClient httpClient;
    /**
     * Index into trackList in radio mode, or the queue index copied from playQueue in queue mode;
     * resetPlaybackState sets it to -1.
     */
    private int currentIndex;
    /**
     * Set only by initialize while it is still null, and set back to null by stopPlayback, so the
     * next initialize takes the new context.
     */
    private Context  context;
    /**
     * Station now playing. While it is non-null, retryPlayback plays the station again, and the
     * radio paths read its name and id for the player metadata.
     */
    private Radio currentRadio;
    private static final String TAG = "Juke";
    /**
     * Client identifier handed to jukeApi.initialize together with an account id in initialize, or
     * with a token in validateToken.
     */
    private static final String JUKE_CLIENT_ID = "ilUwquoFBpNpagmdJdwhYKJb6ZGT-AuYenhocvHvw8BCDmmn3-mLxMjd3q-aiZGgN1QalsuRnr6IC*AowHoO4-@@";
    /**
     * Zone of the last started playback; getController falls back to the active zone while this is
     * null.
     */
    private Zone controller;
    /**
     * Consecutive failed attempts to start a radio track. startPlayback sets it back to 0 after
     * each successful start, and so does a new station; canRetry stops the retrying once it
     * reaches 10.
     */
    private int retryCount;

    protected void notifyPlaybackStarted(Zone controller){
        // Sends event 391749 to the zone with this instance as the only argument; initialize and
        // releasePlayback(true, ...) both call it.
        playerManager.sendEvent(controller, 391749, new Object[]{this});
    }

    synchronized void setListener(JukeListener listener) {
        this.listener = listener;
    }

    /**
     * playTrackList fires this listener once after a successful start and then drops it, so it has
     * to be set again before each use.
     */
    synchronized void setQueueListener(EventListener listener) {
        this.queueListener = listener;
    }

    /**
     * Gets the timestamp from an NTP server
     *
     * @return the timestamp in milliseconds, or the device time if no server answered
     */
    final long getNetworkTime()
    {
        // Zero means no server has answered yet, and the loop condition stops at the first nonzero
        // time.
        long netTime = 0L ;
        // Servers are tried in order. If the first one throws an IOException, that is logged and
        // the second is asked; once one returns a time, the rest are not contacted.
        for (int i = 0; i < JukeConstants.ntpServers.length && netTime == 0L; i++)
        {
            String ntpServer = JukeConstants.ntpServers[i];
            try
            {
                // A name that cannot be resolved throws UnknownHostException, which is an
                // IOException, so it is caught like a failed request.
                InetAddress timeServer = InetAddress.getByName(ntpServer);
                // Takes the transmit timestamp of the reply and converts it to epoch milliseconds.
                netTime = httpClient.getTime(timeServer).getMessage().getTransmitTimeStamp().getTime();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // When every server failed, the device clock is used instead, so the caller gets a time in
        // every case.
        if (netTime == 0L)
            netTime = new Date().getTime();
        return netTime;
    }

    private JukeSingleton2() {
        // Only SingletonHolder calls this constructor, so each field here is created once per
        // process.
        sessionLock = new Object();
        jukeApi = new JukeApi();
        playerManager = PlayerManager.getInstance();
        playQueue = new PlayQueue(TAG, this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    static JukeSingleton2 getInstance() {
        // The holder class is loaded on the first call, and the JVM's class initialization makes
        // the creation thread-safe without explicit locking.
        return JukeSingleton2.SingletonHolder.instance;
    }

    /*Instance holder.*/
    private static class SingletonHolder {
        private static final JukeSingleton2 instance = new JukeSingleton2();
    }

    /* Stops the Juke player: posts a state update, closes the Juke database,
    *  clears the track list and drops the context.
    * */
    @Override
    public void stopPlayback() {
        // The flag is set and the state update posted before the database closes, so the posted
        // task does not wait on listenerLock.
        stopped = true;
        postStateUpdate();
        // Close the Juke database.
        synchronized (listenerLock) {
            // The null check lets stopPlayback run twice. Afterwards, the calls that need the
            // database return null or do nothing until initialize opens it again.
            if (this.playerCore != null) {
                this.playerCore.close();
                this.playerCore = null;
            }
        }

        if (trackList != null) {
            trackList.clear();
        }
        // Clearing the context makes the next initialize adopt its context and start the API
        // session again.
        context = null;
    }


    @Override
    public boolean gotoPrevious(PlaybackSource source, boolean previous, Zone controller) {
        boolean success = false;
        // Queue mode: at the first song, previous reports END_OF_PLAY_QUEUE and playback wraps to
        // the last song; for example, with 4 songs at index 0 it plays index 3.
        if(source == PlaybackSource.JUKE_TRACK) {
            ValidationResult  result = playQueue.previous(controller);
            if(result == ValidationResult.END_OF_PLAY_QUEUE) {
                result = playQueue.playAt(playQueue.getAllSongs().size() - 1, controller);
            }

            // Any other result, including a failed wrap-around, leaves success false.
            if(result ==  ValidationResult.NO_ERROR) {
                success = true;
            }

        } else if(source == PlaybackSource.JUKE_RADIO) {
            // Radio mode: with a null or empty track list nothing is played and false is returned.
            if(trackList != null && trackList.size() > 0) {
                int nextIndex = this.currentIndex;
                // With previous set, the index steps back one and is clamped at 0; without it the
                // current track is restarted. For example, at index 0 a previous request replays
                // track 0.
                if (previous) {
                    nextIndex--;
                    if (nextIndex < 0) {
                        nextIndex = 0;
                    }
                }
                final Track track = trackList.get(nextIndex);
                // playTrackAt handles missing and short tracks itself by stepping back again.
                if (playTrackAt(nextIndex, track, controller)) {
                    success = true;
                }
            }
        }
        return success;
    }

    @Override
    public void onPlaybackComplete() {
        // Posts ShutdownTask to the main thread when a track ends.
        postQueueUpdate();
    }

    /* Moves to the next track of the play queue, or of the current radio station.
    *  Radio tracks are fetched page by page; missing or too short tracks are skipped
    *  until the retry limit is reached.
    * */
    @Override
    public boolean gotoNext(PlaybackSource source, boolean manual, Zone controller) {
        boolean success = false;
        if(source == PlaybackSource.JUKE_TRACK) {
            // Queue mode hands the manual flag to the queue, which picks the next song and
            // validates it.
            ValidationResult  result = playQueue.next(manual, controller);
            if(result ==  ValidationResult.NO_ERROR) {
                success = true;
            }
        } else if(source == PlaybackSource.JUKE_RADIO) {
            // The lock is held across the network fetch and the playback start, so a second radio
            // call waits until this step is finished.
            synchronized (sessionLock) {
                if (getCurrentRadio() != null) {
                    int nextIndex;
                    try {
                        JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE gotoNext RADIO : Radio Id = " + getCurrentRadio().getId());

                        // playRadio sets both radioTrackSet and trackList on success; until then
                        // radio next only logs and returns false.
                        if(radioTrackSet != null && trackList != null && trackList.size() > 0) {
                            // The next track is already fetched. For example, with 5 tracks at
                            // index 3 it plays index 4; at index 4 the size check fails and the
                            // next page is requested.
                            if (trackList.size() > currentIndex + 1) {
                                final Track track = trackList.get(currentIndex + 1);
                                nextIndex = currentIndex + 1;

                                if(track != null) {
                                    // A track with no duration string is played without a length
                                    // check; a track whose parsed duration is 5 or less falls
                                    // through to the skip below.
                                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getDuration())) {
                                        long duration = TimeFormatter.parseDuration(track.getDuration());
                                        if(duration > 5L) {
                                            // playNextTrack does its own retry counting, so its
                                            // result is returned directly.
                                            return playNextTrack(manual, nextIndex, track, controller);
                                        }
                                    } else {
                                        return playNextTrack(manual, nextIndex, track, controller);
                                    }
                                }

                                //Skip a missing or too short track.
                                incrementRetryCount();
                                // canRetry releases playback and returns false after 10 counted
                                // failures; otherwise the recursive call uses the stored
                                // playbackSource and treats the step as not manual.
                                if (canRetry(controller)) {
                                    success = gotoNext(playbackSource, false, controller);
                                }
                            } else {
                                // The next page starts right after the last one, with the station
                                // id as the query and a page size of 5. For example, offset 0 and
                                // count 5 ask for tracks from 5.
                                final TrackDataSet radioSet = getTracksByQuery(getCurrentRadio().getId(), radioTrackSet.getOffset() + radioTrackSet.getCount(), 5);
                                if(radioSet != null && radioSet.getTracks() != null && radioSet.getTracks().length > 0) {
                                    radioTrackSet = null;
                                    radioTrackSet = radioSet;
                                     // New tracks are appended, so the first one lands at
                                     // currentIndex + 1, which is the slot read just below.
                                     trackList.addAll(Arrays.asList(radioSet.getTracks()));

                                    final Track track = trackList.get(currentIndex + 1);
                                    nextIndex = currentIndex + 1;

                                    if(track != null) {
                                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getDuration())) {
                                            long duration = TimeFormatter.parseDuration(track.getDuration());
                                            if(duration > 5L) {
                                                return playNextTrack(manual, nextIndex, track, controller);
                                            }
                                        } else {
                                            return playNextTrack(manual, nextIndex, track, controller);
                                        }
                                    }

                                    //Skip a missing or too short track.
                                    incrementRetryCount();
                                    if (canRetry(controller)) {
                                        success = gotoNext(playbackSource, false, controller);
                                    }
                                } else {
                                    // An empty or failed page ends radio next with false and no
                                    // retry.
                                    JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE gotoNext RADIO : getting trackList as NULL ");
                                }
                            }

                        } else {
                            JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE gotoNext RADIO : getting trackList as NULL ");
                        }
                    } catch (JukeException e) {
                        // A JukeException from the page fetch is only logged, and gotoNext returns
                        // false.
                        e.printStackTrace();
                    }
                } else {
                    JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE gotoNext RADIO : getting NowplayingRadio as NULL ");
                }
            }
        }
        return success;
    }

    private ValidationResult toPlayerResult(PlayerError error) {

        // Maps by position only: the PlayerError at ordinal n becomes the ValidationResult at n,
        // and INVALID_METADATA is used when ValidationResult has fewer constants. The mapping
        // holds only while both enums list matching outcomes in the same order.
        int ordinal = error.ordinal();
        ValidationResult[] values = ValidationResult.values();
        return values.length > ordinal ? values[ordinal] : ValidationResult.INVALID_METADATA;
    }

    private PlayerError toPlayerError(ValidationResult result) {

        // The reverse positional mapping, with INVALID_METADATA as fallback when PlayerError is
        // shorter.
        int ordinal = result.ordinal();
        PlayerError[] values = PlayerError.values();
        return values.length > ordinal ? values[ordinal] : PlayerError.INVALID_METADATA;
    }


    Radio getCurrentRadio() {
        return currentRadio;
    }

    AlbumDataSet getAlbumCharts() throws JukeException{
        // Passes playerCore, which is null before initialize and after stopPlayback.
        return jukeApi.getAlbumCharts(playerCore);
    }

    AlbumDataSet getAlbumsSorted(String accountId, int offset, int count, TrackSortOrder sortOrder)throws JukeException{
        return jukeApi.getAlbumsSorted(accountId, offset, count, sortOrder);
    }

    SimpleSubscriptionContractOverview getSubscriptionOverview() throws JukeException{
        return jukeApi.getSubscriptionOverview();
    }

    TrackDataSet getQueuedTracks() {
        // Builds a snapshot of the queue's songs as a TrackDataSet.
        Track[] juke = null ;

        TrackDataSet result = new TrackDataSet();

        final List< Song> playQueueList = playQueue.getSongs();
        // The array is sized to every queued song, but only Track instances are stored. Other
        // songs leave trailing null slots; for example, 3 songs with one non-Track give [t1, t2,
        // null] with size and count 3.
        juke = new Track[playQueueList.size()];
        int index = 0;
        for(final Song song : playQueueList) {
            if(song instanceof Track) {
                juke[index++] = (Track) song;
            }
        }

        result.setTracks(juke);
        result.setSize(juke.length);
        result.setCount(juke.length);
        return result;
    }

    List<JukeSearchTerm> getSearchTerms(final String query) {
        if (playerCore != null) {
            return playerCore.getSearchTerms(query);
        }

        // Null here means the local database is not open.
        return null;
    }

    TrackPlaybackOption getPlaybackOption(String trackId, int quality) throws JukeException {
        return jukeApi.getPlaybackOption(trackId, quality);
    }

    AlbumDataSet getAlbumsByArtist(final String artistID, int placement, int pageSize) throws JukeException {
        return jukeApi.getAlbumsByArtist(artistID, placement, pageSize);
    }

    Playlist createPlaylist(String playlistName, String version) throws JukeException {
        return jukeApi.createPlaylist(playlistName, version);
    }

    AlbumDataSet getAlbumsByQuery(final String query, int placement, int pageSize) throws JukeException {
        return jukeApi.getAlbumsByQuery(query, placement, pageSize);
    }

    AlbumDataSet getAlbumsPage(String accountId, int offset, int pageSize) throws JukeException{
        return jukeApi.getAlbumsPage(accountId, offset, pageSize);
    }

    AlbumDataSet getAlbumsPageDefault(int offset, int pageSize) throws JukeException {
        return jukeApi.getAlbumsPageDefault(offset, pageSize, playerCore);
    }

    Album getAlbum(String albumId) throws JukeException{
        return jukeApi.getAlbum(albumId);
    }

    ArtistDataSet getArtists(String accountId, int offset, int pageSize) throws JukeException{
        return jukeApi.getArtists(accountId, offset, pageSize);
    }

    ArtistDataSet getArtistsByQuery(final String query, int placement, int pageSize) throws JukeException {
        return jukeApi.getArtistsByQuery(query, placement, pageSize);
    }

    ArtistDataSet getArtistsPage(int offset, int pageSize) throws JukeException{
        return jukeApi.getArtistsPage(offset, pageSize, playerCore);
    }

    String getUserDisplayName() {
        // Returns a single space rather than null when nobody is logged in; this value is sent as
        // the user name in playerManager.play.
        return user == null ? " " : user.getUserPrivateName();
    }

    String getUserName() {
        return user == null ? " " : user.getUserName();
    }

    TrackDataSet getTracksPage(String accountId, int offset, int pageSize) throws JukeException {
        return jukeApi.getTracksPage(accountId, offset, pageSize, playerCore);
    }

    TrackDataSet getTracksSorted(String accountId, int offset, int pageSize, TrackSortOrder sortOrder) throws JukeException {
        return jukeApi.getTracksSorted(accountId, offset, pageSize, sortOrder);
    }

    TrackDataSet getTracksByArtist(final String artistID, int placement, int pageSize) throws JukeException {
        return jukeApi.getTracksByArtist(artistID, placement, pageSize);
    }

    PlaylistDataSet getPlaylists(int offset, int pageSize) throws JukeException {
        return jukeApi.getPlaylists(offset, pageSize, playerCore);
    }

    PlaylistDataSet getPlaylistsPage(int offset, int pageSize) throws JukeException {
        return jukeApi.getPlaylistsPage(offset, pageSize, playerCore);
    }

    PlaylistDataSet getPlaylistsByQuery(final String query, int placement, int pageSize) throws JukeException {
        return jukeApi.getPlaylistsByQuery(query, placement, pageSize);
    }

    Track[] getTracksByIds(final String query) throws JukeException {
        return jukeApi.getTracksByIds(query);
    }

    GenreDataSet getGenres(int offset, int count) throws JukeException{
        return jukeApi.getGenres(offset, count);
    }

    PlaylistEntryDataSet getPlaylistEntries(String playlistId, int placement, int pageSize) throws JukeException {
        return jukeApi.getPlaylistEntries(playlistId, placement, pageSize, playerCore);
    }

    TrackDataSet getRecentTracks(int offset, int count) throws  JukeException{
        return jukeApi.getRecentTracks(offset, count, playerCore);
    }

    /**
     * Returns complete set of trackCharts meta data.
     *
     * @return {@link TrackDataSet}
     * @throws JukeException
     *
     */
    TrackDataSet getTrackCharts() throws JukeException {
        return jukeApi.getTrackCharts();
    }

    Playlist getPlaylistByName(String playlistName, String version) throws JukeException {
        return jukeApi.getPlaylistByName(playlistName, version);
    }

    Playlist getPlaylist(String accountId, String version) throws JukeException {
        return jukeApi.getPlaylist(accountId, version);
    }

    Playlist getPlaylistSorted(String accountId, JukeVisibility visibility) throws JukeException{
        return jukeApi.getPlaylistSorted(accountId, visibility);
    }

    Track getTrack(String accountId) throws JukeException{
        return jukeApi.getTrack(accountId);
    }

    TrackDataSet getTracksByQuery(final String trackQuery, int placement, int pageSize) throws JukeException {
        return jukeApi.getTracksByQuery(trackQuery, placement, pageSize);
    }

    TrackDataSet getTracksBySearch(final String trackQuery, int placement, int pageSize) throws JukeException {
        return jukeApi.getTracksBySearch(trackQuery, placement, pageSize);
    }

    boolean hasContent(String accountId) throws JukeException{
        return jukeApi.hasContent(accountId);
    }

    void deleteTrack(final String accountID) throws JukeException{
        jukeApi.deleteTrack(accountID);
    }

    void addFavoriteTrack(String accountId) throws JukeException {
        jukeApi.addFavoriteTrack(accountId);
    }

    void removeFavoriteTrack(String accountId) throws JukeException {
        jukeApi.removeFavoriteTrack(accountId);
    }

    void removeFavorite(String accountId) throws JukeException{
        jukeApi.removeFavorite(accountId);
    }

    void removeAlbum(String accountId) throws JukeException {
        jukeApi.removeAlbum(accountId);
    }

    boolean isFavorite(String trackId) throws JukeException{
        return jukeApi.isFavorite(trackId);
    }

    PlaylistDataSet getPlaylistsByType(PlaylistCategory playlistType, int placement, int pageSize) throws JukeException {
        return jukeApi.getPlaylistsByType(playlistType, placement, pageSize);
    }

    DiscoverResultSet getDiscoverResults() throws JukeException{
        // Four requests run one after another; the first JukeException aborts the method and
        // discards the parts already fetched.
        final DiscoverResultSet searchResult = new DiscoverResultSet();

        //Get Mix Tapes In the Spotlight.
        final PlaylistDataSet mixTapesPlaylistResultSet = getPlaylistsByType(PlaylistCategory.PROMOTED, 0, 3);
        searchResult.setMixTapesPlaylistResultSet(mixTapesPlaylistResultSet);

        //Get Album Charts
        final AlbumDataSet albumChartsResultSet = getAlbumCharts();
        searchResult.setAlbumChartsResultSet(albumChartsResultSet);

        //Get Track Charts
        final TrackDataSet trackChartsResultSet = getTrackCharts();
        searchResult.setTrackChartsResultSet(trackChartsResultSet);

        //Get Available radios
        final RadioDataSet radioResultSet = getRadioResults(0, 3);
        searchResult.setRadioResultSet(radioResultSet);

        return searchResult;
    }

    RadioDataSet getRadioResults(final int placement, final int pageSize) throws JukeException{
        return jukeApi.getRadioResults(placement, pageSize);
    }

    void savePlaybackSettings(final String isrc, final String playerName, final int seconds, final String currentTrackID, final String previousTrackID) throws JukeException{
        jukeApi.savePlaybackSettings(isrc, playerName, seconds, currentTrackID, previousTrackID);
    }

    MusicSearchSuggestionResultDataSet getMusicSearchSuggestions(final String searchString) throws JukeException{
        return jukeApi.getMusicSearchSuggestions(searchString);
    }

    void saveSearchHistory(final String playerName, final String query) {
        if(playerCore != null) {
            // The write runs on a new thread so the caller does not wait; nothing is saved while
            // the database is closed.
            new Thread(new SearchHistoryTask(this, playerName, query)).start();
        }
    }

    void clearSearchHistory(String playerName) {
        if (playerCore != null) {
            playerCore.clearSearchHistory(playerName);
        }
    }

    boolean hasSavedCredentials() {
        // True only with a logged-in user, a context and both stored strings non-empty.
        if (user == null) {
            return false;
        }
        if (context != null) {
            final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            final String userName = preferenceStore.getString("juke_username", "");
            final String password = preferenceStore.getString("juke_password", "");

            return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
        }

        return false;
    }

    /** Keeps the user's name and password for the next sign-in, as login does. */
    void saveCredentials(final String userName, final String password) {
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        preferenceStore.putString("juke_username", userName);
        preferenceStore.putString("juke_password", password);
    }

    /** Keeps the token of a session that the app got from elsewhere. */
    void setUserToken(final String token) {
        PreferenceStore.getInstance(context).putString("juke_token", token);
    }

    /** @return true if the service accepts the token: a session started with it reads the subscription. */
    boolean validateToken(final String token) throws JukeException {
        // Starts a new API session with the token in place of the previous one; a JukeException
        // from the overview call passes to the caller.
        jukeApi.initialize(JUKE_CLIENT_ID, token);
        return getSubscriptionOverview() != null;
    }

    /** Signs out; an error of the service is only logged, the local session is dropped anyway. */
    void reset() {
        try {
            // Catches only JukeException, so the method returns normally after a service error.
            logOut();
        } catch (JukeException e) {
            JukeLog.log("sdk.juke", "reset: " + e.getErrorEnum());
        }
    }

    // Broadcasts a log out caused by an expired refresh token.
    void notifyRefreshTokenExpired() {
        final Intent intent = new Intent("com.solrovia.playfi.juke.log_out");
        intent.putExtra("refresh_token_expired", true);
        // LocalBroadcastManager delivers only inside this app's process, to receivers registered
        // for this action.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the stored user name and hands the stored password back through passwordRef; either
     * one is null when nothing is stored.
     */
    String loadSavedPassword(final AtomicReference<String> passwordRef) {
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        final String userName = preferenceStore.getString("juke_username", null);
        final String password = preferenceStore.getString("juke_password", null);
        passwordRef.set(password);
        return userName;
    }

    void logOut() throws JukeException {
        synchronized (sessionLock) {
            // The service logout runs first; if it throws, the exception leaves before the stored
            // credentials, the user or the database are touched.
            jukeApi.logOut();
            final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            // Stores null for both keys rather than removing them, so hasSavedCredentials reads
            // them as empty afterwards.
            preferenceStore.putString("juke_username", null);
            preferenceStore.putString("juke_password", null);
            this.user = null;
            if (playerCore != null) {
                playerCore.resetDatabase();
            }

            // notify
            postQueueUpdate();
            // The queue is reset without a zone, and then event 9932693 goes to the current
            // controller, the same event resetPlaybackState sends.
            playQueue.reset((Zone)null);
            playerManager.sendEvent(getController(), 9932693, new Object[0]);
        }
    }

    void setSoundQuality(final AudioQuality soundQuality) {
        // Stores the ordinal as a string, for example "2" for the third constant, which
        // getSoundQuality parses back.
        PreferenceStore.getInstance(context).putString("com.solrovia.playfi.sdk.juke.sound_quality", String.valueOf(soundQuality.ordinal()));
        this.soundQuality = soundQuality;
    }

    SessionState getSubscriptionStatus() {
        return subscriptionStatus;
    }

    boolean isPreviewPlayback() {
        return this.previewSample;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * Returns whether the player of the given zone is busy.
     **/
    @Override
    public boolean  isBusy(Zone controller) {
        // A zone counts as busy while it is playing or still buffering.
        return playerManager.isPlaying(controller) || playerManager.isBuffering(controller);
    }

    private void incrementRetryCount() {
        retryCount++;
    }

    private void postStateUpdate() {
        // Runs ReleaseTask on the main thread; stopPlayback uses it.
        mainHandler.post(new ReleaseTask(this));
    }

    private void postQueueUpdate() {
        // Runs ShutdownTask on the main thread after a track completes and on logout.
        mainHandler.post(new ShutdownTask(this));
    }

    /*
    * Sends the device language (ISO 2-character language code) to the Juke API
    * as the accepted language.
    * */
    void updateAcceptLanguage() throws JukeException {
        // Locale.getLanguage gives the lowercase language code of the default locale, such as "en"
        // for English.
        final String DESIGNATED_LANGUAGE = Locale.getDefault().getLanguage();
        JukeLog.log("sdk.juke","PlayFiJukeSingleton -  setAcceptLanguage : " +DESIGNATED_LANGUAGE);
        jukeApi.setAcceptLanguage(DESIGNATED_LANGUAGE);
    }

    boolean isAvailable(String accountID) throws JukeException{
        return jukeApi.isAvailable(accountID);
    }

    /**
     * Initializes the Juke SDK
     *
     * @param context the application context
     * @throws JukeException
     */
    void initialize(final Context context, String accountId) throws JukeException {

        //Report initialize/resume as Juke view entry.
        JukeLog.log("sdk.juke", "PlayFiJukeSingleton - reporting Juke entry ");
        final PlayFiController playFiController = PlayFiController.getInstance();
        // Reports a view entry with the package name (null without a context) and the name of the
        // active zone.
        playFiController.reportEvent("Juke", "entry", null == context ? null : context.getPackageName(), playFiController.getZoneName(playFiController.getActiveZone()));

        // Sends the playback-started event to the active zone before any state is set up.
        this.notifyPlaybackStarted(playFiController.getActiveZone());
        // Only the first call after construction or after stopPlayback keeps the context and
        // starts the API session with accountId; later calls skip both.
        if(this.context == null) {
            this.context = context;
            this.jukeApi.initialize(JUKE_CLIENT_ID, accountId);
        }
        // A new NTP client is created on each call; a SocketException from open is only logged.
        httpClient = new org.apache.commons.net.ntp.NTPUDPClient();
        httpClient.setDefaultTimeout(10000);
        try {
            httpClient.open();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if(playerCore == null) {
            // The database uses the context passed to this call, even when an older context is
            // kept above.
            playerCore = new JukeDatabase(context);
            playerCore.openDatabase();
        }

        // Runs last, so a JukeException here reaches the caller after the context, NTP client and
        // database are already set up.
        updateAcceptLanguage();
    }

    /**
     * Logs in using username and password.
     *
     * @param username
     * @param password
     * @return {@link LoginDataSet}
     * @throws JukeException
     */
    LoginDataSet login(String username, String password) throws  JukeException {
        final LoginDataSet resultSet = jukeApi.login(username, password);
        // Only the success code changes state. Any other result is returned unchanged, with no
        // user, stored credentials or notification.
        if(resultSet != null && resultSet.getResultCode() == ResultCode.AUTH_RESULT_CODE_SUCCESS) {
            user = resultSet.getUser();
            // Credentials are stored before the subscription request, so they stay stored even
            // when that request throws.
            final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            preferenceStore.putString("juke_username", username);
            preferenceStore.putString("juke_password", password);
            final SimpleSubscriptionContractOverview subscriptionOverview = getSubscriptionOverview();
            if (subscriptionOverview != null) {
                this.subscriptionStatus = subscriptionOverview.getStatus();
            } else{
                this.subscriptionStatus = SessionState.NONE;
            }
            final Zone controller = PlayFiController.getInstance().getActiveZone();
            // Hands the same credentials to the player manager for the active zone under the
            // JUKE_TRACK source, then notifies listeners of the login.
            PlayerManager.getInstance().setCredentials(controller, username, password, PlaybackSource.JUKE_TRACK);
            this.notifyLogin(PlaybackSource.JUKE_TRACK);
        }
        return resultSet;
    }


    PlayerError playRadio(Radio radio, Zone  controller) throws JukeException {
        if(radio != null) {
            synchronized (sessionLock) {
                // When the same station is already playing or buffering as radio on this zone, the
                // call succeeds at once without restarting it.
                if (getCurrentRadio() != null && radio.getId().equals(getCurrentRadio().getId())
                    && (playerManager.isPlaying(controller) || playerManager.isBuffering(controller)) &&
                        (playerManager.getPlaybackSource(controller) == PlaybackSource.JUKE_RADIO)) {
                    return PlayerError.NO_ERROR;
                }
                // Sends the playback-started event before any tracks are fetched.
                releasePlayback(true, controller);
                JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE Nowplaying RADIO : Radio Id = " + radio.getId());
                // Fetches the first page, offset 0 and five tracks, using the station id as the
                // query.
                final TrackDataSet radioSet = getTracksByQuery(radio.getId(), 0, 5);
                if(radioSet != null) {
                    if(radioSet.getTracks() != null && radioSet.getTracks().length > 0) {
                        // The list is reused and cleared, and it is filled before it is known
                        // whether the first track will play.
                        if (trackList == null) {
                            trackList = new ArrayList<>();
                        } else {
                            trackList.clear();
                        }
                         trackList.addAll(Arrays.asList(radioSet.getTracks()));

                         // Only the first track is tried; unlike gotoNext, a short or unplayable
                         // first track fails the call instead of skipping ahead.
                         final Track track = radioSet.getTracks()[0];
                        if(track != null) {
                            if (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getDuration())) {
                                long duration = TimeFormatter.parseDuration(track.getDuration());
                                // Same threshold as radio next: a parsed duration of 5 or less
                                // returns FILE_SIZE_TOO_SMALL.
                                if(duration > 5L) {
                                    // The playback option is requested at the stored quality,
                                    // passed as its ordinal.
                                    final TrackPlaybackOption trackPlaybackOption = getPlaybackOption(track.getId(), this.getSoundQuality().ordinal());
                                    if(null != trackPlaybackOption) {
                                        final String url = trackPlaybackOption.getUrl();
                                        if(null != url) {
                                            // A second playback-started event is sent right before
                                            // the stream starts.
                                            releasePlayback(true,controller);
                                            final String name = radio.getName();
                                            final String trackName = track.getTitle();
                                            final String albumName = track.getAlbumName();
                                            final String artistName = track.getArtistName();
                                            final String coverArtUrl = track.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);
                                            // The station name and id are used as the container
                                            // name and id shown for the stream.
                                            final PlayerError error =  startPlayback(url, name, radio.getId(), trackName, artistName, albumName, coverArtUrl, PlaybackSource.JUKE_RADIO, controller);
                                            if(error == PlayerError.NO_ERROR) {
                                                final SubmitActionType actionType = trackPlaybackOption.isPreviewSample() ? SubmitActionType.SAMPLE : SubmitActionType.SUBSCRIPTION;
                                                reportPlayback(track.getId(), url, actionType, track.getDuration());

                                                // Station state is committed only after a successful
                                                // start; on failure the previous station, index and
                                                // track stay, though trackList already holds the new
                                                // page.
                                                this.radioTrackSet = radioSet;
                                                this.playbackSource = PlaybackSource.JUKE_RADIO;
                                                resetRetryCount();
                                                this.currentRadio = radio;
                                                this.currentIndex = 0;
                                                this.currentTrack = track;
                                                this.setController(controller);
                                                this.previewSample = trackPlaybackOption.isPreviewSample();
                                            }
                                            return error;
                                        } else {
                                            return PlayerError.INVALID_URL;
                                        }
                                    } else {
                                        //Get TrackPlaybackOption returned null
                                        return PlayerError.INVALID_URL;
                                    }

                                } else {
                                    JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE Nowplaying : track duration is < 5 ");
                                    return PlayerError.FILE_SIZE_TOO_SMALL;
                                }
                            } else {
                                // A track with no duration string goes through the same start
                                // steps without the length check.
                                final TrackPlaybackOption trackPlaybackOption = getPlaybackOption(track.getId(), this.getSoundQuality().ordinal());
                                if(null != trackPlaybackOption) {
                                    final String url = trackPlaybackOption.getUrl();
                                    if(null != url) {
                                        releasePlayback(true,controller);
                                        final String name = radio.getName();
                                        final String trackName = track.getTitle();
                                        final String albumName = track.getAlbumName();
                                        final String artistName = track.getArtistName();
                                        final String coverArtUrl = track.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);
                                        final PlayerError error =  startPlayback(url, name, radio.getId(), trackName, artistName, albumName, coverArtUrl, PlaybackSource.JUKE_RADIO, controller);

                                        if(error == PlayerError.NO_ERROR) {
                                            final SubmitActionType actionType = trackPlaybackOption.isPreviewSample() ? SubmitActionType.SAMPLE : SubmitActionType.SUBSCRIPTION;
                                            reportPlayback(track.getId(), url, actionType, track.getDuration());

                                            this.radioTrackSet = radioSet;
                                            this.playbackSource = PlaybackSource.JUKE_RADIO;
                                            resetRetryCount();
                                            this.currentRadio = radio;
                                            this.currentIndex = 0;
                                            this.currentTrack = track;
                                            this.setController(controller);
                                            this.previewSample = trackPlaybackOption.isPreviewSample();
                                        }
                                        return error;
                                    } else {
                                        return PlayerError.INVALID_URL;
                                    }
                                } else {
                                    //Get TrackPlaybackOption returned null
                                    return PlayerError.INVALID_URL;
                                }
                            }

                        } else {
                            JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE Nowplaying : getTracksDetails returned NULL ");
                            // A null first track is reported as INVALID_URL.
                            return PlayerError.INVALID_URL;
                        }
                    } else {
                        JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE Nowplaying RADIO : Radio trackList is NULL  ");
                        // A page with no tracks is reported as INVALID_METADATA.
                        return PlayerError.INVALID_METADATA;
                    }
                }  else {
                    //Radio tracks could not be fetched
                    return PlayerError.INVALID_URL;
                }
            }
        } else {
            // A null station is rejected before any lock or request.
            return PlayerError.INVALID_METADATA;
        }
    }

    PlayerError playTrackList(final List<Track> trackList, int startIndex, Zone controller, boolean shuffleEnable) {
        final List<Song> songs = new ArrayList<>();
        // Copies the tracks into a Song list because the queue works on Songs.
        songs.addAll(trackList);
        // The queue starts at startIndex and calls validate to play the song there.
        final ValidationResult result = playQueue.play(songs, startIndex, controller);
        final PlayerError playerError = toPlayerError(result);
        if(playerError == PlayerError.NO_ERROR)  {
            if(queueListener != null) {
                // The queue listener fires once and is then dropped.
                queueListener.onEvent();
                queueListener = null;
            }
            if(shuffleEnable) {
                // Shuffle is only switched on here; a false flag leaves the queue's current
                // shuffle setting as it was.
                playQueue.setShuffleEnabled(true);
            }
            this.stopped = true;
            // Marks queue mode so gotoNext, retryPlayback and releasePlayback take the track
            // branch.
            this.playbackSource = PlaybackSource.JUKE_TRACK;
            setController(controller);
        }
        return playerError;
    }

    /**
     * Loads the given tracks into the play queue and broadcasts when they are loaded.
     *
     * @param  trackList the tracks to queue
     * @param  clearPlayback whether a busy player is stopped and the queue reset first
     * @return the result of loading the queue
     */
    PlayerError loadQueue(final List<Track> trackList, boolean clearPlayback) {
        final List<Song> songs = new ArrayList<>();

        if(clearPlayback){
            // With clearPlayback and a busy zone, validation is finished and the queue reset
            // before the new tracks load; an idle zone keeps its queue.
            if(isBusy(getController())){
                onValidationFinish(getController());
                playQueue.reset(getController());
            }
        }

        songs.addAll(trackList);
        // load fills the queue without starting playback, unlike playTrackList.
        ValidationResult result =  playQueue.load(songs, getController());
        if(result == ValidationResult.NO_ERROR) {
            if(context != null) {
                // Listeners learn of the load only when a context is set.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.solrovia.playfi.sdk.juke.now_playing_queue_queue_tracks_loaded"));
            }
        }
        return toPlayerError(result);
    }

    /**
     * Starts the download of the given items on a background thread.
     */
    void startAsync(Object[] arguments, boolean playAll) {
        // Starts AlbumArtistTrackDownloader with this instance and the arguments on a new thread
        // and returns at once.
        new Thread(new AlbumArtistTrackDownloader(this, arguments)).start();
    }

    AudioQuality getSoundQuality() {
        if(soundQuality == null) {
            final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            // Without a stored value, LOW's ordinal is the default; the string is parsed back to
            // an index into AudioQuality.values().
            final String sSoundQuality = preferenceStore.getString("com.solrovia.playfi.sdk.juke.sound_quality", String.valueOf(AudioQuality.LOW.ordinal()));
            this.soundQuality = AudioQuality.values()[Integer.valueOf(sSoundQuality)];
        }
        return soundQuality;
    }

    protected Zone getController() {
        // Falls back to the active zone until some playback has stored a controller.
        return controller == null ? PlayFiController.getInstance().getActiveZone() : controller;
    }

    private boolean isHostResolutionError(JukeException e) {
        // playNextTrack uses this to leave host-resolution failures uncounted and not retried.
        return e.getErrorEnum() == JukeErrorCode.COULD_NOT_RESOLVE_HOST;
    }

    String formatReleaseDate(String date) {
        // Parses an ISO-like timestamp with a numeric offset, such as "2015-03-09T12:00:00+0000",
        // and formats it as "03/09/2015" in the device time zone. Near midnight the printed day
        // can therefore differ from the day in the input.
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String newDate = null;
        try {
            if(org.apache.commons.lang3.StringUtils.isNotEmpty(date)) {
                Date oldDate = oldFormat.parse(date);
                SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy");
                newDate = newFormat.format(oldDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null for an empty input or a string that fails to parse.
        return newDate;
    }

    /*
    * Gets the repeat mode of the play queue.
    * */
    @Override
    public RepeatMode getRepeatMode() {
        return playQueue.getRepeatMode();
    }

    @Override
    public boolean isShuffleEnabled() {
        return playQueue.isShuffleEnabled();
    }

    /**
     * Turns shuffle on or off; turning it on changes repeat one to repeat all.
     */
    void setRepeatState(boolean state){
        // Shuffle goes to the queue first, so the index copied next is the queue's index after the
        // change.
        playQueue.setShuffleEnabled(state);
        setCurrentIndex(playQueue.getCurrentIndex());
        // The player manager gets the new shuffle state for the JUKE_TRACK source.
        playerManager.setShuffle(PlaybackSource.JUKE_TRACK, state);
        if(state && playQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
            playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
        }
    }

    /**
     * Toggle the repeat mode.
     */
    @Override
    public void toggleRepeatMode() {
        // Cycles OFF to ALL to ONE and back to OFF.
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ALL:
                playQueue.setRepeatMode(RepeatMode.REPEAT_ONE);
                // Entering repeat one turns shuffle off; setRepeatState(false) leaves the repeat
                // mode alone because it only changes the mode when shuffle turns on.
                if(isShuffleEnabled()){
                    setRepeatState(false);
                }
                break;
            case REPEAT_ONE:
                playQueue.setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
        }
        // The player manager is told the final mode after any shuffle change.
        playerManager.setRepeatMode(PlaybackSource.JUKE_TRACK, getRepeatMode());
    }

    public void toggleShuffle() {
        setRepeatState(!isShuffleEnabled());
    }

    @Override
    public boolean isDurationValid(Zone controller) {
        // Only queue playback counts as having a valid duration; radio on the zone gives false.
        return playerManager.getPlaybackSource(controller) == PlaybackSource.JUKE_TRACK;
    }

    /**
     * Restarts playback for the given source. For tracks the play queue is restarted;
     * when a radio station is current, that station is played again.
     *
     * @param playbackSource source for the scheduled track/service
     * @param forward        passed on to the play queue
     * @param controller     the target controller (zone).
     * @return boolean {@code true} if playback was restarted.
     */
    @Override
    public boolean retryPlayback(PlaybackSource playbackSource, Zone controller, boolean forward) {
        boolean success = false;

        switch (playbackSource) {
            case JUKE_TRACK:
                // The queue is restarted only when queue mode was the last one started.
                if (this.playbackSource == PlaybackSource.JUKE_TRACK) {
                    final ValidationResult result = playQueue.restart(forward, controller);
                    success = ValidationResult.NO_ERROR == result;
                }
                break;

            case JUKE_RADIO:
                // Radio does nothing here and falls through to the station replay below.
                break;
            default:
                // Any other source returns false at once.
                return false;
        }

        // A current radio station is played again for either source.
        if (this.currentRadio != null) {
            try {
                final PlayerError playerResult = playRadio(this.currentRadio, controller);
                return PlayerError.NO_ERROR == playerResult;
            } catch (JukeException e) {
                // A JukeException from the replay is logged, and the queue result is returned.
                e.printStackTrace();
            }
        }

        return success;
    }

    @Override
    public PlaybackAction getPreviousPlayerState(PlaybackSource playbackSource, Zone zoneManager) {

        PlaybackAction playerNextCommand;

        switch (playbackSource) {
            case JUKE_TRACK:
                // Queue mode disables previous only at queue index 0.
                playerNextCommand = playQueue.getCurrentIndex()!=0 ? PlaybackPolicy.ENABLED : PlaybackPolicy.PREVIOUS_DISABLED;
                break;

            case JUKE_RADIO:
                // Radio at index 0 offers restart only, which matches gotoPrevious clamping the
                // index at 0.
                playerNextCommand  = getCurrentIndex() == 0? PlaybackPolicy.RESTART_ONLY: PlaybackPolicy.ENABLED;
                break;

            default:
                playerNextCommand  = PlaybackPolicy.PREVIOUS_DISABLED;
        }

        return playerNextCommand;
    }

    @Override
    public PlaybackAction getNextPlayerState(PlaybackSource playbackSource, boolean userInitiated, Zone zoneManager) {

        PlaybackAction playerNextCommand;

        switch (playbackSource) {
            case JUKE_TRACK:
                int totalTrackSize = playQueue.getSongs().size();
                // Next is disabled only on the last song without repeat all. For example, with 4
                // songs at index 3 it is disabled under repeat off or repeat one and enabled under
                // repeat all.
                playerNextCommand = playQueue.getCurrentIndex()==totalTrackSize-1 && getRepeatMode()!= RepeatMode.REPEAT_ALL ? PlaybackPolicy.NEXT_DISABLED : PlaybackPolicy.ENABLED;
                break;

            case JUKE_RADIO:
            default:
                // Radio always allows next, because gotoNext can fetch another page.
                playerNextCommand  = PlaybackPolicy.ENABLED;
        }
        return playerNextCommand;
    }

    @Override
    public void onValidationFinish(Zone controller) {
        playerManager.handleValidationFinish(controller);
    }

    @Override
    public void onValidationError(Zone controller) {
        playerManager.handleValidationError(controller);
    }

    @Override
    public void onValidationStart(Zone controller) {
        playerManager.handleValidationStart(controller);
    }

    @Override
    public void onPlaybackError(Zone controller, PlaybackSource playbackSource, MediaErrorCode mediaErrorCode) {
            // Clean up the current playback after a media error.
            releasePlayback(false, controller);
    }


    /**
     * Takes over the player when {@code userInitiated} is true, otherwise resets the Juke playback state.
     */
    private void releasePlayback(boolean userInitiated, Zone controller) {

        if(!userInitiated) {

            // In queue mode the now-playing state is cleared on the calling thread.
            if(this.playbackSource == PlaybackSource.JUKE_TRACK) {
                resetPlaybackState(controller);
            } else {
                // Any other mode starts ReconnectTask for the zone on a new thread.
                new Thread(new ReconnectTask(this, controller)).start();
            }
        } else {
            // With user intent nothing is reset; the playback-started event goes to the zone.
            notifyPlaybackStarted(controller);
        }
    }

    private boolean canRetry(Zone controller) {
         // At 10 or more counted failures, playback is released and no further retry happens; the
         // count itself is not reset here.
         if(retryCount >= 10) {
             releasePlayback(false, controller);
             return false;
         }
        return true;
    }

    /*
    * Clears the now playing data, the radio track list and the current track and radio,
    * then notifies the player manager.
    **/
    void resetPlaybackState(Zone controller) {
        // Metadata is cleared for the stored controller, while the event and validation finish go
        // to the zone passed in.
        playerManager.updateMetadata(null, null, null, null,null,playbackSource, getController());
        if(null != this.trackList) {
            this.trackList.clear();
        }
        this.currentTrack = null;
        this.currentRadio = null;
        // -1 marks no current track; radioTrackSet and playbackSource are left as they are.
        this.currentIndex = -1;
        playerManager.sendEvent(controller, 9932693, new Object[0]);
        playerManager.handleValidationFinish(controller);
    }

    private void resetRetryCount() {
        this.retryCount = 0;
    }

    private boolean playNextTrack(boolean userInitiated, int index, final Track track, Zone controller) {
        boolean success = false;
        // The index is stored before any check, so after a failed track the recursive gotoNext
        // moves on from this position.
        this.currentIndex = index;
        // Repeats the gotoNext length rule: a null track, or one with a parsed duration of 5 or
        // less, counts as a failure and is skipped.
        if(track == null || (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getDuration()) && TimeFormatter.parseDuration(track.getDuration()) <= 5L)) {
            incrementRetryCount();
            if(canRetry(controller)) {
                success = gotoNext(playbackSource, userInitiated, controller);
            }
            return success;
        }
        try {
            final TrackPlaybackOption trackPlaybackOption = getPlaybackOption(track.getId(), this.getSoundQuality().ordinal());
            if(null != trackPlaybackOption) {
                final String url = (trackPlaybackOption).getUrl();
                if(null != url) {
                    final String trackName = track.getTitle();
                    // Reads the station name and id, so a current station has to be set when this
                    // runs.
                    final String radioName = currentRadio.getName();
                    final String radioID = currentRadio.getId();
                    final String coverArtUrl = track.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);
                    // Unlike playTrackAt, no playback-started event is sent before the start.
                    PlayerError playerError = startPlayback(url, radioName, radioID, trackName, track.getArtistName(), track.getAlbumName(), coverArtUrl, playbackSource, controller);

                    // On success startPlayback has already reset retryCount, so the chain of skips
                    // ends here.
                    if(playerError == PlayerError.NO_ERROR) {
                        currentTrack = track;
                        previewSample = trackPlaybackOption.isPreviewSample();
                        return true;
                    } else{
                        incrementRetryCount();
                        if(canRetry(controller)) {
                            success = gotoNext(playbackSource, userInitiated, controller);
                        }
                    }
                } else {
                    incrementRetryCount();
                    if(canRetry(controller)) {
                        success = gotoNext(playbackSource, userInitiated, controller);
                    }
                }
            } else {
                incrementRetryCount();
                if(canRetry(controller)) {
                    success = gotoNext(playbackSource, userInitiated, controller);
                }
            }
        } catch (JukeException e) {
            // A host-resolution failure is neither counted nor retried, and the method returns
            // false.
            if(!isHostResolutionError(e)) {
                incrementRetryCount();
                if(canRetry(controller)) {
                    success = gotoNext(playbackSource, userInitiated, controller);
                }
            }

        } catch (Exception e) {
            // Any other exception is logged, and false is returned.
            e.printStackTrace();
        }
        return success;
    }

    private boolean playTrackAt(int index, final Track track, Zone controller) {

        boolean success = false;

        this.currentIndex = index;

        // A null track counts as a failure and steps back again with previous set.
        if(track == null) {
            incrementRetryCount();
            if(canRetry(controller)) {
                return this.gotoPrevious(playbackSource, true, controller);
            } else {
                return false;
            }
        } else {

            if(org.apache.commons.lang3.StringUtils.isNotEmpty(track.getDuration())) {

                long duration = TimeFormatter.parseDuration(track.getDuration());
                // A short track steps back without counting a retry.
                if(duration <= 5L) {
                    return this.gotoPrevious(playbackSource, true, controller);
                }
            }
        }
        try {
            final TrackPlaybackOption trackPlaybackOption = getPlaybackOption(track.getId(), this.getSoundQuality().ordinal());
            if(null != trackPlaybackOption) {
                final String url = (trackPlaybackOption).getUrl();
                if(null != url) {
                    // Sends the playback-started event before the stream starts.
                    releasePlayback(true, controller);

                    final String trackName = track.getTitle();
                    final String radioName = currentRadio.getName();
                    final String radioID = currentRadio.getId();
                    final String coverArtUrl = track.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);
                    PlayerError playerError = startPlayback(url, radioName, radioID, trackName, track.getArtistName(), track.getAlbumName(), coverArtUrl, playbackSource, controller);

                    // A failed start returns false without retrying.
                    if(playerError == PlayerError.NO_ERROR) {
                        currentTrack = track;
                        previewSample = trackPlaybackOption.isPreviewSample();
                        success = true;
                    }
                } else {
                    incrementRetryCount();
                    if(canRetry(controller)) {
                        return this.gotoPrevious(playbackSource, true, controller);
                    }
                }
            } else {
                incrementRetryCount();
                if(canRetry(controller)) {
                    return this.gotoPrevious(playbackSource, true, controller);
                }
            }
        } catch (JukeException e) {
            // A JukeException is logged, and false is returned.
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public boolean isFormatValid(Zone controller) {
       return playerManager.isFormatValid(controller);
    }

    @Override
    public int getErrorCode(Zone controller) {
        return playerManager.getElapsedTime(controller);
    }

    @Override
    public ValidationResult validate(Song song, Zone controller) {
        // INVALID_URL is the result for non-Track songs and for a failed playback-option request.
        ValidationResult validationResult = ValidationResult.INVALID_URL;
        if(song instanceof Track) {

            final Track track = (Track)song;
            String duration = track.getDuration();
            if(org.apache.commons.lang3.StringUtils.isNotEmpty(duration)) {
                long durationInSeconds = TimeFormatter.parseDuration(duration);
                // The queue path accepts parsed durations above 3, while the radio paths need more
                // than 5; for example, a duration of 4 plays here but is skipped on radio.
                if(durationInSeconds > 3L) {
                    final TrackPlaybackOption trackPlaybackOption;
                    try {
                        trackPlaybackOption = getPlaybackOption(track.getId(), this.getSoundQuality().ordinal());
                    } catch (JukeException e) {
                        e.printStackTrace();
                        return validationResult;
                    }
                    if(null != trackPlaybackOption) {
                        final String url = (trackPlaybackOption).getUrl();
                        final String trackName = track.getTitle();
                        final String artistName = track.getArtistName();
                        final String albumName = track.getAlbumName();
                        final String coverArtUrl = track.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);
                        // The content type comes from the track's description when it is not
                        // blank, otherwise NO_CONTENT.
                        final ContentType serviceContentType = org.apache.commons.lang3.StringUtils.isNotBlank(track.getServiceContentTypeEnumDescription())? ContentType.fromValue(track.getServiceContentTypeEnumDescription()) : ContentType.NO_CONTENT;
                        JukeLog.log("sdk.juke", "Track name : " +trackName+ " : Container name : "+track.getContainerName()+" : Container ID : "+track.getContainerId()+" : ServiceContentTypeEnum : "+track.getServiceContentTypeEnumDescription());
                        // Calls the player manager directly with the container name and id and the
                        // content type, so retryCount is not touched on this path.
                        PlayerError error = playerManager.play(url, track.getContainerName(), track.getContainerId(), getUserName(), trackName, artistName , albumName, coverArtUrl, PlaybackSource.JUKE_TRACK, serviceContentType ,controller);
                        if(error == PlayerError.NO_ERROR) {
                            // The playback-started event is sent only after the stream has
                            // started, the reverse order of the radio paths.
                            releasePlayback(true, controller);
                            final SubmitActionType actionType = trackPlaybackOption.isPreviewSample() ? SubmitActionType.SAMPLE : SubmitActionType.SUBSCRIPTION;
                            reportPlayback(track.getId(), url, actionType, track.getDuration());

                            this.stopped = true;
                            this.currentTrack = track;
                            // The index is taken from the queue, and clearing currentRadio leaves
                            // radio mode so retryPlayback no longer replays a station.
                            this.currentIndex = playQueue.getCurrentIndex();
                            this.currentRadio = null;
                            this.setController(controller);
                            this.previewSample = trackPlaybackOption.isPreviewSample();
                        }
                        // The player result is turned into a ValidationResult by ordinal position.
                        return toPlayerResult(error);


                    } else {
                        //Get TrackPlaybackOption returned null
                        return validationResult;
                    }

                } else {
                    // A parsed duration of 3 or less is reported as FILE_SIZE_TOO_SMALL.
                    JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE Nowplaying : track duration is < 5 ");
                    return ValidationResult.FILE_SIZE_TOO_SMALL;
                }

            } else {
                // A queue track with no duration string is rejected, unlike the radio paths, which
                // play such tracks.
                JukeLog.log("sdk.juke", "PlayFiJukeSingleton - JUKE Nowplaying : track duration is < 5 ");
                return ValidationResult.FILE_SIZE_TOO_SMALL;
            }

        } else {
            return validationResult;
        }



    }

    @Override
    public String getPassword(String token, PlaybackSource playbackSource) {

        String password = null;
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // Returns the stored password only when the token equals the stored user name; otherwise
        // null.
        if(preferenceStore.getString("juke_username", "").equals(token)) {
            password = preferenceStore.getString("juke_password", null);
        }

        return password;
    }

    private void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    private void setController(Zone controller) {
        this.controller = controller;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    Track getCurrentTrack() {
        return currentTrack;
    }

    private PlayerError startPlayback(String url, String playerName, String containerId, String trackName, String artistName, String trackAlbumName,String coverArtUrl, PlaybackSource playbackSource, Zone controller) {
        // A null URL is rejected before the player is called.
        if (null == url) {
            return PlayerError.INVALID_URL;
        }
        PlayerError error = null;
        // The user name argument is a single space when nobody is logged in.
        error = playerManager.play(url, playerName, containerId, getUserName(), trackName, artistName, trackAlbumName, coverArtUrl, playbackSource,controller);
        if (error != PlayerError.NO_ERROR) {
            return error;
        }
        // Each successful start clears the radio failure count.
        resetRetryCount();
        return PlayerError.NO_ERROR;

    }

    //Reports the start of a playback on a background thread.
    private void reportPlayback(String trackId, String playbackUrl, SubmitActionType actionType, String duration) {

        // The playback is reported by PendingSubmitTask on a new thread; the caller does not wait
        // for it or see its result.
        final PendingSubmitTask reportSubmit = new PendingSubmitTask(this, trackId, playbackUrl, duration, actionType);

        Thread mThread = new Thread(reportSubmit);
        mThread.start();
    }

}
