package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solrovia.playfi.AppLog;

/**
 * A base fragment that uses background tasks to load a result set on initial creation and upon
 * refresh.
 */
public abstract class BaseTaskFragment extends androidx.fragment.app.DialogFragment {

    /** The {@link ViewModel} for this {@link BaseTaskFragment} */
    @Nullable
    protected ViewModel viewModel;

    private Context themedContext;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * Set when onPause or onSaveInstanceState interrupted a fetch. It tells onResume to relaunch
     * that fetch with the same reason.
     */
    private boolean canceledTasks;

    /** An intent action which when broadcast will trigger a refresh of the displayed data. */
    public final String refreshAction = getRefreshAction();

    /** An intent action to which this fragment will listen for results to background requests. */
    public final String resultAction = getResultAction();

    /** Tag for logging. */
    protected final String logTag = getLogTag();

    //
    //  Task/Pagination Variables
    //

    /** A reference to this {@code Fragment}'s {@link BackgroundTask2}, if any. */
    BackgroundTask2<Void, Void, ?> task;

    /** The current offset of the data to fetch. */
    protected int offset = 0;

    /** The current limit. The max number of results to fetch. */
    private int limit = getPageSize();

    /** A reference to the reason the last fetch task was launched. */
    private TaskType lastTaskReason = TaskType.TASK_TYPE_UNKNOWN;

    /** A reference as to whether there are additional items to load in the result set. */
    protected boolean noMoreData;




    //************************ INITIALIZATION/VALIDATION - BEGIN ******************************//

    @Override
    public void onDestroyView() {
        AppLog.log(logTag, "onDestroyView [" + this + "]");
        super.onDestroyView();
        // Unregisters the receiver registered in onCreateView. Each created view registers a new
        // one, so this pairing keeps one registration per live view.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        AppLog.log(logTag, "onDetach [" + this + "]");
        super.onDetach();
    }

    @Override
    public void onPause() {
        AppLog.log(logTag, "onPause [" + this + "]");
        super.onPause();
        // Cancelling here keeps results from arriving while paused. The returned flag lets
        // onResume pick up again at the same offset and limit.
        canceledTasks = cancelBackgroundTask();
    }

    @Override
    public void onResume() {
        AppLog.log(logTag, "onResume [" + this + "]");
        super.onResume();

        // Only fetches interrupted by pause or save are relaunched. A finished fetch is not
        // repeated.
        if (canceledTasks) {
            // Skipped when a task was already started, for example by onViewStateRestored's
            // initial fetch after a restore.
            if (task == null) {
                AppLog.log(logTag, "Restarting Background Tasks onResume, " +
                        "Offset [" + this.offset + " ]" +
                        ", Limit[" + this.limit + "]" +
                        " Reason [" + lastTaskReason + "]");
                startTask(lastTaskReason);
            }
            // Cleared even when no restart happened, so a later resume does not relaunch a stale
            // reason.
            canceledTasks = false;
        }
    }

    /**
     * Cancels the current {@link BackgroundTask2} if it has not finished.
     *
     * @return Whether a task was canceled.
     */
    protected final boolean cancelBackgroundTask() {
        boolean result = false;
        // Finished tasks stay referenced and are reported as not canceled.
        if (task != null && task.getStatus() != BackgroundTask2.TaskStatus.FINISHED) {
            task.cancel(true);
            // Dropping the reference lets startTask create a new task.
            task = null;
            result = true;
        }
        return result;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        AppLog.log(logTag, "onAttach [" + this + "]");
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public final Context getThemedContext() {
        return themedContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        Class<? extends ViewModel> viewModelClass = getViewModelClass();
        if (viewModelClass != null) {
            viewModel = ViewModelProviders.of(this)
                    .get(viewModelClass);
        }

        // These keys match those written in onSaveInstanceState. A restored true
        // CanceledBackgroundTasks makes onResume relaunch the interrupted fetch from the restored
        // offset.
        if (savedInstanceState != null) {
            offset = savedInstanceState.getInt("Offset");
            limit = savedInstanceState.getInt("Limit");
            canceledTasks = savedInstanceState.getBoolean("CanceledBackgroundTasks");
            lastTaskReason = (TaskType) savedInstanceState.getSerializable("LastTaskLaunchReason");
            noMoreData = savedInstanceState.getBoolean("NoMoreData");
            readResultSet(savedInstanceState, "ResultSet");
        }
    }

    /**
     * Gets the {@link ViewModel} {@link Class} to be used by this {@link BaseTaskFragment} or
     * {@code null} if one should not be used.
     */
    @Nullable
    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }

    /**
     * Reads the result set from the given {@link Bundle}. Override this to read values
     * from the {@link Bundle}.
     *
     * @param savedInstanceState the {@link Bundle} to read from
     * @param key the key to be used to store the {@link Bundle}, by the caller.
     */
    protected abstract void readResultSet(Bundle savedInstanceState, String key);

    /** Gets the reason the last task was launched. */
    protected final TaskType getLastTaskReason() {
        return lastTaskReason;
    }

    /** Cancels any running task and saves the task and pagination state. */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // onPause may already have cancelled and nulled the task. Cancelling again would return
        // false and overwrite that true flag, which would lose the restart.
        if (!canceledTasks) {
            canceledTasks = cancelBackgroundTask();
        }

        AppLog.log(logTag, "onSaveInstanceState [" + this + "]" +
                " + Canceled Tasks [" + canceledTasks + "]");
        outState.putBoolean("CanceledBackgroundTasks", canceledTasks);
        outState.putSerializable("LastTaskLaunchReason", lastTaskReason);
        outState.putBoolean("NoMoreData", noMoreData);
        outState.putInt("Offset", offset);
        outState.putInt("Limit", limit);
        // The subclass result set shares this bundle with the pagination keys above, so it must
        // not reuse those keys.
        writeResultSet(outState, "ResultSet");
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the result set to a Bundle so that it can be restored in
     * {@link #readResultSet(Bundle, String)}. Override this to writing values to the {@link
     * Bundle}.
     *
     * @param outState the {@link Bundle} to write to
     * @param key the key to be used to store the {@link Bundle}, by the caller.
     */
    protected abstract void writeResultSet(Bundle outState, String key);

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        AppLog.log(logTag, "onViewStateRestored [" + this + "]");
        super.onViewStateRestored(savedInstanceState);

        Object resultSet = loadResultSet();

        // A null result set means there is nothing to display yet. The first page is fetched
        // unless a task is already pending.
        if (resultSet == null) {
            if (task == null) {
                startTask(TaskType.TASK_TYPE_INITIAL_FETCH);
            }
        } else {
            showResult(resultSet);
        }
    }

    /**
     * Loads the result set from its stored instance. In the case the result set cannot be
     * loaded this can return {@code null} to indicate the original task should be restarted to
     * reload the data
     *
     * @return The saved result set or {@code null} if it cannot be loaded.
     */
    @Nullable
    protected abstract Object loadResultSet();

    public final androidx.localbroadcastmanager.content.LocalBroadcastManager getBroadcastManager() {
        return  broadcastManager;
    }

    /** Gets whether a background task is pending. */
    public final boolean isTaskRunning() {
        // True from startTask until the reference is cleared. A finished task that is still
        // referenced counts as running.
        return task != null;
    }

    //************************ INITIALIZATION/VALIDATION - END ******************************//




    //************************ BACKGROUND TASKS - BEGIN ******************************//

    @Nullable
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreateView [" + this + "]");
        // Created before createContentView so the subclass inflates with getThemeResId's theme.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());

        IntentFilter filter = new IntentFilter();
        // Both actions were fixed during construction by getRefreshAction and getResultAction, so
        // those overrides cannot rely on the subclass's own fields.
        filter.addAction(refreshAction);
        filter.addAction(resultAction);
        receiver = new ResultBroadcastReceiver(this);
        // Registered once per created view. onDestroyView removes it.
        broadcastManager.registerReceiver(receiver, filter);

        return createContentView(themedContext, container, savedInstanceState);
    }

    /** The id of the theme to use to create the view. */
    @StyleRes
    protected abstract int getThemeResId();

    /**
     * Creates the content view for this fragment. Override this to create and return the view
     * for the content
     *
     * @param themedContext the context to use to create the view. This is wrapped with the
     *                      theme resource id returned from {@link #getThemeResId()}
     * @param container the view root
     * @param savedInstanceState the instance state to restore from
     */
    @NonNull
    protected abstract View createContentView(
            @NonNull Context themedContext,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState);

    private BroadcastReceiver receiver;

    /** Called after a task has been started. */
    protected abstract void onTaskStarted();

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both attach overloads fetch the broadcast manager, so it is set whichever one the host
        // calls.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Initiates a {@link BackgroundTask2}.
     *
     * @param reason The reason to start the task.
     * @return Whether a task was pushed to start.
     */
    protected final boolean startTask(TaskType reason) {
        if(task == null) {
            // Fetches limit items starting at offset. limit comes from getPageSize(), which is
            // also called during construction, or from saved state.
            task = createTask(offset, limit);

            if (task != null) {
                task.execute();
                onTaskStarted();
                // The reason is recorded only when a task actually starts, so a restart repeats
                // the last real launch.
                lastTaskReason = reason;
                return true;
            } else {
                // A null task is taken to mean the result set is exhausted.
                noMoreData = true;
            }
        }
        // Also false when a task is already pending, so callers cannot assume a new fetch started.
        return false;
    }

    /**
     * Gets the number of items fetched in the given result intent.
     *
     * @param resultIntent The intent with a result.
     */
    protected abstract int getResultCount(Intent resultIntent);

    /** Gets the initial limit, the max number of results to fetch per task. */
    protected abstract int getPageSize();

    /**
     * Handles a broadcast of the refresh action.
     * @param intent the intent to handle
     */
    protected abstract void handleRefreshIntent(Intent intent);

    /** Gets the intent action that triggers a refresh. */
    protected abstract String getRefreshAction();

    /** Gets an action to which this class receives broadcast result. */
    protected abstract String getResultAction();

    /** Handles showing already-fetched results. */
    protected abstract void showResult(@NonNull Object result);

    //************************ BACKGROUND TASKS - END ******************************//

    protected abstract BackgroundTask2<Void, Void, ?> createTask(int offset, int limit);
    /**
     * Get the tag used for logging.
     * @return the log tag.
     */
    protected abstract String getLogTag();

    /** Hook for reloading the displayed data. */
    protected abstract void refreshData();
}
