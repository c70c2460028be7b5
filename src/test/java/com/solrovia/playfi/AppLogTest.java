/*
 * Checks AppLog against what Robolectric's ShadowLog captured for each tag. One test writes at
 * debug, error and warning level and expects three entries in call order, with the error's
 * throwable folded into its message. The other switches logging off and expects nothing from info
 * or logException, then expects developer messages only after setDebugMode(true). AppLog is
 * configured through static calls, so @After restores configure(true, false), the state the first
 * test relies on.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The app's log writes through android.util.Log under the caller's tag and level, and writes
 * nothing while it is switched off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLogTest {

	/**
	 * Without this, a test that switched logging off or turned debug mode on would leave that
	 * setting for the next test.
	 */
	@After
	public void switchOn() {
		AppLog.configure(true, false);
	}

	@Test
	public void writesUnderTheTagAndLevelOfTheCall() {
		AppLog.debug("PresetTask", "loading");
		AppLog.e("PresetTask", "failed", new IllegalStateException("no speaker"));
		AppLog.warning("PresetTask", "slow");

		// ShadowLog keeps entries in the order they were written, so indices 0 to 2 match the
		// three calls above.
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("PresetTask");
		assertEquals(3, items.size());
		assertEquals(Log.DEBUG, items.get(0).type);
		assertEquals("loading", items.get(0).msg);
		assertEquals(Log.ERROR, items.get(1).type);
		// The logged text is also the assertion message, so a failure shows what was actually
		// written.
		assertTrue(items.get(1).msg, items.get(1).msg.contains("IllegalStateException: no speaker"));
		assertEquals(Log.WARN, items.get(2).type);
	}

	@Test
	public void writesNothingWhileSwitchedOffAndDeveloperMessagesOnlyInDebugMode() {
		// While switched off, both plain messages and logged exceptions write nothing under their
		// tags.
		AppLog.configure(false, true);
		AppLog.info("Quiet", "not written");
		AppLog.logException(new RuntimeException("not written either"));
		assertTrue(ShadowLog.getLogsForTag("Quiet").isEmpty());

		AppLog.configure(true, false);
		// Logging is on again, yet a developer message stays hidden until debug mode is set below.
		AppLog.logDeveloper("Dev", "hidden");
		assertTrue(ShadowLog.getLogsForTag("Dev").isEmpty());

		AppLog.setDebugMode(true);
		AppLog.logDeveloper("Dev", "shown");
		assertEquals(1, ShadowLog.getLogsForTag("Dev").size());
	}
}
