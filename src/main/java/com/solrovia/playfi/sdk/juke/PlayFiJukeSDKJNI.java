/*
 * Bridges the Java SDK to the native playfijuke library. Loading the class loads the library. Each
 * protected static method forwards its arguments to one private native method and returns that
 * method's result unchanged. Enum arguments are turned into plain ints before they cross:
 * ordinal() for sort order and visibility, getType() for playlist category. Each wrapper passes on
 * the caller's JukeException object without reading it, so any error detail depends on what native
 * code does with that object. The class has no fields, so nothing that initialize, authenticate or
 * setAcceptLanguage sets up is kept in Java.
 */
package com.solrovia.playfi.sdk.juke;

public class PlayFiJukeSDKJNI
{
	/**
	 * Runs once, when the class is first initialized. If the library cannot be found or linked,
	 * System.loadLibrary throws UnsatisfiedLinkError here and class initialization fails. After
	 * that, every later use of the class in the same class loader gets NoClassDefFoundError
	 * instead.
	 */
	static
	{
	    System.loadLibrary("playfijuke");
	}

	/**
	 * The search wrappers forward the query text, offset and limit in the same order as their
	 * native counterparts. offset and limit are not range-checked, so zero or negative values
	 * reach native code as given.
	 */
	protected static AlbumDataSet searchAlbums(String title, int offset, int limit, String country, JukeException exception)
	{
	    return searchAlbumsNative(title,offset,limit,exception);
	}
	
	protected static ArtistDataSet searchArtists(String name, int offset, int limit, JukeException exception)
	{
	    return searchArtistsNative(name,offset,limit,exception);
	}
	
	protected static PlaylistDataSet searchPlaylists(String name, int offset, int limit, JukeException exception)
	{
	    return searchPlaylistsNative(name,offset,limit,exception);
	}
	
	protected static TrackDataSet searchTracks(String name, int offset, int limit, JukeException exception)
	{
	    return searchTracksNative(name,offset,limit,exception);
	}

	/**
	 * Like several wrappers below, this one passes an empty string literal as the native country
	 * argument instead of taking it from the caller.
	 */
	protected static GenreDataSet getGenres(int offset, int limit, JukeException exception) 
	{
		return getGenresNative(offset, limit, "", exception);
	}

	protected static PlaylistDataSet getFavoritePlaylists(int offset, int limit, String country, JukeException exception) 
	{
		return getFavoritePlaylistsNative(offset, limit, country, exception);
	}

	/**
	 * getType() runs before the native call, so a null playlistCategory throws
	 * NullPointerException in Java and native code is never reached. The int sent is whatever
	 * getType returns, not the constant's ordinal.
	 */
	protected static PlaylistDataSet getPublicPlaylists(PlaylistCategory playlistCategory, int offset, int limit, JukeException exception) 
	{
		return getPublicPlaylistsNative(playlistCategory.getType(), offset, limit, "", exception);
	}

	protected static AlbumDataSet getPopularAlbumsByGenre(String last_good_id, int offset, int limit, String country, JukeException exception) 
	{
		return getPopularAlbumsByGenreNative(last_good_id, offset, limit, "", exception);
	}
	
	protected static AlbumDataSet getRecommendedAlbumsByGenre(String last_good_id, int offset, int limit, String country, JukeException exception) 
	{
		return getRecommendedAlbumsByGenreNative(last_good_id, offset, limit, "", exception);
	}

	protected static TrackDataSet getFavoriteTracks(int offset, int limit, String country, JukeException exception) 
	{
		return getFavoriteTracksNative(offset, limit, country, exception);
	}

	protected static ArtistDataSet getFavoriteArtists(int offset, int limit, String country, JukeException exception) 
	{
		return getFavoriteArtistsNative(offset, limit, country, exception);
	}

	/**
	 * Returns the native boolean as is, with no Java-side default. What it holds when the call
	 * reports an error is decided by native code.
	 */
	protected static boolean checkFavoriteTrackStatus(String id, JukeException exception)
	{
		return checkFavoriteTrackStatusNative(id, exception);
	}

	protected static void setAcceptLanguage(String strLanguage, JukeException exception) 
	{
		setAcceptLanguageNative(strLanguage, exception);
	}

	protected static void removeTrackFromFavorites(String id, JukeException exception) 
	{		
		removeTrackFromFavoritesNative(id, exception);		
	}

	protected static void removePlaylistFromFavorites(String id, JukeException exception) 
	{
		removePlaylistFromFavoritesNative(id, exception);
	}

	/**
	 * Forwards id, time, offset, key and track_id in exactly this order. Most of these are
	 * Strings, so swapping two of them here would compile and silently send the wrong values.
	 */
	protected static void reportTrackPlayback(String id, String time, int offset, String key, String track_id, JukeException exception) 
	{
		reportTrackPlaybackNative(id, time, offset, key, track_id, exception);
	}

	protected static void removeAlbumFromFavorites(String id, JukeException exception) 
	{
		removeAlbumFromFavoritesNative(id, exception);
	}

	/**
	 * The email address and password go to native code exactly as given, and the LoginDataSet
	 * built there is returned without checks.
	 */
	protected static LoginDataSet authenticate(String strEmailAddress, String strPassword, JukeException exception) 
	{
		return authenticateNative(strEmailAddress, strPassword, exception);
	}

	/**
	 * Returns nothing, so a caller can learn whether initialization worked only through the
	 * exception object handed in.
	 */
	protected static void initialize(String clientID, String accessToken, JukeException exception) 
	{
		initializeNative(clientID, accessToken, exception);
	}

	protected static boolean checkFavoriteAlbumStatus(String id, JukeException exception) 
	{
		return checkFavoriteAlbumStatusNative(id, exception);
	}

	protected static AlbumDataSet getFavoriteAlbums(int offset, int limit, String country, JukeException exception) 
	{
		return getFavoriteAlbumsNative(offset, limit, country, exception);
	}
	
	protected static void deletePlaylist(String id, JukeException exception)  
	{
		deletePlaylistNative(id, exception);
	}

	protected static MusicSearchSuggestionResultDataSet getMusicSearchSuggestions(String name, JukeException exception) 
	{
		return getMusicSearchSuggestionsNative(name, exception);
	}

	/**
	 * Unlike the other add-to-favorites wrappers, this one returns an array of Track, taken
	 * straight from the native result.
	 */
	protected static Track[] addAlbumToFavorites(String id, JukeException exception)
	{
		return addAlbumToFavoritesNative(id, exception);		
	}

	protected static void deAuthenticate(JukeException exception)
	{
		deAuthenticateNative(exception);
	}

	/**
	 * order.ordinal() sends the constant's position. For example, with constants declared A, B, C,
	 * passing C sends 2. Reordering or inserting TrackSortOrder constants therefore changes the
	 * ints native code receives. A null order throws NullPointerException before the native call.
	 */
	protected static AlbumDataSet getAlbumsByArtist(String last_good_id, int offset, int limit, TrackSortOrder order, String country, JukeException exception)
	{		
		return getAlbumsByArtistNative(last_good_id, offset, limit, order.ordinal(), country, exception);
	}
	
	protected static TrackDataSet getPopularTracksByGenre(String id, int offset, int limit, JukeException exception) 
	{		
		return getPopularTracksByGenreNative(id, offset, limit, "", exception);  
	}
	
	/**
	 * Uses the same ordinal mapping as getAlbumsByArtist, so both depend on the declaration order
	 * of TrackSortOrder.
	 */
	protected static TrackDataSet getTracksByArtist(String id, int offset, int limit, TrackSortOrder order, JukeException exception) 
	{	
		return getTracksByArtistNative(id, offset, limit, order.ordinal(), "", exception);    
	}

	protected static AlbumDataSet getAlbumCharts(String id, JukeException exception) 
	{
		return getAlbumChartsNative("", exception);
	}

	protected static TrackDataSet getTrackCharts(JukeException exception) 
	{
		return getTrackChartsNative("", exception);
	}

	protected static void addPlaylistToFavorites(String id, JukeException exception) 
	{		
		addPlaylistToFavoritesNative(id, exception);
	}

	protected static RadioDataSet getRadios(int offset, int limit, JukeException exception) 
	{
		return getRadiosNative(offset, limit, "", exception);
	}

	protected static TrackDataSet getRadioTracks(String id, int offset, int limit, JukeException exception) 
	{
		return getRadioTracksNative(id, offset, limit,"", exception);
	}

	protected static boolean checkFavoritePlaylistStatus(String id, JukeException exception) 
	{
		return checkFavoritePlaylistStatusNative(id, exception);
	}

	protected static ArtistDataSet getArtistsSimilarToArtist(String id, int offset, int limit, JukeException exception) 
	{
		return getArtistsSimilarToArtistNative(id, offset, limit, "", exception);
	}

	/**
	 * playbackActionType is a raw int passed without validation. No enum stands between the caller
	 * and native code here.
	 */
	protected static TrackPlaybackOption getTrackPlaybackOption(String id, int playbackActionType, JukeException exception)
	{	
		return getTrackPlaybackOptionNative(id, playbackActionType, exception);
	}

	protected static PlaylistDataSet getUserPlaylists(int offset, int limit, String country, JukeException exception)
	{	
	    return getUserPlaylistsNative(offset, limit, country, exception);
	}

	protected static PlaylistEntryDataSet getUserPlaylistEntries(String id, int offset, int limit, String country, JukeException exception) 
	{		
		return getUserPlaylistEntriesNative(id, offset, limit, country, exception);
	}	

	protected static Playlist addTrackToPlaylist(String id, String track_id, JukeException exception) 
	{
		return addTrackToPlaylistNative(id, track_id, exception);
	}

	/**
	 * visibility.ordinal() crosses as an int. Playlist.setPlaylistVisibility(int) maps a positive
	 * int back through JukeVisibility.values(), so both directions agree only while the
	 * JukeVisibility constants keep their declared order. A null visibility throws
	 * NullPointerException before the native call.
	 */
	protected static Playlist createPlaylist(String name, JukeVisibility visibility, JukeException exception)
	{
		return createPlaylistNative(name, visibility.ordinal(), exception);
	}	

	protected static Track addTrackToFavorites(String id, JukeException exception) 
	{
		return addTrackToFavoritesNative(id, exception);
	}
	
	protected static TrackDataSet getAlbumTracks(String strAlbumId, int offset, int limit, String country, JukeException exception)
	{
	    return getAlbumTracksNative(strAlbumId, offset, limit, "", exception);  
	}

	protected static Album getAlbum(String id, JukeException exception) 
	{
	    return getAlbumNative(id, "", exception);
	}

	protected static SimpleSubscriptionContractOverview getSimpleSubscriptionContractOverview(JukeException exception) 
	{
		return getSimpleSubscriptionContractOverviewNative(exception);
	}

	protected static Playlist addAlbumTracksToPlaylist(String id, String album_id, JukeException exception) 
	{		
		return addAlbumTracksToPlaylistNative(id, album_id, exception);
	}

	protected static Playlist addPlaylistTracksToPlaylist(String id, String playlist_id, JukeException exception)
	{		
		return addPlaylistTracksToPlaylistNative(id, playlist_id, exception);
	}   

	 /**
	  * These declarations are private, so the wrappers above are their only entry point. Native
	  * code is tied to this class's package, class name and each method's name and parameter
	  * types. Renaming a method, changing a parameter list or moving the class breaks the link to
	  * playfijuke when the method is called.
	  */
	 private static native void initializeNative(String clientID, String accessToken, JukeException exception);    
	 private static native LoginDataSet authenticateNative(String strEmailAddress, String strPassword, JukeException exception);
	 private static native void deAuthenticateNative(JukeException exception); 	 	 	 
	 private static native AlbumDataSet searchAlbumsNative(String name, int offset, int limit, JukeException exception);
	 private static native ArtistDataSet searchArtistsNative(String name, int offset, int limit, JukeException exception);
	 private static native PlaylistDataSet searchPlaylistsNative(String name, int offset, int limit, JukeException exception);
	 private static native TrackDataSet searchTracksNative(String name, int offset, int limit, JukeException exception);
	 private static native PlaylistEntryDataSet getUserPlaylistEntriesNative(String id, int offset, int limit, String country, JukeException exception);	 
	 private static native Playlist addTrackToPlaylistNative(String id, String track_id, JukeException exception);
	 /**
	  * visibility here is the ordinal produced by createPlaylist, not an enum.
	  */
	 private static native Playlist createPlaylistNative(String name, int visibility, JukeException exception);
	 private static native Playlist addAlbumTracksToPlaylistNative(String id, String album_id, JukeException exception);
	 private static native Playlist addPlaylistTracksToPlaylistNative(String id, String playlist_id, JukeException exception);	      
	 private static native Track addTrackToFavoritesNative(String id, JukeException exception);
	 private static native void addPlaylistToFavoritesNative(String id, JukeException exception);
	 private static native AlbumDataSet getAlbumChartsNative(String country, JukeException exception);
	 private static native TrackDataSet getTrackChartsNative(String country, JukeException exception);  
	 private static native TrackDataSet getAlbumTracksNative(String strAlbumId, int offset, int limit, String country, JukeException exception);
	 private static native Album getAlbumNative(String id, String country, JukeException exception);
	 private static native MusicSearchSuggestionResultDataSet getMusicSearchSuggestionsNative(String name, JukeException exception);
	 private static native void reportTrackPlaybackNative(String id, String time, int offset, String key, String track_id, JukeException exception);
	 private static native SimpleSubscriptionContractOverview getSimpleSubscriptionContractOverviewNative(JukeException exception); 	
	 private static native void removePlaylistFromFavoritesNative(String id, JukeException exception);
	 private static native void removeTrackFromFavoritesNative(String id, JukeException exception);
	 private static native void setAcceptLanguageNative(String strLanguage, JukeException exception);
	 private static native boolean checkFavoriteTrackStatusNative(String id, JukeException exception);
	 private static native TrackDataSet getFavoriteTracksNative(int offset, int limit, String country, JukeException exception);
	 private static native ArtistDataSet getFavoriteArtistsNative(int offset, int limit, String country, JukeException exception);
	 private static native AlbumDataSet getFavoriteAlbumsNative(int offset, int limit, String country, JukeException exception);
	 private static native void removeAlbumFromFavoritesNative(String id, JukeException exception);
	 private static native boolean checkFavoriteAlbumStatusNative(String id, JukeException exception);	 
	 private static native PlaylistDataSet getFavoritePlaylistsNative(int offset, int limit, String country, JukeException exception);
	 private static native PlaylistDataSet getUserPlaylistsNative(int offset, int limit, String country, JukeException exception);	 
	 /**
	  * order is the TrackSortOrder ordinal computed by getAlbumsByArtist. The same holds for
	  * getTracksByArtistNative on the next line.
	  */
	 private static native AlbumDataSet getAlbumsByArtistNative(String last_good_id, int offset, int limit, int order, String country, JukeException exception);
	 private static native TrackDataSet getTracksByArtistNative(String id, int offset, int limit, int order, String country, JukeException exception);
	 private static native TrackPlaybackOption getTrackPlaybackOptionNative(String id, int playbackActionType, JukeException exception);
	 private static native ArtistDataSet getArtistsSimilarToArtistNative(String id, int offset, int limit, String country, JukeException exception);
	 private static native RadioDataSet getRadiosNative(int offset, int limit, String country, JukeException exception);	   
	 private static native void deletePlaylistNative(String id, JukeException exception);	
	 private static native TrackDataSet getRadioTracksNative(String id, int offset, int limit, String country, JukeException exception);
	 /**
	  * playlistCategory here is the int from PlaylistCategory.getType(), not an ordinal.
	  */
	 private static native PlaylistDataSet getPublicPlaylistsNative(int playlistCategory, int offset, int limit, String country, JukeException exception);	 
	 /**
	  * Returns an array of Track rather than a data set, matching what addAlbumToFavorites passes
	  * back.
	  */
	 private static native Track[] addAlbumToFavoritesNative(String id, JukeException exception);
	 private static native AlbumDataSet getPopularAlbumsByGenreNative(String last_good_id, int offset, int limit, String country, JukeException exception);
	 private static native AlbumDataSet getRecommendedAlbumsByGenreNative(String last_good_id, int offset, int limit, String country, JukeException exception);
	 private static native boolean checkFavoritePlaylistStatusNative(String id, JukeException exception);
	 private static native GenreDataSet getGenresNative(int offset, int limit, String country, JukeException exception); 
	 private static native TrackDataSet getPopularTracksByGenreNative(String id, int offset, int limit, String country, JukeException exception); 
}
