package com.solrovia.playfi.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BackgroundTask2 allows managing of expensive asynchronous work requiring multiple layers of callbacks. The
 * general structure follows a subset of AsyncTask but operates under a priority system (between 1 and 5
 * inclusive). The execution queue is sorted such that higher priority tasks will move to the front of the
 * queue and be executed before lower priority tasks.
 *
 * @param <Params> the type of parameters sent to the task upon execution
 * @param <Progress> the type of progress units published during the background computation
 * @param <Result> the type of result returned by the background computation
 *
 * @see java.util.concurrent.Executor
 * @see java.util.concurrent.ThreadPoolExecutor
 */
public abstract class BackgroundTask2<Params, Progress, Result> {

    /** Number of processors available on the device. */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /** Number of core worker threads that are retained in the pool. */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /** Maximum number of threads to allow in the thread pool. */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /** Thread factory for the {@link #THREAD_POOL_EXECUTOR} where all tasks are executed. */
    private static final ThreadFactory sThreadFactory = new PriorityThreadFactory();

    /** Blocking queue for the {@link #THREAD_POOL_EXECUTOR} where all tasks are executed. */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new PriorityBlockingQueue<Runnable>(128, new PriorityComparator());

    /** Default executor for tasks. */
    public static final Executor THREAD_POOL_EXECUTOR;

    /**
     * Created on first use by getMainHandler under the class lock. Read it only through that
     * method.
     */
    private static InternalHandler mainHandler;

    /**
     * finish reads this on the main thread, so a cancel that lands after the work completes still
     * routes the result to onCancelled.
     */
    final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * postResultIfNotInvoked posts only while this is false.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    /**
     * Kept so cancel can pull a still-queued future out of a ThreadPoolExecutor. It stays null
     * until executeOnExecutor runs.
     */
    private Executor executor;

    /**
     * Volatile because the main thread writes it, while getStatus may be called from any thread.
     */
    private volatile TaskStatus status = TaskStatus.PENDING;

    private final WorkerTask<Params, Result> worker;

    private final PriorityFuture<Result> future;

    static {
        // The priority queue is unbounded, so offers never fail and the pool never grows past
        // CORE_POOL_SIZE. That is 4 threads on an 8-core device (min(7, 4)) and 2 on a 2-core one
        // (max(2, 1)). Priority ordering applies only to tasks waiting in the queue.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        // Core threads also exit after 30 idle seconds, so an idle process keeps no workers.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    public BackgroundTask2() {
        // getPriority runs inside the base constructor, before any subclass field initializer.
        // Overrides must not depend on subclass state.
        worker = new PriorityTaskCallable(this);

        int priority = getPriority();
        // Only 1 to 5 is accepted, and PriorityComparator relies on this range.
        if (priority < 1 || priority > 5) {
            throw new IllegalStateException("Invalid priority specification");
        }

        // The future carries the priority so PriorityComparator can order it in the queue.
        future = new PriorityFutureTask(this, worker, priority);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Main Thread Task API
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Specifies the priority of this task.
     *
     * @return an integer between 1 and 5 inclusive
     */
    protected abstract int getPriority();

    /**
     * Runs on the UI thread and is called by the default implementation of {@link #onCancelled(Object)}.
     */
    protected void onCancelledNoResult() {
        // Default Implementation
    }

    /**
     * Runs on the UI thread prior to the start of the task execution. Subclasses should override if
     * they wish to do work on the main thread before the task has been executed.
     */
    protected void onPreExecute() {
        // Default Implementation
    }

    /**
     * Overridden to perform work in a background thread.  Executed after {@link #onPreExecute()}.
     *
     * @param params the parameters of the task
     * @return the result of the computation
     */
    protected Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    /** The name that some tasks give {@link #doInBackground}. */
    protected Result runInBackground(Params... params) {
        return loadStations(params);
    }

    /** The name that the station-loading tasks give {@link #doInBackground}. */
    protected Result loadStations(Params... params) {
        return loadInBackground(params);
    }

    protected Result loadInBackground(Params... params) {
        return performInBackground(params);
    }

    protected Result performInBackground(Params... params) {
        return null;
    }

    /**
     * Runs on the UI thread after {@link #doInBackground(Object[])}. The specified result is the value returned
     * by {@link #doInBackground(Object[])}.  This method won't be invoked if {@link #isCancelled()} returns true.
     *
     * @param result the computation result
     */
    protected void onPostExecute(Result result) {
        onResult(result);
    }

    /** The same hook under the names that the tasks give it: onResult, onFinished or onTaskCompleted. */
    protected void onResult(Result result) {
        onFinished(result);
    }

    protected void onFinished(Result result) {
        onTaskCompleted(result);
    }

    protected void onTaskCompleted(Result result) {
        onStationsLoaded(result);
    }

    protected void onStationsLoaded(Result result) {
        onTaskFinished(result);
    }

    protected void onTaskFinished(Result result) {
    }

    /**
     * Called on the UI thread with the progress values posted to the main handler.
     * By default, does nothing.  Override if needed.
     *
     * @param values the progress units to be processed, can be empty
     */
    protected void onProgressUpdate(Progress... values) {
        // Default Implementation
    }

    /**
     * Runs on the UI thread instead of {@link #onPostExecute(Object)} when the task has been cancelled.
     * This method invokes {@link #onCancelledNoResult()} by default so that many tasks do not need to
     * override this method.
     *
     * @param result the result, if any, returned by the task's work method
     */
    protected void onCancelled(Result result) {
        onCancelledNoResult();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Main Thread Task Logic
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the task to finished status and invokes the {@link #onPostExecute(Object)} callback if the task
     * was not cancelled. If the task has been cancelled, the {@link #onCancelled(Object)} callback is invoked.
     *
     * @param result the result of the task obtained from {@link #doInBackground(Object[])}
     */
    private void finish(Result result) {
        // Runs on the main thread through InternalHandler. The cancel flag is read now, not when
        // the work ended, so a late cancel still suppresses onPostExecute.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // Set after the callback, so getStatus still reports RUNNING inside onPostExecute or
        // onCancelled.
        status = TaskStatus.FINISHED;
    }

    /**
     * Posts the result to the UI thread, where the task is finished with it.
     *
     * @param data the result of the task
     * @return same as the parameter passed
     */
    final Result postResult(Result data) {
        // The result is wrapped with its task because one static handler serves every task.
        Message message = getMainHandler().obtainMessage(HandlerMessages.MSG_POST_RESULT,
                new TaskMessage<>(this, data));
        message.sendToTarget();
        // Returned unchanged so a caller can post and return the result in one statement.
        return data;
    }

    /**
     * Posts the result to the UI thread if the task was not already invoked.
     *
     * @param result the result of the task
     */
    final void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    // Lazily creates the handler bound to the main looper
    private static Handler getMainHandler() {
        // Worker threads may call this at the same time; the class lock ensures only one handler
        // is created.
        synchronized (BackgroundTask2.class) {
            if (mainHandler == null) {
                mainHandler = new InternalHandler();
            }
            return mainHandler;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Outside API
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Waits for the computation to finish and returns the result.  If the computation was canceled the
     * result will never be available.  May throw a CancellationException which is a RuntimeException so
     * it doesn't need to be explicitly caught.
     *
     * @return the computed result
     * @throws InterruptedException the current thread was interrupted while waiting
     * @throws ExecutionException   the computation threw an exception
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    /**
     * Changes the task's status to cancelled.  Task storing the fact that it has been canceled, subsequent
     * calls to {@link #isCancelled()} will return true.  Whenever {@link #isCancelled} return true
     * {@link #onCancelled(Object)} is invoked on main thread instead of {@link #onPostExecute(Object)}.
     *
     * @param mayInterruptIfRunning true if the thread that is executing the task should be interrupted, otherwise,
     *                              in-progress tasks are allowed to complete.
     * @return false if the task could not be cancelled, typically because it has already completed normally,
     * true otherwise
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Set before the future is cancelled. Even when future.cancel returns false because the
        // work already finished, finish still takes the onCancelled path.
        cancelled.set(true);
        // Removing the future frees its queue slot at once instead of waiting until a worker
        // dequeues it. Other executors keep it queued.
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).remove(future);
        }
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Executes the task with the specified parameters.  Typically, tasks will return itself to allow chaining.
     *
     * @param params the parameters of the task
     * @return this instance of BackgroundTask2 used for chaining callbacks
     * @throws IllegalStateException if the task is already running or has already been executed
     * @see #executeOnExecutor(Executor, Object[])
     */
    @SafeVarargs
    public final BackgroundTask2<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Executes the task according to the execution queue.
     *
     * @param exec   the executor
     * @param params the parameters of the task (optional)
     * @return this instance of BackgroundTask2 used for chaining callbacks
     */
    @SafeVarargs
    public final BackgroundTask2<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // PENDING is the only status that gets past this check, so a task executes at most once.
        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        executor = exec;
        // Set before onPreExecute, so a nested execute call from that callback throws.
        status = TaskStatus.RUNNING;

        // Runs on the calling thread, before the future is queued.
        onPreExecute();

        // Stored before queuing so the worker sees the params when it runs.
        worker.params = params;
        exec.execute(future);

        return this;
    }

    /**
     * Returns the current status of this task.
     *
     * @return the current status of this task
     */
    public final TaskStatus getStatus() {
        return status;
    }

    /**
     * Indicates the current task has been cancelled.
     *
     * @return true if this task was cancelled before it completed normally
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return cancelled.get();
    }

    /** As {@link #isCancelled()}; the speaker-session listeners ask under this name. */
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Classes
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Indicates the current status of the task. Each status will be set only once during the lifetime
     * of a task.
     */
    public enum TaskStatus {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link #onPostExecute(Object)} or {@link #onCancelled(Object)} has finished.
         */
        FINISHED
    }

    // Keys for messages handled by the internal handler
    private static class HandlerMessages {
        private static final int MSG_POST_RESULT = 1;
        private static final int MSG_POST_PROGRESS = 2;
    }

    // Container used to pass data to the main handler
    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    private static class TaskMessage<Data> {
        final BackgroundTask2 task;

        // Result messages carry one element (data[0]); progress messages carry all values.
        final Data[] data;

        TaskMessage(BackgroundTask2 task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    // The callable used to complete a tasks invocation
    static abstract class WorkerTask<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    // Allows comparison of priorities to manipulate the order of execution. Higher priorities are executed first.
    private static final class PriorityComparator implements Comparator<Runnable> {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if (lhs instanceof PriorityFuture && rhs instanceof PriorityFuture) {
                // Sorts in descending order: priority 5 against 2 gives 2 - 5 = -3, so the 5 runs
                // first. The 1 to 5 range keeps the subtraction from overflowing. Equal priorities
                // give 0, and PriorityBlockingQueue keeps no FIFO order among them.
                return ((PriorityFuture) rhs).getPriority() - ((PriorityFuture) lhs).getPriority();
            }
            // Runnables that are not PriorityFuture compare equal to everything, so their place in
            // the queue is undefined.
            return 0;
        }
    }

    // Stores a priority associated with the Callable. The priority is used for ordering in the work queue.
    static class PriorityFuture<V> extends FutureTask<V> {

        private final int priority;

        public PriorityFuture(Callable<V> callable, int priority) {
            super(callable);
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    // Handler that delivers results and progress updates on the main thread
    private static class InternalHandler extends Handler {

        public InternalHandler() {
            // Bound to the main looper so callbacks run on the UI thread, whichever thread first
            // calls getMainHandler.
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            TaskMessage result = (TaskMessage) msg.obj;
            // Unknown message codes are ignored.
            switch (msg.what) {
                case HandlerMessages.MSG_POST_RESULT:
                    result.task.finish(result.data[0]);
                    break;
                case HandlerMessages.MSG_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

}
