/*
 * The Qobuz web API client: every request of QobuzPlaybackController goes through it. The base
 * URL is the setting "playfi.qobuz.url", else "playfi.musicservice.url" (default
 * http://localhost:8480) followed by "/qobuz", so that it points at the music-service stand-in.
 *
 * Requests (GET unless said; the user's token, once signed in, goes in "Authorization: Bearer"):
 *   /login?username=&password=&app_id=          -> {"token", "user": {"id", "name", "credential"}}
 *   /search?query=&type=&offset=&limit=         -> {"albums", "artists", "playlists", "tracks"}, each a page
 *   /featured/albums?type=&offset=&limit=       -> page of albums
 *   /featured/playlists?type=&offset=&limit=    -> page of playlists
 *   /albums/ID?offset=&limit=                   -> album with "tracks" (a page)
 *   /artists/ID?offset=&limit=                  -> artist with "albums" (a page)
 *   /playlists/ID?offset=&limit=                -> playlist with "tracks" (a page)
 *   /me/playlists?filter=&offset=&limit=        -> page of playlists
 *   POST /me/playlists, POST /playlists/ID (name, description, public, collaborative, tracks)
 *   POST /playlists/ID/tracks (tracks)          -> the playlist; DELETE /playlists/ID deletes it
 *   /me/purchases?type=&offset=&limit=          -> {"albums", "tracks"}
 *   /me/favorites?type=&offset=&limit=          -> {"albums", "artists", "tracks"}
 *   /me/favorites/TYPE/ID                       -> {"favorite": true|false}; PUT adds, DELETE removes
 *   /tracks/ID/stream?format_id=&intent=        -> {"url", "format_id", "bit_depth", "sampling_rate", "restrictions"}
 *   POST /report (event, track_id, date, duration, format_id, intent, ...)
 * A page is {"items": [...], "offset", "limit", "total"}. Keys match the model fields, ignoring
 * case and underscores; a data set field also takes the page of its kind (trackDataSet "tracks"). An HTTP error answers a QobuzException: 401 and 403 REQ_ERROR_UNAUTH,
 * 400 REQ_ERROR_BAD_REQ, others INVALID_REQUEST; a timeout is LIBCURLE_OPERATION_TIMEDOUT.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.FileUrl;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserDetails;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.models.UserPurchases;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns each Qobuz operation into one HTTP call through ServiceHttp and maps the JSON answer onto
 * the model classes by reflection. Each operation builds a path and parameters, directly or by
 * calling another operation. It sends them through request, which turns HTTP and transport
 * failures into QobuzException, and hands the resulting JSON to bind. The signed-in token is the
 * only shared state: login sets it, clearSession clears it, and every request sends whatever value
 * it holds at that moment. Instances hold no state of their own, so any number can be created and
 * all see the same token.
 */
class ServiceFilter {

	/** The signed-in user's token, shared by every client object. */
	private static volatile String userAuthToken;

	private static String baseUrl() {
		// Read on every request, so changing the system property takes effect at the next call.
		// playfi.qobuz.url, when set, is used as the whole base.
		String url = System.getProperty("playfi.qobuz.url");
		return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/qobuz";
	}

	UserLogin login(String userName, String password, String appId) throws QobuzException {
		JSONObject answer = request("GET", "/login", "username", userName, "password", password, "app_id", appId);
		UserLogin login = new UserLogin();
		// A missing token leaves the login's token null rather than an empty string.
		login.setUserAuthToken(answer.optString("token", null));
		login.setUserDetails(bind(answer.optJSONObject("user"), UserDetails.class));
		// Without a user object, or if it can't be bound, login fails with DATA_NULL_FOUND and the
		// stored token stays unchanged.
		if (login.getUserDetails() == null) {
			throw error(QobuzErrorCode.PLAYFI_QOBUZ_DATA_NULL_FOUND);
		}
		// Stored only after the answer is checked, so later requests act as this user.
		userAuthToken = login.getUserAuthToken();
		return login;
	}

	void clearSession() {
		userAuthToken = null;
	}

	AutoCompleteDataSet autoComplete(String query, int offset, int limit) throws QobuzException {
		// One catalogue-wide search feeds the suggestions. Offset and limit go to that search too,
		// so each kind of result is already paged by the service.
		SearchDataSet found = search(query, FeaturedCategory.SearchType.SEARCH_CATALOG_ALL, offset, limit);
		List<AutoComplete> labels = new ArrayList<>();
		if (found.getArtistDataSet() != null && found.getArtistDataSet().getItems() != null) {
			for (com.solrovia.playfi.sdk.qobuz.models.Artist artist : found.getArtistDataSet().getItems()) {
				labels.add(label(artist.getName()));
			}
		}
		if (found.getAlbumDataSet() != null && found.getAlbumDataSet().getItems() != null) {
			for (com.solrovia.playfi.sdk.qobuz.models.Album album : found.getAlbumDataSet().getItems()) {
				labels.add(label(album.getTitle()));
			}
		}
		if (found.getTrackDataSet() != null && found.getTrackDataSet().getItems() != null) {
			for (com.solrovia.playfi.sdk.qobuz.models.Track track : found.getTrackDataSet().getItems()) {
				labels.add(label(track.getTitle()));
			}
		}
		AutoCompleteDataSet result = new AutoCompleteDataSet();
		// Labels keep the order artists, albums, tracks and are cut to limit, with a negative
		// limit treated as 0. For example, 3 artists, 2 albums and 4 tracks with limit 5 give the
		// three artist names and the two album titles.
		result.setAutocomplete(labels.subList(0, Math.min(labels.size(), Math.max(limit, 0))).toArray(new AutoComplete[0]));
		return result;
	}

	private static AutoComplete label(String text) {
		AutoComplete autoComplete = new AutoComplete();
		autoComplete.setLabel(text);
		return autoComplete;
	}

	SearchDataSet search(String query, FeaturedCategory.SearchType type, int offset, int limit) throws QobuzException {
		return bind(request("GET", "/search", "query", query, "type", type.getValue(), "offset", offset, "limit", limit), SearchDataSet.class);
	}

	AlbumDataSet getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType type, int offset, int limit, String genreId) throws QobuzException {
		return bind(request("GET", "/featured/albums", "type", type.getValue(), "offset", offset, "limit", limit, "genre_id", genreId), AlbumDataSet.class);
	}

	PlaylistDataSet getFeaturedPlaylists(FeaturedCategory.FeaturedPlaylistType type, int offset, int limit, String userId) throws QobuzException {
		return bind(request("GET", "/featured/playlists", "type", type.getValue(), "offset", offset, "limit", limit), PlaylistDataSet.class);
	}

	UserPlaylists getUserPlaylists(int offset, int limit, FeaturedCategory.PlaylistFilterType filterType, String userId, String token) throws QobuzException {
		UserPlaylists playlists = new UserPlaylists();
		// The page is wrapped in a new UserPlaylists; a null filter type is passed on as null.
		playlists.setPlaylistDataSet(bind(request("GET", "/me/playlists", "filter", filterType == null ? null : filterType.getValue(), "offset", offset, "limit", limit), PlaylistDataSet.class));
		return playlists;
	}

	UserPurchases getUserPurchases(String userId, String token, boolean getFiles, String purchaseType, int offset, int limit) throws QobuzException {
		return bind(request("GET", "/me/purchases", "type", purchaseType, "offset", offset, "limit", limit), UserPurchases.class);
	}

	AlbumDetails getAlbumDetails(String albumId, int offset, int limit) throws QobuzException {
		JSONObject album = request("GET", "/albums/" + encode(albumId), "offset", offset, "limit", limit);
		AlbumDetails details = bind(album, AlbumDetails.class);
		// The "tracks" page is bound separately and set on the details, so their track data set is
		// null when the answer has no such page.
		details.setTrackDataSet(bind(album.optJSONObject("tracks"), com.solrovia.playfi.sdk.qobuz.models.TrackDataSet.class));
		return details;
	}

	ArtistDetails getArtistDetails(String artistId, int offset, int limit) throws QobuzException {
		JSONObject artist = request("GET", "/artists/" + encode(artistId), "offset", offset, "limit", limit);
		ArtistDetails details = bind(artist, ArtistDetails.class);
		details.setAlbumDataSet(bind(artist.optJSONObject("albums"), AlbumDataSet.class));
		return details;
	}

	Playlist getPlaylistDetails(String playlistId, String extra, int offset, int limit) throws QobuzException {
		// extra is sent as a query parameter alongside the page bounds.
		JSONObject answer = request("GET", "/playlists/" + encode(playlistId), "extra", extra, "offset", offset, "limit", limit);
		Playlist playlist = bind(answer, Playlist.class);
		playlist.setTrackDataSet(bind(answer.optJSONObject("tracks"), com.solrovia.playfi.sdk.qobuz.models.TrackDataSet.class));
		return playlist;
	}

	Playlist createPlaylist(String name, String description, boolean isPublic, boolean isCollaborative, String trackIds, String tags) throws QobuzException {
		return bind(request("POST", "/me/playlists", "name", name, "description", description, "public", isPublic,
				"collaborative", isCollaborative, "tracks", trackIds, "tags", tags), Playlist.class);
	}

	Playlist editPlaylistTracks(String playlistId, String trackIds) throws QobuzException {
		return bind(request("POST", "/playlists/" + encode(playlistId) + "/tracks", "tracks", trackIds), Playlist.class);
	}

	Playlist updatePlaylist(String playlistId, String name, String description, boolean isPublic, boolean isCollaborative, String trackIds) throws QobuzException {
		return bind(request("POST", "/playlists/" + encode(playlistId), "name", name, "description", description, "public", isPublic,
				"collaborative", isCollaborative, "tracks", trackIds), Playlist.class);
	}

	Playlist getPlaylistInfo(String playlistId, String token) throws QobuzException {
		// Asks for offset 0 and limit 0, so only the playlist's own fields are wanted, not a page
		// of tracks.
		return bind(request("GET", "/playlists/" + encode(playlistId), "offset", 0, "limit", 0), Playlist.class);
	}

	/** @return the catalogue playlist found by the query whose name is the given one, or null. */
	Playlist lookupPlaylistIn(String query, String playlistName, String albumId) throws QobuzException {
		// Only the first 50 catalogue playlists of the search are checked.
		PlaylistDataSet found = search(query, FeaturedCategory.SearchType.SEARCH_CATALOG_PLAYLISTS, 0, 50).getPlaylistDataSet();
		return named(found, playlistName);
	}

	Playlist lookupPlaylist(String job, String playlistId) throws QobuzException {
		return getPlaylistInfo(playlistId, userAuthToken);
	}

	/** @return true if one of the user's playlists has the given name. */
	boolean isKnownUser(String playlistName) throws QobuzException {
		// Only the first 500 playlists under the owner filter are scanned.
		return named(getUserPlaylists(0, 500, FeaturedCategory.PlaylistFilterType.OWNER, null, userAuthToken).getPlaylistDataSet(), playlistName) != null;
	}

	private static Playlist named(PlaylistDataSet playlists, String name) {
		if (playlists != null && playlists.getItems() != null) {
			for (Playlist playlist : playlists.getItems()) {
				// Names match exactly and by case. Null entries and null names are skipped, and
				// the first match wins.
				if (playlist != null && playlist.getName() != null && playlist.getName().equals(name)) {
					return playlist;
				}
			}
		}
		return null;
	}

	/** @return the favourites of the given type; a page of one type fills that type's data set. */
	SearchDataSet getFavorites(String type, int offset, int limit) throws QobuzException {
		JSONObject answer = request("GET", "/me/favorites", "type", type, "offset", offset, "limit", limit);
		SearchDataSet set = bind(answer, SearchDataSet.class);
		// When a typed request is answered by a bare page instead of a keyed object, the matching
		// data set is still null, so the whole answer is bound as that page. For example, type
		// tracks with the answer {"items": [...], "total": 3} fills the track data set.
		if (FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS.getValue().equals(type) && set.getTrackDataSet() == null) {
			set.setTrackDataSet(bind(answer, com.solrovia.playfi.sdk.qobuz.models.TrackDataSet.class));
		} else if (FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS.getValue().equals(type) && set.getAlbumDataSet() == null) {
			set.setAlbumDataSet(bind(answer, AlbumDataSet.class));
		} else if (FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS.getValue().equals(type) && set.getArtistDataSet() == null) {
			set.setArtistDataSet(bind(answer, com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet.class));
		}
		return set;
	}

	boolean addFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		// A failure throws QobuzException, so this returns true whenever it returns at all.
		request("PUT", "/me/favorites/" + type.getValue() + "/" + encode(id));
		return true;
	}

	boolean removeFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		request("DELETE", "/me/favorites/" + type.getValue() + "/" + encode(id));
		return true;
	}

	boolean isFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		// optBoolean gives false when the answer has no "favorite" key.
		return request("GET", "/me/favorites/" + type.getValue() + "/" + encode(id)).optBoolean("favorite");
	}

	boolean deletePlaylist(String playlistId) throws QobuzException {
		request("DELETE", "/playlists/" + encode(playlistId));
		return true;
	}

	boolean isFavoriteTrack(String trackId) throws QobuzException {
		return isFavorite(trackId, FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS);
	}

	boolean isFavoriteAlbum(String albumId) throws QobuzException {
		return isFavorite(albumId, FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS);
	}

	boolean isFavoriteArtist(String artistId) throws QobuzException {
		return isFavorite(artistId, FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
	}

	FileUrl getFileUrl(String trackId, int formatId, int intent) throws QobuzException {
		JSONObject answer = request("GET", "/tracks/" + encode(trackId) + "/stream", "format_id", formatId, "intent", intent);
		FileUrl url = bind(answer, FileUrl.class);
		// Restrictions come as an array bound into RestrictionsCode values; an absent array leaves
		// the field null.
		url.setRestrictionsCode(bind(answer.optJSONArray("restrictions"), com.solrovia.playfi.sdk.qobuz.models.RestrictionsCode[].class));
		// An answer without format_id binds to 0, so the requested format is recorded instead:
		// asking for 6 and getting no format back gives 6.
		if (url.getFormatId() == 0) {
			url.setFormatId(formatId);
		}
		return url;
	}

	boolean reportStreamingStart(String trackId, String date, boolean sample, boolean purchase, int formatId, int intent, boolean online, boolean local) throws QobuzException {
		// Start and end reports go to the same path and differ by the event parameter; only the
		// end report carries a duration.
		request("POST", "/report", "event", "start", "track_id", trackId, "date", date, "sample", sample, "purchase", purchase,
				"format_id", formatId, "intent", intent, "online", online, "local", local);
		return true;
	}

	boolean reportStreamingEnd(String trackId, int duration, String date, boolean sample, boolean purchase, int formatId, int intent, boolean online, boolean local) throws QobuzException {
		request("POST", "/report", "event", "end", "track_id", trackId, "duration", duration, "date", date, "sample", sample,
				"purchase", purchase, "format_id", formatId, "intent", intent, "online", online, "local", local);
		return true;
	}

	private static QobuzException error(QobuzErrorCode code) {
		QobuzException e = new QobuzException();
		e.setErrorEnum(code);
		return e;
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns a null id into the text "null", so a null id still builds a
			// path rather than throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/** Sends one request; the parameters go in the query of a GET and DELETE, in a form body otherwise. */
	private JSONObject request(String method, String path, Object... params) throws QobuzException {
		try {
			// The token is read for each request, so a login or clearSession on another thread
			// applies from the next call on.
			ServiceHttp response = ServiceHttp.form(method, baseUrl() + path, userAuthToken, params);
			int status = response.status;
			String text = response.text;
			if (status >= 400) {
				// 401 and 403 both map to REQ_ERROR_UNAUTH and 400 maps to REQ_ERROR_BAD_REQ. Any
				// other status of 400 or more is INVALID_REQUEST, so 404 and 500 both become
				// INVALID_REQUEST.
				QobuzException e = error(status == 401 || status == 403 ? QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH
						: status == 400 ? QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_BAD_REQ : QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST);
				com.solrovia.playfi.sdk.qobuz.models.Error detail = new com.solrovia.playfi.sdk.qobuz.models.Error();
				detail.setCode(String.valueOf(status));
				// A body that looks like JSON supplies its "message", falling back to the whole
				// text when that key is missing. Any other body is used as it is.
				detail.setMessage(text.startsWith("{") ? new JSONObject(text).optString("message", text) : text);
				e.setError(detail);
				throw e;
			}
			// An empty body is an error only for GET, where data is expected. PUT, POST and DELETE
			// get an empty object instead.
			if (text.isEmpty()) {
				if (method.equals("GET")) {
					throw error(QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_EMPTY_REPLY_FROM_SERVER);
				}
				return new JSONObject();
			}
			return new JSONObject(text);
		} catch (QobuzException e) {
			throw e;
		} catch (SocketTimeoutException e) {
			throw error(QobuzErrorCode.LIBCURLE_OPERATION_TIMEDOUT);
		} catch (Exception e) {
			throw error(QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST);
		}
	}

	/**
	 * Fills a model from JSON: each field takes the value whose key matches its name, ignoring case
	 * and underscores; model fields and arrays are filled the same way. An image given as one URL
	 * stands for all its sizes.
	 */
	@SuppressWarnings("unchecked")
	static <T> T bind(Object json, Class<T> type) {
		// null and JSONObject.NULL both give null, so an explicit JSON null leaves the field's
		// default in place.
		if (json == null || json == JSONObject.NULL) {
			return null;
		}
		try {
			if (type.isArray()) {
				// A value that isn't an array yields an empty array. For object element types, an
				// element that can't be bound becomes null.
				JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray();
				Object result = Array.newInstance(type.getComponentType(), array.length());
				for (int i = 0; i < array.length(); i++) {
					Array.set(result, i, bind(array.get(i), type.getComponentType()));
				}
				return (T) result;
			}
			if (type == String.class) {
				return (T) String.valueOf(json);
			}
			if (type == int.class || type == Integer.class) {
				// Numbers given as text are parsed as doubles and truncated, so "3.9" becomes 3.
				// Text that isn't a number throws, and this bind returns null.
				return (T) Integer.valueOf(json instanceof Number ? ((Number) json).intValue() : (int) Double.parseDouble(json.toString()));
			}
			if (type == long.class || type == Long.class) {
				return (T) Long.valueOf(json instanceof Number ? ((Number) json).longValue() : (long) Double.parseDouble(json.toString()));
			}
			if (type == double.class || type == Double.class) {
				return (T) Double.valueOf(json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(json.toString()));
			}
			if (type == boolean.class || type == Boolean.class) {
				// Text is true only when it reads "true", in any case; anything else is false.
				return (T) Boolean.valueOf(json instanceof Boolean ? (Boolean) json : Boolean.parseBoolean(json.toString()));
			}
			if (type.isEnum()) {
				for (T constant : type.getEnumConstants()) {
					// Enum constants match by name ignoring case. An unknown name gives null, so
					// the field keeps its default.
					if (((Enum<?>) constant).name().equalsIgnoreCase(json.toString())) {
						return constant;
					}
				}
				return null;
			}
			// A single URL string is used for the small, thumbnail and large sizes.
			if (type == Image.class && json instanceof String) {
				Image image = new Image();
				image.setSmall((String) json);
				image.setThumbnail((String) json);
				image.setLarge((String) json);
				return (T) image;
			}
			// Any other non-object value for a model type gives null.
			if (!(json instanceof JSONObject)) {
				return null;
			}
			JSONObject object = (JSONObject) json;
			// The model needs a no-argument constructor; without one, the exception is caught and
			// the whole bind gives null.
			T result = type.getDeclaredConstructor().newInstance();
			// Fields are gathered up the superclass chain only while the class is in this package
			// tree, so fields of java.lang.Object or library superclasses are never filled.
			for (Class<?> c = type; c != null && c.getName().startsWith("com.solrovia.playfi.sdk.qobuz"); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					// Underscores are removed from both the field name and the key before a
					// case-insensitive compare, so the key "format_id" fills a field named
					// formatId.
					String name = field.getName().replace("_", "");
					// A data set field also takes the page of its kind: albumDataSet the key "albums".
					String alias = name.endsWith("DataSet") ? name.substring(0, name.length() - 7) + "s" : name;
					for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
						String key = keys.next();
						// The alias check keeps the key's underscores. The first key that matches
						// wins, and key order depends on how JSONObject iterates.
						if (key.replace("_", "").equalsIgnoreCase(name) || key.equalsIgnoreCase(alias)) {
							Object value = bind(object.get(key), field.getType());
							// A value that binds to null leaves the field's default, and the loop
							// still stops at that key, so a later matching key is not tried.
							if (value != null) {
								field.setAccessible(true);
								field.set(result, value);
							}
							break;
						}
					}
				}
			}
			return result;
		} catch (Exception e) {
			// Any reflection or parsing failure makes this level return null. A failing nested
			// value only nulls its own field, because nested binds catch their own errors.
			return null;
		}
	}
}
