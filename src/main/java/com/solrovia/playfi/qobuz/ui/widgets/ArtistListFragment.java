/*
 * Base for Qobuz artist lists: subclasses supply fetchArtists, and this class keeps the fetched
 * artists in the BrowseData view model's artistData and renders them as rows. createLoadTask
 * builds a LoadArtistsTask that stores one page in its fields during doInBackground, then
 * broadcasts a success intent with the ArtistDataSet and a NoMoreData flag, or a failure intent
 * with the error. handleResult appends each received page to the stored set and returns how many
 * artists arrived. Row taps and load failures leave as local broadcasts.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ArtistListFragment extends QobuzListFragment {

    /**
     * Set from the session singleton in onAttach; null before the fragment is attached.
     */
    protected QobuzSession qobuzApi;

    @Override
    protected Object getDataSet() {
        // The cast assumes the view model is a BrowseData, the class getLoaderClass reports.
        return ((BrowseData) viewModel).artistData;
    }

    protected ArtistDataSet getArtistDataSet() {
        return ((BrowseData) viewModel).artistData;
    }

    @Override
    protected Class<? extends ViewModel> getLoaderClass() {
        return BrowseData.class;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent,
            View view, int position, long id, ListItem listItem) {
        // Only rows carrying an Artist send a broadcast; any other row data is ignored.
        Object o = listItem.getData();

        if (o instanceof Artist) {
            Artist current = (Artist) o;
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.qobuz.extra.artist", current);
            // isArtistFavorite defaults to isFavoriteList, so a favourites list marks the opened
            // artist as a favourite.
            intent.putExtra("com.solrovia.playfi.qobuz.extra.is_favorite_artist", isArtistFavorite());
            intent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected int getDefaultItemId() {
        return -1;
    }

    @Override
    protected void onSaveState(Bundle bundle, String tag) {
    }

    @Override
    protected void onRestoreState(Bundle bundle, String tag) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs after super.onAttach, which sets up the action helpers the row menus use.
        qobuzApi = QobuzSession.getInstance();
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int startingOffset, int numberOfItemsToLoad) {
        return new LoadArtistsTask(startingOffset, numberOfItemsToLoad);
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The incoming intent is reused, so its extras go out under the new action.
        intent.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet) {
        if (dataSet instanceof ArtistDataSet) {
            List<ListItem> newItems = new ArrayList<>();

            Artist[] artistList = ((ArtistDataSet) dataSet).getItems();
            // A null items array counts as zero, so an empty list comes back instead of an
            // exception.
            int length = artistList != null ? artistList.length : 0;

            if (length > 0) {
                for (Artist current : artistList) {
                    String artistTitle = current.getArtistName();
                    String artURI = current.getAlbumArtURI();

                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    item.setText((CharSequence) artistTitle);
                    item.setDefaultImageResId(R.drawable.qobuz_alrtist_art_default);
                    // The album count both picks the plural form and fills in its number; in
                    // English, 1 selects the "one" form and 5 the "other" form.
                    item.setSubtext(getResources().getQuantityString(R.plurals.Albums, current.getAlbumsCount(), current.getAlbumsCount()));
                    item.setImageUrl(artURI);
                    item.setMenuResId(getItemMenuResId());
                    // The Artist is kept as row data so clicks and the context menu can read it
                    // back.
                    item.setData(current);

                    newItems.add(item);
                }
            }

            return newItems;
        } else {
            // Any other data set type throws rather than yielding rows.
            throw new IllegalStateException("getListDataSet invoked with a type other than ArtistDataSet");
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the layout root is cast to TextView, so it must be one.
        View emptyListView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyListView).setText(getEmptyMessageResId());
        return emptyListView;
    }

    private class LoadArtistsTask extends BackgroundTask<Void, Void, QobuzErrorCode> {
        private final int limit;
        private com.solrovia.playfi.sdk.qobuz.models.Error error;
        private ArtistDataSet result;
        private int offset;

        public LoadArtistsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {

            QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;

            try {
                // result and error live in fields so onPostExecute can read them; result stays
                // null when the fetch throws.
                result = fetchArtists(offset, limit);
            } catch (QobuzException e) {
                e.printStackTrace();
                // The exception's enum replaces the success code, sending onPostExecute to the
                // failure branch.
                errorCode = e.getErrorEnum();
                error = e.getError();
            }
            return errorCode;
        }


        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                // Broadcast an intent with task result
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // On success this branch expects a non-null result from fetchArtists.
                Artist[] artistList = result.getItems();
                int length = artistList != null ? artistList.length : 0;
                // The end is flagged only when the page ends exactly at the total: offset 40 plus
                // 20 artists with total 60 gives true, offset 0 plus 20 with total 60 gives false.
                intent.putExtra("NoMoreData", length + result.getOffset() == result.getTotal());
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Handle error cases
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                // The error object may be null; it is sent alongside the enum that chose this
                // branch.
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", error);
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }


    }

    // ------------ [ WIDGET CLASS SPECIFIC CODE ] ------------

    protected abstract ArtistDataSet fetchArtists(int offset, int limit) throws QobuzException;

    /**
     * Replaces the stored set; handleResult passes either a merged set or the received page.
     */
    public void setArtistDataSet(ArtistDataSet ds) {
        ((BrowseData) viewModel).artistData = ds;
    }

    @Override
    protected int handleResult(Intent intent) {

        // Anything but an ArtistDataSet under ResultSet leaves the stored set unchanged and
        // returns 0.
        if (intent.getSerializableExtra("ResultSet") instanceof ArtistDataSet) {
            ArtistDataSet tds = (ArtistDataSet) intent.getSerializableExtra("ResultSet");

            // A page with null items is dropped without touching the stored set.
            if (tds.getItems() == null) {
                return 0;
            }

            // Merging needs only an existing set; if its items are null, ArrayUtils.addAll returns
            // a copy of the new page alone.
            if (getArtistDataSet() != null && tds.getItems() != null) {
                ArtistDataSet ds = new ArtistDataSet();
                ds.setItems((com.solrovia.playfi.sdk.qobuz.models.Artist[]) org.apache.commons.lang3.ArrayUtils.addAll(
                        getArtistDataSet().getItems(), tds.getItems()));
                // Offset, limit and total come from the newest page, not from the merged list.
                ds.setOffset(tds.getOffset());
                ds.setLimit(tds.getLimit());
                ds.setTotal(tds.getTotal());
                setArtistDataSet(ds);
            } else {
                setArtistDataSet(tds);
            }

            // Returns only the received page size, e.g. 20 even when the merged set holds 60.
            return tds.getItems().length;
        }
        return 0;
    }

    /**
     * Get the menu for a Artist.
     *
     * @return The resource ID for a Menu.
     */
    protected int getItemMenuResId() {
        return R.menu.qobuz_artist_menu;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected int getPageSize() {
        // Number of items per page for this list.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }
}
