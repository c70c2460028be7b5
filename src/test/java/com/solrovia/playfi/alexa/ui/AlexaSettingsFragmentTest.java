/*
 * Tests AlexaSettingsFragment shown alone for a single speaker. Before each test the speakers are
 * discovered and the broadcasts of the splash screen's action are collected. With "Living Room"
 * the list offers Sign In, and tapping it must send the splash screen's action with that speaker.
 * With "Kitchen" the list stays empty.
 */
package com.solrovia.playfi.alexa.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A speaker's Alexa settings: a speaker with Alexa built in and not signed in offers the sign-in,
 * which opens the sign-in's splash screen for that speaker; a speaker without Alexa offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaSettingsFragmentTest {

	private Context context;
	/**
	 * Intents of the splash screen's action, collected from before the fragment is shown.
	 */
	private List<Intent> opened;

	@Before
	public void discoverTheSpeakers() throws Exception {
		Speakers.discover();
		context = RuntimeEnvironment.getApplication();
		opened = Broadcasts.collect("com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment");
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	private static AlexaSettingsFragment settingsOf(PlayFiDevice2 device) {
		// The speaker goes in under the same argument key the other Alexa screens use.
		return Screens.show(Screens.withArgument(new AlexaSettingsFragment(), "com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device));
	}

	@Test
	public void aSpeakerWithAlexaOffersTheSignInWhichOpensItsSplashScreen() throws Exception {
		PlayFiDevice2 livingRoom = Speakers.speaker("Living Room");
		AlexaSettingsFragment fragment = settingsOf(livingRoom);
		ListView list = fragment.getListView();
		// The rows appear after the settings load, so this waits for the Sign In title.
		Wait.until(() -> Screens.titles(list).contains(context.getString(R.string.Alexa_Sign_In)));

		// Skips non-ListItem rows and compares with contentEquals, since a row's title is compared
		// as a CharSequence.
		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof ListItem)
				|| !context.getString(R.string.Alexa_Sign_In).contentEquals(((ListItem) list.getAdapter().getItem(row)).getTitle())) {
			row++;
		}
		Screens.tap(list, row);

		// The first collected intent must carry a speaker equal to the one whose settings were
		// shown.
		assertEquals(livingRoom, opened.get(0).getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg"));
	}

	@Test
	public void aSpeakerWithoutAlexaOffersNoSettings() throws Exception {
		AlexaSettingsFragment fragment = settingsOf(Speakers.speaker("Kitchen"));
		// The string form of an empty list, so any row at all fails.
		assertEquals("[]", Screens.titles(fragment.getListView()).toString());
	}
}
