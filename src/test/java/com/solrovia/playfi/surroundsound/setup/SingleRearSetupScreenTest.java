package com.solrovia.playfi.surroundsound.setup;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The progress screen of a one-rear surround setup: it pairs with the front speaker's rear channel,
 * sends the speakers' distances and the rear speaker joins the front in a surround set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleRearSetupScreenTest {

	private PlayFiController controller;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
		Speakers.startPlayer();
	}

	@After
	public void releaseTheZones() {
		controller.setFlags(false, false);
		Speakers.release();
	}

	@Test
	public void theSetupScreenMakesTheFrontAndRearSpeakersASet() throws Exception {
		controller.setFlags(false, true);
		SingleRearSetupProgressFragment fragment = SingleRearSetupProgressFragment.newInstance(Speakers.speaker("Living Room"),
				Speakers.speaker("Kitchen"), "3", "4", false, 1);
		ActivityController<AppCompatActivity> host = Screens.host(fragment, 0);

		Wait.until(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);
		// then the screen plays its test sound on the new set
		Wait.until(() -> fragment.currentState == SurroundSetupProgressFragment.SetupState.SETUP_COMPLETE_STATE);
		host.pause().stop().destroy();
	}
}
