/*
 * Shows a paged list of albums that a subclass fetches through fetchAlbums, optionally headed by a
 * shuffle-all row. createLoadTask builds an AlbumLoadTask, which runs fetchAlbums off the UI
 * thread and broadcasts one of two things: the page with a NoMoreData flag under getSuccessAction,
 * or the error details under getFailAction. handleResult reads a page from a ResultSet intent
 * extra and appends it to albumData, the state that getDataSet, saveState, restoreState and
 * getItems2 all share. hasShuffleItem is cleared in onAdapterCreated and set by getItems2, and it
 * tells onItemClick and onDataLoaded that position 0 is the shuffle row. Taps and long presses are
 * passed on as local broadcasts.
 */
package com.solrovia.playfi.juke.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.ui.AddToPlaylistDialogFragment;
import com.solrovia.playfi.juke.ui.ContextMenuFragment;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base fragment that displays album data in a list.
 *
 */
public abstract class AbstractAlbumListFragment extends JukeListFragment {

    /** Variable used to store the result of a server request. */
    public AlbumDataSet albumData;

    /** Determines if there is an additional list item for shuffling all albums. **/
    private boolean hasShuffleItem;

    /**
     * A new adapter starts with no rows, so the flag is reset here; getItems2 sets it again only
     * if it adds the shuffle row.
     */
    @Override
    protected void onAdapterCreated() {
        hasShuffleItem = false;
    }

    @Override
    protected Object getDataSet() {
        // Holds every page merged so far, not just the latest one, because handleResult replaces
        // albumData with the concatenation.
        return albumData;
    }

    /**
     * Refreshes each added context menu or add-to-playlist dialog.
     *
     */
    protected void refreshOpenFragments() {
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();

        // Only context menu and add-to-playlist fragments are refreshed, each only when its isVisible()
        // returns true. All other fragments are skipped.
        for (Fragment fragment: fragmentList) {
            if (fragment instanceof ContextMenuFragment) {
                ContextMenuFragment contextMenuFragment = (ContextMenuFragment) fragment;
                if (contextMenuFragment.isVisible()) {
                    // Dismissing is the whole refresh: the menu closes and is not rebuilt here.
                    contextMenuFragment.dismiss();
                }
            } else if (fragment instanceof AddToPlaylistDialogFragment) {
                AddToPlaylistDialogFragment addToPlaylistDialogFragment = (AddToPlaylistDialogFragment) fragment;
                if (addToPlaylistDialogFragment.isVisible()) {
                    addToPlaylistDialogFragment.dismiss();
                }
            }
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        // May restore null when nothing had loaded before saving; a null albumData makes the next
        // handleResult take its page as the whole list.
        albumData = (AlbumDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        // Saves all pages merged so far, so restoreState can bring back the full list under the
        // same key.
        outState.putSerializable(key, albumData);
    }

    @Override
    protected int handleResult(Intent intent) {
        int itemCount = 0;

        // The page arrives under the same ResultSet key that AlbumLoadTask.onPostExecute writes; a
        // missing extra counts as zero new items and leaves albumData unchanged.
        AlbumDataSet resultSet = (AlbumDataSet) intent.getSerializableExtra("ResultSet");
        if(resultSet == null)
            return 0;
        // Check whether data has already been loaded
        if(albumData != null) {
            AlbumDataSet albumDataSet = new AlbumDataSet();
            // ArrayUtils.addAll keeps the old albums first and appends the new page, so 20 loaded
            // plus a page of 20 gives 40; if either side is null it returns a copy of the other.
            Album[] newAlbums = (Album[]) org.apache.commons.lang3.ArrayUtils.addAll(albumData.getAlbums(), resultSet.getAlbums());
            albumDataSet.setAlbums(newAlbums);
            // Offset, count and size come from the newest page only, so they describe the last
            // request rather than the whole merged array.
            albumDataSet.setOffset(resultSet.getOffset());
            albumDataSet.setCount(resultSet.getCount());
            albumDataSet.setSize(resultSet.getSize());
            albumData = albumDataSet;
        } else {
            albumData = resultSet;
        }

        Album[] albums = resultSet.getAlbums();
        // Returns the size of the new page, not of the merged list; for example, after 40 loaded
        // and a page of 15 it returns 15.
        itemCount = albums != null ? albums.length : 0;

        return itemCount;
    }

    @Override
    protected void onItemContextMenu(View view, ListItem listItem, int position) {

        // Only rows whose data is an Album open the menu; getItems2 attaches an Album to every
        // album row and never gives the shuffle row any data.
        Object res = listItem.getData();
        if (res instanceof Album) {
            Album album = (Album) res;
            Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", album.getTitle());
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.ALBUM);
            intent.putExtra("com.solrovia.playfi.juke.extra.item_info", album);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Rebuilds all rows from albumData only when a shuffle row exists, which regenerates its
        // total-count text; lists without one are left as they are here.
        if(hasShuffleItem)
            setItems(getItems2(albumData));
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int count) {
        // A new task is made for each page, because its offset and count are fixed when it is
        // constructed.
        return new AlbumLoadTask(offset, count);
    }

    @Override
    protected void onItemClick(AdapterView<?>adapter, View view, int param, long id, ListItem listItem) {

        // With a shuffle row, position 0 is that row and album rows start at 1; without one,
        // position 0 is an ordinary album.
        if (hasShuffleItem && param == 0) {
            // Hands every album loaded so far to loadObjects; a false return is shown to the user
            // as a please-wait toast.
            if (!JukeSingleton.getInstance().loadObjects(getBroadcastManager(), albumData.getAlbums(), isMyMusic(), true)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.Please_Wait), Toast.LENGTH_SHORT).show();
            }
        }else{
            Object res = listItem.getData();
            if (res instanceof Album) {
                Album albumObject = (Album) res;
                // Opening the album is left to whoever receives this broadcast; the album itself
                // and the My Music flag travel as extras.
                Intent intent = new Intent("com.solrovia.playfi.juke.album_contents_fragment");
                intent.putExtra("com.solrovia.playfi.juke.extra.is_My_music_album", isMyMusic());
                intent.putExtra("com.solrovia.playfi.juke.extra.album_object", albumObject);
                getBroadcastManager().sendBroadcast(intent);
            }
        }

    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> items = new ArrayList<>();
        if(data != null) {
            AlbumDataSet albumDataSet = (AlbumDataSet) data;

            Album[] albums = albumDataSet.getAlbums();
            int len = albums != null ? albums.length : 0;
            if(len > 0) {
                // The shuffle row is added only for a non-empty list, and only when a subclass
                // returns true from canShuffle.
                if (canShuffle()) {
                    hasShuffleItem = true;
                    ListItem shuffleListItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_ICON);
                    // The plural text uses getSize, the total reported by the server, not the
                    // number loaded; with 55 albums and 20 loaded, it reads for 55.
                    shuffleListItem.setText((CharSequence) getResources().getQuantityString(R.plurals.Albums, albumDataSet.getSize(), albumDataSet.getSize()));
                    shuffleListItem.setIconResource(R.drawable.juke_list_item_shuffle);
                    items.add(shuffleListItem);
                }

                for(Album album : albums) {
                    String artist = album.getArtistName();
                    String albumId = album.getId();
                    String albumName = album.getTitle();
                    // Each row shows the album's 128x128 artwork URL.
                    String artworkUrlStr = album.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128);

                    AppLog.log(TAG, " Album id = " + albumId + " \t AlbumImageURl = " + artworkUrlStr);

                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    listItem.setText((CharSequence) albumName);
                    listItem.setDefaultSelection(getDefaultSelection());
                    listItem.setSubText(artist);
                    listItem.setImageUrl(artworkUrlStr);
                    // The album is stored on the row so onItemClick and onItemContextMenu can read
                    // it back.
                    listItem.setData(album);
                    listItem.setSubText(artist);

                    items.add(listItem);
                }
            }
        }


        return items;
    }

    @Override
    protected int getEmptyText() {
        // Replaces JukeListFragment's default No_Content_Found message with the no-favorite-data
        // text.
        return R.string.No_Favorite_Data_Available;
    }

    /**
     * False here, so no shuffle row; subclasses return true to add one.
     */
    protected boolean canShuffle() { return false;}

    protected boolean isMyMusic() {
        // Passed to loadObjects and to the album-contents broadcast; false unless a subclass
        // overrides it.
        return false;
    }

    /**
     * Background task that loads a page of album data and broadcasts the result.
     *
     */

    private class AlbumLoadTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /** The starting position for which to start fetching data **/
        private final int offset;

        /** The amount of data to fetch **/
        private final int count;

        /**
         * Set on the background thread and read in onPostExecute; it stays null if fetchAlbums
         * throws.
         */
        private AlbumDataSet result;

        /**
         * Filled only when fetchAlbums throws a JukeException, then sent with the failure
         * broadcast.
         */
        private com.solrovia.playfi.sdk.juke.Error[] errors;

        public AlbumLoadTask(int offset, int count) {
            this.offset = offset;
            this.count = count;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... params) {
            // Stays SUCCESS unless a JukeException is caught; no other exception is caught here.
            JukeErrorCode errorEnum = JukeErrorCode.SUCCESS;
            try {
                // Query the Juke Server for data
                result = fetchAlbums(offset, count);
            } catch (JukeException e) {
                errorEnum = e.getErrorEnum();
                errors = e.getErrors();
            }

            return errorEnum;
        }

        /**
        * Send a broadcast containing the result of the server request.
        *
        * @param errorEnum Result code of the request.
        */
        @Override
        protected void onPostExecute(JukeErrorCode errorEnum) {
            if (errorEnum == JukeErrorCode.SUCCESS) {
                // Create an Intent containing the result of the doInBackground server request
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // Handle the result
                boolean lastPage = true;
                // A null result or a count of 0 leaves lastPage true, so that response is reported
                // as the last page.
                int count = result != null ? result.getCount() : 0;

                // This is the last page when the page end reaches the total: offset 20 plus count
                // 20 with size 40 gives true, while with size 55 it gives false.
                if (count != 0 && result != null)
                    lastPage = count + result.getOffset() == result.getSize();

                intent.putExtra("NoMoreData", lastPage);

                // Broadcast the intent
                getBroadcastManager().sendBroadcast(intent);

            } else {
                Intent intent = new Intent();
                // The failure broadcast carries the error code and the server error objects, which
                // are null if none were set.
                intent.setAction(getFailAction());
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", errorEnum);
                intent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Method to get the album list for the Juke Server. Used by the inner class AlbumLoadTask
     * to query the juke server for albums
     *
     * @param offset The starting position for which to start fetching data
     * @param count The amount of data to fetch
     * @return AlbumDataSet holding the processed server response
     */
    protected abstract AlbumDataSet fetchAlbums(int offset, int count) throws JukeException;

}
