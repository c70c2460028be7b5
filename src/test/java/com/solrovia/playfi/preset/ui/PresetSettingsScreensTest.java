/*
 * Opens the settings screen of a saved preset from MainActivity, changes its repeat mode and its
 * volume override through their dialogs, and checks what the database stores after each change.
 * Setup starts the screens with Kitchen, empties the preset table and saves one preset for that
 * speaker with volume 25 and the override off. open() lays out the settings list, finds the row by
 * its item key and taps it, and listOf() waits for the dialog's list. The repeat mode is saved
 * first and checked again at the end, so the volume change must not overwrite it.
 */
package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The settings of a saved preset, opened from the first screen: the repeat mode picked in its
 * dialog, and the volume override switched on and set for the preset's speaker in its dialog, are
 * stored with the preset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetSettingsScreensTest {

	/**
	 * The running MainActivity; the dialogs are looked up in it and it is stopped after each test.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The preset saved in setup and passed to the settings screen in its intent.
	 */
	private Preset preset;

	/**
	 * A new worker thread on each call, because Room refuses queries on the main thread by
	 * default; get() blocks until the call is done.
	 */
	private static <T> T inBackground(Callable<T> call) throws Exception {
		return Executors.newSingleThreadExecutor().submit(call).get();
	}

	@Before
	public void aSavedPresetOfAZone() throws Exception {
		main = SpeakerScreens.start("Kitchen");
		preset = new Preset(1000L, PlaybackSource.TIDAL_MEDIA, "Jazz Essentials", "", "Tidal", "501", "playlist", "Tidal", "",
				Collections.singletonList("Kitchen"), Collections.singletonList(0), Collections.singletonList(false), true, "",
				null, null, null, 0, 0, "listener@example.com");
		// The single device id is Kitchen's, matching the one device name, volume and override
		// entry.
		preset.setDeviceIds(Collections.singletonList(Speakers.speaker("Kitchen").getDeviceId()));
		preset.setVolumes(Collections.singletonList(25));
		preset.setVolumeOverrideEnabled(Collections.singletonList(false));
		inBackground(() -> {
			// The table is emptied before the save, so group 0 holds only this preset and stored()
			// reads it.
			PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
			PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).presetDao().savePreset(preset);
			return null;
		});
	}

	@After
	public void close() {
		SpeakerScreens.stop(main);
	}

	private Preset stored() throws Exception {
		// Read fresh from the database on each call, so the waits below see what the dialogs
		// wrote.
		return inBackground(() -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).presetDao().getPresetListByGroup(0).get(0));
	}

	/** Taps the settings row of that key and waits for the dialog of that tag. */
	private <F extends androidx.fragment.app.DialogFragment> F open(PresetDialog settings, String key, String tag) throws Exception {
		RecyclerView rows = settings.requireView().findViewById(R.id.recyclerView);
		// 3000 pixels of height let every settings row be laid out, so any row's view holder can
		// be found.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 3000);
		int row = 0;
		// Looks up the row position by item key; a key that is not in the list runs past the end
		// and throws.
		while (!key.equals(settings.getItems().get(row).getKey())) {
			row++;
		}
		// The index in getItems() is used as the adapter position, so the two lists must be in the
		// same order.
		rows.findViewHolderForAdapterPosition(row).itemView.performClick();
		return SpeakerScreens.shown(main.get(), tag);
	}

	private static ListView listOf(androidx.fragment.app.DialogFragment dialog) throws Exception {
		// The dialog's list appears after the dialog is shown, so this waits for it before reading
		// it.
		Wait.until(() -> dialog.getDialog().findViewById(android.R.id.list) != null);
		return dialog.getDialog().findViewById(android.R.id.list);
	}

	@Test
	public void theRepeatModeAndTheVolumeOverrideAreStoredWithThePreset() throws Exception {
		PresetDialog settings = SpeakerScreens.open(main.get(), new Intent("com.solrovia.playfi.preset.ui.preset_settings_fragment")
				.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset), "preset.ui.PresetSettingsFragment");

		// Opens the repeat mode row, whose dialog is shown under the tag given here.
		RepeatModeDialogFragment repeat = open(settings, "repeat_item", "preset.ui.SettingsRepeatModeDialogFragment");
		// the rows: repeat all, repeat one, repeat off
		ListView modes = listOf(repeat);
		// Adding 1 to the header count picks the second mode row.
		Screens.tap(modes, modes.getHeaderViewsCount() + 1);
		// The choice is saved only when the dialog's positive button is pressed.
		repeat.getDialog().findViewById(R.id.button_positive).performClick();
		// The save runs in the background, so this waits for the database to hold REPEAT_ONE.
		Wait.until(() -> stored().getRepeatMode() == RepeatMode.REPEAT_ONE);
		// the settings screen follows the stored preset
		Wait.until(() -> settings.mPreset.getRepeatMode() == RepeatMode.REPEAT_ONE);

		VolumeOverrideDialogFragment volume = open(settings, "volume_override_item", "preset.ui.SettingsVolumeOverrideDialogFragment");
		ListView speakers = listOf(volume);
		// The first row after the headers is the preset's only speaker, Kitchen.
		int row = speakers.getHeaderViewsCount();
		// getView() with no view to reuse builds a fresh row from the adapter's current state.
		View kitchen = speakers.getAdapter().getView(row, null, speakers);
		((CompoundButton) kitchen.findViewById(R.id.switch_button)).performClick();
		// Fetched again after the switch was turned on, so the seek bar comes from a row built
		// with the override enabled.
		kitchen = speakers.getAdapter().getView(row, null, speakers);
		SeekBar level = kitchen.findViewById(R.id.seekbar);
		level.setProgress(60);
		// setProgress() does not call onStopTrackingTouch, so the test calls it as the end of a
		// drag would.
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		volume.getDialog().findViewById(R.id.button_positive).performClick();
		// Waits for the database to hold 60, the level set on the seek bar, in place of the 25
		// from setup.
		Wait.until(() -> stored().getVolumes().equals(Collections.singletonList(60)));
		assertEquals(Collections.singletonList(true), stored().getVolumeOverrideEnabled());
		// The volume save left the repeat mode stored earlier unchanged.
		assertEquals(RepeatMode.REPEAT_ONE, stored().getRepeatMode());
	}
}
