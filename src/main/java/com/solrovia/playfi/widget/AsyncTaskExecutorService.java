/*
 * Runs BackgroundTask subclasses for bound clients and re-runs them until an incremental load
 * finishes. startTask validates the class, cancels any earlier load of that class, registers a
 * ResultReceiver for the load's completion and partial-result actions, and starts a fresh
 * instance. Each broadcast the task sends goes to the record's IncrementalLoadListener, which
 * either reports how many items arrived or decides whether to retry. The receiver then starts
 * another instance with the advanced offset or cleans up. Both maps are keyed by task class, so
 * there is at most one load per class; the binder methods and the receiver take the service's
 * monitor before touching them.
 */
package com.solrovia.playfi.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.solrovia.playfi.AppLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AsyncTaskExecutorService extends Service {

    private final IBinder binder = new ExecutorBinder();
    /**
     * One record per task class. It lives from startTask until cleanUpTask removes it, and keeps
     * the load's offset, listener and receiver across runs.
     */
    private final Map<Class<? extends WidgetCallback>, TaskRecord> taskRecords;
    /**
     * Holds the instance of the current run. The entry is removed when that run's broadcast
     * arrives or when it is cancelled, so a class is running only between those points.
     */
    private final Map<Class<? extends WidgetCallback>, Object> runningTasks;
    private LocalBroadcastManager broadcastManager;

    public AsyncTaskExecutorService() {
        taskRecords = new HashMap<>();
        runningTasks = new HashMap<>();
    }

    public final class ExecutorBinder extends Binder {
        void startTask(Class<? extends WidgetCallback> asyncTaskClass, int intExtra1, int intExtra2,
                       String completionAction, String partialResultAction,
                       Object stringExtra, String containerId,
                       IncrementalLoadListener listener, Object task, boolean cancelAllCancellableTasks,
                       boolean cancellable) {

            // Checked before the lock so a bad class throws without touching any state.
            validateTaskClass(asyncTaskClass);

            synchronized (AsyncTaskExecutorService.this) {
                // Any earlier load of the same class is cancelled and its listener gets
                // onTaskCleanup before the new record replaces it.
                cleanUpTask(asyncTaskClass, true);
                if (cancelAllCancellableTasks) {
                    cleanUpCancelableTasks(false);
                }
                // The suffix is appended to both actions, so "X" becomes "XServiceIntentAction".
                // The task is given these suffixed strings, and the receiver filters on the same
                // ones.
                String serviceCompletionAction =
                        completionAction + "ServiceIntentAction";
                String servicePartialResultAction =
                        partialResultAction + "ServiceIntentAction";
                TaskRecord taskRecord = createTaskRecord(asyncTaskClass,
                        intExtra1, intExtra2, serviceCompletionAction,
                        servicePartialResultAction, stringExtra, containerId, listener, task, cancellable);
                taskRecords.put(asyncTaskClass, taskRecord);
                startExecution(asyncTaskClass, taskRecord);
            }
        }

        boolean isTaskRunning(Class<? extends WidgetCallback> asyncTaskClass) {
            synchronized (AsyncTaskExecutorService.this) {
                // True only between startExecution and the next broadcast or cancellation for this
                // class.
                return runningTasks.get(asyncTaskClass) != null ;
            }
        }

        boolean cancelTask(Class<? extends WidgetCallback> asyncTaskClass) {
            synchronized (AsyncTaskExecutorService.this) {
                // Returns true only if a run instance was tracked at the time; an idle record is
                // still removed without counting.
                return cleanUpTask(asyncTaskClass, true);
            }
        }

        /** A client took this binder: the loads that run for it go on; the count shows in the log. */
        void attach() {
            synchronized (AsyncTaskExecutorService.this) {
                AppLog.debug("AsyncTaskExecutorService", "Client attached, loads running [" + runningTasks.size() + "]");
            }
        }

        public ExecutorBinder getService() {
            return this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.debug("AsyncTaskExecutorService", "onBind [" + this + "] Intent [" + intent + "]");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug("AsyncTaskExecutorService", "onCreate [" + this + "]");
        // Set here before any bind, because createTaskRecord and startExecution both use it.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("AsyncTaskExecutorService", "onDestroy [" + this + "]");
        // force is true here, so non-cancellable loads are cleaned up as well.
        cleanUpCancelableTasks(true);
    }

    private void validateTaskClass(Class<? extends WidgetCallback> asyncTaskClass) {
        final int modifiers = asyncTaskClass.getModifiers();
        if (!BackgroundTask.class.isAssignableFrom(asyncTaskClass)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't an extension"
                    + "of PriorityAsyncTask");
        } else if (!Modifier.isStatic(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't static."
                    + "Static ensures that an instance of the class doesn't hold reference"
                    + "to containing class object");
        } else if (Modifier.isAbstract(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] is abstract."
                    + "Instance of abstract class can't be created");
        } else if (!Modifier.isPublic(modifiers)) {
            throw new IllegalStateException("Class [" + asyncTaskClass + "] isn't public."
                    + "Instance of non public class can't be created");
        }
    }

    private TaskRecord createTaskRecord(Class<? extends WidgetCallback> asyncTaskClass,
            int offset, int intExtra, String completionAction,
            String partialResultAction, Object stringExtra, String containerId,
            IncrementalLoadListener listener, Object task, boolean cancellable) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(completionAction);
        intentFilter.addAction(partialResultAction);
        ResultReceiver resultReceiver = new ResultReceiver(asyncTaskClass, completionAction, partialResultAction);
        // A new receiver is made for every startTask, so the retry count starts at zero for each
        // load. It is passed to broadcastManager.a together with a filter for both actions.
        broadcastManager.registerReceiver(resultReceiver, intentFilter);
        return new TaskRecord(asyncTaskClass, offset, intExtra,
                completionAction, partialResultAction, stringExtra, containerId, listener, resultReceiver, task, cancellable);
    }

    private void cleanUpCancelableTasks(boolean force) {
        AppLog.debug("AsyncTaskExecutorService", "cleanUpCancelableTasksLocked forceCancel [" + force + "]");
        // Iterate over a copy, cleanUpTask removes records from the map
        for (TaskRecord taskRecord : new ArrayList<>(taskRecords.values())) {
            // Without force, only records created with cancellable true are removed.
            if (taskRecord.canCancel || force) {
                cleanUpTask(taskRecord.taskClass, true);
            }
        }
    }

    private boolean cleanUpTask(Class<? extends WidgetCallback> asyncTaskClass,
                                boolean cancelAsyncTask) {
        AppLog.debug("AsyncTaskExecutorService", "cleanUpLocked asyncTaskClass [" + asyncTaskClass + "] canceled [" + cancelAsyncTask + "]");
        TaskRecord taskRecord = taskRecords.remove(asyncTaskClass);
        if (taskRecord != null) {
            // The record's receiver is passed to broadcastManager.a before the record is dropped.
            if (taskRecord.receiver != null) {
                broadcastManager.unregisterReceiver(taskRecord.receiver);
            }
            // onTaskCleanup runs only when cleanup is a cancellation. A load that ends with
            // NoMoreData and no retry limit reached skips it.
            if (cancelAsyncTask && taskRecord.handler != null) {
                taskRecord.handler.onTaskCleanup(taskRecord.containerId);
            }
        }
        // Runs even when no record existed, so a stray running instance is still cancelled.
        return cancelExecution(asyncTaskClass);
    }

    private void startExecution(Class<? extends WidgetCallback> asyncTaskClass,
                                TaskRecord taskRecord) {
        AppLog.debug("AsyncTaskExecutorService", "startExecutionLocked asyncTaskClass [" + asyncTaskClass + "]");
        try {
            // Each run is a fresh instance, which requires a public no-argument constructor. A
            // missing one surfaces as the InstantiationException below.
            WidgetCallback asyncTask = asyncTaskClass.newInstance();
            // intArg and offset come from startTask's second and first int parameters
            // respectively; offset grows between runs.
            asyncTask.onItemIdChanged(taskRecord.intArg);
            asyncTask.onCountChanged(taskRecord.offset);
            asyncTask.onItemSelected(taskRecord.extra);
            asyncTask.onEventReceived(broadcastManager);
            // The task gets the suffixed completion and partial-result actions the receiver
            // listens on.
            asyncTask.onMessageChanged(taskRecord.dataAction);
            asyncTask.onTitleChanged(taskRecord.filterAction);
            asyncTask.onDataChanged(taskRecord.argument);
            ((BackgroundTask)asyncTask).execute(new Void[0]);
            // Recorded only after execute returns, so a failed instantiation leaves no running
            // entry.
            runningTasks.put(asyncTaskClass, asyncTask);
        } catch (InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance"
                    + " of [" + asyncTaskClass + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance"
                    + " of [" + asyncTaskClass + "]", e);
        }
    }

    private boolean cancelExecution(Class<? extends WidgetCallback> asyncTaskClass) {
        AppLog.debug("AsyncTaskExecutorService", "cancelExecutionLocked asyncTaskClass [" + asyncTaskClass + "]");
        Object task = runningTasks.remove(asyncTaskClass);
        if (task instanceof BackgroundTask) {
            BackgroundTask asyncTask = (BackgroundTask) task;
            if (asyncTask.getStatus() != BackgroundTask.TaskStatus.FINISHED) {
                // A FINISHED task is left alone. cancel(true) is used for pending or running ones.
                asyncTask.cancel(true);
            }
        }
        // Reports whether an instance was tracked, not whether cancel was actually called.
        return task != null;
    }

    private class ResultReceiver extends BroadcastReceiver {
        private final String partialResultAction;
        private final String completionAction;
        private final Class<? extends WidgetCallback> taskClass;
        /**
         * Counts partial-result broadcasts since the last completion broadcast, which resets it to
         * zero.
         */
        private int retryCount;

        ResultReceiver(Class<? extends WidgetCallback> taskClass,
                       String completionAction, String partialResultAction) {
            this.partialResultAction = partialResultAction;
            this.completionAction = completionAction;
            this.taskClass = taskClass;
            retryCount = 0;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.debug("AsyncTaskExecutorService", "ResultReceiver.onReceive class [" + taskClass
                    + "] action [" + action + "] Intent [" + intent + "]");
            synchronized (AsyncTaskExecutorService.this) {
                // The run that sent this broadcast is over, whatever follows.
                runningTasks.remove(taskClass);
                TaskRecord taskRecord = taskRecords.get(taskClass);
                // Without a record or handler nothing else happens, so the load does not restart.
                if (taskRecord != null && taskRecord.handler != null) {
                    boolean cancelExecution = true;
                    boolean retry;
                    boolean noMoreData;
                    if (action.equals(partialResultAction)) {
                        // A partial result always bumps the count, whether or not the listener
                        // asks to retry.
                        retry = taskRecord.handler.shouldRetry(taskRecord.containerId, intent);
                        retryCount++;
                        noMoreData = false;
                    } else if (action.equals(completionAction)) {
                        if (intent.hasExtra("NoMoreData")) {
                            retryCount = 0;
                            // A true value ends the load after this chunk is delivered, even
                            // though retry is set.
                            noMoreData = intent.getBooleanExtra("NoMoreData", false);
                            Serializable resultSet = intent.getSerializableExtra("ResultSet");
                            // The listener returns how many items it took. For example, offset 0
                            // and a returned 50 make the next run start at 50.
                            taskRecord.offset += taskRecord.handler.onResultChunk(taskRecord.containerId,
                                    resultSet, intent, noMoreData);
                            retry = true;
                        } else {
                            // Every completion broadcast must carry NoMoreData; without it this
                            // throws inside the receiver.
                            throw new IllegalStateException(" AsyncTask [" + taskClass + "]"
                                    + " should have a boolean extra NO_MORE_DATA set in the intent");
                        }
                    } else {
                        retry = true;
                        noMoreData = false;
                    }
                    // Keep going while retries are wanted and fewer than three have happened in a row
                    if (retry && retryCount < 3) {
                        // With three partial results in a row and shouldRetry true each time, the
                        // first two continue and the third stops with onTaskCleanup.
                        cancelExecution = false;
                    }
                    AppLog.debug("AsyncTaskExecutorService", "ResultReceiver.onReceive noMoreData ["
                            + noMoreData + "] retry [" + retry + "] cancelTask [" + cancelExecution + "]");
                    if (noMoreData || cancelExecution) {
                        AppLog.debug("AsyncTaskExecutorService", "ResultReceiver.onReceive - Stop execution"
                                + " [" + taskClass + "]");
                        // cancelExecution is false when the load ended with NoMoreData, so
                        // onTaskCleanup is skipped in that case.
                        cleanUpTask(taskClass, cancelExecution);
                    } else {
                        AppLog.debug("AsyncTaskExecutorService", "ResultReceiver.onReceive - Continue execution "
                                + "[" + taskClass + "]");
                        // Starts a new instance with the same record, including the offset just
                        // advanced.
                        startExecution(taskClass, taskRecord);
                    }
                }
            }
        }
    }

    /**
     * The per-class state of one load. offset is the only field that changes, growing by each
     * chunk's reported count.
     */
    private static final class TaskRecord {
        private final Class<? extends WidgetCallback> taskClass;
        /**
         * Holds the suffixed completion action; filterAction holds the suffixed partial-result
         * action.
         */
        private final String dataAction;
        private final String filterAction;
        private final int intArg;
        private final Object extra;
        private int offset;
        private final String containerId;
        private final IncrementalLoadListener handler;
        private final ResultReceiver receiver;
        private final Object argument;
        private final boolean canCancel;

        TaskRecord(Class<? extends WidgetCallback> taskClass, int offset, int intExtra,
                   String dataAction, String filterAction, Object stringExtra, String containerId,
                   IncrementalLoadListener listener, ResultReceiver receiver, Object task, boolean cancellable) {
            this.taskClass = taskClass;
            this.extra = stringExtra;
            this.offset = offset;
            this.intArg = intExtra;
            this.filterAction = filterAction;
            this.dataAction = dataAction;
            this.containerId = containerId;
            this.receiver = receiver;
            this.handler = listener;
            this.argument = task;
            this.canCancel = cancellable;
        }
    }

    public interface IncrementalLoadListener {

        /**
         * Receives each completed chunk and returns the number of items to add to the record's
         * offset.
         */
        default int onResultChunk(String containerId, Object results, Intent intent, boolean noMoreData) {
            return onIncrementalLoadSuccess(containerId, results, intent, noMoreData);
        }

        /** The name that the list screens give {@link #onResultChunk}. */
        default int onIncrementalLoadSuccess(String containerId, Object results, Intent intent, boolean noMoreData) {
            return onIncrementalLoadResult(containerId, results, intent, noMoreData);
        }

        /** Another name that the list screens give {@link #onResultChunk}. */
        default int onIncrementalLoadResult(String containerId, Object results, Intent intent, boolean noMoreData) {
            return 0;
        }

        /**
         * Called for each partial-result broadcast; false stops the load and triggers
         * onTaskCleanup.
         */
        default boolean shouldRetry(String containerId, Intent intent) {
            return onIncrementalLoadFailure(containerId, intent);
        }

        /** The name that the list screens give {@link #shouldRetry}. */
        default boolean onIncrementalLoadFailure(String containerId, Intent intent) {
            return false;
        }

        /**
         * Called when a load is cancelled, replaced or stops after retries, but not after a normal
         * NoMoreData finish.
         */
        default void onTaskCleanup(String containerId) {
            onIncrementalLoadCanceled(containerId);
        }

        /** The name that the list screens give {@link #onTaskCleanup}. */
        default void onIncrementalLoadCanceled(String containerId) {
        }
    }

}
