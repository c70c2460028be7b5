/*
 * Shows a list of SiriusXM categories of a kind the subclass picks, either genres or the category
 * root, and opens a shows list when a row is tapped. createLoadTask starts a LoadCategoriesTask,
 * which fetches the data set off the main thread and broadcasts it under the subclass's success or
 * failure action. handleResult stores the set in the shared SiriusXmChannelsState view model, and
 * buildListItems turns that stored object into rows. The broadcaster is captured in onAttach and
 * handed to each task, so loads must start after attach.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * View that displays a list of categories.
 */
public abstract class AbstractCategoryFragment extends AbstractListFragment {

    /**
     * Captured in onAttach and null until then. createLoadTask and onItemClick both use this field
     * rather than fetching a fresh broadcaster.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;

    /**
     * Reports its single fetch only through a local broadcast, never back to the fragment, so it
     * holds no fragment reference. The actions and broadcaster are passed in at construction.
     */
    private static class LoadCategoriesTask extends BackgroundTask2<Void, Void, SiriusXMException> {
        private CategoryDataSet result;
        private boolean genre;
        private final String successAction;
        private final String failureAction;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;

        public LoadCategoriesTask(boolean genre, String successAction, String failureAction, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster) {
            this.genre = genre;
            this.successAction = successAction;
            this.failureAction = failureAction;
            this.broadcaster = broadcaster;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                // True picks the genre categories call and false the category root. Nothing else
                // in the fetch differs.
                if (genre) {
                    result = SiriusXmManager.getInstance().getGenreCategories();
                } else {
                    result = SiriusXmManager.getInstance().getCategoriesRoot();
                }
            } catch (SiriusXMException e) {
                return e;
            }

            return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException e) {
            // The data set travels under ResultSet, which handleResult reads back. NoMoreData is
            // always true because the whole set comes from one call.
            Intent result = new Intent();
            if (e.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                result.setAction(successAction);
                result.putExtra("ResultSet", this.result);
                result.putExtra("NoMoreData", true);
            } else {
                result.setAction(failureAction);
                result.putExtra("com.solrovia.playfi.siriusxm.extra.exception", e);
            }
            broadcaster.sendBroadcast(result);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }

    @Override
    protected Object createStateObject() {
        // Relies on getViewModelClass naming SiriusXmChannelsState; any other view model type
        // makes this cast throw ClassCastException.
        return ((SiriusXmChannelsState) viewModel).categories;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getString(R.string.No_Content_Found));
        return emptyView;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        // Offset and page size are ignored, so each call fetches the full category set again.
        return new LoadCategoriesTask(isGenreList(), getSuccessAction(), getFailureAction(), broadcaster);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SiriusXmChannelsState.class;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcaster = getBroadcaster();
    }

    @Override
    protected void broadcastLoadFailure(Intent loadTaskResult) {
        // Only the action of the given intent is replaced, so its extras, such as the exception,
        // are kept. The intent goes out under one shared failure action whichever subclass failed.
        loadTaskResult.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcaster().sendBroadcast(loadTaskResult);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Null rows and rows whose data is not a Category are ignored. The key, not the display
        // name, identifies the category in the broadcast.
        if (listItem != null && listItem.getData() instanceof Category) {
            Category category = (Category) listItem.getData();
            Bundle arguments = new Bundle();
            arguments.putString("com.solrovia.playfi.siriusxm.category_name", category.getName());
            arguments.putString("com.solrovia.playfi.siriusxm.category_key", category.getKey());
            arguments.putBoolean("com.solrovia.playfi.siriusxm.is_genre", isGenreList());
            arguments.putBoolean("com.solrovia.playfi.siriusxm.is_channel", isChannelList());
            Intent newFragment = new Intent();
            newFragment.putExtras(arguments);
            newFragment.setAction("com.solrovia.playfi.siriusxm.category_shows_fragment");
            // The tap leaves this fragment as a local broadcast with the category_shows_fragment
            // action, carrying the extras built above.
            broadcaster.sendBroadcast(newFragment);
        }
    }

    @Override
    protected List<ListItem> buildListItems(Object categories) {
        List<ListItem> listItems = new ArrayList<>();

        if (categories instanceof CategoryDataSet) {
            CategoryDataSet categoryDataSet = (CategoryDataSet) categories;
            // A null or empty category array yields an empty list rather than an error.
            if (categoryDataSet.getCategories() != null && categoryDataSet.getCategories().length > 0) {
                for (Category category : categoryDataSet.getCategories()) {
                    ListItem listItem;
                    // Genre rows are title-only. Other rows add a subtitle whose plural form and
                    // number both come from the on-demand show count, which is passed twice: once
                    // to pick the form and once as the format argument.
                    if (isGenreList()) {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    } else {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                        listItem.setSubtitle(getResources().getQuantityString(
                                R.plurals.SiriusXm_Shows, category.getAodShowCount(), category.getAodShowCount()));
                    }
                    listItem.setTitle((CharSequence) category.getName());
                    listItem.setData(category);
                    // Genre lists leave out the preset categories
                    if (!isGenreList() || !isPresetCategory(category.getName())) {
                        listItems.add(listItem);
                    }
                }
            }
        }

        return listItems;
    }

    @Override
    protected int handleResult(Intent resultIntent) {
        // Anything other than a CategoryDataSet under ResultSet, including a missing extra, leaves
        // the stored categories untouched. The return is 0 on every path.
        if (resultIntent.getSerializableExtra("ResultSet") instanceof CategoryDataSet) {
            ((SiriusXmChannelsState) viewModel).categories = (CategoryDataSet) resultIntent.getSerializableExtra("ResultSet");
        }

        return 0;
    }

    @Override
    protected int getPageSize() {
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getFragmentName() {
        return "SiriusXmAbsCategoryFragment";
    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }

    /**
     * Only written into the click extras; it changes nothing in loading or display.
     */
    protected abstract boolean isChannelList();

    /**
     * Drives three choices: which fetch the task makes, which row layout is used, and whether
     * preset categories are filtered out.
     */
    protected abstract boolean isGenreList();

    /**
     * Matches by exact, case-sensitive equality against a fixed list rebuilt on each call. A null
     * name matches nothing.
     */
    private boolean isPresetCategory(String name) {
        List<String> presetCategories = new ArrayList<>();
        presetCategories.add("The 50s & 60s Decades");
        presetCategories.add("The 70s Decade");
        presetCategories.add("The 80s Decade");
        presetCategories.add("The 90s Decade");
        presetCategories.add("The 00s Decade");
        presetCategories.add("Today's Hits");
        presetCategories.add("New Music Discovery");
        presetCategories.add("Cool Down");

        return presetCategories.contains(name);
    }
}
