/*
 * Shows the fixed four-row Shows and On Demand menu and turns a tap into a local broadcast that
 * names the next screen. onItemClick switches on the row's position, so it depends on the row
 * order in getDummyItems: 0 recommended, 1 by channel, 2 by category, 3 by genre. Adding, removing
 * or reordering rows means changing both methods together.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class ShowsMenuFragment extends AbsDummyListFragment {

    @Override
    protected List<ListItem> getDummyItems() {

        List<ListItem> listItems = new ArrayList<>();

        // Position 0. The titles here are display strings only; onItemClick never reads them.
        ListItem recommendedForYou = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        recommendedForYou.setTitle((CharSequence) getResources().getString(R.string.Recommended_For_You));
        listItems.add(recommendedForYou);

        ListItem showsByChannel = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        showsByChannel.setTitle((CharSequence) getResources().getString(R.string.Shows_by_Channel));
        listItems.add(showsByChannel);

        ListItem showsByCategory = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        showsByCategory.setTitle((CharSequence) getResources().getString(R.string.Shows_by_Category));
        listItems.add(showsByCategory);

        ListItem showsByGenre = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        showsByGenre.setTitle((CharSequence) getResources().getString(R.string.Shows_by_Genre));
        listItems.add(showsByGenre);

        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        Intent newFragment = new Intent();
        switch (position) {
            case 0:
                // Recommended shows are blocked while the manager reports bypass mode. The toast
                // is shown only when the fragment is attached to an activity, and it uses the
                // application context.
                if (SiriusXmManager.getInstance().isInBypassMode()) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Server_In_Bypass_Mode), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    newFragment.setAction("com.solrovia.playfi.siriusxm.recommended_shows_channels_fragment");
                }
                break;
            case 1:
                newFragment.setAction("com.solrovia.playfi.siriusxm.shows_by_channel_fragment");
                break;
            case 2:
                newFragment.setAction("com.solrovia.playfi.siriusxm.shows_by_category_fragment");
                break;
            case 3:
                newFragment.setAction("com.solrovia.playfi.siriusxm.shows_by_genre_fragment");
                break;
            default:
                break;
        }
        // Runs on every path, so a blocked recommended tap or an unmatched position still sends an
        // intent, just one with no action set.
        getBroadcaster().sendBroadcast(newFragment);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Shows_and_OnDemand);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getFragmentName() {
        return "ShowsAndOnDemandFragment";
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }
}
