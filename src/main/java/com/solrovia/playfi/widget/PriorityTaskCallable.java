/*
 * Worker body of a BackgroundTask2: it marks the task invoked, runs doInBackground at background
 * thread priority, and posts the result in its finally block.
 */
package com.solrovia.playfi.widget;

import android.os.Binder;
import android.os.Process;

class PriorityTaskCallable extends BackgroundTask2.WorkerTask {
    final BackgroundTask2 task;

    PriorityTaskCallable(final BackgroundTask2 task) {
        super();
        this.task = task;
    }

    @Override
    public Object call() {
        task.taskInvoked.set(true);

        Object result = null;
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            result = task.doInBackground(params);
            Binder.flushPendingCommands();
        } catch (Throwable tr) {
            // A failure marks the task cancelled before the error is rethrown; the finally block
            // still posts the null result.
            task.cancelled.set(true);
            throw tr;
        } finally {
            task.postResult(result);
        }

        return result;
    }
}
