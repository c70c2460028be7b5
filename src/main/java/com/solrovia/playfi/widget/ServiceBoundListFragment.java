package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Modifier;

/**
 * Binds to AsyncTaskExecutorService and runs its task through the returned binder. Task calls are
 * ignored while unbound.
 */
public abstract class ServiceBoundListFragment extends AbstractListFragment {
    /**
     * Written only by DownloaderServiceConnection2. It is null until connected and again after a
     * disconnect.
     */
    AsyncTaskExecutorService.ExecutorBinder downloaderBinder;
    private final ServiceConnection downloaderConnection = new DownloaderServiceConnection2(this);

    //
    //  Data Binding and Task Execution Is Within This Section of The Class
    //
    protected abstract Class<? extends WidgetCallback> getTaskClass();
    protected String getTaskName() {
        return getTaskLabel();
    }

    /** The name that some screens give {@link #getTaskName()}; null for none. */
    protected String getTaskLabel() {
        return null;
    }
    protected abstract Object getTaskArgument();
    protected abstract AsyncTaskExecutorService.IncrementalLoadListener getTaskListener();
    protected abstract Object getTaskParam();

    protected boolean shouldShowProgress() {
        return true;
    }
    protected boolean shouldRetainResult() {
        return true;
    }

    protected final boolean isTaskRunning() {
        // False while unbound, whatever the service is doing.
        return downloaderBinder != null && downloaderBinder.isTaskRunning(getTaskClass());
    }

    @Override
    protected final BackgroundTask2<Void, Void, ?> createTask(final int position, final int searchCommand) {
        Class taskClass = getTaskClass();
        WidgetCallback callback;
        try {
            // newInstance needs an accessible no-argument constructor, and its checked failures
            // are rethrown unchecked with the class named.
            callback = (WidgetCallback) taskClass.newInstance();

            // Settings are applied right after construction, as the executor service applies
            // them: the broadcaster, the success and failure actions, then the task argument.
            callback.onItemIdChanged(searchCommand);
            callback.onCountChanged(position);
            callback.onItemSelected(getTaskParam());
            callback.onEventReceived(getBroadcastManager());
            callback.onTitleChanged(getFailAction());
            callback.onMessageChanged(getSuccessAction());
            callback.onDataChanged(getTaskArgument());
        } catch (final java.lang.InstantiationException ex) {
            throw new RuntimeException("InstantiationException while creating instance of [" +
                    taskClass + "]", ex);
        } catch (final IllegalAccessException ex) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" +
                    taskClass + "]", ex);
        }

        // The cast holds only for BackgroundTask2 subclasses, which validateTaskClass requires.
        return (BackgroundTask2) callback;
    }

    /**
     * Hands the task class and its settings to the bound executor service, if connected.
     */
    protected final void executeTask(final int position, final int searchCommand) {
        // Silently does nothing while no binder is held; the binder arrives asynchronously after
        // binding.
        if (downloaderBinder != null) {
            downloaderBinder.startTask(getTaskClass(), position, searchCommand, getSuccessAction(), getFailAction(), getTaskParam(), getTaskName(), getTaskListener(), getTaskArgument(), shouldRetainResult(), shouldShowProgress());
        }
    }


    protected final void cancelTask() {
        if (downloaderBinder != null) {
            downloaderBinder.cancelTask(getTaskClass());
        }
    }

    /** Stops the loading task of this list; the screens name this hook onRetry too. */
    protected void cancelLoading() {
        onRetry();
    }

    public void onRetry() {
        cancelTask();
    }

    /** Shows the rows again, the one that plays now marked, when the screen comes back on top. */
    public void refresh() {
        notifyItemsChanged(false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class<? extends WidgetCallback> taskClass = getTaskClass();
        // Validating here surfaces a bad task class before any task is created.
        validateTaskClass(taskClass);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloaderBinder != null) {
            requireContext().unbindService(downloaderConnection);
        }
    }

    @Override
    protected View onCreateView(final Context deprecatedContext, final ViewGroup ignored, final Bundle savedInstanceState) {
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later through
        // downloaderConnection, so downloaderBinder may still be null after this returns.
        deprecatedContext.bindService(new Intent(deprecatedContext, AsyncTaskExecutorService.class), downloaderConnection, Context.BIND_AUTO_CREATE);
        return super.onCreateView(deprecatedContext, ignored, savedInstanceState);
    }

    /**
     * Validates the class instance against possible errors.
     * @param taskClass The class to validate.
     */
    private void validateTaskClass(final Class<? extends WidgetCallback> taskClass) {
        final int classModifiers = taskClass.getModifiers();
        // createTask casts the instance to BackgroundTask2, so anything else is rejected here.
        if (!BackgroundTask2.class.isAssignableFrom(taskClass)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't an " +
                    "extension" +
                    "of PriorityAsyncTask");
        }

        // A static nested task holds no reference to the fragment, and newInstance needs no
        // enclosing instance.
        if (!Modifier.isStatic(classModifiers)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't static." +
                    "Static ensures that an instance of the class doesn't hold reference" +
                    "to containing class object");
        }

        // newInstance cannot construct an abstract class.
        if (Modifier.isAbstract(classModifiers)) {
            throw new IllegalStateException("Class [" + taskClass + "] is abstract." +
                    "Instance of abstract class can't be created");
        }

        // newInstance from this package needs the class to be public.
        if (!Modifier.isPublic(classModifiers)) {
            throw new IllegalStateException("Class [" + taskClass + "] isn't public." +
                    "Instance of non public class can't be created");
        }
    }
}
