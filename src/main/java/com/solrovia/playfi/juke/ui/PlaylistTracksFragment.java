/*
 * Shows the tracks of one playlist, loaded page by page through the PLAYLIST tracks provider.
 * onCreate copies the Playlist object and its type out of the arguments, and the header getters
 * read those copied values. getTracksRequest hands the same Playlist to the loader. A
 * TrackUpdateReceiver is registered in onCreateView and removed in onDestroyView. After the first
 * non-empty page arrives, handleResult invalidates the options menu, so onPrepareOptionsMenu and
 * getMenuResId run again and can see the loaded trackDataSet.
 */
package com.solrovia.playfi.juke.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.favorites.FavoriteMenuHandler;
import com.solrovia.playfi.juke.ui.browse.TrackListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.browse.TracksRequest;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.Playlist;

public class PlaylistTracksFragment extends TrackListFragment {

    /**
     * Title of the playlist
     */
    private String title;

    /**
     * ID of the playlist
     */
    String playlistId;

    /**
     * Type of the playlist
     */
    PlaylistType playlistType;

    /**
     * Image URL of the playlist
     */
    private String imageUrl;
    /**
     * Playlist taken from the arguments; it is the request parameter and the context-menu item
     * info, and it stays null if the arguments lacked it, leaving every derived field at its
     * default.
     */
    private Playlist playlist;

    /**
     * The date when playlist is created
     */
    private String createdAt;

    /**
     * Entry count of the playlist, used as both the plural quantity and the number shown, so 1
     * picks the singular form of R.plurals.Tracks and 12 the plural one.
     */
    private int trackCount;
    /**
     * Created in onCreateView and unregistered in onDestroyView, so each view gets exactly one
     * registration and one removal.
     */
    private BroadcastReceiver receiver;
    /**
     * Fetched in onAttach, so it is set before onCreate and before any menu callback uses it.
     */
    private FavoriteMenuHandler favoriteManager;


    /**
     * Packs the title, the playlist type, the PLAYLIST_CONTENTS menu type and the Playlist into
     * one intent and broadcasts it for whatever listens for the launch action.
     */
    private void showContextMenu() {
        Intent i = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
        i.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", title);
        i.putExtra("com.solrovia.playfi.juke.extra.playlist_type", playlistType);
        i.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.PLAYLIST_CONTENTS);
        i.putExtra("com.solrovia.playfi.juke.extra.item_info", playlist);
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    protected TracksRequest getTracksRequest() {
        // The cast relies on the base class returning a TracksRequest.
        TracksRequest request = (TracksRequest) super.getTracksRequest();
        request.setParameter(playlist);
        return request;
    }

    @Override
    protected TracksProviderType getTracksProvider() {
        return TracksProviderType.PLAYLIST;
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    protected String getImageUrl() {
        return imageUrl;
    }

    @Override
    protected String getThumbnailUrl() {
        return imageUrl;
    }

    @Override
    protected String getSubtitle() {
        // A missing creation time is replaced with an empty string, because String.format would
        // otherwise print the text "null" into the subtitle.
        return String.format(getString(R.string.Playlist_Created_At), createdAt == null ? "" : createdAt);
    }

    @Override
    protected String getTrackCountText() {
        return getResources().getQuantityString(R.plurals.Tracks, trackCount, trackCount);
    }

    @Override
    protected TrackListType getListType() {
        return TrackListType.TYPE_NORMAL;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToFavorite:
                // The last flag is true only for BOOKMARKED playlists.
                favoriteManager.toggleFavorite(playlistId, item, FavoriteMenuHandler.FavoriteType.PLAYLIST, playlistType == PlaylistType.BOOKMARKED, getActivity());
                return true;
            // Both handled branches return true, so the event never reaches the base class, even
            // when no menu is shown because tracks have not loaded.
            case R.id.icon_actionOverfow:
                // Present user with a context menu
                if (trackDataSet != null) {
                    showContextMenu();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        favoriteManager = JukeSingleton.getInstance().getListCache(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            playlist = (Playlist) args.getSerializable("com.solrovia.playfi.juke.extra.playlist_object");
            if (playlist != null) {
                title = playlist.getName();
                playlistId = playlist.getID();
                imageUrl = playlist.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);
                // The type is read only when a playlist object exists, so without one it stays
                // null and onPrepareOptionsMenu takes its non-CREATED_BY_ME branch.
                playlistType = (PlaylistType) args.getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
                // jukeManager comes from the base class, and its formatted text becomes the
                // subtitle argument.
                createdAt = jukeManager.formatCreationTime(playlist.getCreationTime());
                trackCount = playlist.getNumberOfEntries();

            }
        }
    }

    @Override
    protected int handleResult(Intent intent) {
        int count = super.handleResult(intent);
        // Notify the activity once the first page of tracks has been loaded
        if (getActivity() != null && count != 0 && trackDataSet.getOffset() == 0) {
            getActivity().supportInvalidateOptionsMenu();
        }
        return count;
    }

    @Override
    protected int getMenuResId() {
        // Returns -1 until track data exists, then the playlist menu.
        return trackDataSet == null ? -1 : R.menu.juke_playlist_options_menu;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.playlist_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.playlist_tracks_success";
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected boolean isHighlightSuppressed() {
        return true;
    }

    @Override
    protected boolean hasPaging() {
        return true;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(context, container, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // Four update actions are routed to one TrackUpdateReceiver bound to this fragment.
        filter.addAction("com.solrovia.playfi.juke.start_track");
        filter.addAction("com.solrovia.playfi.juke.playlist_createdat_fetched");
        filter.addAction("com.solrovia.playfi.juke.update_playlist_track_intent_action");
        filter.addAction("com.solrovia.playfi.juke.update_playlist_track_number");
        receiver = new TrackUpdateReceiver(this);
        getBroadcastManager().registerReceiver(receiver, filter);

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favoritesItem = menu.findItem(R.id.addToFavorite);
        if (favoritesItem != null) {
            // For CREATED_BY_ME playlists the favorite item is hidden and disabled whatever the
            // load state.
            if (playlistType == PlaylistType.CREATED_BY_ME) {
                favoritesItem.setEnabled(false);
                favoritesItem.setVisible(false);
            } else {
                // only show the favorite item once the list has tracks
                if (trackDataSet != null) {
                    favoritesItem.setVisible(true);
                    // The item stays disabled until favoriteManager has loaded its state.
                    favoritesItem.setEnabled(false);
                    // Load the favorite state of the item
                    favoriteManager.loadFavoriteState(playlistId, favoritesItem, FavoriteMenuHandler.FavoriteType.PLAYLIST, getActivity());
                } else {
                    favoritesItem.setVisible(false);
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected String getLogTag() {
        return "JukePlaylistTracksFragment";
    }

    @Override
    protected boolean supportsFavorites() {
        return true;
    }

}
