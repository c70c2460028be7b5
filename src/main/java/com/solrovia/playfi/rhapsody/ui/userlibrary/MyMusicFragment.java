/*
 * Builds the fixed "My Music" menu of six text rows and turns a tap on a row into a local
 * broadcast whose action names the screen to open. The position of each row in buildMenuItems
 * picks its case in onItemClick, so both must be reordered together. Creating the fragment resets
 * the shared Rhapsody fragment navigator, making this menu a fresh starting point.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.BaseContentsFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rhapsody "My Music" Fragment.
 */
public class MyMusicFragment extends BaseContentsFragment {

	@Override
	protected List<ListItem> buildMenuItems() {
		// The order of rows here sets their positions, 0 to 5: favorite tracks, playlists,
		// artists, albums, tracks, stations.
		List<ListItem> items = new ArrayList<>();

		ListItem favoritesTracks = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		favoritesTracks.setTitle((CharSequence) getResources().getString(R.string.Favorite_Tracks));
		items.add(favoritesTracks);

        ListItem playlists = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        playlists.setTitle((CharSequence) getResources().getString(R.string.Playlists));
        items.add(playlists);

		ListItem artists = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		artists.setTitle((CharSequence) getResources().getString(R.string.Artists));
		items.add(artists);

		ListItem albums = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		albums.setTitle((CharSequence) getResources().getString(R.string.Albums));
		items.add(albums);

		ListItem tracks = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		tracks.setTitle((CharSequence) getResources().getString(R.string.Tracks));
		items.add(tracks);

		ListItem stations = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
		stations.setTitle((CharSequence) getResources().getString(R.string.Stations));
		items.add(stations);

		return items;
	}
	
	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
		Intent broadcast;
		// The row is chosen by position, not by the item's title or data, so inserting a row
		// shifts every later case.
		switch(position) {
		case 0:
			broadcast = new Intent();
			broadcast.setAction("com.solrovia.playfi.rhapsody.my_music_favorites_tracks_fragment");
			getBroadcastManager().sendBroadcast(broadcast);
			break;
        case 1:
            broadcast = new Intent();
            broadcast.setAction("com.solrovia.playfi.rhapsody.my_music_playlists_fragment");
            getBroadcastManager().sendBroadcast(broadcast);
            break;
		case 2:
			broadcast = new Intent();
			broadcast.setAction("com.solrovia.playfi.rhapsody.my_music_artists_fragment");
			getBroadcastManager().sendBroadcast(broadcast);
			break;
		case 3:
			broadcast = new Intent();
			broadcast.setAction("com.solrovia.playfi.rhapsody.my_music_albums_fragment");
			getBroadcastManager().sendBroadcast(broadcast);
			break;
		case 4:
			broadcast = new Intent();
			broadcast.setAction("com.solrovia.playfi.rhapsody.my_music_tracks_fragment");
			getBroadcastManager().sendBroadcast(broadcast);
			break;
		case 5:
			broadcast = new Intent();
			broadcast.setAction("com.solrovia.playfi.rhapsody.my_music_stations_fragment");
			getBroadcastManager().sendBroadcast(broadcast);
			break;
		// Reached only for positions outside 0 to 5, which the six built rows never produce.
		default:
			Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, on each creation of this fragment, including re-creation.
        RhapsodySingleton.getInstance().getFragmentNavigator().reset();
    }

	@Override
	protected String getFragmentTag() {
		// A fixed tag, so only one instance of this menu is identified at a time.
		return "RhapsodyMyMusicFragment";
	}
		
	@Override
	protected CharSequence getTitle() {
		return getResources().getString(R.string.Rhapsody_My_Music);
	}

	@Override
	protected boolean isSearchEnabled() {
		// Unlike the artist click extra, this menu always allows search and back navigation.
		return true;
	}

	@Override
	protected boolean isBackEnabled() {
		return true;
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_Rhapsody;
	}
}
