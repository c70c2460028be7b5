/*
 * Seeds the application preferences so MainActivity finds an agreed licence and a recent last-open
 * time, then follows the intent MainActivity starts into IntroActivity and clicks that screen's
 * button. The start controller is a field because the test creates it but the @After method
 * pauses, stops and destroys it; after that the speakers from Speakers.discover are released.
 */
package com.solrovia.playfi.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The first launch after the licence was agreed to: the start screen shows the intro, and its
 * "Get started" marks the intro as seen and goes back to the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroFirstLaunchTest {

	private ActivityController<MainActivity> start;

	@Before
	public void aUserWhoAgreedToTheLicenceButNeverSawTheIntro() throws Exception {
		Speakers.discover();
		// Both preferences are written before MainActivity is built, so its first setup reads
		// them.
		ApplicationSingleton.getInstance().putBoolean("userAlreadyAgreedToEULA_0", true);
		ApplicationSingleton.getInstance().putLong("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", System.currentTimeMillis());
	}

	@After
	public void closeTheStartAndStopTheSpeakers() {
		start.pause().stop().destroy();
		Speakers.release();
	}

	@Test
	public void theIntroIsShownAndGetStartedLeadsToTheStartScreen() throws Exception {
		start = Robolectric.buildActivity(MainActivity.class).setup();
		// getNextStartedActivity returns the intent MainActivity asked to start without starting
		// it, so the test builds IntroActivity from that same intent.
		Intent shown = shadowOf(start.get()).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), shown.getComponent().getClassName());

		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, shown).setup();
		// Runs work that IntroActivity posted during setup before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		intro.get().findViewById(R.id.button4).performClick();

		// Reads the flag straight from the preferences file, with false as the default, so an
		// unwritten flag fails.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.dish.playfi.applicationpreferences", Context.MODE_PRIVATE)
				.getBoolean("userIntroFinished", false));
		Intent back = shadowOf(intro.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// A default of 0 makes a missing extra fail; 679 is the value the test expects
		// IntroActivity to put in the intent it starts.
		assertEquals(679, back.getIntExtra("com.solrovia.playfi.ActivityResultValue", 0));
		assertTrue(intro.get().isFinishing());
		intro.destroy();
	}
}
