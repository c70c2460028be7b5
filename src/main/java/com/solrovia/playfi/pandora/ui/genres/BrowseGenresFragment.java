/*
 * Lists Pandora genre categories loaded in the background and broadcasts the name of a tapped
 * category. The task from createLoadTask calls UserSettings.getGenreCategories. It broadcasts the
 * result set under the success action with NoMoreData set, hands four result codes to
 * ErrorNotifier, and broadcasts any other code under the failure action. readResultCount takes the
 * result set from the success intent and stores it on the view model, where getResultSet and
 * getItems2 read it back, so getItems2 needs readResultCount to have stored a set first.
 * showLoadError turns a failure intent into a toast.
 */
package com.solrovia.playfi.pandora.ui.genres;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.viewmodels.BrowseGenresViewModel;
import com.solrovia.playfi.services.pandora.CategoryResultSet;
import com.solrovia.playfi.services.pandora.GenreCategory;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that will handle all functionality related to browsing genre categories on Pandora.
 */
public class BrowseGenresFragment extends AbstractListFragment {

    @Override
    protected Object getResultSet() {
        return ((BrowseGenresViewModel) viewModel).categoryResultSet;
    }

    @Override
    protected int readResultCount(Intent intent) {
        // The count stays 0 when the extra is missing, is of another type, or holds a null
        // category array; when the extra is missing or of another type, the view model field keeps
        // its earlier value.
        int count = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof CategoryResultSet) {
            // Storing the set on the view model is what lets getResultSet and getItems2 reach it
            // later, since neither reads the intent.
            CategoryResultSet categories = (CategoryResultSet) intent.getSerializableExtra("ResultSet");
            ((BrowseGenresViewModel) viewModel).categoryResultSet = categories;
            if (categories.getCategories() != null) {
                count = categories.getCategories().length;
            }
        }
        return count;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseGenresViewModel.class;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Browse_Genres);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast straight to TextView, so generic_emptyview_text must have a
        // TextView as its root element.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Content_Found);
        return emptyView;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int index, int count) {
        // Index and count are ignored because one task loads the whole category list, which is why
        // its success broadcast sets NoMoreData to true.
        return new LoadGenresTask();
    }

    @Override
    protected void showLoadError(Intent intent) {
        // If the intent extras contain the enum, then display the pandora error string with a toast, if not just show a generic Load Failure
        // toast.
        if (intent == null || !intent.hasExtra("com.solrovia.playfi.pandora.extra.error_code_enum") || intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum") == null) {
            Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        } else {
            // Obtain the result from the intent extras
            PandoraResult result = (PandoraResult) intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum");

            // Show a toast with the string corresponding to the error encountered when attempting to load the genres
            Toast.makeText(getHostContext(), PandoraErrorMessages.MESSAGES.get(result.getCode()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Only the row's display text is sent, under the same genre_name extra key that
        // GenreStationsFragment reads from its arguments to fetch that genre's stations.
        Intent middleIntent = new Intent("com.solrovia.playfi.pandora.browse_genres_fragment");
        middleIntent.putExtra("com.solrovia.playfi.pandora.extra.genre_name", item.getText());
        getBroadcastManager().sendBroadcast(middleIntent);
    }

    @Override
    protected List<ListItem> getItems2(Object resultSet) {
        // The resultSet parameter is not used; the check reads the view model field, and a null
        // field fails instanceof, so this throws if no set has been stored yet.
        if (!(((BrowseGenresViewModel) viewModel).categoryResultSet instanceof CategoryResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than CategoryResultSet");
        }

        List<ListItem> itemList = new ArrayList<ListItem>();

        CategoryResultSet categoryResults = ((BrowseGenresViewModel) viewModel).categoryResultSet;

        if (categoryResults.getCategories() != null && categoryResults.getCategories().length > 0) {
            // Add all categories to item list
            for (GenreCategory category : categoryResults.getCategories()) {
                // Null entries are skipped, so the list can be shorter than the count
                // readResultCount reported.
                if (category != null) {
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                    item.setText((CharSequence) category.getName());
                    int count = category.getStations().length;
                    // The count both selects the plural form and fills the number, so 1 gives the
                    // singular string and 12 gives the plural string showing 12.
                    item.setSubText(getResources().getQuantityString(R.plurals.Pandora_Stations, count, count));
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    protected int getSortMode() {
        return 0;
    }

    @Override
    protected boolean showsHeader() {
        return true;
    }

    protected int getFooterViewId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected void restoreState(Bundle savedState, String objectId) {
    }

    @Override
    protected void saveState(Bundle outState, String objectId) {
    }

    @Override
    protected String getFailureAction() {
        // LoadGenresTask broadcasts on this action and on the success action below, so changing
        // either string changes which receivers get the load result.
        return "com.solrovia.playfi.pandora.browse_genres_result_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.pandora.browse_genres_result_success";
    }

    @Override
    protected String getFragmentTag() {
        return "PandoraBrowseGenresFragment";
    }

    /**
     * Task to load the full list of genre categories to be displayed on this fragment.
     */
    private class LoadGenresTask extends BackgroundTask<Void, Void, PandoraResult> {
        /**
         * The ResultSet containing the genre categories.
         */
        private CategoryResultSet resultSet;

        /**
         * A PandoraException becomes its own result code; otherwise SUCCESS is returned even if
         * getGenreCategories gave back null.
         */
        @Override
        protected PandoraResult doInBackground(Void... params) {
            try {
                // Attempt to load the full list of genre categories to be displayed on this fragment.
                resultSet = UserSettings.getInstance().getGenreCategories();
            } catch (PandoraException e) {
                return e.getResult();
            }

            return PandoraResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(PandoraResult result) {
            // With SUCCESS but a null result set, control reaches the last branch, so the failure
            // broadcast then carries SUCCESS as its code.
            if (result == PandoraResult.SUCCESS && resultSet != null) {
                Intent middleIntent = new Intent();
                middleIntent.setAction(getSuccessAction());
                middleIntent.putExtra("ResultSet", resultSet);
                middleIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(middleIntent);
            } else if (result == PandoraResult.CONNECTION_TIMEOUT || result == PandoraResult.LICENSING_RESTRICTIONS || result == PandoraResult.ERROR_DEVICE_DISABLED || result == PandoraResult.MAINTENANCE_MODE) {
                // These four codes go to ErrorNotifier with the current user and no failure
                // broadcast is sent, so showLoadError never sees them.
                ErrorNotifier.getInstance().handleError(result, UserSettings.getInstance().getCurrentUser());
            } else {
                Intent middleIntent = new Intent();
                middleIntent.setAction(getFailureAction());
                // The enum is put under the key showLoadError checks, and showLoadError maps its
                // code through PandoraErrorMessages to the toast text.
                middleIntent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(middleIntent);
            }
        }
    }
}
