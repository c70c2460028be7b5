package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sdk.update.UpdateStatus2;
import com.solrovia.playfi.sdk.update.UpdatingDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The speaker jobs through PlayFiController as the app calls it, against the simulated speakers
 * on this machine (stubs/): discovery finds them, and each command changes their state, which
 * the controller reads back from their announcements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayFiControllerTest {

	private PlayFiController controller;

	@Before
	public void discoverTheSpeakers() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		SimulatedSpeakers.stop();
		SimulatedSpeakers.reset();
		SimulatedSpeakers.start(port);
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		System.setProperty("playfi.discovery.port", Integer.toString(port));
		// the phone is on a Wi-Fi network on this machine
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
		controller = PlayFiController.getInstance();
		controller.startSearch(RuntimeEnvironment.getApplication(), null, false, 0, 1, 0);
		waitFor(() -> "[Den Left, Den Right, Kitchen, Living Room]".equals(names(controller.getDefaultZoneDevices()))
				&& "245100".equals(speaker("Kitchen").getVersion()) && "244900".equals(speaker("Den Left").getVersion()));
	}

	@After
	public void releaseTheZones() {
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private PlayFiDevice2 speaker(String name) {
		for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		return null;
	}

	private static String names(List<PlayFiDevice2> devices) {
		List<String> names = new ArrayList<>();
		for (PlayFiDevice2 device : devices) {
			names.add(device.getName());
		}
		java.util.Collections.sort(names);
		return names.toString();
	}

	@Test
	public void discoveryListsTheSpeakersOnTheNetwork() {
		assertEquals("[Den Left, Den Right, Kitchen, Living Room]", names(controller.getDefaultZoneDevices()));
		PlayFiDevice2 kitchen = speaker("Kitchen");
		assertEquals("127.0.0.2", kitchen.getAddress());
		assertEquals(PlayFiDevice2.DeviceType.SINGLE_DEVICE, kitchen.getDeviceType());
		assertEquals(4, controller.getDeviceCount());
	}

	@Test
	public void connectingAZonePairsItWithTheSpeaker() throws Exception {
		PlayFiDevice2 kitchen = speaker("Kitchen");
		controller.addDeviceToZone(kitchen, Zone.ZONE_1);

		assertTrue(controller.isZoneConnected(Zone.ZONE_1));
		assertEquals(kitchen, controller.getZoneDevice(Zone.ZONE_1));
		assertTrue(controller.hasDeviceInZone(kitchen, Zone.ZONE_1));
		assertFalse(controller.hasDeviceInZone(speaker("Living Room"), Zone.ZONE_1));
	}

	@Test
	public void speakerVolumeIsSetOnTheSpeakerAndReadBack() throws Exception {
		PlayFiDevice2 kitchen = speaker("Kitchen");
		assertTrue(controller.setDeviceVolume(kitchen, 40));

		waitFor(() -> SimulatedSpeakers.find("127.0.0.2").volume == 40);
		waitFor(() -> controller.getDeviceVolume(speaker("Kitchen")) == 40);
		assertFalse(controller.setDeviceVolume(speaker("Living Room"), 140) && controller.getDeviceVolume(speaker("Living Room")) > 100);
	}

	@Test
	public void zoneVolumeAndMuteReachEverySpeakerOfTheZone() throws Exception {
		controller.addDeviceToZone(speaker("Living Room"), Zone.ZONE_0);
		controller.setVolumeForZone(55, Zone.ZONE_0);
		waitFor(() -> controller.getZoneVolume(Zone.ZONE_0) == 55);
		waitFor(() -> SimulatedSpeakers.find("127.0.0.3").volume == 55);

		controller.setZoneProperties(Zone.ZONE_0, "Living", "", "", "1", "", "", "", "");
		assertTrue(controller.isZoneMuted(Zone.ZONE_0));
		waitFor(() -> controller.isDeviceMuted(speaker("Living Room")));
		assertFalse(controller.isDeviceMuted(speaker("Kitchen")));
	}

	@Test
	public void transportCommandsPlayPauseNextPreviousAndRepeatOnThePrimarySpeaker() throws Exception {
		PlayFiDevice2 kitchen = speaker("Kitchen");
		controller.addDeviceToZone(kitchen, Zone.ZONE_0);

		controller.resumeDevice(kitchen);
		waitFor(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));
		controller.pauseDevice(kitchen);
		waitFor(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
		controller.dispatchRaw(0, 3782699);
		assertEquals("PLAYING", SimulatedSpeakers.find("127.0.0.2").transport);
		controller.pauseDevice(kitchen);
		waitFor(() -> "PAUSED".equals(SimulatedSpeakers.find("127.0.0.2").transport));
		controller.playPrevious(kitchen);
		waitFor(() -> "PLAYING".equals(SimulatedSpeakers.find("127.0.0.2").transport));

		controller.setZoneInfo(Zone.ZONE_0, RepeatMode.REPEAT_ONE);
		waitFor(() -> "ONE".equals(SimulatedSpeakers.find("127.0.0.2").repeat));
	}

	@Test
	public void switchingTheInputChangesTheSpeakersSource() throws Exception {
		PlayFiDevice2 kitchen = speaker("Kitchen");
		controller.addDeviceToZone(kitchen, Zone.REDISTRIBUTION_ZONE);
		controller.setLineInSource(kitchen);

		assertEquals(InputSource2.LINE_IN, controller.getInputSource(Zone.REDISTRIBUTION_ZONE));
		waitFor(() -> "LINE_IN".equals(controller.getExternalInput(speaker("Kitchen"))));
	}

	@Test
	public void renamingASpeakerIsReadBackFromTheNetwork() throws Exception {
		assertTrue(controller.setDeviceLabel(speaker("Kitchen"), "Pantry", 0));

		waitFor(() -> speaker("Pantry") != null);
		assertEquals("Pantry", controller.getDeviceName(speaker("Pantry")));
		assertFalse(controller.setDeviceLabel(speaker("Pantry"), "", 0));
	}

	@Test
	public void groupsAreCreatedAndRemoved() throws Exception {
		List<PlayFiDevice2> members = new ArrayList<>();
		members.add(speaker("Kitchen"));
		members.add(speaker("Living Room"));
		assertTrue(controller.setGroupMembers("Downstairs", members));

		assertEquals(1, controller.getGroupCount());
		assertEquals("Downstairs", controller.getDeviceGroups(speaker("Kitchen"))[0]);
		waitFor(() -> SimulatedSpeakers.find("127.0.0.3").groups.contains("Downstairs"));
		assertFalse(controller.setGroupMembers("Downstairs", members));

		controller.forgetDevice(speaker("Kitchen"));
		assertEquals(0, controller.getDeviceGroups(speaker("Kitchen")).length);
	}

	@Test
	public void stereoPairIsMadeAndSplit() throws Exception {
		controller.setDeviceLink(speaker("Den Left"), speaker("Den Right"), "Den");

		waitFor(() -> speaker("Den") != null);
		PlayFiDevice2 pair = speaker("Den");
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, pair.getDeviceType());
		assertEquals(2, pair.getDeviceIds().size());
		assertEquals(StereoChannel.STEREO_LEFT, pair.getStereoChannel(pair.getDeviceIds().get(0)));

		controller.unlinkDevices(pair, null);
		waitFor(() -> speaker("Den Left") != null && speaker("Den Right") != null);
	}

	@Test
	public void surroundSetIsMadeAndRemoved() throws Exception {
		controller.setFlags(false, true);
		List<PlayFiDevice2> rear = new ArrayList<>();
		rear.add(speaker("Kitchen"));
		controller.setDeviceGroups(speaker("Living Room"), rear, new ArrayList<PlayFiDevice2>());

		waitFor(() -> speaker("Living Room") instanceof HomeTheaterConfig);
		HomeTheaterConfig set = (HomeTheaterConfig) speaker("Living Room");
		assertEquals(GroupEntry.SetupType.SINGLE_REAR_SETUP, set.getSetupType());
		assertEquals(2, set.getDevices().size());

		controller.unlinkDevices(set, null);
		waitFor(() -> !(speaker("Living Room") instanceof HomeTheaterConfig));
		controller.setFlags(false, false);
	}

	@Test
	public void surroundSpeakersAreGivenTheirDistancesByName() {
		assertTrue(controller.setDeviceDistances("Living Room", "3.5", "Kitchen", "2"));
		assertEquals("3.5", SimulatedSpeakers.find("127.0.0.3").distance);
		assertEquals("2", SimulatedSpeakers.find("127.0.0.2").distance);
		assertFalse(controller.setDeviceDistances("Attic", "1"));
	}

	@Test
	public void thePlayersServiceSignInReachesTheZonesSpeaker() throws Exception {
		controller.addDeviceToZone(speaker("Kitchen"), Zone.ZONE_0);
		controller.dispatchRaw(0, new Object[] {8459023, "listener", "token", "music", "", true});

		waitFor(() -> "music:listener".equals(SimulatedSpeakers.find("127.0.0.2").service));
		assertEquals("", SimulatedSpeakers.find("127.0.0.3").service);
	}

	@Test
	public void restartReachesEachSpeakerOfTheDevice() {
		controller.rebootDevice(speaker("Living Room"));

		assertEquals(1, SimulatedSpeakers.find("127.0.0.3").restarts);
		assertEquals(0, SimulatedSpeakers.find("127.0.0.2").restarts);
	}

	@Test
	public void firmwareUpdateIsFoundAndInstalled() throws Exception {
		UpdateManager updates = UpdateManager.getInstance();
		assertEquals(UpdateStatus.UPDATE, updates.getUpdateStatus(speaker("Den Left")));
		assertEquals(UpdateStatus.NO_UPDATE, updates.getUpdateStatus(speaker("Kitchen")));
		assertTrue(controller.isUpdateAvailable());

		assertTrue(updates.pairForUpdate());
		assertEquals(2, updates.getUpdatingDevices().size());
		waitFor(() -> !updates.isUpdateInProgress());

		for (UpdatingDevice updated : updates.getUpdatingDevices()) {
			assertEquals(UpdateStatus2.COMPLETE, updated.getStatus());
		}
		waitFor(() -> "245100".equals(speaker("Den Right").getVersion()));
		assertEquals(UpdateStatus.NO_UPDATE, updates.getUpdateStatus(null));
		assertFalse(controller.isUpdateAvailable());
	}
}
