/*
 * Shows a paged list of genres, loading each page with GenreLoadTask, which calls the Rhapsody API
 * and broadcasts either the page or an error code under this fragment's success or failure action.
 * processResultSet appends each received page to the genre result set kept in the ArtistListState
 * view model, and buildListItems turns that accumulated set into art-and-text rows whose data is a
 * GenreItem. Tapping a row broadcasts the genre's id, name and object under getContentsAction so
 * another screen can open it. The API handle is fetched in onAttach, so attachment must come
 * before any load task runs.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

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
import com.solrovia.playfi.rhapsody.viewmodel.ArtistListState;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.search.ListFragmentBase;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenre;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenreResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment used to display Genres.
 */
public class GenreListFragment extends ListFragmentBase {

    /**
     * API handle used by GenreLoadTask; it is null until onAttach has run.
     */
    private RhapsodyApi rhapsodyService;

    @Override
    protected Object getResultSet() {
        // The cast assumes viewModel is an ArtistListState, the class named by getViewModelClass;
        // the accumulated genres live there rather than in this fragment.
        return ((ArtistListState) viewModel).genreResults;
    }

    protected RhapsodyGenreResultSet getGenreResultSet() {
        return ((ArtistListState) viewModel).genreResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ArtistListState.class;
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return getContext().getString(R.string.Rhapsody_Browse);
    }

    /**
     * Create an empty view.
     *
     * @param inflater The LayoutInflater to use to inflate the view
     * @return The empty view
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, so the returned TextView is unattached and the caller decides
        // where it goes.
        TextView emptyText = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyText.setText(R.string.No_Artists_Found);

        return emptyText;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int start, int pageSize) {
        return new GenreLoadTask(start, pageSize);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Fetched after super.onAttach and before any load, because GenreLoadTask.doInBackground
        // reads this field.
        rhapsodyService = RhapsodyApi.getInstance();
    }

    @Override
    protected void broadcastLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Rows whose data is missing or is not a GenreItem are ignored, so a tap on such a row
        // sends nothing.
        if (item != null && item.getData() != null) {
            Object data = item.getData();
            if (data instanceof GenreItem) {
                GenreItem genreItem = (GenreItem) data;

                //Build a new intent and do the broadcast
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreItem.id);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreItem.name);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre", genreItem.genre);
                // The false value lets the receiving screen keep its search; the action comes from
                // getContentsAction, which a subclass may override to route the genre elsewhere.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                intent.setAction(getContentsAction());
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int processResultSet(Intent intent) {
        int genreResultCount = 0;
        // Extras that are missing or of another type leave the count at 0 and the stored result
        // set unchanged.
        final Serializable serializableExtra = intent.getSerializableExtra("ResultSet");
        if (serializableExtra instanceof RhapsodyGenreResultSet) {
            RhapsodyGenreResultSet genreResultSet = (RhapsodyGenreResultSet) intent.getSerializableExtra("ResultSet");
            // When genres were already loaded, a new result set is built that takes the latest
            // page's offset and the old genres followed by the new ones. For example, 20 stored
            // genres plus a page of 20 at offset 20 gives 40 genres with offset 20.
            if (getGenreResultSet() != null) {
                RhapsodyGenreResultSet updatedResultSet = new RhapsodyGenreResultSet();
                updatedResultSet.setOffset(genreResultSet.getOffset());
                // ArrayUtils.addAll copies the other array when one side is null, and returns null
                // only when both are null.
                RhapsodyGenre[] updatedGenres = (RhapsodyGenre[]) org.apache.commons.lang3.ArrayUtils.addAll(getGenreResultSet().getGenres(), genreResultSet.getGenres());
                updatedResultSet.setGenres(updatedGenres);
                setGenreResultSet(updatedResultSet);
            } else {
                setGenreResultSet(genreResultSet);
            }

            // Only the size of the page just received is returned, not the accumulated total, so a
            // page of 7 returns 7 even when 47 genres are now stored.
            if (genreResultSet.getGenres() != null) {
                genreResultCount = genreResultSet.getGenres().length;
            }
        }
        return genreResultCount;
    }

    protected void setGenreResultSet(RhapsodyGenreResultSet genreResultSet) {
        ((ArtistListState) viewModel).genreResults = genreResultSet;
    }

    /**
     * Get a list dataset for an adapter from the result set.
     *
     * @return List representing the adapter dataset
     * @throws IllegalStateException If called when there isn't a result set or the resultSet is not of type RhapsodyGenreResultSet
     */
    @Override
    protected List<ListItem> buildListItems(Object resultSet) {
        RhapsodyGenreResultSet genreResultSet;

        if (resultSet instanceof RhapsodyGenreResultSet) {
            genreResultSet = (RhapsodyGenreResultSet) resultSet;
        } else {
            // Thrown for null as well, since instanceof is false for null.
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyGenreResultSet");
        }

        List<ListItem> listDataSet = new ArrayList<>();

        RhapsodyGenre[] genreList = genreResultSet.getGenres();
        if (genreList != null) {
            for (RhapsodyGenre genre : genreList) {
                // Null entries in the array are skipped, so the row count can be smaller than the
                // array length.
                if (genre != null) {
                    String name = genre.getName();
                    String id = genre.getId();
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                    item.setTitle((CharSequence) name);
                    // The image URL is built from the genre id at medium size, in the same way as
                    // GenreTracksFragment.getImageUrl, so a genre's art matches on both screens.
                    item.setImageUrl(ImageUrlHelper.getImageUrl(id, ImageUrlHelper.ImageType.TYPE_GENRE, ImageUrlHelper.ImageSize.SIZE_MEDIUM));
                    // The GenreItem carries the id, name and full genre object that onItemClick
                    // later reads back out of the row.
                    item.setData(new GenreItem(id, name, genre));
                    listDataSet.add(item);
                }
            }
        }

        return listDataSet;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }

    /**
     * Nothing is saved or restored here; the loaded genres are kept only in the view model's
     * genreResults.
     */
    @Override
    protected void restoreInstanceState(Bundle savedInstanceState, String tag) {

    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState, String tag) {

    }

    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.browse_contents_fragment";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.genres_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.genres_success";
    }

    @Override
    protected int getPageSize() {
        // Each load asks for 20 genres, the same literal that GenreLoadTask compares against to
        // decide whether more data remains.
        return 20;
    }

    @Override
    protected int getMaxResults() {
        return -1;
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyBrowseFragment";
    }

    /**
     * A helper class to hold the data of an item in the genre list.
     */
    private static class GenreItem {
        /**
         * Set once by the constructor and read only by onItemClick to fill the broadcast extras.
         */
        private final String id;
        private final String name;
        private final RhapsodyGenre genre;

        /**
         * Builds a new GenreItem which takes an ID, name, and a RhapsodyGenre
         *
         * @param id    A string representing the genre's id
         * @param name  A String representing the name of the genre
         * @param genre A RhapsodyGenre object representing an entire genre object
         */
        GenreItem(String id, String name, RhapsodyGenre genre) {
            this.id = id;
            this.name = name;
            this.genre = genre;
        }
    }

    /**
     * Represents the background task to load a list of Genre objects and returns the
     * result to the caller.
     */
    private class GenreLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Holds the paging window for one request; the task is built by createLoadTask with the
         * start index and page size.
         */
        private final int offset;
        private final int limit;
        /**
         * Written by doInBackground and read by onPostExecute; it stays null when getGenres
         * throws, which is why it is only read on SUCCESS.
         */
        private RhapsodyGenreResultSet resultSet;

        /**
         * Builds a new GenreLoadTask which takes an offset and the number of items to load.
         *
         * @param offset   an Integer representing where in the list to start loading data from
         * @param pageSize an Integer representing how many items to load at one time
         */
        GenreLoadTask(int offset, int pageSize) {
            super();
            this.offset = offset;
            this.limit = pageSize;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode retval = RhapsodyErrorCode.SUCCESS;

            try {
                // Any RhapsodyException becomes its error enum, and the SUCCESS default is
                // returned when no exception occurs.
                resultSet = rhapsodyService.getGenres(offset, limit);
            } catch (RhapsodyException e) {
                retval = e.getErrorEnum();
            }

            return retval;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                int size = 0;
                RhapsodyGenre[] genres = resultSet.getGenres();
                if (genres != null) {
                    size = genres.length;
                }
                // A full page of 20 leaves further loading open, while any other size, such as 7
                // or 0, marks the end of the list. A page that happens to end exactly at 20 items
                // therefore needs one more empty load to finish.
                intent.putExtra("NoMoreData", 20 != size);
                getBroadcaster().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // Failures carry only the error code, and no result set is sent.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }
}
