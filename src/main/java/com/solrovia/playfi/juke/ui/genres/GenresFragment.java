/*
 * Shows a paged list of genres and sends a broadcast naming a genre when its row is tapped. Each
 * page is fetched by LoadGenresTask, which sends a local broadcast carrying either the fetched
 * GenreDataSet and a no-more-data flag, or the error code and errors. handleResult takes such a
 * result intent and appends the page to the genres field, and getItems2 turns a data set into list
 * rows. The genres field is the state these steps share, and it is saved and restored with the
 * instance state under the tag passed in.
 */
package com.solrovia.playfi.juke.ui.genres;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.browse.JukeListFragment;
import com.solrovia.playfi.sdk.juke.Genre;
import com.solrovia.playfi.sdk.juke.GenreDataSet;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class GenresFragment
        extends JukeListFragment {

    private GenreDataSet genres;

    @Override
    protected Object getDataSet() {
        return genres;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.Genres);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.genres_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.genres_success";
    }

    @Override
    protected String getFragmentTag() {
        return "JukeGenresFragment";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String bundleTag) {
        // Replaces the list wholesale with what was saved, which is null if no page had loaded.
        genres = (GenreDataSet) savedInstanceState.getSerializable(bundleTag);
    }

    @Override
    protected void saveState(Bundle outState, String bundleTag) {
        outState.putSerializable(bundleTag, genres);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        // offset and limit are passed straight through to the genre request made by the task.
        return new LoadGenresTask(offset, limit);
    }

    @Override
    protected int handleResult(Intent resultIntent) {

        // 'ResultSet' is the extra LoadGenresTask writes the fetched page under.
        GenreDataSet newGenres = (GenreDataSet) resultIntent.getSerializableExtra("ResultSet");
        if (newGenres == null) {
            return 0;
        }

        // If list genres already exists, update it with newly fetched data.
        if (genres != null) {
            // Builds a new data set holding the old genres followed by the new page. With 20
            // genres held and 20 fetched, the list grows to 40.
            GenreDataSet updatedGenreDataSet = new GenreDataSet();
            updatedGenreDataSet.setGenres(org.apache.commons.lang3.ArrayUtils.addAll(genres.getGenres(), newGenres.getGenres()));
            genres = updatedGenreDataSet;
        } else {
            genres = newGenres;
        }

        Genre[] newGenreArray = newGenres.getGenres();

        // Returns the size of this page only, not the running total, so the example above yields
        // 20. A missing array counts as 0.
        return (newGenreArray != null) ? newGenreArray.length : 0;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {

        // Launch Suggested and Albums fragment.
        if (listItem != null && listItem.getData() instanceof Genre) {

            // The genre goes out in a broadcast with the suggested-and-albums action rather than
            // opening a screen here, so whichever receiver handles that action decides what to
            // show.
            Genre genre = (Genre) listItem.getData();

            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.juke.extra.genre_object", genre);
            intent.setAction("com.solrovia.playfi.juke.suggested_and_albums_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet) {
        List<ListItem> items = new ArrayList<>();

        if (dataSet != null) {

            // Only GenreDataSet is accepted. Any other non-null type throws, while null yields an
            // empty list.
            if (!(dataSet instanceof GenreDataSet)) {
                throw new IllegalStateException("getListDataSet invoked with a type other than GenreDataSet");
            }

            Genre[] underlyingGenres = ((GenreDataSet) dataSet).getGenres();
            if (underlyingGenres != null) {
                for (Genre genre : underlyingGenres) {
                    String name = genre.getName();

                    // One art-and-text row per genre, with the 128x128 image. The genre is kept as
                    // the row's data so onItemClick can read it back.
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                    item.setTitle((CharSequence) name);
                    item.setImageUrl(genre.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128));
                    item.setData(genre);

                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Fetches one page of genres and broadcasts the outcome. The data set and any error details
     * are kept in fields so that onPostExecute can read what doInBackground produced.
     */
    private class LoadGenresTask
            extends BackgroundTask<Void, Void, JukeErrorCode> {

        private final int offset;
        private final int limit;
        private GenreDataSet result;
        private com.solrovia.playfi.sdk.juke.Error[] errors;

        public LoadGenresTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... voids) {

            JukeErrorCode result;

            try {
                // A JukeException becomes its error code, and the errors it carries are saved for
                // the failure broadcast.
                this.result = JukeManager.getInstance().getGenres(offset, limit);
                result = JukeErrorCode.SUCCESS;
            } catch (JukeException e) {
                errors = e.getErrors();
                result = e.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode jukeErrorCode) {

            Intent intent = new Intent();
            // A success code with no data set is still broadcast as a failure.
            if (jukeErrorCode == JukeErrorCode.SUCCESS && result != null) {
                intent.setAction(GenresFragment.this.getSuccessAction());
                intent.putExtra("ResultSet", result);

                int count = (result != null) ?
                        result.getCount() : 0;
                // Flags no more data when the page is empty or ends at the total. Offset 40 with
                // 10 items and size 50 gives 50 == 50, so true; offset 0 with 20 items and size 50
                // gives false.
                boolean nmd = (count == 0) || (result != null) && (result.getCount() == 0 || (count + result.getOffset()) == result.getSize());
                intent.putExtra("NoMoreData", nmd);
            }
            else {
                intent.setAction(GenresFragment.this.getFailureAction());
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", jukeErrorCode);
                // errors is set only in the catch branch, so it is null when a success code came
                // back with no data set.
                intent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
            }

            GenresFragment.this.getBroadcastManager().sendBroadcast(intent);
        }
    }

}
