/*
 * Checks SlidingTabLayout with the app's tab layouts and a three-page ViewPager. The adapter makes
 * one TextView per title and gives the same title as the page title, so the tabs can be checked
 * against TITLES. After the pager is attached, the test clicks tab 2 twice: the first click
 * switches pages without a reselect, the second reports position 2 to the reselect listener.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding tabs: one tab per page titled with the page's title; a click on a tab shows its
 * page, and a click on the tab of the page shown tells the reselect listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingTabLayoutTest {

	/**
	 * Used both for each page's text and for its page title, so tab i should read TITLES[i].
	 */
	private static final String[] TITLES = {"Tracks", "Albums", "Artists"};

	@Test
	public void tabsShowThePagesAndSwitchThem() {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		View root = activity.getLayoutInflater().inflate(R.layout.generic_sliding_tab_layout, null, false);
		activity.setContentView(root);
		ViewPager pager = root.findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so a page matches its key by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				page.setText(TITLES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
		SlidingTabLayout tabs = root.findViewById(R.id.sliding_tabs);
		// The tab layout and its text view id are set before the pager is attached.
		tabs.setTabView(R.layout.generic_sliding_tab_item, android.R.id.text1);
		tabs.setViewPager(pager);
		final List<Integer> reselected = new ArrayList<>();
		tabs.setOnTabReselectedListener(new SlidingTabLayout.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				reselected.add(position);
			}
		});

		assertEquals(3, tabs.getTabCount());
		// The tabs are read from the layout's first child, one child per page in page order.
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals("Albums", ((TextView) strip.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		assertTrue(strip.getChildAt(0).isSelected());

		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(strip.getChildAt(2).isSelected());
		// Moving to a different page is a selection, not a reselection, so the listener is not
		// told.
		assertTrue(reselected.isEmpty());

		// Clicking the tab of the page already shown keeps the page and tells the listener once,
		// with that tab's position, 2.
		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(1, reselected.size());
		assertEquals(Integer.valueOf(2), reselected.get(0));
	}
}
