/*
 * Lists Radio.com categories as plain text rows and grows that list one page of 20 at a time. The
 * fragment supplies the view-model class, the worker task class and the task's inputs: the
 * RadioDotComManager from getTaskParam and a PlaybackControls from getTaskArgument.
 * AsyncCategoryLoaderTask fetches a page in runInBackground and broadcasts it from onFinished
 * under its success or failure action. Pages that come back through handleLoadResult or
 * onIncrementalLoadSuccess are appended by mergeCategories to the CategoryDataSet held in
 * RadioDotComViewModel, which getLoadedData and getItems2 read for display. onAttach has to run
 * first, since it creates the PlaybackControls and the manager references the other methods use.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.radiodotcom.ui.viewmodel.RadioDotComViewModel;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.radiodotcom.models.Category;
import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ServiceBoundListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that lists Radio.com categories and loads further pages of them on demand.
 */
abstract public class AbsCategoryFragment extends ServiceBoundListFragment implements AsyncTaskExecutorService.IncrementalLoadListener {
    /**
     * Created fresh in each onAttach and returned by getTaskArgument, so getTaskArgument returns
     * null until the fragment has attached.
     */
    private PlaybackControls mPlaybackControls;
    /** The next page to load (from 1) and whether the last page was a full one. */
    private int mPageNumber;
    private boolean mHasMoreData;

    /**
     * These singletons are fetched in onAttach and stay null before the fragment attaches.
     */
    protected PlayerManager mPlayerManager;
    protected ApplicationSingleton mApplicationSingleton;
    protected RadioDotComManager mRadioDotComManager;

    @Override
    protected Object getTaskParam() { return RadioDotComManager.getInstance(); }

    @Override
    protected Object getTaskArgument() {
        return mPlaybackControls;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Rows whose data is not a Category are ignored, so tapping them sends nothing.
        if(listItem.getData() instanceof Category) {
            Category categories = (Category) listItem.getData();
            Intent i = new Intent();
            // The id and name travel as extras on a local broadcast with the category podcast
            // action, and a receiver has to read these exact extra keys.
            i.putExtra("com.solrovia.playfi.radiodotcom.extra.category_id", categories.getID());
            i.putExtra("com.solrovia.playfi.radiodotcom.extra.category_name", categories.getName());
            i.setAction("com.solrovia.playfi.radio.category_podcast_Fragment");
            getBroadcaster().sendBroadcast(i);
        }
    }

    @Override
    protected void prepareFailureIntent(Intent failureIntent) {
        // Sets the shared Radio.com load-failure action and broadcasts at once, so the intent goes
        // out with whatever extras it already carries.
        failureIntent.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcaster().sendBroadcast(failureIntent);
    }

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        return AsyncCategoryLoaderTask.class;
    }

    @Override
    protected Object getLoadedData() {
        // Reads the same view-model field as getCategories, so it returns whatever the merges have
        // built up, or null before the first page arrives.
        return ((RadioDotComViewModel) viewModel).categories;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RadioDotComViewModel.class;
    }

    @Override
    protected List<ListItem> getItems2(Object param) {
        // Builds one text row per non-null Category, titled with its name and carrying the
        // Category as data so onItemClick can read it back. A null param or a null array gives an
        // empty list. For example, an array of [A, null, B] yields two rows, A then B.
        ArrayList<ListItem> mListItems = new ArrayList<>();
        if(param != null) {
            Category[] categories = ((CategoryDataSet) param).getCategory();
            int catLength = categories != null ? categories.length : 0;
            for (int i = 0; i < catLength; i++) {
                if (categories[i] != null) {
                    Category category = categories[i];
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    item.setTitle((CharSequence) category.getName());
                    item.setData(category);
                    mListItems.add(item);
                }
            }
        }
        return mListItems;
    }

    /**
     * Appends a new page to the stored set by wrapping the joined array in a fresh
     * CategoryDataSet, so existing entries keep their order and the new page follows them. A null
     * page is ignored. With 20 stored and 13 new, the stored set ends up holding 33. When either
     * array is null, ArrayUtils.addAll returns a copy of the other one.
     */
    private void mergeCategories(CategoryDataSet dataSet) {
        if(dataSet != null) {
            if(getCategories() != null) {
                CategoryDataSet combinedCategory = new CategoryDataSet();
                Category[] combinedCategories = (Category[]) org.apache.commons.lang3.ArrayUtils.addAll(getCategories().getCategory(), dataSet.getCategory());
                combinedCategory.setCategory(combinedCategories);
                setCategories(combinedCategory);
            } else {
                setCategories(dataSet);
            }
        }
    }

    protected CategoryDataSet getCategories() {
        // The cast matches the class returned by getViewModelClass.
        return ((RadioDotComViewModel) viewModel).categories;
    }

    protected void setCategories(CategoryDataSet categories) {
        ((RadioDotComViewModel) viewModel).categories = categories;
    }

    protected int getEmptyMessageId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent. The layout's root has to be a TextView, because it is cast
        // directly and given the empty-message string.
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) v;
        textView.setText(getEmptyMessageId());
        return v;
    }

    @Override
    public void onAttach(Context activity) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(activity);
        mPlayerManager = PlayerManager.getInstance();
        mApplicationSingleton = ApplicationSingleton.getInstance();
        mRadioDotComManager = RadioDotComManager.getInstance();
        mPlaybackControls = new PlaybackControls();
        // Each attach starts over at page 1 with new PlaybackControls, while the categories
        // already stored in the view model are left as they are.
        mPageNumber = 1;
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState, String appId) {
        // Intentionally left blank
    }

    @Override
    protected void onSaveExtras(Bundle outState, String appId) {
        // Intentionally left blank
    }

    @Override
    protected int getHeaderResId() {
        // Returns -1 in place of a layout resource id.
        return -1;
    }

    @Override
    public boolean onIncrementalLoadFailure(String s, Intent intent) {
        AppLog.info(getLogTag(), "onIncrementalLoadFailure");
        // Only logs, and returns true for every failure.
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String s, Object o, Intent intent, boolean b) {
        AppLog.info(getLogTag(), "onIncrementalLoadSuccess");
        // Returns how many items the page held. It returns 0 when the object is not a
        // CategoryDataSet or has no array, and then nothing is merged and the page counter stays
        // put. A page of 20 advances the counter and sets mHasMoreData to true. A page of 13 sets
        // it to false.
        int result = 0;

        if (o instanceof CategoryDataSet) {
            CategoryDataSet response = (CategoryDataSet) o;
            if (response.getCategory() != null) {
                result = response.getCategory().length;
                mergeCategories(response);
                mPageNumber++;
                // A full page means more may follow
                mHasMoreData = response.getCategory().length % 20 == 0;
            }
        }

        return result;
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        // Reads the page under the "ResultSet" key that the task's onFinished writes. A missing
        // extra yields null, which mergeCategories ignores, and 1 is returned in either case.
        CategoryDataSet categories = (CategoryDataSet) intent.getSerializableExtra("ResultSet");

        mergeCategories(categories);

        return 1;
    }

    @Override
    public void onIncrementalLoadCanceled(String s) {
        AppLog.info(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected int getPageSize() {
        // This 20 matches the literal 20 used for the full-page test in onIncrementalLoadSuccess
        // and onFinished, so changing only one of them makes them disagree.
        return 20;
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return this;
    }

    /**
     * Worker task that loads one page of categories and broadcasts the result or the error.
     */
    public static class AsyncCategoryLoaderTask extends BackgroundTask<Void, Void, RadioDotComResult> implements WidgetCallback {
        /**
         * Given a starting value in the constructor and replaced by whatever onItemSelected
         * receives.
         */
        private RadioDotComManager mRadioDotComManager;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcaster;
        private CategoryDataSet mResult;
        private String mSuccessAction;
        private String mFailureAction;
        /**
         * Start offset and item count for the request, set through onCountChanged and
         * onItemIdChanged. Both stay 0 until they are set.
         */
        private int mStartIndex;
        private int mNumberOfItems;
        private com.solrovia.playfi.sdk.radiodotcom.models.Error mError;
        private PlaybackControls mPlaybackControls;

        public AsyncCategoryLoaderTask() {
            mRadioDotComManager = RadioDotComManager.getInstance();
        }

        @Override
        public void onItemIdChanged(int itemId) {
            // Stores the number of items to request, which runInBackground passes as the first
            // argument of getCategories.
            mNumberOfItems = itemId;
        }

        @Override
        public void onCountChanged(int count) {
            // Stores the start index, which runInBackground passes as the second argument of
            // getCategories.
            mStartIndex = count;
        }

        @Override
        public void onItemSelected(Object o) {
            mRadioDotComManager = (RadioDotComManager) o;
        }

        @Override
        public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcaster) {
            mLocalBroadcaster = localBroadcaster;
        }

        @Override
        public void onTitleChanged(String s) {
            // The failure action is stored here and the success action in onMessageChanged, and
            // onFinished picks between them by result.
            mFailureAction = s;
        }

        @Override
        public void onMessageChanged(String s) {
            mSuccessAction = s;
        }

        @Override
        public void onDataChanged(Object o) {
            mPlaybackControls = (PlaybackControls) o;
        }

        @Override
        protected RadioDotComResult runInBackground(Void... params) {
            RadioDotComResult result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                // On success mResult holds the page. On a RadioDotComException the error enum
                // becomes the result and the first error is kept for onFinished, while mResult is
                // left unchanged. Exceptions of other types are not caught here.
                mResult = mRadioDotComManager.getCategories(mNumberOfItems, mStartIndex);
            } catch (RadioDotComException ex) {
                result = ex.getErrorEnum();
                mError = ex.getFirstError();
            }
            return result;
        }

        @Override
        protected void onFinished(RadioDotComResult result) {
            Intent intent = new Intent();
            if (result == RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(mSuccessAction);
                intent.putExtra("ResultSet", mResult);
                // Position and shuffle are read from the PlaybackControls, so onDataChanged has to
                // have been called before the task finishes.
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", mPlaybackControls.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", mPlaybackControls.isShuffle());
                int catLength = (mResult.getCategory() != null) ? mResult.getCategory().length : 0;
                // NoMoreData is true when the page is short or empty: 20 items give false, 7 give
                // true and 0 give true.
                boolean hasError = (mResult != null && mResult.getCategory() != null &&
                        mResult.getCategory().length < 20) || catLength == 0;
                intent.putExtra("NoMoreData", hasError);
            } else {
                // The failure intent carries both the first error object and the result enum.
                intent.setAction(mFailureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", mError);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", result);
            }
            // Both branches broadcast through the manager set by onEventReceived.
            mLocalBroadcaster.sendBroadcast(intent);
        }
    }
}
