/*
 * Builds a list of the available devices in zone 0 and turns taps on them into navigation requests
 * sent as local broadcasts. getDummyItems makes one tagged ListItem per device. bindDeviceItem
 * chooses each icon, title color and status text through SpeakerIconResolver and the static
 * ruleVisibility map. onItemClicked reads the tag back and, after a mandatory-update check,
 * broadcasts an action that names the next screen. The list is rebuilt on every resume and on
 * controller events, which are throttled by lastRefreshTime; the listener is registered only
 * between onResume and onPause.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Optional;
import butterknife.Unbinder;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.settings.ui.permissions.PermissionsActivity;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UI which lists all the Alexa enabled devices and gives an option to setup a new device.
 */
public class AlexaFragment extends AbsDummyListFragment implements PairingEventListener {

    /**
     * Visibility setting for each resolver rule, shared by all instances and filled once by the
     * static block; bindDeviceItem passes it unchanged to getIconDrawable for every device.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleVisibility = new HashMap<>();

    /**
     * Set in onAttach; list building, click handling and listener registration all go through it,
     * so it must not be used before attach.
     */
    private PlayFiController controller;

    /**
     * Set in onAttach; every navigation request from onItemClicked is sent through it as a local
     * broadcast.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Returned by ButterKnife.bind in createView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Created in createView; bindDeviceItem dereferences it for every device icon.
     */
    private SpeakerIconResolver speakerHelper;
    /**
     * Maps each color counter value whose icon used the palette to its palette index. It is
     * recreated on every getDummyItems call, so no entries from an older list survive, and
     * onItemClicked reads it for stereo pairs.
     */
    private SparseIntArray colorIndexes;

    /**
     * Stored with each device in the item tag; onItemClicked branches on it.
     */
    private enum AlexaMode {
        ALEXA,
        ALEXA_3PDA
    }

    /**
     * Wall-clock time of the last refreshList call; onStateChanged skips any refresh that would
     * come within 5000 ms of it.
     */
    private long lastRefreshTime;


    static {
        // Initialize the visibility of the non-default Icon Resolver rules for Alexa.
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, true);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, true);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleVisibility.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }


    @Override
    protected CharSequence getSubtitle() {
        return getThemedContext().getResources().getString(R.string.Amazon_Alexa);
    }

    /**
     * Stamps the time before rebuilding, so the throttle in onStateChanged measures from the start
     * of this rebuild.
     */
    private void refreshList() {
        lastRefreshTime = System.currentTimeMillis();
        setItems(getDummyItems());
    }

    /**
     * Checks in a fixed order. Missing write-settings permission sends the user to the permissions
     * screen first. Then a disconnected controller, or a group count other than zero, only shows a
     * toast. Setup launches only when all three checks pass. getActivity() is dereferenced without
     * a check, so this must only run while the fragment is attached.
     */
    @Optional
    void onSetupNewDeviceClicked() {
        Activity activity = this.getActivity();

        if (ApplicationSingleton.needsWriteSettings(activity.getApplicationContext())) {
            // Launch The Permissions View.
            final Bundle onSelectedBundle = new Bundle();
            // The permissions screen is told not to add its flag to the back navigation.
            onSelectedBundle.putBoolean("com.solrovia.playfi.settings.ui.permissions.extra_add_flag_to_back", false);
            ActivityLauncher.launch(activity, PermissionsActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION, onSelectedBundle);

        } else if (!controller.isConnected()) {
            Toast.makeText(activity.getApplicationContext(), R.string.Connect_To_Wifi, Toast.LENGTH_SHORT).show();
        } else if (controller.getGroupCount() != 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
        } else {
            // Launch Setup Instruction View
            AppLog.debug(logTag, "onSetupNewDeviceClicked()");
            // After setup launches, the hosting activity is finished; the isFinishing check avoids
            // finishing it a second time.
            ActivityLauncher.launch(activity, SetupInstructionsActivity.class, ActivityLauncher.TransitionType.ZOOM_IN);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected Drawable getNavigationIcon() {

        Drawable originalDrawable;

        // Tint the themed Alexa settings icon with the Alexa menu icon color.
        int drawableResId = ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);
        // mutate() gives this drawable its own state, so the tint applied next does not change
        // other users of the same resource.
        originalDrawable = DrawableCompat.wrap(ApplicationSingleton.resolveDrawable(getResources(), drawableResId, R.drawable.ic_settings_avs).mutate());
        DrawableCompat.setTint(originalDrawable, ContextCompat.getColor(getThemedContext(), R.color.alexa_menu_icon_color));

        return originalDrawable;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here shows the current devices even if no controller event arrives. It also
        // resets lastRefreshTime, so events in the first 5000 ms after resuming are ignored.
        refreshList();
        // Registered here and removed in onPause, so onStateChanged never runs while the fragment
        // is paused.
        controller.setAlertOptions(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Deregister Pairing Event Listener.
        controller.removeAlert(this);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected String getLogTag() {
        return "AlexaFragment";
    }

    @Override
    public void onAttach(Context context) {
        //Attach the fragment to the services
        super.onAttach(context);
        // Both are fetched here because attach comes before createView, onResume and any click.
        controller = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Init this in case view needs it
        speakerHelper = new SpeakerIconResolver(context);

        // speakerHelper is assigned before this call because bindDeviceItem dereferences it
        // whenever the list is populated.
        View view = super.createView(context, container, savedInstanceState);
        // Binds button1 through AlexaFragment_ViewBinding; the unbinder it returns is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this,view);

        final Button b = (Button) view.findViewById(R.id.button1);
        // The null check lets a layout without button1 still inflate without failing.
        if (b != null) {
            b.setText(R.string.Alexa_Set_Up_New_Device);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the button listener; a second unbind on the same binding throws
        // IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Builds one item per available zone 0 device, in alphabetical order. A single header is
     * inserted just before the first device that gets processed. A stereo pair counts as a pair
     * only with exactly two members; with any other member count it falls through to the
     * plain-device branch. If no device is available, or the controller returns null, the result
     * is empty. A DeviceException from the controller queries drops just that device, though the
     * header may already have been added.
     */
    @Override
    protected List<ListItem> getDummyItems() {

        boolean isDeviceMuted;
        boolean alexaHeaderAdded = false;
        final ArrayList<ListItem> items = new ArrayList<>();
        final List<PlayFiDevice2> zoneDevices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        // Recreated for each build, so the stored color indexes follow the current item order.
        this.colorIndexes = new SparseIntArray();

        // Counts the palette colors used so far; bindDeviceItem reads and advances it, so each
        // device whose icon uses the palette gets the next color.
        final AtomicInteger colorCounter = new AtomicInteger(0);

        if (zoneDevices != null) {

            Context context = getThemedContext();

            for (final PlayFiDevice2 device : zoneDevices) {

                if (device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getMembers().size() == 2) {

                    if(device.isAvailable()) {
                        if (alexaHeaderAdded == false){
                            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
                            item.setClickable(false);
                            item.setTitle(getString(R.string.Alexa_Voice_Service_Settings).toUpperCase(Locale.getDefault()));
                            items.add(item);
                            alexaHeaderAdded = true;
                        }

                        try {

                            controller.isDeviceActive(device);
                            controller.isDeviceAtZone(device);

                            final ListItem alexaSettingsItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                            alexaSettingsItem.setTitle(device.getName());
                            alexaSettingsItem.setSelectable(true);
                            // Two-member pairs show their member labels here; bindDeviceItem may
                            // replace this subtitle with the resolver's status message.
                            alexaSettingsItem.setSubtitle(describeStereoPair(device));

                            bindDeviceItem(device, alexaSettingsItem, colorCounter, context);

                            // Store the device alongside the alexa mode in the tag.
                            alexaSettingsItem.setTag(Pair.create(device, AlexaMode.ALEXA));

                            items.add(alexaSettingsItem);

                        } catch (PlayFiDevice2.DeviceException ex) {
                            // skip this device
                        }
                    }
                } else if (device.isAvailable()) {
                    if (alexaHeaderAdded == false){
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
                        item.setClickable(false);
                        item.setTitle(getString(R.string.Alexa_Voice_Service_Settings).toUpperCase(Locale.getDefault()));
                        items.add(item);
                        alexaHeaderAdded = true;
                    }


                    try {

                        isDeviceMuted = controller.isDeviceMuted(device);
                        controller.isDeviceActive(device);
                        controller.isDeviceAtZone(device);

                        final ListItem alexaSettingsItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                        alexaSettingsItem.setTitle(device.getName());
                        alexaSettingsItem.setSelectable(true);
                        // The subtitle is null for a muted device and the sign-in hint otherwise;
                        // a status message from bindDeviceItem overrides either.
                        alexaSettingsItem.setSubtitle(isDeviceMuted ? null : getString(R.string.Alexa_Sign_In_Needed));

                        bindDeviceItem(device, alexaSettingsItem, colorCounter, context);

                        // Store the device alongside the alexa mode in the tag.
                        alexaSettingsItem.setTag(Pair.create(device, AlexaMode.ALEXA));

                        items.add(alexaSettingsItem);
                    } catch (PlayFiDevice2.DeviceException ex) {
                        // skip this device
                    }
                }
            }

        }

        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // Inflated with no parent, so the root's layout parameters are not applied; the root must
        // be a TextView because of the cast below.
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        final TextView message = (TextView) emptyView;

        message.setText(R.string.Alexa_enabled_devices_were_not_found);

        return emptyView;
    }

    /**
     * Asks the resolver for the device icon, passing the current palette color and five output
     * holders that it fills in. Colors are offered round robin: with a palette of 4 and a counter
     * of 5, index 5 % 4 = 1 is offered. When the icon used that color, the counter value is
     * recorded in colorIndexes and then advanced. A status message replaces the item's subtitle,
     * and the return value reports whether that happened. A null icon leaves title color and
     * subtitle untouched but is still set on the item.
     */
    private boolean bindDeviceItem(final PlayFiDevice2 device, final ListItem item, final AtomicInteger colorCounter, final Context context) {

        boolean subtitleSet = false;
        final Integer defaultColor = SpeakerIconResolver.publicIconColorIds.get(colorCounter.get() % SpeakerIconResolver.publicIconColorIds.size());
        AtomicBoolean colorIndexUsed = new AtomicBoolean(false);
        AtomicBoolean statusUploaded = new AtomicBoolean(false);
        final StringBuilder statusMessage = new StringBuilder();
        AtomicBoolean disabledIcon = new AtomicBoolean(false);
        AtomicBoolean errorOverlay = new AtomicBoolean(false);

        Drawable listItemDrawable = speakerHelper.getIconDrawable(device, defaultColor, colorIndexUsed, statusUploaded, statusMessage, disabledIcon, errorOverlay, ruleVisibility);

        if (listItemDrawable != null) {
            if (colorIndexUsed.get()) {
                // The icon consumed a color from the palette; remember which one and advance the counter.
                this.colorIndexes.put(colorCounter.get(), colorCounter.get() % SpeakerIconResolver.publicIconColorIds.size());
                colorCounter.incrementAndGet();
            }

            // This value reaches setTitleColor only when the icon is not disabled; a disabled icon
            // always gets red or black instead.
            int textIconColor = -666;
            if (disabledIcon.get()) {
                // Disabled items get a red title when an error overlay is shown, black otherwise.
                if (errorOverlay.get()) {
                    textIconColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                } else {
                    textIconColor = ContextCompat.getColor(context, android.R.color.black);
                }
            }
            // The first argument is true exactly when the icon is not disabled.
            item.setTitleColor(!disabledIcon.get(), textIconColor);
            if (statusUploaded.get()) {
                item.setSubtitle(statusMessage.toString());
                subtitleSet = true;
            }
        }

        item.setIcon(listItemDrawable);
        return subtitleSet;

    }

    /**
     * A null tag yields no device, and the tap does nothing. A device that needs a mandatory
     * update only gets a toast. Otherwise, ALEXA items branch on whether the device is a
     * two-member stereo pair, and ALEXA_3PDA items branch on the device's active state. Every path
     * ends in a local broadcast that carries the device as a serializable extra.
     */
    @Override
    protected void onItemClicked(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem item) {

        // Retrieve the device and alexa mode from the list item. Use to determine how to handle the selection.
        final Pair<PlayFiDevice2, AlexaMode> deviceAlexaModePair = (Pair<PlayFiDevice2, AlexaMode>) item.getTag();
        PlayFiDevice2 device = null;
        AlexaMode alexaMode = null;
        if (deviceAlexaModePair != null) {
            device = deviceAlexaModePair.first;
            alexaMode = deviceAlexaModePair.second;
        }

        if (device != null && alexaMode != null) {
            if (ApplicationSingleton.needsMandatoryUpdate(device)) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.Update_Required, Toast.LENGTH_SHORT).show();
            } else {
                // Handle selection based on Alexa mode
                if (alexaMode == AlexaMode.ALEXA) {
                    // Check if this device is a paired stereo.
                    if (device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getMembers().size() == 2) {
                        // Device is a paired stereo. Launch the alexa connected speaker stereo setting fragment.
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_stereo_setting_fragment");
                        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                        // Position takes into account the header item so decrement by 1 to determine the color index of the speaker icon.
                        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg", colorIndexes.get(position - 1));
                        broadcastManager.sendBroadcast(intent);
                    } else {
                        // Device is not a paired stereo. Start the alexa settings fragment and place current fragment on the back stack.
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.alexa.ui.alexa_settings_fragment");
                        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                        broadcastManager.sendBroadcast(intent);
                    }
                } else if (alexaMode == AlexaMode.ALEXA_3PDA) {
                    // The first two branches send the same settings broadcast, so an active device
                    // opens settings and an inactive one opens the splash screen. A
                    // DeviceException from either query drops the tap.
                    try {
                        boolean isDeviceActive = controller.isDeviceActive(device);
                        boolean isDeviceAtZone = controller.isDeviceAtZone(device);
                        if (isDeviceActive && isDeviceAtZone) {
                            // Start the alexa settings fragment and place current fragment on the back stack.
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.alexa.ui.alexa_settings_fragment");
                            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                            broadcastManager.sendBroadcast(intent);
                        } else if (isDeviceActive) {
                            // Start the alexa settings fragment and place current fragment on the back stack.
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.alexa.ui.alexa_settings_fragment");
                            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                            broadcastManager.sendBroadcast(intent);
                        } else {
                            // Launch the connected speaker splash screen fragment.
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment");
                            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                            broadcastManager.sendBroadcast(intent);
                        }
                    } catch (PlayFiDevice2.DeviceException ex) {
                        // do nothing
                    }
                }
            }

        }
    }

    /**
     * Only network changes and device discovery rebuild the list, and at most once per 5000 ms.
     * For example, with a refresh at 0 ms, an event at 3000 ms is dropped rather than deferred,
     * while one at 6000 ms rebuilds. All other events are ignored.
     */
    @Override
    public void onStateChanged(ControllerEvent event, String udn, Zone zone) {

        switch (event) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
                if (System.currentTimeMillis() - lastRefreshTime > 5000){
                    refreshList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Joins the two member labels with " / ", for example "A / B" when the labels are A and B. It
     * returns an empty string for null or for anything other than a two-member stereo pair.
     */
    private String describeStereoPair(PlayFiDevice2 device) {
        String finalString = "";
        if (device != null && device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getMembers().size() == 2) {
            finalString += device.getMemberLabel(device.getMembers().get(0));
            finalString += " / ";
            finalString += device.getMemberLabel(device.getMembers().get(1));
        }
        return finalString;
    }

}
