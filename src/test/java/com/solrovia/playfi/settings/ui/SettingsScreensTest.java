/*
 * Two Robolectric tests drive screens through bare hosts: a plain AppCompatActivity receives
 * LicensesFragment by a synchronous transaction, and DTSVideoActivity is built through its full
 * lifecycle before its views are read and clicked.
 */
package com.solrovia.playfi.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The licences screen lists the libraries' notices; the demo video screen says so when the video
 * has not been unpacked, and closes on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsScreensTest {

	@Test
	public void licencesScreenShowsTheNotices() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		// commitNow makes the fragment's view exist before the lookup on the next line; a plain
		// commit would leave the transaction pending, so findViewById would not find the view yet.
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new LicensesFragment(), "LicensesFragment").commitNow();
		TextView text = activity.findViewById(R.id.licenses_text);
		assertTrue(text.getText().toString().contains("Apache License, Version 2.0"));
	}

	@Test
	public void demoVideoScreenWithoutTheVideo() {
		DTSVideoActivity activity = Robolectric.setupActivity(DTSVideoActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dts_video_message).getVisibility());
		// The tap goes to the root view, not a button, so the whole screen closes the activity.
		activity.findViewById(R.id.dts_video_root).performClick();
		assertTrue(activity.isFinishing());
	}
}
