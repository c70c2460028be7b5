/*
 * Exercises the speaker-group screens reached from the first screen against simulated speakers,
 * and checks each result both on screen and through the PlayFiController singleton. Each test
 * starts the app with a Kitchen zone and closes it afterwards. The groups screen is opened by its
 * local broadcast, and every later step is awaited by fragment tag because each screen shows the
 * next one asynchronously. The second test makes its group straight through the controller and
 * removes it in a finally block, so a failed assertion can't leave a group that changes another
 * test's group count.
 */
package com.solrovia.playfi.speaker.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaker groups from the first screen: the groups screen's add button asks for a name, the
 * speakers picked on the next screen become the group on the simulated speakers, a tap on the
 * group adds a speaker to it, and the group's row menu deletes it again. A blank name or the name
 * of another group is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerGroupScreensTest {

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
	public void aNamedGroupOfThePickedSpeakersIsSaved() throws Exception {
		MainActivity activity = start.get();
		PlayFiGroupsFragment groups = SpeakerScreens.open(activity, new Intent("com.solrovia.playfi.speaker.playfi_groups_fragment"), "PlayFiGroupsFragment");
		groups.getView().findViewById(R.id.fab).performClick();

		GroupNameFragment name = SpeakerScreens.shown(activity, "PlayFiGroupNameFragment");
		name.nameEditText.setText("Downstairs");
		// Pressing Enter in the name field submits the name; the device-selection screen appears
		// only if the name is accepted.
		name.nameEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		GroupSelectDeviceFragment select = SpeakerScreens.shown(activity, "PlayFiGroupSelectDeviceFragment");
		SpeakerScreens.tap(select.getListView(), "Kitchen");
		SpeakerScreens.tap(select.getListView(), "Living Room");
		assertEquals(2, select.numberOfCheckedDevices);
		select.getView().findViewById(R.id.button1).performClick();
		// The toast comes after the save, so the test waits for any toast text and then compares
		// it with the saved-group message formatted with the name.
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.Group_has_been_saved, "Downstairs"), ShadowToast.getTextOfLatestToast());

		PlayFiController controller = PlayFiController.getInstance();
		// The count is awaited because the speakers take the group asynchronously; once it is 1,
		// index 0 is the new group.
		Wait.until(() -> controller.getGroupCount() == 1);
		assertEquals("Downstairs", controller.getGroups().get(0).getName());
		assertEquals(2, controller.getGroups().get(0).getDevices().size());
		// getDeviceGroups gives the names of the groups a speaker belongs to, so this checks that
		// the membership reached the speaker as well as the group list.
		assertEquals("Downstairs", controller.getDeviceGroups(Speakers.speaker("Living Room"))[0]);

		// back on the groups screen, a tap on the group edits its speakers
		ListView groupList = SpeakerScreens.<PlayFiGroupsFragment>shown(activity, "PlayFiGroupsFragment").getListView();
		Wait.until(() -> Screens.titles(groupList).contains("Downstairs"));
		SpeakerScreens.tap(groupList, "Downstairs");
		GroupSelectDeviceFragment edit = SpeakerScreens.shown(activity, "PlayFiGroupSelectDeviceFragment");
		// The edit screen opens with the group's two members already checked, so one more tap on
		// Den Left brings the group to three.
		assertEquals(2, edit.numberOfCheckedDevices);
		SpeakerScreens.tap(edit.getListView(), "Den Left");
		edit.getView().findViewById(R.id.button1).performClick();
		Wait.until(() -> controller.getDeviceGroups(Speakers.speaker("Den Left")).length == 1);
		assertEquals(3, controller.getGroups().get(0).getDevices().size());

		// and the group's row menu deletes it
		PlayFiGroupsFragment shownAgain = SpeakerScreens.shown(activity, "PlayFiGroupsFragment");
		ListView list = shownAgain.getListView();
		Wait.until(() -> Screens.titles(list).contains("Downstairs"));
		// Header views are added so that the index matches the adapter position, in the same way
		// SpeakerScreens.tap works.
		int row = list.getHeaderViewsCount() + Screens.titles(list).indexOf("Downstairs");
		// Calls the fragment's menu handler directly with a fake delete item and the row's list
		// item, instead of opening the row's popup.
		shownAgain.onMenuItemSelected(null, new RoboMenuItem(R.id.playlist_delete), (ListItem) list.getAdapter().getItem(row), row);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog deletes the group; the waits check the speaker's membership first,
		// then the count and the refreshed list.
		Wait.until(() -> controller.getDeviceGroups(Speakers.speaker("Living Room")).length == 0);
		Wait.until(() -> controller.getGroupCount() == 0 && !Screens.titles(list).contains("Downstairs"));
	}

	@Test
	public void aBlankOrTakenNameIsRefused() throws Exception {
		MainActivity activity = start.get();
		PlayFiController controller = PlayFiController.getInstance();
		List<PlayFiDevice2> members = new ArrayList<>();
		members.add(Speakers.speaker("Kitchen"));
		members.add(Speakers.speaker("Living Room"));
		// The group is made through the controller, and a true return means it was accepted, so
		// the name screen has a taken name to check against.
		assertTrue(controller.setGroupMembers("Downstairs", members));
		try {
			PlayFiGroupsFragment groups = SpeakerScreens.open(activity, new Intent("com.solrovia.playfi.speaker.playfi_groups_fragment"), "PlayFiGroupsFragment");
			groups.getView().findViewById(R.id.fab).performClick();
			GroupNameFragment name = SpeakerScreens.shown(activity, "PlayFiGroupNameFragment");

			// A name that is blank after trimming and the existing group's name are the two
			// refused cases, and each must leave the name screen open.
			for (String typed : new String[] {"  ", "Downstairs"}) {
				name.nameEditText.setText(typed);
				name.nameEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				// Running the main looper's pending work makes sure the toast has been shown
				// before it is read.
				shadowOf(Looper.getMainLooper()).idle();
				// The expected text uses the same trim test: "  " trims to empty and gives
				// Enter_Name, while "Downstairs" gives Name_Already_Exists.
				assertEquals(activity.getString(typed.trim().isEmpty() ? R.string.Enter_Name : R.string.Name_Already_Exists), ShadowToast.getTextOfLatestToast());
				assertTrue(name.isResumed());
			}
			// Still one group, so neither refused name created a group.
			assertEquals(1, controller.getGroupCount());
		} finally {
			controller.removeGroup("Downstairs");
		}
	}
}
