/*
 * Base for Qobuz album lists: subclasses supply fetchAlbums, and this class keeps the fetched
 * albums in the BrowseData view model and turns them into list rows. createLoadTask builds a
 * LoadAlbumsTask that stores one page in its fields during doInBackground, then broadcasts either
 * a success intent carrying the AlbumDataSet and a NoMoreData flag or a failure intent carrying
 * the error. handleResult reads that ResultSet extra and appends the page to the stored set, and
 * getItems2 maps the stored albums to rows. Row taps and load failures also leave as local
 * broadcasts rather than being handled here.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AlbumListFragment extends QobuzListFragment {

    /**
     * Set from the session singleton in onAttach, so it is null until the fragment is attached.
     */
    protected QobuzSession qobuzApi;

    @Override
    protected Object getDataSet() {
        // The cast assumes the view model is a BrowseData, the class getLoaderClass reports;
        // getAlbumDataSet reads and setAlbumDataSet writes the same albumData field.
        return ((BrowseData) viewModel).albumData;
    }

    protected AlbumDataSet getAlbumDataSet() {
        return ((BrowseData) viewModel).albumData;
    }

    @Override
    protected Class<? extends ViewModel> getLoaderClass() {
        return BrowseData.class;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Only rows whose data is an Album send a broadcast; any other row data is ignored.
        Object o = listItem.getData();

        if (o instanceof Album) {
            Album current = (Album) o;
            Intent intent = new Intent();
            // The broadcast carries the tapped album and this list's isAlbumFavorite answer, which
            // is false unless a subclass overrides it.
            intent.putExtra("com.solrovia.playfi.qobuz.extra.album", current);
            intent.putExtra("com.solrovia.playfi.qobuz.extra.is_favorite_album", isAlbumFavorite());
            intent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");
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
    protected void onRestoreState(Bundle savedInstanceState, String tag) {
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The incoming intent is reused, so its extras travel on under the new action.
        intent.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs after super.onAttach, which also sets up the favourite, album and playlist action
        // helpers that the row menus use.
        qobuzApi = QobuzSession.getInstance();
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int startingOffset, int numberOfItemsToLoad) {
        // Each call makes a fresh task for one page, passing the offset and count through
        // unchanged.
        return new LoadAlbumsTask(startingOffset, numberOfItemsToLoad);
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet) {
        if (dataSet instanceof AlbumDataSet) {
            List<ListItem> newItems = new ArrayList<>();

            AlbumDataSet albumDataSet = (AlbumDataSet) dataSet;

            // A set with null items yields an empty list rather than an exception.
            if (albumDataSet.getItems() != null) {

                for (Album current : albumDataSet.getItems()) {
                    String albumTitle = current.getAlbumName();
                    String artistTitle = current.getArtistName();
                    // Rows use the small art size, while the row menu's queue actions use the
                    // medium size.
                    String tArtURI = current.getAlbumArtURI(Image.ImageSizeEnum.SMALL);

                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    item.setText((CharSequence) albumTitle);
                    item.setSubtext(artistTitle);
                    item.setImageUrl(tArtURI);
                    // Every row gets the album context menu, and the Album itself is kept as row
                    // data so clicks and menu handlers can read it back.
                    item.setMenuResId(getItemMenuResId());
                    item.setData(current);

                    newItems.add(item);
                }
            }

            return newItems;
        } else {
            // Any other data set type throws instead of yielding rows.
            throw new IllegalStateException("getListDataSet invoked with a type other than AlbumDataSet");
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent; the layout's root must be a TextView, because it is cast to one
        // to show the empty message.
        View emptyListView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyListView).setText(getEmptyMessageResId());
        return emptyListView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getMenuResId();
        // The default -1 from getMenuResId means no options menu is inflated; a subclass returns a
        // real resource to get one.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    // ------------ [ WIDGET CLASS SPECIFIC CODE ] ------------

    protected abstract AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException;

    /**
     * Replaces the stored set; handleResult passes either a merged set or the first received page.
     */
    public void setAlbumDataSet(AlbumDataSet albumDataSet) {
        ((BrowseData) viewModel).albumData = albumDataSet;
    }

    /**
     * Get the menu for a Album.
     *
     * @return The resource ID for a Menu.
     */
    protected int getItemMenuResId() {
        return R.menu.qobuz_album_menu;
    }

    /**
     * Gets the menu for the list.
     *
     * @return The resource id of the menu to inflate or -1 for no menu.
     */
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected int handleResult(Intent intent) {
        Serializable s = intent.getSerializableExtra("ResultSet");
        // A missing extra or another type leaves the stored set untouched and reports 0 new items.
        if (s instanceof AlbumDataSet) {
            AlbumDataSet newAlbumDataSet = (AlbumDataSet) s;

            if (newAlbumDataSet.getItems() != null) {
                // Appending needs existing items; otherwise the received page simply becomes the
                // stored set.
                if (getAlbumDataSet() != null && getAlbumDataSet().getItems() != null) {
                    AlbumDataSet ads = new AlbumDataSet();
                    // Earlier albums come first, then the new page: 20 stored plus 20 received
                    // gives a 40-item array.
                    ads.setItems((com.solrovia.playfi.sdk.qobuz.models.Album[]) org.apache.commons.lang3.ArrayUtils.addAll(
                            getAlbumDataSet().getItems(), (newAlbumDataSet).getItems()));
                    // Paging fields come from the newest page, so offset describes the last
                    // fetched page, not the start of the merged list.
                    ads.setTotal(newAlbumDataSet.getTotal());
                    ads.setLimit(newAlbumDataSet.getLimit());
                    ads.setOffset(newAlbumDataSet.getOffset());
                    setAlbumDataSet(ads);
                } else {
                    setAlbumDataSet(newAlbumDataSet);
                }

                // Returns the size of the received page only, e.g. 20 even when the merged set now
                // holds 40.
                return newAlbumDataSet.getItems().length;
            }

            return 0;
        }
        return 0;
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

    private class LoadAlbumsTask extends BackgroundTask<Void, Void, QobuzErrorCode> {
        private final int limit;
        /**
         * Filled only on failure; it stays null on success and may be null if the exception
         * carries no error object.
         */
        private com.solrovia.playfi.sdk.qobuz.models.Error error;
        private AlbumDataSet result;
        private int offset;

        LoadAlbumsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;

            try {
                // result and error live in fields so onPostExecute can read them; result stays
                // null when the fetch throws.
                result = fetchAlbums(offset, limit);
            } catch (QobuzException e) {
                e.printStackTrace();
                // The exception's enum replaces the success code, which sends onPostExecute down
                // the failure branch.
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

                // A null result leaves noMoreData false.
                boolean noMoreData = false;
                if (result != null) {
                    int length = (result.getItems() != null) ? result.getItems().length : 0;
                    // The end is reached when the page is empty, the total is zero, or the page
                    // ends exactly at the total: offset 40 plus 20 items with total 60 gives true,
                    // while offset 20 plus 20 items gives false.
                    noMoreData = length == 0
                            || result.getTotal() == 0
                            || (length + result.getOffset() == result.getTotal());
                }

                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Handle error cases
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                // Both the error object, possibly null, and the enum that chose this branch are
                // sent.
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", error);
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
