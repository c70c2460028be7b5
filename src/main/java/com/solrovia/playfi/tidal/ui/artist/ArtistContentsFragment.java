/*
 * Shows an artist's page as sections of tracks, albums, EPs and singles, and compilations, reusing
 * the header, menu and section layout of WhatsNewFragment. onCreate reads the artist id, name,
 * image url and genre from the arguments. getTaskArgument passes the id to the loader, and
 * loadResults fetches either all four sections or, while loading more, tracks only. The see-all
 * intents carry the same artist extras onward, three of them with an AlbumFilter, and the menu
 * handles favouriting the artist and playing its first track.
 */
package com.solrovia.playfi.tidal.ui.artist;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.AlbumFilter;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.actions.FavoriteMenuHelper.FavoriteMediaType;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;
import com.solrovia.playfi.tidal.ui.widgets.SectionResults;
import com.solrovia.playfi.widget.ListItem;

/**
 * This fragment extends the {@link WhatsNewFragment} in order
 * to display an artist's tracks, albums, EPs and singles,
 * and compilations as sections.
 */
public class ArtistContentsFragment extends WhatsNewFragment {

    /**
     * Read from the arguments in onCreate and left at 0 when there are none; it is both the loader
     * argument and, as a string, the favourite and container id.
     */
    private long artistId;
    private String artistName;
    private String artistImageUrl;

    @Override
    protected Object getTaskArgument() {
        // Builds on the base LoaderArgs, so only the artist id and, when paging, the extras are
        // added here.
        final LoaderArgs args = (LoaderArgs) super.getTaskArgument();
        args.setArtistId(artistId);
        // During load more, a Bundle holding the incremental flag and the artist id goes into the
        // extras alongside the id set above.
        if (loadingMore) {
            //Loading More
            final Bundle currentData = new Bundle();
            currentData.putBoolean("is_incremental_execution", loadingMore);
            currentData.putLong("com.solrovia.playfi.tidal.extra.artist_id", artistId);

            args.setExtras(currentData);
        }
        return args;
    }


    @Override
    public SectionResults loadResults(TidalManager manager, int offset, int limit, Object filter) throws TidalException {
        final SectionResults ret = new SectionResults();
        long artistId;

        // The filter arrives either as a Bundle whose artist id is non-zero or as the artist id
        // itself, which the else branch casts to long.
        if (filter instanceof Bundle && ((Bundle) filter).getLong("com.solrovia.playfi.tidal.extra.artist_id", 0) != 0) {
            final Bundle extraParams = (Bundle) filter;
            artistId = extraParams.getLong("com.solrovia.playfi.tidal.extra.artist_id", 0);
        } else {
            artistId = (long) filter;
        }

        // Load more fetches only the next page of tracks and leaves the album, EP and compilation
        // sections of the result unset.
        if (loadingMore) {
            //Loading More, just call the tracks
            TrackResultSet trackResult = manager.getArtistTracks(artistId, offset, limit);
            ret.setTracks(trackResult);
        } else {
            //Normal call which loads everything
            TrackResultSet trackResult = manager.getArtistTracks(artistId, offset, limit);
            AlbumResultSet albumResult = manager.getArtistAlbums(artistId, AlbumFilter.ALBUMS, offset, limit);
            AlbumResultSet epResult = manager.getArtistAlbums(artistId, AlbumFilter.EPS_AND_SINGLES, offset, limit);
            AlbumResultSet compResult = manager.getArtistAlbums(artistId, AlbumFilter.COMPILATIONS, offset, limit);
            ret.setTracks(trackResult);
            ret.setAlbums(albumResult);
            ret.setEpsAndSingles(epResult);
            ret.setCompilations(compResult);
        }

        return ret;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        final MenuItem favItem = menu.findItem(R.id.addToFavorite);

        // Here we'll check for favorite elements
        if (favItem != null) {
            //Here we will lookup and see if this artist is a favorite
            favItem.setEnabled(false);
            // The item was disabled just above and is then handed to lookupFavorite with the
            // artist id as a string and the ARTIST media type.
            albumMenuHandler.lookupFavorite(String.valueOf(artistId), favItem, FavoriteMediaType.ARTIST, getContext());
        }

        // The base class still prepares its own menu entries after the favourite item has been
        // handled.
        super.onPrepareMenu(menu);
    }

    /**
     * Creates the intent for the "see all" list of
     * the artist's compilations.
     *
     * @return the SeeAll Intent for compilations.
     */
    @Override
    protected Intent createAppearsOnSeeAllIntent() {
        // The action and extras here are shared with the album and EP intents;
        // ArtistAlbumsFragment reads artist_id, artist_name and artist_filter_url from the same
        // keys.
        Intent seeAll = new Intent();
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_filter_url", AlbumFilter.COMPILATIONS);
        seeAll.setAction("com.solrovia.playfi.tidal.artist_albums_contents_fragment");
        return seeAll;
    }

    /**
     * Creates the intent for the "see all" list of
     * the artist's albums. Differs from the method
     * above only by the filter being set.
     *
     * @return the SeeAll Intent for albums.
     */
    @Override
    protected Intent createAlbumSeeAllIntent() {
        Intent seeAll = new Intent();
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_filter_url", AlbumFilter.ALBUMS);
        seeAll.setAction("com.solrovia.playfi.tidal.artist_albums_contents_fragment");
        return seeAll;
    }


    /**
     * Creates the intent for the "see all" list of
     * the artist's EPs and singles. Differs from the method
     * above only by the filter being set.
     *
     * @return the SeeAll Intent for EPs and singles.
     */
    @Override
    protected Intent createEpSeeAllIntent() {
        Intent seeAll = new Intent();
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_filter_url", AlbumFilter.EPS_AND_SINGLES);
        seeAll.setAction("com.solrovia.playfi.tidal.artist_albums_contents_fragment");
        return seeAll;
    }


    /**
     * Creates the intent for the "see all" list of
     * the artist's tracks.
     *
     * @return the SeeAll Intent for tracks.
     */
    @Override
    protected Intent createTrackSeeAllIntent() {
        // Uses a separate tracks action and no filter extra; the id, name and image url keys match
        // the ones ArtistTracksFragment reads in onCreate.
        Intent seeAll = new Intent();
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_id", artistId);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        seeAll.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistImageUrl);
        seeAll.setAction("com.solrovia.playfi.tidal.artist__tracks_contents_fragment");
        return seeAll;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if(args != null) {
            // newGenre is inherited from WhatsNewFragment; a missing genre extra sets it to null.
            newGenre = (Genre) args.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
            // getLong gives 0 when the id extra is absent.
            artistId = args.getLong("com.solrovia.playfi.tidal.extra.artist_id");
            artistName = args.getString("com.solrovia.playfi.tidal.extra.artist_name");
            artistImageUrl = args.getString("com.solrovia.playfi.tidal.extra.artist_image_url");
        }
    }

    @Override
    protected String getContainerId() {
        // The long id becomes a decimal string, so an artist id of 1234 gives the container id
        // "1234".
        return String.valueOf(artistId);
    }

    @Override
    protected String getContainerImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected AbsMultiSectionFragment.ViewMode getViewMode() {
        return AbsMultiSectionFragment.ViewMode.TYPE_ARTIST;
    }

    @Override
    protected String getContainerName() {
        return artistName;
    }

    @Override
    protected CharSequence getSubtitle() {
        return "";
    }

    @Override
    protected String getHeaderImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_ArtistContents;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.artist_content_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.artist_content_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalArtistContentFragment";
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean isSortEnabled() {
        return false;
    }

    @Override
    protected ContentSort getSortType() {
        return ContentSort.GENRE;
    }

    @Override
    protected String getTitle() {
        return artistName;
    }

    @Override
    protected String getPlaceholderImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.ARTIST;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToFavorite:
                // If artist is provided, then set favorite artist
                if (artistId != -1 && artistName != null) {
                    albumMenuHandler.setFavorite(String.valueOf(artistId), item, FavoriteMediaType.ARTIST,
                            artistName, getContext());
                }
                break;
            case R.id.action_play:
                // Play needs loaded track results; the scan stops at the first item whose data is
                // a Track, so rows before it are skipped, and nothing plays if no such item
                // exists.
                if (getResults() != null && getResults().getTrackResults() != null
                        && getResults().getTrackResults().getTracks() != null) {
                    //Simplest way to not have to do all the math and just post a track with section 0
                    for (int position = 0; position < getItemCount(); position++) {
                        final ListItem temp = getItemAt(position);
                        if (temp != null && temp.getData() instanceof Track) {
                            startTrack(0, temp);
                            break;
                        }
                    }
                }

                break;
            default:
                // Other items go to the base class and its result is returned; the two cases above
                // always report the item as handled.
                return super.onMenuItemSelected(item);
        }
        return true;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.tidal_search_favorite_menu;
    }

}
