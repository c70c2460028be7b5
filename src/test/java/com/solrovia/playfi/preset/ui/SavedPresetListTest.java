/*
 * Saves a recent to the presets from the recents screen's card menu. It then starts the main
 * activity again and checks that the presets screen shows the preset both as a grid card and as a
 * list row. The setup writes one Tidal recent in group 1 to emptied tables before the main screen
 * starts. The saved helper reads group 0 on a background thread. firstRow lays out a list until
 * position 0 has a view holder.
 */
package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * A recent saved to the presets from its card's menu is kept: after the first screen is started
 * again, the presets screen lists it, as a grid card and as a list row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedPresetListTest {

	/**
	 * The test replaces this with the restarted activity, so close stops whichever one is current
	 * at the end.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void aRecentOfAZone() throws Exception {
		Preset recent = new Preset(1000L, PlaybackSource.TIDAL_MEDIA, "Jazz Essentials", "", "Tidal", "501", "playlist", "Tidal", "",
				Collections.singletonList("Kitchen"), Collections.singletonList(0), Collections.singletonList(false), true, "",
				null, null, null, 1, 0, "listener@example.com");
		// Clearing and saving run in one background task, in that order, and are awaited, so the
		// recent is the only row when the main screen starts.
		Executors.newSingleThreadExecutor().submit(() -> {
			PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
			PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).presetDao().savePreset(recent);
		}).get();
		main = SpeakerScreens.start("Kitchen");
	}

	@After
	public void close() {
		SpeakerScreens.stop(main);
	}

	/**
	 * Reads the presets in group 0 on a new background thread and blocks until the list is
	 * returned.
	 */
	private static List<Preset> saved() throws Exception {
		return Executors.newSingleThreadExecutor().submit(
				() -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).presetDao().getPresetListByGroup(0)).get();
	}

	/**
	 * Measures and lays out the list at 480 by 800 pixels on each check until position 0 has a
	 * view holder, then returns that holder's view; RecyclerView only creates holders for laid-out
	 * positions.
	 */
	private static View firstRow(RecyclerView list) throws Exception {
		Wait.until(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			return list.findViewHolderForAdapterPosition(0) != null;
		});
		return list.findViewHolderForAdapterPosition(0).itemView;
	}

	/**
	 * The view with this id must be a TextView, or the cast throws.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theSavedPresetIsListedAfterTheFirstScreenStartsAgain() throws Exception {
		RecentFragment recents = SpeakerScreens.open(main.get(), new Intent("com.solrovia.playfi.preset.ui.recent_fragment"),
				"preset.ui.RecentFragment");
		View card = firstRow(recents.requireView().findViewById(R.id.recyclerView));
		// the card's menu: "save to presets" on the recent that it shows
		PopupMenu menu = new PopupMenu(recents.requireContext(), card);
		menu.inflate(R.menu.preset_recents_menu);
		// The menu handler reads the preset from this row, so it carries the recent shown at
		// position 0.
		ListItem2 item = new ListItem2(ItemViewType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON);
		item.setData(recents.presets.get(0));
		recents.onItemMenuClicked(menu, menu.getMenu().findItem(R.id.action_save_to_preset), item, 0);
		// The save runs asynchronously, so the test waits until group 0 holds one preset before it
		// checks its name and the toast.
		Wait.until(() -> saved().size() == 1);
		assertEquals("Jazz Essentials", saved().get(0).getName());
		assertEquals(main.get().getString(R.string.Saved_to_Presets), ShadowToast.getTextOfLatestToast());

		// The old activity is destroyed and a new one is built, so the presets screen must load
		// the preset from the database and not from the old screens.
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		PresetFragment presets = SpeakerScreens.open(main.get(), new Intent("com.solrovia.playfi.preset.ui.preset_fragment"), "preset.ui.PresetFragment");
		card = firstRow(presets.requireView().findViewById(R.id.recyclerView));
		assertEquals("Jazz Essentials", text(card, R.id.title));
		assertEquals("Kitchen", text(card, R.id.text1));

		// the options menu turns the grid into a list, whose rows also name the service
		presets.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
		// The first row is looked up again after the switch. In the list row, text2 is expected to
		// name the service, where the grid card showed the speaker in text1.
		View row = firstRow(presets.requireView().findViewById(R.id.recyclerView));
		assertEquals("Jazz Essentials", text(row, R.id.title));
		assertEquals(main.get().getString(R.string.Tidal), text(row, R.id.text2));
	}
}
