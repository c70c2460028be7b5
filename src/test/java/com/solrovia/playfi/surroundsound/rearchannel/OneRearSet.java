package com.solrovia.playfi.surroundsound.rearchannel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-rear surround set of the simulated speakers that the surround tests work on: Living Room
 * in front, Kitchen as its rear speaker; as a test rule, made before each test and let go after it.
 */
public final class OneRearSet extends ExternalResource {

	private PlayFiController controller;

	/** Discovers the speakers and makes Living Room and Kitchen a set, as the setup screens do. */
	@Override
	protected void before() throws Exception {
		controller = Speakers.discover();
		controller.setFlags(false, true);
		List<PlayFiDevice2> rear = new ArrayList<>();
		rear.add(Speakers.speaker("Kitchen"));
		controller.setDeviceGroups(Speakers.speaker("Living Room"), rear, new ArrayList<PlayFiDevice2>());
		Wait.until(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);
	}

	/** @return the set as the controller lists it */
	public static HomeTheaterConfig set() {
		return (HomeTheaterConfig) Speakers.speaker("Living Room");
	}

	/** Lets the speakers go. */
	@Override
	protected void after() {
		controller.setFlags(false, false);
		Speakers.release();
	}

	/** @return the set's rear channel */
	static ChannelInfo rearChannel() {
		for (ChannelInfo channel : set().getDevices()) {
			if (channel.getChannelType() != ChannelInfo.ChannelType.MASTER_CHANNEL) {
				return channel;
			}
		}
		return null;
	}

	/** Picks the entry of the rear speaker's counter popup on the screen. */
	static void pickForTheRear(RearChannelLevelFragment fragment, int entry) {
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
		fragment.popupWindow.performItemClick(entry);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
