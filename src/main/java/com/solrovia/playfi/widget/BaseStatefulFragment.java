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

    /** The {@link ViewModel} of this fragment, if {@link #getViewModelClass()} names one. */
    protected ViewModel viewModel;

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

    protected String getLogTag() {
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
    protected abstract String getSuccessAction();

    /** The action that the task broadcasts on failure. */
    protected abstract String getFailAction();

    /** Creates the task that loads limit items from offset, or null when there is nothing to load. */
    protected abstract BackgroundTask2<Void, Void, ?> createTask(int offset, int limit);

    /** Stores the result of a success broadcast. */
    protected abstract void handleIntent(Intent intent);

    /** @return the number of items that a success broadcast brought */
    protected abstract int getResultCount(Intent intent);

    /** @return the loaded data, or null while nothing is loaded */
    protected abstract Object createStateObject();

    /** Writes the loaded data to the saved state. */
    protected abstract void writeResultSet(Bundle bundle, String key);

    /** Reads the loaded data back from the saved state. */
    protected abstract void readResultSet(Bundle bundle, String key);

    /** @return the message shown when loading fails, 0 for none */
    protected abstract int getResourceId();

    /** @return the result count assumed when a broadcast names none */
    protected abstract int getDefaultResult();

    /** @return whether the data is loaded by a task */
    protected boolean isLoadingEnabled() {
        return true;
    }

    /** A view shown above the list rows, or null. */
    protected View createView(LayoutInflater inflater) {
        return null;
    }

    /** The view shown when the list is empty, or null. */
    protected View createEmptyView(LayoutInflater inflater) {
        return null;
    }

    /** @return the number of items fetched per page */
    protected int getPageSize() {
        return 20;
    }

    /** @return the theme of the content, 0 for the host's */
    protected int getThemeResId() {
        return 0;
    }

    /** @return the message shown after a later page has been added, -1 for none */
    protected int getMessageResId() {
        return -1;
    }

    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }

    protected CharSequence getTitle() {
        return null;
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    protected boolean shouldShowTitle() {
        return false;
    }

    protected boolean isSearchEnabled() {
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

    public final Context getFragmentContext() {
        return themedContext != null ? themedContext : getContext();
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<? extends ViewModel> viewModelClass = getViewModelClass();
        if (viewModelClass != null) {
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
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

    /** Creates the content: the layout, its list, the header and the empty view. */
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(getLayoutResId(), container, false);
        listView = root.findViewById(android.R.id.list);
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
        Object data = createStateObject();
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
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
        cancelTask();
        super.onDestroyView();
        listView = null;
        progressView = null;
    }

    /**
     * Starts a task for the next page, unless one runs or loading is off.
     * @return whether a task was started
     */
    protected final boolean startTask(TaskType reason) {
        if (task != null || !isLoadingEnabled()) {
            return false;
        }
        task = createTask(offset, getPageSize());
        if (task == null) {
            noMoreData = true;
            return false;
        }
        taskType = reason;
        showProgress(true);
        task.execute();
        onTaskStarted();
        return true;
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
                noMoreData = intent.getBooleanExtra("NoMoreData", false);
                if (listView != null) {
                    loadAdapter(listView, createStateObject(), true);
                }
            } else {
                AppLog.warn(logTag, "Loading failed [" + intent.getAction() + "]");
                int message = getResourceId();
                if (message != 0 && getContext() != null) {
                    android.widget.Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
