package com.solrovia.playfi.speaker.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.speaker.ui.stereo.loader.CreateStereoPairSimpleLoader;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A stereo pair made from the first screen: the stereo setup picks the left speaker, then the
 * right one, then a room name, and the two simulated speakers become one pair of that name. The
 * left speaker can't be picked again as the right one, and a speaker of another model is asked
 * about first. A pair of the zone is renamed from the stereo setup's edit screen.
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

	/** Opens the stereo setup from the first screen and picks the left speaker: gives the screen for the right one. */
	private StereoSelectDeviceFragment pickTheLeftSpeaker(MainActivity activity, String name) throws Exception {
		StereoSelectDeviceFragment left = SpeakerScreens.open(activity, new Intent("com.solrovia.playfi.speaker.stereo_setup_activity"), "StereoSelectDeviceFragment");
		SpeakerScreens.tap(left.getListView(), name);
		Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("StereoSelectDeviceFragment") != left);
		StereoSelectDeviceFragment right = SpeakerScreens.shown(activity, "StereoSelectDeviceFragment");
		assertNotSame(left, right);
		return right;
	}

	@Test
	public void theTwoPickedSpeakersBecomeAPairOfThePickedName() throws Exception {
		MainActivity activity = start.get();
		StereoSelectDeviceFragment right = pickTheLeftSpeaker(activity, "Den Left");
		SpeakerScreens.tap(right.getListView(), "Den Right");

		ChooseStereoNameFragment name = SpeakerScreens.shown(activity, "StereoChooseNameFragment");
		String office = activity.getString(R.string.Rename_Default_Office);
		SpeakerScreens.tap(name.getListView(), office);

		Wait.until(() -> Speakers.speaker(office) != null);
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, Speakers.speaker(office).getDeviceType());
		assertNull(Speakers.speaker("Den Left"));
	}

	@Test
	public void theLeftSpeakerAgainIsRefusedAndAnotherModelIsAskedAbout() throws Exception {
		MainActivity activity = start.get();
		StereoSelectDeviceFragment right = pickTheLeftSpeaker(activity, "Den Left");

		SpeakerScreens.tap(right.getListView(), "Den Left");
		assertEquals(activity.getString(R.string.Stereo_Pair_Left_Already_Selected), ShadowToast.getTextOfLatestToast());

		// the Living Room speaker is another model than the left one
		SpeakerScreens.tap(right.getListView(), "Living Room");
		assertEquals(activity.getString(R.string.Stereo_Pair_Different),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertNull(Speakers.speaker(activity.getString(R.string.Rename_Default_Office)));
	}

	@Test
	public void aPairOfTheZoneTakesTheRoomNamePickedOnItsEditScreen() throws Exception {
		MainActivity activity = start.get();
		assertTrue(new CreateStereoPairSimpleLoader(activity, "Den", Speakers.speaker("Den Left"), Speakers.speaker("Den Right")).loadInBackground());
		Wait.until(() -> Speakers.speaker("Den") != null);
		Speakers.joinZone("Den");

		StereoSetupFragment setup = SpeakerScreens.open(activity, new Intent("com.solrovia.playfi.speaker.stereo_setup_activity"), "StereoSetupFragment");
		Wait.until(() -> Screens.titles(setup.getListView()).contains("Den"));
		SpeakerScreens.tap(setup.getListView(), "Den");
		StereoEditFragment edit = SpeakerScreens.shown(activity, "StereoEditFragment");
		SpeakerScreens.tap(edit.getListView(), activity.getString(R.string.Rename));
		ChooseStereoNameFragment name = SpeakerScreens.shown(activity, "StereoChooseNameFragment");
		String office = activity.getString(R.string.Rename_Default_Office);
		SpeakerScreens.tap(name.getListView(), office);

		Wait.until(() -> Speakers.speaker(office) != null);
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, Speakers.speaker(office).getDeviceType());
		assertNull(Speakers.speaker("Den"));
		// the rename ends by going back to the stereo setup, which lists the pair by its new name
		StereoSetupFragment back = SpeakerScreens.shown(activity, "StereoSetupFragment");
		Wait.until(() -> Screens.titles(back.getListView()).contains(office));
	}
}
