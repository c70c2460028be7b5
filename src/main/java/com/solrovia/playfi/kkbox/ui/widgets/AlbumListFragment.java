/*
 * Loads albums from KKBox a page at a time and turns them into list rows. createLoadTask builds an
 * AlbumLoadTask. Its doInBackground calls the subclass's fetchAlbums, and its onPostExecute
 * broadcasts either the page with a NoMoreData flag or the error. handleLoadResult then reads the
 * page back from that Intent, drops albums with no territories, and appends the rest to the
 * albumDataSet kept in the KKBoxTrackState view model. getListData hands that merged set to
 * getItems2 to build rows. Tapping a row broadcasts its Album under an album-contents action.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list fragment that loads and shows pages of albums for TYPE_ARTIST_ALBUMS, TYPE_COLLECTED_ALBUMS and TYPE_ALBUMS.
 */
public abstract class AlbumListFragment extends AbstractListFragment {

    /**
     * Assigned from KKBoxManager.getInstance() in onAttach, so it is null until the fragment is
     * attached.
     */
    protected KKBoxManager kkboxManager;

    /**
     * Only changes the row layout in getItems2: TYPE_ARTIST_ALBUMS rows add the artist name as
     * subtext, and the other two values give title-only rows.
     */
    public enum AlbumType {
        TYPE_ARTIST_ALBUMS,
        TYPE_COLLECTED_ALBUMS,
        TYPE_ALBUMS
    }

    /**
     * Casts viewModel to the KKBoxTrackState type that getViewModelClass names. Returns null until
     * handleLoadResult stores the first page.
     */
    protected AlbumDataSet getAlbumDataSet2() {
        return ((KKBoxTrackState) viewModel).albumDataSet;
    }
    /**
     * Every list is treated as TYPE_ALBUMS unless a subclass overrides this.
     */
    protected AlbumType getAlbumType(){
       return AlbumType.TYPE_ALBUMS;
    }

    @Override
    protected Object getListData() {
        return getAlbumDataSet2();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxTrackState.class;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    protected abstract int getEmptyMessageResId();

    /** The header above the albums, null while the screen shows none. */
    private View header;

    @Override
    protected int getHeaderRes() {
        // Returns -1 while showHeader is false. Because showHeader returns false here, a subclass
        // must override it to get kkbox_list_header.
        return showHeader() ? R.layout.kkbox_list_header : -1;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Keeps the view returned by the base class so that updateHeader, and any later call to
        // it, binds into the same view.
        header = super.createView(inflater);
        updateHeader();
        return header;
    }

    /** Shows the list's title, subtitle and images in its header. */
    protected void updateHeader() {
        // The title, subtitle and both image URLs come from overridable getters. The image getters
        // here return null, and an empty list and null fill the last two arguments.
        KKBoxListHeader.bind(header, getTitle(), getSubtitle(), getHeaderImageUrl(), getBackgroundImageUrl(), new ArrayList<Integer>(), null);
    }

    protected boolean showHeader() {
        return false;
    }

    protected String getHeaderImageUrl() {
        return null;
    }

    protected String getBackgroundImageUrl() {
        return null;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent. The cast below requires generic_emptyview_text's root to be a
        // TextView, and its text is the subclass's message resource.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyViewText = (TextView) emptyView;
        emptyViewText.setText(getEmptyMessageResId());

        return emptyView;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int limit, int offset) {
        // The constructor stores its first argument as offset and its second as limit, and
        // doInBackground passes offset first. As a result, the limit given here reaches
        // fetchAlbums as pageSize and the offset as pageOffset.
        return new AlbumLoadTask(limit, offset);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected int getHighlightedPosition() {
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        kkboxManager = KKBoxManager.getInstance();
    }

    @Override
    protected int getPageSize() {
        // Each request asks for 20 albums.
        return 20;
    }

    /**
     * Called from AlbumLoadTask.doInBackground. Throwing KKBoxException turns the load into a
     * failure broadcast carrying the exception's error enum and Error.
     */
    protected abstract AlbumDataSet fetchAlbums(final int pageSize, final int pageOffset) throws KKBoxException;

    /**
     * Nothing goes into or comes out of the bundle; the loaded pages live in the KKBoxTrackState
     * view model field.
     */
    @Override
    protected void restoreState(Bundle bundle, String errorCode) {
    }

    @Override
    protected void saveState(Bundle bundle, String errorCode) {
    }

    @Override
    protected void handleLoadFailure(Intent intent) {
        // Reuses the incoming intent with its extras, changing only the action to the shared KKBox
        // load_failed action before rebroadcasting.
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Replaces the view model's whole album set, so the previous pages are kept only if the caller
     * has already merged them in.
     */
    protected void setAlbumDataSet(AlbumDataSet dataSet) {
        ((KKBoxTrackState) viewModel).albumDataSet = dataSet;
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet) {
        List<ListItem> listItems = new ArrayList<>();

        if (dataSet != null) {
            Album[] albums = ((AlbumDataSet) dataSet).getAlbums();
            // A null set or a null album array both yield an empty row list.
            int length = (albums != null) ? albums.length : 0;
            if (length > 0) {
                for (Album album : albums) {
                    String id = album.getId();
                    String title = album.getName();
                    String artistName =album.getArtist().getName();
                    // Uses the small image size for the row's artwork. The row keeps the Album
                    // itself as data so onItemClicked can forward it.
                    String url = ImageUtility.getImageUrl(album.getImages(), ImageSize.SMALL);
                    AppLog.debug(logTag, " Album id = " + id + " \t AlbumImageURl = " + url);

                    ListItem listItem;
                    if (getAlbumType() == AlbumType.TYPE_ARTIST_ALBUMS) {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT);
                        listItem.setSubText(artistName);
                    } else {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                    }

                    listItem.setText((CharSequence) title);
                    listItem.setImageUrl(url);
                    listItem.setData(album);

                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        int numDownloaded = 0;

        // Reads the same "ResultSet" extra that AlbumLoadTask.onPostExecute writes.
        AlbumDataSet dataSet = (AlbumDataSet) intent.getSerializableExtra("ResultSet");

        if (dataSet == null) {
            return numDownloaded;
        }

        Album[] newAlbums = dataSet.getAlbums();

        // Remove albums that are not available in any territory
        if (newAlbums != null && newAlbums.length > 0) {
            // Removing an element shifts the rest left, so index is stepped back to test the
            // element that moved in. With [A(null), B, C(null)]: A goes and the array becomes [B,
            // C]; B is kept; C goes and the array becomes [B].
            for (int index = 0; index < newAlbums.length; index++) {
                final Album album = newAlbums[index];
                if (album.getAvailableTerritories() == null) {
                    newAlbums = (Album[]) org.apache.commons.lang3.ArrayUtils.remove(newAlbums, index);
                    // The next album moved into this slot, so check it again
                    index--;
                }
            }
            // Written back only when the page had albums; a null or empty array is left as it
            // came.
            dataSet.setAlbums(newAlbums);
        }

        if (getAlbumDataSet2() != null) {
            AlbumDataSet mergedDataSet = new AlbumDataSet();
            // Appends the filtered page after the earlier albums; for example, 20 stored plus 18
            // kept gives 38. Paging and summary come from the newest page only.
            Album[] albums = (Album[]) org.apache.commons.lang3.ArrayUtils.addAll(getAlbumDataSet2().getAlbums(), dataSet.getAlbums());
            mergedDataSet.setAlbums(albums);
            mergedDataSet.setPaging(dataSet.getPaging());
            mergedDataSet.setSummary(dataSet.getSummary());
            setAlbumDataSet(mergedDataSet);
        } else {
            setAlbumDataSet(dataSet);
        }

        // The count covers only this page's albums that survived filtering, not the merged total.
        newAlbums = dataSet.getAlbums();

        if (newAlbums != null) {
            numDownloaded = newAlbums.length;
        }

        return numDownloaded;
    }


    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {

        // Every row built by getItems2 carries an Album, which is cast back here and sent under
        // the album extra key.
        Album album= (Album)listItem.getData();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.kkbox.album_contents_fragment");
        intent.putExtra("com.solrovia.playfi.kkbox.extra.album", album);
        getBroadcastManager().sendBroadcast(intent);
    }
    /**
     * The constructor stores the page values, doInBackground fills dataSet or error, and
     * onPostExecute reads whichever was set to choose its broadcast.
     */
    private class AlbumLoadTask extends BackgroundTask<Void, Void, KKBoxErrorCode> {
        private int offset;
        private final int limit;
        private AlbumDataSet dataSet;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        public AlbumLoadTask(int pageOffSet, int pageSize) {
            this.offset = pageOffSet;
            this.limit = pageSize;
        }

        @Override
        protected KKBoxErrorCode doInBackground(Void... params) {
            KKBoxErrorCode errorCode = KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                // Only KKBoxException is caught. When it is thrown, dataSet stays null and error
                // keeps the exception's details.
                dataSet = fetchAlbums(offset, limit);
            } catch (KKBoxException e) {
                errorCode = e.getErrorEnum();
                error = e.getError();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(KKBoxErrorCode errorCode) {
            if (errorCode == KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                Intent dataAvailableIntent = new Intent();
                dataAvailableIntent.setAction(getDataAvailableAction());
                dataAvailableIntent.putExtra("ResultSet", dataSet);
                int albumDataSetDownloaded = 0;
                if (dataSet != null && dataSet.getAlbums() != null) {
                    albumDataSetDownloaded = dataSet.getAlbums().length;
                }
                // Because && binds tighter than ||, this is true if the page had no albums, or the
                // summary exists and count plus offset equals the total, or paging exists with no
                // next link. For example, 20 albums at offset 40 with a total of 60 gives true.
                // The count is taken before territory filtering.
                dataAvailableIntent.putExtra("NoMoreData", albumDataSetDownloaded == 0 || dataSet.getSummary() != null && albumDataSetDownloaded + dataSet.getPaging().getOffset() == dataSet.getSummary().getTotal() || dataSet.getPaging() != null && dataSet.getPaging().getNext() == null);
                getBroadcastManager().sendBroadcast(dataAvailableIntent);
            } else {
                Intent loadFailedIntent = new Intent();
                loadFailedIntent.setAction(getLoadFailedAction());
                // The error code and the Error object go in separate extras; error is null when no
                // exception set it.
                loadFailedIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                loadFailedIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(loadFailedIntent);
            }
        }
    }
}
