/*
 * Starts UpdateExpansionDownloaderActivity under Robolectric, with and without an expansion file
 * on disk, and checks the screen it settles on. start waits for the progress view to leave VISIBLE
 * before it returns the activity. Each test first checks UpdateUtil.isUpdateRequired, so the state
 * on disk is known before the activity runs.
 */
package com.solrovia.playfi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The app-update screen finds the expansion file when it is in place and returns RESULT_OK;
 * without it, it says the download is unavailable and offers to check again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateExpansionDownloaderActivityTest {

	private UpdateExpansionDownloaderActivity start() throws InterruptedException {
		// setupActivity takes the activity through create, start and resume. The progress view can
		// still be visible at that point, which the loop below waits out.
		UpdateExpansionDownloaderActivity activity = Robolectric.setupActivity(UpdateExpansionDownloaderActivity.class);
		// The loop polls at most 50 times with 20 ms sleeps, about one second in all. It idles the
		// main looper each time so that posted results reach the views. After the last poll the
		// activity is returned whatever the progress view shows.
		for (int i = 0; i < 50 && activity.findViewById(R.id.update_expansion_progress).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return activity;
	}

	@Test
	public void missingFileOffersToCheckAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(UpdateUtil.isUpdateRequired(app));
		UpdateExpansionDownloaderActivity activity = start();
		TextView status = activity.findViewById(R.id.update_expansion_status);
		assertEquals(app.getString(R.string.Update_Download_Unavailable), status.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.update_expansion_retry).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fileInPlaceFinishesWithOk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = UpdateUtil.getExpansionFile(app, UpdateUtil.getPatchVersion(app));
		// mkdirs returns false when the folder already exists, so the isDirectory check accepts a
		// folder left by an earlier run.
		assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
		// An empty file is enough for isUpdateRequired to report false, as the next line checks.
		assertTrue(file.createNewFile());
		assertFalse(UpdateUtil.isUpdateRequired(app));
		UpdateExpansionDownloaderActivity activity = start();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
	}
}
