/*
 * Presents a fixed menu of four live-radio choices and turns a tap into a broadcast naming the
 * screen to open. getDummyItems builds the rows in the same order as the OPTION_ constants, and
 * onItemClick switches on the tapped position, so the two must stay aligned. The stations-near-you
 * choice needs a stored market id. Without one, a reset-location dialog is requested instead,
 * tagged with this fragment as its parent.
 */
package com.solrovia.playfi.iheartradio.ui.livebrowse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.DialogType;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment displays the options for selecting live radio stations.
 */

public class LiveRadioFragment extends AbsDummyListFragment {

    /**
     * Positions of the rows built in getDummyItems. Reordering either side sends taps to the wrong
     * screen.
     */
    private final int OPTION_NEAR_YOU = 0;
    private final int OPTION_BROWSE_LOCATION = 1;
    private final int OPTION_MUSIC_ENTERTAINMENT = 2;
    private final int OPTION_TALK_RADIO = 3;

    @Override
    protected List<ListItem> getDummyItems() {
        // The row order here defines the positions 0 to 3 that onItemClick expects.
        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Stations_Near_You));
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Browse_By_Location));
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Music_and_Entertainment));
        items.add(item);

        item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.IHeartRadio_Talk_Radio));
        items.add(item);

        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId, ListItem item) {
        switch (itemPosition) {
            case OPTION_NEAR_YOU:
                // Any non-null stored marketId, even an empty string, opens stations near you;
                // only null requests the RESET_LOCATION_DIALOG. StationsNearYouFragment treats an
                // empty id as absent and falls back to coordinates or defaults.
                String defaultMarketId = PreferenceStore.getInstance(getActivity().getApplicationContext()).getString("com.solrovia.playfi.iheartradio.extra.marketId", null);
                if (defaultMarketId != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.DialogTypeId.RESET_LOCATION_DIALOG.getValue());
                    // Names this screen as the parent of the requested dialog.
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", "LiveRadioFragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                break;
            case OPTION_BROWSE_LOCATION:
                // intent is declared inside this case and reused by the later cases, which
                // compiles because all switch cases share one scope.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.browse_by_location_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case OPTION_MUSIC_ENTERTAINMENT:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case OPTION_TALK_RADIO:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.talk_radio_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            default:
                // Reached for any position other than 0 to 3.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getFragmentContext().getResources().getString(R.string.IHeartRadio_Live_Radio);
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
        return "IHeartRadioLiveRadioFragment";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
}
