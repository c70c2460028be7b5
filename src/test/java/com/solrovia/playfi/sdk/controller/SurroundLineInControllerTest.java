package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

/**
 * The SDK calls of the surround setup and edit screens and of the line-in setup, through PlayFiController against the
 * simulated speakers (stubs/), in the style of {@link PlayFiControllerTest}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurroundLineInControllerTest {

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

	/** Living Room becomes the front of a set with Kitchen as its one rear speaker. */
	private HomeTheaterConfig makeSet() throws Exception {
		controller.setFlags(false, true);
		List<PlayFiDevice2> rear = new ArrayList<>();
		rear.add(Speakers.speaker("Kitchen"));
		controller.setDeviceGroups(Speakers.speaker("Living Room"), rear, new ArrayList<PlayFiDevice2>());
		Wait.untilWithoutLooper(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);
		return (HomeTheaterConfig) Speakers.speaker("Living Room");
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
	public void pairingTheRearChannelPairsItsZoneWithTheFrontSpeaker() throws Exception {
		final List<ControllerEvent> rearEvents = new ArrayList<>();
		PairingEventListener listener = (state, id, zone) -> {
			if (zone == Zone.REAR_CHANNEL_ZONE) {
				rearEvents.add(state);
			}
		};
		controller.registerListener(listener);
		controller.pair(Speakers.speaker("Living Room"), InputSource2.REAR_CHANNEL);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertTrue(controller.isZonePaired(Zone.REAR_CHANNEL_ZONE));
		assertTrue(rearEvents.contains(ControllerEvent.STATE_PAIRED));
		assertEquals("REAR_CHANNEL", SimulatedSpeakers.find("127.0.0.3").input);
		controller.unregisterListener(listener);
		// the surround screens make the rear channel's zone the active one; the player keeps no
		// state for it, so its shutdown passes it by
		controller.setZoneActive(Zone.REAR_CHANNEL_ZONE);
		PlayerManager.getInstance().release();
	}

	@Test
	public void levelsAndDistancesReachTheSpeakersAndAreReadBackSeparately() throws Exception {
		makeSet();
		// the edit screens name a set's channel by its full id, the setup screens a speaker by its name;
		// a set's one rear speaker is on the rear channel ("rs"), as the single-rear setup names it
		assertEquals("PF0001rs", rearChannel().getFullId());
		assertTrue(controller.setDeviceLevels(rearChannel().getFullId(), "-3"));
		assertTrue(controller.setDeviceDistances("Kitchen", "4"));

		assertEquals("-3", SimulatedSpeakers.find("127.0.0.2").level);
		Wait.untilWithoutLooper(() -> "-3".equals(rearChannel().getLevel()) && "4".equals(rearChannel().getDistance()));
		assertFalse(controller.setDeviceLevels("Attic", "1"));
	}

	@Test
	public void aSetWithARearSpeakerOnEachSideIsATwoRearSetup() throws Exception {
		controller.setFlags(false, true);
		List<PlayFiDevice2> left = new ArrayList<>();
		left.add(Speakers.speaker("Kitchen"));
		List<PlayFiDevice2> right = new ArrayList<>();
		right.add(Speakers.speaker("Den Left"));
		controller.setDeviceGroups(Speakers.speaker("Living Room"), left, right);

		Wait.untilWithoutLooper(() -> Speakers.speaker("Living Room") instanceof HomeTheaterConfig);
		assertEquals(GroupEntry.SetupType.TWO_REAR_SETUP, ((HomeTheaterConfig) Speakers.speaker("Living Room")).getSetupType());
	}

	@Test
	public void aSetIsPendingUntilItsRearSpeakerHasJoinedTheFront() throws Exception {
		assertTrue(controller.canBeRearDevice(Speakers.speaker("Kitchen")));
		HomeTheaterConfig set = makeSet();
		assertFalse(controller.isSurroundSettingChangePending(set));
		assertFalse(controller.isDeviceBeingSetup(set));
		assertFalse(controller.canBeRearDevice(Speakers.speaker("Kitchen")));

		// the rear speaker drops out of the set, while the front still names it
		SimulatedSpeakers.Speaker kitchen = SimulatedSpeakers.find("127.0.0.2");
		synchronized (kitchen) {
			kitchen.linkedTo = "";
		}
		SimulatedSpeakers.announce(kitchen);
		Wait.untilWithoutLooper(() -> controller.isSurroundSettingChangePending((HomeTheaterConfig) Speakers.speaker("Living Room")));
		assertTrue(controller.isDeviceBeingSetup(Speakers.speaker("Living Room")));
	}

	@Test
	public void lineInIsSwitchedToAndRedistributedWithoutTheSourcePlayingIt() throws Exception {
		final List<ControllerEvent> events = new ArrayList<>();
		PairingEventListener listener = (state, id, zone) -> {
			if (zone == Zone.REDISTRIBUTION_ZONE) {
				events.add(state);
			}
		};
		controller.registerListener(listener);
		// the sessions are followed only with this flag, which nothing in the app sets yet
		PlayFiSingleton.getInstance().setBit32(true);
		assertFalse(controller.switchRedistributionChannel("LINE_IN"));
		controller.addDeviceToZone(Speakers.speaker("Kitchen"), Zone.REDISTRIBUTION_ZONE);

		assertTrue(controller.switchRedistributionChannel("LINE_IN"));
		assertTrue(controller.startRedistributionSession("line-in", "play", "pcm", 0));
		assertTrue(controller.startRedistributionStream(false));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertTrue(events.contains(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED));
		assertTrue(events.contains(ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED));
		assertTrue(events.contains(ControllerEvent.STATE_REDISTRIBUTION_START_SUCCEED));
		assertTrue(SimulatedSpeakers.find("127.0.0.2").redistributing);
		// the session follows the speaker's announcements, which the listener reads on its own thread
		Wait.until(() -> {
			PlayFiSession session = controller.getDeviceInfo(Speakers.speaker("Kitchen"));
			return session != null && "LINE_IN".equals(session.getCurrentInput()) && session.isSourceExcluded();
		});
		controller.unregisterListener(listener);
		PlayFiSingleton.getInstance().setBit32(false);
	}

	@Test
	public void aRenamedStereoPairShowsItsNewName() throws Exception {
		controller.setDeviceLink(Speakers.speaker("Den Left"), Speakers.speaker("Den Right"), "Den");
		Wait.untilWithoutLooper(() -> Speakers.speaker("Den") != null);

		controller.setDeviceLabelName(Speakers.speaker("Den"), "Study");
		Wait.untilWithoutLooper(() -> Speakers.speaker("Study") != null);
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, Speakers.speaker("Study").getDeviceType());
	}
}
