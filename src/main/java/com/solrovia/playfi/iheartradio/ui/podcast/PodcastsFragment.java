/*
 * Shows the iHeartRadio podcast categories as a text list and lets the user open one.
 * LoadPodcastsTask fetches the whole category set from the IHeartRadioManager2 singleton off the
 * main thread, then broadcasts a success or failure intent through the result handler. On success,
 * storeResultSet saves the received set into the shared ForYouViewModel, and getItems2 turns that
 * stored set into list rows. A row tap broadcasts the category's id and name under the
 * podcast-contents action. The manager field is set in onAttach, so it must run before any load
 * task starts.
 */
package com.solrovia.playfi.iheartradio.ui.podcast;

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
import com.solrovia.playfi.sdk.iheartradio.Category;
import com.solrovia.playfi.sdk.iheartradio.CategoryDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PodcastsFragment is used to display all the podcast categories
 */
public class PodcastsFragment extends AbstractListFragment
{
    /**
     * Assigned in onAttach and read by LoadPodcastsTask; it stays null until the fragment is
     * attached.
     */
    private IHeartRadioManager2 iHeartRadio;

    @Override
    protected Object getDataSet()
    {
        // The cast assumes viewModel is the ForYouViewModel named by getViewModelClass, and the
        // data set is read from there, not from a field of this fragment.
        return ((ForYouViewModel)viewModel).categoryDataSet;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass()
    {
        return ForYouViewModel.class;
    }

    @Override
    protected CharSequence getTitle()
    {
        return getActivity().getResources().getString(R.string.IHeartRadio_Podcasts);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected Drawable getHomeIcon() {
        return ApplicationSingleton.createHomeIcon(getContext(),
                ApplicationSingleton.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small),
                R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected void onSaveState(Bundle outState, String intentAction)
    {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String intentAction)
    {
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View v, int position, long id, ListItem listItem)
    {
        ListItem item = getItemAt(position);
        // Only rows built by getItems2 carry a Category tag, so this guard stops a null row or any
        // other row from sending a broadcast.
        if (item != null && item.getTag() instanceof Category)
        {
            Category category = (Category) item.getTag();
            Intent intent = new Intent();
            // The receiver of the contents action gets both the id and the display name, so it
            // does not have to look the category up again.
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.category_id", category.getCategoryId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.category_name", category.getName());
            intent.setAction("com.solrovia.playfi.iheartradio.podcasts_contents_fragment");
            getResultHandler().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int position, int count)
    {
        // Position and count are ignored because each task fetches the full category set in one
        // call.
        return new LoadPodcastsTask();
    }

    @Override
    protected int getPageSize()
    {
        return 20;
    }

    @Override
    protected int getDefaultIndex()
    {
        // Returns a string resource id rather than a list index.
        return R.string.Rdio_No_More_Data;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fetching the singleton here makes it available before the base class can create a load
        // task.
        iHeartRadio = IHeartRadioManager2.getInstance();
    }

    @Override
    protected void sendLoadFailure(Intent intent)
    {
        intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getResultHandler().sendBroadcast(intent);
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet)
    {
        ArrayList<ListItem> listItems = new ArrayList<>();
        // A null data set or one of another type yields an empty list, and null array entries are
        // skipped, so the adapter never receives a row without a Category tag.
        if (dataSet instanceof CategoryDataSet)
        {
            Category[] categories = ((CategoryDataSet) dataSet).getCategories();
            if (categories != null)
            {
                for (Category category : categories)
                {
                    if (category != null)
                    {
                        String name = category.getName();

                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                        item.setText(name);
                        item.setTag(category);

                        listItems.add(item);
                    }
                }
            }
        }
        return listItems;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater)
    {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        ((TextView) emptyView).setText(R.string.Rhapsody_No_Stations_Found);

        return emptyView;
    }


    @Override
    protected boolean isPaged()
    {
        return true;
    }

    @Override
    protected int storeResultSet(Intent intent)
    {
        // Appends the new batch after the categories already held in a fresh CategoryDataSet
        // instead of changing the old one; with 20 stored and 5 received, the stored set holds 25
        // and 5 is returned.
        CategoryDataSet result = (CategoryDataSet) intent.getSerializableExtra("ResultSet");
        //merge items with the original categories that are already loaded into CategoryDataSet
        if (((ForYouViewModel)viewModel).categoryDataSet != null)
        {

            CategoryDataSet categoryDataSet = new CategoryDataSet();
            Category[] mergeCategories = ArrayUtils.addAll( ((ForYouViewModel) viewModel).categoryDataSet.getCategories(), result.getCategories());
            categoryDataSet.setCategories(mergeCategories);
            ((ForYouViewModel)viewModel).categoryDataSet = categoryDataSet;
        }
        else
        {
            ((ForYouViewModel)viewModel).categoryDataSet = result;
        }

        Category[] categories = result.getCategories();
        // Only the size of the new batch is returned, and a null array counts as 0.
        return categories != null ? categories.length : 0;
    }

    @Override
    protected String getFailureAction()
    {
        return "com.solrovia.playfi.iheartradio.podcasts_fail";
    }

    @Override
    protected String getSuccessAction()
    {
        return "com.solrovia.playfi.iheartradio.podcasts_success";
    }

    @Override
    protected String getLogTag()
    {
        return "IHeartRadioPodcastsFragment";
    }

    /**
     * Runs the category fetch in doInBackground and reports the outcome from onPostExecute,
     * passing data between the two through its fields.
     */
    private class LoadPodcastsTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode>
    {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the fetch
         * throws.
         */
        private CategoryDataSet result;
        /**
         * Filled only when the fetch throws, so on success it stays null.
         */
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        public LoadPodcastsTask()
        {
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... voids)
        {
            try
            {
                result = iHeartRadio.getCategoryDataSet();
            }
            catch (IHeartRadioException e)
            {
                errors = e.getErrors();
                // The exception's error enum becomes the task result, so onPostExecute takes the
                // failure branch for any non-SUCCESS code.
                return e.getIHeartRadioErrorEnum();
            }
            return IHeartRadioErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {
            if (errorCode == IHeartRadioErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                // Always true, because the single fetch has already returned every category.
                intent.putExtra("NoMoreData", true);
                getResultHandler().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                // The failure intent carries both the error code and the raw error array from the
                // exception, which may be null.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
                getResultHandler().sendBroadcast(intent);
            }
        }
    }
}
