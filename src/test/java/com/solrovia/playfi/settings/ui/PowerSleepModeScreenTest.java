package com.solrovia.playfi.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Power and sleep from its screen (Settings, Advanced settings, Power sleep timer): a speaker's
 * row is checked while it is on; a tap puts it into standby and a second one wakes it; while one
 * speaker is switched, a tap on another only asks to wait.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSleepModeScreenTest {

	private ActivityController<MainActivity> start;

	@Before
	public void startTheApp() throws Exception {
		start = SpeakerScreens.start();
	}

	@After
	public void closeTheApp() {
		SpeakerScreens.stop(start);
	}

	private static ListItem row(ListView list, String title) {
		return (ListItem) list.getAdapter().getItem(list.getHeaderViewsCount() + Screens.titles(list).indexOf(title));
	}

	@Test
	public void aTapPutsTheSpeakerToSleepAndAnotherWakesIt() throws Exception {
		PlayFiController controller = PlayFiController.getInstance();
		PowerSleepModeFragment screen = SpeakerScreens.open(start.get(), new Intent("com.solrovia.playfi.settings.power_sleep_mode_fragment"), "PowerSleepModeFragment");
		ListView list = screen.getListView();
		assertTrue(row(list, "Kitchen").isChecked());

		SpeakerScreens.tap(list, "Kitchen");
		Wait.until(() -> controller.isDeviceStandby(Speakers.speaker("Kitchen")) && !row(list, "Kitchen").isChecked()
				&& row(list, "Kitchen").getLayoutType() == ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
		assertFalse(controller.isDeviceStandby(Speakers.speaker("Living Room")));

		SpeakerScreens.tap(list, "Kitchen");
		Wait.until(() -> !controller.isDeviceStandby(Speakers.speaker("Kitchen")) && row(list, "Kitchen").isChecked()
				&& row(list, "Kitchen").getLayoutType() == ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
	}

	@Test
	public void aTapWhileAnotherSpeakerIsSwitchedAsksToWait() throws Exception {
		PlayFiController controller = PlayFiController.getInstance();
		PowerSleepModeFragment screen = SpeakerScreens.open(start.get(), new Intent("com.solrovia.playfi.settings.power_sleep_mode_fragment"), "PowerSleepModeFragment");
		ListView list = screen.getListView();
		// The first tap's row is clicked without running the main looper, so its task can't report
		// back before the second tap (the stand-in speaker answers at once).
		int kitchen = list.getHeaderViewsCount() + Screens.titles(list).indexOf("Kitchen");
		list.performItemClick(list.getAdapter().getView(kitchen, null, list), kitchen, 0);
		SpeakerScreens.tap(list, "Living Room");
		assertEquals(start.get().getString(R.string.Please_Wait), ShadowToast.getTextOfLatestToast());

		Wait.until(() -> controller.isDeviceStandby(Speakers.speaker("Kitchen"))
				&& row(list, "Kitchen").getLayoutType() == ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
		assertFalse(controller.isDeviceStandby(Speakers.speaker("Living Room")));
		assertTrue(row(list, "Living Room").isChecked());
	}
}
