/*
 * Shows full search results as four tabs: artists, albums, tracks and playlists. Each tab fragment
 * gets the same search query argument. The first tab shown follows the requested search type;
 * without a type, it falls back to the index last stored in JukeSingleton through setTotalCount,
 * which onPageSelected updates on every tab change. refresh finds each tab fragment by its pager
 * tag and forwards the call to those that implement Refreshable.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.MediaType;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p> This Fragment is responsible for displaying a full set of search results.</p>
 */
public class JukeFullSearchResultsFragment extends TabbedFragment implements Refreshable, ViewPager
        .OnPageChangeListener {

	private String query;

	private MediaType searchType;

	/**
	 * Maps ALBUM to 1 and TRACK to 2; any other type maps to 0, the artists tab. The choice is
	 * stored via setTotalCount. When searchType is null, the stored value is reused, so a search
	 * typed as TRACK opens on tab 2 and later reopens there.
	 */
	@Override
	protected int getInitialPage() {
		int initialPage = 0;
		if (searchType != null) {
			switch (searchType) {
				case ALBUM:
					initialPage = 1;
					break;
				case TRACK:
					initialPage = 2;
					break;
				default:
					initialPage = 0;
					break;
			}
			JukeSingleton.getInstance().setTotalCount(initialPage);
		} else {
			initialPage = JukeSingleton.getInstance().getTotalCount();
		}
		return initialPage;
	}

	@Override
	public void onPageSelected(int position) {
		// Stores the selected tab index in the same slot that getInitialPage reads when no search
		// type is given.
		JukeSingleton.getInstance().setTotalCount(position);
	}

	@Override
	protected String getFragmentTag() {
		return "JukeFullSearchResultsFragment";
	}

	@Override
	protected int getThemeRes() {
		return R.style.Theme_Juke;
	}

	@Override
	protected int getTitleRes() {
		return R.string.Empty_Action_Bar_Title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// query and searchType come only from arguments and stay null without them.
		if (getArguments() != null) {
			query = getArguments().getString("com.solrovia.playfi.juke.extra.search_query");
			searchType = (MediaType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.search_type");
		}
	}

	@Override
	public void refresh() {
		FragmentPagerAdapter tpAdapter = (FragmentPagerAdapter) getPagerAdapter();

		// Forwards only when the adapter holds at least four pages, the number that createPages
		// builds.
		if (tpAdapter != null && tpAdapter.getCount() >= 4) {
			for (int i = 0; i < tpAdapter.getCount(); i++) {
				Fragment tabFragment = getChildFragmentManager().findFragmentByTag(getPageTag(i));

				if (tabFragment instanceof Refreshable) {
					((Refreshable) tabFragment).refresh();
				}
			}
		}
	}

	@Override
	protected List<FragmentTag> createPages() {
		// Tab order must match the indices used in getInitialPage: 0 artists, 1 albums, 2 tracks,
		// 3 playlists. One Bundle instance is shared by all four fragments.
		List<FragmentTag> mTabs = new ArrayList<FragmentTag>();

		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.juke.extra.search_query", query);

		Fragment artistFragment = new SearchArtistsFragment();
		artistFragment.setArguments(args);

		Fragment albumFragment = new SearchAlbumsFragment();
		albumFragment.setArguments(args);

		Fragment trackFragment = new TrackSearchFragment();
		trackFragment.setArguments(args);

		Fragment playlistFragment = new PlaylistSearchFragment();
		playlistFragment.setArguments(args);

		mTabs.add(0, new FragmentTag(artistFragment, getResources().getString(R.string
				.Artists).toUpperCase(Locale.getDefault())));
		mTabs.add(1, new FragmentTag(albumFragment, getResources().getString(R.string
				.Albums).toUpperCase(Locale.getDefault())));
		mTabs.add(2, new FragmentTag(trackFragment, getResources().getString(R.string.Tracks)
				.toUpperCase(Locale.getDefault())));
		mTabs.add(3, new FragmentTag(playlistFragment, getResources().getString(R.string
				.Playlists).toUpperCase(Locale.getDefault())));
		return mTabs;
	}

	@Override
	protected ViewPager.OnPageChangeListener getPageChangeListener() {
		return this;
	}

	private static String getPageTag(int pageIndex) {
		// Builds the tag that FragmentPagerAdapter gives to the fragments it adds,
		// "android:switcher:" plus the pager view id and the page index, so that refresh can look
		// up each tab fragment.
		return "android:switcher:" + R.id.viewpager + ":" + pageIndex;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// this is intentionally empty
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// this is intentionally empty
	}
}
