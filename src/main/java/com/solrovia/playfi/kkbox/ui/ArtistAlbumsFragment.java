/*
 * Lists an artist's albums page by page, with a header showing the artist's name, image and album
 * count. The artist arrives in the argument bundle and sets the id that fetchAlbums uses and the
 * name and image that the header uses. The album count starts at the saved value. Each page that
 * carries a summary replaces it with the summary total, and the count is written back when state
 * is saved.
 */
package com.solrovia.playfi.kkbox.ui;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Artist;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class ArtistAlbumsFragment extends AlbumListFragment {

    private Artist artist;
    /**
     * Total album count for the subtitle; stays 0 until it is restored or loaded.
     */
    private int albumCount;
    private String artistId;
    private String artistName;
    private String artistImageUrl;

    @Override
    protected AlbumType getAlbumType() {
        return AlbumType.TYPE_ARTIST_ALBUMS;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String savedState) {
        super.onRestoreState(savedInstanceState, savedState);
        // Reads the same key that onSaveState writes and defaults to 0 when the key is absent.
        albumCount = savedInstanceState.getInt("com.solrovia.playfi.kkbox.extras.album_number", 0);
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        if (data instanceof AlbumDataSet) {
            AlbumDataSet albumDataSet = (AlbumDataSet)data;
            // Pages without a summary leave both the count and the header unchanged.
            if (albumDataSet.getSummary() != null) {
                albumCount = albumDataSet.getSummary().getTotal();
                updateHeader();
            }
        }
    }

    @Override
    protected AlbumDataSet fetchAlbums(int from, int count) throws KKBoxException  {
        // Passes the paging window straight through; artistId stays null unless the bundle held an
        // artist.
        return kkboxManager.getArtistAlbums(artistId, from, count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            artist = (Artist) arguments.getSerializable("com.solrovia.playfi.kkbox.extras.artist");
            if (artist != null) {
                artistId = artist.getId();
                artistName = artist.getName();
                artistImageUrl = ImageUtility.getImageUrl(artist.getImages(), ImageSize.MEDIUM);
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected String getHeaderImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected String getBackgroundImageUrl() {
        return artistImageUrl;
    }

    @Override
    protected String getSubtitle() {
        // The count is both the plural selector and the format argument, so 1 picks the singular
        // form and 12 picks the plural form showing 12.
        return getResources().getQuantityString(R.plurals.Albums, albumCount, albumCount);
    }

    @Override
    protected void onSaveState(Bundle outState, String savedState) {
        super.onSaveState(outState, savedState);
        outState.putInt("com.solrovia.playfi.kkbox.extras.album_number", albumCount);
    }

    @Override
    protected boolean showHeader() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "ArtistAlbumsFragment";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        // Given to the superclass as the load-failure action; anything that receives it must use
        // the same string.
        return "com.solrovia.playfi.juke.ui.artist.albums_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.artist.albums_load_success";
    }
}
