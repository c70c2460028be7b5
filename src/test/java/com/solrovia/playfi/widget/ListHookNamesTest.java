/*
 * Hosts small list screens under Robolectric and checks that the list base classes call each
 * overridden hook at the point where that work happens. GroupsScreen serves two fixed rows and
 * records footer clicks, long presses and the value restored from the bundle. ChartsScreen loads
 * 40 rows with a background task, broadcasts them on the data-available action, and records
 * failure intents. Each test hosts a screen through Screens.host with the app theme, acts on the
 * view or the broadcast manager, and asserts on the fields the hooks set. setUp initializes the
 * AppSession with the Robolectric application before any screen is created.
 */
package com.solrovia.playfi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens name the list bases' hooks in several ways (hasFooterButton/onAddClicked,
 * onItemLongClick, saveArguments/onRestoreArguments, createLoader/storeResultSet/getPassAction/
 * getDefaultPosition/handleLoadFailure, getThemeResId/getLoadingAction, loadInBackground/
 * publishResult): the bases call each name where they do that work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListHookNamesTest {

	/** A static list with a footer button, as the group and stereo screens have. */
	public static class GroupsScreen extends AbsDummyListFragment {
		/**
		 * These fields are set by the hooks so the tests can see what the base passed in.
		 * pressedAt starts at -1 so that an unset index can be told apart from row 0.
		 */
		View added;
		ListItem pressed;
		int pressedAt = -1;
		String restored;

		@Override
		protected int getLayoutResId() {
			return R.layout.generic_loading_list_with_footer_button;
		}

		@Override
		protected boolean hasFooterButton() {
			return true;
		}

		@Override
		protected void onAddClicked(View view) {
			added = view;
		}

		@Override
		protected List<ListItem> getDummyItems() {
			List<ListItem> items = new ArrayList<>();
			// Builds two rows, each with its name as both text and data, so the long-press test
			// can check by data that index 1 is Patio.
			for (String name : new String[] {"Upstairs", "Patio"}) {
				ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
				item.setText(name);
				item.setData(name);
				items.add(item);
			}
			return items;
		}

		@Override
		protected boolean onItemLongClick(ListItem item, int position) {
			pressed = item;
			pressedAt = position;
			// Returning true marks the press as handled. The test asserts that the list's listener
			// passes this value back.
			return true;
		}

		@Override
		protected void saveArguments(Bundle bundle, String key) {
			// The value is saved under the key the base hands in, plus a ".group" suffix.
			// onRestoreArguments must read the same key, or the recreate test sees null.
			bundle.putString(key + ".group", "Upstairs");
		}

		@Override
		protected void onRestoreArguments(Bundle bundle, String key) {
			restored = bundle.getString(key + ".group");
		}
	}

	/** A list loaded by a task, whose hooks carry the names of the kkbox and iheartradio screens. */
	public static class ChartsScreen extends AbstractListFragment {
		/**
		 * Holds every row that storeResultSet receives. getCachedData returns null while this list
		 * is empty and returns the list itself once rows arrive.
		 */
		final ArrayList<String> charts = new ArrayList<>();
		Intent failure;

		@Override
		protected String getPassAction() {
			return "test.charts.pass";
		}

		@Override
		protected BackgroundTask2<Void, Void, ?> createLoader(final int offset, final int limit) {
			return new BackgroundTask<Void, Void, ArrayList<String>>() {
				@Override
				protected ArrayList<String> doInBackground(Void... params) {
					ArrayList<String> page = new ArrayList<>();
					// Always builds 40 rows whatever the offset and limit are, and the result
					// carries NoMoreData true. The test waits for exactly 40 adapter rows.
					for (int i = 0; i < 40; i++) {
						page.add("Chart " + i);
					}
					return page;
				}

				@Override
				protected void onResult(ArrayList<String> page) {
					// The page goes out as a broadcast on getDataAvailableAction() under the
					// "ResultSet" extra. storeResultSet reads that same extra back.
					getResultHandler().sendBroadcast(new Intent(getDataAvailableAction()).putExtra("ResultSet", page).putExtra("NoMoreData", true));
				}
			};
		}

		@Override
		@SuppressWarnings("unchecked")
		protected int storeResultSet(Intent intent) {
			ArrayList<String> page = (ArrayList<String>) intent.getSerializableExtra("ResultSet");
			charts.addAll(page);
			// Returns the page size, 40 here, as the number of rows this result added.
			return page.size();
		}

		@Override
		protected Object getCachedData() {
			return charts.isEmpty() ? null : charts;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected List<ListItem> buildListItems(Object data) {
			List<ListItem> items = new ArrayList<>();
			for (String chart : (List<String>) data) {
				ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
				item.setText(chart);
				items.add(item);
			}
			return items;
		}

		@Override
		protected int getDefaultPosition() {
			// Row 30 of 40. The test lays the list out 400 px high and expects the first visible
			// position to be past 0, which holds once the base has moved the list toward this row.
			return 30;
		}

		@Override
		protected void handleLoadFailure(Intent intent) {
			failure = intent;
		}
	}

	@Before
	public void setUp() {
		AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void footerButtonReachesTheScreensAddHook() {
		GroupsScreen screen = new GroupsScreen();
		Screens.host(screen, R.style.AppTheme);
		View footer = screen.getView().findViewById(R.id.button1);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		assertSame(footer, screen.added);
	}

	@Test
	public void longPressOnARowReachesTheScreenWithTheRowsIndex() {
		GroupsScreen screen = new GroupsScreen();
		Screens.host(screen, R.style.AppTheme);
		ListView list = screen.getListView();
		// The position handed to the listener counts header rows, so header count + 1 is the
		// second item. The screen must receive 1 and the Patio row, which shows that the base
		// subtracts the headers.
		int position = list.getHeaderViewsCount() + 1;

		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0));
		assertEquals("Patio", screen.pressed.getData());
		assertEquals(1, screen.pressedAt);

		// A header row is no item: the screen is not asked.
		screen.pressed = null;
		// Runs only when the layout adds a header. The base must then skip onItemLongClick for
		// position 0, so pressed stays null.
		if (list.getHeaderViewsCount() > 0) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			assertNull(screen.pressed);
		}
	}

	@Test
	public void savedArgumentsComeBackWhenTheScreenIsMadeAnew() {
		ActivityController<AppCompatActivity> controller = Screens.host(new GroupsScreen(), R.style.AppTheme);
		// recreate() destroys and rebuilds the activity. After the looper is idled, the fragment
		// manager holds a new GroupsScreen under the tag "screen", and its restored field shows
		// that the saved bundle reached onRestoreArguments.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		GroupsScreen restored = (GroupsScreen) controller.get().getSupportFragmentManager().findFragmentByTag("screen");
		assertNotNull(restored);
		assertEquals("Upstairs", restored.restored);
	}

	@Test
	public void loadedListRunsTheScreensLoadHooksAndShowsItsDefaultRow() throws Exception {
		ChartsScreen screen = new ChartsScreen();
		Screens.host(screen, R.style.AppTheme);
		ListView list = screen.getListView();
		// Polls until the task's broadcast has been handled and the adapter holds all 40 rows.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 40);
		assertEquals(40, screen.charts.size());

		// The list is placed at the screen's default row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		assertTrue(list.getFirstVisiblePosition() > 0);

		// The failure action derives from the screen's pass action and reaches its failure hook.
		Intent failure = new Intent("test.charts.pass.fail");
		screen.getBroadcastManager().sendBroadcast(failure);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(failure, screen.failure);
	}

	@Test
	public void servicesLoadingScreenTakesItsThemeAndLogTag() throws Exception {
		com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingLoadingFragment screen = new com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingLoadingFragment();
		// The log tag is checked before the screen is hosted, so it must already be set when the
		// fragment is constructed.
		assertEquals("kkbox.NowPlayingLoadingFragment", screen.logTag);
		Screens.host(screen, R.style.AppTheme);
		ContextThemeWrapper themed = (ContextThemeWrapper) screen.getThemedContext();
		// The themed context must carry Theme_KKBox. That shows the screen's own theme decided the
		// theme, not the AppTheme it was hosted with.
		assertEquals(R.style.Theme_KKBox, (int) (Integer) ContextThemeWrapper.class.getMethod("getThemeResId").invoke(themed));
	}

	@Test
	public void asyncTaskHandsItsWorkAndResultToTheTasksHooks() throws Exception {
		// A one-element array lets the anonymous task store a result that the test and the lambda
		// below can read.
		final String[] published = new String[1];
		new BaseAsyncTask<String, Void, String>() {
			@Override
			protected String loadInBackground(String... names) {
				return names[0] + " ready";
			}

			@Override
			protected void publishResult(String result) {
				published[0] = result;
			}
		}.execute("Queue");
		// The result arrives asynchronously, so the test waits until publishResult has stored
		// "Queue ready", which is names[0] plus " ready".
		Wait.until(() -> published[0] != null);
		assertEquals("Queue ready", published[0]);
	}
}
