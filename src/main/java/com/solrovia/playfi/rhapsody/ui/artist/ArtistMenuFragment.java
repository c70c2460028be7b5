/*
 * Shows a fixed four-entry menu for one artist and turns each tap into a local broadcast that
 * names the screen to open next. onCreate reads the artist id and name from the arguments, and
 * createListItems builds the entries. onItemClick maps the tapped position to an action string and
 * attaches the same two extras to it. The header uses the artist image URL and title, and
 * onActivityCreated hides the header's album art view after the base class has built the view.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.search.BaseContentsFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class that handles displaying the menu for artist options.
 */
public class ArtistMenuFragment extends BaseContentsFragment {
    /**
     * Both fields stay null until d() fills them from the arguments bundle. When getArguments() returns null
     * they stay null and are forwarded as null extras.
     */
    private String artistId;
    private String artistName;

    @Override
    protected List<ListItem> createListItems() {
        List<ListItem> listItems = new ArrayList<>();

        ListItem allAlbumsItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        allAlbumsItem.setText( (CharSequence)getResources().getString( R.string.Rhapsody_All_Albums ) );
        listItems.add( allAlbumsItem );

        ListItem topTracksItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        topTracksItem.setText( (CharSequence)getResources().getString( R.string.Rhapsody_Top_Tracks ) );
        listItems.add( topTracksItem );

        ListItem similaryArtistItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        similaryArtistItem.setText( (CharSequence)getResources().getString( R.string.Rhapsody_Similar_Artists ) );
        listItems.add( similaryArtistItem );

        ListItem featuredPostsItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        featuredPostsItem.setText( (CharSequence)getResources().getString( R.string.Rhapsody_Featured_Posts ) );
        listItems.add( featuredPostsItem );

        return listItems;
    }

    @Override
    protected void onItemClick( AdapterView<?> parent, View view, int position, long id, ListItem listItem ) {
        switch( position ) {
            case 0:
                Intent viewAllAlbumsIntent = new Intent();
                viewAllAlbumsIntent.setAction( "com.solrovia.playfi.rhapsody.artists_all_albums_fragment" );
                viewAllAlbumsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_id", artistId );
                viewAllAlbumsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_name", artistName );
                getBroadcastManager().sendBroadcast( viewAllAlbumsIntent );
                break;
            case 1:
                Intent viewTopTracksIntent = new Intent();
                viewTopTracksIntent.setAction( "com.solrovia.playfi.rhapsody.artists_top_tracks_fragment" );
                viewTopTracksIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_id", artistId );
                viewTopTracksIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_name", artistName );
                getBroadcastManager().sendBroadcast( viewTopTracksIntent );
                break;
            case 2:
                Intent viewTopTrendsIntent = new Intent();
                viewTopTrendsIntent.setAction( "com.solrovia.playfi.rhapsody.artists_similar_artist_fragment" );
                viewTopTrendsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_id", artistId );
                viewTopTrendsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_name", artistName );
                getBroadcastManager().sendBroadcast( viewTopTrendsIntent );
                break;
            case 3:
                Intent viewFeaturePosts = new Intent();
                viewFeaturePosts.setAction( "com.solrovia.playfi.rhapsody.artists_featured_post_fragment" );
                viewFeaturePosts.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_id", artistId );
                viewFeaturePosts.putExtra( "com.solrovia.playfi.rhapsody.extra.artist_name", artistName );
                getBroadcastManager().sendBroadcast( viewFeaturePosts );
                break;
            // Only reached if the list gains more than four entries without a matching case.
            default:
                Toast.makeText( getActivity(), "Unknown Option", Toast.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        // Runs after super so the base class has had its chance to create the view; getView or
        // either lookup can still return null, hence each check before hiding the art.
        super.onActivityCreated(savedInstanceState);

        // Hide the album art in the list header
        if( getView() != null ) {
            View headerView = getView().findViewById( R.id.list_header );
            if( headerView != null ) {
                ImageView headerAlbumArt = (ImageView)headerView.findViewById( R.id.header_album_art );
                if( headerAlbumArt != null ) {
                    headerAlbumArt.setVisibility( View.GONE );
                }
            }
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Fragment arguments are kept by Android when the fragment is recreated, so reading them
        // here restores the artist after a configuration change as well.
        Bundle arguments = getArguments();
        if( arguments != null ) {
            artistId = arguments.getString( "com.solrovia.playfi.rhapsody.extra.artist_id" );
            artistName = arguments.getString( "com.solrovia.playfi.rhapsody.extra.artist_name" );
        }
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected String getHeaderImageUrl() {
        return ImageUrlHelper.getImageUrl(artistId, ImageUrlHelper.ImageType.TYPE_ARTIST, ImageUrlHelper.ImageSize.SIZE_LARGE);
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean isHeaderArtEnabled() {
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }

    @Override
    protected String getFragmentName() {
        return "RhapsodyArtistContentsFragment";
    }

    @Override
    protected boolean isOptionsMenuEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
