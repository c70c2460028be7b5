/*
 * Shows two small list screens through Screens.show and drives their rows, to check that the list
 * base classes call the subclass hooks. SpeakersScreen supplies a fixed pair of rows and records
 * the item, position, switch state or seek progress that each hook receives. StationsScreen loads
 * one page through a task that broadcasts it back. handleResult stores that page, and
 * buildListItems turns it into rows. setUp initializes AppSession before any screen is shown.
 */
package com.solrovia.playfi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list screens override the hooks under their own names (getDummyItems, onItemClick,
 * onAudioCueClicked, createLoadTask, handleResult, getDataSet, buildListItems, getFailureAction,
 * onLoadFailure): the bases call them while they load, show the rows with the generic rows, and
 * hand on clicks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractListFragmentTest {

	/** A static list of two speakers with an audio cue button, as the speaker settings screens have. */
	public static class SpeakersScreen extends AbsDummyListFragment {
		ListItem clicked;
		ListItem cued;
		/**
		 * Holds -1 until the audio cue hook runs, so a call with position 0 can be told apart from
		 * no call. releasedAt works the same way, and switchedOn stays null until the switch hook
		 * runs.
		 */
		int cuedPosition = -1;
		Boolean switchedOn;
		int releasedAt = -1;

		@Override
		protected List<ListItem> getDummyItems() {
			List<ListItem> items = new ArrayList<>();
			for (String name : Arrays.asList("Kitchen", "Den")) {
				// This layout gives the row the button1 view that the first test clicks to reach
				// onAudioCueClicked.
				ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_AUDIO_CUE);
				item.setText(name);
				// The name is also the item's data, which the tests compare after each click.
				item.setData(name);
				items.add(item);
			}
			return items;
		}

		@Override
		protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
			clicked = item;
		}

		@Override
		protected boolean onAudioCueClicked(ListItem item, int position) {
			cued = item;
			cuedPosition = position;
			return true;
		}

		@Override
		protected void onItemCheckedChanged(ListItem item, int position, android.widget.CompoundButton view, boolean checked) {
			switchedOn = checked;
		}

		@Override
		protected boolean onListItemSeekBarReleased(ListItem item, int position, int progress) {
			releasedAt = progress;
			return true;
		}
	}

	/** A list loaded by a task, page by page, whose hooks carry the screens' names. */
	public static class StationsScreen extends AbstractListFragment {
		final ArrayList<String> stations = new ArrayList<>();
		Intent failure;

		@Override
		protected String getSuccessAction() {
			return "test.stations.success";
		}

		@Override
		protected String getFailureAction() {
			return "test.stations.fail";
		}

		@Override
		protected BackgroundTask2<Void, Void, ?> createLoadTask(final int offset, final int limit) {
			return new BackgroundTask2<Void, Void, ArrayList<String>>() {
				@Override
				protected int getPriority() {
					return 3;
				}

				@Override
				protected ArrayList<String> doInBackground(Void... params) {
					return new ArrayList<>(Arrays.asList("Jazz FM", "Talk 99"));
				}

				@Override
				protected void onPostExecute(ArrayList<String> page) {
					// onPostExecute hands the page back as a broadcast on the success action, with
					// the ResultSet and NoMoreData extras that handleResult reads.
					getBroadcastManager().sendBroadcast(new Intent(getSuccessAction()).putExtra("ResultSet", page).putExtra("NoMoreData", true));
				}
			};
		}

		@Override
		@SuppressWarnings("unchecked")
		protected int handleResult(Intent intent) {
			ArrayList<String> page = (ArrayList<String>) intent.getSerializableExtra("ResultSet");
			stations.addAll(page);
			// The returned count is the size of the page, 2 here.
			return page.size();
		}

		@Override
		protected Object getDataSet() {
			// Returns null rather than an empty list until a page has arrived.
			return stations.isEmpty() ? null : stations;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected List<ListItem> buildListItems(Object data) {
			List<ListItem> items = new ArrayList<>();
			// data is the list that getDataSet returned, so the cast holds.
			for (String station : (List<String>) data) {
				ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
				item.setText(station);
				items.add(item);
			}
			return items;
		}

		@Override
		protected void onLoadFailure(Intent intent) {
			failure = intent;
		}
	}

	@Before
	public void setUp() {
		AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void staticListShowsItsRowsAndHandsOnClicks() {
		SpeakersScreen screen = Screens.show(new SpeakersScreen(), R.style.AppTheme);
		ListView list = screen.getListView();

		assertEquals(2, screen.getItemCount());
		// getView at adapter index 1 builds the Den row with no header offset, because the adapter
		// holds only the two items.
		View row = screen.getAdapter().getView(1, null, list);
		assertEquals("Den", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		// The rows come after the list's header rows.
		list.performItemClick(row, list.getHeaderViewsCount() + 1, 0);
		assertEquals("Den", screen.clicked.getData());

		// button1 is the row's audio cue button. Its click reaches onAudioCueClicked with index 1
		// among the rows, not with the list position.
		row.findViewById(R.id.button1).performClick();
		assertEquals("Den", screen.cued.getData());
		assertEquals(1, screen.cuedPosition);
	}

	@Test
	public void rowControlsReachTheScreen() {
		SpeakersScreen screen = Screens.show(new SpeakersScreen(), R.style.AppTheme);
		ListItem row = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SWITCH_PROGRESSBAR);
		row.setText("Loudness");
		// setItems replaces the two speakers with a single row that has a switch and a seek bar,
		// so adapter index 0 is that row.
		screen.setItems(new ArrayList<>(Arrays.asList(row)));
		View view = screen.getAdapter().getView(0, null, screen.getListView());

		((android.widget.CompoundButton) view.findViewById(R.id.switch_button)).setChecked(true);
		// The switch updates the ListItem's checked state as well as calling onItemCheckedChanged.
		assertTrue(row.isChecked());
		assertEquals(Boolean.TRUE, screen.switchedOn);

		android.widget.SeekBar seekBar = view.findViewById(R.id.seekbar);
		// onStopTrackingTouch is called directly in place of the finger lifting. The progress of 7
		// out of 100 reaches onListItemSeekBarReleased unchanged.
		seekBar.setMax(100);
		seekBar.setProgress(7);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(7, screen.releasedAt);
	}

	@Test
	public void loadedListTakesTheScreensLoadHooks() throws Exception {
		StationsScreen screen = Screens.show(new StationsScreen(), R.style.AppTheme);
		// The page loads on a worker and returns by broadcast, so the test polls until the adapter
		// exists and holds both stations.
		Wait.until(() -> screen.getListView().getAdapter() != null && screen.getListView().getAdapter().getCount() == 2);

		View row = screen.getListView().getAdapter().getView(0, null, screen.getListView());
		assertEquals("Jazz FM", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		Intent failure = new Intent("test.stations.fail");
		// A broadcast on the failure action reaches onLoadFailure once the looper is idled.
		// assertSame shows that the same Intent object is passed on.
		screen.getBroadcastManager().sendBroadcast(failure);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(failure, screen.failure);
	}
}
