package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.speaker.controls.DeviceSettingsStore;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A speaker row of a session module on the first screen: its mute button mutes the speaker, and
 * a second tap gives the speaker the volume it kept; a session's row shows its speaker's volume and
 * its bar sets it. The modules are made as the first screen makes them, and the row's volume calls
 * go through the callbacks that the module hands its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionModuleVolumeTest {

	private ActivityController<MainActivity> start;

	@After
	public void closeTheApp() {
		SpeakerScreens.stop(start);
	}

	@Test
	public void unmutingASpeakerRowGivesBackTheVolumeItKept() throws Exception {
		start = SpeakerScreens.start("Kitchen", "Living Room");
		MainActivity activity = start.get();
		ModuleFragment fragment = (ModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("ModuleFragment");
		SessionModule module = new SessionModule(activity, new FrameLayout(activity), fragment, "Redistribution",
				SessionModule.ProgressState.PRIMARY_SPEAKER_SELECTION_STATE, null, null);
		DeviceSettingsStore row = new SpeakerModuleCallbacks(module);
		PlayFiController controller = PlayFiController.getInstance();
		PlayFiDevice2 livingRoom = Speakers.speaker("Living Room");

		row.setStatus(livingRoom, 40);
		Wait.until(() -> controller.getDeviceVolume(livingRoom) == 40);
		row.setStatus(livingRoom, 255);
		Wait.until(() -> controller.isDeviceMuted(livingRoom));
		// the mute button, seeing the speaker muted, sets the volume that the module gives back
		row.setStatus(livingRoom, row.getDefaultStatus(livingRoom));
		Wait.until(() -> !controller.isDeviceMuted(livingRoom));
		assertEquals(40, controller.getDeviceVolume(livingRoom));
	}

	@Test
	public void aSessionsSpeakerRowShowsAndSetsTheSpeakersVolume() throws Exception {
		start = SpeakerScreens.start("Kitchen", "Living Room");
		MainActivity activity = start.get();
		ModuleFragment fragment = (ModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("ModuleFragment");
		PlayFiController controller = PlayFiController.getInstance();
		PlayFiDevice2 denLeft = Speakers.speaker("Den Left");
		// the session that Den Left plays on its own, as the SDK's session tracking hands it to the first screen
		Wait.until(() -> session(controller, denLeft) != null);
		SessionModule module = new SessionModule(activity, new FrameLayout(activity), fragment, session(controller, denLeft), null, null);

		assertEquals(25, module.buildListItems().get(0).getVolume());
		new SpeakerModuleCallbacks(module).setStatus(denLeft, 40);
		Wait.until(() -> module.buildListItems().get(0).getVolume() == 40);
		assertEquals(40, controller.getDeviceVolume(denLeft));
	}

	/** @return the session known by the speaker's id, or null */
	private static PlayFiSession session(PlayFiController controller, PlayFiDevice2 device) {
		for (PlayFiSession session : controller.getActiveSessions()) {
			if (device.getId().equals(session.getSessionId())) {
				return session;
			}
		}
		return null;
	}
}
