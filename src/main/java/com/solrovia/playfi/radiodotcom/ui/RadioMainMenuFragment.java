/*
 * Shows the Radio.com main menu as a fixed list of two headers, each followed by browse rows, and
 * turns a row click into an intent carrying an action string. getDummyItems builds the rows in
 * exactly the order of the RadioMenuItem enum, and onItemClick maps the clicked position back
 * through that enum by ordinal, so the two must change together. The action strings are ones that
 * RadioDotComReceiver dispatches on. The toolbar and navigation icons are taken from theme
 * attributes.
 */
package com.solrovia.playfi.radiodotcom.ui;

import android.content.Intent;
import android.content.res.Resources.Theme;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Main menu of the Radio.com section, listing the station and podcast browse options.
 */
public class RadioMainMenuFragment extends AbsDummyListFragment {
	/**
	 * The constant order mirrors the row order of getDummyItems: position 0 is the stations header
	 * and position 5 is the podcasts header.
	 */
	enum RadioMenuItem {
		RADIO_STATIONS_HEADER,
		RADIO_LOCAL_STATIONS,
		RADIO_BROWSE_BY_GENRES,
		RADIO_BROWSE_BY_LOCATIONS,
		RADIO_ALL_STATIONS,
		RADIO_PODCASTS_HEADER,
		RADIO_LOCAL_PODCASTS,
		RADIO_PODCASTS_BROWSE_BY_CATEGORIES;

		static RadioMenuItem fromIndex(int index) {
			// A position past the last constant, such as 8, falls back to the stations header,
			// which onItemClick gives no action. The index must not be negative.
			if (index >= RadioMenuItem.values().length) {
				return RADIO_STATIONS_HEADER;
			}
			return RadioMenuItem.values()[index];
		}
	}

	@Override
	public void setupToolbar() {
		// The up indicator is set only when the host is an AppCompatActivity, and it is set before
		// the base setup runs.
		FragmentActivity activity = getActivity();

		if (activity instanceof AppCompatActivity) {
			int drawable = AppSession.getThemeResourceId(requireContext(), R.attr.homeAsUpIndicator);
			((AppCompatActivity) activity).getSupportActionBar().setHomeAsUpIndicator(drawable);
		}
		super.setupToolbar();
	}

	@Override
	protected List<ListItem> getDummyItems() {
		// Header rows use the underlined header layout and the other rows plain text; every title
		// comes from a string resource.
		List<ListItem> list = new ArrayList<>();
		ListItem radioStationsHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
		radioStationsHeader.setTitle((CharSequence) getResources().getString(R.string.Stations));
		list.add(radioStationsHeader);

		ListItem radioLocalStations = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		radioLocalStations.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Local_Stations));
		list.add(radioLocalStations);

		ListItem radioBrowseByGenres = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		radioBrowseByGenres.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Browse_By_Genre));
		list.add(radioBrowseByGenres);

		ListItem radioBrowseByLocations = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		radioBrowseByLocations.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Browse_By_Location));
		list.add(radioBrowseByLocations);

		ListItem radioAllStations = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		radioAllStations.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_All_Stations));
		list.add(radioAllStations);

		ListItem radioPodcastsHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
		radioPodcastsHeader.setTitle((CharSequence) getResources().getString(R.string.Podcasts));
		list.add(radioPodcastsHeader);

		ListItem radioLocalPodcasts = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		radioLocalPodcasts.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Local_Podcasts));
		list.add(radioLocalPodcasts);

		ListItem podCastsBrowseByCategories = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		podCastsBrowseByCategories.setTitle((CharSequence) getResources().getString(R.string.RadioDotCom_Browse_By_Category));
		list.add(podCastsBrowseByCategories);
		return list;
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
		// Example: position 3 maps to RADIO_BROWSE_BY_LOCATIONS, which gets the locations action.
		RadioMenuItem menuItem = RadioMenuItem.fromIndex(position);

		Intent intent = new Intent();
		// Header rows match no case, so the intent passed on below has no action set.
		switch (menuItem) {
			case RADIO_LOCAL_STATIONS:
				intent.setAction("com.solrovia.playfi.radio.Launch_Local_Stations_Fragment");
				break;
			case RADIO_ALL_STATIONS:
				intent.setAction("com.solrovia.playfi.radio.Launch_all_Stations_Fragment");
				break;
			case RADIO_BROWSE_BY_GENRES:
				intent.setAction("com.solrovia.playfi.radio.Launch_genres_Fragment");
				break;
			case RADIO_BROWSE_BY_LOCATIONS:
				intent.setAction("com.solrovia.playfi.radio.locations_Fragment");
				break;
			case RADIO_LOCAL_PODCASTS:
				intent.setAction("com.solrovia.playfi.radio.local_podcast_Fragment");
				break;
			case RADIO_PODCASTS_BROWSE_BY_CATEGORIES:
				intent.setAction("com.solrovia.playfi.radio.LaunchPodcastCategoriesFragment");
				break;
		}
		getBroadcastManager().sendBroadcast(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected CharSequence getTitle() {
		return getResources().getString(R.string.RadioDotCom);
	}

	@Override
	protected Drawable getNavigationIcon() {
		// With resolveRefs true the attribute is followed to its final resource id; if the theme
		// lacks ab_main_icon, resourceId stays 0.
		TypedValue value = new TypedValue();
		Theme theme = requireContext().getTheme();
		theme.resolveAttribute(R.attr.ab_main_icon, value, true);

		int backDrawable = AppSession.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small);
		int mainDrawable = value.resourceId;

		// The icon is the back arrow combined with the theme's main icon.
		return AppSession.combineArtDrawables(getResources(),
				backDrawable,
				mainDrawable);
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_RadioDotCom_MainMenu;
	}

	@Override
	protected String getFragmentTag() {
		return "RadioMainMenuFragment";
	}

	// region UI operations

	@Override
	protected boolean isBackEnabled() {
		// Back and up navigation are both turned on for this menu.
		return true;
	}

	@Override
	protected boolean isUpEnabled() {
		return true;
	}

// endregion

}
