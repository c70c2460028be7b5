package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.header.PlaybackControlsSpec;
import com.solrovia.playfi.speaker.header.SpeakerInfo;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class ZoneModule extends BaseModule implements
        PairingEventListener,
        PlayerListener,
        MetadataListener {

    enum ZoneType {
        DEFAULT_ZONE,
        CRITICAL_LISTENING_ZONE
    }

    enum SectionType {
        SPEAKERS,
        ADD_REMOVE,
        SWITCH
    }

    enum SearchState {
        SEARCHING_FOR_DEVICES,
        RECONNECT,
        WIFI_IS_OFF,
        CONNECT_TO_WIFI,
        START_SEARCHING
    }

    private boolean isInitialized;
    private boolean attemptingToReconnect;
    private androidx.appcompat.app.k confirmDialog;
    private boolean inPairingFlow;
    DeviceGroup currentGroup;
    private SpeakerIconResolver iconFactory;

    protected final PlayFiController controller;
    protected final PlayerManager playerManager;
    final Zone zone;

    final Activity activity;
    private final ArrayList<PlayFiDevice2> devices;
    private final ArrayList<DeviceGroup> groups;
    private final ArrayList<b.h.g.d_2<ControllerEvent, String>> deviceMessages;
    /**
     * Event types already queued in deviceMessages, kept so that each type is queued once.
     */
    private final ArrayList<ControllerEvent> deviceIdList;
    private final Transition.TransitionListener transitionListener;
    private boolean isAttached;
    private Zone activeZoneController;
    private PlayFiDevice2 pendingDevice;
    private ArrayList<PlayFiDevice2> pendingDevices;
    private final ArrayList<Integer> groupColors;
    private final b.m.a.a_2.a_3<Integer> iconRequests;
    private View contentView;
    private View buttonHolder;
    private TextView statusTextView;
    private Button actionButton;
    private Button addRemoveButton;
    private Button doneButton;
    private final View.OnClickListener headerClickListener;

//========================================================
//Pairing Events
//========================================================

    private void pairWithGroup(final DeviceGroup deviceGroup, boolean checkDeviceSupport, List<PlayFiDevice2> newDeviceList) {
        AppLog.debug(getModuleTag(), "pairWithGroup - " + deviceGroup.getName());
        List<PlayFiDevice2> devices = deviceGroup.getDevices();
        // A null or empty group does nothing here: no selection, no stored state, no view change
        // and no toast.
        if (devices != null && devices.size() > 0) {
            PlayFiDevice2 deviceToPairWith;
            final PlaybackSource audioContentSourceEnum = playerManager.getAudioContentSource(zone);
            int startingLoopIndex = 0;
            // With no device list, the group's first device is the starting choice and both scans
            // begin at index 1. With a list, its first entry is the starting choice and the scans
            // begin at 0. An empty list also starts from the group's first device, but contains()
            // is then false for every device, so that choice never changes, nothing becomes
            // pending, and the toast reports the whole group.
            if (newDeviceList == null || newDeviceList.isEmpty()) {
                deviceToPairWith = devices.get(startingLoopIndex++);
            } else {
                deviceToPairWith = newDeviceList.get(startingLoopIndex);
            }

            int currentHighestRssi = 0;
            int newRssi = 0;

            // This pass moves the choice to the first supported device, limited to newDeviceList
            // when one is given. It advances startingLoopIndex once per skipped device. Without a
            // list, the main scan then starts just after that device; with a list, it starts at
            // that device itself. If no device is supported, the index passes the end, the main
            // scan is skipped, and the starting choice is kept even though it is unsupported.
            if (checkDeviceSupport) {
                for (PlayFiDevice2 device : devices) {
                    if (playerManager.isDeviceSupported(device, audioContentSourceEnum, zone) && (newDeviceList == null || newDeviceList.contains(device))) {
                        deviceToPairWith = device;
                        AppLog.verbose(getModuleTag(), "pairWithGroup - isDeviceSupported - current: " + deviceToPairWith.getDisplayName());
                        break;
                    } else {
                        startingLoopIndex++;
                    }
                }
            }

            for (int i = startingLoopIndex; i < devices.size(); i++) {
                final PlayFiDevice2 device = devices.get(i);
                //Check to make sure that the device is supported
                if (!checkDeviceSupport || playerManager.isDeviceSupported(device, audioContentSourceEnum, zone)) {

                    //check to make sure the device is in device list
                    if (newDeviceList == null || newDeviceList.contains(device)) {

                        // Versions must parse as decimal integers. Any other string throws
                        // NumberFormatException out of this method before any pairing state is
                        // touched.
                        int deviceVersion = Integer.parseInt(device.getVersion());
                        int highestDeviceVersion = Integer.parseInt(deviceToPairWith.getVersion());

                        // A candidate of version 3 or higher always replaces a current choice
                        // below 3, and that rule does not check isSpeakerDevice. Otherwise the
                        // value from getDeviceGroupId decides: the candidate wins only if its
                        // value is strictly higher and it is not a speaker device. Example:
                        // current version 2 and candidate version 3 switches regardless of value.
                        // Current version 3 at 40 and candidate version 2 at 55 switches unless
                        // the candidate is a speaker device. Equal values keep the current choice.
                        if (highestDeviceVersion >= 3 || deviceVersion < 3) {
                            newRssi = controller.getDeviceGroupId(device);
                            currentHighestRssi = controller.getDeviceGroupId(deviceToPairWith);
                            AppLog.verbose(getModuleTag(), "pairWithGroup - Check RSSI - current: " + device.getDisplayName() + ", " + newRssi + "; current highest: " + deviceToPairWith.getDisplayName() + ", " + currentHighestRssi);

                            //Check if the new one has a higher rssi than the current highest. And make sure the device isn't a speaker.
                            if (newRssi > currentHighestRssi && !isSpeakerDevice(device)) {
                                //Add the higher rssi to the highest device to select first
                                deviceToPairWith = device;
                            }
                        } else {
                            // A version 3+ device is preferred over an older current choice
                            deviceToPairWith = device;
                        }
                    }
                }
            }

            AppLog.verbose(getModuleTag(), "pairWithGroup - deviceToPairWith is " + deviceToPairWith.getDisplayName());

            // pendingDevices is reused across calls and rebuilt here. It holds every group device
            // except the chosen one and speaker devices, limited to newDeviceList when one is
            // given.
            if (pendingDevices == null) {
                pendingDevices = new ArrayList<>();
            }
            pendingDevices.clear();

            for (int i = 0; i < devices.size(); i++) {
                final PlayFiDevice2 device = devices.get(i);
                if (!device.equals(deviceToPairWith) && //Check to make sure this isn't the same one as the device to pair with
                        !isSpeakerDevice(device) && //Check to make sure this is not a speaker device
                        (newDeviceList == null || newDeviceList.contains(device))) { //Check to make sure this is in the list of new devices if one was specified
                    pendingDevices.add(device);
                }
            }

            // These steps run before the view-mode switch and the selection request, and they stay
            // in effect whether or not that request fails.
            SpeakerStateStore.setSelectedGroup(deviceGroup, getModuleTag());
            app.setZoneName(deviceGroup.getName(), app.getZoneId(zone));
            setTransitionListener(transitionListener);
            Diagnostics.trackPairing(getModuleTag());

            if (SpeakerStateStore.isSwitchingDevice(getModuleTag())) {
                setConnectedOrConnectingSwitchDeviceMode2();
            } else {
                setConnectedOrConnectingSelectMusicMode2();
            }

            // The pairing timeout is started before the selection request, so it is already
            // running when selectPlayFiInput throws. A DeviceException is swallowed, and execution
            // continues to the count check below.
            try {
                startPairingTimeout();
                controller.selectPlayFiInput(deviceToPairWith, zone);
            } catch (PlayFiDevice2.DeviceException de) {

            }

            if (newDeviceList != null) {
                // diff counts group devices left out by the list. For example, a group of 5 with a
                // list of 3 shows a toast for 2. Only sizes are compared, so list entries that are
                // not in the group reduce the count.
                int diff = devices.size() - newDeviceList.size();
                AppLog.info(getModuleTag(), "pairWithGroup - difference in list is " + diff);
                if (diff > 0) {
                    Toast.makeText(themedContext.getApplicationContext(), themedContext.getResources().getQuantityString(R.plurals.Devices_Not_Connected, diff, diff), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * An immutable name, value and enabled triple. enabled only controls whether buildHeader
     * stores name as the zone name; value is passed to setHeaderWithButtons.
     */
    private class DisplayTitles {
        private final String name;
        private final String value;
        private final boolean enabled;

        DisplayTitles(String name, String value, boolean enabled) {
            this.name = name;
            this.value = value;
            this.enabled = enabled;
        }

        String getName() {
            return name;
        }

        String getValue() {
            return value;
        }

        boolean isEnabled() {
            return enabled;
        }
    }

    private void setHeaderMode(int state,
                               SectionType sectionType,
                               boolean showActionButton,
                               boolean showAddOrRemoveButton,
                               String titleKey,
                               int humanReadableIndex) {
        // state is a View visibility constant. GONE hides the header and returns without touching
        // its contents. VISIBLE fills the contents in. Any other value, such as INVISIBLE, only
        // sets the visibility.
        switch (state) {
            case View.GONE: {
                contentView.setVisibility(View.GONE);
                return;
            }
            case View.VISIBLE: {
                contentView.setVisibility(View.VISIBLE);
                // humanReadableIndex is used as a color int, both for the background and for the
                // button text.
                contentView.setBackgroundColor(humanReadableIndex);
                statusTextView.setText(titleKey);
                switch (sectionType) {
                    case SPEAKERS: {
                        buttonHolder.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.GONE);
                        List<PlayFiDevice2> sortedDevices = controller.getZoneDevicesSorted(zone, SortOrder.ALPHABETICAL);
                        // isInitialized is overwritten here as a side effect. It is true when the
                        // sorted list is null or holds at most one device. In that case both
                        // buttons take the passed color; otherwise they take the theme's
                        // translucent text color.
                        isInitialized = (sortedDevices == null || sortedDevices.size() <= 1);
                        if (showActionButton) {
                            actionButton.setVisibility(View.VISIBLE);
                            if (isInitialized) {
                                actionButton.setTextColor(humanReadableIndex);
                            } else {
                                final TypedValue typedValue = new TypedValue();
                                // The attribute must resolve to a color resource reference.
                                // resourceId is 0 for an inline color, and getColor then throws
                                // Resources.NotFoundException.
                                themedContext.getTheme().resolveAttribute(R.attr.button_curved_translucent_text_color, typedValue, true);
                                final int resId = typedValue.resourceId;
                                actionButton.setTextColor(ContextCompat.getColor(themedContext, resId));
                            }
                        } else {
                            actionButton.setVisibility(View.GONE);
                        }
                        if (showAddOrRemoveButton) {
                            addRemoveButton.setVisibility(View.VISIBLE);
                            // In a critical listening zone, the add/remove button keeps the passed
                            // color even when there are several devices.
                            if ((captureListHeight() == ZoneType.CRITICAL_LISTENING_ZONE) || isInitialized) {
                                addRemoveButton.setTextColor(humanReadableIndex);
                            } else {
                                final TypedValue typedValue = new TypedValue();
                                themedContext.getTheme().resolveAttribute(R.attr.button_curved_translucent_text_color, typedValue, true);
                                final int resId = typedValue.resourceId;
                                addRemoveButton.setTextColor(ContextCompat.getColor(themedContext, resId));
                            }
                        } else {
                            addRemoveButton.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case ADD_REMOVE: {
                        buttonHolder.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                        doneButton.setText(R.string.Done);
                        break;
                    }
                    case SWITCH: {
                        buttonHolder.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                        doneButton.setText(R.string.Cancel);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            default: {
                contentView.setVisibility(state);
            }
        }
    }

//========================================================
//Utils
//========================================================

    public void applyPreset(Preset preset) {
        isAttached = true;
        SpeakerStateStore.setSelectedPreset(preset, getModuleTag());
    }

    private void updateHeaderTitle(boolean connected, SpeakerInfo speakerInfo) {
        // Passing false for shouldUpdateIcon lets speakerInfo's background color apply.
        updateHeaderTitleAndIcon(connected, false, speakerInfo);
    }

    private void updateHeaderTitleAndIcon(boolean connected, boolean shouldUpdateIcon, SpeakerInfo speakerInfo) {
        int backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_header_background_color);
        // -1 marks an unset resource. The speakerInfo background applies only when the icon is not
        // being updated; otherwise the default header color is kept.
        if (!shouldUpdateIcon && (speakerInfo != null) && (speakerInfo.getBackgroundColorRes() != -1)) {
            backgroundColor = ContextCompat.getColor(themedContext, speakerInfo.getBackgroundColorRes());
        }
        // The name is used here even when the display titles are disabled. A null or empty name
        // falls back to the Speaker string.
        String customSpeakerName = getDisplayTitles().getName();
        if (TextUtils.isEmpty(customSpeakerName)) {
            customSpeakerName = themedContext.getString(R.string.Speaker);
        }
        Drawable icon = null;
        boolean shouldLoadImage = true;
        int connectedStringId = (connected) ? R.string.Connected_to_Device_Name : R.string.Connecting_to_Device_Name; // Default string
        PlayFiDevice2 device = SpeakerStateStore.getSelectedDevice(getModuleTag());
        DeviceGroup group = SpeakerStateStore.getSelectedGroup(getModuleTag());
        // A selected group takes precedence over a selected device. While still connecting, no
        // icon is passed.
        if (group != null) { // speaker group
            if (connected) {
                icon = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_group);
            }
        } else if (device != null) { // single device
            if (connected) {
                AtomicBoolean isImageReady = new AtomicBoolean(false);
                // The icon color contrasts with the header: a light background gets the dark icon
                // color.
                int colorId = (SpeakerStateStore.isLightColor(backgroundColor)) ? R.color.modular_header_icon_dark_color : R.color.modular_header_icon_light_color;
                icon = iconFactory.getIconDrawable(device, colorId, isImageReady, null, null, null, null, getZone());
            }
            // For a single device, shouldLoadImage is false even while connecting. For a group it
            // stays true.
            shouldLoadImage = false;
        } else {
            shouldLoadImage = true; // No device or group known yet: header stays in its loading state.
        }
        this.setHeader(backgroundColor, String.format(themedContext.getString(connectedStringId), customSpeakerName), icon, shouldLoadImage);
    }

    /**
     * Rebuilds the whole header from speakerInfo and the playback source, and each -1 resource in
     * speakerInfo keeps the default. contentView and the header buttons must already be set,
     * because setHeaderMode uses them.
     */
    private void buildHeader(SpeakerInfo speakerInfo, PlaybackSource audioContentSourceEnum) {
        com.google.common.base.e_2.a(audioContentSourceEnum, "audioContentSourceEnum is null");
        int headerColor = ContextCompat.getColor(themedContext, R.color.modular_header_background_color);
        int backgroundColor = headerColor;
        int dividerColor = ContextCompat.getColor(themedContext, R.color.modular_divider_color);
        Drawable iconImage = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_custom_name);
        if (speakerInfo != null) {
            if (speakerInfo.getIconRes() != -1) {
                iconImage = ContextCompat.getDrawable(themedContext, speakerInfo.getIconRes());
            }
            if (speakerInfo.getHeaderColorRes() != -1) {
                headerColor = ContextCompat.getColor(themedContext, speakerInfo.getHeaderColorRes());
            }
            if (speakerInfo.getBackgroundColorRes() != -1) {
                backgroundColor = ContextCompat.getColor(themedContext, speakerInfo.getBackgroundColorRes());
            }
            if (speakerInfo.getDividerColorRes() != -1) {
                dividerColor = ContextCompat.getColor(themedContext, speakerInfo.getDividerColorRes());
            }
        }

        // In switch-device mode the icon is replaced and tinted against headerColor, not
        // backgroundColor. A light header gets the dark icon color.
        if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
            PlayFiDevice2 device = SpeakerStateStore.getSelectedDevice(getModuleTag());
            DeviceGroup group = SpeakerStateStore.getSelectedGroup(getModuleTag());
            int colorID = R.color.modular_header_icon_dark_color;
            if (group != null) { // speaker group
                iconImage = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_group);
                if (iconImage != null) {
                    colorID = (!SpeakerStateStore.isLightColor(headerColor)) ? R.color.modular_header_icon_light_color : R.color.modular_header_icon_dark_color;
                    int color = ContextCompat.getColor(themedContext, colorID);
                    iconImage = ThemeUtils.tintDrawableWithColor(iconImage, color);
                }
            } else if (device != null) { // single device
                AtomicBoolean isImageReady = new AtomicBoolean(false);
                colorID = (SpeakerStateStore.isLightColor(headerColor)) ? R.color.modular_header_icon_dark_color : R.color.modular_header_icon_light_color;
                iconImage = iconFactory.getIconDrawable(device, colorID, isImageReady, null, null, null, null, getZone());

            }
        }

        ArrayList<View> rightButtons = new ArrayList<>();
        final LayoutInflater inflater = LayoutInflater.from(themedContext);

        PresetMatcher matchMemory = PresetHelper.findMatcher(audioContentSourceEnum);
        // The preset button is added only when a matcher exists for the source, the matcher
        // supports presets, and presets are available for the app or this zone. It always comes
        // before the close button in rightButtons.
        if (matchMemory != null && matchMemory.supportsPresets() && (this.isPresetAvailable() || this.isPresetAvailableForZone())) {
            ImageButton presetButton = (ImageButton) inflater.inflate(R.layout.modular_header_layout_preset_button, null, false);
            attachClickHandler(presetButton);
            tintButton(headerColor, presetButton);
            rightButtons.add(presetButton);
        }

        ImageButton closeButton = (ImageButton) inflater.inflate(R.layout.modular_header_layout_close_button, null, false);
        attachClickHandler(closeButton);
        tintButton(headerColor, closeButton);
        rightButtons.add(closeButton);

        String customSpeakerName = null;
        DisplayTitles displayTitles = getDisplayTitles();
        // When display titles are disabled, the zone name is set to null.
        if (displayTitles.isEnabled()) {
            customSpeakerName = displayTitles.getName();
        }
        app.setZoneName(customSpeakerName, app.getZoneId(zone));

        setHeaderWithButtons(headerColor, iconImage, false,
                displayTitles.getValue(),
                rightButtons);
        setHeaderClickListener(headerClickListener);
        // clearSubHeader runs in both branches, so repeated builds never stack a second critical
        // listening sub-header.
        if (captureListHeight() == ZoneType.CRITICAL_LISTENING_ZONE) {
            clearSubHeader();
            View subHeader = inflater.inflate(R.layout.modular_sub_header_dark, getSubHeaderContainer(), false);
            TextView subHeaderTextView = subHeader.findViewById(butterknife.R.id.text);
            subHeaderTextView.setText(R.string.Critical_Listening_Mode);
            addSubHeader(subHeader);
        } else {
            clearSubHeader();
        }

        setHeaderBackgroundColor(backgroundColor, true);
        setDividerColor(dividerColor);

        AppLog.info(getModuleTag(), "About to set playback controls - audioContentSourceEnum: " + audioContentSourceEnum);
        PlaybackControlsSpec availableModes = app.getPlaybackControlsSpec(audioContentSourceEnum, false);
        setHeaderMode(availableModes.getVisibility(), availableModes.getSectionType(), availableModes.isActionButtonShown(), availableModes.isAddRemoveButtonShown(), availableModes.getTitle(), availableModes.getColor());

        refreshHeader();
    }

    private void tintButton(int headerColor, ImageButton imageButton) {
        Drawable drawable = imageButton.getDrawable();
        drawable = ThemeUtils.applyIconTint(themedContext, headerColor, drawable, getTintingOptions());
        imageButton.setImageDrawable(drawable);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imageButton.invalidate();
        }
    }

    private void setCriticalListeningIcon(ImageButton imageButton) {
        if (captureListHeight() == ZoneType.CRITICAL_LISTENING_ZONE) {
            imageButton.setImageResource(R.drawable.modular_icon_critical_listening_on);
        } else {
            imageButton.setImageResource(R.drawable.modular_icon_critical_listening);
        }
    }

//========================================================
//Loading all the speakers
//========================================================

    private void loadSortedSpeakers(SortOrder sortOrder) {
        // devices is rebuilt under its own lock, so code synchronizing on it never sees it half
        // filled. A null result leaves the list empty, and null entries are skipped.
        synchronized (devices) {
            devices.clear();
            List<PlayFiDevice2> loadedDevices = controller.getZoneDevicesSorted(zone, sortOrder);
            if (loadedDevices != null) {
                for (PlayFiDevice2 d : loadedDevices) {
                    if (d != null) {
                        devices.add(d);
                    }
                }
            }
        }
    }

//===============================================================
// Handling of SpeakerListItem Menu Click Events.
//===============================================================

    @Override
    protected boolean onMenuItemClick(androidx.appcompat.widget.S menu, MenuItem item, SpeakerListItem speakerListItem, int index) {
        // Only the info action on device items is handled; everything else reports the click as
        // not consumed.
        Object product = speakerListItem.getItem();
        if (product instanceof PlayFiDevice2) {
            final PlayFiDevice2 d = (PlayFiDevice2) product;
            //Do stuff based on the actions
            switch (item.getItemId()) {
                case R.id.action_info: {
                    AppLog.debug(getModuleTag(), "R.id.action_info - clicked for " + d.getDisplayName());
                    showDeviceInfoDialog(d);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStateChanged(final ControllerEvent controllerEvent, final String deviceId, final Zone zoneController) {
        // zoneController is compared by identity with this module's zone, and events are handled
        // only while the module is active.
        if (zoneController == zone && SpeakerStateStore.isModuleActive(getModuleTag())) {
            AppLog.debug(getModuleTag(), "stateChanged - " + controllerEvent + ", " + deviceId + ", " + zoneController);
            // Events go straight through while pairing, and null or STATE_PAIRED events always do.
            // Everything else is held back.
            if (inPairingFlow || controllerEvent == null || controllerEvent == ControllerEvent.STATE_PAIRED) {
                handleControllerEvent(controllerEvent, deviceId);
            } else {
                // Queue each event type once until pairing flow starts
                if (!deviceIdList.contains(controllerEvent)) {
                    deviceIdList.add(controllerEvent);
                    // deviceIdList holds event types, not ids, and stays index-aligned with
                    // deviceMessages. For a repeated type, only the first deviceId is kept.
                    deviceMessages.add(new b.h.g.d_2<>(controllerEvent, deviceId));
                }
            }
        } else if (SpeakerStateStore.isModuleActive(getModuleTag()) && inPairingFlow) {
            AppLog.debug(getModuleTag(), "stateChanged( 2 ) - " + controllerEvent + ", " + deviceId + ", " + zoneController);
            if (controllerEvent == ControllerEvent.FOUND_DEVICES) {
                checkDefaultDeviceNames();
            } else if (controllerEvent == ControllerEvent.NETWORK_HAS_CHANGED) {
                checkViewsCreated();
            }
        }
    }
}
