/*
 * Shows a paged list of Rhapsody artists and reports clicks and load results as local broadcasts.
 * The base list fragment asks createLoadTask for each page. ArtistLoadTask fetches that page off
 * the main thread and broadcasts it under getLoadSuccessAction, or an error code under
 * getLoadFailAction. handleResultIntent then appends the received page to the result set held in
 * the ArtistListState view model. getListItems turns that set into rows, with an optional header
 * added once per adapter. A click on an artist row broadcasts the artist's id and name under
 * getItemAction.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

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
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment listing Rhapsody artists, loaded page by page.
 */
public class ArtistListFragment extends com.solrovia.playfi.widget.AbstractListFragment {
    /**
     * Obtained in onAttach, so it is set before any ArtistLoadTask can run doInBackground.
     */
    protected com.solrovia.playfi.sdk.rhapsody.RhapsodyApi rhapsodyService;
    /**
     * Keeps the header to a single row even though getListItems runs again for each page;
     * onAdapterCreated clears it when a new adapter starts.
     */
    private boolean headerShown;

    @Override
    protected void onAdapterCreated() {
        headerShown = false;
    }

    @Override
    protected Class<? extends ViewModel> getFragmentClass() {
        // Tells the base class which view model type to create; getData, getResultSet and
        // setResultSet cast viewModel to this same type.
        return com.solrovia.playfi.rhapsody.viewmodel.ArtistListState.class;
    }

    @Override
    protected View onCreateEmptyView(LayoutInflater inflater) {
        // The inflated layout's root is itself the TextView, which is why the cast below works
        // without findViewById.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView tvMessage = (TextView) emptyView;
        tvMessage.setText(R.string.No_Artists_Found);

        return emptyView;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        return new ArtistLoadTask(offset, pageSize);
    }

    @Override
    protected Object getData() {
        // The result set lives on the view model rather than in the fragment, so saveState and
        // restoreState have nothing to write.
        return ((com.solrovia.playfi.rhapsody.viewmodel.ArtistListState) viewModel).artistResults;
    }

    /**
     * Replaces the whole set; handleResultIntent builds the merged set before calling this.
     */
    protected void setResultSet(RhapsodyArtistResultSet resultSet) {
        ((com.solrovia.playfi.rhapsody.viewmodel.ArtistListState) viewModel).artistResults = resultSet;
    }

    @Override
    protected void broadcastLoadFailure(Intent failIntent) {
        // Any action already on the intent is overwritten, so every failure goes out under this
        // one fixed action.
        failIntent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(failIntent);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        // super.onAttach runs first, then the API instance is fetched once for this attachment.
        rhapsodyService = com.solrovia.playfi.sdk.rhapsody.RhapsodyApi.getInstance();
    }


    /** No row is selected first: the list opens at its top. */
    @Override
    protected int getDefaultSelection() {
        return -1;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_fail";
    }

    protected int getListAction() {
        throw new AbstractMethodError();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }


    /**
     * Left empty because the loaded artists are kept only in the view model, not in the bundle.
     */
    @Override
    protected void restoreState(Bundle bundle, String key) {
    }

    protected int getHeaderTitleRes() {
        return R.string.Top_Artists;
    }

    /**
     * In this class isRelatedArtists is false, so no header row is built unless a subclass
     * overrides one of them.
     */
    protected boolean shouldShowHeader() {
        return isRelatedArtists();
    }

    /** Whether the list holds the artists related to one artist, under a header. */
    protected boolean isRelatedArtists() {
        return false;
    }

    protected RhapsodyArtistResultSet getResultSet() {
        return ((com.solrovia.playfi.rhapsody.viewmodel.ArtistListState) viewModel).artistResults;
    }

    /**
     * Converts the given dataset to a List of ListItem objects that can be displayed by the AbstractListFragment
     *
     * @return a List of ListItem objects
     */
    @Override
    protected List<ListItem> getListItems(Object data) {

        // The base class passes getData() here, so a type mismatch means the view model holds the
        // wrong object.
        if (!(data instanceof RhapsodyArtistResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyArtistResultSet");
        }

        List<ListItem> listItems = new ArrayList<>();

        RhapsodyArtist[] displayingArtists;
        RhapsodyArtistResultSet artistResultSet = (RhapsodyArtistResultSet) data;
        displayingArtists = artistResultSet.getArtists();
        // A null artist array counts as an empty page: no header is shown and no rows are
        // produced.
        int length = displayingArtists != null ? displayingArtists.length : 0;

        int i = 0;
        String artImageUrl;

        // The header goes only above the first non-empty batch; an empty first page leaves
        // headerShown false, so a later page can still add it.
        if (!headerShown && length > 0) {

            // Check if the header should show
            if (shouldShowHeader()) {

                // Show the header item
                ListItem headerItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                // The title is upper-cased with the device's default locale, so the result can
                // differ by language.
                headerItem.setTitle((CharSequence) getResources().getString(getHeaderTitleRes()).toUpperCase(Locale.getDefault()));
                headerItem.setSelectable(false);
                listItems.add(headerItem);

                // Set flag so we don't show the header ever again
                headerShown = true;
            }
        }

        if (displayingArtists != null) {
            for (i = 0, length = displayingArtists.length; i < length; ++i) {

                RhapsodyArtist curItem = displayingArtists[i];
                // Null entries are skipped, so the number of rows can be smaller than the array
                // length.
                if (curItem == null) {
                    continue;
                }

                String title = curItem.getName();

                String artistId = curItem.getId();
                // The image URL is built from the artist id alone, at medium size.
                artImageUrl = ImageUrlHelper.getImageUrl(artistId, ImageUrlHelper.ImageType.TYPE_ARTIST, ImageUrlHelper.ImageSize.SIZE_MEDIUM);

                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                listItem.setTitle((CharSequence) title);
                listItem.setImageUrl(artImageUrl);
                // onItemClick reads this back; the header row sets no data, so clicking it does
                // nothing.
                listItem.setData(curItem);
                listItems.add(listItem);
            }
        }

        return listItems;
    }

    /**
     * Action broadcast when an artist is clicked; supplied by subclasses.
     */
    protected String getItemAction() {
        return getArtistContentsAction();
    }

    /** The name that the library's artist list gives {@link #getItemAction()}. */
    protected String getArtistContentsAction() {
        return getItemClickAction();
    }

    /** The name that the similar artists list gives {@link #getItemAction()}. */
    protected String getItemClickAction() {
        return getContentsAction();
    }

    /** The name that the genre's top artists list gives {@link #getItemAction()}. */
    protected String getContentsAction() {
        throw null;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {

        // Only rows carrying a RhapsodyArtist send a broadcast; other rows are ignored.
        if (item.getData() instanceof RhapsodyArtist) {
            RhapsodyArtist artistInfo = (RhapsodyArtist) item.getData();

            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistInfo.getId());
            broadcastIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistInfo.getName());
            // Always false here, so the receiver gets search enabled for the artist screen.
            broadcastIntent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
            broadcastIntent.setAction(getItemAction());
            getBroadcastManager().sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Extracts the RhapsodyArtistResultSet and the offset from the Intent and appends the new RhapsodyArtistResultSet to the existing list if
     * it's not null.
     *
     * @param resultIntent the Intent containing the broadcast information.
     * @return the number of artists in the received result set
     */
    @Override
    protected int handleResultIntent(Intent resultIntent) {
        int artistsCount = 0;
        // Get the RhapsodyArtistResultSet from the Intent
        Serializable result = resultIntent.getSerializableExtra("ResultSet");
        if (result instanceof RhapsodyArtistResultSet) {
            RhapsodyArtistResultSet artistResultSet = (RhapsodyArtistResultSet) result;
            // When a set is already loaded, the new page is appended to it and not put in its
            // place.
            if (getResultSet() != null) {
                RhapsodyArtistResultSet oldResultSet = getResultSet();
                RhapsodyArtistResultSet newResultSet = new RhapsodyArtistResultSet();
                // The merged set takes the new page's offset. For example, 20 artists held and a
                // page at offset 20 with 20 more gives 40 artists with offset 20.
                newResultSet.setOffset(artistResultSet.getOffset());

                // commons-lang3 addAll keeps the old artists first, then the new ones. If one
                // array is null it returns a copy of the other, and if both are null it returns
                // null.
                RhapsodyArtist[] items = (RhapsodyArtist[]) org.apache.commons.lang3.ArrayUtils.addAll(oldResultSet.getArtists(), artistResultSet.getArtists());
                newResultSet.setArtists(items);
                setResultSet(newResultSet);
            } else {
                setResultSet(artistResultSet);
            }
            // Counts only the new page, not the merged total; a result that is not an artist set
            // returns 0 and leaves the stored data untouched.
            if (artistResultSet.getArtists() != null) {
                artistsCount = artistResultSet.getArtists().length;
            }
        }
        return artistsCount;
    }

    @Override
    protected void saveState(Bundle bundle, String key) {
    }


    /**
     * ArtistLoadTask class, loads a page of artists from the Rhapsody API.
     *
     */
    private class ArtistLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {

        /**
         * offset and limit are passed unchanged to fetchArtists.
         */
        private final int offset;
        private final int limit;
        /**
         * Written in doInBackground and read in onPostExecute, which runs after it; it stays null
         * if the fetch threw.
         */
        private RhapsodyArtistResultSet resultSet;

        ArtistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... nothing) {
            try {
                resultSet = rhapsodyService.fetchArtists(offset, limit);
                return RhapsodyErrorCode.SUCCESS;
            } catch (RhapsodyException e) {
                // A RhapsodyException becomes its error enum, which onPostExecute sends in the
                // failure broadcast; other exceptions are not caught here.
                return e.getErrorEnum();
            }
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent loadSuccessIntent = new Intent();
                loadSuccessIntent.setAction(getLoadSuccessAction());
                loadSuccessIntent.putExtra("ResultSet", resultSet);
                int length = 0;
                RhapsodyArtist[] list = resultSet.getArtists();
                if (list != null) {
                    length = list.length;
                }
                // The page counts as the last one unless it holds exactly 20 artists. For example,
                // 20 artists gives false, so another page can be requested, while 7 or 0 gives
                // true.
                final boolean noMoreData = 20 != length;
                loadSuccessIntent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(loadSuccessIntent);
            } else {
                Intent failIntent = new Intent();
                failIntent.setAction(getLoadFailAction());
                // The error code enum travels as a serializable extra for the receiver of the fail
                // action.
                failIntent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(failIntent);
            }

        }
    }
}
