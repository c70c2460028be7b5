package com.solrovia.playfi.iheartradio.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The first iHeartRadio screen once signed in: one row per section. A tap broadcasts the action
 * of that section's screen, which IHeartRadioActivity's receiver opens. The rows are built in the
 * order of ACTIONS and TITLES, and a tap is mapped back by its position.
 */
public class MainMenuFragment extends AbsDummyListFragment {

    /** The screen action of each row, in row order. */
    private static final String[] ACTIONS = {
            "com.solrovia.playfi.iheartradio.for_you_fragment",
            "com.solrovia.playfi.iheartradio.my_stations_fragment",
            "com.solrovia.playfi.iheartradio.my_playlists_fragment",
            "com.solrovia.playfi.iheartradio.live_radio_fragment",
            "com.solrovia.playfi.iheartradio.create_radio_fragment",
            "com.solrovia.playfi.iheartradio.podcasts_fragment",
            "com.solrovia.playfi.iheartradio.search_fragment",
            "com.solrovia.playfi.iheartradio.settings_fragment"
    };

    /** The title of each row, in row order. */
    private static final int[] TITLES = {
            R.string.IHeartRadio_For_You,
            R.string.IHeartRadio_My_Stations,
            R.string.My_Playlists,
            R.string.IHeartRadio_Live_Radio,
            R.string.IHeartRadio_Create_Station,
            R.string.IHeartRadio_Podcasts,
            R.string.Search,
            R.string.Settings
    };

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();
        for (int title : TITLES) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            item.setTitle(getResources().getString(title));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId, ListItem item) {
        if (itemPosition >= 0 && itemPosition < ACTIONS.length) {
            getBroadcastManager().sendBroadcast(new Intent(ACTIONS[itemPosition]));
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getFragmentContext().getResources().getString(R.string.IHeartRadio);
    }

    @Override
    protected Drawable getIcon() {
        return AppSession.getDrawable(getResources(), AppSession.getThemeResourceId(getFragmentContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected String getScreenName() {
        return "IHeartRadioMainMenu";
    }
}
