/*
 * Saves a two-speaker preset and changes its repeat mode, shuffle and critical listening through
 * the settings view model. It then passes an edited copy of the stored preset back to the view
 * model. This checks that volumes and overrides are written and that the repeat mode is kept. The
 * view model's calls are not awaited here, so storedWhen re-reads group 0 until the preset with
 * the given id meets a condition. All database work goes through inBackground on a new
 * single-thread executor.
 */
package com.solrovia.playfi.presets.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetDao;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The preset settings write the repeat mode, the volume override and the switches of a saved
 * preset into the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetSettingsViewModelTest {

	private <T> T inBackground(Callable<T> call) throws Exception {
		return Executors.newSingleThreadExecutor().submit(call).get();
	}

	/** The database lives as long as the process, so each test starts from empty tables. */
	@Before
	public void emptyTheDatabase() throws Exception {
		inBackground(() -> {
			PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
			return null;
		});
	}

	/**
	 * Re-reads group 0 up to 100 times, 20 ms apart (about two seconds in all). It returns the
	 * preset with the given id once done accepts it, and fails the test otherwise; a preset not
	 * yet found counts as not done.
	 */
	private Preset storedWhen(PresetDao dao, long id, java.util.function.Predicate<Preset> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			Preset stored = inBackground(() -> dao.getPresetListByGroup(0)).stream()
					.filter(p -> p.getId() == id).findFirst().orElse(null);
			if (stored != null && done.test(stored)) {
				return stored;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the preset was not updated");
	}

	@Test
	public void repeatModeVolumeOverrideAndSwitchesAreStored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PresetDao dao = PresetRoomDatabase.getDatabase(app).presetDao();
		Preset preset = new Preset(1000L, "Evening", PlaybackSource.DEEZER_TRACK.getId(), "", "", "", "", "", 0,
				Arrays.asList("Kitchen", "Den"), Arrays.asList(0, 0), Arrays.asList(false, false), false, "", "", "",
				"Deezer", 0, 0, "");
		inBackground(() -> {
			dao.savePreset(preset);
			return null;
		});
		PresetSettingsViewModel model = new PresetSettingsViewModel(app);

		model.setRepeatMode(preset.getId(), RepeatMode.REPEAT_ONE);
		model.setShuffle(preset.getId(), true);
		model.setCriticalListening(preset.getId(), true);
		// Critical listening is the last of the three writes issued, so it is the condition waited
		// on; the repeat mode and shuffle are then asserted on that same read.
		Preset stored = storedWhen(dao, preset.getId(), p -> p.isCriticalListening());
		assertEquals(RepeatMode.REPEAT_ONE, stored.getRepeatMode());
		assertTrue(stored.isShuffle());

		// The edits go onto the copy read back from the database, so the update also carries the
		// repeat mode stored above; the last assert checks that it survives.
		stored.setDeviceIds(Arrays.asList("dev-1", "dev-2"));
		stored.setVolumes(Arrays.asList(25, 60));
		stored.setVolumeOverrideEnabled(Arrays.asList(true, false));
		model.updatePreset(stored);
		// Waits until the stored volumes list is not empty before comparing volumes, overrides and
		// repeat mode.
		Preset updated = storedWhen(dao, preset.getId(), p -> !p.getVolumes().isEmpty());
		assertEquals(Arrays.asList(25, 60), updated.getVolumes());
		assertEquals(Arrays.asList(true, false), updated.getVolumeOverrides());
		assertEquals(RepeatMode.REPEAT_ONE, updated.getRepeatMode());
	}
}
