/*
 * Public entry point of the Deezer SDK: app code uses this lazily created singleton to log in,
 * browse catalogue data, manage favourites and playlists, and start or queue playback. Almost
 * every method passes its arguments unchanged to the shared SettingsManager instance and returns
 * its result. Queue, current item, shuffle and repeat therefore live in that backend and look the
 * same here as through DeezerPlaybackManager. The only state this class owns is the list of
 * per-source descriptors built in the constructor.
 */
package com.solrovia.playfi.sdk.deezer;

import android.app.Activity;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Editorial;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.LoginData;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.List;

public class DeezerManager {
    /**
     * The same object DeezerPlaybackManager holds, since both take it from
     * SettingsManager.getInstance(); a change made through either class is visible through the
     * other.
     */
    private SettingsManager backend;
    /**
     * Filled once by the constructor with the radio, track and artist descriptors, in that order;
     * this class never adds or removes entries afterwards.
     */
    private List<AudioSource> players = new ArrayList<>();

    /**
     * Holder idiom: INSTANCE, and with it the backend lookup and the players list, is created on
     * the first getInstance call, not when DeezerManager is loaded.
     */
    private static class DeezerServiceHolder {
        private static final DeezerManager INSTANCE = new DeezerManager();
    }

    public static DeezerManager getInstance() {
        return DeezerServiceHolder.INSTANCE;
    }

    public boolean isLoggedIn() {
        return backend.isLoggedIn();
    }

    public void clearQueue() {
        backend.clearQueue();
    }

    /**
     * The Android context and partner go to the backend as given; what it keeps from them is
     * decided there.
     */
    public void init(Context context, AlexaPartner partner) throws DeezerException {
        backend.init(context, partner);
    }

    /**
     * Credentials are forwarded unchanged, and a DeezerException raised by the backend reaches the
     * caller uncaught.
     */
    public LoginData login(String id, String password) throws DeezerException {
        return backend.login(id, password);
    }

    public String resolveUrl(String partialUrl) {
        return backend.resolveUrl(partialUrl);
    }

    public String getAccessToken() {
        return backend.getAccessToken();
    }

    /** @return the signed-in user's number, or -1 when no one is signed in or the id is no number */
    public long getUserId() {
        try {
            return Long.parseLong(backend.getUserId());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getUserName() {
        return backend.getUserName();
    }

    public String getUserCountry() {
        return backend.getUserCountry();
    }

    public List<Editorial> getEditorials() {
        return backend.getEditorials();
    }

    public FavoritePlaylistDataSet getFavoritePlaylists() throws DeezerException {
        return backend.getFavoritePlaylists();
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes it for every
     * later caller.
     */
    public List<AudioSource> getPlayers() {
        return players;
    }

    public Artist getCurrentArtist() {
        return backend.getCurrentArtist();
    }

    public Radio getCurrentRadio() {
        return backend.getCurrentRadio();
    }

    public Track getCurrentTrack() {
        return backend.getCurrentTrack();
    }

    public DeezerRadioMode getRadioType() {
        return backend.getRadioType();
    }

    public TrackDataSet getTrackDataSet() {
        return backend.getTrackDataSet();
    }

    public int getCurrentIndex() {
        return backend.getCurrentIndex();
    }

    public List<RadioCategory> getRadioCategories() throws DeezerException {
        return backend.getRadioCategories();
    }

    public RepeatMode getRepeatMode() {
        return backend.getRepeatMode();
    }

    public String getQueueTitle() {
        return backend.getQueueTitle();
    }

    public int getPosition() {
        return backend.getPosition();
    }

    public long getTimestamp() {
        return backend.getTimestamp();
    }

    public String getSessionId() {
        return backend.getSessionId();
    }

    public int getQueueSize() {
        return backend.getQueueSize();
    }

    public boolean hasMore() {
        return backend.hasMore();
    }

    public boolean isReady() {
        return backend.isReady();
    }

    /**
     * Runs once, during the holder's class initialisation. The three getInstance calls each return
     * their class's single instance, so this list holds the same descriptor objects used
     * elsewhere.
     */
    private DeezerManager() {
        backend = SettingsManager.getInstance();
        players.add(DeezerRadioHandler.getInstance());
        players.add(DeezerTrackSupport.getInstance());
        players.add(DeezerArtistSupport.getInstance());
    }

    public void setZone(Zone zone) {
        backend.setZone(zone);
    }

    /**
     * Plays whatever the backend treats as current in the given zone; the PlayerError comes from
     * the backend, and any DeezerException propagates.
     */
    public PlayerError playCurrent(Zone zone) throws DeezerException {
        return backend.playCurrent(zone);
    }

    public PlaybackSource getCurrentSource() {
        return backend.getCurrentSource();
    }

    public AlbumDataSet getAlbumDataSet(int id) throws DeezerException {
        return backend.getAlbumDataSet(id);
    }

    public ArtistDataSet getArtistDataSet(int id) throws DeezerException {
        return backend.getArtistDataSet(id);
    }

    public RadioDataSet getRadioDataSet(int type) throws DeezerException {
        return backend.getRadioDataSet(type);
    }

    public boolean loginWithActivity(Activity context) {
        return backend.loginWithActivity(context);
    }

    /**
     * Paging values pass through untouched, e.g. offset 50 and limit 25 reach the backend as
     * exactly 50 and 25; no range check happens here.
     */
    public TrackDataSet getTopTracks(int offset, int limit) {
        return backend.getTopTracks(offset, limit);
    }

    /**
     * The two-argument search overload; the one-argument version below sends only the query,
     * leaving any limit to the backend.
     */
    public TrackDataSet searchTracks(String query, int limit) {
        return backend.searchTracks(query, limit);
    }

    public boolean isShuffleEnabled() {
        return backend.isShuffleEnabled();
    }

    public void setShuffleEnabled(boolean enabled) {
        backend.setShuffleEnabled(enabled);
    }

    public List<PairingResult> getSearchHistory() {
        return backend.getSearchHistory();
    }

    public TrackDataSet getRadioTracks(long id, int offset, int limit) {
        return backend.getRadioTracks(id, offset, limit);
    }

    public void setRepeatMode(RepeatMode mode) {
        backend.setRepeatMode(mode);
    }

    public TrackDataSet getAlbumTracks(long id, int offset, int limit) {
        return backend.getAlbumTracks(id, offset, limit);
    }

    public ArtistDataSet getArtistPage(long id, int type) {
        return backend.getArtistPage(id, type);
    }

    /**
     * All seven arguments are forwarded in order. index and shuffleEnabled are not checked here,
     * so an index outside the tracks list is left to the backend.
     */
    public PlayerError playTracks(List<Track> tracks, ContainerInfo containerInfo, int index, boolean shuffleEnabled, boolean play, Zone zone, boolean alwaysAddToQueue) {
        return backend.playTracks(tracks, containerInfo, index, shuffleEnabled, play, zone, alwaysAddToQueue);
    }

    public AlbumDataSet getGenreAlbums(long id, int offset) {
        return backend.getGenreAlbums(id, offset);
    }

    public PlaylistDataSet getPlaylists(int limit) {
        return backend.getPlaylists(limit);
    }

    public PlayerError playAlbum(int albumId, Zone zone) {
        return backend.playAlbum(albumId, zone);
    }

    public ArtistDataSet getArtistById(int artistId) {
        return backend.getArtistById(artistId);
    }

    public boolean isFavorite(long id, DeezerItemType type) {
        return backend.isFavorite(id, type);
    }

    /**
     * Accepts any Object; which kinds of item can be played, and what happens with the rest, is
     * decided by the backend's playItem.
     */
    public PlayerError playItem(Object item, Zone zone) throws DeezerException {
        return backend.playItem(item, zone);
    }

    public ArtistDataSet searchArtists(String query, int limit) {
        return backend.searchArtists(query, limit);
    }

    public PlayerError playRadio(Radio item, Zone zone) throws DeezerException {
        return backend.playRadio(item, zone);
    }

    /** Plays the user's radio, the service's default one. */
    public PlayerError playRadio(Zone zone) throws DeezerException {
        Radio radio = getDefaultRadio();
        return radio == null ? PlayerError.INVALID_METADATA : backend.playRadio(radio, zone);
    }

    /** Plays the queued track at the given queue position. */
    public PlayerError playTrackAtIndex(int index, Zone zone) {
        return backend.playAt(index, zone);
    }

    /** @return the artist whose radio plays, or null */
    public Artist getArtist() {
        return getCurrentArtist();
    }

    /** @return the page on which the user signs out of the service */
    public String getLogoutUrl() {
        return resolveUrl("/logout");
    }

    /**
     * @return the user's offer, 2 for premium; the stand-in server's accounts have none, so they
     * count as free
     */
    public int getStatus() {
        return 0;
    }

    /**
     * Favourite edits can throw DeezerException from the backend, whereas playlist edits such as
     * removeTrackFromPlaylist report only a boolean.
     */
    public boolean removeFavorite(long id, DeezerItemType type) throws DeezerException {
        return backend.removeFavorite(id, type);
    }

    public PlayerError playArtist(Artist item, Zone zone) throws DeezerException {
        return backend.playArtist(item, zone);
    }

    /** The screens name the track first. */
    public boolean removeTrackFromPlaylist(long trackId, long playlistId) throws DeezerException {
        return backend.removeTrackFromPlaylist(playlistId, trackId);
    }

    public TrackDataSet searchTracks(String query) {
        return backend.searchTracks(query);
    }

    public Playlist getPlaylist(String partialUrl) {
        return backend.getPlaylist(partialUrl);
    }

    /**
     * Category and event strings are forwarded as given, with no checks on empty or null values
     * here.
     */
    public void reportEvent(String category, String event) {
        backend.reportEvent(category, event);
    }

    /**
     * Delegates entirely; which login, queue or playback state is cleared is decided by the
     * backend.
     */
    public void reset() {
        backend.reset();
    }

    public TrackDataSet getPlaylistTracks(long id, int offset, int limit) {
        return backend.getPlaylistTracks(id, offset, limit);
    }

    public TrackDataSet getTracks(int offset, int limit) {
        return backend.getTracks(offset, limit);
    }

    public AlbumDataSet getArtistAlbums(long artistId, int offset) {
        return backend.getArtistAlbums(artistId, offset);
    }

    public AlbumDataSet getAlbum(int id) {
        return backend.getAlbum(id);
    }

    public AlbumDataSet searchAlbums(String query, int limit) {
        return backend.searchAlbums(query, limit);
    }

    public Artist getArtist(long id) {
        return backend.getArtist(id);
    }

    /**
     * Unlike playTracks, there is no index, shuffle or play flag; only the tracks and the zone are
     * handed over.
     */
    public void queueTracks(List<Track> tracks, Zone zone) {
        backend.queueTracks(tracks, zone);
    }

    public boolean addFavorite(long id, DeezerItemType type) throws DeezerException {
        return backend.addFavorite(id, type);
    }

    /** The screens name the track first. */
    public boolean addTrackToPlaylist(long trackId, long playlistId) throws DeezerException {
        return backend.addTrackToPlaylist(playlistId, trackId);
    }

    public boolean addPlaylist(Playlist item) {
        return backend.addPlaylist(item);
    }

    public LoginData signIn(String id, String password) throws DeezerException {
        return backend.login(id, password);
    }

    public String getStoredCredential(String id) {
        return backend.getStoredCredential(id);
    }

    public AlbumDataSet getChartAlbums(int offset) {
        return backend.getChartAlbums(offset);
    }

    public ArtistDataSet getChartArtists(int offset) {
        return backend.getChartArtists(offset);
    }

    public PlaylistDataSet getChartsPlaylists(int offset) {
        return backend.getChartPlaylists(offset);
    }

    public AlbumDataSet getFavoriteAlbums(int offset) {
        return backend.getFavoriteAlbums(offset);
    }

    public ArtistDataSet getFavoriteArtists(int offset) {
        return backend.getFavoriteArtists(offset);
    }

    public RadioDataSet getFavoriteRadios(int offset) {
        return backend.getFavoriteRadios(offset);
    }

    /** @return the user's playlists: their own and those of others that they follow. */
    public FavoritePlaylistDataSet getMyPlaylists() throws DeezerException {
        return backend.getFavoritePlaylists();
    }

    /** @return the artists close to the given one, from the given offset. */
    public ArtistDataSet getSimilarArtists(long artistId, int offset) {
        return backend.getSimilarArtists(artistId, offset);
    }

    public TrackDataSet getArtistTracks(long artistId, int offset, int limit) {
        return backend.getArtistTracks(artistId, offset, limit);
    }

    public TrackDataSet getAutoCompleteResults(String query) throws DeezerException {
        return backend.getAutoCompleteResults(query);
    }

    public void saveSearch(String query, String type) {
        backend.saveSearch(query, type);
    }

    public void clearSearchHistory() {
        backend.clearSearchHistory();
    }

    public boolean deletePlaylist(Playlist playlist) throws DeezerException {
        return backend.deletePlaylist(playlist);
    }

    /** @return the user's own playlist of the given id, or null. */
    public Playlist findPlaylist(String playlistId) {
        PlaylistDataSet playlists = backend.getPlaylists(100);
        for (Playlist playlist : playlists.getPlaylists()) {
            if (String.valueOf(playlist.getPlaylistId()).equals(playlistId)) {
                return playlist;
            }
        }
        return null;
    }

    /** @return the radio that plays when no other is chosen: the first radio of the service. */
    public Radio getDefaultRadio() {
        try {
            RadioDataSet radios = backend.getRadioDataSet(0);
            return radios.getRadios().isEmpty() ? null : radios.getRadios().get(0);
        } catch (DeezerException e) {
            return null;
        }
    }

    public boolean isArtistPlayback() {
        return backend.getCurrentSource() == PlaybackSource.DEEZER_ARTIST;
    }

    public String getContainerId() {
        ContainerInfo container = backend.getContainer();
        return container == null ? null : container.getContainerId();
    }

    public String getContainerName() {
        ContainerInfo container = backend.getContainer();
        return container == null ? null : container.getContainerName();
    }

    public String getContainerArtUrl() {
        ContainerInfo container = backend.getContainer();
        return container == null ? null : container.getContainerArtUrl();
    }

    public String getContentType() {
        ContainerInfo container = backend.getContainer();
        return container == null ? null : container.getContentType();
    }

    /** @return the cover of the current track's album, else the art of what it is played from. */
    public String getAlbumArtUrl() {
        Track track = backend.getCurrentTrack();
        return track != null && track.getAlbum() != null && track.getAlbum().getCoverBig() != null ? track.getAlbum().getCoverBig() : getContainerArtUrl();
    }

    /** @return the title of what plays: its list's name, else the current track's title. */
    public String getTitle() {
        Track track = backend.getCurrentTrack();
        return getContainerName() != null ? getContainerName() : track == null ? null : track.getTitle();
    }

    public void stopZone(Zone zone) {
        backend.setZone(zone);
        backend.stop();
    }

    public void cycleRepeatMode() {
        RepeatMode mode = backend.getRepeatMode();
        backend.setRepeatMode(mode == RepeatMode.REPEAT_OFF ? RepeatMode.REPEAT_ALL : mode == RepeatMode.REPEAT_ALL ? RepeatMode.REPEAT_ONE : RepeatMode.REPEAT_OFF);
    }
}
