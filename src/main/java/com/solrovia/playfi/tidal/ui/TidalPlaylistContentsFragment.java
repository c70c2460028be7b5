/*
 * Pages a Tidal playlist's tracks through the track-list machinery inherited from
 * TracksSearchFragment. onCreate reads the playlist's uuid, name and image URL from the fragment
 * arguments. getTaskArgument stores the uuid in the loader argument, and fetchTracks casts its
 * last parameter to that uuid to ask TidalManager for one page. The name serves as both screen
 * title and container name, and the remaining getters mark the list as a playlist.
 */
package com.solrovia.playfi.tidal.ui;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.search.TracksSearchFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;

/**
 * The tracks of a playlist (the playlist_contents_fragment request: its uuid, name and image), in
 * the playlist's order, to play on the current zone.
 */
public class TidalPlaylistContentsFragment extends TracksSearchFragment {

    /**
     * All three stay null until onCreate copies them from the arguments, so the getters below
     * return null before then.
     */
    private String uuid;
    private String name;
    private String imageUrl;

    @Override
    public TrackResultSet fetchTracks(TidalManager tidalManager, int offset, int limit, Object uuid) throws TidalException {
        // Sorting ascending by INDEX keeps the playlist's own order. For example, offset 20 with
        // limit 20 asks for the 21st to 40th tracks. A non-String value makes the cast throw
        // ClassCastException.
        return tidalManager.getPlaylistTracks((String) uuid, TidalSortOrder.ASC, TidalSortField.INDEX, offset, limit);
    }

    @Override
    protected Object getTaskArgument() {
        // The cast relies on the superclass returning a LoaderArgs. setValue replaces whatever
        // extra the superclass had set.
        LoaderArgs args = (LoaderArgs) super.getTaskArgument();
        args.setValue(uuid);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null; a missing key yields a null field.
        uuid = getArguments().getString("com.solrovia.playfi.tidal.extra.playlist_uuid");
        name = getArguments().getString("com.solrovia.playfi.tidal.extra.playlist_name");
        imageUrl = getArguments().getString("com.solrovia.playfi.tidal.extra.playlist_image_url");
    }

    @Override
    protected String getContainerId() {
        return uuid;
    }

    @Override
    protected String getContainerImageUrl() {
        return imageUrl;
    }

    @Override
    protected String getContainerName() {
        return name;
    }

    @Override
    protected String getTitle() {
        return name;
    }

    @Override
    protected AbsTracksFragment.ListType getListType() {
        return AbsTracksFragment.ListType.TYPE_PLAYLIST;
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.PLAYLIST;
    }

    @Override
    protected int getItemMenuResId() {
        // Each track row offers the entries of this menu resource.
        return R.menu.tidal_track_list_item_menu;
    }

    @Override
    protected int getOptionsMenuRes() {
        return -1;
    }
}
