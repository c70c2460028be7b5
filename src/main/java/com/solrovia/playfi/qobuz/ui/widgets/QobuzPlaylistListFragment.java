/*
 * Shows a paged list of playlists. For each page, createLoadTask makes a PlaylistFetchTask that
 * calls the subclass's fetchPlaylists in the background. The task then broadcasts either a success
 * intent, carrying the page and a NoMoreData flag, or a failure intent carrying the error code.
 * handleResult appends each received page to the BrowseData view model's playlist set, and
 * buildListItems turns that set into rows. Clicking a row broadcasts a request to open that
 * playlist's contents.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseBackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Paged list of playlists kept in BrowseData.playlistData, 20 per page. Subclasses supply the fetch
 * and the context menu id.
 */
public abstract class QobuzPlaylistListFragment extends QobuzListFragment {

    /**
     * Assigned the session singleton in onAttach.
     */
    protected QobuzSession qobuzSdk;

    @Override
    protected Object getDataSet() {
        // The cast to BrowseData relies on getLoaderClass returning BrowseData.class.
        return ((BrowseData) viewModel).playlistData;
    }

    protected PlaylistDataSet getPlaylistDataSet() {
        return ((BrowseData) viewModel).playlistData;
    }

    @Override
    protected Class<? extends ViewModel> getLoaderClass() {
        return BrowseData.class;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // The cast relies on buildListItems storing a Playlist as each row's data.
        Playlist playlist = (Playlist) listItem.getData();
        Intent intent = new Intent();

        // Navigation is requested by a local broadcast with the playlist as an extra, rather than
        // by opening a screen directly.
        intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", playlist);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        qobuzSdk = QobuzSession.getInstance();
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        Toast.makeText(getAttachedContext(), getStringResource(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected List<ListItem> buildListItems(Object dataSet) {

        // Any other data set type is treated as a programming error and fails fast.
        if (!(dataSet instanceof PlaylistDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than PlaylistDataSet");
        }

        List<ListItem> listItems = new ArrayList<ListItem>();
        ListItem listItem;
        int length = 0;

        PlaylistDataSet list = (PlaylistDataSet) dataSet;

        if (list != null && list.getItems() != null) {
            length = list.getItems().length;
        }
        if (length > 0) {
            for (Playlist playlist : list.getItems()) {
                String playlistName = playlist.getName();
                String playlistOwner = playlist.getOwner().getName();

                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                listItem.setTitle(playlistName);
                // The owner's name is inserted into the localized Playlist_Owner_Name format
                // string.
                listItem.setSubtitle(String.format(getStringResource(R.string.Playlist_Owner_Name), playlistOwner));
                // Only the first image is used as row art, and only when the playlist has at least
                // one image.
                if (playlist.getImages() != null && playlist.getImages().length > 0) {
                    listItem.setImage(playlist.getImages()[0]);
                }
                listItem.setContextMenuId(getContextMenuId());
                listItem.setData(playlist);

                listItems.add(listItem);
            }
        }
        return listItems;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        View emptyView;

        // The layout is inflated without a parent, and its root is cast to TextView, so that
        // layout's root must be a TextView.
        emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(getEmptyViewTextId());
        return emptyView;
    }

    protected void setPlaylistDataSet(PlaylistDataSet dataSet) {
        ((BrowseData) viewModel).playlistData = dataSet;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected void onRestoreState(Bundle savedState, String savePrefix) {
    }

    @Override
    protected void onSaveState(Bundle state, String savePrefix) {
    }

    @Override
    protected int handleResult(Intent receivedIntent) {
        int numResults = 0;
        // Reads the "ResultSet" extra that PlaylistFetchTask puts on its success intent.
        PlaylistDataSet dataReceived = (PlaylistDataSet) receivedIntent.getSerializableExtra("ResultSet");
        if (dataReceived == null) {
            // A missing result counts as zero new items and leaves the data set unchanged.
            return 0;
        }

        // Later pages are merged into a new set. For example, 20 stored plus 20 received gives 40
        // items, with offset and total taken from the newest page. The return value counts only
        // the received page, which is 20 here.
        if (getPlaylistDataSet() != null) {
            PlaylistDataSet dataSet = new PlaylistDataSet();
            dataSet.setItems((Playlist[]) ArrayUtils.addAll(getPlaylistDataSet().getItems(), dataReceived.getItems()));
            dataSet.setOffset(dataReceived.getOffset());
            dataSet.setTotal(dataReceived.getTotal());
            setPlaylistDataSet(dataSet);
        } else {
            setPlaylistDataSet(dataReceived);
        }
        Playlist[] items = dataReceived.getItems();
        if (items != null) {
            numResults = items.length;
        }
        return numResults;
    }

    protected abstract int getContextMenuId ();
    protected abstract PlaylistDataSet fetchPlaylists(int offset, int maxResultsPerQuery) throws QobuzException;
    protected int getEmptyViewTextId() {
        return R.string.No_Favorite_Data_Available;
    }

    private class PlaylistFetchTask extends BackgroundTask<Void, Void, QobuzErrorCode> {

        /**
         * Page start and size for this one fetch; result holds the fetched page and stays null if
         * the fetch throws.
         */
        private int offset;
        private final int limit;
        private PlaylistDataSet result;

        public PlaylistFetchTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;

            try {
                // Runs in the background. A QobuzException is turned into its error enum, so
                // onPostExecute takes the failure branch.
                result = fetchPlaylists(offset, limit);
            } catch (QobuzException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent receivedIntent = new Intent();
                receivedIntent.setAction(getSuccessAction());
                receivedIntent.putExtra("ResultSet", result);
                int resultSize = 0;
                if (result.getItems() == null || result.getItems().length == 0) {
                    resultSize = 0;
                } else {
                    resultSize = result.getItems().length;
                }
                // Paging stops when the page is empty, the total is zero, or the page ends exactly
                // at the total. For example, offset 40 with 20 items and a total of 60 gives true,
                // while offset 20 with 20 items gives 40, which is not 60, so more pages remain.
                receivedIntent.putExtra("NoMoreData", resultSize == 0 ||
                        result.getTotal() == 0 || resultSize + result.getOffset() == result.getTotal());
                getBroadcastManager().sendBroadcast(receivedIntent);
            } else {
                Intent errorCodeIntent = new Intent();
                errorCodeIntent.setAction(getFailureAction());
                // The failure broadcast carries the error enum so that receivers can react to the
                // specific error.
                errorCodeIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", errorCode);
                getBroadcastManager().sendBroadcast(errorCodeIntent);
            }
        }
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getDefaultItemId() {
        return -1;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected BaseBackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        // A new task is created for every page request, using the offset and limit the base class
        // asks for.
        return new PlaylistFetchTask(offset, limit);
    }

}
