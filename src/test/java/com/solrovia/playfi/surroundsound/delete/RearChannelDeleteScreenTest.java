package com.solrovia.playfi.surroundsound.delete;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.surroundsound.rearchannel.OneRearSet;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.Rule;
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

	/** Living Room and Kitchen made a set before each test, let go after it. */
	@Rule
	public final OneRearSet set = new OneRearSet();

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
