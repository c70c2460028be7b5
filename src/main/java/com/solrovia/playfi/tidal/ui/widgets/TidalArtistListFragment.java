/*
 * Shows a paged list of artists and opens an artist's contents when a row is tapped. Each page
 * comes from the subclass's fetchArtists, run by an ArtistPageLoadTask that broadcasts either the
 * page with a NoMoreData flag or the error. handleLoadResult takes the page out of that broadcast
 * and merges it into the result set held in the ArtistViewModel's artistResults field.
 * getResultSet, getArtistResultSet and setResultSet all share that field. getItems2 turns a result
 * set into rows that carry an ArtistMenuItem, and onListItemClick reads that item back to build
 * the open-artist broadcast.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.tidal.results.ArtistViewModel;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalConstants;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls.ImageSize;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls.ImageType;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.widget.AbstractBackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TidalArtistListFragment extends TidalItemMenuFragment {
    /**
     * Set from TidalManager.getInstance() in onAttach, so it is null until the fragment is
     * attached.
     */
    protected TidalManager tidalSession;

    @Override
    protected Object getResultSet() {
        // The cast relies on viewModel being the ArtistViewModel that getViewModelClass names; any
        // other view model type throws ClassCastException.
        return ((ArtistViewModel) viewModel).artistResults;
    }

    @Override
    protected int getItemType() {
        return TidalConstants.ITEM_TYPE_ARTIST;
    }

    protected ArtistResultSet getArtistResultSet() {
        return ((ArtistViewModel) viewModel).artistResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass(){
        return ArtistViewModel.class;
    }
    @Override
    protected Drawable getNavigationIcon() {
        int mainIconAttr = R.attr.ab_main_icon;
        TypedValue value = new TypedValue();
        // The attribute is resolved with references followed, so resourceId holds the final
        // resource it points to; if the attribute is missing, resolveAttribute leaves value
        // untouched and resourceId stays 0.
        getThemedContext().getTheme().resolveAttribute(mainIconAttr, value, true);
        int mainColor = value.resourceId;
        // The back-arrow drawable found through the theme is tinted with that resource id; the
        // host context is used for tinting and the themed context for the theme lookups.
        return ApplicationSingleton.tintDrawable(getHostContext(),
                ApplicationSingleton.getThemeResourceId(
                        getThemedContext(), R.attr.ic_arrow_back_small), mainColor);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, so no layout params from a container apply; the cast below
        // requires the layout's root view to be a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(getEmptyTextResId());
        return view;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The failure intent is reused: only its action is replaced, so its error extras go out
        // unchanged with this broadcast.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        // Returns the number of artists in the newly arrived page only, not the merged total; a
        // broadcast without a ResultSet extra returns 0 and leaves the stored set unchanged.
        int itemCount = 0;

        ArtistResultSet artistResultSet =
                (ArtistResultSet) intent.getSerializableExtra("ResultSet");
        if (artistResultSet != null) {
            // On the first page, the received set is stored as is.
            if (getArtistResultSet() == null) {
                setResultSet(artistResultSet);
            } else {
                // Later pages build a new set instead of changing the stored one. The artists are
                // the stored ones followed by the new page, while offset and total come from the
                // new page. Example: 20 stored artists plus a page at offset 20 with 20 artists
                // and total 55 gives 40 artists, offset 20, total 55. ArrayUtils.addAll returns a
                // copy of the other array when one side is null.
                final ArtistResultSet augmentedResultSet = new ArtistResultSet();
                augmentedResultSet.setOffset(artistResultSet.getOffset());
                augmentedResultSet.setTotalNumberOfItems(artistResultSet.getTotalNumberOfItems());
                augmentedResultSet.setArtists(ArrayUtils.addAll(
                        getArtistResultSet().getArtists(),
                        artistResultSet.getArtists()));
                setResultSet(augmentedResultSet);
            }
            Artist[] contents = artistResultSet.getArtists();
            // A page with a null artist array counts as 0 items.
            itemCount = (contents == null ? 0 : contents.length);
        }
        return itemCount;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tidalSession = TidalManager.getInstance();
    }

    /**
     * Subclasses can override this to change the message that createEmptyView shows.
     */
    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Artists_Found;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Artist;
    }

    /**
     * Nothing goes into or comes out of the bundle; the loaded artists are kept only in the view
     * model.
     */
    @Override
    protected void onRestoreState(Bundle savedState,
                                     String prefix) {
    }

    @Override
    protected void onSaveState(Bundle outState, String namespace) {
    }

    /**
     * Called from ArtistPageLoadTask.doInBackground with the task's offset and limit. A
     * TidalException thrown here becomes a fail broadcast carrying its error text and result code.
     * A null return is broadcast as a successful page with NoMoreData set.
     */
    protected abstract ArtistResultSet fetchArtists(int offset,
                                                    int limit) throws TidalException;

    @Override
    protected void onListItemClick(AdapterView<?> parent,
                                   View view,
                                   int position,
                                   long id,
                                   ListItem item) {
        // Only rows whose data is an ArtistMenuItem, as getItems2 builds them, react to a tap;
        // other rows are ignored.
        if (item.getData() instanceof TidalItemMenuFragment.ArtistMenuItem) {
            final ArtistMenuItem artistMenuItem
                    = (TidalItemMenuFragment.ArtistMenuItem) item.getData();

            Intent intent = new Intent();
            // Long.valueOf parses the string id built in getItems2. A non-numeric id throws
            // NumberFormatException.
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(artistMenuItem.itemId));
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistMenuItem.getTitle());
            intent.putExtra(
                    "com.solrovia.playfi.tidal.extra.artist_image_url", artistMenuItem.getImageUrl());
            intent.putExtra("com.solrovia.playfi.tidal.extra.search_disabled", false);

            // The intent names no component; it goes out on the broadcast manager under this
            // action, carrying the artist's id, name, picture URL and the search_disabled flag.
            intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected AbstractBackgroundTask<Void, Void, ?> createLoadTask(int offset,
                                                                   int limit) {
        // Each call returns a new task for one page of up to limit artists starting at offset.
        return new ArtistPageLoadTask(offset, limit);
    }

    @Override
    public List<ListItem> getItems2(Object resultSet) {
        // A null result set, or one whose artist array is null, yields an empty list.
        ArrayList<ListItem> itemList = new ArrayList<>();
        if(resultSet != null) {
            ArtistResultSet artistResultSet = (ArtistResultSet) resultSet;
            Artist[] artists = artistResultSet.getArtists();
            int length = (artists != null ? artists.length : 0);
            for (int i = 0; i < length; ++i) {
                final Artist artist = artists[i];
                String artistName = artist.getName();
                // The numeric id becomes its decimal string, e.g. 123 becomes "123".
                String artistId = "" + artist.getId();
                // Small artist picture URL, used both as the row artwork and inside the menu item.
                String artistImageUrl = TidalImageUrls.getImageUrl(
                        artist.getPicture(),
                        ImageType.TYPE_ARTIST,
                        ImageSize.SIZE_SMALL);

                ListItem item =
                        new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
                item.setTitle(artistName); // title
                // The popup menu comes from tidal_artist_list_item_menu. The ArtistMenuItem
                // attached below is what TidalItemMenuFragment's menu callbacks match on to pick
                // the artist handler.
                item.setMenuResId(R.menu.tidal_artist_list_item_menu);
                item.setImageUrl(artistImageUrl); // artwork uri
                ArtistMenuItem menuItem =
                        new ArtistMenuItem(artistName, artistId, artistImageUrl);
                item.setData(menuItem);
                itemList.add(item);
            }
        }
        return itemList;
    }

    /**
     * Replaces the stored set outright; handleLoadResult calls it for the first page and for each
     * merged set.
     */
    public void setResultSet(ArtistResultSet resultSet) {
        ((ArtistViewModel) viewModel).artistResults = resultSet;
    }

    /**
     * Loads one page. doInBackground fills resultSet or error, and onPostExecute reads them to
     * choose between the success and failure broadcasts.
     */
    private class ArtistPageLoadTask extends AbstractBackgroundTask<Void, Void, TidalResultCode> {
        private String error;
        private ArtistResultSet resultSet;
        private final int offset;
        private final int limit;

        ArtistPageLoadTask(int offset, int limit) {
            super();
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            // Starts as SUCCESS; a TidalException replaces it with the exception's own code and
            // records its text in error.
            TidalResultCode exceptionCode = TidalResultCode.SUCCESS;
            try {
                resultSet = fetchArtists(offset, limit);
            } catch (TidalException e) {
                exceptionCode = e.getErrorEnum();
                error = e.getError();
            }
            return exceptionCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode result) {
            if (result == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                // A null result set is reported as having no more data.
                boolean noMoreData = true;
                if (resultSet != null) {
                    Artist[] artists = resultSet.getArtists();
                    int numArtists = (artists != null ? artists.length : 0);
                    // The list counts as complete when this page ends exactly at the total.
                    // Example: offset 40 with 15 artists against a total of 55 gives 55 == 55, so
                    // true; against a total of 60 it is false.
                    noMoreData =
                            (numArtists + resultSet.getOffset()) ==
                                    resultSet.getTotalNumberOfItems();
                }
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                // Both the error text and the TidalResultCode travel with the failure broadcast.
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int getOverflowMenuId() {
        // -1 means artist rows get no overflow menu, the same as the base hook.
        return -1;
    }
}
