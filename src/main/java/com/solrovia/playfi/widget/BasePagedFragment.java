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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solrovia.playfi.AppLog;

/**
 * A base fragment that uses background tasks to load a paged result
 */
public abstract class BasePagedFragment extends Fragment {

    /** The {@link ViewModel} for this {@link BasePagedFragment} */
    @Nullable
    public ViewModel viewModel;

    /**
     * Theme wrapper built in onCreateView. It is null until the first view is created.
     */
    private Context themedContext;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * Set when onPause or onSaveInstanceState interrupted a fetch. onResume relaunches it with the
     * recorded reason.
     */
    private boolean canceledTasks;

    /**
     * An intent action which when broadcast will trigger a refresh of the displayed data.
     *
     * @see #handleRefreshIntent(Intent)
     */
    @NonNull
    public String refreshAction;

    /**
     * An intent action to which this fragment will listen for results to background requests.
     *
     * @see #showResult(Object)
     */
    @NonNull
    public String resultAction;

    /** Tag for logging. */
    @NonNull
    public final String logTag = getLogTag();

    //
    //  Task/Pagination Variables
    //

    /** A reference to this {@code Fragment}'s {@link BackgroundTask2}, if any. */
    BackgroundTask2<Void, Void, ?> task;

    /** The current offset of the data to fetch. */
    protected int offset = 0;

    /** The current limit. The max number of results to fetch. */
    private int limit = getDefaultLimit();

    /** A reference to the reason the last fetch task was launched. */
    private TaskType lastTaskReason = TaskType.TASK_TYPE_UNKNOWN;

    /** A reference as to whether there are additional items to load in the result set. */
    protected boolean noMoreData;




    //************************ INITIALIZATION/VALIDATION - BEGIN ******************************//

    @Override
    public void onDestroyView() {
        AppLog.log(logTag, "onDestroyView [" + this + "]");
        super.onDestroyView();
        // Removes the receiver registered in onCreateView. A new one is registered with every
        // created view.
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
        // Cancelling while paused keeps results from arriving. The flag lets onResume restart at
        // the same offset and limit.
        canceledTasks = cancelBackgroundTask();
    }

    @Override
    public void onResume() {
        AppLog.log(logTag, "onResume [" + this + "]");
        super.onResume();

        // Only interrupted fetches are relaunched. A fetch that completed is not repeated.
        if (canceledTasks) {
            // Skipped if a task was already started, for example by the initial fetch in
            // onViewStateRestored.
            if (task == null) {
                AppLog.log(logTag, "Restarting Background Tasks onResume, " +
                        "Offset [" + this.offset + "]" +
                        ", Limit[" + this.limit + "]" +
                        " Reason [" + lastTaskReason + "]");
                startTask(lastTaskReason);
            }
            // Cleared whether or not a restart happened, so a stale reason is never relaunched
            // later.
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
        // A finished task stays referenced and does not count as canceled.
        if (task != null && task.getStatus() != BackgroundTask2.TaskStatus.FINISHED) {
            task.cancel(true);
            // Clearing the reference is what allows startTask to create a new task.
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

        // Keys mirror onSaveInstanceState. A restored true CanceledBackgroundTasks makes onResume
        // relaunch from the restored offset.
        if (savedInstanceState != null) {
            offset = savedInstanceState.getInt("Offset");
            limit = savedInstanceState.getInt("Limit");
            canceledTasks = savedInstanceState.getBoolean("CanceledBackgroundTasks");
            lastTaskReason = (TaskType) savedInstanceState.getSerializable("LastTaskLaunchReason");
            noMoreData = savedInstanceState.getBoolean("NoMoreData");
            readResultSet(savedInstanceState, "ResultSet");
        }
    }

    /** Gets the default limit for loading a page */
    protected abstract int getDefaultLimit();

    /**
     * Gets the {@link ViewModel} {@link Class} to be used by this {@link BasePagedFragment} or
     * {@code null} if one should not be used.
     */
    @Nullable
    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }

    /**
     * Reads the ResultSet from the given {@link Bundle}. Override this to read values
     * from the {@link Bundle}.
     *
     * @param savedInstanceState the {@link Bundle} to read from
     * @param key the key to be used to store the {@link Bundle}, by the caller.
     */
    protected abstract void readResultSet(@NonNull Bundle savedInstanceState, @NonNull String key);

    /** Gets the reason the last task was launched. */
    protected final TaskType getLastTaskReason() {
        return lastTaskReason;
    }

    /** Cancels any running task and saves the task and pagination state. */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // After onPause has cancelled, the task is already null. Cancelling again would return
        // false and erase the pending restart.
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
        // The subclass result set shares this bundle with the pagination keys above and must not
        // reuse them.
        writeResultSet(outState, "ResultSet");
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the ResultSet to a Bundle so that it can be restored in readResultSet(Bundle). Override
     * this to writing values to the {@link Bundle}.
     *
     * @param outState the {@link Bundle} to write to
     * @param key the key to be used to store the {@link Bundle}, by the caller.
     */
    protected abstract void writeResultSet(@NonNull Bundle outState, @NonNull String key);

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        AppLog.log(logTag, "onViewStateRestored [" + this + "]");
        super.onViewStateRestored(savedInstanceState);

        Object resultSet = loadResultSet();

        // Null means nothing to display yet. The first page is fetched unless a task is already
        // pending.
        if (resultSet == null) {
            if (task == null) {
                startTask(TaskType.TASK_TYPE_INITIAL_FETCH);
            }
        } else {
            showResult(resultSet);
        }
    }

    /**
     * Loads the ResultSet from its stored instance. In the case the result set cannot be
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
        // True until the reference is cleared by PagedResultReceiver or by cancelling.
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
        // Built before createContentView so the subclass inflates with getThemeResId's theme.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        // Actions are resolved here, not at construction, so both are null until the first
        // onCreateView. PagedResultReceiver compares incoming actions against them.
        refreshAction = getRefreshAction();
        resultAction = getResultAction();

        IntentFilter filter = new IntentFilter();
        filter.addAction(refreshAction);
        filter.addAction(resultAction);
        receiver = new PagedResultReceiver(this);
        // Registered once per created view. onDestroyView unregisters it.
        broadcastManager.registerReceiver(receiver, filter);

        return createContentView(themedContext, container, savedInstanceState);
    }

    /**
     * Gets the resource ID for the {@link StyleRes} to be used to apply the theme to this
     * {@link BasePagedFragment}.
     */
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
            // Fetches limit items from offset. limit starts from getDefaultLimit(), which is
            // called during construction, or is restored from saved state.
            task = createTask(offset, limit);

            if (task != null) {
                task.execute();
                onTaskStarted();
                // Recorded only for a task that actually started, so onResume repeats the last
                // real launch.
                lastTaskReason = reason;
                return true;
            } else {
                // A null task from createTask means there is no more data to load.
                noMoreData = true;
            }
        }
        // Also false when a task is already pending.
        return false;
    }

    /**
     * Gets the number of items fetched in the given result intent.
     *
     * @param resultIntent The intent with a result.
     */
    protected abstract int getResultCount(Intent resultIntent);

    /**
     * Handles a broadcast of the refresh action.
     * @param intent the intent to handle
     */
    protected abstract void handleRefreshIntent(Intent intent);

    /** Gets the intent action that triggers a refresh. */
    @NonNull
    protected abstract String getRefreshAction();

    /** Gets an action to which this class receives broadcast result. */
    @NonNull
    protected abstract String getResultAction();

    /**
     * Handles the result broadcast for the {@link BackgroundTask2} returned by
     * {@link #createTask}.
     *
     * @param result the {@link Object result} from the background task
     */
    protected abstract void showResult(@NonNull Object result);

    //************************ BACKGROUND TASKS - END ******************************//

    /**
     * Creates a BackgroundTask2 that will retrieve and send the broadcast with the results for this
     * fragment.
     * @param limit Limit value used by the data source.
     * @param offset Offset value used by the data source
     * @return The task, or {@code null} when there is no more data to load.
     */
    @Nullable
    protected abstract BackgroundTask2<Void, Void, ?> createTask(int offset, int limit);

    /**
     * Gets the log tag for this fragment
     * @return the log tag
     */
    @NonNull
    public abstract String getLogTag();

    /** Called when a broadcast for this fragment is received, after the task is cleared. */
    protected abstract void onResultReceived();

}
