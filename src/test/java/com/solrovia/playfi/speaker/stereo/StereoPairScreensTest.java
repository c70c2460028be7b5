package com.solrovia.playfi.speaker.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A stereo pair made from the first screen: the stereo setup picks the left speaker, then the
 * right one, then a room name, and the two simulated speakers become one pair of that name.
 */
@RunWith(RobolectricTestRunner.class)
public class StereoPairScreensTest {

	private ActivityController<MainActivity> start;

	@Before
	public void startTheApp() throws Exception {
		start = SpeakerScreens.start("Kitchen", "Living Room");
	}

	@After
	public void closeTheApp() {
		SpeakerScreens.stop(start);
	}

	@Test
	public void theTwoPickedSpeakersBecomeAPairOfThePickedName() throws Exception {
		MainActivity activity = start.get();
		StereoSelectDeviceFragment left = SpeakerScreens.open(activity, new Intent("com.solrovia.playfi.speaker.stereo_setup_activity"), "StereoSelectDeviceFragment");
		SpeakerScreens.tap(left.getListView(), "Den Left");

		Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("StereoSelectDeviceFragment") != left);
		StereoSelectDeviceFragment right = SpeakerScreens.shown(activity, "StereoSelectDeviceFragment");
		assertNotSame(left, right);
		SpeakerScreens.tap(right.getListView(), "Den Right");

		ChooseStereoNameFragment name = SpeakerScreens.shown(activity, "StereoChooseNameFragment");
		String office = activity.getString(R.string.Rename_Default_Office);
		SpeakerScreens.tap(name.getListView(), office);

		Wait.until(() -> Speakers.speaker(office) != null);
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, Speakers.speaker(office).getDeviceType());
		assertNull(Speakers.speaker("Den Left"));
	}
}
