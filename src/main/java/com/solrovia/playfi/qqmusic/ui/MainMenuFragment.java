/*
 * Shows a fixed three-row text menu and turns a row click into a local broadcast of the matching
 * screen action. getDummyItems builds the rows from string resources, and onListItemClick indexes
 * a parallel action array by the clicked position. The two arrays must therefore keep the same
 * order and length.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.search.BaseSearchFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The QQ Music main menu: My Music, New Music and the Music Library; a row click sends the action
 * that QQMusicBroadcastReceiver turns into the screen.
 */
public class MainMenuFragment extends BaseSearchFragment {

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.QQMusic);
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();
        // This order fixes the row positions that the action array below relies on.
        int[] titles = {R.string.QQMusic_MyMusic, R.string.QQMusic_NewMusic, R.string.QQMusic_MusicLibrary};
        for (int title : titles) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            item.setTitle(getResources().getString(title));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Index 0 opens My Music, 1 New Music and 2 the Music Library.
        String[] actions = {"com.solrovia.playfi.qqmusic.my_music_fragment", "com.solrovia.playfi.qqmusic.new_music_fragment",
                "com.solrovia.playfi.qqmusic.music_library_fragment"};
        // A position outside 0 to 2, such as -1 or 3, sends nothing.
        if (position >= 0 && position < actions.length) {
            getBroadcastManager().sendBroadcast(new Intent(actions[position]));
        }
    }
}
