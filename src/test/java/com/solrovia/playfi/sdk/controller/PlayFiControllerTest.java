package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sdk.update.UpdateStatus2;
import com.solrovia.playfi.sdk.update.UpdatingDevice;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker jobs through PlayFiController as the app calls it, against the simulated speakers
 * on this machine (stubs/): discovery finds them, and each command changes their state, which
 * the controller reads back from their announcements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayFiControllerTest {

	/**
	 * Replaced before every test by the one discovery returns, so no test sees another test's
	 * controller instance.
	 */
	private PlayFiController controller;

	@Before
	public void discoverTheSpeakers() throws Exception {
		// Discovery runs before each test, so every test starts from the same four speakers.
		controller = Speakers.discover();
		// The wait covers the firmware versions as well as the names, so the update test compares
		// versions only after Kitchen reads 245100 and Den Left 244900.
		Wait.untilWithoutLooper(() -> "[Den Left, Den Right, Kitchen, Living Room]".equals(names(controller.getDefaultZoneDevices()))
				&& "245100".equals(Speakers.speaker("Kitchen").getVersion()) && "244900".equals(Speakers.speaker("Den Left").getVersion()));
	}

	/**
	 * JUnit runs this after every test, whether the test passed or failed.
	 */
	@After
	public void releaseTheZones() {
		Speakers.release();
	}

	/**
	 * Turns a device list into one comparable string, for example "[Den Left, Den Right, Kitchen,
	 * Living Room]"; an empty list gives "[]".
	 */
	private static String names(List<PlayFiDevice2> devices) {
		List<String> names = new ArrayList<>();
		for (PlayFiDevice2 device : devices) {
			names.add(device.getName());
		}
		// Sorting makes the string independent of the order in which the speakers were announced;
		// String ordering is case-sensitive.
		java.util.Collections.sort(names);
		return names.toString();
	}

	@Test
	public void discoveryListsTheSpeakersOnTheNetwork() {
		assertEquals("[Den Left, Den Right, Kitchen, Living Room]", names(controller.getDefaultZoneDevices()));
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		assertEquals("127.0.0.2", kitchen.getAddress());
		assertEquals(PlayFiDevice2.DeviceType.SINGLE_DEVICE, kitchen.getDeviceType());
		// The count agrees with the four names listed above.
		assertEquals(4, controller.getDeviceCount());
	}

	@Test
	public void connectingAZonePairsItWithTheSpeaker() throws Exception {
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		controller.addDeviceToZone(kitchen, Zone.ZONE_1);

		assertTrue(controller.isZoneConnected(Zone.ZONE_1));
		assertEquals(kitchen, controller.getZoneDevice(Zone.ZONE_1));
		assertTrue(controller.hasDeviceInZone(kitchen, Zone.ZONE_1));
		// A speaker that was never added must not be reported as a member of the zone.
		assertFalse(controller.hasDeviceInZone(Speakers.speaker("Living Room"), Zone.ZONE_1));
	}

	@Test
	public void speakerVolumeIsSetOnTheSpeakerAndReadBack() throws Exception {
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		// A true result means the controller accepted the value; the speaker's own record is
		// checked separately below.
		assertTrue(controller.setDeviceVolume(kitchen, 40));

		// The simulated speaker changes first, and the controller's reading is then polled until
		// it catches up.
		Wait.untilWithoutLooper(() -> SimulatedSpeakers.find("127.0.0.2").volume == 40);
		Wait.untilWithoutLooper(() -> controller.getDeviceVolume(Speakers.speaker("Kitchen")) == 40);
		// The assertion holds if the out-of-range value 140 is refused, or if Living Room's volume
		// still reads no higher than 100. Because of short-circuit evaluation, the volume is read
		// only when the set call returns true.
		assertFalse(controller.setDeviceVolume(Speakers.speaker("Living Room"), 140) && controller.getDeviceVolume(Speakers.speaker("Living Room")) > 100);
	}

	@Test
	public void zoneVolumeAndMuteReachEverySpeakerOfTheZone() throws Exception {
		controller.addDeviceToZone(Speakers.speaker("Living Room"), Zone.ZONE_0);
		controller.setVolumeForZone(55, Zone.ZONE_0);
		// The zone volume is polled on the controller, and Living Room's record is then checked
		// for the same 55.
		Wait.untilWithoutLooper(() -> controller.getZoneVolume(Zone.ZONE_0) == 55);
		Wait.untilWithoutLooper(() -> SimulatedSpeakers.find("127.0.0.3").volume == 55);

		controller.setZoneProperties(Zone.ZONE_0, "Living", "", "", "1", "", "", "", "");
		// The zone reads as muted straight after the call, but the speaker's mute is polled
		// because it arrives later.
		assertTrue(controller.isZoneMuted(Zone.ZONE_0));
		Wait.untilWithoutLooper(() -> controller.isDeviceMuted(Speakers.speaker("Living Room")));
		// Kitchen is not in ZONE_0, so the zone's mute must not reach it.
		assertFalse(controller.isDeviceMuted(Speakers.speaker("Kitchen")));
	}

	@Test
	public void transportCommandsPlayPauseNextPreviousAndRepeatOnThePrimarySpeaker() throws Exception {
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		controller.addDeviceToZone(kitchen, Zone.ZONE_0);

		controller.resumeDevice(kitchen);
		// Each transport change is awaited on the speaker before the next command is sent, so the
		// commands cannot overtake one another.
		Wait.untilWithoutLooper(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));
		controller.pauseDevice(kitchen);
		Wait.untilWithoutLooper(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
		controller.dispatchRaw(0, 3782699);
		// This assertion does not wait, so the raw dispatch must have made the speaker play by the
		// time it returns.
		assertEquals("PLAYING", SimulatedSpeakers.find("127.0.0.2").transport);
		controller.pauseDevice(kitchen);
		Wait.untilWithoutLooper(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
		controller.playPrevious(kitchen);
		Wait.untilWithoutLooper(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));

		controller.setZoneInfo(Zone.ZONE_0, RepeatMode.REPEAT_ONE);
		// The repeat mode is set through the zone, and the result shows up on the zone's speaker
		// as "ONE".
		Wait.untilWithoutLooper(() -> "ONE".equals(SimulatedSpeakers.find("127.0.0.2").repeat));
	}

	@Test
	public void switchingTheInputChangesTheSpeakersSource() throws Exception {
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		controller.addDeviceToZone(kitchen, Zone.REDISTRIBUTION_ZONE);
		controller.setLineInSource(kitchen);

		// The controller reports the zone's input at once, while the speaker's external input is
		// polled.
		assertEquals(InputSource2.LINE_IN, controller.getInputSource(Zone.REDISTRIBUTION_ZONE));
		Wait.untilWithoutLooper(() -> "LINE_IN".equals(controller.getExternalInput(Speakers.speaker("Kitchen"))));
	}

	@Test
	public void renamingASpeakerIsReadBackFromTheNetwork() throws Exception {
		assertTrue(controller.setDeviceLabel(Speakers.speaker("Kitchen"), "Pantry", 0));

		// Speakers are looked up by name, so the renamed speaker is reachable only once its new
		// name "Pantry" has been read back.
		Wait.untilWithoutLooper(() -> Speakers.speaker("Pantry") != null);
		assertEquals("Pantry", controller.getDeviceName(Speakers.speaker("Pantry")));
		// An empty label is refused.
		assertFalse(controller.setDeviceLabel(Speakers.speaker("Pantry"), "", 0));
	}

	@Test
	public void groupsAreCreatedAndRemoved() throws Exception {
		List<PlayFiDevice2> members = new ArrayList<>();
		members.add(Speakers.speaker("Kitchen"));
		members.add(Speakers.speaker("Living Room"));
		assertTrue(controller.setGroupMembers("Downstairs", members));

		// After the call, Kitchen belongs to exactly one group, whose name is its first entry.
		assertEquals(1, controller.getGroupCount());
		assertEquals("Downstairs", controller.getDeviceGroups(Speakers.speaker("Kitchen"))[0]);
		Wait.untilWithoutLooper(() -> SimulatedSpeakers.find("127.0.0.3").groups.contains("Downstairs"));
		// Setting the same name and members a second time returns false.
		assertFalse(controller.setGroupMembers("Downstairs", members));

		controller.forgetDevice(Speakers.speaker("Kitchen"));
		// Forgetting a device leaves it with no groups.
		assertEquals(0, controller.getDeviceGroups(Speakers.speaker("Kitchen")).length);
	}

	@Test
	public void stereoPairIsMadeAndSplit() throws Exception {
		controller.setDeviceLink(Speakers.speaker("Den Left"), Speakers.speaker("Den Right"), "Den");

		// The two halves are then found under the pair's name "Den".
		Wait.untilWithoutLooper(() -> Speakers.speaker("Den") != null);
		PlayFiDevice2 pair = Speakers.speaker("Den");
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, pair.getDeviceType());
		assertEquals(2, pair.getDeviceIds().size());
		// The first of the pair's two ids is on the left channel.
		assertEquals(StereoChannel.STEREO_LEFT, pair.getStereoChannel(pair.getDeviceIds().get(0)));

		controller.unlinkDevices(pair, null);
		// Unlinking with null splits the pair, and both halves reappear under their own names.
		Wait.untilWithoutLooper(() -> Speakers.speaker("Den Left") != null && Speakers.speaker("Den Right") != null);
	}

	@Test
	public void surroundSetIsMadeAndRemoved() throws Exception {
		// The second flag is turned on for the surround set and turned off again once the set is
		// removed.
		controller.setFlags(false, true);
		List<PlayFiDevice2> rear = new ArrayList<>();
		rear.add(Speakers.speaker("Kitchen"));
		// Kitchen is the only rear speaker and the second list is empty, which the test expects to
		// give a single-rear setup.
		controller.setDeviceGroups(Speakers.speaker("Living Room"), rear, new ArrayList<PlayFiDevice2>());

		Wait.untilWithoutLooper(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);
		HomeTheaterConfig set = (HomeTheaterConfig) Speakers.speaker("Living Room");
		assertEquals(GroupEntry.SetupType.SINGLE_REAR_SETUP, set.getSetupType());
		// The two devices are the front speaker and its one rear speaker.
		assertEquals(2, set.getDevices().size());

		controller.unlinkDevices(set, null);
		Wait.untilWithoutLooper(() -> !(Speakers.speaker("Living Room") instanceof HomeTheaterConfig));
		controller.setFlags(false, false);
	}

	@Test
	public void surroundSpeakersAreGivenTheirDistancesByName() {
		// Names and distances are passed as alternating pairs, and both records change before the
		// call returns.
		assertTrue(controller.setDeviceDistances("Living Room", "3.5", "Kitchen", "2"));
		assertEquals("3.5", SimulatedSpeakers.find("127.0.0.3").distance);
		assertEquals("2", SimulatedSpeakers.find("127.0.0.2").distance);
		// A name that matches no speaker makes the call return false.
		assertFalse(controller.setDeviceDistances("Attic", "1"));
	}

	@Test
	public void thePlayersServiceSignInReachesTheZonesSpeaker() throws Exception {
		controller.addDeviceToZone(Speakers.speaker("Kitchen"), Zone.ZONE_0);
		controller.dispatchRaw(0, new Object[] {8459023, "listener", "token", "music", "", true});

		// The speaker's record holds the service and the user joined by a colon, here
		// "music:listener". Only the zone's speaker receives the sign-in, and Living Room's record
		// stays "".
		Wait.untilWithoutLooper(() -> "music:listener".equals(SimulatedSpeakers.find("127.0.0.2").service));
		assertEquals("", SimulatedSpeakers.find("127.0.0.3").service);
	}

	@Test
	public void restartReachesEachSpeakerOfTheDevice() {
		controller.rebootDevice(Speakers.speaker("Living Room"));

		// The restart is counted at once and only on Living Room's record.
		assertEquals(1, SimulatedSpeakers.find("127.0.0.3").restarts);
		assertEquals(0, SimulatedSpeakers.find("127.0.0.2").restarts);
	}

	@Test
	public void firmwareUpdateIsFoundAndInstalled() throws Exception {
		UpdateManager updates = UpdateManager.getInstance();
		// From the versions read at setup, Den Left (244900) needs the update and Kitchen (245100)
		// does not.
		assertEquals(UpdateStatus.UPDATE, updates.getUpdateStatus(Speakers.speaker("Den Left")));
		assertEquals(UpdateStatus.NO_UPDATE, updates.getUpdateStatus(Speakers.speaker("Kitchen")));
		assertTrue(controller.isUpdateAvailable());

		assertTrue(updates.pairForUpdate());
		// Two devices are taken into the update; Den Right is afterwards expected to report
		// 245100.
		assertEquals(2, updates.getUpdatingDevices().size());
		// Statuses are read only after the manager reports that no update is in progress.
		Wait.untilWithoutLooper(() -> !updates.isUpdateInProgress());

		for (UpdatingDevice updated : updates.getUpdatingDevices()) {
			assertEquals(UpdateStatus2.COMPLETE, updated.getStatus());
		}
		Wait.untilWithoutLooper(() -> "245100".equals(Speakers.speaker("Den Right").getVersion()));
		// With null as the argument, the status once every device is updated is NO_UPDATE.
		assertEquals(UpdateStatus.NO_UPDATE, updates.getUpdateStatus(null));
		assertFalse(controller.isUpdateAvailable());
	}
}
