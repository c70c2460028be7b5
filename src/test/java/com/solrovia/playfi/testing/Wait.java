package com.solrovia.playfi.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Waits in a test for what the app does on its own threads and on the main looper. */
public final class Wait {

	private Wait() {
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the condition holds, leaving the main looper alone; fails after 5 seconds. */
	public static void untilWithoutLooper(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits (as until does) for the threads that run code of the named class to end. */
	public static void forThreadsOf(String className) throws Exception {
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().equals(className))));
	}
}
