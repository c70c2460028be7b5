/*
 * Checks threading, cancellation and queue priority for BaseBackgroundTask and BackgroundTask2
 * with real worker threads under Robolectric. SquareTask records which thread ran doInBackground
 * and which ran onPostExecute, and whether onCancelledNoResult was called. The tests compare those
 * threads with the main looper's thread. The work's value can be read through get at once, but the
 * callbacks run only when the main looper is idled.
 */
package com.solrovia.playfi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's background tasks: the work runs on a worker thread, and its result comes back on the
 * main thread; a task cancelled before it ran tells onCancelled instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseBackgroundTaskTest {

	static class SquareTask extends BaseBackgroundTask<Integer, Void, Integer> {
		/**
		 * volatile because a worker thread writes this field and the test thread reads it.
		 */
		volatile Thread workThread;
		Thread resultThread;
		Integer result;
		boolean cancelled;

		@Override
		protected Integer doInBackground(Integer... params) {
			workThread = Thread.currentThread();
			// 7 squared gives the 49 that the first test expects.
			return params[0] * params[0];
		}

		@Override
		protected void onPostExecute(Integer value) {
			resultThread = Thread.currentThread();
			result = value;
		}

		@Override
		protected void onCancelledNoResult() {
			cancelled = true;
		}
	}

	@Test
	public void runsTheWorkOffTheMainThreadAndPostsTheResultBack() throws Exception {
		SquareTask task = new SquareTask();
		task.execute(7);
		// get blocks until the worker has finished and returns 49, before the main looper has
		// delivered anything.
		assertEquals(Integer.valueOf(49), task.get());

		// The result is posted to the main looper and delivered there.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(Looper.getMainLooper().getThread(), task.workThread);
		assertSame(Looper.getMainLooper().getThread(), task.resultThread);
		assertEquals(Integer.valueOf(49), task.result);
		assertEquals(BackgroundTask2.TaskStatus.FINISHED, task.getStatus());
	}

	@Test
	public void taskCancelledWhileQueuedTellsOnCancelled() {
		final List<Runnable> queue = new ArrayList<>();
		// This executor only stores the runnable and never runs it, so the task stays queued and
		// cancel reaches it before doInBackground.
		Executor holdingExecutor = new Executor() {
			@Override
			public void execute(Runnable command) {
				queue.add(command);
			}
		};
		SquareTask task = new SquareTask();
		task.executeOnExecutor(holdingExecutor, 3);
		// cancel(false) returns true because the task has not finished.
		assertTrue(task.cancel(false));

		// Idling delivers the cancellation. Because the work never ran, onCancelledNoResult is
		// called, onPostExecute is not, and no worker thread was recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.cancelled);
		assertNull(task.result);
		assertNull(task.workThread);
	}

	@Test
	public void higherPriorityTasksLeaveTheQueueFirst() throws Exception {
		// Every worker of the pool is kept busy, so that the two tasks wait in the queue together;
		// then one worker alone is freed, and it takes the queued tasks one after the other.
		final int workers = ((ThreadPoolExecutor) BackgroundTask2.THREAD_POOL_EXECUTOR).getCorePoolSize();
		final CountDownLatch started = new CountDownLatch(workers);
		final Semaphore release = new Semaphore(0);
		final List<Integer> order = new ArrayList<>();
		for (int i = 0; i < workers; i++) {
			new BaseBackgroundTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					started.countDown();
					try {
						// Each blocking task waits up to 5 seconds for a permit, so a lost permit
						// cannot hang the test.
						release.tryAcquire(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return null;
				}
			}.execute();
		}
		// All blocking tasks must be running before the two prioritized tasks are queued.
		// Otherwise one of them could reach a free worker straight away.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		final CountDownLatch done = new CountDownLatch(2);
		// The priority 1 task is queued first, so the expected order of 5 then 1 can come only
		// from priority, not from queueing order.
		for (final int priority : new int[] {1, 5}) {
			new BackgroundTask2<Void, Void, Void>() {
				@Override
				protected int getPriority() {
					return priority;
				}

				@Override
				protected Void doInBackground(Void... params) {
					// The list is locked because workers are separate threads from each other and
					// from the test.
					synchronized (order) {
						order.add(priority);
					}
					done.countDown();
					return null;
				}
			}.execute();
		}
		// One permit frees one blocking task, and its worker then takes the queued tasks one at a
		// time.
		release.release();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The other permits free the remaining blocking tasks, so they do not keep holding workers
		// until their 5 second timeout.
		release.release(workers);
		assertEquals(Arrays.asList(5, 1), order);
	}
}
