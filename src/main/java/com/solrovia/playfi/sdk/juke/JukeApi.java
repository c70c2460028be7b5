/*
 * Wraps calls to PlayFiJukeSDKJNI, which reports failure by setting a code on a JukeException
 * passed as the last argument instead of throwing. Most methods create that holder, make one call
 * and pass it to handleError, which returns when no code was set, throws for network and unhandled
 * codes, and logs in again with saved credentials after an unauthorized reply. Methods taking a
 * JukeDatabase add an eTag cache: buildCacheKey names the entry, the stored eTag goes with the
 * request, a not-modified or JSON error returns the stored copy, fresh non-empty results are
 * stored, and the call repeats while handleError returns true.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

class JukeApi {

    /**
     * Ends the session through the native deAuthenticate call; an error code it sets goes through
     * handleError like any other call's.
     */
    void logOut() throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.deAuthenticate(jukeException);
        handleError(jukeException);
    }

    /**
     * If the native layer rejects the order of calls it reports
     * PLAYFI_JUKE_CHECK_API_CALLING_SEQUENCE, which handleError treats like a network failure and
     * throws as COULD_NOT_RESOLVE_HOST.
     */
    void initialize(String serverUserName, String serverPassword) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.initialize(serverUserName, serverPassword, jukeException);
        handleError(jukeException);
    }

    /**
     * handleError calls this method to authenticate again with saved credentials, and skips doing
     * so when a stack frame's method name equals login, so renaming this method changes that
     * check.
     */
    LoginDataSet login(String username, String password) throws JukeException {
        JukeException jukeException = new JukeException();
        LoginDataSet loginDataSet = PlayFiJukeSDKJNI.authenticate(username, password, jukeException);
        handleError(jukeException);
        return loginDataSet;
    }

    /**
     * Charts take no id, offset or limit, so buildCacheKey gets null, -1, -1 and the key is only
     * the name of the method that called this one; for example a caller named showCharts gives the
     * key showCharts.
     */
    AlbumDataSet getAlbumCharts(JukeDatabase store) throws JukeException {

        // Stays null, and null is returned, when store is null, because the native call is made
        // only inside that branch.
        AlbumDataSet albumDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(null, -1, -1);
        if (store != null) {
            // Read once before the loop, so a retry after a new login resends the same eTag.
            String eTag = store.getETag(key);
            JukeLog.log("JukeAPI", "getAlbumCharts: getETag = " + eTag);
            do {
                restartCalled = false;
                // A fresh holder on each pass, so an error code from an earlier pass is not read
                // as this pass's result.
                JukeException jukeException = new JukeException();
                albumDataSet = PlayFiJukeSDKJNI.getAlbumCharts(eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    // Not modified means the stored copy is current; a JSON error also falls back
                    // to it, so the caller gets the last stored data instead of an exception.
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        JukeLog.log("JukeAPI", "getAlbumCharts() : Fetch data from storage ... getLocallyCachedData ");
                        albumDataSet = (AlbumDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.ALBUMDATASET.ordinal());
                    } else {
                        // Throws for network and other unhandled codes; returns true only after a
                        // login with saved credentials, which reruns the native call.
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    // Only non-empty results are written, so an empty reply leaves the previous
                    // stored entry and its eTag in place.
                    if (albumDataSet != null && albumDataSet.getAlbums() != null && albumDataSet.getAlbums().length > 0) {
                        JukeLog.log("JukeAPI", "getAlbumCharts() : Updated Data from server ... storeDataLocally Etag " + albumDataSet.getETag());
                        store.storeDataLocally(key, albumDataSet.getETag(), albumDataSet);
                    }
                }
            } while (restartCalled);
        }
        return albumDataSet;
    }

    /**
     * Only the cached getters loop on the boolean from handleError; here and in the other uncached
     * wrappers the native result is returned once handleError returns.
     */
    TrackDataSet getTracksBySearch(String query, int offset, int count) throws JukeException {
        JukeException jukeException = new JukeException();
        TrackDataSet trackDataSet = PlayFiJukeSDKJNI.searchTracks(query, offset, count, jukeException);
        handleError(jukeException);
        return trackDataSet;
    }

    /**
     * Backed by the native getTrackCharts call with no cache, unlike getAlbumCharts.
     */
    TrackDataSet getTrackCharts() throws JukeException {
        JukeException jukeException = new JukeException();
        TrackDataSet trackDataSet = PlayFiJukeSDKJNI.getTrackCharts(jukeException);
        handleError(jukeException);
        return trackDataSet;
    }

    /**
     * Offset and count go to the native getGenres call unchanged.
     */
    GenreDataSet getGenres(int offset, int count) throws JukeException {
        JukeException jukeException = new JukeException();
        GenreDataSet genreDataSet = PlayFiJukeSDKJNI.getGenres(offset, count, jukeException);
        handleError(jukeException);
        return genreDataSet;

    }

    /**
     * Always asks for TrackSortOrder.POPULARITY; getTracksSorted reaches the same native call with
     * an order chosen by the caller.
     */
    TrackDataSet getTracksByArtist(String artistIdentifier, int offset, int itemsPerPage) throws JukeException {
        JukeException jukeException = new JukeException();
        TrackDataSet trackDataSet = PlayFiJukeSDKJNI.getTracksByArtist(artistIdentifier, offset, itemsPerPage, TrackSortOrder.POPULARITY, jukeException);
        handleError(jukeException);
        return trackDataSet;
    }

    /**
     * Same native call as getAlbumsSorted, with POPULARITY fixed as the order.
     */
    AlbumDataSet getAlbumsByArtist(String artistIdentifier, int offset, int itemsPerPage) throws JukeException {
        JukeException jukeException = new JukeException();
        AlbumDataSet albumDataSet = PlayFiJukeSDKJNI.getAlbumsByArtist(artistIdentifier, offset, itemsPerPage, TrackSortOrder.POPULARITY, "", jukeException);
        handleError(jukeException);
        return albumDataSet;
    }

    /**
     * Sends genreIdentifier as the first argument of the native searchAlbums call, with offset and
     * page size unchanged.
     */
    AlbumDataSet getAlbumsByQuery(String genreIdentifier, int offset, int itemsPerPage) throws JukeException {
        JukeException jukeException = new JukeException();
        AlbumDataSet albumDataSet = PlayFiJukeSDKJNI.searchAlbums(genreIdentifier, offset, itemsPerPage, "", jukeException);
        handleError(jukeException);
        return albumDataSet;
    }

    /**
     * Backed by the native getPopularAlbumsByGenre call.
     */
    AlbumDataSet getAlbumsPage(String tagIdentifier, int offset, int itemsPerPage) throws JukeException {
        JukeException jukeException = new JukeException();
        AlbumDataSet albumDataSet = PlayFiJukeSDKJNI.getPopularAlbumsByGenre(tagIdentifier, offset, itemsPerPage, "", jukeException);
        handleError(jukeException);
        return albumDataSet;
    }

    /**
     * Passes the identifier string to the native addAlbumToFavorites call and returns the Track
     * array that call yields.
     */
    Track[] getTracksByIds(String trackIdentifierString) throws JukeException {
        JukeException jukeException = new JukeException();
        Track[] track = PlayFiJukeSDKJNI.addAlbumToFavorites(trackIdentifierString, jukeException);
        handleError(jukeException);
        return track;
    }

    /**
     * Returns the Album the native getAlbum call yields for this identifier.
     */
    Album getAlbum(String track) throws JukeException {
        JukeException jukeException = new JukeException();
        Album album = PlayFiJukeSDKJNI.getAlbum(track, jukeException);
        handleError(jukeException);
        return album;
    }

    /**
     * Returns the Track given by the native addTrackToFavorites call for this identifier.
     */
    Track getTrack(String track) throws JukeException {
        JukeException jukeException = new JukeException();
        Track album = PlayFiJukeSDKJNI.addTrackToFavorites(track, jukeException);
        handleError(jukeException);
        return album;
    }

    /**
     * The options value reaches the native getTrackPlaybackOption call as a raw int.
     */
    TrackPlaybackOption getPlaybackOption(String trackIdentifier, int trackPlaybackOptions) throws JukeException {
        JukeException jukeException = new JukeException();
        TrackPlaybackOption trackPlaybackOption = PlayFiJukeSDKJNI.getTrackPlaybackOption(trackIdentifier, trackPlaybackOptions, jukeException);
        handleError(jukeException);
        return trackPlaybackOption;
    }

    /**
     * Forwards all five values to the native reportTrackPlayback call unchanged; nothing comes
     * back but a possible error.
     */
    void savePlaybackSettings(String identifier, String action, int type, String time, String duration) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.reportTrackPlayback(identifier, action, type, time, duration, jukeException);
        handleError(jukeException);
    }

    /**
     * Backed by the native getRadioTracks call.
     */
    TrackDataSet getTracksByQuery(String query, int offset, int maxSize) throws JukeException {
        JukeException jukeException = new JukeException();
        TrackDataSet trackDataSet = PlayFiJukeSDKJNI.getRadioTracks(query, offset, maxSize, jukeException);
        handleError(jukeException);
        return trackDataSet;
    }

    /** The SDK's one add without an answer: a playlist's bookmark (a track is added by getTrack). */
    void addFavoriteTrack(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.addPlaylistToFavorites(id, jukeException);
        handleError(jukeException);
    }

    /**
     * Uses the native removePlaylistFromFavorites call.
     */
    void removeFavorite(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.removePlaylistFromFavorites(id, jukeException);
        handleError(jukeException);
    }

    /**
     * Uses the native removeTrackFromFavorites call.
     */
    void removeFavoriteTrack(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.removeTrackFromFavorites(id, jukeException);
        handleError(jukeException);
    }

    /**
     * Uses the native removeAlbumFromFavorites call.
     */
    void removeAlbum(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.removeAlbumFromFavorites(id, jukeException);
        handleError(jukeException);
    }


    /**
     * Sets the language through the native setAcceptLanguage call, with the value passed as given.
     */
    void setAcceptLanguage(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.setAcceptLanguage(id, jukeException);
        handleError(jukeException);
    }

    /**
     * Answers from the native checkFavoriteAlbumStatus call.
     */
    boolean isAvailable(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        boolean isAvailable = PlayFiJukeSDKJNI.checkFavoriteAlbumStatus(id, jukeException);
        handleError(jukeException);
        return isAvailable;
    }

    /**
     * Answers from the native checkFavoriteTrackStatus call.
     */
    boolean isFavorite(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        boolean isFavorite = PlayFiJukeSDKJNI.checkFavoriteTrackStatus(id, jukeException);
        handleError(jukeException);
        return isFavorite;
    }

    /**
     * Answers from the native checkFavoritePlaylistStatus call.
     */
    boolean hasContent(String id) throws JukeException {
        JukeException jukeException = new JukeException();
        boolean status = PlayFiJukeSDKJNI.checkFavoritePlaylistStatus(id, jukeException);
        handleError(jukeException);
        return status;
    }

    /**
     * The key holds pageIndex and itemsPerPage, e.g. caller loadArtists with page 0 and 25 per
     * page gives loadArtists&offset=0&limit=25. getPlaylistsPage, getRecentTracks,
     * getAlbumsPageDefault and getPlaylists build keys of the same shape, so when they share one
     * store their entries stay apart only through their callers' names.
     */
    ArtistDataSet getArtistsPage(int pageIndex, int itemsPerPage, JukeDatabase store) throws JukeException {
        ArtistDataSet artistDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(null, pageIndex, itemsPerPage);
        if (store != null) {
            String eTag = store.getETag(key);
            JukeLog.log("JUKEBOX", "JukeAPI : getFavoriteArtists: getETag = " + eTag);
            do {
                restartCalled = false;
                JukeException jukeException = new JukeException();
                artistDataSet = PlayFiJukeSDKJNI.getFavoriteArtists(pageIndex, itemsPerPage, eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        // The type ordinal tells the store which class to rebuild; the cast
                        // expects the entry under this key to be an ArtistDataSet.
                        artistDataSet = (ArtistDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.ARTISTDATASET.ordinal());
                    } else {
                        // A true result reruns the native call with the new session and the same
                        // eTag.
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    // An empty artist list is not stored, so a stale entry can still be served on
                    // a later not-modified reply.
                    if (artistDataSet != null && artistDataSet.getArtists() != null && artistDataSet.getArtists().length > 0) {
                        JukeLog.log("JukeAPI", "getFavoriteArtists() : Updated Data from server ... storeDataLocally Etag " + artistDataSet.getETag());
                        store.storeDataLocally(key, artistDataSet.getETag(), artistDataSet);
                    }
                }
            } while (restartCalled);
        }
        return artistDataSet;
    }

    /**
     * Same eTag cache cycle as getArtistsPage, over the native getFavoritePlaylists call and
     * PLAYLISTDATASET entries.
     */
    PlaylistDataSet getPlaylistsPage(int page, int itemsPerPage, JukeDatabase store) throws JukeException {
        PlaylistDataSet playlistDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(null, page, itemsPerPage);
        if (store != null) {
            String eTag = store.getETag(key);
            JukeLog.log("JUKEBOX", "JukeAPI : getFavoritePlaylists: getETag = " + eTag);
            do {
                restartCalled = false;
                JukeException jukeException = new JukeException();
                playlistDataSet = PlayFiJukeSDKJNI.getFavoritePlaylists(page, itemsPerPage, eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        playlistDataSet = (PlaylistDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.PLAYLISTDATASET.ordinal());
                    } else {
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    if (playlistDataSet != null && playlistDataSet.getPlaylists() != null && playlistDataSet.getPlaylists().length > 0) {
                        JukeLog.log("JukeAPI", "getFavoritePlaylists() : Updated Data from server ... storeDataLocally Etag " + playlistDataSet.getETag());
                        store.storeDataLocally(key, playlistDataSet.getETag(), playlistDataSet);
                    }
                }
            } while (restartCalled);
        }
        return playlistDataSet;
    }

    /**
     * Cached over the native getFavoriteTracks call and TRACKDATASET entries; an empty track list
     * is not stored.
     */
    TrackDataSet getRecentTracks(int pageIndex, int itemsPerPage, JukeDatabase store) throws JukeException {
        TrackDataSet trackDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(null, pageIndex, itemsPerPage);
        if (store != null) {
            String eTag = store.getETag(key);
            JukeLog.log("JUKEBOX", "JukeAPI : getFavoriteTracks: getETag = " + eTag);
            do {
                restartCalled = false;
                JukeException jukeException = new JukeException();
                trackDataSet = PlayFiJukeSDKJNI.getFavoriteTracks(pageIndex, itemsPerPage, eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        trackDataSet = (TrackDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.TRACKDATASET.ordinal());
                    } else {
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    if (trackDataSet != null && trackDataSet.getTracks() != null && trackDataSet.getTracks().length > 0) {
                        JukeLog.log("JukeAPI", "getFavoriteTracks() : Updated Data from server ... storeDataLocally Etag " + trackDataSet.getETag());
                        store.storeDataLocally(key, trackDataSet.getETag(), trackDataSet);
                    }
                }
            } while (restartCalled);
        }
        return trackDataSet;
    }

    /**
     * Lets the caller pick the sort order; uses the same native call as getAlbumsByArtist.
     */
    AlbumDataSet getAlbumsSorted(String query, int limit, int offset, TrackSortOrder sortOrder) throws JukeException {

        JukeException jukeException = new JukeException();
        AlbumDataSet albumDataSet = PlayFiJukeSDKJNI.getAlbumsByArtist(query, limit, offset, sortOrder, "", jukeException);
        handleError(jukeException);
        return albumDataSet;
    }

    /**
     * Lets the caller pick the sort order; uses the same native call as getTracksByArtist.
     */
    TrackDataSet getTracksSorted(String query, int limit, int offset, TrackSortOrder sortOrder) throws JukeException {
        JukeException jukeException = new JukeException();
        TrackDataSet trackDataSet = PlayFiJukeSDKJNI.getTracksByArtist(query, limit, offset, sortOrder, jukeException);
        handleError(jukeException);
        return trackDataSet;
    }

    /**
     * Backed by the native searchArtists call; both ints pass through in the order given.
     */
    ArtistDataSet getArtistsByQuery(String paramString, int paramInt1, int paramInt2) throws JukeException {
        JukeException jukeException = new JukeException();
        ArtistDataSet artistDataSet = PlayFiJukeSDKJNI.searchArtists(paramString, paramInt1, paramInt2, jukeException);
        handleError(jukeException);
        return artistDataSet;
    }

    /**
     * Same cache cycle over the native getFavoriteAlbums call; it reads and writes ALBUMDATASET
     * entries, as getAlbumCharts does, so their keys differ only by caller name and by page
     * values.
     */
    AlbumDataSet getAlbumsPageDefault(int pageIndex, int itemPerPage, JukeDatabase store) throws JukeException {
        AlbumDataSet albumDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(null, pageIndex, itemPerPage);
        if (store != null) {
            String eTag = store.getETag(key);
            JukeLog.log("JUKEBOX", "JukeAPI : getFavoriteAlbums: getETag = " + eTag);
            do {
                restartCalled = false;
                JukeException jukeException = new JukeException();
                albumDataSet = PlayFiJukeSDKJNI.getFavoriteAlbums(pageIndex, itemPerPage, eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        albumDataSet = (AlbumDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.ALBUMDATASET.ordinal());
                    } else {
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    if (albumDataSet != null && albumDataSet.getAlbums() != null && albumDataSet.getAlbums().length > 0) {
                        JukeLog.log("JukeAPI", "getFavoriteAlbums() : Updated Data from server ... storeDataLocally Etag " + albumDataSet.getETag());
                        store.storeDataLocally(key, albumDataSet.getETag(), albumDataSet);
                    }
                }
            } while (restartCalled);
        }
        return albumDataSet;
    }

    /**
     * Backed by the native getArtistsSimilarToArtist call, with query as its first argument.
     */
    ArtistDataSet getArtists(String query, int offset, int count) throws JukeException {

        JukeException jukeException = new JukeException();
        ArtistDataSet artistDataSet = PlayFiJukeSDKJNI.getArtistsSimilarToArtist(query, offset, count, jukeException);
        handleError(jukeException);
        return artistDataSet;
    }

    /**
     * Backed by the native searchPlaylists call.
     */
    PlaylistDataSet getPlaylistsByQuery(String query, int page, int itemsPerPage) throws JukeException {

        JukeException jukeException = new JukeException();
        PlaylistDataSet playlistDataSet = PlayFiJukeSDKJNI.searchPlaylists(query, page, itemsPerPage, jukeException);
        handleError(jukeException);
        return playlistDataSet;
    }

    /**
     * Creates a playlist through the native createPlaylist call with the given title and
     * visibility, and returns it.
     */
    Playlist getPlaylistSorted(String playlistTitle, JukeVisibility jukeVisibility) throws JukeException {

        JukeException jukeException = new JukeException();
        Playlist playlist = PlayFiJukeSDKJNI.createPlaylist(playlistTitle, jukeVisibility, jukeException);
        handleError(jukeException);
        return playlist;
    }

    /**
     * Removes the playlist with this identifier through the native deletePlaylist call.
     */
    void deleteTrack(String playlistIdentifier) throws JukeException {
        JukeException jukeException = new JukeException();
        PlayFiJukeSDKJNI.deletePlaylist(playlistIdentifier, jukeException);
        handleError(jukeException);
    }

    /**
     * Cached over the native getUserPlaylists call; its keys have the same shape as
     * getPlaylistsPage's and both read PLAYLISTDATASET entries.
     */
    PlaylistDataSet getPlaylists(int page, int itemsPerPage, JukeDatabase store) throws JukeException {
        PlaylistDataSet jukePlaylistDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(null, page, itemsPerPage);
        if (store != null) {
            String eTag = store.getETag(key);
            JukeLog.log("JukeAPI", "getUserPlaylists: getETag = " + eTag);
            do {
                restartCalled = false;
                JukeException jukeException = new JukeException();
                jukePlaylistDataSet = PlayFiJukeSDKJNI.getUserPlaylists(page, itemsPerPage, eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        jukePlaylistDataSet = (PlaylistDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.PLAYLISTDATASET.ordinal());
                    } else {
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    if (jukePlaylistDataSet != null && jukePlaylistDataSet.getPlaylists() != null && jukePlaylistDataSet.getPlaylists().length > 0) {
                        JukeLog.log("JukeAPI", "getUserPlaylists() : Updated Data from server ... storeDataLocally Etag " + jukePlaylistDataSet.getETag());
                        store.storeDataLocally(key, jukePlaylistDataSet.getETag(), jukePlaylistDataSet);
                    }
                }
            } while (restartCalled);
        }
        return jukePlaylistDataSet;
    }

    /**
     * Adds the URL-encoded playlist id to the key and returns null without a native call when name
     * or store is null. E.g. name "p 1", id 0 and paramInt 50 from a caller named openPlaylist
     * give openPlaylist&id=p+1&offset=0&limit=50.
     */
    PlaylistEntryDataSet getPlaylistEntries(String name, int id, int paramInt, JukeDatabase store) throws JukeException {
        PlaylistEntryDataSet playlistEntryDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(name, id, paramInt);
        if (name != null && store != null) {
            JukeLog.log("JukeAPI", "getUserPlaylistEntries: check PlayListID = " + name);
            String eTag = store.getETag(key);
            JukeLog.log("JukeAPI", "getUserPlaylistEntries: getETag = " + eTag);
            do {
                restartCalled = false;
                JukeException jukeException = new JukeException();
                playlistEntryDataSet = PlayFiJukeSDKJNI.getUserPlaylistEntries(name, id, paramInt, eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        // The fallback entry is read as PLAYLISTENTRYDATASET under the same key
                        // the success branch writes.
                        playlistEntryDataSet = (PlaylistEntryDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.PLAYLISTENTRYDATASET.ordinal());
                    } else {
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    if (playlistEntryDataSet != null && playlistEntryDataSet.getPlaylistEntries() != null && playlistEntryDataSet.getPlaylistEntries().length > 0) {
                        JukeLog.log("JukeAPI", "getUserPlaylistEntries() : Updated Data from server ... storeDataLocally Etag " + playlistEntryDataSet.getETag());
                        store.storeDataLocally(key, playlistEntryDataSet.getETag(), playlistEntryDataSet);
                    }
                }
            } while (restartCalled);
        }
        return playlistEntryDataSet;
    }

    /**
     * Passes both strings to the native addPlaylistTracksToPlaylist call and returns the resulting
     * Playlist.
     */
    Playlist createPlaylist(String playlistTitle, String playlistIdentifier) throws JukeException {
        JukeException jukeException = new JukeException();
        Playlist playlist = PlayFiJukeSDKJNI.addPlaylistTracksToPlaylist(playlistTitle, playlistIdentifier, jukeException);
        handleError(jukeException);
        return playlist;
    }

    /**
     * Passes both strings to the native addAlbumTracksToPlaylist call and returns the resulting
     * Playlist.
     */
    Playlist getPlaylistByName(String albumIdentifier, String playlistTitle) throws JukeException {
        JukeException jukeException = new JukeException();
        Playlist playlist = PlayFiJukeSDKJNI.addAlbumTracksToPlaylist(albumIdentifier, playlistTitle, jukeException);
        handleError(jukeException);
        return playlist;
    }

    /**
     * Same as getPlaylistEntries but over the native getAlbumTracks call and TRACKDATASET entries,
     * which getRecentTracks also uses; name null skips the call and returns null.
     */
    TrackDataSet getTracksPage(String name, int id, int paramInt, JukeDatabase store) throws JukeException {
        TrackDataSet trackDataSet = null;
        boolean restartCalled = false;
        String key = buildCacheKey(name, id, paramInt);
        if (name != null && store != null) {
            JukeLog.log("JukeAPI", "getAlbumTracks: check AlbumID = " + name);
            String eTag = store.getETag(key);
            JukeLog.log("JukeAPI", "getAlbumTracks: getETag = " + eTag);
            do {
                restartCalled = false;
                JukeException jukeException = new JukeException();
                trackDataSet = PlayFiJukeSDKJNI.getAlbumTracks(name, id, paramInt, eTag, jukeException);
                if (jukeException.getErrorEnum() != null) {
                    if (jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED || jukeException.getErrorEnum() == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR) {
                        trackDataSet = (TrackDataSet) store.getLocallyStoredData(key, JukeConstants.DataSetType.TRACKDATASET.ordinal());
                    } else {
                        restartCalled = handleError(jukeException);
                    }
                } else {
                    if (trackDataSet != null && trackDataSet.getTracks() != null && trackDataSet.getTracks().length > 0) {
                        JukeLog.log("JukeAPI", "getAlbumTracks() : Updated Data from server ... storeDataLocally Etag " + trackDataSet.getETag());
                        store.storeDataLocally(key, trackDataSet.getETag(), trackDataSet);
                    }
                }
            } while (restartCalled);
        }
        return trackDataSet;
    }

    /**
     * Backed by the native getRadios call; both ints pass through in the order given.
     */
    RadioDataSet getRadioResults(int paramInt1, int paramInt2) throws JukeException {
        JukeException jukeException = new JukeException();
        RadioDataSet radioDataSet = PlayFiJukeSDKJNI.getRadios(paramInt1, paramInt2, jukeException);
        handleError(jukeException);
        return radioDataSet;
    }

    /**
     * Passes both strings to the native addTrackToPlaylist call and returns the resulting
     * Playlist.
     */
    Playlist getPlaylist(String identifier, String NoCacheval) throws JukeException {
        JukeException jukeException = new JukeException();
        Playlist playlist = PlayFiJukeSDKJNI.addTrackToPlaylist(identifier, NoCacheval, jukeException);
        handleError(jukeException);
        return playlist;
    }

    /**
     * Backed by the native getSimpleSubscriptionContractOverview call.
     */
    SimpleSubscriptionContractOverview getSubscriptionOverview() throws JukeException {
        JukeException jukeException = new JukeException();
        SimpleSubscriptionContractOverview simpleSubscriptionContractOverview = PlayFiJukeSDKJNI.getSimpleSubscriptionContractOverview(jukeException);
        handleError(jukeException);
        return simpleSubscriptionContractOverview;
    }

    /**
     * Backed by the native getMusicSearchSuggestions call.
     */
    MusicSearchSuggestionResultDataSet getMusicSearchSuggestions(String suggestionTerm) throws JukeException {
        JukeException jukeException = new JukeException();
        MusicSearchSuggestionResultDataSet musicSearchSuggestionResultDataSet = PlayFiJukeSDKJNI.getMusicSearchSuggestions(suggestionTerm, jukeException);
        handleError(jukeException);
        return musicSearchSuggestionResultDataSet;
    }

    /**
     * Backed by the native getPublicPlaylists call for the given category and page.
     */
    PlaylistDataSet getPlaylistsByType(PlaylistCategory playlistCategory, int pageIndex, int itemsPerPage) throws JukeException {
        JukeException jukeException = new JukeException();
        PlaylistDataSet playlistDataSet = PlayFiJukeSDKJNI.getPublicPlaylists(playlistCategory, pageIndex, itemsPerPage, jukeException);
        handleError(jukeException);
        return playlistDataSet;
    }

    /**
     * Process error. Network errors are reported as {@code COULD_NOT_RESOLVE_HOST} and thrown. If the error is
     * caused by an unauthorized response from the server, see if the user's credentials can be found to
     * reauthenticate; if they can't, log out.
     *
     * @param error The error to process.
     * @return Whether or not the method that threw the exception should retry it's operation.
     * @throws JukeException A {@link JukeException} if the error can't be recovered from.
     */
    private boolean handleError(JukeException error) throws JukeException {
        // No code set means the native call succeeded; false tells the cached getters not to loop.
        if (error.getErrorEnum() == null) {
            return false;
        }
        // All six connectivity and calling-sequence codes are folded into one outcome.
        if (error.getErrorEnum() == JukeErrorCode.CONNECTION_FAILED || error.getErrorEnum() == JukeErrorCode.SSL_ERROR || error.getErrorEnum() == JukeErrorCode.JUKE_WIFI_NOT_AVAILABLE || error
                .getErrorEnum() == JukeErrorCode.NETWORK_TIMEOUT || error.getErrorEnum() == JukeErrorCode.COULD_NOT_RESOLVE_HOST || error.getErrorEnum() ==
                JukeErrorCode.PLAYFI_JUKE_CHECK_API_CALLING_SEQUENCE) {

            // Callers therefore only ever see COULD_NOT_RESOLVE_HOST for any of these six codes,
            // and the same code is passed to postError.
            JukeErrorCode errorCode = JukeErrorCode.COULD_NOT_RESOLVE_HOST;
            error.setErrorEnum(errorCode);

            // The current zone from JukeSingleton2 goes with both notifications below.
            Zone currentZone = JukeSingleton2.getInstance().getController();

            // Sends event 9932693 through PlayerManager before the error is posted and thrown.
            PlayerManager.getInstance().sendEvent(currentZone, 9932693);
            JukeManager2.getInstance().postError(errorCode, currentZone);
            // The holder itself is thrown, now carrying the rewritten code.
            throw error;
        }
        if (error.getErrorEnum() == JukeErrorCode.JUKEBOX_REQ_ERROR_UNAUTH) {
            //Only try to login using saved credentials if the method that errored out was NOT the login method itself.
            //Otherwise this could result in infinite recursion.
            boolean retryMethod = false;
            // Frame 0 is getStackTrace, 1 is handleError, 2 the JukeApi method that got the error
            // and 3 that method's caller, so a new login is skipped only when that caller is named
            // exactly login. The index assumes the VM omits no frames.
            String errorMethod = Thread.currentThread().getStackTrace()[3].getMethodName();
            if (!org.apache.commons.lang3.StringUtils.equals(errorMethod, "login")) {
                AtomicReference<String> passwordRef = new AtomicReference<>();
                // Returns the saved username and puts the saved password into passwordRef.
                String username = JukeSingleton2.getInstance().loadSavedPassword(passwordRef);
                // Both must be non-blank; otherwise no login is tried and the token-expired notice
                // is sent instead.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(username) && org.apache.commons.lang3.StringUtils.isNotBlank(passwordRef.get())) {
                    // Network and other unhandled errors from this login are thrown out of
                    // handleError, so the caller's retry does not happen.
                    login(username, passwordRef.get());
                    // True makes the cached getters repeat their native call with the new session.
                    retryMethod = true;
                }
            }
            if(!retryMethod) {
                // Sent only when no new login was made; the caller then gets false and does not
                // retry.
                JukeSingleton2.getInstance().notifyRefreshTokenExpired();
            }
            return retryMethod;
        }

        // Any other code is thrown unchanged, including not-modified and JSON errors from the
        // uncached wrappers, since only the cached getters intercept those first.
        throw error;
    }

    /**
     * Generates a cache key based on the name of the method that called the calling method, the id, the offset
     * and the limit.
     *
     * @param id     the id to be used in the key. May be null.
     * @param offset the offset to be used in the key. May be -1.
     * @param limit  the limit to be used in the key. May be -1.
     * @return a {@link String} generated from the method that called the calling method, the id, the offset and the limit.
     */
    private String buildCacheKey(String id, int offset, int limit) {
        // Frame 0 is getStackTrace, 1 is buildCacheKey and 2 the JukeApi method, so frame 3 names
        // the caller of that method, and the key changes if the call path gains or loses a frame.
        final String callingMethod = Thread.currentThread().getStackTrace()[3].getMethodName();

        String key = callingMethod;
        //Includes id if there is one
        if (id != null) {
            // Encoding keeps separators inside the id apart from the key's own, e.g. "a&b" becomes
            // a%26b; this one-argument form uses the platform default charset.
            key += "&id=" + URLEncoder.encode(id);
        }

        //Includes offset if there is one
        if (offset != -1) {
            // -1 is the marker for no value, so a real offset of -1 would be left out of the key.
            key += "&offset=" + offset;
        }

        //Includes limit if there is one
        if (limit != -1) {
            // -1 likewise drops the limit, as in the charts key built from null, -1, -1.
            key += "&limit=" + limit;
        }

        return key;
    }
}
