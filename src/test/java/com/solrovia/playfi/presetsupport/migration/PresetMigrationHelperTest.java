/*
 * Stores one old preset as Gson JSON under the old presets preference key. It checks that the
 * migration helper reports work to do, moves the preset into the database as a group 0 preset, and
 * then reports none left. The migration and the read of group 0 run together in one awaited
 * background task, so the read sees the migrated rows.
 */
package com.solrovia.playfi.presetsupport.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Old presets kept in the preferences are moved into the preset database once, with their
 * speakers, source and order, and the old list is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetMigrationHelperTest {

	/** The database lives as long as the process, so each test starts from empty tables. */
	@Before
	public void emptyTheDatabase() throws Exception {
		// Blocks until the tables are cleared, so group 0 holds only what the migration writes.
		Executors.newSingleThreadExecutor().submit(
				() -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()).get();
	}

	@Test
	public void oldPresetsMoveIntoTheDatabaseOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceStore store = PreferenceStore.getInstance(app);
		// The old preset names Kitchen as its main speaker and Den as an extra one; the migrated
		// preset is expected to list them in that order, main speaker first.
		PlayFiPreset old = new PlayFiPreset("Jazz", "Artist", "http://art", PlaybackSource.PANDORA_MEDIA.getDescription(),
				"Pandora", "st-7", "Jazz radio", "", "", "dev-1", "Kitchen", Arrays.asList("Den"), 500L, 0);
		// The old list is written as a JSON array with one element under the key the helper reads.
		store.putString(PresetMigrationHelper.OLD_PRESETS_KEY, new Gson().toJson(Arrays.asList(old)));
		assertTrue(PresetMigrationHelper.isMigrationNeeded(app));

		List<Preset> stored = Executors.newSingleThreadExecutor().submit(() -> {
			PresetMigrationHelper.migrate(app);
			return PresetRoomDatabase.getDatabase(app).presetDao().getPresetListByGroup(0);
		}).get();

		// After the move, the helper no longer reports a migration as needed.
		assertFalse(PresetMigrationHelper.isMigrationNeeded(app));
		assertEquals(1, stored.size());
		Preset preset = stored.get(0);
		assertEquals("Jazz", preset.getName());
		// The old preset keeps its source as the enum's description; the migrated one is expected
		// to return the enum itself.
		assertEquals(PlaybackSource.PANDORA_MEDIA, preset.getSource());
		assertEquals("st-7", preset.getContainerId());
		assertEquals(Arrays.asList("Kitchen", "Den"), preset.getDeviceNames());
	}
}
