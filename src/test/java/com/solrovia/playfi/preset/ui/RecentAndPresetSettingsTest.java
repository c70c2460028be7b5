/*
 * Drives the recents screen, the preset settings dialog and the presets screen against the preset
 * database, and checks the stored rows after each action. Every database read and write goes
 * through inBackground, which runs it on a new single-thread executor and blocks for the result,
 * so the test thread waits for it without running it itself. Each test saves its presets first,
 * shows a screen, and waits in listOf until the list has the expected number of rows. It then acts
 * on a row, a dialog or the adapter, and waits until the table shows the change. The dao field is
 * set in the setup and shared by the helpers and the tests.
 */
package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetDao;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.RecyclerListFragment;
import com.solrovia.playfi.widget.adapter.ItemListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * The presets kept in the database: a recent item is listed and removed from the recents, a
 * preset is deleted from its settings screen, and a preset dragged to another place keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentAndPresetSettingsTest {

	/**
	 * Set before each test; saved and the waiting conditions read and write presets through it.
	 */
	private PresetDao dao;

	/**
	 * Submits the call to a new single-thread executor and blocks until it returns; an exception
	 * thrown by the call comes back wrapped in an ExecutionException.
	 */
	private static <T> T inBackground(Callable<T> call) throws Exception {
		return Executors.newSingleThreadExecutor().submit(call).get();
	}

	/** The database lives as long as the process, so each test starts from empty tables. */
	@Before
	public void emptyTheDatabase() throws Exception {
		com.solrovia.playfi.ApplicationSingleton.getInstance().initialize(RuntimeEnvironment.getApplication());
		dao = PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).presetDao();
		// The clear is awaited, so no test begins before the tables are empty.
		inBackground(() -> {
			PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
			return null;
		});
	}

	/**
	 * Saves a Deezer track preset for the Kitchen speaker in the given group and returns that same
	 * object; in these tests group 1 holds the recents and group 0 the presets.
	 */
	private Preset saved(String name, int group) throws Exception {
		Preset preset = new Preset(1000L, name, PlaybackSource.DEEZER_TRACK.getId(), "", "", "", "", "", 0,
				Arrays.asList("Kitchen"), Arrays.asList(0), Arrays.asList(false), false, "", "", "", "Deezer", group, 0, "");
		// The save has finished when this returns, so a screen shown afterwards can load the
		// preset.
		inBackground(() -> {
			dao.savePreset(preset);
			return null;
		});
		return preset;
	}

	/**
	 * Finds the fragment's recycler view and waits until its adapter reports exactly rows items.
	 * Each check measures and lays it out at 480 by 3000 pixels, because RecyclerView only has
	 * view holders for laid-out positions and the tests read holders by position afterwards.
	 */
	private static RecyclerView listOf(RecyclerListFragment screen, int rows) throws Exception {
		RecyclerView list = screen.requireView().findViewById(R.id.recyclerView);
		Wait.until(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 3000);
			return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
		});
		return list;
	}

	/**
	 * Presses the positive button of the latest dialog, then runs the main looper's pending tasks
	 * so work posted by the click has run. The latest dialog must be an AppCompat AlertDialog, or
	 * the cast throws.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRecentIsListedAndRemovedFromTheRecents() throws Exception {
		saved("Evening", 1);
		RecentFragment recents = Screens.show(new RecentFragment());
		// Waits until the single recent is listed before reading its card's title.
		RecyclerView list = listOf(recents, 1);
		View card = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("Evening", ((TextView) card.findViewById(R.id.title)).getText().toString());

		// the card's menu: "remove" on the recent that it shows
		PopupMenu menu = new PopupMenu(recents.requireContext(), card);
		menu.inflate(R.menu.preset_recents_menu);
		// The menu handler reads the preset from this row, so it carries the one the list shows at
		// position 0.
		ListItem2 row = new ListItem2(ItemViewType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON);
		row.setData(recents.presets.get(0));
		recents.onItemMenuClicked(menu, menu.getMenu().findItem(R.id.action_remove_recent), row, 0);
		confirm();

		// The removal reaches the database asynchronously, so the test waits until group 1 is
		// empty, then until the list shows zero rows.
		Wait.until(() -> inBackground(() -> dao.getPresetListByGroup(1)).isEmpty());
		listOf(recents, 0);
	}

	@Test
	public void aPresetIsDeletedFromItsSettings() throws Exception {
		Preset preset = saved("Morning", 0);
		PresetDialog settings = Screens.withArgument(new PresetDialog(), "com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset);
		Screens.show(settings);
		RecyclerView rows = listOf(settings, settings.getItems().size());
		// Searches the settings items for the one keyed delete_item; if no item has that key, the
		// index runs past the end and get throws.
		int delete = 0;
		while (!"delete_item".equals(settings.getItems().get(delete).getKey())) {
			delete++;
		}
		// confirm then accepts the dialog that this click shows.
		rows.findViewHolderForAdapterPosition(delete).itemView.performClick();
		confirm();

		Wait.until(() -> inBackground(() -> dao.getPresetListByGroup(0)).isEmpty());
	}

	@Test
	public void aDraggedPresetKeepsItsNewPlace() throws Exception {
		saved("Morning", 0);
		saved("Noon", 0);
		saved("Evening", 0);
		PresetFragment presets = Screens.show(new PresetFragment());
		// Waits for the three cards, expected in saved order: Morning, Noon, Evening.
		ItemListAdapter cards = (ItemListAdapter) listOf(presets, 3).getAdapter();

		// "Evening" is dragged to the front
		cards.onItemMove(2, 1);
		// After the first move the order is Morning, Evening, Noon; this second move gives
		// Evening, Morning, Noon, the order asserted below.
		cards.onItemMove(1, 0);
		// The test treats the end of the drag as the point where the order is stored. It waits for
		// the first stored name to change before it compares the whole list.
		cards.onDragFinished();

		Wait.until(() -> "Evening".equals(inBackground(() -> dao.getPresetListByGroup(0)).get(0).getName()));
		assertEquals(Arrays.asList("Evening", "Morning", "Noon"),
				inBackground(() -> dao.getPresetListByGroup(0)).stream().map(Preset::getName).collect(Collectors.toList()));
	}
}
