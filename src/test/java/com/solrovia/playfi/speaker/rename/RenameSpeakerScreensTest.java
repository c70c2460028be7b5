package com.solrovia.playfi.speaker.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Renaming a speaker from the first screen: the speaker picked on the rename screen is asked to
 * take the room name picked on the next one. The rename command carries the first commit's
 * placeholder key, which the SDK's key check refuses (kept as is): the screen says the name
 * change failed, goes back, and the speaker keeps its name.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameSpeakerScreensTest {

	private ActivityController<MainActivity> start;

	@Before
	public void startTheApp() throws Exception {
		start = SpeakerScreens.start("Kitchen");
	}

	@After
	public void closeTheApp() {
		SpeakerScreens.stop(start);
	}

	@Test
	public void aRefusedRenameIsReportedAndTheSpeakerKeepsItsName() throws Exception {
		MainActivity activity = start.get();
		RenameSelectDeviceFragment select = SpeakerScreens.open(activity, new Intent("com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment"), "RenameSelectDeviceFragment");
		SpeakerScreens.tap(select.getListView(), "Kitchen");

		RenameChooseNameFragment choose = SpeakerScreens.shown(activity, "RenameChooseNameFragment");
		String garage = activity.getString(R.string.Rename_Default_Garage);
		SpeakerScreens.tap(choose.getListView(), garage);

		Wait.until(() -> activity.getString(R.string.Name_Change_Failed).equals(ShadowToast.getTextOfLatestToast()));
		SpeakerScreens.shown(activity, "RenameSelectDeviceFragment");
		assertNull(Speakers.speaker(garage));
		assertEquals("127.0.0.2", Speakers.speaker("Kitchen").getAddress());
	}
}
