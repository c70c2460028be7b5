package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.solrovia.playfi.ApplicationSingleton;

import java.io.Serializable;

/**
 * Binds to {@link AsyncTaskExecutorService} and forwards task requests to it.
 */
public class AsyncServiceHelper implements Serializable {

    private final Context context = ApplicationSingleton.getInstance().getContext();
    private ServiceConnection serviceConnection = new DownloaderServiceConnection(this);
    /**
     * Reference to the service binder used to queue asynchronous tasks.
     */
    AsyncTaskExecutorService.ExecutorBinder executorService;

    /**
     * Binds to the executor service.
     */
    public void bind() {
        // BIND_AUTO_CREATE starts the service if needed, and executorService stays null until
        // onServiceConnected arrives asynchronously.
        Intent intent = new Intent(context, AsyncTaskExecutorService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from the executor service.
     */
    public void unbind() {
        // Android throws IllegalArgumentException if this connection is not currently bound.
        context.unbindService(serviceConnection);
    }

    /**
     * Passes a new task to the bound service; does nothing while the service is not connected.
     */
    public final void enqueueTask(final int fetchLimit, final int fetchSize,
                                  final Class<? extends WidgetCallback> target,
                                  final String notificationTitle, final String text, final Object icon,
                                  final String color, final AsyncTaskExecutorService.IncrementalLoadListener params,
                                  final Object requestCode,
                                  final boolean showProgress, final boolean longRunning) {
        // Tasks requested before the connection exists, or after it is lost, are dropped silently.
        if (executorService != null) {
            // The binder takes target first, so the argument order differs from this method's and
            // must be kept in step.
            executorService.startTask(target, fetchLimit, fetchSize, notificationTitle, text, icon, color,
                    params, requestCode, showProgress, longRunning);
        }
    }

    /**
     * Cancels the tasks of the target class on the bound service.
     * @param target Class to remove tasks for. If null, no tasks are removed.
     */
    public final void cancelTasks(Class<? extends WidgetCallback> target) {
        if (executorService != null && target != null) {
            executorService.cancelTask(target);
        }
    }
}
