package com.solrovia.playfi.surroundsound.setup;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.ChannelInfo;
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

import java.util.HashMap;
import java.util.Map;

/**
 * The progress screens of a surround setup: each pairs with the front speaker's rear channel, sends
 * the speakers' distances and the rear speakers join the front in a surround set, one rear or a
 * left and a right one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurroundSetupScreenTest {

	private PlayFiController controller;

	private ActivityController<AppCompatActivity> host;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
		Speakers.startPlayer();
		controller.setFlags(false, true);
	}

	@After
	public void releaseTheZones() {
		if (host != null) {
			host.pause().stop().destroy();
		}
		controller.setFlags(false, false);
		Speakers.release();
	}

	/** Shows the setup screen and waits until it has played its test sound on the new set. */
	private void runToCompletion(SurroundSetupProgressFragment fragment) throws Exception {
		host = Screens.host(fragment, 0);
		Wait.until(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);
		Wait.until(() -> fragment.currentState == SurroundSetupProgressFragment.SetupState.SETUP_COMPLETE_STATE);
	}

	@Test
	public void theSetupScreenMakesTheFrontAndRearSpeakersASet() throws Exception {
		runToCompletion(SingleRearSetupProgressFragment.newInstance(Speakers.speaker("Living Room"),
				Speakers.speaker("Kitchen"), "3", "4", false, 1));
	}

	@Test
	public void theTwoRearSetupScreenMakesASetOfTheFrontAndTheLeftAndRightRears() throws Exception {
		runToCompletion(TwoRearSetupProgressFragment.newInstance(Speakers.speaker("Living Room"),
				Speakers.speaker("Den Left"), Speakers.speaker("Den Right"), "3", "4", "5"));

		Map<String, String> roles = new HashMap<>();
		for (ChannelInfo channel : ((HomeTheaterConfig) Speakers.speaker("Living Room")).getDevices()) {
			roles.put(channel.getName(), channel.getChannelType() + " at " + channel.getDistance());
		}
		assertEquals("MASTER_CHANNEL at 3", roles.get("Living Room"));
		assertEquals("LEFT_CHANNEL at 4", roles.get("Den Left"));
		assertEquals("RIGHT_CHANNEL at 5", roles.get("Den Right"));
		assertEquals(3, roles.size());
	}
}
