package com.solrovia.playfi.surroundsound.rearchannel;

import android.app.Application;

import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.Rule;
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

	/** Living Room and Kitchen made a set before each test, let go after it. */
	@Rule
	public final OneRearSet set = new OneRearSet();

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
