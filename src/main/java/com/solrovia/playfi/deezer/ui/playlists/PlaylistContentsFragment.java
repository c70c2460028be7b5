/*
 * Shows the tracks of one Deezer playlist, built from the Playlist object passed in the arguments
 * under the playlist_object extra. onCreate copies that playlist's id, title, creator, images and
 * track count into fields, and the many getters hand these to AbstractTrackListFragment for
 * loading, the header and playback. Tracks are reloaded either by PlaylistContentsReceiver on the
 * update-playlist-tracks broadcast or by onDataChanged; both check the cache key
 * "PlaylistContentsFragment" plus the playlist id. trackCount survives recreation through the
 * saved state and is corrected from the loaded data's total in mergeResultSet.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerContainerType;
import com.solrovia.playfi.deezer.ui.DeezerRefreshListener;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.browse.AbstractTrackListFragment;
import com.solrovia.playfi.deezer.ui.browse.TrackListOptions;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.player.ContentType;

/**
 * Deezer fragment to show tracks in a playlist.
 */
public class PlaylistContentsFragment extends AbstractTrackListFragment implements DeezerRefreshListener {

    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver playlistReceiver;

    //Playlist fields.
    private String title;
    private String creatorName;
    private String thumbnailUrl;
    private String coverBigUrl;
    /**
     * Package-private so PlaylistContentsReceiver can read it for its cache check; stays 0 when no
     * Playlist argument was given.
     */
    long playlistId;
    /**
     * Set to 0 when the playlist has no creator.
     */
    private long creatorId;
    /**
     * Count shown in the header; after a restore without the saved key it is -1 until
     * mergeResultSet replaces it.
     */
    private int trackCount;
    private boolean isLoved;


    @Override
    protected boolean isFavoritesView() {
        // A loved playlist counts as a favourites view whatever the base class returns.
        return isLoved || super.isFavoritesView();
    }

    @Override
    protected boolean isPlaylistView() {
        // Treated as the user's own playlist only when the creator id equals the manager's user
        // id.
        return creatorId == deezerManager.getUserId();
    }

    @Override
    protected Object createTrackOptions() {
        //Return a playlist track options with the playlist ID set.
        TrackListOptions options = (TrackListOptions) super.createTrackOptions();
        // Adds this playlist's id to the options built by the base class.
        options.setPlaylistId(playlistId);
        return options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        // The instanceof test also rejects a missing extra, because null is not an instance; every
        // field then keeps its default and the title stays null.
        if (bundle != null && bundle.getSerializable("com.solrovia.playfi.deezer.extra.playlist_object") instanceof Playlist) {
            final Playlist playlist = (Playlist) bundle.getSerializable("com.solrovia.playfi.deezer.extra.playlist_object");
            playlistId = playlist.getPlaylistId();
            if (playlist.isPlaylistLoved()) {
                // A loved playlist shows the localised favourite-tracks title instead of its own
                // title.
                title = getString(com.dish.playfi.R.string.Favorite_Tracks);
            } else {
                title = playlist.getPlaylistTitle();
            }

            creatorName = playlist.getPlaylistCreator() != null ? playlist.getPlaylistCreator().getCreatorName() : "";
            thumbnailUrl = playlist.getThumbnailUrl();
            coverBigUrl = playlist.getCoverBig();
            isLoved = playlist.isPlaylistLoved();
            creatorId = playlist.getPlaylistCreator() != null ? playlist.getPlaylistCreator().getCreatorId() : 0;

            // On first creation the count comes from the playlist object; after recreation it
            // comes from the value onSaveState stored, which mergeResultSet may already have
            // corrected.
            if (savedInstanceState == null) {
                trackCount = playlist.getNoOfTracks();
            } else {
                trackCount = savedInstanceState.getInt("PlaylistTrackNumber", -1);
            }
        }
    }

    @Override
    protected String getFragmentTag() {
        return "DeezerPlaylistContentsFragment";
    }

    @Override
    protected String getContainerId() {
        // The long id as text, so 12345 becomes "12345"; the cache checks use the same string.
        return String.valueOf(playlistId);
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.deezer.playlist_contents_load_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.playlist_contents_load_success";
    }

    /**
     * Reloads the tracks when the cache manager reports that this playlist needs a refresh.
     */
    @Override
    public void onDataChanged() {
        if (DeezerSingleton.getInstance().getCacheManager().needsRefresh("PlaylistContentsFragment", String.valueOf(playlistId))) {
            ((DataAdapter) viewModel).trackDataSet = null;
            // Clears the adapter's track set and then reloads, the same steps
            // PlaylistContentsReceiver takes.
            reloadData();
        }
    }

    @Override
    protected String getContainerType() {
        // The container type is set to the thumbnail URL.
        return thumbnailUrl;
    }

    @Override
    protected String getContainerName() {
        return title;
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    protected long getPlaylistId() {
        return playlistId;
    }

    @Override
    protected String getSourceTitle() {
        return title;
    }

    @Override
    protected ContentType getPlaybackInfo() {
        return ContentType.PLAYLIST;
    }

    @Override
    protected String getImageUrl() {
        // Prefers the big cover and falls back to the thumbnail, which is also returned as the
        // fallback URL below.
        return coverBigUrl != null ? coverBigUrl : thumbnailUrl;
    }

    @Override
    protected String getFallbackImageUrl() {
        return thumbnailUrl;
    }

    @Override
    protected DeezerContainerType getDataLoader() {
        return DeezerContainerType.PLAYLIST;
    }




    /**
     * Get the track count/ creator string to display beneath the playlist title in the header portion of the track list.
     *
     * @return String  The track count or the creator name.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    protected String getSubtitleText() {

        // With a non-blank creator, the subtitle is the Created_By format filled with the name and
        // the count moves to getSecondaryText; otherwise the subtitle is the plural track count,
        // for example the quantity string for 12 tracks.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(creatorName)) {
            return String.format(getString(com.dish.playfi.R.string.Created_By), creatorName);
        } else {
            return getResources().getQuantityString(com.dish.playfi.R.plurals.Tracks, trackCount, trackCount);
        }
    }

    /**
     * Get the track count string to display beneath the playlist creator string in the header portion of the track list.
     *
     * @return String The track count.
     */
    @Override
    protected String getSecondaryText() {
        // Returns null when there is no creator, because getSubtitleText already shows the count
        // in that case.
        return org.apache.commons.lang3.StringUtils.isNotBlank(creatorName) ? getResources().getQuantityString(com.dish.playfi.R.plurals.Tracks, trackCount, trackCount) : null;
    }

    @Override
    protected String getHeaderTitle() {
        return title;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup view, Bundle savedInstanceState) {
        View v = super.onCreateView(context, view, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.update_playlist_tracks");

        playlistReceiver = new PlaylistContentsReceiver(this);
        getBroadcastManager().registerReceiver(playlistReceiver, filter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered after the base view teardown, with no null check, so this relies on
        // onCreateView having registered it.
        getBroadcastManager().unregisterReceiver(playlistReceiver);
    }

    @Override
    protected void onSaveState(Bundle outState, String viewMode) {
        // Stored under the same key that onCreate reads back after recreation.
        outState.putInt("PlaylistTrackNumber", trackCount);

        super.onSaveState(outState, viewMode);
    }

    @Override
    protected int mergeResultSet(Intent responseIntent) {
        int result = super.mergeResultSet(responseIntent);

        // After merging, a loaded total that differs from trackCount replaces it and redraws the
        // view; for example, a saved 20 and a loaded total of 22 give 22. Equal values skip the
        // refresh.
        if (trackCount != ((DataAdapter) viewModel).trackDataSet.getTotal()) {
            trackCount = ((DataAdapter) viewModel).trackDataSet.getTotal();
            refreshView();
        }
        return result;
    }

    /**
     * Always shows the section header for the list.
     *
     * @return boolean whether the section is enabled.
     */
    @Override
    protected boolean isSectionEnabled() {
        return true;
    }

    @Override
    protected int getEmptyTextResId() {
        return com.dish.playfi.R.string.No_Content_Message;
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected boolean isPlaylistView2() {
        return true;
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }
}
