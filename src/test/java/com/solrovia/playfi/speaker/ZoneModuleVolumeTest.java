package com.solrovia.playfi.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The zone's volume bar and mute button on the speaker module of the first screen: the bar sets
 * the volume of each speaker of the zone, the button mutes them and gives them their volume back.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneModuleVolumeTest {

	private ActivityController<MainActivity> start;

	@Before
	public void startTheApp() throws Exception {
		start = SpeakerScreens.start("Kitchen", "Living Room");
	}

	@After
	public void closeTheApp() {
		SpeakerScreens.stop(start);
	}

	/** @return the zone module's card: the modules of the sessions that other speakers play have a bar and mute button too */
	@SuppressWarnings("unchecked")
	private View zoneCard() throws Exception {
		ModuleFragment fragment = (ModuleFragment) start.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment");
		Field modules = ModuleFragment.class.getDeclaredField("modules");
		modules.setAccessible(true);
		return ((Map<String, BaseModule>) modules.get(fragment)).get(ZoneModuleStore.describeZone(Zone.ZONE_0)).getView();
	}

	@Test
	public void theBarSetsTheZonesVolumeAndTheButtonMutesIt() throws Exception {
		PlayFiController controller = PlayFiController.getInstance();
		int kitchen = controller.getDeviceVolume(Speakers.speaker("Kitchen"));
		int livingRoom = controller.getDeviceVolume(Speakers.speaker("Living Room"));
		View card = zoneCard();
		SeekBar bar = card.findViewById(R.id.masterVolumeSeekBar);
		bar.setProgress(60);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// the zone's volume is 60; each speaker of it moves (keeping their balance), no other one
		Wait.until(() -> Math.abs(controller.getZoneVolume(Zone.ZONE_0) - 60) <= 1
				&& controller.getDeviceVolume(Speakers.speaker("Kitchen")) != kitchen && controller.getDeviceVolume(Speakers.speaker("Living Room")) != livingRoom);
		assertEquals(25, controller.getDeviceVolume(Speakers.speaker("Den Left")));
		int kitchenSet = controller.getDeviceVolume(Speakers.speaker("Kitchen"));

		card.findViewById(R.id.mute_button).performClick();
		Wait.until(() -> controller.isDeviceMuted(Speakers.speaker("Kitchen")) && controller.isDeviceMuted(Speakers.speaker("Living Room")));
		assertFalse(bar.isEnabled());
		assertEquals(255, controller.getDeviceVolume(Speakers.speaker("Kitchen")));

		card.findViewById(R.id.mute_button).performClick();
		Wait.until(() -> !controller.isDeviceMuted(Speakers.speaker("Kitchen")) && !controller.isDeviceMuted(Speakers.speaker("Living Room")));
		assertTrue(bar.isEnabled());
		assertEquals(kitchenSet, controller.getDeviceVolume(Speakers.speaker("Kitchen")));
	}
}
