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
 * The rear channel level screen of a one-rear set: a level picked from the counter's popup is sent
 * to the rear speaker (the simulated speakers' LEVEL command) and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelLevelScreenTest {

	/** Living Room and Kitchen made a set before each test, let go after it. */
	@Rule
	public final OneRearSet set = new OneRearSet();

	@Test
	public void aLevelPickedForTheRearSpeakerReachesIt() throws Exception {
		RearChannelOneRearEditLevelListFragment fragment = Screens.show(Screens.withArgument(new RearChannelOneRearEditLevelListFragment(),
				"SetupInfo", OneRearSet.set()));

		// popup entries run from -10 up, so the eighth one is -3
		OneRearSet.pickForTheRear(fragment, 7);

		// the speaker's answer carries the new level back into the set
		Wait.until(() -> "-3".equals(OneRearSet.rearChannel().getLevel()));
	}
}
