/*
 * Lists the zone-0 devices, sorted alphabetically, that ChromecastDeviceUtils recognises as Google
 * Cast; each row holds its device as data and an icon from SpeakerIconResolver. The controller is
 * fetched in onAttach and the resolver is built in createView, and getDummyItems needs both.
 * FOUND_DEVICES and NETWORK_HAS_CHANGED events rebuild the list at most once every five seconds.
 * Clicking a row broadcasts the select action with its device, which the host activity turns into
 * the speaker-select page.
 */
package com.solrovia.playfi.chromecast.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ChromecastSpeakerListFragment extends AbsDummyListFragment implements PairingEventListener {

    /**
     * Static and filled once in the static block below, so every instance passes the same rule
     * switches on each getIconDrawable call.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleFlags = new HashMap<>();

    private PlayFiController controller;
    private SpeakerIconResolver rowRenderer;
    /**
     * Starts at 0, so the first qualifying controller event always triggers a refresh.
     */
    private long lastRefreshTime;
    /**
     * Maps each value of the running position counter to the colour index used for that row; it is
     * replaced with a new map on every getDummyItems call.
     */
    private SparseIntArray positionMap;

    static {
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    private void refreshDevices() {
        lastRefreshTime = System.currentTimeMillis();
        setItems(getDummyItems());
    }

    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> itemList = new ArrayList<>();

        // The controller may return null here; that case yields an empty list rather than an
        // error.
        List<PlayFiDevice2> zoneDeviceList = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        positionMap = new SparseIntArray();
        if (zoneDeviceList != null) {
            // A mutable counter is used so bindDeviceRow can advance it; it moves only for rows
            // whose icon resolution reports a position, so colours cycle over those rows alone.
            AtomicInteger position = new AtomicInteger(0);
            Context context = getFragmentContext();
            for (PlayFiDevice2 device : zoneDeviceList) {
                boolean isChromecastDevice = ChromecastDeviceUtils.isChromecastDevice(device);
                // Devices that are not Google Cast are skipped entirely and get no row or
                // position.
                if (isChromecastDevice) {
                    ListItem row = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                    row.setText((CharSequence) device.getDisplayName());
                    row.setClickable(true);
                    row.setTextColor(true, -1);
                    row.setData(device);
                    bindDeviceRow(device, row, position, context);

                    itemList.add(row);
                }
            }
        }

        return itemList;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        rowRenderer = new SpeakerIconResolver(context);
        return super.createView(context, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        controller = PlayFiController.getInstance();
    }

    @Override
    protected String getLogTag() {
        return "ChromecastSpeakerListFragment";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Chromecast;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Chromecast_Google_Title);
    }

    @Override
    public void onStateChanged(ControllerEvent controllerEvent, String extraInfo, Zone zone) {
        switch (controllerEvent) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // Throttles rebuilds: with a refresh at 9000 ms, an event at 12000 ms (3000 ms
                // later) is skipped and one at 14500 ms (5500 ms later) refreshes. A skipped event
                // is not retried later by this code.
                if (System.currentTimeMillis() - lastRefreshTime > 5000) {
                    refreshDevices();
                }
                break;

        }

    }

    @Override
    protected void onListItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Rows carry their PlayFiDevice2 as data, set in getDummyItems, so the cast holds for
        // every row built here.
        PlayFiDevice2 device = (PlayFiDevice2) item.getData();

        getActivity();

        sendDeviceSelection(device);
    }

    private void sendDeviceSelection(PlayFiDevice2 playFiDevice) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.chromecast.launch_chromecast_select_action");
        intent.putExtra("com.solrovia.playfi.chromecast.intent_extra_playfi_device", playFiDevice);
        // The host activity's receiver handles this, or queues it if the activity is paused.
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Resolves the row's icon and sub-text from the device, and advances position when the
     * resolver sets positionSet. For example, if the colour list held 4 ids, position 5 would use
     * index 1. The boolean result reports whether sub-text was set, but getDummyItems does not use
     * it.
     */
    private boolean bindDeviceRow(PlayFiDevice2 device, ListItem row, AtomicInteger position, Context context) {
        boolean updateRequired = false;

        // The render will change colors based on index.  We need to resolve the index against the number of available color ids.
        int index = position.get() % SpeakerIconResolver.publicIconColorIds.size();
        int colorIdResource = SpeakerIconResolver.publicIconColorIds.get(index);
        // The resolver fills these flags and the builder as outputs; they are read only after
        // getIconDrawable returns.
        AtomicBoolean positionSet = new AtomicBoolean(false);
        AtomicBoolean subText = new AtomicBoolean(false);
        StringBuilder subTextSB = new StringBuilder();
        AtomicBoolean mcuUpdateRequired = new AtomicBoolean(false);
        AtomicBoolean isNetworkUpdateRequired = new AtomicBoolean(false);

        Drawable drawable = rowRenderer.getIconDrawable(device, colorIdResource, positionSet, subText, subTextSB, mcuUpdateRequired, isNetworkUpdateRequired, ruleFlags);
        // With a null drawable the row gets no sub-text or colour and the position does not
        // advance, but setIcon still runs with null.
        if (drawable != null) {
            if (positionSet.get()) {
                positionMap.put(position.get(), index);
                position.incrementAndGet();
            }

            // Keeps this initial value unless an MCU update is required; then the colour is red if
            // a network update is also required, otherwise black.
            int textColor = -666;

            if (mcuUpdateRequired.get()) {
                if (isNetworkUpdateRequired.get()) {
                    textColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                } else {
                    textColor = ContextCompat.getColor(context, android.R.color.black);
                }
            }

            row.setSubTextColor(!mcuUpdateRequired.get(), textColor);

            // Sub-text is applied only when the resolver produced some, and only then is the row
            // reported as needing an update.
            if (subText.get()) {
                row.setSubText(subTextSB.toString());
                updateRequired = true;
            }
        }
        row.setIcon(drawable);

        return updateRequired;
    }
}
