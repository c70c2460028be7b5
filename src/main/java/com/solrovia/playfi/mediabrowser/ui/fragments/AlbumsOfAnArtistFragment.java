package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the albums of the artist named in the fragment arguments, after a leading All Songs row.
 * Because of that row, album rows sit one position after their index in getItems().
 */
public class AlbumsOfAnArtistFragment extends MediaBrowserFragment {


    /** Current name of the artist */
    private String artistName;

    /** Current id of the artist */
    private String artistId;

    /** The category passed in the fragment arguments */
    private MediaCategory category;


    /**
     * Reload the items if the fragment is ready and its data is stale.
     */
    @Override
    public void reloadIfReady() {

        super.reloadIfReady();

        // The base reload runs first. Items are refreshed only when the fragment is ready and its
        // data is marked stale.
        if ( isFragmentReady() && isDataStale() ) {
            refreshItems();
        }
    }


    @Override
    protected @Nullable ArrayList<Song> loadItems() {

        // Check local media permissions before querying
        if ( !getPermissionChecker().check(R.string.Runtime_Permission_Local_Media_Requirement) ) {
            // Permissions not granted.  Return now and allow user to choose to request permissions.
            return null;
        }

        // The fragment is recorded only when ready, but the albums query runs either way.
        if (isFragmentReady()) {
            // Record this fragment as the current one in the MediaController
            MediaController.getInstance().setCurrentFragment(getFragmentName());
        }

        // artistId comes from the arguments read in onAttach.
        return libraryManager.getAlbumsOfArtist(artistId);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {

        // Check local media permissions before allowing the item click to perform the first offline media operation
        if ( !getPermissionChecker().check(R.string.Runtime_Permission_Local_Media_Requirement) ) {
            // Permissions not granted.  Return now and allow user to choose to request permissions.
            return;
        }

        // Check if WiFi is off
        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // Position 0 is always the All Songs row that createItems adds first.
        if (position == 0) {
            // Onclick of All Songs
            int numSongs = libraryManager.getSongCountOfArtist(artistId);
            // With no songs, a fixed-text toast is shown and no navigation happens.
            if (numSongs < 1) {
                AppLog.warning(TAG, "No songs in artist: " + artistName);
                Toast.makeText(getActivity(), "There are no songs for this artist. Select a different artist.",
                        Toast.LENGTH_LONG).show();
            } else {
                // navigate to Song of an Artist Fragment
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                // The category sent is always ARTISTS, not the category field read from the
                // arguments.
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
                getNavigator().navigate(intent);
            }
        } else {
            // Onclick of an album
            position -= 1;
            // position now indexes getItems(). For example, list row 3 becomes item 2.
            // Out-of-range values are logged and ignored.
            ArrayList<Song> items = getItems();

            // Handle index out of bounds
            if(position < 0 || position >= items.size()) {
                AppLog.info(TAG, " Invalid item position " + position);
                return;
            }

            Song selectedAlbum = items.get(position);

            // navigate to Songs of an Album Fragment
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
            intent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", selectedAlbum.getAlbumName());
            intent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", selectedAlbum.getAlbumId());
            // ARTISTS is passed here as well, so the album screen always receives the artist
            // category.
            intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
            getNavigator().navigate(intent);
        }
    }


    /**
     * Get the category of the fragment.
     *
     * @return The category of the fragment
     */
    protected MediaCategory getCategory() {
        return category;
    }


    /**
     * Called when a fragment is first attached to its context.
     *
     * @param context A reference to the attached context
     */
    @Override
    public void onAttach(Context context) {

        AppLog.info(TAG, "onAttach this [" + this + "]" );
        super.onAttach(context);

        // Retrieve the name, id, and category of the artist
        Bundle bundle = getArguments();
        // Without arguments, name, id and category all stay null.
        if (bundle != null) {
            artistName = bundle.getString("com.solrovia.playfi.mediabrowser.extra.name");
            artistId = bundle.getString("com.solrovia.playfi.mediabrowser.extra.id");
            // The category is null if the arguments do not hold it.
            category = (MediaCategory)bundle.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        AppLog.verbose(TAG, "mArtistName: " + artistName + ", mArtistId: " + artistId + ", mCategory: " + category);
    }

    /**
     * Used to set the highlighting of the item that matches the local media song currently playing or paused.
     * @return boolean identifying if the item matches the current song.
     */
    @Override
    protected boolean isCurrentItem(ListItem item, int position) {

        MediaCategory selectedCategory = libraryManager.getCurrentCategory();
        String libId = (String) item.getValue();

        // Get the current zone
        Zone zone = appSettings.getCurrentZone();
        // Highlighting applies only while the current zone is playing or paused from local media.
        if ((playerManager.isPlaying(zone) || playerManager.isPaused(zone))
                && (playerManager.getPlaybackSource(zone) == PlaybackSource.LOCAL_MEDIA)) {

            // Check if the highlighted media category is the current media category
            Song song = playerManager.getCurrentSong(zone);
            if (song != null && song.getGenreName() != null) {
                // A current song whose genre equals the all-songs key highlights only row 0. Any
                // other song highlights the row with its album id (case-insensitive), and only
                // when this fragment's category matches the library's current category.
                if (position == 0 && song.getGenreName().contentEquals(libraryManager.getAllSongsKey())) {
                    // The first item in the list is AllSongs and it is the current media item
                    return true;
                } else if (!song.getGenreName().contentEquals(libraryManager.getAllSongsKey())
                        && song.getAlbumId().equalsIgnoreCase(libId) && getCategory() == selectedCategory) {
                    // The song is one of the artists albums
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected List<ListItem> createItems(@Nullable Object data) {

        List<ListItem> listItems = new ArrayList<>();

        // This first row carries the all-songs key as its value. isCurrentItem and onItemClick
        // both assume it is at position 0.
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
        item.setTitle(getString(R.string.All_Songs));
        item.setValue((Object) libraryManager.getAllSongsKey());
        listItems.add(item);

        for (Song song : getItems()) {
            // Null songs get no row.
            if(song != null) {
                item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
                item.setTitle((CharSequence) song.getAlbumName());
                item.setValue((Object) song.getAlbumId());

                String albumArt = Build.VERSION.SDK_INT <= 28 ?
                        "file://" + song.getAlbumArtURI() : song.getAlbumArtURI();
                item.setImageUrl(albumArt);

                listItems.add(item);
            }
        }

        return listItems;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent. The cast below requires the layout root to be a TextView.
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    @Override
    protected boolean isFilterable() { return true; }

    @Override
    protected String getFragmentName() {
        // This name is recorded in MediaController when items load.
        return "com.solrovia.playfi.mediabrowser.AlbumsOfAnArtistFragment";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.albums_of_an_artist_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.albums_of_an_artist_load_success";
    }

    @Override
    protected String getLogTag() {
        return "MediaAlbumsOfAnArtistFragment";
    }
}
