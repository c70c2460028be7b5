/*
 * Saves presets of zone 0 through the PresetManager singleton and checks how they are stored,
 * shown in PresetGridFragment, played and reordered. Setup joins Kitchen and Living Room into a
 * zone and removes any presets the singleton still holds. save() stores the zone's current
 * speakers with a Tidal station, and showGrid() puts the fragment on screen and lays its
 * RecyclerView out so that view holders exist. Both the grid and the preference store are checked,
 * so a test sees the in-memory list and what is written to preferences.
 */
package com.solrovia.playfi.preset.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.presets.PresetManager;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.adapter.ItemListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Presets of what a zone of simulated speakers plays: saving one names the zone's speakers, the
 * preset grid shows it, a tap plays it on the zone's primary speaker, and dragging a preset stores the new order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetGridFragmentTest {

	/**
	 * The application context, passed to PresetManager and used to read the preference store.
	 */
	private Context context;

	@Before
	public void connectAZone() throws Exception {
		Speakers.discover();
		// Kitchen and Living Room join one zone, so a preset names one primary speaker and one
		// linked speaker.
		Speakers.joinZone("Kitchen", "Living Room");
		context = RuntimeEnvironment.getApplication();
		// PresetManager is shared across tests, so presets left over from another test are removed
		// before this one adds any.
		for (PlayFiPreset preset : PresetManager.getInstance().getPresets()) {
			PresetManager.getInstance().removePreset(preset);
		}
	}

	@After
	public void stopTheSpeakers() {
		Speakers.stopPlayback();
		Speakers.release();
	}

	/**
	 * The station string is the preset's name and the end of its "tidal:" item id, so each call
	 * makes a preset that can be told apart.
	 */
	private void save(String station) {
		PresetManager.getInstance().addPreset(Zone.ZONE_0, station, "", "", PlaybackSource.TIDAL_MEDIA.getDescription(),
				"Tidal", "tidal:" + station, station, context);
	}

	private RecyclerView showGrid() {
		PresetGridFragment fragment = Screens.show(new PresetGridFragment());
		RecyclerView grid = fragment.requireView().findViewById(R.id.recyclerView);
		// Measured and laid out at 480 by 800 pixels, so the adapter binds its rows; without a
		// layout no view holder exists.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		// Runs pending main-thread work, so rows posted during layout are bound before the test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aSavedPresetShowsInTheGridAndATapPlaysIt() throws Exception {
		save("Jazz Radio");

		PlayFiPreset preset = PresetManager.getInstance().getPresets().get(0);
		// The zone's first speaker, Kitchen, is the primary; the linked list holds the other
		// member.
		assertEquals(Speakers.speaker("Kitchen").getDeviceId(), preset.getPrimaryDeviceId());
		assertEquals("[Living Room]", preset.getLinkedDeviceIds().toString());
		// The preset is persisted as well: the stored string contains its name.
		assertTrue(PreferenceStore.getInstance(context).getString("com.solrovia.playfi.preset.list_of_playfi_preset", "").contains("Jazz Radio"));

		RecyclerView grid = showGrid();
		assertEquals(1, grid.getAdapter().getItemCount());
		View card = grid.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("Jazz Radio", text(card, R.id.title));
		// The card's second line is the primary's name followed by "+ 1", the number of linked
		// speakers.
		assertEquals("Kitchen + 1", text(card, R.id.text1));

		card.performClick();
		// The tap reports back with a toast, so the test waits for one before checking its text.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(new String(Character.toChars(0x1F44C)), ShadowToast.getTextOfLatestToast());
		// Playback starts on Kitchen, the primary speaker.
		Wait.until(() -> PlayFiController.getInstance().isPlaying(Speakers.speaker("Kitchen")));
	}

	@Test
	public void draggingAPresetStoresTheNewOrder() throws Exception {
		save("Jazz Radio");
		save("Morning News");
		save("Rock");

		RecyclerView grid = showGrid();
		((ItemListAdapter) grid.getAdapter()).onItemMove(2, 0);

		// onItemMove(2, 0) took the third preset to the front, so the order is now Rock, Jazz
		// Radio, Morning News.
		assertEquals("Rock", PresetManager.getInstance().getPresets().get(0).getStationName());
		// Sort positions are renumbered from 0 after the move, so the last preset's position is 2.
		assertEquals(0, PresetManager.getInstance().getPresets().get(0).getSortPosition());
		assertEquals(2, PresetManager.getInstance().getPresets().get(2).getSortPosition());
		String stored = PreferenceStore.getInstance(context).getString("com.solrovia.playfi.preset.list_of_playfi_preset", "");
		// The stored list has the new order too: Rock comes before Jazz Radio in the string.
		assertTrue(stored.indexOf("Rock") < stored.indexOf("Jazz Radio"));
	}
}
