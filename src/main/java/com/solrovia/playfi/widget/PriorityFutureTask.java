package com.solrovia.playfi.widget;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * The queued work of a {@link BackgroundTask2}: when it ends without having run the task's work
 * (cancelled while still queued), it still posts a null result, so that onCancelled runs.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class PriorityFutureTask extends BackgroundTask2.PriorityFuture {

	final BackgroundTask2 task;

	PriorityFutureTask(BackgroundTask2 task, Callable callable, int priority) {
		super(callable, priority);
		this.task = task;
	}

	@Override
	protected void done() {
		try {
			task.postResultIfNotInvoked(get());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			task.postResultIfNotInvoked(null);
		}
	}
}
