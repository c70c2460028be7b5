/*
 * Tests that MainActivity opens AlexaActivity when it gets the broadcast of the settings' Amazon
 * Alexa action, and that the Alexa screen then lists the discovered speakers. The setup discovers
 * the speakers, reports a connected Wi-Fi network to the connectivity shadow and calls
 * SpeakerScreens.returningUser(). The test sends the broadcast, drains the main looper and
 * searches the activities MainActivity started for the Alexa one. It then starts that activity
 * itself from the captured intent, because Robolectric only records the request.
 */
package com.solrovia.playfi.alexa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start (MainActivity) opens the Alexa screen when the settings ask for it (the
 * broadcast of their Amazon Alexa row, which they show in legacy mode only), and the Alexa screen
 * lists the speakers of the network.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaFromTheMainScreenTest {

	private ActivityController<MainActivity> main;
	/**
	 * Set only once the Alexa intent was found, hence the null check in closeTheScreens.
	 */
	private ActivityController<AlexaActivity> alexa;

	@Before
	public void startTheSpeakers() throws Exception {
		Speakers.discover();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network through the connectivity shadow.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SpeakerScreens.returningUser();
	}

	@After
	public void closeTheScreens() {
		if (alexa != null) {
			alexa.pause().stop().destroy();
		}
		main.pause().stop().destroy();
		Speakers.release();
	}

	@Test
	public void theSettingsOpenTheAlexaScreenWithTheSpeakers() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();

		LocalBroadcastManager.getInstance(main.get()).sendBroadcast(new Intent("com.solrovia.playfi.settings.amazon_alexa"));
		// Drains the main looper so the local broadcast is delivered and the activity start it
		// triggers is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		// Takes recorded starts one at a time and skips any that aren't AlexaActivity; the loop
		// ends at null when none is left.
		while (started != null && !AlexaActivity.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(main.get()).getNextStartedActivity();
		}
		assertTrue("the Alexa screen wasn't started", started != null);

		// Built from the captured intent, so the screen gets the extras MainActivity put in.
		alexa = Robolectric.buildActivity(AlexaActivity.class, started).setup();
		// Waits until the speaker list screen is shown and has a "Living Room" row.
		Wait.until(() -> alexa.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlexaFragment
				&& Screens.titles(((AlexaFragment) alexa.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView()).contains("Living Room"));
		// The default is true, so this passes only if the intent carries the extra set to false.
		assertEquals(false, started.getBooleanExtra(AlexaActivity.BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, true));
	}
}
