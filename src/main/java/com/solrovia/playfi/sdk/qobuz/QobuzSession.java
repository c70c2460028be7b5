/*
 * Public entry point of the Qobuz client for the app: sign-in, browse, search, favourites,
 * playlists and playback. Each call goes to the one QobuzPlaybackController, which holds the
 * login, the play queue and the web API client.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.models.UserPurchases;
import com.solrovia.playfi.validation.ValidationResult;

import java.util.Collections;
import java.util.List;

/**
 * Gives the app one object for the whole Qobuz client and passes nearly every call straight on to
 * the single QobuzPlaybackController, which it fetches once when the session is built. Several
 * public methods are aliases of one another, such as getUsername and getUserName, getAlbum and
 * getAlbumTracks, or addNext and queueTracksNext, and they reach the same controller call. A few
 * methods do work of their own. The token getters read the token from the stored login, the
 * playlist getters convert one enum into another by constant name, and deletePlaylistTrack
 * rewrites a playlist's track list. Playlist deletion alone goes through the session's own
 * ServiceFilter, which still reaches the signed-in token because that token is held statically.
 */
public class QobuzSession {

	/**
	 * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static final QobuzSession INSTANCE = new QobuzSession();

	/**
	 * Captured once. QobuzPlaybackController.getInstance is not called again in this class, so
	 * every method talks to the controller that existed when the session was built.
	 */
	private final QobuzPlaybackController controller = QobuzPlaybackController.getInstance();
	/** Shares the signed-in user's token with the controller's client. */
	private final ServiceFilter requests = new ServiceFilter();

	/**
	 * Private so that INSTANCE stays the only session.
	 */
	private QobuzSession() {
	}

	public static QobuzSession getInstance() {
		return INSTANCE;
	}

	//region Session

	public void initialize(Context context) throws QobuzException {
		controller.start3(context);
	}

	public UserLogin login(String userName, String password, String appId) throws QobuzException {
		return controller.login(userName, password, appId);
	}

	/** Signs in again with stored credentials; the app id object is the caller's. */
	public UserLogin signIn(String userName, String password, Object appId) throws QobuzException {
		// A null app id stays null rather than becoming the text "null". Any other object is sent
		// as its string form, so the number 123 becomes "123".
		return login(userName, password, appId == null ? null : String.valueOf(appId));
	}

	public void logout() {
		controller.logout();
	}

	public boolean isSignedIn() {
		return controller.isLoggedIn();
	}

	public UserLogin getUserLogin() {
		return controller.getUserLogin();
	}

	public String getUserId() {
		return controller.getUserId();
	}

	public String getUsername() {
		return controller.getUsername();
	}

	public String getUserName() {
		// Same controller call as getUsername.
		return controller.getUsername();
	}

	public String getPassword(String userName) {
		return controller.getStoredPassword(userName);
	}

	public String getUserToken() {
		// When the controller holds no login, the result is null instead of a
		// NullPointerException.
		UserLogin login = controller.getUserLogin();
		return login == null ? null : login.getUserAuthToken();
	}

	public String getSessionToken() {
		// Returns the same value as getUserToken; there is no separate session token.
		return getUserToken();
	}

	public StreamingQualityEnum getStreamingQuality() {
		return controller.getStreamingQuality();
	}

	public void setStreamingQuality(StreamingQualityEnum quality) {
		controller.setStreamingQuality(quality);
	}

	/**
	 * The numeric format id is the value of the current streaming quality enum, so it follows
	 * setStreamingQuality at once.
	 */
	public int getFormatId() {
		return controller.getStreamingQuality().getValue();
	}

	public void setListener(PlaybackListener listener) {
		controller.setListener(listener);
	}

	//endregion

	//region Browse and search

	public DiscoverDataSet getDiscover(int offset, int limit) throws QobuzException {
		return controller.getDiscover(offset, limit);
	}

	public AlbumDataSet getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType type, int offset, int limit) throws QobuzException {
		return controller.getFeaturedAlbums(type, offset, limit);
	}

	public PlaylistDataSet getFeaturedPlaylists(FeaturedCategory.FeaturedPlaylistType type, int offset, int limit) throws QobuzException {
		// The current user id is added here, so the caller doesn't pass it.
		return controller.getFeaturedPlaylists(type, offset, limit, getUserId());
	}

	public AutoCompleteDataSet getAutoComplete(String query, int offset, int limit) throws QobuzException {
		return controller.searchAutoComplete(query, offset, limit);
	}

	/**
	 * These public search methods take limit before offset, while the controller takes offset
	 * first. The arguments are swapped here, so search(q, 20, 40) asks the controller for offset
	 * 40 and limit 20.
	 */
	public SearchDataSet search(String query, int limit, int offset) throws QobuzException {
		return controller.searchAll(query, offset, limit);
	}

	public AlbumDataSet searchAlbums(String query, int limit, int offset) throws QobuzException {
		return controller.searchAlbums(query, offset, limit);
	}

	public ArtistDataSet searchArtists(String query, int limit, int offset) throws QobuzException {
		return controller.searchArtists(query, offset, limit);
	}

	public PlaylistDataSet searchPlaylists(String query, int limit, int offset) throws QobuzException {
		return controller.searchPlaylists(query, offset, limit);
	}

	public TrackDataSet searchTracks(String query, int limit, int offset) throws QobuzException {
		return controller.searchTracks(query, offset, limit);
	}

	public AlbumDetails getAlbum(String albumId, int offset, int limit) throws QobuzException {
		return controller.getAlbumDetails(albumId, offset, limit);
	}

	public AlbumDetails getAlbumTracks(String albumId, int offset, int limit) throws QobuzException {
		// Same controller call as getAlbum; the tracks are the page carried inside the returned
		// details.
		return controller.getAlbumDetails(albumId, offset, limit);
	}

	public ArtistDetails getArtistDetails(String artistId, int offset, int limit) throws QobuzException {
		return controller.getArtistDetails(artistId, offset, limit);
	}

	/**
	 * Same controller call as getArtistDetails.
	 */
	public ArtistDetails getArtist(String artistId, int offset, int limit) throws QobuzException {
		return controller.getArtistDetails(artistId, offset, limit);
	}

	public Playlist getPlaylist(String playlistId, FeaturedCategory.ExtraType extra, int offset, int limit) throws QobuzException {
		// The two enums are matched by constant name with valueOf. A constant of ExtraType must
		// exist under the same name in PlaylistType, or valueOf throws IllegalArgumentException. A
		// null extra throws NullPointerException.
		return controller.getPlaylistDetails(playlistId, FeaturedCategory.PlaylistType.valueOf(extra.name()), offset, limit);
	}

	public Playlist getPlaylist(String playlistId, FeaturedCategory.PlaylistFilter extra, int offset, int limit) throws QobuzException {
		// Same name-based conversion as the ExtraType overload, here from PlaylistFilter.
		return controller.getPlaylistDetails(playlistId, FeaturedCategory.PlaylistType.valueOf(extra.name()), offset, limit);
	}

	public Playlist getPlaylist(String playlistId, FeaturedCategory.PlaylistType extra, int offset, int limit) throws QobuzException {
		return controller.getPlaylistDetails(playlistId, extra, offset, limit);
	}

	public UserPurchases getUserPurchases(String userId, String userAuthToken, boolean getFiles, FeaturedCategory.ItemType type,
										  int limit, int offset) throws QobuzException {
		// The item type is converted to PurchaseType by constant name, with the same
		// IllegalArgumentException for a name PurchaseType lacks. Limit and offset are handed over
		// in the controller's order, offset first.
		return controller.getUserPurchases(userId, userAuthToken, getFiles, FeaturedCategory.PurchaseType.valueOf(type.name()), offset, limit);
	}

	//endregion

	//region Search history

	public void addSearchHistory(String query, String accountId) {
		controller.updateReportQueue(query, accountId);
	}

	public List<AutoComplete> getSearchHistory(String accountId) {
		List<AutoComplete> history = controller.getAutoComplete(accountId);
		// Callers always get a list. A null from the controller becomes an immutable empty list,
		// so adding to that result throws UnsupportedOperationException.
		return history == null ? Collections.<AutoComplete>emptyList() : history;
	}

	public void clearSearchHistory(String accountId) {
		// The field is read once into a local, so a change to it between the check and the call
		// can't cause a NullPointerException. When there is no queue, nothing is cleared.
		ReportQueue queue = controller.reportQueue;
		if (queue != null) {
			queue.clear(accountId);
		}
	}

	//endregion

	//region Favourites

	public ArtistDataSet getFavoriteArtists(int offset, int limit) throws QobuzException {
		return controller.getFavoriteArtists(offset, limit);
	}

	public AlbumDataSet getFavoriteAlbums(int offset, int limit) throws QobuzException {
		return controller.getFavoriteAlbums(offset, limit);
	}

	public TrackDataSet getFavoriteTracks(int offset, int limit) throws QobuzException {
		return controller.getFavoriteTracks(offset, limit);
	}

	/** @return the favourite tracks. */
	public TrackDataSet getFavorites(int offset, int limit) throws QobuzException {
		// Same controller call as getFavoriteTracks.
		return controller.getFavoriteTracks(offset, limit);
	}

	public boolean addFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		return controller.addFavorite(id, type);
	}

	public boolean removeFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		return controller.removeFavorite(id, type);
	}

	public boolean isFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		return controller.isFavorite(id, type);
	}

	//endregion

	//region Playlists

	public UserPlaylists getUserPlaylists(String userId, String userAuthToken, FeaturedCategory.SortOrder order, int offset, int limit) throws QobuzException {
		return controller.getUserPlaylists(userId, userAuthToken, FeaturedCategory.PlaylistFilterType.ALL, offset, limit);
	}

	public Playlist createPlaylist(String name, String description, boolean isPublic, boolean isCollaborative, String trackIds) throws QobuzException {
		// No tags are sent: the last argument is always null.
		return controller.createPlaylist(name, description, isPublic, isCollaborative, trackIds, null);
	}

	public Playlist addTracksToPlaylist(String playlistId, String trackIds) throws QobuzException {
		// trackIds is a single string. deletePlaylistTrack builds one by joining ids with commas,
		// as in "5,7".
		return controller.editPlaylistTracks(playlistId, trackIds);
	}

	public Playlist updatePlaylist(String playlistId, String name, String description, boolean isPublic, boolean isCollaborative, String trackIds) throws QobuzException {
		return controller.updatePlaylist(playlistId, name, description, isPublic, isCollaborative, trackIds);
	}

	public boolean deletePlaylist(String playlistId) throws QobuzException {
		// Goes through this session's own ServiceFilter rather than the controller. The request
		// still carries the signed-in user's token because ServiceFilter keeps it in a static
		// field. A failed request throws QobuzException rather than returning false.
		return requests.deletePlaylist(playlistId);
	}

	/** Removes one track from a playlist of the user by writing back its other tracks. */
	public boolean deletePlaylistTrack(String playlistId, String trackId) throws QobuzException {
		// All tracks are fetched as one page of up to 10000. The rewrite below sends back the full
		// list, so any track left out of this page would be dropped from the playlist.
		Playlist playlist = controller.getPlaylistDetails(playlistId, FeaturedCategory.PlaylistType.EXTRA_TRACKS, 0, 10000);
		StringBuilder ids = new StringBuilder();
		boolean found = false;
		Track[] tracks = playlist.getTrackDataSet().getItems();
		if (tracks != null) {
			for (Track track : tracks) {
				// Only the first track whose id matches is skipped, and ids are compared as text.
				// With tracks 5, 7, 5, removing "5" sends "7,5".
				if (!found && String.valueOf(track.getTrackId()).equals(trackId)) {
					found = true;
					continue;
				}
				// Puts a comma before every id but the first.
				ids.append(ids.length() == 0 ? "" : ",").append(track.getTrackId());
			}
		}
		// If no track matched, the result is false and no update is sent. Otherwise the name,
		// description and flags are written back unchanged with the shorter list, and the result
		// is true when the controller returns a playlist.
		return found && controller.updatePlaylist(playlistId, playlist.getName(), playlist.getDescription(), playlist.isPublic(),
				playlist.isCollaborative(), ids.toString()) != null;
	}

	public boolean subscribeToPlaylist(String playlistId) throws QobuzException {
		// A subscription is a favourite of the playlists type, so all three subscription methods
		// use the favourite calls.
		return controller.addFavorite(playlistId, FeaturedCategory.FavoriteType.USER_FAVORITES_PLAYLISTS);
	}

	public boolean unsubscribeFromPlaylist(String playlistId) throws QobuzException {
		return controller.removeFavorite(playlistId, FeaturedCategory.FavoriteType.USER_FAVORITES_PLAYLISTS);
	}

	public boolean isSubscribedToPlaylist(String playlistId) throws QobuzException {
		return controller.isFavorite(playlistId, FeaturedCategory.FavoriteType.USER_FAVORITES_PLAYLISTS);
	}

	//endregion

	//region Playback

	public PlayerError playTracks(List<Track> tracks, int position, boolean shuffle, boolean repeat, Zone zone) throws QobuzException {
		return controller.playTracks(tracks, position, shuffle, repeat, zone);
	}

	public PlayerError playTrackAt(int position, Zone zone) throws QobuzException {
		return controller.playTrackAt(position, zone);
	}

	public ValidationResult queueTrackNext(Track track, Zone zone) {
		// queueTrackNext maps to insertTrack and queueTrackLast to addTrack. The list versions
		// below pair insertTracks with next and appendTracks with last.
		return controller.insertTrack(track, zone);
	}

	public ValidationResult queueTrackLast(Track track, Zone zone) {
		return controller.addTrack(track, zone);
	}

	public ValidationResult queueTracksNext(List<Track> tracks, Zone zone) {
		return controller.insertTracks(tracks, zone);
	}

	public ValidationResult queueTracksLast(List<Track> tracks, Zone zone) {
		return controller.appendTracks(tracks, zone);
	}

	public ValidationResult addNext(List<Track> tracks, Zone zone) {
		// Same result as queueTracksNext; addLast below is likewise the same as queueTracksLast.
		return queueTracksNext(tracks, zone);
	}

	public ValidationResult addLast(List<Track> tracks, Zone zone) {
		return queueTracksLast(tracks, zone);
	}

	public TrackDataSet getQueueTracks() {
		return controller.getPlayQueueTracks();
	}

	public Track getCurrentTrack() {
		return controller.getCurrentTrack();
	}

	public String getContentType() {
		return controller.getContentType();
	}

	public RepeatMode getRepeatMode() {
		return controller.getRepeatMode();
	}

	public void cycleRepeatMode() {
		controller.cycleRepeatMode();
	}

	public boolean isShuffleEnabled() {
		return controller.hasNextTrack();
	}

	public boolean isShuffleOn() {
		return controller.hasNextTrack();
	}

	public void setShuffle(boolean shuffle) {
		controller.goToNextTrack(shuffle);
	}

	public void setShuffleEnabled(boolean shuffle) {
		controller.goToNextTrack(shuffle);
	}

	public void seekTo(int seconds) {
		// Seeks in the zone the controller reports as its current source, not in a zone chosen by
		// the caller.
		PlayerManager.getInstance().seekTo(seconds, controller.getCurrentSource());
	}

	/** Counts the listened time of the current track from the given position on. */
	public void setSeekStart(int seconds) {
		controller.setPreviousElapsed(seconds);
	}

	public int getPrimaryZoneIndex() {
		// Converts the controller's current source zone to its index in PlayFiController.
		return PlayFiController.getInstance().zoneToIndex(controller.getCurrentSource());
	}

	public int getSecondaryZoneIndex() {
		// Always -1; this session reports no secondary zone.
		return -1;
	}

	public void stop() {
		controller.stop();
	}

	//endregion
}
