/*
 * Exposes the music service as one shared object. Each public method passes its arguments straight
 * to a JukeSingleton2 fetched once in the constructor, and returns that call's result or exception
 * unchanged. The first getInstance call builds the instance through the nested holder class, and
 * the constructor also fills a list with the track and radio audio sources. Beyond the service
 * reference and that list, no state is kept here, so validation and threading come from
 * JukeSingleton2. Several public methods share one service call, so changing that call changes all
 * of them.
 */
package com.solrovia.playfi.sdk.juke;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.List;

/**
 * This Singleton is a manager for accessing the instance of the JukeSingleton SDK client implementation.
 *
 */
public class JukeManager {

    /**
     * Filled in the constructor with exactly two sources, track first and radio second. getPlayers
     * returns this same list object, so any change a caller makes to it is seen here.
     */
    private final List<AudioSource> players = new ArrayList<>();
    /**
     * Final and set once from JukeSingleton2.getInstance(), so every call below reaches the same
     * service object.
     */
    private final JukeSingleton2 service;

    /**
     * Created on the first call through the holder class; the JVM initializes that class once, so
     * concurrent first callers get the same instance.
     */
    public static JukeManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Tells the service that playback began on the given zone; nothing is stored here.
     */
    public void setSource(Zone controller) {
        service.notifyPlaybackStarted(controller);
    }

    public AlbumDataSet getAlbumCharts() throws JukeException {
        return service.getAlbumCharts();
    }

    /**
     * The returned set's size() counts items across all six of its groups.
     */
    public DiscoverResultSet getDiscoverResults() throws JukeException {
        return service.getDiscoverResults();
    }

    public List<AudioSource> getPlayers() {
        return players;
    }

    /**
     * Answered from service.getQueuedTracks(); getTrackCharts is reached through getAllTracks
     * instead.
     */
    public TrackDataSet getTrackCharts() {
        return service.getQueuedTracks();
    }

    public Radio getRadio() {
        return service.getCurrentRadio();
    }

    /**
     * Uses the same service call as getCurrentTrack, so both return the same track or null.
     */
    public Track getTrack() {
        return service.getCurrentTrack();
    }

    /**
     * setPlayerState writes the value that this method reads back, through setSoundQuality.
     */
    public AudioQuality getPlayerState() {
        return service.getSoundQuality();
    }

    public RepeatMode getRepeatMode() {
        return service.getRepeatMode();
    }

    public SessionState getSessionState() {
        return service.getSubscriptionStatus();
    }

    /**
     * Passes the name to the same formatReleaseDate call that formatDate uses.
     */
    public String getSetting(String configName) {
        return service.formatReleaseDate(configName);
    }

    public String getUserId() {
        return service.getUserName();
    }

    public String getSessionToken() {
        return service.getUserDisplayName();
    }

    public boolean isLoggedIn() {
        return service.hasSavedCredentials();
    }

    public boolean isConnected() {
        return service.isPreviewPlayback();
    }

    public boolean isReady() {
        return service.isShuffleEnabled();
    }

    /**
     * Only the service is reset; the player list here keeps its two sources.
     */
    public void reset() {
        service.reset();
    }

    /**
     * Runs once, inside InstanceHolder's initializer. The order of the two adds fixes the list
     * order: index 0 holds the track source and index 1 the radio source.
     */
    private JukeManager() {
        // Intentionally private for singleton
        service = JukeSingleton2.getInstance();
        players.add(JukeTrackSource.getInstance());
        players.add(JukeRadioSource.getInstance());
    }

    public void setPlayerState(AudioQuality quality) {
        service.setSoundQuality(quality);
    }

    /**
     * getSimilarArtists calls this same service method, passing an artist id where this method
     * passes a genre id.
     */
    public ArtistDataSet getArtists(String genreId, int start, int limit) throws JukeException {
        return service.getArtists(genreId, start, limit);
    }

    public AlbumDataSet getAlbums(String artistId, int start, int limit) throws JukeException {
        return service.getAlbumsPage(artistId, start, limit);
    }

    /** The user's favourite artists (My Music). */
    public ArtistDataSet getArtists(int start, int limit) throws JukeException {
        // getFeaturedArtists reaches this same getArtistsPage call.
        return service.getArtistsPage(start, limit);
    }

    /** The user's favourite albums (My Music). */
    public AlbumDataSet getAlbums(int start, int limit) throws JukeException {
        // getNewAlbums reaches this same getAlbumsPageDefault call.
        return service.getAlbumsPageDefault(start, limit);
    }

    public AlbumDataSet getArtistAlbums(String artistId, int start, int limit, TrackSortOrder order) throws JukeException {
        return service.getAlbumsSorted(artistId, start, limit, order);
    }

    public ArtistDataSet getSimilarArtists(String artistId, int start, int limit) throws JukeException {
        return service.getArtists(artistId, start, limit);
    }

    /** The playlists the user created. */
    public PlaylistDataSet getCreatedPlaylists(int start, int limit) throws JukeException {
        // getFeaturedPlaylists uses this same getPlaylists call.
        return service.getPlaylists(start, limit);
    }

    /** The playlists the user bookmarked (favourite playlists). */
    public PlaylistDataSet getBookmarkedPlaylists(int start, int limit) throws JukeException {
        // getPlaylists(skip, limit) uses this same getPlaylistsPage call.
        return service.getPlaylistsPage(start, limit);
    }

    /** @return the track that plays, or null */
    public Track getCurrentTrack() {
        return service.getCurrentTrack();
    }

    /** Puts the tracks into the play queue; a busy player is stopped first when clear is set. */
    public PlayerError addTracks(List<Track> tracks, boolean clear) {
        // playTrackList reaches the same loadQueue call; the outcome comes back as a PlayerError,
        // with no checked exception declared.
        return service.loadQueue(tracks, clear);
    }

    /** @return the server's date (yyyy-MM-dd'T'HH:mm:ssZ) as shown to the user, or null */
    public String formatDate(String date) {
        return service.formatReleaseDate(date);
    }

    public String formatCreationTime(String date) {
        // Delegates to formatDate, so creation times and release dates are formatted the same way.
        return formatDate(date);
    }

    public void saveSearchTerm(String query, String userId) {
        // The service takes the user id first, so the two arguments swap places here.
        service.saveSearchHistory(userId, query);
    }

    public void clearSearchTerms(String userId) {
        service.clearSearchHistory(userId);
    }

    /**
     * Returns the service's LoginDataSet; saving the credentials is done separately through
     * saveCredentials.
     */
    public LoginDataSet login(String username, String password) throws JukeException {
        return service.login(username, password);
    }

    public void saveCredentials(String username, String password) {
        service.saveCredentials(username, password);
    }

    /** @return whether the track is in the user's music (the track menus ask it under this name) */
    public boolean validateToken(String token) throws JukeException {
        return service.isFavorite(token);
    }

    public void setUserToken(String token) {
        service.setUserToken(token);
    }

    public ArtistDataSet searchArtists(String query, int limit, int start) throws JukeException {
        // Passes limit before start, in the same order as this method's parameters.
        return service.getArtistsByQuery(query, limit, start);
    }

    public Album getAlbum(String id) throws JukeException {
        return service.getAlbum(id);
    }

    /**
     * JukeSearchTerm.toString returns only the term text, without the search type.
     */
    public List<JukeSearchTerm> getSearchTerms(String id) {
        return service.getSearchTerms(id);
    }

    public MusicSearchSuggestionResultDataSet getSearchSuggestions(String query) throws JukeException {
        return service.getMusicSearchSuggestions(query);
    }

    public TrackDataSet getAllTracks() throws JukeException {
        return service.getTrackCharts();
    }

    /** Takes an album out of the user's music (the album menus' removal). */
    public void removeFavorite(String id) throws JukeException {
        service.removeAlbum(id);
    }

    /** Takes a playlist's bookmark away (the playlist menus' removal). */
    public void addFavorite(String id) throws JukeException {
        service.removeFavorite(id);
    }

    /** Takes a track out of the user's music (the track menus' removal). */
    public void deleteMusicItem(String id) throws JukeException {
        service.removeFavoriteTrack(id);
    }

    public void setPlaybackListener(JukeListener listener) {
        service.setListener(listener);
    }

    public TrackDataSet searchTracksByFilter(String tabName, int skip, int limit, TrackSortOrder order) throws JukeException {
        return service.getTracksSorted(tabName, skip, limit, order);
    }

    public PlaylistDataSet getPlaylists(int skip, int limit) throws JukeException {
        return service.getPlaylistsPage(skip, limit);
    }

    public TrackDataSet getArtistTracks(String artistId, int skip, int limit) throws JukeException {
        return service.getTracksByArtist(artistId, skip, limit);
    }

    public GenreDataSet getGenres(int skip, int limit) throws JukeException {
        return service.getGenres(skip, limit);
    }

    public RadioDataSet getRadios(int skip, int limit) throws JukeException {
        return service.getRadioResults(skip, limit);
    }

    public AlbumDataSet getAlbumsByArtist(String artistid, int skip, int limit) throws JukeException {
        return service.getAlbumsByArtist(artistid, skip, limit);
    }

    /** Deletes a playlist of the user's (the playlist menus' removal). */
    public void logout(String userName) throws JukeException {
        service.deleteTrack(userName);
    }

    public PlaylistDataSet searchPlaylists(String query, int limit, int skip) throws JukeException {
        return service.getPlaylistsByQuery(query, limit, skip);
    }

    public TrackDataSet searchSongs(String query, int limit, int skip) throws JukeException {
        return service.getTracksBySearch(query, limit, skip);
    }

    public void setEventListener(EventListener eventListener) {
        service.setQueueListener(eventListener);
    }

    public ArtistDataSet getFeaturedArtists(int skip, int limit) throws JukeException {
        return service.getArtistsPage(skip, limit);
    }

    public Playlist createPlaylist(String data, String env) throws JukeException {
        return service.getPlaylist(data, env);
    }

    public TrackDataSet getNewTracks(int skip, int limit) throws JukeException {
        return service.getRecentTracks(skip, limit);
    }

    public AlbumDataSet getAlbumsByGenre(String genre, int skip, int limit) throws JukeException {
        return service.getAlbumsByQuery(genre, skip, limit);
    }

    public PlaylistEntryDataSet getPlaylistEntries(String query, int last, int records) throws JukeException {
        return service.getPlaylistEntries(query, last, records);
    }

    public PlaylistDataSet getFeaturedPlaylists(int skip, int limit) throws JukeException {
        return service.getPlaylists(skip, limit);
    }

    public void setAutoRefresh(boolean enabled) {
        service.setRepeatState(enabled);
    }

    public Playlist updatePlaylist(String data, String env) throws JukeException {
        return service.createPlaylist(data, env);
    }

    public Track getTrackById(String id) throws JukeException {
        // Fetches one track by its id, whereas getCurrentTrack takes no arguments.
        return service.getTrack(id);
    }

    /** @return whether the album is in the user's music */
    public boolean isFavorite(String id) throws JukeException {
        return service.isAvailable(id);
    }

    /** @return whether the user follows the playlist */
    public boolean isFollowing(String id) throws JukeException {
        return service.hasContent(id);
    }

    public PlayerError playTracks(List<Track> trackList, int startIndex, Zone controller, boolean playNow) {
        // Starts the list at startIndex on the given zone, and passes playNow through unchanged.
        return service.playTrackList(trackList, startIndex, controller, playNow);
    }

    /** Bookmarks a playlist (the playlist menus' add). */
    public void enqueue(String aTrackId) throws JukeException {
        service.addFavoriteTrack(aTrackId);
    }

    public PlayerError playRadio(Radio radio, Zone controller) throws JukeException {
        // Unlike playTracks, this can throw JukeException as well as return a PlayerError.
        return service.playRadio(radio, controller);
    }

    public void queueItems(Object[] env, boolean empty) {
        // Hands the array and the flag to startAsync; which element types the array must hold is
        // decided there.
        service.startAsync(env, empty);
    }

    public PlayerError playTrackList(List<Track> data, boolean play) {
        // Same loadQueue call as addTracks, with play in the place of its clear flag.
        return service.loadQueue(data, play);
    }

    public void initialize(Context context, String appId) throws JukeException {
        // Forwards the Android Context and the app id; any JukeException from the service reaches
        // the caller.
        service.initialize(context, appId);
    }

    public TrackDataSet searchTracks(String query, int limit, int skip) throws JukeException {
        return service.getTracksPage(query, limit, skip);
    }

    public AlbumDataSet searchAlbums(String query, int limit, int skip, TrackSortOrder order) throws JukeException {
        return service.getAlbumsSorted(query, limit, skip, order);
    }

    public PlaylistDataSet getPlaylistsByCategory(PlaylistCategory category, int skip, int limit) throws JukeException {
        // Chooses playlists by category through getPlaylistsByType.
        return service.getPlaylistsByType(category, skip, limit);
    }

    public AlbumDataSet getNewAlbums(int skip, int limit) throws JukeException {
        return service.getAlbumsPageDefault(skip, limit);
    }

    public Playlist getPlaylist(String data, String env) throws JukeException {
        return service.getPlaylistByName(data, env);
    }

    public void refresh() throws JukeException {
        service.logOut();
    }

    public Track[] getTracksByIds(String ids) throws JukeException {
        // Takes all the ids in one string and returns a plain array rather than a data set.
        return service.getTracksByIds(ids);
    }

    public Playlist getPlaylistForUser(String userId, JukeVisibility listType) throws JukeException {
        return service.getPlaylistSorted(userId, listType);
    }

    /**
     * Holder idiom: the instance is built when this class is first used, and only getInstance uses
     * it.
     */
    private static class InstanceHolder {
        private static final JukeManager instance = new JukeManager();
    }
}
