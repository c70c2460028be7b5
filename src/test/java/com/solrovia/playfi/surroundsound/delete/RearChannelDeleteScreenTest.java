package com.solrovia.playfi.surroundsound.delete;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.surroundsound.rearchannel.OneRearSet;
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
 * The delete screen of a one-rear set: it pairs with the set's rear channel, asks the front speaker
 * to end the set and shows the result once the set is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelDeleteScreenTest {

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
	public void theDeleteScreenEndsTheSetOnTheFrontSpeaker() throws Exception {
		SingleRearDeleteFragment fragment = SingleRearDeleteFragment.newInstance(OneRearSet.set(), false);
		ActivityController<AppCompatActivity> host = Screens.host(fragment, 0);
		Wait.until(() -> fragment.currentState == RearChannelDeleteFragment.DeleteState.DELETE_COMPLETE_STATE);

		// the front speaker has let its rear speaker go: Living Room is a speaker of its own again
		Wait.until(() -> !(Speakers.speaker("Living Room") instanceof HomeTheaterConfig));
		host.pause().stop().destroy();
	}
}
