package com.solrovia.playfi.surroundsound.rearchannel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker distance screen of a one-rear set: a distance picked from the counter's popup is sent
 * to the rear speaker (the simulated speakers' DISTANCE command) and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelDistanceScreenTest {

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

	private ChannelInfo rearChannel() {
		for (ChannelInfo channel : ((HomeTheaterConfig) Speakers.speaker("Living Room")).getDevices()) {
			if (channel.getChannelType() != ChannelInfo.ChannelType.MASTER_CHANNEL) {
				return channel;
			}
		}
		return null;
	}

	@Test
	public void aDistancePickedForTheRearSpeakerReachesIt() throws Exception {
		controller.setFlags(false, true);
		List<PlayFiDevice2> rear = new ArrayList<>();
		rear.add(Speakers.speaker("Kitchen"));
		controller.setDeviceGroups(Speakers.speaker("Living Room"), rear, new ArrayList<PlayFiDevice2>());
		Wait.until(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);

		RearChannelOneRearEditDistanceListFragment fragment = Screens.show(Screens.withArgument(new RearChannelOneRearEditDistanceListFragment(),
				"SetupInfo", (HomeTheaterConfig) Speakers.speaker("Living Room")));

		ListView list = fragment.getListView();
		View rearRow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			int index = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
			if (index >= 0 && index < fragment.getListItemCount() && ((RearChannelLevelFragment.SpeakerItemTag) fragment.getItemAt(index).getTag()).speaker
					== SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE) {
				rearRow = list.getChildAt(i);
			}
		}
		assertNotNull(rearRow);
		rearRow.findViewById(R.id.counter_text).performClick();
		assertTrue(fragment.popupWindow.isShowing());
		// popup entries run from 2 feet up, so the third one is 4
		fragment.popupWindow.performItemClick(2);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// the speaker's answer carries the new distance back into the set
		Wait.until(() -> "4".equals(rearChannel().getDistance()));
	}
}
