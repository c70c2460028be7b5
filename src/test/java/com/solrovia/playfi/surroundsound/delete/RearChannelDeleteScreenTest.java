package com.solrovia.playfi.surroundsound.delete;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The delete screen of a one-rear set: it pairs with the set's rear channel, asks the front speaker
 * to end the set and shows the result once the set is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelDeleteScreenTest {

	private PlayFiController controller;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
	}

	@After
	public void releaseTheZones() {
		controller.setFlags(false, false);
		Speakers.release();
	}

	@Test
	public void theDeleteScreenEndsTheSetOnTheFrontSpeaker() throws Exception {
		controller.setFlags(false, true);
		List<PlayFiDevice2> rear = new ArrayList<>();
		rear.add(Speakers.speaker("Kitchen"));
		controller.setDeviceGroups(Speakers.speaker("Living Room"), rear, new ArrayList<PlayFiDevice2>());
		Wait.until(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);

		SingleRearDeleteFragment fragment = SingleRearDeleteFragment.newInstance((HomeTheaterConfig) Speakers.speaker("Living Room"), false);
		ActivityController<AppCompatActivity> host = Screens.host(fragment, 0);
		Wait.until(() -> fragment.currentState == RearChannelDeleteFragment.DeleteState.DELETE_COMPLETE_STATE);

		// the front speaker has let its rear speaker go: Living Room is a speaker of its own again
		Wait.until(() -> !(Speakers.speaker("Living Room") instanceof HomeTheaterConfig));
		host.pause().stop().destroy();
	}
}
