/*
 * Lists the tracks of one Tidal album; the album id, name, image URL and artist are read from the
 * fragment arguments in d(Bundle). getTaskArgument puts the id into the loader arguments, and
 * fetchTrackResults unboxes it to request a page of album tracks. The other getters return the
 * stored metadata for the header, list type and content type. The options menu adds playing the
 * first track and toggling the album as a favorite.
 */
package com.solrovia.playfi.tidal.ui;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.actions.FavoriteMenuHelper;
import com.solrovia.playfi.tidal.ui.search.TracksSearchFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;
import com.solrovia.playfi.widget.ListItem;

/**
 * A fragment that displays tracks for a given album.
 */
public class TidalAlbumContentsFragment extends TracksSearchFragment {

    /**
     * Stays 0 when the arguments are missing or lack the key, because getLong falls back to 0.
     */
    private long albumId;
    private String albumName;
    private String albumImageUrl;
    private String artistName;

    @Override
    public TrackResultSet fetchTracks(TidalManager tidalManager, int offset, int limit, Object albumId) throws TidalException {
        // albumId here is the Object set by getTaskArgument, and anything other than a Long throws
        // ClassCastException. offset and limit are passed straight through for paging.
        return tidalManager.getAlbumTracks(((Long) albumId).longValue(), offset, limit);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Attach the albumId argument passed to the task.
     */
    @Override
    protected Object getTaskArgument() {
        LoaderArgs args = (LoaderArgs) super.getTaskArgument();
        // The id is boxed so fetchTrackResults can cast it back to Long.
        args.setValue(Long.valueOf(albumId));
        return args;
    }

    /**
     * Retrieve the values passed to the creating intent into this object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments every field keeps its default: 0 for the id and null for the strings.
        if (args != null) {
            albumId = args.getLong("com.solrovia.playfi.tidal.extra.album_id");
            albumName = args.getString("com.solrovia.playfi.tidal.extra.album_name");
            albumImageUrl = args.getString("com.solrovia.playfi.tidal.extra.album_image_url");
            artistName = args.getString("com.solrovia.playfi.tidal.extra.artist_name");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getContainerId() {
        // The numeric id becomes its decimal string, so album 12345 yields "12345".
        return String.valueOf(albumId);
    }

    /**
     * {@inheritDoc}
     * Use the retrieved album image URL.
     */
    @Override
    protected String getContainerImageUrl() {
        return albumImageUrl;
    }

    /**
     * {@inheritDoc}
     * Use the retrieved album name.
     */
    @Override
    protected String getContainerName() {
        return albumName;
    }

    /**
     * {@inheritDoc}
     * Use {@link AbsTracksFragment.ListType#TYPE_ALBUM}.
     */
    @Override
    protected AbsTracksFragment.ListType getListType() {
        return AbsTracksFragment.ListType.TYPE_ALBUM;
    }

    /**
     * {@inheritDoc}
     * Use {@link ContentType#ALBUM}
     */
    @Override
    protected ContentType getContentType() {
        return ContentType.ALBUM;
    }

    /**
     * {@inheritDoc}
     * Use the retrieved album image URL.
     */
    @Override
    protected String getImageUrl() {
        return albumImageUrl;
    }

    /**
     * {@inheritDoc}
     * Use the retrieved album image URL.
     */
    @Override
    protected String getThumbnailUrl() {
        return albumImageUrl;
    }

    /**
     * {@inheritDoc}
     * Use the retrieved album artist name.
     */
    @Override
    protected String getSubtitle() {
        return artistName;
    }

    /**
     * {@inheritDoc}
     * Use the retrieved album name.
     */
    @Override
    protected String getTitle() {
        return albumName;
    }

    /**
     * {@inheritDoc}
     * Favorite only the specific album.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favorite = menu.findItem(R.id.addToFavorite);
        if (favorite != null) {
            // The item is disabled before lookupFavorite runs; the lookup is keyed by the album id
            // as a string with the ALBUM media type.
            favorite.setEnabled(false);
            // use the album id to lookup the favorite.
            albumMenuHandler.lookupFavorite(String.valueOf(albumId), favorite, FavoriteMenuHelper.FavoriteMediaType.ALBUM, getActivity());
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     * Favorite only the specific album.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_play:
                // Plays from the first row that holds a Track. Null items and rows holding
                // anything else are skipped, and nothing starts if the result set or its track
                // list is null.
                if (getTrackResultSet() != null && getTrackResultSet().getTracks() != null) {
                    for (int i = 0; i < getItemCount(); i++) {
                        ListItem listItem = getItemAt(i);
                        if (listItem != null) {
                            if (listItem.getData() instanceof Track) {
                                startTrack(0, listItem);
                                break;
                            }
                        }
                    }
                }
                // Returns true even when nothing played, so the superclass never handles this id.
                return true;
            case R.id.addToFavorite:
                // toggle favorite for specific album
                if (albumId != -1 && albumName != null) {
                    albumMenuHandler.setFavorite(String.valueOf(albumId), item, FavoriteMenuHelper.FavoriteMediaType.ALBUM, albumName, getActivity());
                }
                return true;
            default:
                // Every other menu id is left to TracksSearchFragment.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     * @return True
     */
    @Override
    protected boolean isFavoritable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.album_tracks_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.album_tracks_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "TidalAlbumContentsFragment";
    }

    /**
     * {@inheritDoc}
     * Use the standard item menu.
     */
    @Override
    protected int getItemMenuResId() {
        return R.menu.tidal_album_track_list_item_menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getEmptyText() {
        return "";
    }

    /**
     * {@inheritDoc}.
     * Use the album info menu.
     */
    @Override
    protected int getOptionsMenuRes() {
        return R.menu.tidal_search_favorite_menu;
    }

    /**
     * Swipe is enabled.
     */
    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Pull-to-refresh enabled.
     */
    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
}
