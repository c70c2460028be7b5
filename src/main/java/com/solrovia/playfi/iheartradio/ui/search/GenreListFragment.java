/*
 * Loads a list of genres through the subclass's fetchGenres on a background task and shows one
 * text row per genre; tapping a row broadcasts that genre's id and name. createLoadTask returns a
 * GenreLoadTask, whose onResult broadcasts the fetched GenreDataSet under "ResultSet".
 * countResults reads that set back from the result intent, stores it in the ForYouViewModel and
 * counts it. getResultSet then returns the stored set, and buildListItems turns it into rows.
 * Every cast of viewModel assumes the ForYouViewModel that getViewModelClass names.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.sdk.iheartradio.Genre;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BaseBackgroundTask;

import java.util.ArrayList;
import java.util.List;

public abstract class GenreListFragment extends AbstractListFragment {

    /**
     * Assigned in onAttach, so it is set only once the fragment is attached; a subclass's
     * fetchGenres should use it only after that.
     */
    protected IHeartRadioManager2 iHeartRadio;

    @Override
    protected Object getResultSet() {
        // The value is whatever countResults last stored from a result intent.
        return ((ForYouViewModel) viewModel).resultSet;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ForYouViewModel.class;
    }

    @Override
    protected Drawable getNavigationIcon() {
        return ApplicationSingleton.getThemedDrawable(getResources(), ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    /**
     * Non-static so it can call the fragment's fetchGenres and broadcast manager; dataSet is
     * written on the background thread and read in onResult.
     */
    private class GenreLoadTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        private GenreDataSet dataSet;

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... voids) {
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            try {
                // fetchGenres runs here, off the main thread, and the whole genre list comes from
                // this one call.
                dataSet = fetchGenres();
            } catch (IHeartRadioException e) {
                e.printStackTrace();
            }

            return errorCode;
        }

        @Override
        protected void onResult(IHeartRadioErrorCode result) {
            if (result == IHeartRadioErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                // "ResultSet" is the key countResults reads back; NoMoreData is true because one
                // fetch returns every genre, with no further pages to ask for.
                intent.putExtra("ResultSet", dataSet);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent errorIntent = new Intent();
                errorIntent.setAction(getErrorAction());
                errorIntent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                getBroadcastManager().sendBroadcast(errorIntent);
            }
        }

    }

    /**
     * Row payload that keeps each genre's id and name, so onItemClick can broadcast both without
     * looking the genre up again.
     */
    private static class GenreItem {

        private int id;

        private String name;

        public GenreItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.Rdio_No_More_Data;
    }

    /**
     * Subclasses choose which genres to load; it is called on the load task's background thread
     * and may throw IHeartRadioException.
     */
    protected abstract GenreDataSet fetchGenres() throws IHeartRadioException;

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Rows whose data is null or not a GenreItem are ignored, so only genre rows start
        // navigation.
        if (item != null && item.getData() instanceof GenreItem) {
            GenreItem genre = (GenreItem) item.getData();

            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.genre_id", genre.getId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.genre_name", genre.getName());
            intent.setAction(getContentsAction());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    private String getContentsAction() {
        return "com.solrovia.playfi.iheartradio.genre_contents_fragment";
    }

    @Override
    protected void sendLoadFailure(Intent errorIntent) {
        // Overwrites any action already set on the error intent, so every load failure goes out
        // under the same action.
        errorIntent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(errorIntent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        iHeartRadio = IHeartRadioManager2.getInstance();
    }

    @Override
    protected BaseBackgroundTask<Void, Void, ?> createLoadTask(int pageNumber, int pageSize) {
        return new GenreLoadTask();
    }

    @Override
    protected List<ListItem> buildListItems(Object resultSet) {

        List<ListItem> items = new ArrayList<>();

        // Anything that is not a GenreDataSet, or a set with a null genre array, yields an empty
        // list; null entries are skipped, so [Rock, null, Jazz] gives two rows.
        if (resultSet instanceof GenreDataSet) {
            GenreDataSet dataSet = (GenreDataSet) resultSet;
            Genre genres[] = dataSet.getGenreInfo();

            if (genres != null) {
                for (Genre genre : genres) {
                    if (genre != null) {
                        String name = genre.getGenreName();
                        int id = genre.getGenreId();
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                        item.setText((CharSequence) name);
                        item.setData(new GenreItem(id, name));
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Rhapsody_No_Stations_Found);

        return emptyView;
    }

    @Override
    protected int countResults(Intent resultIntent) {
        int count = 0;

        // A missing extra fails instanceof and gives 0; otherwise the set is kept in the view
        // model and the count is the array's length, for example 12 for a 12-genre array.
        if (resultIntent.getSerializableExtra("ResultSet") instanceof GenreDataSet) {
            GenreDataSet dataSet = (GenreDataSet) resultIntent.getSerializableExtra("ResultSet");
            ((ForYouViewModel) viewModel).resultSet = dataSet;
            if (dataSet.getGenreInfo() != null) {
                count = dataSet.getGenreInfo().length;
            }
        }

        return count;
    }


    /**
     * No extra state goes in the bundle; the loaded set is kept in the ForYouViewModel.
     */
    @Override
    protected void onSaveExtras(Bundle savedInstanceState, String key) {
        // empty
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState, String key) {
        // empty
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getPageSize() {
        // createLoadTask ignores this size, since all genres come from one fetch.
        return 20;
    }

    @Override
    protected boolean hasMorePages() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioAbsGenreFragment";
    }

}
