package com.solrovia.playfi.surroundsound.rearchannel;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The speaker distance screen of a one-rear set: a distance picked from the counter's popup is sent
 * to the rear speaker (the simulated speakers' DISTANCE command) and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelDistanceScreenTest {

	private PlayFiController controller;

	@Before
	public void makeASet() throws Exception {
		controller = OneRearSet.make();
	}

	@After
	public void releaseTheZones() {
		OneRearSet.release(controller);
	}

	@Test
	public void aDistancePickedForTheRearSpeakerReachesIt() throws Exception {
		RearChannelOneRearEditDistanceListFragment fragment = Screens.show(Screens.withArgument(new RearChannelOneRearEditDistanceListFragment(),
				"SetupInfo", OneRearSet.set()));

		// popup entries run from 2 feet up, so the third one is 4
		OneRearSet.pickForTheRear(fragment, 2);

		// the speaker's answer carries the new distance back into the set
		Wait.until(() -> "4".equals(OneRearSet.rearChannel().getDistance()));
	}
}
