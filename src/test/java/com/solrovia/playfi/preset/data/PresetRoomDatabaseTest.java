/*
 * Checks that presets written through PresetDao reach the database file and that group pruning
 * keeps the newest presets. Every database call runs on the background executor and blocks for its
 * result, because Room refuses queries on the main thread by default. The first test writes
 * through the shared instance from PresetRoomDatabase.getDatabase(), then builds a second Room
 * instance on the same file path and reads the preset back. The second test saves three presets
 * out of time order into group 1 and prunes that group once.
 */
package com.solrovia.playfi.preset.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A preset saved through the app's database is on disk: a database opened afresh (as after a
 * restart) reads it back with its speakers, repeat mode and volume override.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetRoomDatabaseTest {

	/**
	 * One worker thread, so the submitted database calls run one after another.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	/**
	 * Blocks for the result; a failure inside the call comes out of get() wrapped in an
	 * ExecutionException.
	 */
	private <T> T inBackground(Callable<T> call) throws Exception {
		return background.submit(call).get();
	}

	/** The database lives as long as the process, so each test starts from empty tables. */
	@Before
	public void emptyTheDatabase() throws Exception {
		// Runs on a worker thread, because clearAllTables() is a database call.
		Executors.newSingleThreadExecutor().submit(
				() -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()).get();
	}

	@Test
	public void savedPresetSurvivesReopeningTheDatabase() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PresetRoomDatabase db = PresetRoomDatabase.getDatabase(app);
		PresetDao dao = db.presetDao();
		// Opening the writable database yields the file's path, which the second instance is built
		// on below.
		String file = inBackground(() -> db.getOpenHelper().getWritableDatabase().getPath());
		// Each list has one entry per speaker: two names, volumes 0 and 0, and overrides false and
		// false.
		Preset preset = new Preset(1000L, PlaybackSource.TIDAL_MEDIA, "Morning", "http://art", "Album", "c42",
				"tracks", "Tidal", "tracks", Arrays.asList("Kitchen", "Den"), Arrays.asList(0, 0),
				Arrays.asList(false, false), true, "", "", "", "", 0, 0, "user");
		inBackground(() -> {
			dao.savePreset(preset);
			dao.setRepeatMode(preset.getId(), RepeatMode.REPEAT_ALL);
			// The same object is changed after it was saved, and dao.update() below writes these
			// new values back.
			preset.setVolumes(Arrays.asList(30, 40));
			preset.setVolumeOverrideEnabled(Arrays.asList(true, false));
			// The object gets the same repeat mode as the DAO call, so the update of the whole
			// object carries REPEAT_ALL as well.
			preset.setRepeatMode(RepeatMode.REPEAT_ALL);
			dao.update(preset);
			return null;
		});

		// Built directly rather than through getDatabase(), so it does not share the cached
		// instance and reads what is on disk.
		PresetRoomDatabase reopened = Room.databaseBuilder(app, PresetRoomDatabase.class, file).build();
		List<Preset> stored = inBackground(() -> reopened.presetDao().getPresetListByGroup(0));
		// Closed once the read is done, so it does not keep the file open beside the shared
		// instance.
		reopened.close();

		// Group 0 holds exactly the one preset saved above.
		assertEquals(1, stored.size());
		Preset read = stored.get(0);
		assertEquals("Morning", read.getName());
		assertEquals(PlaybackSource.TIDAL_MEDIA, read.getSource());
		assertEquals(Arrays.asList("Kitchen", "Den"), read.getDeviceNames());
		assertEquals(RepeatMode.REPEAT_ALL, read.getRepeatMode());
		assertEquals(Arrays.asList(30, 40), read.getVolumes());
		assertEquals(Arrays.asList(true, false), read.getVolumeOverrideEnabled());
	}

	@Test
	public void leastRecentIsDroppedFromAGroup() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PresetDao dao = PresetRoomDatabase.getDatabase(app).presetDao();
		List<Preset> left = inBackground(() -> {
			// Saved out of time order, so the oldest, 1000, is neither the first nor the last row
			// written, and pruning has to go by timestamp.
			for (long time : new long[] {3000L, 1000L, 2000L}) {
				Preset recent = new Preset(time, "Recent " + time, PlaybackSource.PANDORA_MEDIA.getId(), "", "", "",
						"", "", 0, Arrays.asList("Kitchen"), Arrays.asList(0), Arrays.asList(false), false, "", "",
						"", "Pandora", 1, 0, "");
				dao.savePreset(recent);
			}
			// Prunes group 1 once; with three presets saved, two should be left.
			dao.deleteLeastRecentInGroup(1);
			return dao.getPresetListByGroup(1);
		});
		assertEquals(2, left.size());
		for (Preset p : left) {
			// Neither remaining preset is the one with timestamp 1000, the smallest of the three.
			assertNotEquals(1000L, p.getTimestamp());
		}
	}
}
