/*
 * Builds the combined search result screen for one query. A SearchTask runs one search across all
 * result types and broadcasts the SearchDataSet, or the error code and error, under this
 * fragment's success and fail actions. onResult stores the data set in the KKBoxTrackState view
 * model, getData reads it back, and getItems2 turns it into up to four sections, each a header
 * followed by at most three rows. Clicking a row plays a track or opens an artist, album or
 * playlist. Clicking a header that holds a marker object broadcasts a request for that section's
 * full list, with the query attached. onAttach must run before any playback check, since it sets
 * the manager fields.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.kkbox.ui.KKBoxDialogs;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Artist;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.TitleCallback;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements TitleCallback, but setTitle ignores the title and getSubtitle returns an empty
 * string, so this screen's header never shows the query.
 */
public class SearchResultsFragment extends AbstractListFragment implements TitleCallback {

    private KKBoxManager kkboxManager;
    private PlayerManager playerManager;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * The current query: replaced by search, saved and restored with the instance state, and
     * attached to every navigation intent sent from onItemClicked.
     */
    private String searchQuery;

    /**
     * Runs one search off the main thread and reports the outcome by broadcast rather than by
     * return value; searchResult and searchError are written in doInBackground and read in
     * onPostExecute.
     */
    private class SearchTask extends BackgroundTask<Void, Void, KKBoxErrorCode> {
        private SearchDataSet searchResult;
        private com.solrovia.playfi.sdk.kkbox.models.Error searchError;
        private String query;
        private int offset;
        private int limit;

        public SearchTask(String query, int offset, int limit) {
            this.query = query;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected KKBoxErrorCode doInBackground( Void... params ) {
            // Starts as SUCCESS, so only a KKBoxException changes the outcome; on failure
            // searchResult stays null and the exception's code and Error are what get sent.
            KKBoxErrorCode error = KKBoxErrorCode.SUCCESS;

            try {
                // ALL asks for every result type in one request, unlike the album and artist
                // screens, which each pass a single type.
                int[] searchTypes = { KKBoxPlayRequest.SearchType.ALL.ordinal() };
                searchResult = KKBoxManager.getInstance().search( query, searchTypes, offset, limit );
            } catch ( KKBoxException e ) {
                error = e.getErrorEnum();
                searchError = e.getError();
            }

            return error;
        }

        @Override
        protected void onPostExecute( KKBoxErrorCode errorCode ) {
            if ( errorCode == KKBoxErrorCode.SUCCESS ) {
                Intent intent = new Intent();
                intent.setAction( getSuccessAction() );
                // The result travels under "ResultSet", the same key onResult reads; "NoMoreData"
                // is always true, so each successful search is reported as the last page.
                intent.putExtra( "ResultSet", searchResult );
                intent.putExtra( "NoMoreData", true );
                getBroadcaster().sendBroadcast( intent );
            } else {
                Intent intent = new Intent();
                intent.setAction( getFailAction() );
                intent.putExtra( "com.solrovia.playfi.kkbox.extra.error_code", errorCode );
                intent.putExtra( "com.solrovia.playfi.kkbox.error", searchError );
                getBroadcaster().sendBroadcast( intent );
            }
        }
    }

    /**
     * Marker classes with no members: an instance is stored as a section header's data so that
     * onItemClicked can tell by its type which MORE header was tapped.
     */
    private class ArtistsMoreAction {
    }

    private class AlbumsMoreAction {
    }

    private class PlaylistsMoreAction {
    }

    private class TracksMoreAction {
    }

    @Override
    protected Drawable getIcon() {
        return null;
    }

    @Override
    public void setTitle( String title ) {

    }

    @Override
    protected CharSequence getSubtitle() {
        return "";
    }

    @Override
    public void onAttach( Context context ) {
        AppLog.debug( TAG, "onAttach this [" + this + "]" );
        super.onAttach( context );

        // startTrack, isItemPlaying and showNowPlaying read these fields, so those calls rely on
        // this having run first.
        kkboxManager = KKBoxManager.getInstance();
        playerManager = PlayerManager.getInstance();
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance( context );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        AppLog.debug( TAG, "onCreate [" + this + "]" );
        super.onCreate( savedInstanceState );
        // The query is read under the same key that onItemClicked puts on its navigation intents
        // and that the album and artist search screens read.
        searchQuery = getArguments().getString( "com.solrovia.playfi.kkbox.extra.search_query" );
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.predictive_search_result_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.predictive_search_result_fail";
    }

    @Override
    protected Class<? extends ViewModel> getStateClass() {
        return KKBoxTrackState.class;
    }

    @Override
    protected boolean isPagingEnabled() {
        // Paging and refresh are enabled for the base list, while every successful SearchTask
        // reports NoMoreData.
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected int getNoMoreDataResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    /**
     * Sections come in the order songs, artists, albums, playlists, and each appears only when its
     * array is non-empty; null data yields an empty list. A header offers MORE only when the
     * section's summary total exceeds 3, the most rows a section shows. A total of 5 gives a MORE
     * header holding a marker object, while a total of 2 gives an empty action text and no data.
     */
    @Override
    protected List<ListItem> getItems2(Object data ) {
        List<ListItem> items = new ArrayList<>();

        if ( data != null ) {
            SearchDataSet searchDataSet = (SearchDataSet) data;

            if ( searchDataSet.getTrackDataSet() != null && searchDataSet.getTrackDataSet().getTracks() != null && searchDataSet.getTrackDataSet().getTracks().length > 0 ) {
                ListItem track = new ListItem( ListItemLayout.LIST_ITEM_TEXT_INFO );
                track.setTitle( getString( R.string.Songs ).toUpperCase( Locale.getDefault() ) );

                if ( searchDataSet.getTrackDataSet().getSummary().getTotal() > 3 ) {
                    track.setActionText( getString( R.string.More ).toUpperCase( Locale.getDefault() ) );
                    track.setData( new TracksMoreAction() );
                } else {
                    track.setActionText( "" );
                }

                items.add( track );
                items.addAll( buildTrackItems( searchDataSet.getTrackDataSet() ) );
            }

            if ( searchDataSet.getArtistDataSet() != null && searchDataSet.getArtistDataSet().getArtists() != null && searchDataSet.getArtistDataSet().getArtists().length > 0 ) {
                ListItem artist = new ListItem( ListItemLayout.LIST_ITEM_TEXT_INFO );
                artist.setTitle( getString( R.string.Artists ).toUpperCase( Locale.getDefault() ) );

                if ( searchDataSet.getArtistDataSet().getSummary().getTotal() > 3 ) {
                    artist.setActionText( getString( R.string.More ).toUpperCase( Locale.getDefault() ) );
                    artist.setData( new ArtistsMoreAction() );
                } else {
                    artist.setActionText( "" );
                }

                items.add( artist );
                items.addAll( buildArtistItems( searchDataSet.getArtistDataSet() ) );
            }

            if ( searchDataSet.getAlbumDataSet() != null && searchDataSet.getAlbumDataSet().getAlbums() != null && searchDataSet.getAlbumDataSet().getAlbums().length > 0 ) {
                // Albums with null or empty available territories are dropped, and the filtered
                // array replaces the albums of the passed data set, not just a local copy.
                // Example: [A with none, B, C with empty] removes A at i=0 and steps back, keeps
                // B, then removes C, leaving [B].
                Album[] albums = searchDataSet.getAlbumDataSet().getAlbums();

                for ( int i = 0; i < albums.length; i++ ) {
                    if ( albums[i].getAvailableTerritories() == null || albums[i].getAvailableTerritories().length == 0 ) {
                        //Remove from array
                        albums = (Album[]) ArrayUtils.remove( albums,  i );
                        // the next album has moved into this index
                        i--;
                    }
                }

                searchDataSet.getAlbumDataSet().setAlbums( albums );

                ListItem album = new ListItem( ListItemLayout.LIST_ITEM_TEXT_INFO );
                album.setTitle( getString( R.string.Albums ).toUpperCase( Locale.getDefault() ) );

                if ( searchDataSet.getAlbumDataSet().getSummary().getTotal() > 3 ) {
                    album.setActionText( getString( R.string.More ).toUpperCase( Locale.getDefault() ) );
                    album.setData( new AlbumsMoreAction() );
                } else {
                    album.setActionText( "" );
                }

                items.add( album );
                items.addAll( buildAlbumItems( searchDataSet.getAlbumDataSet() ) );
            }

            if ( searchDataSet.getPlaylistDataSet() != null && searchDataSet.getPlaylistDataSet().getPlaylists() != null && searchDataSet.getPlaylistDataSet().getPlaylists().length > 0 ) {
                ListItem playlist = new ListItem( ListItemLayout.LIST_ITEM_TEXT_INFO );
                playlist.setTitle( getString( R.string.Playlists ).toUpperCase( Locale.getDefault() ) );

                if ( searchDataSet.getPlaylistDataSet().getSummary().getTotal() > 3 ) {
                    playlist.setActionText( getString( R.string.More ).toUpperCase( Locale.getDefault() ) );
                    playlist.setData( new PlaylistsMoreAction() );
                } else {
                    playlist.setActionText( "" );
                }

                items.add( playlist );
                items.addAll( buildPlaylistItems( searchDataSet.getPlaylistDataSet() ) );
            }
        }

        return items;
    }

    @Override
    protected Object getData() {
        return getSearchDataSet();
    }

    /**
     * A selected track counts as already playing when the current zone is playing or paused a
     * KKBox track with the same id; in that case the now-playing screen opens instead of playback
     * restarting.
     */
    private void startTrack( Track track ) {
        if ( track != null ) {
                /* Sometimes the user is trying to play one of the tracks that is being displayed in the search results.*/
            boolean selectingAlreadyPlayingTrack = (  playerManager.isPaused( AppSession.getInstance().getCurrentZone() )
                    || playerManager.isPlaying( AppSession.getInstance().getCurrentZone() ) )
                    && playerManager.getPlaybackSource(AppSession.getInstance().getCurrentZone()) == PlaybackSource.KKBOX_TRACK
                    && kkboxManager.getCurrentTrack() != null
                    && kkboxManager.getCurrentTrack().getId().equals( track.getId() );

            AppLog.debug( TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack );

            if ( !selectingAlreadyPlayingTrack) {
                // Otherwise the whole track array of the stored search is queued, starting at the
                // position that buildTrackItems gave the track. Tapping the second song shown
                // (position 1) starts at index 1. This works because the rows are built from the
                // front of this same array.
                SearchDataSet searchDataSet = getSearchDataSet();
                List<Track> tracks = new ArrayList<>( Arrays.asList( searchDataSet.getTrackDataSet().getTracks() ) );
                playTracks( (ArrayList<Track>) tracks, track.getPosition() );
            } else {
                showNowPlaying();
            }
        }
    }

    /**
     * The search data set lives in the view model, not in a field; these casts depend on
     * getStateClass naming KKBoxTrackState.
     */
    private SearchDataSet getSearchDataSet() {
        return ((KKBoxTrackState) viewModel).searchDataSet;
    }

    private void setSearchDataSet( SearchDataSet searchDataSet ) {
        ((KKBoxTrackState) viewModel).searchDataSet = searchDataSet;
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        // A failure only shows a short toast; the intent's error code and error are not read here.
        Toast.makeText( getHostContext(), getString( R.string.Load_Failure ), Toast.LENGTH_SHORT ).show();
    }

    private void playTracks( ArrayList<Track> tracks, int playingIndex ) {
        int playbackSource = tracks.size();
        KKBoxSingleton.getInstance().play( getBroadcaster(), tracks, null, playingIndex, playbackSource, null, null, KKBoxPlayRequest.PlayRequestType.TRACK, false );
    }

    /**
     * Shows no dialog itself: it broadcasts a launch request carrying the track id, title,
     * message, upper-cased confirm text and the UNAVAILABLE_TRACKS task. getActivity() must return
     * an attached activity when this runs.
     */
    private void showUnavailableTrackDialog(Track track ) {
        Intent unavailableTracksIntent = new Intent();
        unavailableTracksIntent.putExtra( "com.solrovia.playfi.kkbox.alert_dialog_Id", track.getId() );
        unavailableTracksIntent.putExtra( "com.solrovia.playfi.kkbox.alert_dialog_title", getActivity().getString( R.string.KKBOX ) );
        unavailableTracksIntent.putExtra( "com.solrovia.playfi.kkbox.alert_dialog_message", getActivity().getString( R.string.Song_Unavailable ) );
        unavailableTracksIntent.putExtra( "com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getActivity().getString( R.string.Confirm ).toUpperCase() );
        unavailableTracksIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", KKBoxDialogs.AlertDialogTask.UNAVAILABLE_TRACKS);
        unavailableTracksIntent.setAction( "com.solrovia.playfi.kkbox.launch_alert_dialog" );
        getBroadcaster().sendBroadcast( unavailableTracksIntent );
    }


    @Override
    protected View createEmptyView( LayoutInflater layoutInflater ) {
        // The inflated root is cast to TextView, so the layout's root view must be one.
        View emptyView = layoutInflater.inflate( R.layout.generic_emptyview_text, null, false );
        ((TextView) emptyView).setText( R.string.No_Search_Results_Found );
        return emptyView;
    }

    @Override
    protected String getTagName() {
        return "KKBoxPredictiveSearchResultFragment";
    }

    @Override
    protected void saveState( Bundle outState, String key ) {
        // Only the query is saved; the result data set is held in the view model, not in the
        // bundle.
        outState.putString( "SearchQuery", searchQuery );
    }

    @Override
    protected void restoreState( Bundle savedInstanceState, String key ) {
        searchQuery = savedInstanceState.getString( "SearchQuery" );
    }

    @Override
    protected int onResult(Intent result ) {
        // Stores the SearchDataSet broadcast under "ResultSet"; a missing extra stores null, and
        // getItems2 builds an empty list from null data.
        setSearchDataSet( (SearchDataSet) result.getSerializableExtra( "ResultSet" ) );
        return 0;
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int section ) {
        // A row is marked as playing only when the current zone is playing or paused a KKBox track
        // and the row's data is a Track whose id matches the current track; rows with null data
        // are never marked.
        if ( ( playerManager.isPlaying( AppSession.getInstance().getCurrentZone() )
                || playerManager.isPaused( AppSession.getInstance().getCurrentZone() ) )
                && playerManager.getPlaybackSource( AppSession.getInstance().getCurrentZone() ) == PlaybackSource.KKBOX_TRACK
                && kkboxManager.getCurrentTrack() != null ) {
            Track track = (Track) item.getData();

            if ( track != null && track.getId().equals( kkboxManager.getCurrentTrack().getId() ) ) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(int offset, int limit ) {
        // Each load builds a new task from the current query, so a query changed by search takes
        // effect on the next reload.
        return new SearchTask( searchQuery, offset, limit );
    }

    public void search( String query ) {
        // An empty query is ignored and leaves the current query and results in place; clearing
        // the data set before reloadItems means nothing from the previous query stays stored.
        if ( query.length() > 0 ) {
            // The query and data are replaced, then the running task is cancelled and the list
            // reloads using the new query.
            searchQuery = query;
            setSearchDataSet( null );
            reloadItems();
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> l, View v, int position, long id, ListItem item) {
        Object data = item.getData();

        // Rows with null data, such as headers whose section has no MORE action, do nothing when
        // clicked.
        if ( data != null ) {
            Intent intent = null;

            if ( data instanceof Track ) {
                Track track = (Track) data;
                // Unavailable rows (null territories, as set in buildTrackItems) get the alert
                // broadcast instead of playback; track clicks leave intent null, so no navigation
                // broadcast follows.
                if ( item.isUnavailable() ) {
                    //Unavailable
                    showUnavailableTrackDialog( track );
                } else {
                    //Available
                    startTrack( track );
                }
            } else if ( data instanceof Artist ) {
                Artist artist = (Artist) data;
                intent = new Intent( "com.solrovia.playfi.kkbox.launch_artist_contents_fragment" );
                intent.putExtra("com.solrovia.playfi.kkbox.extras.artist", artist);
            } else if ( data instanceof Album ) {
                Album album = (Album) data;
                intent = new Intent( "com.solrovia.playfi.kkbox.album_contents_fragment" );
                intent.putExtra("com.solrovia.playfi.kkbox.extra.album", album);
            } else if ( data instanceof Playlist ) {
                Playlist playlist = (Playlist) data;
                intent = new Intent( "com.solrovia.playfi.kkbox.playlist_contents_fragment" );
                intent.putExtra("com.solrovia.playfi.kkbox.extras.playlist_tracks_type", KKBoxPlayRequest.PlaylistSortType.SEARCHED_PLAYLISTS.ordinal() );
                intent.putExtra("com.solrovia.playfi.kkbox.extra.playlist", playlist);
            } else if ( data instanceof AlbumsMoreAction ) {
                // A marker click sends that section's whole data set from the stored search under
                // "ResultSet", the key the album and artist search screens read from their
                // arguments.
                intent = new Intent( "com.solrovia.playfi.kkbox.launch_search_albums_fragment" );
                intent.putExtra( "ResultSet", getSearchDataSet().getAlbumDataSet() );
            } else if ( data instanceof ArtistsMoreAction ) {
                intent = new Intent( "com.solrovia.playfi.kkbox.launch_search_artist_fragment" );
                intent.putExtra( "ResultSet", getSearchDataSet().getArtistDataSet() );
            } else if ( data instanceof PlaylistsMoreAction ) {
                intent = new Intent( "com.solrovia.playfi.kkbox.launch_search_playlist_fragment" );
                intent.putExtra( "ResultSet", getSearchDataSet().getPlaylistDataSet() );
            } else if ( data instanceof TracksMoreAction ) {
                intent = new Intent( "com.solrovia.playfi.kkbox.launch_search_tracks_fragment" );
                intent.putExtra( "ResultSet", getSearchDataSet().getTrackDataSet() );
            }

            if ( intent != null ) {
                // Every navigation intent also carries the current query, so the opened screen can
                // show it.
                intent.putExtra( "com.solrovia.playfi.kkbox.extra.search_query", searchQuery );
                getBroadcaster().sendBroadcast( intent );
            }
        }
    }


    /**
     * Builds rows for at most the first three tracks and stamps each Track with its index 0, 1 or
     * 2; startTrack later uses that index as the play start index.
     */
    private ArrayList<ListItem> buildTrackItems( TrackDataSet trackDataSet ) {
        ArrayList<ListItem> items = new ArrayList<>();
        int position = 0;

        for ( Track track : trackDataSet.getTracks() ) {
            if ( position >= 3 ) {
                break;
            }

            ListItem listItem = new ListItem( ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON );
            listItem.setTitle( track.getName() );

            String subTitle = "";

            // The subtitle joins artist and album with " / " when both are present: artist X and
            // album Y give "X / Y", and an empty artist name with album Y gives just "Y".
            if ( StringUtils.isNotEmpty( track.getAlbum().getArtist().getName() ) ) {
                subTitle += track.getAlbum().getArtist().getName();
            }

            if ( !StringUtils.isEmpty( track.getAlbumName() ) ) {
                if ( !StringUtils.isEmpty( subTitle ) ) {
                    subTitle += " / ";
                }

                subTitle += track.getAlbumName();
            }

            // Only a null territories array marks a track as unavailable; an empty array still
            // counts as available, unlike the album filter in getItems2, which drops both.
            if ( track.getAvailableTerritories() == null ) {
                listItem.setUnavailable( true );
            } else {
                listItem.setUnavailable( false );
            }

            listItem.setSubtitle( subTitle );
            listItem.setImageUrl( ImageUtility.getImageUrl( track.getAlbum().getImages(), ImageSize.SMALL ) );
            track.setPosition( position++ );
            listItem.setData( track );

            items.add( listItem );
        }

        return items;
    }

    /**
     * Uses the same three-row cap as the tracks; the counter only enforces that cap and, unlike
     * for tracks, is not stored on the album.
     */
    private ArrayList<ListItem> buildAlbumItems( AlbumDataSet albumDataSet ) {
        ArrayList<ListItem> items = new ArrayList<>();
        int position = 0;

        for ( Album album : albumDataSet.getAlbums() ) {
            if ( position >= 3 ) {
                break;
            }

            ListItem listItem = new ListItem( ListItemLayout.LIST_ITEM_ART_TEXT );
            listItem.setTitle( album.getName() );
            listItem.setImageUrl( ImageUtility.getImageUrl( album.getImages(), ImageSize.SMALL ) );
            listItem.setData( album );

            items.add( listItem );
            position++;
        }

        return items;
    }

    /**
     * Uses the same three-row cap; the playlist's title, not a name, becomes the row title.
     */
    private ArrayList<ListItem> buildPlaylistItems( PlaylistDataSet playlistDataSet ) {
        ArrayList<ListItem> items = new ArrayList<>();
        int position = 0;

        for ( Playlist playlist : playlistDataSet.getPlaylists() ) {
            if ( position >= 3 ) {
                break;
            }

            ListItem listItem = new ListItem( ListItemLayout.LIST_ITEM_ART_TEXT );
            listItem.setTitle( playlist.getTitle() );
            listItem.setImageUrl( ImageUtility.getImageUrl( playlist.getImages(), ImageSize.SMALL ) );
            listItem.setData( playlist );

            items.add( listItem );
            position++;
        }

        return items;
    }

    /**
     * Uses the same three-row cap, taking the artist's name and small image for each row.
     */
    private ArrayList<ListItem> buildArtistItems( ArtistDataSet artistDataSet ) {
        ArrayList<ListItem> items = new ArrayList<>();
        int position = 0;

        for ( Artist artist : artistDataSet.getArtists() ) {
            if ( position >= 3 ) {
                break;
            }

            ListItem listItem = new ListItem( ListItemLayout.LIST_ITEM_ART_TEXT );
            listItem.setTitle( artist.getName() );
            listItem.setImageUrl( ImageUtility.getImageUrl( artist.getImages(), ImageSize.SMALL ) );
            listItem.setData( artist );

            items.add( listItem );
            position++;
        }

        return items;
    }

    /**
     * Opens the now-playing screen with cancellable set to false, sent through the broadcast
     * manager that onAttach obtained.
     */
    private void showNowPlaying() {
        Intent intent = new Intent();
        intent.setAction( "com.solrovia.playfi.kkbox.now_playing_tracks_fragment" );
        intent.putExtra( "com.solrovia.playfi.kkbox.extra.cancellable", false );
        broadcastManager.sendBroadcast( intent );
    }
}
