/*
 * Shows a browse menu for one genre and turns each tap into a local broadcast that opens the next
 * screen. onCreate reads the genre object, id and name from the arguments. createListItems then
 * builds an Explore header and six fixed options, and, if the genre has subgenres, a Sub Genre
 * header followed by one entry per subgenre. onItemClick tells subgenre rows apart by the
 * GenreEntry tag they carry and sends their id, name and object under the same keys onCreate
 * reads. The fixed options are dispatched by list position and forward the current genre's id and
 * name.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.search.BaseContentsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenre;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenreBrowseFragment extends BaseContentsFragment {

    /**
     * Filled only in onCreate: genre decides whether the subgenre section is built, and genreId
     * and genreName are what every fixed option forwards.
     */
    private String genreId;
    private String genreName;
    private RhapsodyGenre genre;

    @Override
    protected List<ListItem> createListItems() {
        List<ListItem> listItems = new ArrayList<>();

        // This order fixes the positions onItemClick switches on: 0 is the disabled Explore
        // header, and 1 to 6 are Top Artists, Top Albums, New Releases, Top Tracks, Stations and
        // Featured Posts. Reordering these lines requires changing the switch cases too.
        ListItem exploreItem = new ListItem( ListItemLayout.LIST_ITEM_HEADER );
        exploreItem.setText( (CharSequence)getResources().getString( R.string.Explore ).toUpperCase( Locale.getDefault() ) );
        // Disabled so the header is not meant to be tapped; onItemClick also ignores rows with the
        // header layout.
        exploreItem.setEnabled( false );
        listItems.add( exploreItem );

        ListItem listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        listItem.setText( (CharSequence)getResources().getString( R.string.Top_Artists ) );
        listItems.add( listItem );

        listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        listItem.setText( (CharSequence)getResources().getString( R.string.Top_Albums ) );
        listItems.add( listItem );

        listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        listItem.setText( (CharSequence)getResources().getString( R.string.New_Releases ) );
        listItems.add( listItem );

        listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        listItem.setText( (CharSequence)getResources().getString( R.string.Rhapsody_Top_Tracks ) );
        listItems.add( listItem );

        listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        listItem.setText( (CharSequence)getResources().getString( R.string.Stations ) );
        listItems.add( listItem );

        listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
        listItem.setText( (CharSequence)getResources().getString( R.string.Rhapsody_Featured_Posts ) );
        listItems.add( listItem );

        /* Show subgenres if any */
        if( genre != null && genre.getSubgenres() != null && genre.getSubgenres().length > 0 ) {
            listItem = new ListItem( ListItemLayout.LIST_ITEM_HEADER );
            listItem.setText( (CharSequence)getResources().getString( R.string.Sub_Genre ).toUpperCase( Locale.getDefault() ) );
            listItem.setEnabled( false );
            listItems.add( listItem );

            RhapsodyGenre[] subGenres = genre.getSubgenres();
            int subGenresLen = subGenres.length;
            // Subgenre rows start at position 8, after the second header at 7. Their positions are
            // never used for dispatch, because each row carries its own GenreEntry tag.
            for( int i = 0; i < subGenresLen; i++ ) {
                RhapsodyGenre subGenre = subGenres[i];

                // Null array slots are skipped, so list positions and array indices can drift
                // apart; for the same reason as above this does not affect dispatch.
                if( subGenre != null ) {
                    String subGenreId = subGenre.getId();
                    String subGenreName = subGenre.getName();

                    listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT );
                    listItem.setText( (CharSequence)subGenreName );
                    // The tag holds the subgenre's id, name and object so that onItemClick can
                    // forward them without looking the subgenre up again.
                    listItem.setTag( new GenreEntry( subGenreId, subGenreName, subGenre ) );
                    listItems.add( listItem );
                }
            }
        }

        return listItems;
    }

    @Override
    protected void onItemClick( AdapterView<?> parent, View view, int position, long id, ListItem listItem ) {
        if( listItem != null ) {
            // The tag test comes first; only untagged rows that are not headers fall through to
            // the position switch.
            if( listItem.getTag() != null && listItem.getTag() instanceof GenreEntry ) {
                /* Clicked on a sub-genre */
                GenreEntry entry = (GenreEntry)listItem.getTag();

                Intent subGenreIntent = new Intent();
                subGenreIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_id", entry.id );
                subGenreIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_name", entry.name );
                // The subgenre object goes under the same key that onCreate reads with
                // getSerializable, together with its id and name.
                subGenreIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre", entry.genre );
                subGenreIntent.setAction( "com.solrovia.playfi.rhapsody.browse_contents_fragment" );
                getBroadcastManager().sendBroadcast( subGenreIntent );
            } else if( listItem.getLayout() != ListItemLayout.LIST_ITEM_HEADER ) {
                /* Clicked on a genre option */
                switch( position ) {
                    // Each fixed option sends the genreId and genreName of the genre this menu
                    // shows, not those of any subgenre.
                    case 1:
                        Intent viewTopArtistsIntent = new Intent();
                        viewTopArtistsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_id", genreId );
                        viewTopArtistsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_name", genreName );
                        viewTopArtistsIntent.setAction( "com.solrovia.playfi.rhapsody.browse_artists_fragment" );
                        getBroadcastManager().sendBroadcast( viewTopArtistsIntent );
                        break;
                    case 2:
                        Intent viewTopAlbumsIntent = new Intent();
                        viewTopAlbumsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_id", genreId );
                        viewTopAlbumsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_name", genreName );
                        viewTopAlbumsIntent.setAction( "com.solrovia.playfi.rhapsody.browse_albums_fragment" );
                        getBroadcastManager().sendBroadcast( viewTopAlbumsIntent );
                        break;
                    case 3:
                        Intent viewReleasesIntent = new Intent();
                        viewReleasesIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_id", genreId );
                        viewReleasesIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_name", genreName );
                        viewReleasesIntent.setAction( "com.solrovia.playfi.rhapsody.browse_new_releases_fragment" );
                        getBroadcastManager().sendBroadcast( viewReleasesIntent );
                        break;
                    case 4:
                        Intent viewTopTracksIntent = new Intent();
                        viewTopTracksIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_id", genreId );
                        viewTopTracksIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_name", genreName );
                        viewTopTracksIntent.setAction( "com.solrovia.playfi.rhapsody.browse_tracks_fragment" );
                        getBroadcastManager().sendBroadcast( viewTopTracksIntent );
                        break;
                    case 5:
                        Intent viewTopStationsIntent = new Intent();
                        viewTopStationsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_id", genreId );
                        viewTopStationsIntent.putExtra( "com.solrovia.playfi.rhapsody.extra.genre_name", genreName );
                        viewTopStationsIntent.setAction( "com.solrovia.playfi.rhapsody.browse_stations_fragment" );
                        getBroadcastManager().sendBroadcast( viewTopStationsIntent );
                        break;
                    case 6:
                        Intent viewFeaturedPostsIntent = new Intent();
                        viewFeaturedPostsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreId);
                        viewFeaturedPostsIntent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreName);
                        viewFeaturedPostsIntent.setAction("com.solrovia.playfi.rhapsody.browse_featured_posts_fragment");
                        getBroadcastManager().sendBroadcast(viewFeaturedPostsIntent);
                        break;
                    default:
                        // Reached only for an untagged row that is not a header and sits outside
                        // positions 1 to 6, which the list built above does not produce.
                        Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments may be absent, leaving all three fields null; createListItems then shows only
        // the fixed options.
        Bundle args = getArguments();
        if( args != null ) {
            // The cast needs the extra to hold a RhapsodyGenre. A missing key gives null, which
            // the subgenre check in createListItems handles.
            genre = (RhapsodyGenre)args.getSerializable( "com.solrovia.playfi.rhapsody.extra.genre" );
            genreId = args.getString( "com.solrovia.playfi.rhapsody.extra.genre_id" );
            genreName = args.getString( "com.solrovia.playfi.rhapsody.extra.genre_name" );
        }
    }

    @Override
    protected CharSequence getTitle() {
        return genreName;
    }

    @Override
    protected int getThemeResId() { return R.style.Theme_Rhapsody; }

    @Override
    protected String getFragmentName() {
        return "RhapsodyBrowseContentsFragment";
    }

    @Override
    protected boolean isOptionsMenuEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * Immutable holder attached as a list item tag; its presence is what marks a row as a
     * subgenre.
     */
    private static class GenreEntry {
        private final String id;
        private final String name;
        private final RhapsodyGenre genre;

        public GenreEntry(String id, String name, RhapsodyGenre genre) {
            this.id = id;
            this.name = name;
            this.genre = genre;
        }
    }
}
