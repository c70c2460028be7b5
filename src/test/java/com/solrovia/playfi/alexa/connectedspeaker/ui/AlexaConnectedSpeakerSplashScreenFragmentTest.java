/*
 * Tests the connected-speaker splash screen by clicking its sign-in button and checking what it
 * sends to the setup screen's action. Each test goes through showSplashScreen, which starts a bare
 * activity, begins collecting setup broadcasts and adds the fragment with a speaker argument. A
 * test then clicks the button and drains the main looper before it asserts. The system property
 * "lwa.standin.outcome" picks the sign-in's outcome. It is set only by the cancel test and cleared
 * after every test, because system properties outlive a single test in the same JVM.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Broadcasts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Signing in with Amazon on the connected-speaker splash screen, through the Login with Amazon
 * stand-in: a sign-in hands the speaker and the token on to the setup screen; a cancelled one
 * keeps the user on the screen with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaConnectedSpeakerSplashScreenFragmentTest {

	/**
	 * Broadcast action the splash screen uses to open the setup screen; only intents with this
	 * action are collected.
	 */
	private static final String SETUP_ACTION = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_setup_fragment";

	/**
	 * Filled by showSplashScreen for each test; the assertions read it to see what was handed to
	 * the setup screen.
	 */
	private List<Intent> broadcasts;

	/**
	 * Clears the outcome property so a "cancel" set by one test can't turn the next test's sign-in
	 * into a cancellation.
	 */
	@After
	public void signInSucceedsAgain() {
		System.clearProperty("lwa.standin.outcome");
	}

	/**
	 * Collecting starts before the fragment is added, so no broadcast sent while the screen comes
	 * up is missed.
	 */
	private FragmentActivity showSplashScreen(PlayFiDevice2 device) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Set before the fragment is added so its views inflate under the Alexa theme.
		activity.setTheme(R.style.Theme_Alexa);
		broadcasts = Broadcasts.collect(SETUP_ACTION);
		AlexaConnectedSpeakerSplashScreenFragment fragment = new AlexaConnectedSpeakerSplashScreenFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
		fragment.setArguments(args);
		// commitNow adds the fragment at once, so its button exists when the caller looks it up
		// right after this returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

	@Test
	public void signingInHandsTheSpeakerAndTokenToTheSetup() {
		PlayFiDevice2 speaker = new PlayFiDevice2(PlayFiDevice2.DeviceType.SINGLE_DEVICE);
		FragmentActivity activity = showSplashScreen(speaker);

		activity.findViewById(R.id.button1).performClick();
		// Runs the tasks the click posted to the main looper, so the sign-in's result has reached
		// the screen before the assertions.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// Exactly one setup broadcast: the speaker must be present, the token non-empty and the
		// URL option "prod".
		assertEquals(1, broadcasts.size());
		Intent setup = broadcasts.get(0);
		assertNotNull(setup.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg"));
		assertTrue(setup.getStringExtra("com.solrovia.playfi.alexa.extra.token_string_arg").length() > 0);
		assertEquals("prod", setup.getStringExtra("com.solrovia.playfi.alexa.extra.url_option_string_arg"));
	}

	@Test
	public void aCancelledSignInStaysOnTheScreen() {
		// Must be set before the click, because the sign-in reads the outcome when it runs.
		System.setProperty("lwa.standin.outcome", "cancel");
		FragmentActivity activity = showSplashScreen(new PlayFiDevice2(PlayFiDevice2.DeviceType.SINGLE_DEVICE));

		activity.findViewById(R.id.button1).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// A cancel sends nothing to the setup screen and only shows a toast starting with "Sign-in
		// cancelled".
		assertTrue(broadcasts.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Sign-in cancelled"));
	}
}
