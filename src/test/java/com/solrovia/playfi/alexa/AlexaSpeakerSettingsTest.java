package com.solrovia.playfi.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Alexa settings of a speaker through the loaders that the settings screens start, against
 * the simulated speakers: the language is set and read back, and Alexa is signed out of a speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaSpeakerSettingsTest {

	private Context context;

	@Before
	public void discoverTheSpeakers() throws Exception {
		Speakers.discover();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void releaseTheSpeakers() {
		Speakers.release();
	}

	@Test
	public void theAlexaLanguageIsSetOnTheSpeaker() {
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		assertEquals("en-US", new AlexaGetLocaleLoader(context, kitchen, -1).loadInBackground());

		assertTrue(new AlexaSetLocaleLoader(context, kitchen, -1, "de-DE").loadInBackground());

		assertEquals("de-DE", new AlexaGetLocaleLoader(context, kitchen, -1).loadInBackground());
		assertEquals("en-US", new AlexaGetLocaleLoader(context, Speakers.speaker("Living Room"), -1).loadInBackground());
	}

	@Test
	public void signingOutOfAlexaOnOneSpeaker() {
		assertTrue(new AlexaSignOutLoader(context, Speakers.speaker("Kitchen"), -1).loadInBackground());
	}
}
