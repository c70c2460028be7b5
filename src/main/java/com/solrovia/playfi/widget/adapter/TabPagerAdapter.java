package com.solrovia.playfi.widget.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a sliding tab screen: one fragment each, titled with the tag it comes with.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private final List<FragmentTag> items;

	public TabPagerAdapter(FragmentManager fragmentManager, List<FragmentTag> items) {
		super(fragmentManager);
		this.items = new ArrayList<>(items);
	}

	@Override
	public Fragment getItem(int position) {
		return items.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).getTag();
	}

	/**
	 * Names a page; its tab shows the name once the tabs are refreshed.
	 * @param page the position of the page
	 * @param name its new title
	 */
	public void addPage(int page, String name) {
		if (page >= 0 && page < items.size()) {
			items.get(page).setTag(name);
		}
	}
}
