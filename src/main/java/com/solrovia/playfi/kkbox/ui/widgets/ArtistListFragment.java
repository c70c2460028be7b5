/*
 * Loads artists from KKBox page by page and shows each as a row with a name and small image. The
 * flow matches the album list: an ArtistLoadTask calls the subclass's fetchArtists, then
 * broadcasts the page with a NoMoreData flag, or the error. handleLoadResult reads that page from
 * the Intent and appends it to the artistDataSet held in the KKBoxTrackState view model. Unlike
 * the album list, no entries are filtered out and no header is bound. Tapping a row broadcasts the
 * chosen Artist.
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
import com.solrovia.playfi.sdk.kkbox.models.Artist;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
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
 * Base {@link AbstractListFragment} that loads and shows pages of artists.
 */
public abstract class ArtistListFragment extends AbstractListFragment {

    /**
     * Assigned in onAttach from KKBoxManager.getInstance(); null before that.
     */
    protected KKBoxManager kkboxManager;

    @Override
    protected Object getListData() {
        return getArtistDataSet2();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxTrackState.class;
    }

    /**
     * Null until the first successful page is merged in.
     */
    private ArtistDataSet getArtistDataSet2() {
        return ((KKBoxTrackState) viewModel).artistDataSet;
    }

    /**
     * Overwrites the whole artist set in the shared view model. mergeArtistDataSet is what keeps
     * earlier pages.
     */
    private void setArtistDataSet(ArtistDataSet dataSet) {
        ((KKBoxTrackState) viewModel).artistDataSet = dataSet;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    protected abstract int getEmptyMessageResId();

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyViewText = (TextView) emptyView;
        // The inflated root must be a TextView for this cast. Its text is the subclass's
        // empty-list message.
        emptyViewText.setText(getEmptyMessageResId());

        return emptyView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        kkboxManager = KKBoxManager.getInstance();
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int limit, int offset) {
        // The constructor takes offset first and doInBackground passes offset first to
        // fetchArtists. So limit here arrives as pageSize and offset as pageOffset.
        return new ArtistLoadTask(limit, offset);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected int getHighlightedPosition() {
        return -1;
    }



    /**
     * Runs inside ArtistLoadTask.doInBackground. A thrown KKBoxException becomes the failure
     * broadcast's error code and Error.
     */
    protected abstract ArtistDataSet fetchArtists(final int pageSize, final int pageOffset) throws KKBoxException;

    /**
     * The bundle is untouched; loaded artists are kept in the view model rather than in saved
     * state.
     */
    @Override
    protected void restoreState(Bundle bundle, String errorCode) {
    }

    @Override
    protected void saveState(Bundle bundle, String errorCode) {

    }

    @Override
    protected void handleLoadFailure(Intent intent) {
        // Only the action of the incoming intent is replaced, so its error extras are rebroadcast
        // as they arrived.
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getPageSize() {
        // Twenty artists per request.
        return 20;
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet) {
        List<ListItem> listItems = new ArrayList<>();

        if (dataSet != null) {
            Artist[] artists = ((ArtistDataSet) dataSet).getArtists();
            // A null set or null artist array gives no rows.
            int length = (artists != null) ? artists.length : 0;
            if (length > 0) {
                for (Artist artist : artists) {
                    String artistName = artist.getName();
                    String id = artist.getId();
                    String url = ImageUtility.getImageUrl(artist.getImages(), ImageSize.SMALL);

                    AppLog.debug(logTag, " Artist id = " + id + " \t ArtistImageURl = " + url);

                    // Every artist uses the art-plus-text layout. The row stores the Artist so
                    // onItemClicked can forward it.
                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                    listItem.setText((CharSequence) artistName);
                    listItem.setImageUrl(url);
                    listItem.setData(artist);

                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        int numDownloaded = 0;

        // "ResultSet" is the extra ArtistLoadTask.onPostExecute puts the page under.
        ArtistDataSet dataSet = (ArtistDataSet) intent.getSerializableExtra("ResultSet");

        if (dataSet == null) {
            return numDownloaded;
        }

        // Merging happens before counting, and the count returned below is this page's size only.
        mergeArtistDataSet(dataSet);

        Artist[] artists = dataSet.getArtists();

        if (artists != null) {
            numDownloaded = artists.length;
        }
        return numDownloaded;
    }


    /**
     * Appends the new page's artists after the stored ones. Paging and summary are taken from the
     * new page, so they always describe the latest request; for example, 20 stored plus 20 new
     * gives 40 with the second page's offset.
     */
    private void mergeArtistDataSet(ArtistDataSet dataSet) {
        if (getArtistDataSet2() != null) {
            ArtistDataSet mergedDataSet = new ArtistDataSet();
            Artist[] artists = (Artist[]) org.apache.commons.lang3.ArrayUtils.addAll(getArtistDataSet2().getArtists(), dataSet.getArtists());
            mergedDataSet.setArtists(artists);
            mergedDataSet.setPaging(dataSet.getPaging());
            mergedDataSet.setSummary(dataSet.getSummary());
            setArtistDataSet(mergedDataSet);
        } else {
            setArtistDataSet(dataSet);
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {
        // Rows with no attached data are ignored instead of being broadcast.
        if (listItem != null && listItem.getData() != null) {
            Artist selectedArtist = (Artist) listItem.getData();

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.kkbox.launch_artist_contents_fragment");
            intent.putExtra("com.solrovia.playfi.kkbox.extras.artist", selectedArtist);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    private class ArtistLoadTask extends BackgroundTask<Void, Void, KKBoxErrorCode> {
        private int offset;
        private final int limit;
        private ArtistDataSet dataSet;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        public ArtistLoadTask(int pageOffSet, int pageSize) {
            this.offset = pageOffSet;
            this.limit = pageSize;
        }

        /**
         * Only KKBoxException is caught, leaving dataSet null and recording the error; any other
         * exception is not handled here.
         */
        @Override
        protected KKBoxErrorCode doInBackground(Void... params) {
            KKBoxErrorCode errorCode = KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                dataSet = fetchArtists(offset, limit);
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

                int numResultsDownLoaded = 0;

                if (
                        dataSet.getArtists() != null) {
                    numResultsDownLoaded = dataSet.getArtists().length;
                }

                // True when the page was empty, the summary total is 0, or the page's offset plus
                // its count reaches the total. For example, offset 20, 20 artists and a total of
                // 40 gives true, while a total of 60 gives false.
                dataAvailableIntent.putExtra("NoMoreData", (numResultsDownLoaded == 0) || (dataSet.getSummary().getTotal() == 0) || numResultsDownLoaded + dataSet.getPaging().getOffset() == dataSet.getSummary().getTotal());

                getBroadcastManager().sendBroadcast(dataAvailableIntent);
            } else {
                Intent loadFailedIntent = new Intent();
                loadFailedIntent.setAction(getLoadFailedAction());
                loadFailedIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                // The Error is null unless a KKBoxException supplied it.
                loadFailedIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(loadFailedIntent);
            }
        }
    }

}
