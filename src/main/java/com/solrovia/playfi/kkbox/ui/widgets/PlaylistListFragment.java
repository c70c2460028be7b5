package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest.PlaylistSortType;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class used for fetching playlists
 */
public abstract class PlaylistListFragment extends AbstractListFragment {

    protected KKBoxManager kkboxSession;
    /**
     * Returned as the page size, so each load task asks for at most this many playlists.
     */
    private final static int FETCH_LIMIT = 20;

    /**
     * A enum that keeps track of the type of Playlist
     */
    public enum PlaylistType {
        TYPE_COLLECTED_PLAYLIST, TYPE_MY_PLAYLIST, TYPE_PLAYLIST, TYPE_CHARTS
    }

    @Override
    protected int getThemeStyleResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected void restoreListState(Bundle savedInstanceState, String logTag) {
        // No current use for this
    }

    @Override
    protected void saveListState(Bundle outState, String logTag) {
        // No current use for this
    }

    /**
     * Fetch a list of playlists
     *
     * @param limit  the maximum number of playlists returned.
     * @param offset the offset of the first playlist returned.
     * @return the created PlaylistDataSet object.
     */
    protected abstract PlaylistDataSet fetchPlaylists(int limit, int offset) throws KKBoxException;

    /**
     * gets the string resource id that will be displayed when there are no playlists
     *
     * @return string resource id
     */
    protected abstract int getEmptyMessageResId();

    /**
     * gets the sort of the Playlist
     *
     * @return the {@link PlaylistSortType}
     */
    protected PlaylistSortType getSortType() {
        return PlaylistSortType.DEFAULT;
    }

    /**
     * gets the type of Playlist
     *
     * @return the {@link PlaylistType}
     */
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_PLAYLIST;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int start, int count) {
        return new PlaylistLoadTask(start, count);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxTrackState.class;
    }


    @Override
    protected void onLoadFailed(Intent errorIntent) {
        errorIntent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(errorIntent);
    }

    @Override
    protected Object getLoadedData() {
        return getPlaylistDataSet();
    }

    /**
     * @return {@link PlaylistDataSet} object.
     */
    private PlaylistDataSet getPlaylistDataSet() {
        // Loaded playlists are held in the KKBoxTrackState view model. The cast relies on
        // getViewModelClass returning that class.
        return ((KKBoxTrackState) viewModel).playlistDataSet;
    }

    /**
     * @param playlistDataSet {@link PlaylistDataSet} object to be set to this fragment.
     */
    private void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
        ((KKBoxTrackState) viewModel).playlistDataSet = playlistDataSet;
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet) {
        ArrayList<ListItem> listItems = new ArrayList<>();

        // Check for actual results
        if (dataSet != null) {
            // Set the data to the list view
            PlaylistDataSet playlistResultDataSet = (PlaylistDataSet) dataSet;
            Playlist[] list = playlistResultDataSet.getPlaylists();
            // A data set whose playlist array is null yields an empty list.
            int listSize = list != null ? list.length:0;
            if (listSize > 0) {
                for (Playlist playlist : list) {
                    String title = playlist.getTitle();

                    ListItem listItem;
                    // Collected, generic and chart playlists get rows with art. Every other type,
                    // such as my-playlists, gets text-only rows.
                    if (getPlaylistType() == PlaylistType.TYPE_COLLECTED_PLAYLIST || getPlaylistType() == PlaylistType.TYPE_PLAYLIST || getPlaylistType() == PlaylistType.TYPE_CHARTS) {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);

                        // Without images, the row carries no image URL.
                        if (playlist.getImages() != null && playlist.getImages().length > 0) {
                            listItem.setImageUrl(ImageUtility.getImageUrl(playlist.getImages(), ImageSize.SMALL));
                        }
                    } else {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    }
                    listItem.setTitle((CharSequence) title);
                    listItem.setData(playlist);

                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    @Override
    protected int getInitialPosition() {
        return ListView.INVALID_POSITION;
    }

    @Override
    protected int getPageSize() {
        return FETCH_LIMIT;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyMessageResId());
        return emptyView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        kkboxSession = KKBoxManager.getInstance();
    }

    /**
     * Appends a page to the stored set. The old and new arrays go to org.apache.commons.lang3.ArrayUtils.a in that order,
     * while paging and summary come from the newest page. A fresh data set is built instead of
     * changing the stored one.
     */
    private void mergePlaylistData(PlaylistDataSet newDataSet) {
        if (getPlaylistDataSet() != null) {
            PlaylistDataSet dataSet = new PlaylistDataSet();
            dataSet.setPlaylists((Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(getPlaylistDataSet().getPlaylists(), newDataSet.getPlaylists()));
            dataSet.setPaging(newDataSet.getPaging());
            dataSet.setSummary(newDataSet.getSummary());
            setPlaylistDataSet(dataSet);
        } else {
            setPlaylistDataSet(newDataSet);
        }

    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if (listItem != null) {
            if (listItem.getData() != null) {
                Playlist selectedPlaylist = (Playlist) listItem.getData();

                // Let listeners know to show playlist contents dialog.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.playlist_contents_fragment");
                intent.putExtra("com.solrovia.playfi.kkbox.extra.playlist", selectedPlaylist);
                // The sort type is sent as its ordinal, so reordering PlaylistSortType changes
                // what receivers read back.
                intent.putExtra("com.solrovia.playfi.kkbox.extras.playlist_tracks_type", getSortType().ordinal());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int onDataLoaded(Intent loadedDataIntent) {
        // Counts only this page, not the merged total. A missing result set stores nothing and
        // counts as zero.
        PlaylistDataSet dataSet = (PlaylistDataSet) loadedDataIntent.getSerializableExtra("ResultSet");
        if (dataSet == null) {
            return 0;
        }
        mergePlaylistData(dataSet);
        Playlist[] playlists = dataSet.getPlaylists();
        return playlists != null ? playlists.length:0;
    }

    /**
     * A background task to get the next batch of {@link Playlist}s and add them to the currently displayed list of items
     */
    private class PlaylistLoadTask extends BackgroundTask<Void, Void, KKBoxErrorCode> {

        private PlaylistDataSet result;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;
        private int offset;
        private final int limit;

        /**
         * Task constructor initializing offset the {@link Playlist}s to fetch
         *
         * @param offset index of the first item to fetch
         * @param limit  max number of items to fetch
         */
        public PlaylistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected KKBoxErrorCode doInBackground(Void... params) {
            KKBoxErrorCode playFiKKBoxErrorCode = KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS;

            try {
                // limit is passed before offset, the reverse of the constructor's order.
                result = fetchPlaylists(offset, limit);
            } catch(KKBoxException e) {
                // Report the failure with the error code and error details of the exception.
                e.printStackTrace();
                // Only KKBoxException is caught. Its code and details are kept for onPostExecute
                // to broadcast.
                playFiKKBoxErrorCode = e.getErrorEnum();
                error = e.getError();
            }

            return playFiKKBoxErrorCode;
        }

        @Override
        protected void onPostExecute(KKBoxErrorCode result) {
            // This parameter shadows the field, so this.result below is the fetched data set.
            if (result == KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getLoadedAction());
                intent.putExtra("ResultSet", this.result);
                // Paging ends when the page is null or empty, or when offset plus page length
                // reaches the summary total (e.g. offset 40 + 20 playlists = total 60). It also
                // ends when paging reports no next page.
                intent.putExtra("NoMoreData", this.result == null || (this.result.getPlaylists() == null ? 0 : this.result.getPlaylists().length) == 0 ||
                        (this.result.getSummary() != null && ((this.result.getPlaylists() == null ? 0 : this.result.getPlaylists().length) + this.result.getPaging().getOffset()) == this.result.getSummary().getTotal()) ||
                        (this.result.getPaging() != null && this.result.getPaging().getNext() == null));

                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailedAction());
                intent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", result);
                intent.putExtra("com.solrovia.playfi.kkbox.error", error);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
