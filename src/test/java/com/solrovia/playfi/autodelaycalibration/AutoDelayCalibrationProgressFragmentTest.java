/*
 * Hosts AutoDelayCalibrationProgressFragment for the first speaker of the default zone inside a
 * bare AppCompatActivity. It checks the first instructions and the Next button, then taps Next and
 * checks that the test tone step is shown and enabled. Speakers are discovered before each test
 * and released after it.
 */
package com.solrovia.playfi.autodelaycalibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Auto delay calibration screen on the simulated speakers: with no zone playing, "Next" on the
 * first instructions readies the test tone for the chosen speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoDelayCalibrationProgressFragmentTest {

	/**
	 * The speaker controller returned by discovery; the test takes the speaker to calibrate from
	 * its default zone.
	 */
	private PlayFiController controller;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	@Test
	public void nextReadiesTheTestToneWhenNoZonePlays() throws Exception {
		// The first device of the default zone is the speaker being calibrated.
		PlayFiDevice2 speaker = controller.getDefaultZoneDevices().get(0);
		ActivityController<AppCompatActivity> hostController = Robolectric.buildActivity(AppCompatActivity.class).setup();
		AppCompatActivity host = hostController.get();
		AutoDelayCalibrationProgressFragment fragment = AutoDelayCalibrationProgressFragment.newInstance(speaker);
		// commitNow attaches the fragment at once, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		TextView title = fragment.getView().findViewById(R.id.textView);
		Button primary = fragment.getView().findViewById(R.id.button1);
		// With no zone playing, the first step asks for playback to be stopped.
		assertEquals(host.getText(R.string.Stop_PlayFi_Playback_description).toString(), title.getText().toString());
		assertEquals(host.getText(R.string.Next).toString(), primary.getText().toString());

		primary.performClick();
		// Runs the work that the click posted to the main thread before the step is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(host.getText(R.string.Play_Test_Tone_description).toString(), title.getText().toString());
		assertEquals(host.getText(R.string.Play_Test_Tone).toString(), primary.getText().toString());
		// The tone button is enabled, so the run could start right away.
		assertTrue(primary.isEnabled());
		// its view model stops listening to the speakers' pairing events with the screen
		hostController.pause().stop().destroy();
	}
}
