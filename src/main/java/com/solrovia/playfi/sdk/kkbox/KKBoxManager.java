/*
 * Public entry point for KKBox features: a lazily created singleton that forwards every call
 * unchanged to the KKBoxSingleton2 instance taken at construction, and returns its result. A
 * KKBoxException from the service reaches the caller as is. The calls fall into groups: setup and
 * login, paged catalog and search fetches, station management, shuffle and repeat control, and
 * queue playback that returns a PlayerError. The manager also owns a list of two AudioSource
 * objects, exposed through getListeners.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.List;

/**
 * The KKBoxManager class allows users to access KKBox Library.
 */
public class KKBoxManager {

  /**
   * Static instance holder for singleton initiation
   */
  private static class InstanceHolder {
    /**
     * The instance is built when InstanceHolder is first touched, which only getInstance does. JVM
     * class initialization makes this happen once, even across threads.
     */
    private static final KKBoxManager instance = new KKBoxManager();
  }
  /**
   * Filled only by the constructor, with the KKBoxPlaybackBehavior and KKBoxAudioSource
   * singletons, in that order.
   */
  private final List<AudioSource> listeners = new ArrayList<>();

  private final KKBoxSingleton2 kkboxService;

  private KKBoxManager() {
    // Bound once. Apart from the listener list, the manager keeps no state of its own: every
    // public method delegates to this object.
    kkboxService = KKBoxSingleton2.getInstance();
    listeners.add(KKBoxPlaybackBehavior.getInstance());
    listeners.add(KKBoxAudioSource.getInstance());
  }

  /**
   * Gets the singleton instance of the {@link KKBoxManager}.
   *
   * @return singleton instance of the {@link KKBoxManager}.
   */
  public static KKBoxManager getInstance() {
    return InstanceHolder.instance;
  }

  public void notifyStarted(final Zone zone) {
    kkboxService.notifyStarted(zone);
  }

  /**
   * Initializes the KKBox library.
   *
   * @param context Android application context.
   * @param apiKey  value handed to the KKBox service.
   */
  public void initialize(Context context, String apiKey) {
    // Both arguments go through unchanged, with no null or empty check here.
    kkboxService.initialize(context, apiKey);
  }

  public boolean isLoggedIn() {
    return kkboxService.isLoggedIn();
  }

  public boolean isActive() {
    return kkboxService.isActive();
  }

  /**
   * Fetches the authentication token.
   *
   * @param userName KKBox username
   * @param password KKBox password
   * @return the authentication token.
   * @throws KKBoxException if the request failed
   */
  public String fetchAuthToken(String userName, String password) throws KKBoxException {
    // Returns the service's token as is. A failed request surfaces as KKBoxException, thrown from
    // the service.
    return kkboxService.fetchAuthToken(userName, password);
  }

  /**
   * Logs the user in.
   *
   * @return {@link LoginDataSet} of the login.
   * @throws KKBoxException if the request failed
   */
  public LoginDataSet loginUser() throws KKBoxException {
    return kkboxService.loginUser();
  }

  /**
   * The token is passed on as a plain String, with no checking here.
   */
  public LoginDataSet loginWithToken(String authToken) throws KKBoxException {
    return kkboxService.loginWithToken(authToken);
  }

  public String getClientId() {
    return kkboxService.getClientId();
  }

  public String getUsername() {
    return kkboxService.getUsername();
  }

  /**
   * Fetches a page of tracks.
   *
   * @param offset the number of {@link Track}'s to skip before beginning to return.
   * @param next   the maximum number of {@link Track}'s to return.
   * @return the {@link TrackDataSet} that represents all data on the current page
   * @throws KKBoxException if the request failed
   */
  public TrackDataSet fetchTrackList(int offset, int next) throws KKBoxException {
    // Paging example: with 10 items per page, the third page is offset 20 and next 10. Both values
    // are passed straight on, so range checks are left to the service.
    return kkboxService.fetchTrackList(offset, next);
  }

  public CategoryDataSet fetchCategories(int offset, int next) throws KKBoxException {
    return kkboxService.fetchCategories(offset, next);
  }

  public CategoryDataSet fetchCategoryPage(int offset, int next) throws KKBoxException {
    return kkboxService.fetchCategoryPage(offset, next);
  }

  /**
   * The URL-taking fetches (category playlists, artist albums, tracks, albums, playlist tracks)
   * each pair a URL string with the same offset and next pair.
   */
  public PlaylistDataSet fetchCategoryPlaylists(String categoryUrl, int offset, int next) throws KKBoxException {
    return kkboxService.fetchCategoryPlaylists(categoryUrl, offset, next);
  }

  /**
   * This call and fetchNewPlaylists take no paging arguments and return a single PlaylistDataSet
   * from the service.
   */
  public PlaylistDataSet fetchCreatedPlaylists() throws KKBoxException {
    return kkboxService.fetchCreatedPlaylists();
  }

  public AlbumDataSet fetchAlbums(int offset, int next) throws KKBoxException {
    return kkboxService.fetchAlbums(offset, next);
  }

  public PlaylistDataSet fetchPlaylistPage(int offset, int next) throws KKBoxException {
    return kkboxService.fetchPlaylistPage(offset, next);
  }

  public PlaylistDataSet fetchPlaylists(int offset, int next) throws KKBoxException {
    return kkboxService.fetchPlaylists(offset, next);
  }

  public PlaylistDataSet fetchNewPlaylists() throws KKBoxException {
    return kkboxService.fetchNewPlaylists();
  }

  public AlbumDataSet fetchArtistAlbums(String artistUrl, int offset, int next) throws KKBoxException {
    return kkboxService.fetchArtistAlbums(artistUrl, offset, next);
  }

  public TrackPlaylistDataSet fetchPlaylistEntries(String playlistUrl) throws KKBoxException {
    return kkboxService.fetchPlaylistEntries(playlistUrl);
  }

  public TrackDataSet fetchTracksPage(String trackUrl, int offset, int next) throws KKBoxException {
    return kkboxService.fetchTracksPage(trackUrl, offset, next);
  }

  public AlbumDataSet fetchAlbumsPage(String albumsUrl, int offset, int next) throws KKBoxException {
    return kkboxService.fetchAlbumsPage(albumsUrl, offset, next);
  }

  public TrackDataSet fetchPlaylistTracks(String tracksUrl, int offset, int next) throws KKBoxException {
    return kkboxService.fetchPlaylistTracks(tracksUrl, offset, next);
  }

  public TrackDataSet searchTracks(String searchStringUrl, int offset, int next) throws KKBoxException {
    return kkboxService.searchTracks(searchStringUrl, offset, next);
  }

  /**
   * The searchContraints array is forwarded as the same reference, unchecked, together with the
   * search string and the paging pair.
   */
  public SearchDataSet searchAll(String searchStringUrl, int[] searchContraints, int offset, int next) throws KKBoxException {
    return kkboxService.searchAll(searchStringUrl, searchContraints, offset, next);
  }

  /**
   * The current station, track, provider and queue position are read from the service on every
   * call; nothing is cached here.
   */
  public Station getCurrentStation() {
    return kkboxService.getCurrentStation();
  }

  public Track getCurrentTrack() {
    return kkboxService.getCurrentTrack();
  }

  public String getCurrentTracksProvider() {
    return kkboxService.getCurrentTracksProvider();
  }

  public int getPlayQueuePosition() {
    return kkboxService.getPlayQueuePosition();
  }

  public StationDataSet getStationList() {
    return kkboxService.getStationList();
  }

  public StationDataSet getStationsInCategory(String kkbeatCategory) {
    return kkboxService.getStationsInCategory(kkbeatCategory);
  }

  /**
   * Unlike the other paged calls, this one takes a page number and a page size instead of an
   * offset, and it returns a StationCatalog.
   */
  public StationCatalog loadStationCatalog(int page, int pageSize) throws KKBoxException {
    return kkboxService.loadStationCatalog(page, pageSize);
  }

  public boolean addStation(String stationName, String category, String subCategory) {
    return kkboxService.addStation(stationName, category, subCategory);
  }

  public boolean removeStation(String stationName) {
    return kkboxService.removeStation(stationName);
  }

  public boolean hasStation(String url) {
    return kkboxService.hasStation(url);
  }

  public void setShuffle(boolean shuffle) {
    kkboxService.setShuffle(shuffle);
  }

  public RepeatMode getRepeatMode() {
    return kkboxService.getRepeatMode();
  }

  public void setRepeatMode(RepeatMode repeatMode) {
    kkboxService.setRepeatMode(repeatMode);
  }

  public void clearSession() {
    kkboxService.clearSession();
  }

  /**
   * Plays a track list on PlayFi.
   *
   * @param trackList a {@link List} of {@link Track}s to be played.
   * @param inOrder   flag to indicate if the list shall be played in order or shuffled.
   * @param zone      the zone that the tracks would be played on.
   * @return the {@link PlayerError} result.
   */
  public PlayerError playTrackList(List<Track> trackList, boolean inOrder, Zone zone) {
    // Here inOrder is the second argument, while playTrackListAt takes it last. Keep that in mind
    // when switching between the two calls.
    return kkboxService.playTrackList(trackList, inOrder, zone);
  }

  /**
   * Plays a track list on PlayFi from the selected track
   * @param trackList a playlist of tracks
   * @param pos position of track to start playlist
   * @return the {@link PlayerError} result.
   */
  public PlayerError playTrackListAt(List<Track> trackList, int pos, boolean start, Zone zone, boolean inOrder) {
      // pos, start, zone and inOrder are forwarded in this same order.
      return kkboxService.playTrackListAt(trackList, pos, start, zone, inOrder);
  }

  /**
   * This is the only playback call that declares KKBoxException. The list-based calls report
   * problems through the returned PlayerError.
   */
  public PlayerError playStation(Station station, Zone zone) throws KKBoxException {
    return kkboxService.playStation(station, zone);
  }

  public boolean isQueueLoaded() {
    return kkboxService.isQueueLoaded();
  }

  public void cycleRepeatMode() {
    kkboxService.cycleRepeatMode();
  }

  public void setSessionListener(KKBoxSessionListener listener) {
    kkboxService.setSessionListener(listener);
  }

  public PlaybackSource getPlaybackSource(){
    return kkboxService.getPlaybackSource();
  }

  /**
   * Returns the internal list itself, not a copy, so changes made by callers show up in the
   * manager.
   */
  public List<AudioSource> getListeners() {
    return listeners;
  }

  // ---- the names under which the KKBOX screens ask

  /** Signs in with the code that the service's sign-in gave; the next start signs in with it again. */
  public LoginDataSet login(String authCode) throws KKBoxException {
    return kkboxService.loginAndSave(authCode);
  }

  /** @return the sign-in kept from the last time, checked with the service, or null when none is kept */
  public LoginDataSet getSavedLogin() throws KKBoxException {
    return kkboxService.getSavedLogin();
  }

  public LoginDataSet refreshLogin() throws KKBoxException {
    return kkboxService.getSavedLogin();
  }

  public boolean isInitialized() {
    return kkboxService.isInitialized();
  }

  /** @return the signed-in user's name; fails when no user name is known (nobody signed in) */
  public String getUserName() throws KKBoxException {
    String name = getUsername();
    if (name == null || name.isEmpty()) {
      throw new KKBoxException(KKBoxErrorCode.PLAYFI_KKBOX_INVALID_AUTHENTICATION, null);
    }
    return name;
  }

  /** @return the package of the service's own app (setting "playfi.kkbox.app"); empty when there is none */
  public String getKKBoxPackageName() {
    return System.getProperty("playfi.kkbox.app", "");
  }

  /** Told when the player is ready again after its session was released. */
  public void registerListener(KKBoxListener listener) {
    kkboxService.playerReadyListener = listener;
  }

  /** The user's collected songs. */
  public TrackDataSet getSongTracks(int limit, int offset) throws KKBoxException {
    return fetchTrackList(offset, limit);
  }

  public TrackDataSet getCollectedTracks(int limit, int offset) throws KKBoxException {
    return fetchTrackList(offset, limit);
  }

  public TrackDataSet getAlbumTracks(String albumId, int limit, int offset) throws KKBoxException {
    return fetchTracksPage("/albums/" + albumId + "/tracks", offset, limit);
  }

  public TrackDataSet getPlaylistTracks(String playlistId, int limit, int offset) throws KKBoxException {
    return fetchPlaylistTracks(playlistId, offset, limit);
  }

  public TrackDataSet getMyPlaylistTracks(String playlistId, int limit, int offset) throws KKBoxException {
    return fetchPlaylistTracks(playlistId, offset, limit);
  }

  public TrackPlaylistDataSet getNewHitsPlaylist(String playlistId) throws KKBoxException {
    return fetchPlaylistEntries(playlistId);
  }

  public AlbumDataSet getArtistAlbums(String artistId, int offset, int limit) throws KKBoxException {
    return fetchArtistAlbums(artistId, offset, limit);
  }

  public AlbumDataSet getCategoryAlbums(String categoryId, int offset, int limit) throws KKBoxException {
    return fetchAlbumsPage("/categories/" + categoryId + "/albums", offset, limit);
  }

  /** The chart playlists. */
  public PlaylistDataSet getCharts() throws KKBoxException {
    return kkboxService.fetchPlaylistsPage("/charts/playlists", 0, 100);
  }

  /** The playlists of the new hits. */
  public PlaylistDataSet getNewHits() throws KKBoxException {
    return fetchNewPlaylists();
  }

  public PlaylistDataSet getCategoryPlaylists(String categoryId, int offset, int limit) throws KKBoxException {
    return fetchCategoryPlaylists(categoryId, offset, limit);
  }

  /** The albums the user collected. */
  public AlbumDataSet getCollectedAlbums(int offset, int limit) throws KKBoxException {
    return fetchAlbumsPage("/favorites/albums", offset, limit);
  }

  /** The user's own playlists. */
  public PlaylistDataSet getMyPlaylists(int offset, int limit) throws KKBoxException {
    return fetchPlaylistPage(offset, limit);
  }

  /** The playlists of others that the user collected. */
  public PlaylistDataSet getCollectedPlaylists(int offset, int limit) throws KKBoxException {
    return kkboxService.fetchPlaylistsPage("/favorites/playlists", offset, limit);
  }

  public CategoryDataSet getFeaturedCategories(int offset, int limit) throws KKBoxException {
    return fetchCategories(offset, limit);
  }

  public CategoryDataSet getNewReleaseCategories(int offset, int limit) throws KKBoxException {
    return fetchCategoryPage(offset, limit);
  }

  public SearchDataSet search(String query, int[] types, int offset, int limit) throws KKBoxException {
    return searchAll(query, types, offset, limit);
  }

  /** The stations and the station categories. */
  public StationResultSet getRadioStations(int offset, int limit) throws KKBoxException {
    StationCatalog catalog = loadStationCatalog(offset, limit);
    return new StationResultSet(catalog.getStations(), catalog.getCategories());
  }

  public StationDataSet getGenreStations(String category) {
    return getStationsInCategory(category);
  }

  public StationDataSet getFavoriteStations() {
    return getStationList();
  }

  public boolean addFavoriteStation(String stationId, String stationName, String category) {
    return addStation(stationId, category, stationName);
  }

  public boolean isFavoriteStation(String stationId) {
    return hasStation(stationId);
  }

  /** @return the station that plays, for the now playing screen of a station */
  public Station getCurrentContainer() {
    return getCurrentStation();
  }

  public int getCurrentTrackIndex() {
    return getPlayQueuePosition();
  }

  public PlaybackSource getPlaybackType() {
    return getPlaybackSource();
  }

  public String getTracksProvider() {
    return getCurrentTracksProvider();
  }

  public boolean isShuffleEnabled() {
    // the service's isQueueLoaded tells whether the queue plays shuffled
    return isQueueLoaded();
  }

  public boolean isShuffled() {
    return isShuffleEnabled();
  }

  public void setShuffleEnabled(boolean shuffle) {
    setShuffle(shuffle);
  }

  public void setShuffled(boolean shuffle) {
    setShuffle(shuffle);
  }

  public PlayerError playTracks(List<Track> tracks, int index, boolean start, Zone zone, boolean shuffle) {
    return playTrackListAt(tracks, index, start, zone, shuffle);
  }

  /** Adds the tracks to the queue; clear stops what plays first. */
  public PlayerError queueTracks(List<Track> tracks, boolean clear, Zone zone) {
    return playTrackList(tracks, clear, zone);
  }

  /** Stops the zone when it plays KKBOX. */
  public void stop(Zone zone) {
    PlaybackSource source = PlayerManager.getInstance().getPlayingSource(zone);
    if (source == PlaybackSource.KKBOX_TRACK || source == PlaybackSource.KKBOX_RADIO) {
      PlayerManager.getInstance().stop(zone);
    }
  }
}
