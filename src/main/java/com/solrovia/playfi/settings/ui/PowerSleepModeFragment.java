/*
 * Lists every zone 0 device in alphabetical order and lets the user toggle each one's power sleep
 * mode through the view model. The list is rebuilt by refreshList, which turns controller data
 * into list items. It runs after a tap, when a PowerSleepModeReceiver gets a completion broadcast,
 * and on throttled network or device-found events from the controller. c must run before d and
 * before any list build, since it fills the controller and broadcast manager fields they use.
 * createView must also run before a build, because it creates the icon resolver.
 */
package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.powersleep.PowerSleepModeViewModel;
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

/**
 * Fragment that lists PlayFi devices to allow users to set the
 * device's power sleep mode state.
 */
public class PowerSleepModeFragment extends AbsDummyListFragment implements PairingEventListener {

    /**
     * Controller instance set in c; getDummyItems, Ea and Da all call through it, so it must be
     * set before any of them run.
     */
    private PlayFiController speakerController;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver sleepModeReceiver;
    /**
     * Time in milliseconds of the last event-driven refresh; it starts at 0, so the first
     * qualifying event always refreshes.
     */
    private long lastRefreshTime;
    private SpeakerIconResolver iconProvider;
    /**
     * Fixed per-rule flags passed unchanged to the icon resolver for every device; one static map
     * is shared by all instances and filled once when the class loads.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleDefaults = new HashMap<>();

    static {
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    /* Begin AbsDummyListFragment implementation */

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected String getFragmentTag() {
        return "PowerSleepModeFragment";
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PowerSleepModeViewModel.class;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Power_Sleep_Timer);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_PlayFi_Devices);
        return emptyView;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the first list build, because getDummyItems asks this resolver for every
        // available device's icon.
        iconProvider = new SpeakerIconResolver(context);
        return super.createView(context, container, savedInstanceState);
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        // The cast relies on viewModel being the PowerSleepModeViewModel type that getViewModelClass
        // names.
        PowerSleepModeViewModel viewModel = (PowerSleepModeViewModel) this.viewModel;
        // Only one request at a time: while one is pending, a tap shows a wait toast and changes
        // nothing.
        if (viewModel.isTaskRunning()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
        } else {
            // Requests the opposite of the row's shown state, so tapping a checked row asks for
            // off; the tag is the device stored by getDummyItems. The immediate refresh rebuilds
            // the rows against the view model's current active device.
            viewModel.startPowerSleepMode((PlayFiDevice2) item.getTag(), !item.isChecked());
            refreshList();
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // A null result skips the loop and returns an empty list.
        List<PlayFiDevice2> slaveSpeakers = speakerController.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        List<ListItem> list = new ArrayList<>();
        if (slaveSpeakers != null) {

            PlayFiDevice2 activeDevice = ((PowerSleepModeViewModel) viewModel).getActiveDevice();
            ListItem item;
            Context context = requireContext();

            // Index into the icon color sequence
            int iconColorIndex = 0;

            // create the list items, using the device name for the title
            for (PlayFiDevice2 s : slaveSpeakers) {

                if (s.isPowerSleepModeAvailable()) {
                    boolean isActive = (activeDevice != null && activeDevice.equals(s));
                    item = isActive ? new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_INDETERMINATE_PROGRESSBAR) : new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);

                    // The index wraps around the palette: with four colors, index 5 picks 5 % 4 =
                    // 1. It only moves on when the resolver sets advanceIconColorSequence, so
                    // after a device it doesn't flag, the next device gets the same color.
                    int iconColorId = iconColorIndex % SpeakerIconResolver.publicIconColorIds.size();
                    int iconColor = SpeakerIconResolver.publicIconColorIds.get(iconColorId);

                    // These holders are filled by getIconDrawable and read back only when it
                    // returns a non-null icon; otherwise the row keeps no subtitle.
                    AtomicBoolean advanceIconColorSequence = new AtomicBoolean(false);
                    AtomicBoolean hasSecondaryText = new AtomicBoolean(false);
                    StringBuilder listItemSecondaryText = new StringBuilder();
                    AtomicBoolean isListItemGlowing = new AtomicBoolean(false);
                    AtomicBoolean isListItemGlowRed = new AtomicBoolean(false);

                    String subText = null;
                    Drawable icon = iconProvider.getIconDrawable(s,
                            iconColor,
                            advanceIconColorSequence,
                            hasSecondaryText,
                            listItemSecondaryText,
                            isListItemGlowing,
                            isListItemGlowRed,
                            ruleDefaults);
                    if (icon != null) {
                        if (advanceIconColorSequence.get()) {
                            iconColorIndex++;
                        }
                        // Glowing and red gives holo_red_dark, glowing alone gives black, and not
                        // glowing passes -666; the first argument to setSecondaryState is the
                        // inverse of the glow flag.
                        int subTitleColor = isListItemGlowing.get() ? isListItemGlowRed.get() ? ContextCompat.getColor(context, android.R.color.holo_red_dark) : ContextCompat.getColor(context, android.R.color.black) : -666;
                        item.setSecondaryState(!isListItemGlowing.get(), subTitleColor);
                        subText = hasSecondaryText.get() ? listItemSecondaryText.toString() : null;
                    }
                    item.setIcon(icon);
                    // The active device's row uses the progress-bar layout and is never given the
                    // subtitle label.
                    if (!isActive) {
                        item.setLabel(subText);
                    }
                    item.setEnabled(true);
                    item.setDismissible(false);
                } else {
                    // Devices without the feature get a disabled, dismissible row labeled as
                    // unavailable; no icon is set on this branch.
                    item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT);
                    item.setSortKey(R.drawable.modular_icon_speaker_in_use_blocking);
                    item.setLabel(getString(R.string.Power_Sleep_Timer_Unavailable));
                    item.setSecondaryState(false, ContextCompat.getColor(context, android.R.color.black));
                    item.setEnabled(false);
                    item.setDismissible(true);
                }

                // Set the name of the list item and its sleep mode state
                String deviceTitle = s.getName();
                // If reading the state throws DeviceException, that row stays unchecked and the
                // rest of the list is still built.
                boolean sleepModeEnabled = false;
                try {
                    sleepModeEnabled = speakerController.isPowerSleepModeEnabled(s);
                } catch (PlayFiDevice2.DeviceException e) {
                    /* Default to false if exception thrown */
                }

                item.setTitle(deviceTitle);
                item.setVisible(true);
                item.setChecked(sleepModeEnabled);
                // The tag must stay the device, because onListItemClick casts it back to
                // PlayFiDevice2.
                item.setTag(s);

                list.add(item);
            }
        }

        return list;
    }

    /* End AbsDummyListFragment implementation */

    /* Begin Android lifecycle methods */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the fields that d, the list build and the alert calls depend on, so it must run
        // before them.
        speakerController = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.settings.model.power_sleep_mode_complete");

        sleepModeReceiver = new PowerSleepModeReceiver(this);
        // Paired with the unregister in za; the receiver keeps a reference to this fragment and
        // calls refreshList on it.
        broadcastManager.registerReceiver(sleepModeReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listen for device and network changes
        speakerController.setAlertOptions(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for device and network changes
        speakerController.removeAlert(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(sleepModeReceiver);
    }

    /* End Android lifecycle methods */

    /* Begin PairingEventListener methods */

    @Override
    public void onStateChanged(ControllerEvent controllerEvent, String ssid, Zone zone) {
        // Only network changes and found devices can trigger a rebuild; every other event is
        // ignored.
        switch (controllerEvent) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
                //Don't send refreshes too frequently
                if (System.currentTimeMillis() - lastRefreshTime > 5000) {
                    // Reached only when more than 5000 ms have passed since the last refresh. With
                    // the last refresh at 10000, an event at 14000 is dropped and one at 15001
                    // refreshes. Dropped events are not queued.
                    lastRefreshTime = System.currentTimeMillis();
                    refreshList();
                }
                break;
        }
    }

    /* End PairingEventListener methods */

    /* Begin internal methods */

    final synchronized void refreshList() {
        // Synchronized because taps, completion broadcasts and controller events all call it. Each
        // call rebuilds the whole list from the controller and hands it to updateListItems.
        setItems(getDummyItems());
    }

    /* End internal methods */
}
