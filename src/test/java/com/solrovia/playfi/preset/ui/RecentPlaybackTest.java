package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.speaker.ZoneModuleStore;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * A recent item tapped in the recents of the first screen plays on the simulated speaker that it
 * names, at the volume that it keeps for that speaker: the screen checks the service's sign-in, the
 * zone's module starts the preset's playback service, and the service plays the preset's playlist
 * in the zone that already holds the speaker; a zone let go since is connected again by selecting the
 * preset's source on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentPlaybackTest {

	private ActivityController<MainActivity> main;
	private ServiceController<StartPresetPlaybackNotificationService> service;

	@Before
	public void signedInWithAZone() throws Exception {
		TidalScreens.start("tidal-secret");
		Executors.newSingleThreadExecutor().submit(
				() -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()).get();
		main = SpeakerScreens.start("Kitchen");
		// the speaker was taken over for a service's playback before, as the services' playback tasks do
		SpeakerSessions.startSession(Zone.ZONE_0, Speakers.speaker("Kitchen"), null, null);
	}

	@After
	public void close() {
		if (service != null) {
			service.destroy();
		}
		Speakers.stopPlayback();
		TidalManager.getInstance().logout();
		SpeakerScreens.stop(main);
		// the zone is let go and the module that the preset opened for it is gone, as for the next start
		PlayFiController.getInstance().setZoneEnabled(Zone.ZONE_0, false);
		ZoneModuleStore.getInstance().clearAll();
	}

	@Test
	public void aTappedRecentPlaysOnItsSpeakerAtItsVolume() throws Exception {
		playTheRecent();
		assertEquals(40, PlayFiController.getInstance().getDeviceVolume(Speakers.speaker("Kitchen")));
	}

	@Test
	public void aRecentOfASpeakerInNoActiveZoneConnectsItsZoneAndPlays() throws Exception {
		// the zone was let go since: the service selects the preset's source on the speaker, which makes the zone active
		PlayFiController.getInstance().setZoneEnabled(Zone.ZONE_0, false);
		playTheRecent();
		assertTrue(PlayFiController.getInstance().isZoneActive(Zone.ZONE_0));
	}

	/** Taps a Tidal recent of Kitchen in the recents, starts the service that the zone's module asks for and waits for the playlist to play. */
	private void playTheRecent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Preset recent = new Preset(1000L, PlaybackSource.TIDAL_MEDIA, "Jazz Essentials", "", "Tidal", "501", "playlist", "Tidal", "",
				Collections.singletonList("Kitchen"), Collections.singletonList(0), Collections.singletonList(false), true, "",
				null, null, null, 1, 0, "listener@example.com");
		recent.setVolumes(Collections.singletonList(40));
		recent.setVolumeOverrideEnabled(Collections.singletonList(true));
		Executors.newSingleThreadExecutor().submit(() -> PresetRoomDatabase.getDatabase(app).presetDao().savePreset(recent)).get();

		RecentFragment recents = SpeakerScreens.open(main.get(), new Intent("com.solrovia.playfi.preset.ui.recent_fragment"),
				"preset.ui.RecentFragment");
		RecyclerView list = recents.requireView().findViewById(R.id.recyclerView);
		Wait.until(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			return list.findViewHolderForAdapterPosition(0) != null;
		});
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		// the module starts the playback service; the test host keeps the start for the test to run
		Wait.until(() -> shadowOf(main.get()).peekNextStartedService() != null);
		Intent start = shadowOf(main.get()).getNextStartedService();
		assertEquals(StartPresetPlaybackNotificationService.class.getName(), start.getComponent().getClassName());
		service = Robolectric.buildService(StartPresetPlaybackNotificationService.class, start).create().startCommand(0, 1);

		Wait.until(() -> PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) == PlaybackSource.TIDAL_MEDIA
				&& PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0) != null);
		assertEquals("Blue Hour", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
	}
}
