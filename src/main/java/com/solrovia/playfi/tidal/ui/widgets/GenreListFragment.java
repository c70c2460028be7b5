/*
 * Shows a paged list of Tidal genres and sends a broadcast naming the chosen genre when one is
 * tapped. createLoadTask builds a GenreLoadTask that calls TidalManager.fetchGenres on a worker
 * thread and broadcasts either the success action with the result set or the fail action with the
 * error. handleLoadResult receives the successful result back as an intent, appends it to
 * genreResults in the shared ArtistViewModel, and getItems2 turns that set into rows. Subclasses
 * supply the content sort, the image type and the selection action, and tidalService must be set
 * in onAttach before any load task runs.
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
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.tidal.ui.search.BaseGenreListFragment;
import com.solrovia.playfi.tidal.results.ArtistViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Fragment that shows a list of genres to be displayed as a ListView.
 */

public abstract class GenreListFragment extends BaseGenreListFragment {

    /**
     * Assigned in onAttach and read by GenreLoadTask on its worker thread, so a load depends on
     * the fragment having been attached first.
     */
    private TidalManager tidalService;

    @Override
    protected Object getListData() {
        return ((ArtistViewModel) viewModel).genreResults;
    }

    protected GenreResultSet getGenreResultSet() {
        return ((ArtistViewModel) viewModel).genreResults;
    }

    @Override
    protected Class<? extends ViewModel> getDataClass() {
        return ArtistViewModel.class;
    }

    @Override
    protected int getErrorLayoutId() {
        return -1;
    }

    /**
     * Nothing is saved or restored here, because the loaded genres live in ArtistViewModel rather
     * than in the Bundle.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState, String extrasTag) {
    }

    @Override
    protected void onSaveState(Bundle outState, String extrasTag) {

    }

    @Override
    protected Drawable getNavigationIcon() {

        // Get app icon to use for toolbar navigation icon.
        TypedValue a = new TypedValue();
        // Passing true resolves references, so resourceId holds the final drawable id rather than
        // an attribute reference.
        getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, a, true);
        int appIcon = a.resourceId;  // Get resource ID from theme.

        // The toolbar icon is the theme's small back arrow combined with the app icon resolved
        // above.
        return ApplicationSingleton.combineArtDrawables(this.getResources(), ApplicationSingleton.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small), appIcon);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_Albums_Found);
        return view;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The incoming intent is reused with only its action changed, so its extras, such as the
        // error code, go along with the shared failure broadcast.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcaster().sendBroadcast(intent);
    }
    @Override
    public void onAttach(Context context) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);

        tidalService = TidalManager.getInstance();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem clickedItem) {

        // getItems2 stores each row's Genre as its data, so the cast matches the rows this
        // fragment builds.
        Genre genre = (Genre) clickedItem.getData();

        Intent intent = new Intent();

        // The whole Genre object is sent, and the subclass's action decides which receiver reacts
        // to it.
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", genre);
        intent.setAction(getSelectionAction());
        getBroadcaster().sendBroadcast(intent);

    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new GenreLoadTask(offset, limit);
    }

    /**
     * doInBackground fills result or error on the worker thread, and onPostExecute later reads
     * those fields to choose which broadcast to send.
     */
    private class GenreLoadTask extends BackgroundTask<Void, Void, TidalResultCode> {

        private final int offset;
        private final int limit;
        private GenreResultSet result;
        private String error;

        GenreLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            // SUCCESS holds unless fetchGenres throws, in which case the exception's enum and
            // message replace it and result stays null.
            TidalResultCode returncode = TidalResultCode.SUCCESS;

            try {
                result = tidalService.fetchGenres(getGenreContentType(), offset, limit);
            } catch (TidalException e) {
                returncode = e.getErrorEnum();
                error = e.getError();
            }

            return returncode;
        }

        @Override
        protected void onPostExecute(TidalResultCode returncode) {
            if (returncode == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                // Every successful fetch reports that no more data follows, whatever the number of
                // genres returned.
                intent.putExtra("NoMoreData", true);
                getBroadcaster().sendBroadcast(intent);

            } else {
                Intent intent = new Intent();

                intent.setAction(getFailAction());
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", returncode);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        // A later page is appended to the stored set: with 20 genres already held and 5 arriving,
        // a new set of 25 is stored and 5 is returned.
        GenreResultSet resultSet = ((GenreResultSet)intent.getSerializableExtra("ResultSet"));
        if (getGenreResultSet() != null) {

            // A fresh set is built instead of changing the stored one, and only the genres array
            // is carried into it.
            GenreResultSet genreResultSet = new GenreResultSet();

            genreResultSet.setGenres(ArrayUtils.addAll(getGenreResultSet().getGenres(), resultSet.getGenres()));

            setGenreResultSet(genreResultSet);
        } else {

            setGenreResultSet(resultSet);
        }


        // The count covers only the genres in this intent, not the merged total, and a null array
        // counts as 0.
        return (resultSet.getGenres() != null) ? resultSet.getGenres().length : 0;
    }

    protected void setGenreResultSet(GenreResultSet genreResultSet) {
        ((ArtistViewModel) viewModel).genreResults = genreResultSet;
    }

    protected abstract TidalImageUrls.ImageType getImageType();

    @Override
    protected List<ListItem> getItems2(Object listData) {

        // Anything other than a GenreResultSet, null included, fails here instead of at the cast
        // below.
        if (!(listData instanceof GenreResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than GenreResultSet");
        }

        GenreResultSet resultset = ((GenreResultSet) listData);

        ArrayList<ListItem> listItems = new ArrayList<>();

        if (resultset.getGenres() != null) {

            for (Genre genre : resultset.getGenres()) {
                String genreName = genre.getName();
                // The subclass's image type picks the kind of image URL, always at medium size.
                String imageUrl = TidalImageUrls.getImageUrl(genre.getImage(), getImageType(), TidalImageUrls.ImageSize.SIZE_MEDIUM);
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                listItem.setTitle(genreName);
                listItem.setImageUrl(imageUrl);
                // The Genre is kept on the row so onItemClick can send it in the selection
                // broadcast.
                listItem.setData(genre);

                listItems.add(listItem);
            }
        }

        return listItems;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    protected abstract ContentSort getGenreContentType();

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Playlist;
    }

    protected abstract String getSelectionAction();
}
