package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.SeekBar;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The master volume bar at the foot of a music service's screen (PlayFiAppCompatActivityWithMasterVolume):
 * dragging it sets the volume of every simulated speaker in the current zone, and of no other; its
 * speaker icon mutes and unmutes the zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MasterVolumeBarTest {

	private ActivityController<QQMusicActivity> screen;

	@Before
	public void openAServiceScreenForAZone() throws Exception {
		Speakers.connectZone("Kitchen", "Living Room");
		screen = Robolectric.buildActivity(QQMusicActivity.class);
		screen.get().setTheme(R.style.Theme_QQMusic);
		screen.setup();
	}

	@After
	public void closeTheScreen() {
		screen.pause().stop().destroy();
		Speakers.release();
	}

	@Test
	public void draggingTheBarSetsTheVolumeOfEachSpeakerOfTheZone() throws Exception {
		PlayFiController controller = PlayFiController.getInstance();
		int kitchen = controller.getDeviceVolume(Speakers.speaker("Kitchen"));
		int livingRoom = controller.getDeviceVolume(Speakers.speaker("Living Room"));
		SeekBar bar = screen.get().findViewById(R.id.masterVolumeSeekBar);
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

		// the zone's volume is 40; each speaker of it moves (keeping their balance), no other one
		Wait.until(() -> Math.abs(controller.getZoneVolume(Zone.ZONE_0) - 40) <= 1
				&& controller.getDeviceVolume(Speakers.speaker("Kitchen")) != kitchen && controller.getDeviceVolume(Speakers.speaker("Living Room")) != livingRoom);
		assertEquals(25, controller.getDeviceVolume(Speakers.speaker("Den Left")));
	}

	/** Muting silences each speaker of the zone, the louder one too; unmuting gives each its volume back. */
	@Test
	public void theSpeakerIconMutesTheZoneAndGivesItsVolumeBack() throws Exception {
		PlayFiController controller = PlayFiController.getInstance();
		PlayFiDevice2 kitchen = Speakers.speaker("Kitchen");
		PlayFiDevice2 livingRoom = Speakers.speaker("Living Room");
		controller.setDeviceVolume(kitchen, 60);
		controller.setDeviceVolume(livingRoom, 10);
		// the zone's volume, which muting keeps, follows once the speakers have announced their new volumes
		Wait.until(() -> controller.getDeviceVolume(kitchen) == 60 && controller.getDeviceVolume(livingRoom) == 10 && controller.getZoneVolume(Zone.ZONE_0) == 35);
		View icon = screen.get().findViewById(R.id.masterVolumeSpeakerIcon);
		SeekBar bar = screen.get().findViewById(R.id.masterVolumeSeekBar);

		icon.performClick();
		Wait.until(() -> silent(kitchen) && silent(livingRoom));
		assertFalse(bar.isEnabled());

		icon.performClick();
		Wait.until(() -> !silent(kitchen) && !silent(livingRoom) && controller.getDeviceVolume(kitchen) == 60 && controller.getDeviceVolume(livingRoom) == 10);
		assertTrue(bar.isEnabled());
	}

	private static boolean silent(PlayFiDevice2 speaker) throws Exception {
		return PlayFiController.getInstance().isDeviceMuted(speaker) || PlayFiController.getInstance().getDeviceVolume(speaker) == 0;
	}
}
