/*
 * Loads categories from KKBox page by page and lists them, with the layout and tap target chosen
 * by the subclass's getCategoryType. A CategoryLoadTask calls fetchCategories and broadcasts the
 * page with a NoMoreData flag, or the error. handleLoadResult appends that page to the
 * categoryDataSet in the KKBoxTrackState view model. For TYPE_NEW_RELEASE_CATEGORY the rows are
 * text only under a "New Hits" section header, and a tap opens category albums. Every other type
 * shows artwork, and a tap opens a featured playlist.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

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
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.Category;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list fragment that loads and shows pages of categories.
 */
public abstract class CategoryListFragment extends AbstractListFragment {

    /**
     * Assigned in onAttach from KKBoxManager.getInstance(); null until then.
     */
    protected KKBoxManager kkboxManager;

    /**
     * Called from CategoryLoadTask.doInBackground. A KKBoxException is printed and turned into the
     * failure broadcast.
     */
    protected abstract CategoryDataSet fetchCategories(final int pageSize, final int pageOffset) throws KKBoxException;

    @Override
    protected Object getListData() {
        return getCategoryDataSet();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxTrackState.class;
    }

    /**
     * Null until the first page has been merged.
     */
    private CategoryDataSet getCategoryDataSet() {
        return ((KKBoxTrackState) viewModel).categoryDataSet;
    }

    private void setCategoryDataSet(final CategoryDataSet dataSet) {
        ((KKBoxTrackState) viewModel).categoryDataSet = dataSet;
    }

    /**
     * Read in getItems2 and onItemClicked; it decides the row layout, the section header and the
     * broadcast action.
     */
    protected abstract KKBoxPlayRequest.CategoryType getCategoryType();

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    protected abstract int getEmptyMessageResId();

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast requires the inflated root to be a TextView showing the subclass's message.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyViewText = (TextView) emptyView;
        emptyViewText.setText(getEmptyMessageResId());

        return emptyView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        kkboxManager = KKBoxManager.getInstance();
    }

    @Override
    protected int getHighlightedPosition() {
        return -1;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int pageSize, int pageOffset) {
        // CategoryLoadTask's constructor names its first parameter pageOffSet, and doInBackground
        // passes that field first to fetchCategories. So pageSize here still arrives as
        // fetchCategories' pageSize.
        return new CategoryLoadTask(pageSize, pageOffset);
    }

    /**
     * Nothing is restored from the bundle; the categories stay in the view model.
     */
    @Override
    protected void restoreState(Bundle bundle, String errorCode) {
    }

    @Override
    protected void saveState(Bundle bundle, String errorCode) {
    }

    @Override
    protected void handleLoadFailure(Intent intent) {
        // Keeps the incoming intent's extras and only retargets its action to load_failed.
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int getPageSize() {
        // Twenty categories per request.
        return 20;
    }

    @Override
    protected List<ListItem> getItems2(final Object dataSet) {
        List<ListItem> listItems = new ArrayList<>();

        // The header row is added before any category and even when dataSet is null. It carries no
        // data, so onItemClicked ignores taps on it.
        if (getCategoryType() == KKBoxPlayRequest.CategoryType.TYPE_NEW_RELEASE_CATEGORY) {
            ListItem sectionHeader = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            sectionHeader.setText((CharSequence) getString(R.string.New_Hits));
            listItems.add(sectionHeader);
        }

        if (dataSet != null) {
            Category[] categories = ((CategoryDataSet) dataSet).getCategories();
            int length = (categories != null) ? categories.length : 0;
            if (length > 0) {
                for (Category category : categories) {
                    String id = category.getId();
                    String categoryTitle = category.getTitle();

                    ListItem listItem;

                    // New-release rows get no image URL. Other types load the small artwork and
                    // log its URL.
                    if (getCategoryType() == KKBoxPlayRequest.CategoryType.TYPE_NEW_RELEASE_CATEGORY) {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    } else {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                        String url = ImageUtility.getImageUrl(category.getImages(), ImageSize.SMALL);
                        listItem.setImageUrl(url);
                        AppLog.debug(logTag, " Category id = " + id + " \t CategoryImageURl = " + url);
                    }

                    listItem.setText((CharSequence) categoryTitle);
                    // Each category row stores its Category, which onItemClicked casts back.
                    listItem.setData(category);

                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        int numDownloaded = 0;

        // Reads the page that CategoryLoadTask.onPostExecute stored under "ResultSet".
        CategoryDataSet dataSet = (CategoryDataSet) intent.getSerializableExtra("ResultSet");

        if (dataSet == null) {
            return numDownloaded;
        }

        // The merge runs first, but the value returned below counts only this page's categories.
        mergeCategoryDataSet(dataSet);

        Category[] categories = dataSet.getCategories();

        if (categories != null) {
            numDownloaded = categories.length;
        }

        return numDownloaded;
    }

    /**
     * Appends the new page after the stored categories, taking paging and summary from the new
     * page alone. For example, 20 stored plus 5 new gives 25 entries with the second page's
     * summary.
     */
    private void mergeCategoryDataSet(final CategoryDataSet dataSet) {
        if (getCategoryDataSet() != null) {
            CategoryDataSet mergedDataSet = new CategoryDataSet();
            Category[] categories = (Category[]) org.apache.commons.lang3.ArrayUtils.addAll(getCategoryDataSet().getCategories(), dataSet.getCategories());
            mergedDataSet.setCategories(categories);
            mergedDataSet.setPaging(dataSet.getPaging());
            mergedDataSet.setSummary(dataSet.getSummary());
            setCategoryDataSet(mergedDataSet);
        } else {
            setCategoryDataSet(dataSet);
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int i, long l, final ListItem listItem) {
        if (listItem != null && listItem.getData() != null) {
            Category selectedCategory = (Category) listItem.getData();

            Intent intent = new Intent();
            // New-release categories go to the category-albums screen action. All other types go
            // to the featured-playlist action, both carrying the Category extra.
            if (getCategoryType() == KKBoxPlayRequest.CategoryType.TYPE_NEW_RELEASE_CATEGORY) {
                intent.setAction("com.solrovia.playfi.kkbox.category_albums_fragment");
            } else {
                intent.setAction("com.solrovia.playfi.kkbox.featured_playlist");
            }
            intent.putExtra("com.solrovia.playfi.kkbox.extra.category", selectedCategory);
            getBroadcastManager().sendBroadcast(intent);
        }

    }

    private class CategoryLoadTask extends BackgroundTask<Void, Void, KKBoxErrorCode> {
        private int offset;
        private final int limit;
        private CategoryDataSet dataSet;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        public CategoryLoadTask(int pageOffSet, int pageSize) {
            this.offset = pageOffSet;
            this.limit = pageSize;
        }

        @Override
        protected KKBoxErrorCode doInBackground(Void... params) {
            KKBoxErrorCode errorCode = KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                // On success dataSet holds the page. On KKBoxException it stays null and the error
                // code and Error are kept for onPostExecute.
                dataSet = fetchCategories(offset, limit);
            } catch (KKBoxException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
                error = e.getError();

            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(KKBoxErrorCode errorCode) {
            if (errorCode == KKBoxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                Intent dataAvailableIntent = new Intent();
                dataAvailableIntent.setAction(getDataAvailableAction());
                dataAvailableIntent.putExtra("ResultSet", dataSet);

                int numResultsDownLoaded = 0;
                if (dataSet != null && dataSet.getCategories() != null) {
                    numResultsDownLoaded = dataSet.getCategories().length;
                }

                // True when the page is empty, the summary total is 0, or the page's offset plus
                // its count equals the total. For example, offset 0 with 12 categories and a total
                // of 12 gives true.
                dataAvailableIntent.putExtra("NoMoreData", (numResultsDownLoaded == 0) || (dataSet.getSummary().getTotal() == 0) || (numResultsDownLoaded + dataSet.getPaging().getOffset() == dataSet.getSummary().getTotal()));

                getBroadcastManager().sendBroadcast(dataAvailableIntent);
            } else {
                Intent loadFailedIntent = new Intent();
                loadFailedIntent.setAction(getLoadFailedAction());
                loadFailedIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                loadFailedIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                // The failure broadcast uses the two error extra keys shared with the album and
                // artist lists.
                getBroadcastManager().sendBroadcast(loadFailedIntent);
            }
        }
    }

}
