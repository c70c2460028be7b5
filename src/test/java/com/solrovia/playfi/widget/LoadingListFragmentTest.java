package com.solrovia.playfi.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import com.solrovia.playfi.testing.Wait;

/**
 * A list screen loads its first page with a background task, shows it, loads the next page when
 * the last row comes into view, stops at the last page, and shows the loaded rows again on a new
 * view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LoadingListFragmentTest {

	/** A screen over 30 numbered rows, served in pages of 20 by a background task. */
	public static class NumbersFragment extends LoadingListFragment {
		static final int TOTAL = 30;
		final ArrayList<String> rows = new ArrayList<>();
		int tasks;
		int clickedIndex = -2;

		@Override
		protected BackgroundTask2<Void, Void, ?> createTask(final int offset, final int limit) {
			tasks++;
			return new BackgroundTask2<Void, Void, ArrayList<String>>() {
				@Override
				protected int getPriority() {
					return 3;
				}

				@Override
				protected ArrayList<String> doInBackground(Void... params) {
					ArrayList<String> page = new ArrayList<>();
					for (int i = offset; i < Math.min(offset + limit, TOTAL); i++) {
						page.add("row " + i);
					}
					return page;
				}

				@Override
				protected void onPostExecute(ArrayList<String> page) {
					Intent intent = new Intent(getSuccessAction());
					intent.putExtra("ResultSet", page);
					intent.putExtra("NoMoreData", offset + page.size() >= TOTAL);
					getBroadcastManager().sendBroadcast(intent);
				}
			};
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void handleIntent(Intent intent) {
			rows.addAll((ArrayList<String>) intent.getSerializableExtra("ResultSet"));
		}

		@Override
		protected int getResultCount(Intent intent) {
			return ((ArrayList<?>) intent.getSerializableExtra("ResultSet")).size();
		}

		@Override
		protected Object createStateObject() {
			return rows.isEmpty() ? null : rows;
		}

		@Override
		protected BaseAdapter createAdapter(Context context, Object data) {
			return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(rows));
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void bindAdapter(BaseAdapter adapter, Object data) {
			ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) adapter;
			arrayAdapter.clear();
			arrayAdapter.addAll((List<String>) data);
		}

		@Override
		protected void onItemClicked(AdapterView<?> adapterView, View view, int headerOffset, int mainPosition, long extra) {
			clickedIndex = mainPosition;
		}

		@Override
		protected String getSuccessAction() {
			return "test.numbers.success";
		}

		@Override
		protected String getFailAction() {
			return "test.numbers.fail";
		}

		@Override
		protected void writeResultSet(Bundle bundle, String key) {
		}

		@Override
		protected void readResultSet(Bundle bundle, String key) {
		}

		@Override
		protected int getResourceId() {
			return 0;
		}

		@Override
		protected int getDefaultResult() {
			return 0;
		}
	}

	@Test
	public void loadsPagesAsTheListScrollsToItsEnd() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NumbersFragment fragment = new NumbersFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		ListView list = fragment.getListView();
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		assertEquals(1, fragment.tasks);
		assertEquals("row 0", list.getAdapter().getItem(0));

		// A click on a row reaches the screen with the row's index in the data.
		list.performItemClick(null, 3, 3);
		assertEquals(3, fragment.clickedIndex);

		// The last row comes into view: the next page is loaded and added below.
		list.setSelection(19);
		list.layout(0, 0, 320, 480);
		Wait.until(() -> list.getAdapter().getCount() == 30);
		assertEquals("row 29", list.getAdapter().getItem(29));
		assertEquals(2, fragment.tasks);

		// After the last page no further task starts.
		list.setSelection(29);
		list.layout(0, 0, 320, 480);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, fragment.tasks);

		// A new view (back from another screen) shows the loaded rows again without loading them.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		assertEquals(30, fragment.getListView().getAdapter().getCount());
		assertEquals(2, fragment.tasks);
	}
}
