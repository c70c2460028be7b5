package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.SeekBar;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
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
 * dragging it sets the volume of every simulated speaker in the current zone, and of no other.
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
}
