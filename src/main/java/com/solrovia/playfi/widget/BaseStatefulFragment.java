package com.solrovia.playfi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

import java.util.List;

/**
 * Base of the list screens: loads its data page by page with a background task, which
 * broadcasts the success action (extras "NoMoreData" and the subclass's result) or the fail
 * action; {@link #handleIntent(Intent)} stores the result, {@link #createStateObject()} hands the
 * stored data back (null while nothing is loaded) and {@link #loadAdapter(ListView, Object, boolean)}
 * shows it. Scrolling to the last row loads the next page.
 */
public abstract class BaseStatefulFragment extends DialogFragment {

    /** Tag for logging. */
    public final String logTag = getLogTag();

    /** The log tag under the names that the screens use. */
    public final String TAG = logTag;
    public final String LOG_TAG = logTag;

    /** @return the text of a string resource, styles kept. */
    public final CharSequence f(int resId) {
        return getText(resId);
    }

    /** The {@link ViewModel} of this fragment, if {@link #getViewModelClass()} names one. */
    public ViewModel viewModel;

    /** The running task, null when none runs. */
    BackgroundTask2<Void, Void, ?> task;

    /** Offset of the next page to fetch. */
    protected int offset;

    /** Whether the last page has been loaded. */
    protected boolean noMoreData;

    /** First visible row, kept by the scroll listener. */
    int firstVisibleItem;

    private TaskType taskType = TaskType.TASK_TYPE_UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver receiver;

    private ListView listView;

    private View progressView;

    private Context themedContext;

    /** What handleResult counted for the last success broadcast. */
    private int handledCount = -1;

    protected String getLogTag() {
        return getListLogTag();
    }

    protected String getListLogTag() {
        return getClass().getSimpleName();
    }

    //
    // Hooks of the subclasses
    //

    /** The layout holding the list (@android:id/list) and the loading_progress_bar. */
    protected abstract int getLayoutResId();

    /** Shows the data in the list; post is false on the first load. */
    protected abstract void loadAdapter(ListView view, Object data, boolean post);

    /** The action that the task broadcasts on success. */
    protected String getSuccessAction() {
        return getLoadSuccessAction();
    }

    protected String getLoadSuccessAction() {
        return getPassAction();
    }

    protected String getPassAction() {
        return getSuccessKey();
    }

    protected String getSuccessKey() {
        return getClass().getName() + ".load_success";
    }

    /** The action that the task broadcasts on failure; the screens name it {@link #getFailureAction()}. */
    protected String getFailAction() {
        return getFailureAction();
    }

    /** Creates the task that loads limit items from offset, or null when there is nothing to load. */
    protected BackgroundTask2<Void, Void, ?> createTask(int offset, int limit) {
        return createLoadTask(offset, limit);
    }

    /** Stores the result of a success broadcast, through {@link #handleResult(Intent)}. */
    protected void handleIntent(Intent intent) {
        handledCount = handleResult(intent);
    }

    /** @return the number of items that a success broadcast brought, as handleResult counted them */
    protected int getResultCount(Intent intent) {
        return handledCount;
    }

    /** @return the loaded data, or null while nothing is loaded */
    protected Object createStateObject() {
        return getDataSet();
    }

    /** Writes the loaded data to the saved state. */
    protected void writeResultSet(Bundle bundle, String key) {
        saveState(bundle, key);
    }

    /** Reads the loaded data back from the saved state. */
    protected void readResultSet(Bundle bundle, String key) {
        restoreState(bundle, key);
    }

    /** @return the message shown when loading fails, 0 for none */
    protected int getResourceId() {
        return 0;
    }

    /** @return the result count assumed when a broadcast names none */
    protected int getDefaultResult() {
        return 0;
    }

    //
    // The hooks under the names that the screens override; each default hands on to the next name
    // or does the plain thing.
    //

    /** The tag of this screen in the fragment stack and in the adapters' logs. */
    protected String getFragmentTag() {
        return getTag() != null ? getTag() : getClass().getSimpleName();
    }

    /** The name of this screen in the logs. */
    protected String getFragmentName() {
        return getTagName();
    }

    protected String getTagName() {
        return getScreenName();
    }

    protected String getScreenName() {
        return getFragmentTag();
    }

    protected String getFailureAction() {
        return getLoadFailAction();
    }

    protected String getLoadFailAction() {
        return getLoadFailedAction();
    }

    protected String getLoadFailedAction() {
        return getLoadFailureAction();
    }

    protected String getLoadFailureAction() {
        return getFailureKey();
    }

    protected String getFailureKey() {
        return getSuccessAction() + ".fail";
    }

    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return createLoader(offset, limit);
    }

    protected BackgroundTask2<Void, Void, ?> createLoader(int offset, int limit) {
        return createBackgroundTask(offset, limit);
    }

    protected BackgroundTask2<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return null;
    }

    /** Stores the result of a success broadcast. @return the number of items it brought, -1 if unknown */
    protected int handleResult(Intent intent) {
        return handleLoadResult(intent);
    }

    protected int handleLoadResult(Intent intent) {
        return mergeResults(intent);
    }

    protected int mergeResults(Intent intent) {
        return storeResultSet(intent);
    }

    // More names that the screens give the result hook.

    protected int storeResultSet(Intent intent) {
        return readResultSet(intent);
    }

    protected int readResultSet(Intent intent) {
        return handleResultSet(intent);
    }

    protected int handleResultSet(Intent intent) {
        return extractResultCount(intent);
    }

    protected int extractResultCount(Intent intent) {
        return countResults(intent);
    }

    protected int countResults(Intent intent) {
        return loadResultCount(intent);
    }

    protected int loadResultCount(Intent intent) {
        return processResult(intent);
    }

    protected int processResult(Intent intent) {
        return parseResult(intent);
    }

    protected int parseResult(Intent intent) {
        return readResult(intent);
    }

    protected int readResult(Intent intent) {
        return readResultCount(intent);
    }

    protected int readResultCount(Intent intent) {
        return onResult(intent);
    }

    protected int onResult(Intent intent) {
        return mergeResult(intent);
    }

    protected int mergeResult(Intent intent) {
        return loadResultsFromIntent(intent);
    }

    protected int loadResultsFromIntent(Intent intent) {
        return readResults(intent);
    }

    protected int readResults(Intent intent) {
        return applyLoadedItems(intent);
    }

    protected int applyLoadedItems(Intent intent) {
        return onDataReceived(intent);
    }

    protected int onDataReceived(Intent intent) {
        return loadResults(intent);
    }

    protected int loadResults(Intent intent) {
        return onResultReceived(intent);
    }

    protected int onResultReceived(Intent intent) {
        return mergeResultSet(intent);
    }

    protected int mergeResultSet(Intent intent) {
        return onDataLoaded(intent);
    }

    protected int onDataLoaded(Intent intent) {
        return loadItemsFromIntent(intent);
    }

    protected int loadItemsFromIntent(Intent intent) {
        return setDataFromIntent(intent);
    }

    protected int setDataFromIntent(Intent intent) {
        return restoreFromIntent(intent);
    }

    protected int restoreFromIntent(Intent intent) {
        return processResultSet(intent);
    }

    protected int processResultSet(Intent intent) {
        return processLoadResult(intent);
    }

    protected int processLoadResult(Intent intent) {
        return handleSearchResult(intent);
    }

    protected int handleSearchResult(Intent intent) {
        return handleResultIntent(intent);
    }

    protected int handleResultIntent(Intent intent) {
        return restoreAlbumsFromIntent(intent);
    }

    protected int restoreAlbumsFromIntent(Intent intent) {
        return -1;
    }

    /** Called once loaded data is shown. */
    protected void onDataLoaded(Object data) {
        onDataChanged(data);
    }

    protected void onDataChanged(Object data) {
    }

    /** Called when the task broadcast its failure action. */
    protected void onLoadFailure(Intent intent) {
        onLoadFailed(intent);
    }

    protected void onLoadFailed(Intent intent) {
        sendLoadFailure(intent);
    }

    /** The names that the screens give the failure hook; they tell their activity of the failure. */
    protected void sendLoadFailure(Intent intent) {
        handleLoadFailure(intent);
    }

    protected void handleLoadFailure(Intent intent) {
        showLoadError(intent);
    }

    protected void showLoadError(Intent intent) {
        sendLoadFailed(intent);
    }

    protected void sendLoadFailed(Intent intent) {
        prepareFailureIntent(intent);
    }

    protected void prepareFailureIntent(Intent intent) {
        onLoadError(intent);
    }

    protected void onLoadError(Intent intent) {
        notifyLoadFailure(intent);
    }

    protected void notifyLoadFailure(Intent intent) {
        broadcastLoadFailure(intent);
    }

    /** Shows the failure message. */
    protected void broadcastLoadFailure(Intent intent) {
        AppLog.warn(logTag, getFragmentName() + ": loading failed [" + intent.getAction() + "]");
        int message = getResourceId();
        if (message != 0 && getContext() != null) {
            android.widget.Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
        }
        // A screen with an error layout shows it in place of the empty list.
        int errorLayout = getErrorLayoutId();
        if (errorLayout > 0 && listView != null && listView.getParent() instanceof ViewGroup) {
            View error = LayoutInflater.from(getFragmentContext()).inflate(errorLayout, (ViewGroup) listView.getParent(), false);
            ((ViewGroup) listView.getParent()).addView(error);
            listView.setEmptyView(error);
        }
    }

    /** The layout shown when loading fails and the list is empty, -1 or 0 for none. */
    protected int getErrorLayoutId() {
        return -1;
    }

    protected Object getDataSet() {
        return getData();
    }

    protected Object getData() {
        return getListData();
    }

    protected Object getListData() {
        return getResultSet();
    }

    protected Object getResultSet() {
        return getLoadedData();
    }

    protected Object getLoadedData() {
        return getCachedData();
    }

    protected Object getCachedData() {
        return getCachedResultSet();
    }

    protected Object getCachedResultSet() {
        return getCachedResult();
    }

    protected Object getCachedResult() {
        return getSavedState();
    }

    protected Object getSavedState() {
        return getAdapterData();
    }

    protected Object getAdapterData() {
        return getContentData();
    }

    protected Object getContentData() {
        return getContent();
    }

    protected Object getContent() {
        return getResultSetObject();
    }

    protected Object getResultSetObject() {
        return getResultData();
    }

    protected Object getResultData() {
        return getListDataSet();
    }

    protected Object getListDataSet() {
        return getItems();
    }

    protected Object getItems() {
        return getItemsSource();
    }

    protected Object getItemsSource() {
        return getLoaderData();
    }

    protected Object getLoaderData() {
        return getRetainedData();
    }

    protected Object getRetainedData() {
        return null;
    }

    protected void saveState(Bundle bundle, String key) {
        onSaveState(bundle, key);
    }

    protected void onSaveState(Bundle bundle, String key) {
        onSaveInstanceState(bundle, key);
    }

    protected void onSaveInstanceState(Bundle bundle, String key) {
        onSaveDataSet(bundle, key);
    }

    /** The other names that the screens give the saving hook; each is called. */
    protected void onSaveDataSet(Bundle bundle, String key) {
        saveInstanceState(bundle, key);
        saveData(bundle, key);
        saveListState(bundle, key);
        saveHistory(bundle, key);
        writeState(bundle, key);
        saveZoneState(bundle, key);
        saveDataSet(bundle, key);
        saveLoaderState(bundle, key);
        onSaveMenuState(bundle, key);
        onSaveExtras(bundle, key);
        saveArguments(bundle, key);
        onSaveViewState(bundle, key);
    }

    protected void onSaveViewState(Bundle bundle, String key) {
    }

    protected void saveInstanceState(Bundle bundle, String key) {
    }

    protected void saveData(Bundle bundle, String key) {
    }

    protected void saveListState(Bundle bundle, String key) {
    }

    protected void saveHistory(Bundle bundle, String key) {
    }

    protected void writeState(Bundle bundle, String key) {
    }

    protected void saveZoneState(Bundle bundle, String key) {
    }

    protected void saveDataSet(Bundle bundle, String key) {
    }

    protected void saveLoaderState(Bundle bundle, String key) {
    }

    protected void onSaveMenuState(Bundle bundle, String key) {
    }

    protected void onSaveExtras(Bundle bundle, String key) {
    }

    protected void saveArguments(Bundle bundle, String key) {
        onSaveArguments(bundle, key);
    }

    protected void onSaveArguments(Bundle bundle, String key) {
    }

    protected void restoreState(Bundle bundle, String key) {
        onRestoreState(bundle, key);
    }

    protected void onRestoreState(Bundle bundle, String key) {
        onRestoreInstanceState(bundle, key);
    }

    protected void onRestoreInstanceState(Bundle bundle, String key) {
        onRestoreDataSet(bundle, key);
    }

    /** The other names that the screens give the restoring hook; each is called. */
    protected void onRestoreDataSet(Bundle bundle, String key) {
        restoreInstanceState(bundle, key);
        restoreData(bundle, key);
        restoreListState(bundle, key);
        restoreHistory(bundle, key);
        readState(bundle, key);
        restoreZoneState(bundle, key);
        restoreDataSet(bundle, key);
        restoreLoaderState(bundle, key);
        onRestoreMenuState(bundle, key);
        onRestoreExtras(bundle, key);
        onRestoreArguments(bundle, key);
        onLoadExtras(bundle, key);
    }

    protected void onLoadExtras(Bundle bundle, String key) {
    }

    protected void restoreInstanceState(Bundle bundle, String key) {
    }

    protected void restoreData(Bundle bundle, String key) {
    }

    protected void restoreListState(Bundle bundle, String key) {
    }

    protected void restoreHistory(Bundle bundle, String key) {
    }

    protected void readState(Bundle bundle, String key) {
    }

    protected void restoreZoneState(Bundle bundle, String key) {
    }

    protected void restoreDataSet(Bundle bundle, String key) {
    }

    protected void restoreLoaderState(Bundle bundle, String key) {
    }

    protected void onRestoreMenuState(Bundle bundle, String key) {
    }

    protected void onRestoreExtras(Bundle bundle, String key) {
    }

    protected void onRestoreArguments(Bundle bundle, String key) {
    }

    /** @return whether loaded data is shown again when the view is made anew (else it is loaded again) */
    protected boolean isCacheEnabled() {
        return isCachingEnabled();
    }

    protected boolean isCachingEnabled() {
        return isHistoryEnabled();
    }

    protected boolean isHistoryEnabled() {
        return true;
    }

    /** @return whether the progress bar shows while a page loads */
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    /** @return whether scrolling to the last row loads the next page */
    protected boolean isPagingEnabled() {
        return supportsPaging();
    }

    protected boolean supportsPaging() {
        return isPaged();
    }

    protected boolean isPaged() {
        return isLoadMoreEnabled();
    }

    protected boolean isLoadMoreEnabled() {
        return hasPaging();
    }

    protected boolean hasPaging() {
        return hasMorePages();
    }

    protected boolean hasMorePages() {
        return !isSinglePageLoad();
    }

    protected boolean isSinglePageLoad() {
        return !isPaginated();
    }

    protected boolean isPaginated() {
        return !isPagingDisabled();
    }

    protected boolean isPagingDisabled() {
        return false;
    }

    /** @return the most rows loaded in all, -1 for no limit */
    protected int getMaxItems() {
        return getMaxResults();
    }

    protected int getMaxResults() {
        return getMaxCount();
    }

    protected int getMaxCount() {
        return -1;
    }

    /** @return whether {@link #reloadData()} may load the data again */
    protected boolean isRefreshable() {
        return isRefreshEnabled();
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    /** Loads the data again from the first page, if this screen is refreshable. */
    public void reloadData() {
        if (isRefreshable()) {
            reloadPage();
        }
    }

    /** Loads the data again when what it was loaded for changed; a screen with a filter overrides it. */
    protected void reloadIfChanged() {
    }

    /** @return the pull-to-refresh layout around the list; the list layouts here have none, so null */
    public View getRefreshLayout() {
        return null;
    }

    /** @return the paging of this screen's loads */
    protected final PageLoader getLoader() {
        return pageLoader;
    }

    /** @return the paging of this screen's loads, as the screens that run it as their task name it */
    public final PageLoader getTask() {
        return pageLoader;
    }

    private final PageLoader pageLoader = new PageLoader();

    /** The paging of the loads: reset() stops a running task and starts again from the first page. */
    public final class PageLoader {
        public void reset() {
            cancelTask();
            offset = 0;
            noMoreData = false;
        }
    }

    protected int getThemeRes() {
        return getListItemStyle();
    }

    protected int getListItemStyle() {
        return getThemeStyle();
    }

    protected int getThemeStyle() {
        return getThemeResource();
    }

    protected int getThemeResource() {
        return getThemeStyleResId();
    }

    protected int getThemeStyleResId() {
        return getThemeId();
    }

    protected int getThemeId() {
        return getListThemeResId();
    }

    protected int getListThemeResId() {
        return 0;
    }

    protected Class<? extends ViewModel> getDataClass() {
        return getLoaderClass();
    }

    protected Class<? extends ViewModel> getLoaderClass() {
        return getDataSetClass();
    }

    protected Class<? extends ViewModel> getDataSetClass() {
        return getStateClass();
    }

    protected Class<? extends ViewModel> getStateClass() {
        return getAdapterClass();
    }

    protected Class<? extends ViewModel> getAdapterClass() {
        return getFragmentClass();
    }

    protected Class<? extends ViewModel> getFragmentClass() {
        return null;
    }

    /** The title of the host's action bar while this screen shows, null to leave it. */
    protected CharSequence getTitleText() {
        return getActionBarTitle();
    }

    protected CharSequence getActionBarTitle() {
        return getToolbarTitle();
    }

    protected CharSequence getToolbarTitle() {
        return getTitle();
    }

    protected CharSequence getSubtitle() {
        return null;
    }

    /** The home (up) icon of the host's action bar, null for the theme's. */
    protected android.graphics.drawable.Drawable getNavigationIcon() {
        return getHomeIcon();
    }

    protected android.graphics.drawable.Drawable getHomeIcon() {
        return null;
    }

    /** The logo of the host's action bar, null for none. */
    protected android.graphics.drawable.Drawable getIcon() {
        return getHeaderLogo();
    }

    protected android.graphics.drawable.Drawable getHeaderLogo() {
        return null;
    }

    protected boolean hasBackButton() {
        return isBackEnabled();
    }

    protected boolean isBackEnabled() {
        return isUpButtonEnabled();
    }

    protected boolean isUpButtonEnabled() {
        return isHomeAsUpEnabled();
    }

    protected boolean isSettingsPage() {
        return isSettingsScreen();
    }

    protected boolean isSettingsScreen() {
        return false;
    }

    /** Whether this screen wants the host's action bar shown; the screens name this hook isActionBarEnabled, hasToolbar, useDeviceToolbar, isToolbarEnabled or shouldShowToolbar. */
    protected boolean isActionBarEnabled() {
        return hasToolbar();
    }

    protected boolean hasToolbar() {
        return useDeviceToolbar();
    }

    protected boolean useDeviceToolbar() {
        return isToolbarEnabled();
    }

    protected boolean isToolbarEnabled() {
        return shouldShowToolbar();
    }

    protected boolean shouldShowToolbar() {
        return isActionBarShown();
    }

    protected boolean isActionBarShown() {
        return false;
    }

    /** The name that some screens give {@link #setUpActionBar()}. */
    public void configureActionBar() {
        setupToolbar();
    }

    public void setupToolbar() {
        setUpActionBar();
    }

    /** Shows this screen's title, subtitle and icons in the host's action bar. */
    protected void setUpActionBar() {
        if (!(getActivity() instanceof androidx.appcompat.app.AppCompatActivity)) {
            return;
        }
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // Only what the screen names is set; the rest of the host's action bar stays as it is.
        if (isActionBarEnabled()) {
            actionBar.show();
        }
        CharSequence title = getTitleText();
        if (title != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayShowTitleEnabled(shouldShowTitle() || isSettingsPage() || title.length() > 0);
        }
        CharSequence subtitle = getSubtitle();
        if (subtitle != null) {
            actionBar.setSubtitle(subtitle);
        }
        android.graphics.drawable.Drawable navigationIcon = getNavigationIcon();
        if (navigationIcon != null) {
            boolean back = hasBackButton();
            actionBar.setDisplayHomeAsUpEnabled(back);
            if (back) {
                actionBar.setHomeAsUpIndicator(navigationIcon);
            }
        }
        android.graphics.drawable.Drawable icon = getIcon();
        if (icon != null) {
            actionBar.setIcon(icon);
        }
        if (getActionBarMode() > 0) {
            actionBar.setDisplayOptions(getActionBarMode());
        }
    }

    /** The action bar's display options (ActionBar.DISPLAY_* flags), 0 to leave them as they are. */
    protected int getActionBarMode() {
        return 0;
    }

    /** @return whether the data is loaded by a task */
    protected boolean isLoadingEnabled() {
        return true;
    }

    /** A view shown above the list rows, or null: the header layout, if the screen has one. */
    protected View createView(LayoutInflater inflater) {
        int header = getHeaderResId();
        return isHeaderEnabled() && header > 0 ? inflater.inflate(header, listView, false) : null;
    }

    /** The header's layout, -1 or 0 for none; the screens name this hook getHeaderResId, getHeaderLayoutId or getHeaderLayoutResId. */
    protected int getHeaderResId() {
        return getHeaderLayoutId();
    }

    protected int getHeaderLayoutId() {
        return getHeaderLayoutResId();
    }

    protected int getHeaderLayoutResId() {
        return getHeaderRes();
    }

    protected int getHeaderRes() {
        return -1;
    }

    protected boolean isHeaderEnabled() {
        return isHeaderVisible();
    }

    protected boolean isHeaderVisible() {
        return hasHeader();
    }

    protected boolean hasHeader() {
        return shouldShowHeader();
    }

    protected boolean shouldShowHeader() {
        return showsHeader();
    }

    protected boolean showsHeader() {
        return true;
    }

    /** The view shown when the list is empty, or null. */
    protected View createEmptyView(LayoutInflater inflater) {
        return onCreateEmptyView(inflater);
    }

    protected View onCreateEmptyView(LayoutInflater inflater) {
        if (getEmptyViewResId() > 0) {
            return inflater.inflate(getEmptyViewResId(), null, false);
        }
        CharSequence message = getEmptyTextResId() > 0 ? getText(getEmptyTextResId()) : null;
        if (message != null && message.length() > 0) {
            android.widget.TextView text = new android.widget.TextView(inflater.getContext());
            text.setText(message);
            return text;
        }
        android.graphics.drawable.Drawable icon = getEmptyIcon();
        if (icon == null) {
            return null;
        }
        android.widget.ImageView view = new android.widget.ImageView(inflater.getContext());
        view.setImageDrawable(icon);
        return view;
    }

    /** The layout shown when the list is empty, -1 for the message or picture. */
    protected int getEmptyViewResId() {
        return getEmptyViewId();
    }

    protected int getEmptyViewId() {
        return -1;
    }


    /** The picture shown when the list is empty, null for none. */

    protected android.graphics.drawable.Drawable getEmptyIcon() {
        return null;
    }

    /** The options menu of this screen, -1 or 0 for none; the screens name this hook getMenuResId or getMenuId. */
    protected int getMenuResId() {
        return getMenuId();
    }

    protected int getMenuId() {
        return getOptionsMenuId();
    }

    protected int getOptionsMenuId() {
        return getMenuResourceId();
    }

    protected int getMenuResourceId() {
        return -1;
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getMenuResId() > 0) {
            inflater.inflate(getMenuResId(), menu);
        }
    }

    /** @return the number of items fetched per page */
    protected int getPageSize() {
        return getLoadLimit();
    }

    protected int getLoadLimit() {
        return getLimit();
    }

    protected int getLimit() {
        return getItemLimit();
    }

    protected int getItemLimit() {
        return 20;
    }

    /** @return the theme of the content, 0 for the host's */
    protected int getThemeResId() {
        return getThemeRes();
    }

    /** @return the message shown after a later page has been added, -1 for none */
    protected int getMessageResId() {
        return getNoMoreDataResId();
    }

    protected int getNoMoreDataResId() {
        return getNoMoreDataTextResId();
    }

    protected int getNoMoreDataTextResId() {
        return getNoMoreDataMessage();
    }

    protected int getNoMoreDataMessage() {
        return getNoMoreDataMessageId();
    }

    protected int getNoMoreDataMessageId() {
        return getEmptyMessageResId();
    }

    protected int getEmptyMessageResId() {
        return getEmptyMessageId();
    }

    protected int getEmptyMessageId() {
        return getEmptyResId();
    }

    protected int getEmptyResId() {
        return getEmptyTextResId();
    }

    protected int getEmptyTextResId() {
        return -1;
    }

    /** Builds the empty view again (its text may have changed) and shows it in place of the old one. */
    protected void updateEmptyView() {
        final ListView list = listView;
        if (list == null) {
            return;
        }
        list.post(() -> {
            View old = list.getEmptyView();
            if (!isAdded() || !(list.getParent() instanceof ViewGroup)) {
                return;
            }
            View empty = createEmptyView(LayoutInflater.from(getFragmentContext()));
            if (empty == null) {
                return;
            }
            ViewGroup parent = (ViewGroup) list.getParent();
            if (old != null) {
                parent.removeView(old);
            }
            parent.addView(empty);
            list.setEmptyView(empty);
        });
    }

    protected Class<? extends ViewModel> getViewModelClass() {
        return getDataClass();
    }

    protected CharSequence getTitle() {
        int title = getTitleRes();
        return title > 0 ? getText(title) : null;
    }

    /** The title's string resource, -1 or 0 for none. */
    protected int getTitleRes() {
        return getTitleResId();
    }

    protected int getTitleResId() {
        return -1;
    }

    protected boolean isHomeAsUpEnabled() {
        return isHomeEnabled();
    }

    protected boolean isHomeEnabled() {
        return isUpEnabled();
    }

    protected boolean isUpEnabled() {
        return true;
    }

    protected boolean shouldShowTitle() {
        return isTitleEnabled();
    }

    protected boolean isTitleEnabled() {
        return false;
    }

    protected boolean isSearchEnabled() {
        return isSearchable();
    }

    /** The name that some screens give {@link #isSearchEnabled()}. */
    protected boolean isSearchable() {
        return showsSearch();
    }

    protected boolean showsSearch() {
        return hasSearchBar();
    }

    protected boolean hasSearchBar() {
        return hasSearch();
    }

    protected boolean hasSearch() {
        return isSearchMenuEnabled();
    }

    protected boolean isSearchMenuEnabled() {
        return true;
    }

    /** Called when a task has been started. */
    protected void onTaskStarted() {
    }

    //
    // State
    //

    public final LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    // The same members under the names that the screens call them by.

    public final LocalBroadcastManager getBroadcaster() {
        return broadcastManager;
    }

    public final LocalBroadcastManager getLocalBroadcaster() {
        return broadcastManager;
    }

    public final LocalBroadcastManager getLocalBroadcastManager() {
        return broadcastManager;
    }

    public final LocalBroadcastManager getResultHandler() {
        return broadcastManager;
    }

    /** The success and failure actions under the names that the screens' tasks use. */
    protected final String getDataAvailableAction() {
        return getSuccessAction();
    }

    protected final String getLoadedAction() {
        return getSuccessAction();
    }

    protected final String getErrorAction() {
        return getFailAction();
    }

    protected final String getFailedAction() {
        return getFailAction();
    }

    public final Context getActivityContext() {
        return getActivity();
    }

    public final android.content.res.Resources getHostResources() {
        return requireContext().getResources();
    }

    public final androidx.fragment.app.FragmentActivity getHostActivity() {
        return getActivity();
    }

    public final androidx.fragment.app.FragmentActivity requireHostActivity() {
        return requireActivity();
    }

    /** @return what hands this screen's requests for other screens to the host activity */
    public final Navigator getNavigator() {
        return new Navigator(broadcastManager);
    }

    public final Context getHostContext() {
        return getContext();
    }

    public final Context getThemedContext() {
        return getFragmentContext();
    }

    public final Context getAppContext() {
        return requireContext().getApplicationContext();
    }

    public final Bundle getArgs() {
        return getArguments();
    }

    public final String getStringRes(int resId) {
        return getString(resId);
    }

    public final String getStringResource(int resId) {
        return getString(resId);
    }

    /** The fragment's context, or the application's while the fragment is not attached. */
    public final Context getSafeContext() {
        Context context = getContext();
        return context != null ? context : com.solrovia.playfi.ApplicationSingleton.getInstance().getContext();
    }

    public final String getStringValue(int resId) {
        return getString(resId);
    }

    public final String getFormattedString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** Loads the data again from the first page. */
    public void reload() {
        reloadData();
    }

    /** Loads the list again from the first page, as {@link #reloadData()}. */
    public void reloadListView() {
        reloadData();
    }

    public final Context getFragmentContext() {
        return themedContext != null ? themedContext : getContext();
    }

    public final Context getStyledContext() {
        return getFragmentContext();
    }

    public final Context getThemeContext() {
        return getFragmentContext();
    }

    public final Context getListContext() {
        return getFragmentContext();
    }

    /** Shows or hides the progress bar of the list. */
    protected final void setProgressVisible(boolean visible) {
        showProgress(visible);
    }

    /** @return whether the rows take the user's input: only while the screen is resumed */
    protected final boolean isInteractionEnabled() {
        return isResumed();
    }

    public final ListView getListView() {
        return listView;
    }

    /** @return the reason the last task was started */
    protected final TaskType getTaskType() {
        return taskType;
    }

    protected boolean isTaskRunning() {
        return task != null;
    }

    protected boolean isLoading() {
        return isTaskRunning();
    }

    /** Drops what is loaded and loads the first page again. */
    protected void startLoading() {
        reloadPage();
    }


    /** The offset that the next page's task loads from. */
    protected int getStartOffset() {
        return offset;
    }


    final boolean hasRunningTask() {
        return isTaskRunning();
    }

    protected final List<Fragment> getChildFragments() {
        return getChildFragmentManager().getFragments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /** Sets up the screen's state from its arguments (null when none), first thing in onCreate. */
    public void initState(Bundle args) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState(getArguments());
        Class<? extends ViewModel> viewModelClass = getViewModelClass();
        if (viewModelClass != null) {
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        }
        if (getMenuResId() > 0) {
            setHasOptionsMenu(true);
        }
        if (savedInstanceState != null) {
            offset = savedInstanceState.getInt("Offset");
            noMoreData = savedInstanceState.getBoolean("NoMoreData");
            readResultSet(savedInstanceState, "ResultSet");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A page that was still loading is fetched again after the restore.
        outState.putInt("Offset", offset);
        outState.putBoolean("NoMoreData", noMoreData);
        writeResultSet(outState, "ResultSet");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = getThemeResId();
        themedContext = theme != 0 ? new ContextThemeWrapper(inflater.getContext(), theme) : inflater.getContext();
        return onCreateView(themedContext, container, savedInstanceState);
    }

    /** Creates the content; the screens name this hook createView or onCreateListView too. */
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        return createView(context, container, savedInstanceState);
    }

    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(context, container, savedInstanceState);
    }

    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        return onCreateListView(context, container, savedInstanceState);
    }

    /** The list's choice mode (a ListView CHOICE_MODE_ value), or -1 to keep the list's own. */
    protected int getChoiceMode() {
        return -1;
    }

    /** Creates the content: the layout, its list, the header and the empty view. */
    protected View onCreateListView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(getLayoutResId(), container, false);
        listView = root.findViewById(android.R.id.list);
        if (getChoiceMode() >= 0) {
            listView.setChoiceMode(getChoiceMode());
        }
        progressView = root.findViewById(R.id.loading_progress_bar);
        View header = createView(inflater);
        if (header != null) {
            listView.addHeaderView(header, null, false);
        }
        View empty = createEmptyView(inflater);
        if (empty != null && listView.getParent() instanceof ViewGroup) {
            empty.setVisibility(View.GONE);
            ((ViewGroup) listView.getParent()).addView(empty);
            listView.setEmptyView(empty);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(getSuccessAction());
        filter.addAction(getFailAction());
        receiver = new TaskResultReceiver();
        broadcastManager.registerReceiver(receiver, filter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureActionBar();
        Object data = isCacheEnabled() ? createStateObject() : null;
        if (data != null || !isLoadingEnabled()) {
            loadAdapter(listView, data, false);
        } else if (task == null) {
            startTask(TaskType.TASK_TYPE_INITIAL_FETCH);
        }
        // Set after the first load, so that the empty list does not count as scrolled to its end.
        listView.setOnScrollListener(new ScrollListener(this));
    }

    @Override
    public void onDestroyView() {
        unregisterReceiver();
        cancelTask();
        super.onDestroyView();
        listView = null;
        progressView = null;
    }

    /** Stops listening to the load broadcasts; a screen that registered receivers of its own adds them. */
    public void unregisterReceiver() {
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Starts a task for the next page, unless one runs or loading is off.
     * @return whether a task was started
     */
    protected final boolean startTask(TaskType reason) {
        if (task != null || !isLoadingEnabled()) {
            return false;
        }
        task = createTask(getStartOffset(), getPageSize());
        if (task == null) {
            noMoreData = true;
            return false;
        }
        taskType = reason;
        showProgress(isLoadingIndicatorEnabled());
        task.execute();
        onTaskStarted();
        return true;
    }

    /** Cancels the load that is running, if any. */
    protected final void cancelPendingRequests() {
        cancelTask();
    }

    private void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /** Drops the loaded pages' position and loads the first page again. */
    protected final void reloadPage() {
        cancelTask();
        offset = 0;
        noMoreData = false;
        startTask(TaskType.TASK_TYPE_RELOAD);
    }

    void handleScrollState(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            firstVisibleItem = view.getFirstVisiblePosition();
        }
    }

    private void showProgress(boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Receives the task's broadcasts. */
    private final class TaskResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            task = null;
            showProgress(false);
            if (getSuccessAction().equals(intent.getAction())) {
                handleIntent(intent);
                int count = getResultCount(intent);
                offset += count >= 0 ? count : Math.max(getDefaultResult(), 0);
                noMoreData = intent.getBooleanExtra("NoMoreData", false) || (getMaxItems() >= 0 && offset >= getMaxItems());
                if (listView != null) {
                    Object data = createStateObject();
                    loadAdapter(listView, data, true);
                    onDataLoaded(data);
                }
            } else {
                onLoadFailure(intent);
            }
        }
    }
}
