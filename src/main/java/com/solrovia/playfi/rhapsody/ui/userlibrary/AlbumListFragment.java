/*
 * Lists Rhapsody albums on top of AbstractListFragment. AlbumLoadTask fetches a page of library
 * albums and broadcasts it under the success or fail action. handleSearchResult takes that
 * broadcast's ResultSet and appends it to the albums held in the ArtistListState view model.
 * getItems2 then turns the result set into list rows, with an optional one-time header. The
 * context menu routes playlist, queue and library actions to the RhapsodyMyMusicActions helper,
 * and a row click broadcasts the album-contents action.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.viewmodel.ArtistListState;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.RhapsodyMyMusicActions;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment to display a list of albums. It supports adding albums to the library, to a playlist
 * and to the queue.
 *
 * */

public class AlbumListFragment extends AbstractListFragment {

    /**
     * Assigned in onAttach and used by AlbumLoadTask to fetch library albums, so it is non-null
     * only after attach.
     */
    protected RhapsodyApi rhapsodySession;
    /**
     * Stops the Top Albums header from being added again on later pages; it is reset whenever a
     * new adapter is created.
     */
    private boolean topAlbumsHeaderAdded;
    /**
     * Obtained in onAttach for the attaching context; the context menu handlers assume it is set.
     */
    private RhapsodyMyMusicActions albumActions;

    /**
     * The list's layout: the one a subclass names (getLayoutRes), else the base list layout.
     */
    protected int getLayoutResId() {

        return super.getLayoutResId();
    }

    /**
     * Throws AbstractMethodError like getLayoutResId, so a subclass must override it if the base
     * class calls it.
     */
    protected int getAdapterType() {

        throw new AbstractMethodError();
    }

    @Override
    protected void onAdapterCreated() {

        // A fresh adapter has no rows yet, so the header must be allowed to be added again.
        topAlbumsHeaderAdded = false;
    }

    @Override
    protected Object getCachedData() {

        // The cast relies on getDataClass returning ArtistListState, so the view model is always
        // of that type.
        return ((ArtistListState)viewModel).featuredAlbumResults;
    }

    protected RhapsodyAlbumResultSet getResultSet() {

        // Returns the same stored result set as getCachedData; handleSearchResult uses it to find
        // the albums already loaded.
        return ((ArtistListState)viewModel).featuredAlbumResults;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String savedStateKeyPrefix ) {

    }

    @Override
    protected void saveState(Bundle outState, String saveStateKeyPrefix ) {

    }

    @Override
    public void onAttach( final Context context ) {

        AppLog.log( logTag, "onAttach this [" + this + "]" );
        super.onAttach( context );

        rhapsodySession = RhapsodyApi.getInstance();
        albumActions = RhapsodySingleton.getInstance().getMyMusicActions( context );
    }

    @Override
    protected int getHeaderResId() {

        // No header
        return -1;
    }

    @Override
    protected Class<? extends ViewModel> getDataClass() {

        return ArtistListState.class;
    }

    @Override
    protected View createEmptyView( LayoutInflater layoutInflater ) {

        // The inflated root is expected to be a TextView, because it is cast to TextView below.
        View emptyView = layoutInflater.inflate( R.layout.generic_emptyview_text, null, false );

        TextView textView = (TextView) emptyView;
        textView.setText( R.string.No_Albums_Found );

        return emptyView;

    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask( int offset, int limit ) {

        // Each page gets a new task that captures its own offset and limit.
        return new AlbumLoadTask( offset, limit );
    }

    @Override
    protected void notifyLoadFailure( final Intent intent ) {

        // The caller's intent is reused and only its action is replaced, so any extras it already
        // carries are broadcast unchanged.
        intent.setAction( "com.solrovia.playfi.rhapsody.on_load_failure" );
        getBroadcastManager().sendBroadcast( intent );
    }

    @Override
    protected void onItemClick( AdapterView<?> parent, View view, int position, long id, ListItem listItem ) {

        // Rows without a tag, such as the header, and rows tagged with anything other than an
        // album are ignored.
        if ( listItem != null && listItem.getTag() != null ) {

            Object listItemData = listItem.getTag();

            if ( listItemData instanceof RhapsodyAlbum ) {

                RhapsodyAlbum album = ((RhapsodyAlbum)listItemData);

                // Send an intent to open the AlbumContents
                final Intent intent = new Intent();
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.rhapsody_album", album );
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                // The action comes from getAlbumContentsAction, so a subclass can route the click
                // to another screen.
                intent.setAction( getAlbumContentsAction() );
                getBroadcastManager().sendBroadcast( intent );
            }
        }
    }

    /**
     * Enables the add to playlist item for albums.
     */
    @Override
    protected void prepareItemMenu( final PopupMenu popupMenu, final ListItem listItem, final int position ) {

        // Only album rows have the add-to-playlist item enabled; other rows keep the menu's
        // default state.
        if ( listItem.getTag() instanceof RhapsodyAlbum ) {

            Menu menu = popupMenu.getMenu();

            final MenuItem addToPlaylistItem = menu.findItem( R.id.addToPlaylist );
            if ( addToPlaylistItem != null ) {

                addToPlaylistItem.setEnabled( true );
            }
        }
    }

    @Override
    protected int handleSearchResult(Intent intent) {

        int newItemCount = 0;

        // A broadcast without an album ResultSet extra leaves the stored data alone and returns 0.
        if ( intent.getSerializableExtra( "ResultSet" ) instanceof RhapsodyAlbumResultSet ) {

            final RhapsodyAlbumResultSet resultSet = ( (RhapsodyAlbumResultSet) intent.getSerializableExtra( "ResultSet" ) );

            // For example, 20 stored albums plus a new page of 20 gives a new set of 40 whose
            // offset is that of the new page, and the method returns 20.
            if ( getResultSet() != null ) {

                // Create a new result set object instead of changing the existing one
                final RhapsodyAlbumResultSet newResultSet = new RhapsodyAlbumResultSet();
                newResultSet.setOffset( resultSet.getOffset() );

                // Append new items to existing
                newResultSet.setAlbums(ArrayUtils.addAll(getResultSet().getAlbums(), resultSet.getAlbums()));

                // A new object is stored rather than changing the old one, so any earlier holder
                // of the previous set keeps seeing the same albums.
                setResultSet( newResultSet );

            } else {

                // setup initial result set
                setResultSet( resultSet );
            }

            // The count covers only the newly received page, not the merged total; a page with a
            // null array counts as 0.
            if ( resultSet.getAlbums() != null ) {

                newItemCount = resultSet.getAlbums().length;
            }
        }

        return newItemCount;
    }

    @Override
    protected void onContextMenuOpened(PopupMenu contextMenu, ListItem listItem, int position ) {

        Object o = listItem.getTag();
        if (o instanceof RhapsodyAlbum){

            RhapsodyAlbum selectedAlbum = (RhapsodyAlbum) o;
            // The library status is checked as soon as the menu opens, so the add-to-library item
            // can reflect it before the user picks.
            albumActions.checkLibraryStatus( selectedAlbum.getId() );
        }
    }


    @Override
    protected boolean onContextItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem listItem, int position) {

        boolean retVal = false;

        Object o = listItem.getTag();
        if (o instanceof RhapsodyAlbum){
            RhapsodyAlbum thisAlbum = (RhapsodyAlbum) o;
            // Looked up before the switch so the library action can be handed this menu item.
            MenuItem addToLibraryMenuItem = popupMenu.getMenu().findItem( R.id.addToLibrary );

            switch ( menuItem.getItemId() ) {
                // General
                case R.id.addToPlaylist:
                    LocalBroadcastManager broadcastManager = getBroadcastManager();
                    // With no broadcast manager the playlist action is skipped and false is
                    // returned, leaving the click unconsumed.
                    if ( broadcastManager != null ) {
                        albumActions.showAddToPlaylistDialog( thisAlbum.getId(), thisAlbum.getName(), broadcastManager );
                        retVal = true;
                    }
                    break;
                case R.id.addToQueue:
                    // Queue entries get the medium album image URL built from the album id.
                    String imageUrlStr = ImageUrlHelper.getImageUrl( thisAlbum.getId(), ImageUrlHelper.ImageType.TYPE_ALBUM, ImageUrlHelper.ImageSize.SIZE_MEDIUM );
                    albumActions.addAlbumToQueue( thisAlbum.getId(), thisAlbum.getName(), imageUrlStr );
                    retVal = true;
                    break;

                // My library
                case R.id.addToLibrary:
                    albumActions.toggleAlbumInLibrary( thisAlbum.getId(), thisAlbum.getName(), addToLibraryMenuItem, thisAlbum.getArtist().getId(), getBroadcastManager() );
                    retVal = true;
                    break;
            }
        }

        // False for non-album rows and for any item outside the three cases.
        return retVal;
    }


    @Override
    protected List<ListItem> getItems2(Object o) {

        // Only an album result set is accepted; any other type throws IllegalStateException.
        if ( !( o instanceof RhapsodyAlbumResultSet) ) {

            throw new IllegalStateException( "getListDataSet invoked with a type other than RhapsodyAlbumResultSet" );
        }

        List<ListItem> listItems = new ArrayList<>();
        RhapsodyAlbum[] rhapsodyAlbums = ((RhapsodyAlbumResultSet) o).getAlbums();

        int size = rhapsodyAlbums != null ? rhapsodyAlbums.length : 0;

        // The header is added only when a subclass opts in, the page has albums, and no header has
        // been added since the adapter was created; an empty first page therefore defers it to the
        // next non-empty page.
        if ( !topAlbumsHeaderAdded && size > 0 && hasTopAlbumsHeader() ) {

            // Add "Top Album" header
            ListItem header = new ListItem( ListItemLayout.LIST_ITEM_HEADER );
            // The header title is upper-cased with the device's default locale.
            header.setTitle( (CharSequence) getResources().getString( R.string.Top_Albums ).toUpperCase( Locale.getDefault() ) );
            header.setEnabled( false );
            listItems.add( header );

            topAlbumsHeaderAdded = true;
        }

        if ( size > 0 ) {

            for ( RhapsodyAlbum album : rhapsodyAlbums ) {

                // set name, id, image url
                String artistName = album.getArtist().getName();
                String id = album.getId();
                String albumName = album.getName();
                String imageUrl = ImageUrlHelper.getImageUrl( album.getId(), ImageUrlHelper.ImageType.TYPE_ALBUM, ImageUrlHelper.ImageSize.SIZE_MEDIUM );
                AppLog.log( logTag, " Album id = " + id + " \t AlbumImageURl = " + imageUrl );

                // The album is kept as the tag so that click and context-menu handlers can recover
                // it; the row's menu resource id goes with the row and the image URL in the
                // tooltip.
                ListItem listItem = new ListItem( ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU );
                listItem.setTitle( (CharSequence) albumName );
                listItem.setMenuResId( getAlbumMenuResource() );
                listItem.setLabel( artistName );
                listItem.setTooltip( imageUrl );
                listItem.setTag( album );

                listItems.add( listItem );
            }
        }

        return listItems;
    }

    /**
     * Replaces the result set stored in the shared view model, which getResultSet and
     * getCachedData then return.
     */
    protected void setResultSet( RhapsodyAlbumResultSet f ) {

        ((ArtistListState)viewModel).featuredAlbumResults = f;
    }

    @Override
    protected String getFailAction() {

        return "com.solrovia.playfi.rhapsody.user_library_album_fail";
    }

    @Override
    protected String getSuccessAction() {

        return "com.solrovia.playfi.rhapsody.user_library_album_success";
    }

    protected String getAlbumContentsAction() {

        return "com.solrovia.playfi.rhapsody.album_contents_fragment";
    }

    protected int getAlbumMenuResource() {

        return R.menu.rhapsody_album_list_item_menu;
    }

    protected boolean hasTopAlbumsHeader() {

        // Returns false by default, so no header is shown unless a subclass overrides this.
        return false;
    }

    /**
     * Fetches one page of the user's library albums in the background and broadcasts either the
     * result set or the error code.
     */
    private class AlbumLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {

        private final int offset;
        private final int limit;
        private RhapsodyAlbumResultSet resultSet;

        AlbumLoadTask( int offset, int limit ) {

            super();

            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground( Void... voids ) {

            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;

            try {

                resultSet = rhapsodySession.getLibraryAlbums( offset, limit );

            } catch ( RhapsodyException e ) {

                // On failure resultSet stays null and only the error code is broadcast.
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute( RhapsodyErrorCode result ) {

            // Broadcast results
            if ( result == RhapsodyErrorCode.SUCCESS ) {

                // Broadcast the success
                Intent intent = new Intent();
                intent.setAction( getSuccessAction() );
                intent.putExtra( "ResultSet", resultSet );

                RhapsodyAlbum[] albums = resultSet.getAlbums();
                int size = albums != null ? albums.length : 0;
                // A page is treated as the last one unless it holds exactly 20 albums: 20 albums
                // gives NoMoreData false, while 7 or 0 albums gives true.
                intent.putExtra( "NoMoreData", ( 20 != size ) );

                getBroadcastManager().sendBroadcast( intent );

            } else {

                // Broadcast the failure
                Intent intent = new Intent();
                intent.setAction( getFailAction() );
                // The error code rides in the extra so that receivers of the fail action can tell
                // failure types apart.
                intent.putExtra( "com.solrovia.playfi.rhapsody.extra.error_code", result );

                getBroadcastManager().sendBroadcast( intent );
            }
        }
    }
}
