/*
 * Shows a paged list of artists that a subclass fetches through fetchArtists, optionally headed by
 * a shuffle-all row. createLoadTask builds an ArtistLoadTask, which calls fetchArtists off the UI
 * thread and broadcasts either the page with a NoMoreData flag or the error code and errors.
 * handleResult appends each page from the ResultSet extra to artistData, which getDataSet,
 * saveState, restoreState and getItems2 share. hasShuffleItem marks position 0 as the shuffle row
 * for onItemClick and onDataLoaded. Tapping an artist row broadcasts a request to open that
 * artist.
 */
package com.solrovia.playfi.juke.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.juke.Artist;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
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
 * Base fragment that displays artist data in a list.
 *
 */
public abstract class ArtistListFragment extends JukeListFragment {

    /** Variable used to store the result of a server request. */
    public ArtistDataSet artistData;

    /**
     * True only after getItems2 has added the shuffle row; it is cleared whenever a new adapter is
     * created.
     */
    private boolean hasShuffleItem;

    @Override
    protected void onAdapterCreated() {
        hasShuffleItem = false;
    }

    @Override
    protected Object getDataSet() {
        return artistData;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapter, View view, int param, long id, ListItem listItem) {
        if (hasShuffleItem && param == 0) {
            // Shuffle passes every loaded artist and the isFavorite flag to loadObjects; a false
            // return shows a please-wait toast.
            if (!JukeSingleton.getInstance().loadObjects(getBroadcastManager(), artistData.getArtists(), isFavorite(), true)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.Please_Wait), Toast.LENGTH_SHORT).show();
            }
        } else {
            Object res = listItem.getData();
            if (res instanceof Artist) {
                Artist artist = (Artist) res;

                // Sends the name, id and favorite flag rather than the Artist object; whoever
                // receives the artist_fragment action opens the screen.
                Intent intent = new Intent();

                intent.putExtra("com.solrovia.playfi.juke.extra.artist_name", artist.getName());
                intent.putExtra("com.solrovia.playfi.juke.extra.artist_id", artist.getId());
                intent.putExtra("com.solrovia.playfi.juke.extra.is_artist_favorite", isFavorite());

                intent.setAction("com.solrovia.playfi.juke.artist_fragment");

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Rebuilds all rows only when a shuffle row exists, so its total-count text is regenerated
        // from the merged artistData.
        if (hasShuffleItem)
            setItems(getItems2(artistData));
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> items = new ArrayList<>();
        if(data != null) {
            ArtistDataSet artistDataSet = (ArtistDataSet) data;

            Artist[] artists = artistDataSet.getArtists();
            int len = artists != null ? artists.length : 0;

            if(len > 0) {

                // Added only for a non-empty list and only when a subclass returns true from
                // canShuffle; its plural text uses the server total from getSize, not the loaded
                // count.
                if(canShuffle()){
                    hasShuffleItem = true;
                    ListItem shuffleListItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_ICON);
                    shuffleListItem.setText((CharSequence) getResources().getQuantityString(R.plurals.Artists, artistDataSet.getSize(), artistDataSet.getSize()));
                    shuffleListItem.setIconResource(R.drawable.juke_list_item_shuffle);
                    items.add(shuffleListItem);
                }

                for(Artist artist : artists) {

                    String artistName = artist.getName();

                    // Artist rows are text only, with the Artist stored as data for onItemClick to
                    // read back.
                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    listItem.setText((CharSequence) artistName);
                    listItem.setData(artist);

                    items.add(listItem);

                }
            }
        }

        return items;
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        // Saves all merged pages under the key the caller supplies.
        outState.putSerializable(key, artistData);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int count) {
        return new ArtistLoadTask(offset, count);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        // May restore null if nothing had loaded, which makes the next handleResult take its page
        // as the whole list.
        artistData = (ArtistDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected int handleResult(Intent intent) {
        int itemCount = 0;

        ArtistDataSet resultSet = (ArtistDataSet) intent.getSerializableExtra("ResultSet");
        // A missing ResultSet leaves artistData unchanged and reports 0 new items.
        if(resultSet == null)
            return itemCount;
        // Check whether data has already been loaded
        if (artistData != null) {
            ArtistDataSet artistDataSet = new ArtistDataSet();
            // Old artists come first, then the new page; the offset, count and size set below come
            // from the new page only.
            Artist[] newArtists = (Artist[]) org.apache.commons.lang3.ArrayUtils.addAll(artistData.getArtists(), resultSet.getArtists());
            artistDataSet.setArtists(newArtists);
            artistDataSet.setOffset(resultSet.getOffset());
            artistDataSet.setCount(resultSet.getCount());
            artistDataSet.setSize(resultSet.getSize());
            artistData = artistDataSet;
        } else {
            artistData = resultSet;
        }

        // Returns only the new page's length; for example, a page of 20 after 40 loaded returns
        // 20.
        itemCount = resultSet.getArtists() != null ? resultSet.getArtists().length : 0;

        return itemCount;
    }

    @Override
    protected int getEmptyText() {
        // Replaces JukeListFragment's default No_Content_Found text.
        return R.string.No_Favorite_Data_Available;
    }

    /**
     * False by default, so there is no shuffle row unless a subclass overrides this.
     */
    protected boolean canShuffle() { return false;}

    protected boolean isFavorite() {
        // Passed to loadObjects and to the artist broadcast; false unless a subclass overrides it.
        return false;
    }

    @Override
    protected int getThemeRes() {
        // Artist lists use their own theme instead of JukeListFragment's Theme_Juke.
        return R.style.Theme_Juke_Artist;
    }

    private class ArtistLoadTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /** The starting position for which to start fetching data **/
        private final int offset;

        /** The amount of data to fetch **/
        private final int count;

        /**
         * Written in doInBackground and read in onPostExecute; null if fetchArtists threw.
         */
        private ArtistDataSet result;

        private com.solrovia.playfi.sdk.juke.Error[] errors;


        public ArtistLoadTask(int offset, int count) {
            this.offset = offset;
            this.count = count;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... params) {
            // Stays SUCCESS unless fetchArtists throws a JukeException, whose code and errors are
            // kept for the failure broadcast.
            JukeErrorCode errorEnum = JukeErrorCode.SUCCESS;
            try {
                // Query the Juke server for artist data
                result = fetchArtists(offset, count);
            } catch (JukeException e) {
                errorEnum = e.getErrorEnum();
                errors = e.getErrors();
            }

            return errorEnum;
        }

        @Override
        protected void onPostExecute(JukeErrorCode errorEnum) {
            if (errorEnum == JukeErrorCode.SUCCESS) {
                // Create an Intent containing the result of the doInBackground server request
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // Handle the result
                boolean lastPage = true;
                int count = result != null ? result.getCount() : 0;
                // This is the last page when offset plus count equals the total size: offset 40,
                // count 15, size 55 gives true; a null result or a count of 0 also counts as last.
                if (count != 0 && result != null) {
                    lastPage = count + result.getOffset() == result.getSize();
                }
                intent.putExtra("NoMoreData", lastPage);

                // Broadcast the intent
                getBroadcastManager().sendBroadcast(intent);

            } else {
                Intent intent = new Intent();
                // Failure goes out under getFailAction with the error code and the errors array,
                // which may be null.
                intent.setAction(getFailAction());
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", errorEnum);
                intent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
                getBroadcastManager().sendBroadcast(intent);
            }
        }

    }

    /**
     * Method to get the artist list for the Juke Server. Used by the inner class ArtistLoadTask
     * to query the juke server for artist.
     *
     * @param offset The starting position for which to start fetching data
     * @param count The amount of data to fetch
     * @return ArtistDataSet holding the processed server response
     */
    protected abstract ArtistDataSet fetchArtists(int offset, int count) throws JukeException;
}
