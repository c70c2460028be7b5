/*
 * Hosts a recycler list screen with two fixed rows in a plain FragmentActivity and checks that a
 * row tap and a row move reach the screen's hooks. TwoRowsFragment records each hook call as a
 * string in events. The test lays out the RecyclerView and taps the second row. It then calls the
 * adapter's onItemMove directly instead of simulating a drag gesture, and compares the recorded
 * calls and their order.
 */
package com.solrovia.playfi.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.adapter.ItemListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler list screen shows its items, and a tap on a row and a drag of a row reach the
 * screen's hooks with the row's item and positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerListFragmentTest {

	public static class TwoRowsFragment extends RecyclerListFragment {
		/**
		 * Each hook appends one entry, so the string form of this list shows both which hooks ran
		 * and their order.
		 */
		final List<String> events = new ArrayList<>();

		@Override
		protected List<ListItem2> getItems() {
			List<ListItem2> items = new ArrayList<>();
			for (String name : new String[] {"Kitchen", "Porch"}) {
				// Each item gets the lower-cased name as its second argument. The title keeps the
				// capitalised name, and that is what the click record uses.
				ListItem2 item = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SUBTEXT, name.toLowerCase());
				item.setTitle(name);
				item.setSubtitle("speaker");
				items.add(item);
			}
			return items;
		}

		@Override
		protected LayoutType getLayoutType() {
			return LayoutType.LIST_VERTICAL;
		}

		@Override
		protected void onBindItemView(View view, int pos, ListItem2 item) {
		}

		@Override
		protected void onItemClicked(View view, ListItem2 item, int pos) {
			events.add("click " + item.getTitle() + " " + pos);
		}

		@Override
		protected void onItemRangeMoved(int from, int to) {
			events.add("moved " + from + " " + to);
		}

		@Override
		protected String getLogTag() {
			return "TwoRowsFragment";
		}

		@Override
		protected int getLayoutId2() {
			return 0;
		}
	}

	@Test
	public void rowTapsAndDragsReachTheScreen() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TwoRowsFragment fragment = new TwoRowsFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
		// The list is measured and laid out at 480 by 800 so that both rows get view holders.
		// Without a layout, findViewHolderForAdapterPosition would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getItemCount());

		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		((ItemListAdapter) list.getAdapter()).onItemMove(1, 0);

		// The click is recorded first, as Porch at adapter position 1, and then the move from 1 to
		// 0.
		assertEquals("[click Porch 1, moved 1 0]", fragment.events.toString());
	}
}
