package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.InputSource;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackSession;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.info.SpeakerInfo;
import com.solrovia.playfi.speaker.controls.ListItemType;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class ZoneModule extends BaseModule implements PairingEventListener, PlayerListener, MetadataListener {

    /**
     * These static caches are shared by every ZoneModule instance. The group rows use this one and
     * cachedPairedStates.
     */
    private final static Map<SpeakerIconResolver.ListItemRule, Boolean> deviceNameCheckCache = new HashMap<>();
    /**
     * Used only for the individual speaker rows in buildListItems.
     */
    private final static Map<SpeakerIconResolver.ListItemRule, Boolean> cachedSwitchStates = new HashMap<>();

    final Activity activity;
    protected final PlayerManager playerManager;
    protected final PlayFiController controller;
    final Zone zone;
    private final Transition.TransitionListener transitionListener;
    private int pairingCounter;
    private SpeakerIconResolver iconFactory;

    // Devices
    private final ArrayList<DeviceGroup> groups;
    private final ArrayList<b.h.g.d_2<ControllerEvent, String>> deviceMessages;
    private final ArrayList<ControllerEvent> deviceIdList;

    // Coach Tips
    private Button addRemoveButton;
    private Button actionButton;

    private PlayFiDevice2 pendingDevice;
    private final ArrayList<Integer> groupColors;
    private Zone activeZoneController;

    private boolean attemptingToReconnect;

    private final ArrayList<PlayFiDevice2> devices;

    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> cachedPairedStates = new HashMap<>();

    enum ZoneType {
        DEFAULT_ZONE,
        CRITICAL_LISTENING_ZONE,
    }

    private TextView statusTextView;


    boolean showCoachTip(boolean isInDialog) {
        String message = null;

        // Outside a dialog, the popup is shown with no secondary message.
        if( isInDialog ) {
            message = context.getString(R.string.Skip_Tooltip_Message);
        }

        // Tips are tried in a fixed order: 106, 107, 111, 108. Only the first tip not yet shown is
        // displayed, and the method returns true right away.
        if (!applicationSingleton.isToolTipShown(106)) {
            // Submit the 1st coach point.
            resetToSpeakerControl();
            // If the anchor view does not exist, this tip is skipped and the next unshown tip is
            // tried.
            if( addRemoveButton != null ) {
                showPopup(addRemoveButton, context.getString(R.string.Coach_Point_Module_Add_Remove_Speakers), message, 106, true);
                dismissMessage();

                // Return we are displaying a tooltip.
                return true;
            }
        }

        if (!applicationSingleton.isToolTipShown(107)) {
            // Submit the 2nd coach point.
            resetToSpeakerControl();
            if( actionButton != null ) {
                showPopup(actionButton, context.getString(R.string.Coach_Point_Module_Switch_Speakers), message, 107, true);
                dismissMessage();

                // Return we are displaying a tooltip.
                return true;
            }
        }

        if( !applicationSingleton.isToolTipShown(111) ) {
            resetToSpeakerControl();
            View headerIcon = getModuleButton(ModuleButton.HEADER_ICON);
            if( headerIcon != null ) {
                showPopup(headerIcon, context.getString(R.string.To_Change_Music_Services_Press_Music_Service_Icon_Or_Swipe_Right_To_Left_In_Now_Playing_Area), message, 111, true);
                dismissMessage();

                // Return we are displaying a tooltip.
                return true;
            }
        }

        if (!applicationSingleton.isToolTipShown(108)) {
            resetToSpeakerControl();
            View headerIcon = getModuleButton(ModuleButton.RETURN_PLAYFI_ICON);
            if( headerIcon != null ) {
                showPopup(headerIcon, context.getString(R.string.Coach_Point_Module_PlayFi_Icon), message, 108, false);
                dismissMessage();

                // Return we are displaying a tooltip.
                return true;
            }
        }
        return false;
    }

    private List<SpeakerListItem> buildListItems(boolean showZoneAvailability) {
        List<SpeakerListItem> viewableList = new ArrayList<>();
        Resources res = context.getResources();
        PlaybackSource currentSource = playerManager.getPlaybackSource(zone);
        int groupIconIndex = 0;

        // Groups
        synchronized (groups) {
            // The groups section appears only when there are both groups and devices. Each section
            // locks its own list while it reads from it.
            if (groups.size() > 0 && devices.size() > 0) {
                SpeakerListItem groupsHeader = new SpeakerListItem(ListItemType.LIST_ITEM_SEPARATOR);
                groupsHeader.setTitle(res.getString(R.string.Groups));
                groupsHeader.setSelectable(false);
                viewableList.add(groupsHeader);

                // Icons are drawn as squares of 1.2 times the small text size, truncated to whole
                // pixels. For example, 14px gives 16.8 and then 16.
                float textSize = res.getDimension(R.dimen.generic_small_text_size) * 1.2f;
                for (int i = 0; i < groups.size(); i++) {
                    DeviceGroup group = groups.get(i);
                    if (group == null) {
                        continue;
                    }

                    DeviceGroup currentGroup = SpeakerStateStore.getCurrentGroup(getModuleTag());
                    boolean selectableItem = true;
                    // Groups are matched to the current group by name. The matching group stays
                    // listed but cannot be selected.
                    if (currentGroup != null && group.getName().equals(currentGroup.getName())) {
                        selectableItem = false;
                    }

                    SpeakerListItem tempSpeaker = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
                    tempSpeaker.setTitle(group.getName());
                    SpannableStringBuilder inUseDevices = new SpannableStringBuilder();
                    SpannableStringBuilder availableDevices = new SpannableStringBuilder();
                    SpannableStringBuilder devicesWithoutIcons = new SpannableStringBuilder();

                    int totalDeviceCount = group.getDevices().size();
                    int inUseCount = 0;
                    int privateInUseCount = 0;

                    for (PlayFiDevice2 device : group.getDevices()) {
                        SpannableString deviceName = new SpannableString(device.getName());

                        AtomicBoolean hasActivePlayback = new AtomicBoolean(false);
                        AtomicBoolean hasCustomSpeakerSubText = new AtomicBoolean(false);
                        AtomicBoolean stackable = new AtomicBoolean(false);
                        StringBuilder speakerSubText = new StringBuilder();
                        Drawable icon = iconFactory.getCachedDeviceIcon(device, R.color.modular_list_item_icon_default_color, hasActivePlayback, hasCustomSpeakerSubText, speakerSubText, stackable, null, getZone(), deviceNameCheckCache, cachedPairedStates);

                        // Devices already marked stackable by the lookup are not counted again.
                        // This keeps inUseCount at or below totalDeviceCount.
                        if (showZoneAvailability && !stackable.get() && !playerManager.isDeviceAvailable(device, currentSource, zone)) {
                            icon = ContextCompat.getDrawable(context,R.drawable.modular_icon_speaker_in_use_blocking);
                            inUseCount++;
                            stackable.set(true);
                        }

                        int textSizeInt = (int) textSize;
                        ImageSpan deviceIcon = null;
                        if (icon != null) {
                            icon.setBounds(0, 0, textSizeInt, textSizeInt);
                            deviceIcon = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
                        }

                        // stackable may already be set by the icon lookup, or by the availability
                        // check above. Either way, the device is tinted and listed among the
                        // in-use names.
                        if (stackable.get()) {
                            // Tint the names of in-use devices.
                            deviceName.setSpan(new ForegroundColorSpan(
                                    ContextCompat.getColor(context, R.color.modular_list_item_secondary_inuse_text_color)), 0, deviceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            privateInUseCount++;
                        }

                        if (deviceIcon != null) {
                            // Useful devices get an icon.
                            if (stackable.get()) {
                                if( inUseDevices.length() != 0 ) {
                                    inUseDevices.append(", ");
                                }
                                inUseDevices.append("[icon]");
                                // The ImageSpan covers exactly the six characters of the "[icon]"
                                // placeholder just appended, so the drawable is drawn in their
                                // place. If the placeholder text changes, the offset must change
                                // with it.
                                inUseDevices.setSpan(deviceIcon, inUseDevices.length() - "[icon]".length(), inUseDevices.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inUseDevices.append(" ");
                                inUseDevices.append(deviceName);
                            } else {
                                if( availableDevices.length() != 0 ) {
                                    availableDevices.append(", ");
                                }
                                availableDevices.append("[icon]");
                                availableDevices.setSpan(deviceIcon, availableDevices.length() - "[icon]".length(), availableDevices.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                availableDevices.append(" ");
                                availableDevices.append(deviceName);
                            }
                        } else {
                            if( devicesWithoutIcons.length() != 0 ) {
                                devicesWithoutIcons.append(", ");
                            }
                            devicesWithoutIcons.append(deviceName);
                        }
                    }

                    // inUseCount only counts devices marked here as unavailable for the current
                    // source. A group with no devices also meets this equality and the one below,
                    // so it gets the source-in-use subtitle and is disabled.
                    if (totalDeviceCount == inUseCount) {
                        // No speakers can stack
                        tempSpeaker.setSubtitle((CharSequence) getSourceInUseMessage(currentSource));
                        tempSpeaker.setSubtitleColor(ContextCompat.getColor(context, android.R.color.black));
                    } else {
                        // Order is in-use, then available, then devices without icons. A ", " is
                        // added only between two non-empty parts.
                        SpannableStringBuilder groupText = new SpannableStringBuilder();
                        groupText.append(inUseDevices);
                        if( inUseDevices.length() != 0 ) {
                            if( availableDevices.length() != 0 || devicesWithoutIcons.length() != 0 ) {
                                groupText.append(", ");
                            }
                        }
                        groupText.append(availableDevices);
                        if( availableDevices.length() != 0 ) {
                            if( devicesWithoutIcons.length() != 0 ) {
                                groupText.append(", ");
                            }
                        }
                        groupText.append(devicesWithoutIcons);
                        tempSpeaker.setSubtitle(groupText);
                    }
                    tempSpeaker.setCount("" + group.getDevices().size());
                    // privateInUseCount counts every stackable device, so a group is disabled only
                    // when all of its devices are in use.
                    if (totalDeviceCount == privateInUseCount) {
                        tempSpeaker.setDisabled(true);
                    }

                    Drawable groupIcon;
                    if( tempSpeaker.isDisabled() ) {
                        groupIcon = getSpeakerGroupIcon();
                    } else {
                        // Only enabled groups use a tint color and advance groupIconIndex. The
                        // device section continues from the same index, so device colors start
                        // after the last enabled group's color.
                        groupIcon = createGroupIcon(groupIconIndex);
                        groupIconIndex++;
                    }
                    tempSpeaker.setIcon(groupIcon);

                    tempSpeaker.setSelectable(selectableItem);
                    tempSpeaker.setTag(group);
                    viewableList.add(tempSpeaker);
                }
            }
        }

        synchronized (devices) {
            if (devices.size() > 0) {
                // The speakers header appears only in the default zone type.
                if (getZoneType() == ZoneType.DEFAULT_ZONE) {
                    SpeakerListItem speakersHeader = new SpeakerListItem(ListItemType.LIST_ITEM_SEPARATOR);
                    speakersHeader.setTitle(res.getString(R.string.Speakers));
                    speakersHeader.setSelectable(false);
                    viewableList.add(speakersHeader);
                }

                for (int i = 0; i < devices.size(); i++) {
                    PlayFiDevice2 device = devices.get(i);
                    if (device == null) {
                        continue;
                    }

                    // The current device is listed but cannot be selected.
                    PlayFiDevice2 currentDevice = SpeakerStateStore.getCurrentDevice(getModuleTag());
                    boolean selectableItem = true;
                    if (currentDevice != null && device.equals(currentDevice)) {
                        selectableItem = false;
                    }

                    String errorMessage = null;
                    boolean disableDevice = false;
                    boolean setErrorTextColorBlack = false;

                    // The checks run in order: stereo pair first (red text), then the property
                    // flag, then native support or the lowercase product-id list (black text). The
                    // first match wins.
                    if (getZoneType() == ZoneType.CRITICAL_LISTENING_ZONE) {
                        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                            errorMessage = context.getString(R.string.Critical_Listening_Stereo_Pair);
                            setErrorTextColorBlack = false;
                            disableDevice = true;
                        } else if (device.getProperty(device.getPropertyKey()).equals("1")) {
                            errorMessage = context.getString(R.string.Device_Not_Compatible);
                            setErrorTextColorBlack = true;
                            disableDevice = true;
                        } else {
                            if (device.supportsCriticalListening()) {
                                disableDevice = false;
                            } else {
                                String productId = device.getProductId();

                                if (ApplicationSingleton.criticalListeningProductIds.contains(productId.toLowerCase())) {
                                    disableDevice = false;
                                } else {
                                    // Device is not compatible with Critical Listening
                                    errorMessage = context.getString(R.string.Device_Not_Compatible);
                                    setErrorTextColorBlack = true;
                                    disableDevice = true;
                                }
                            }
                        }
                    }

                    // This runs after the critical-listening checks and overrides their message.
                    // The current device is not selectable and is never marked unavailable here.
                    if( showZoneAvailability && selectableItem && !playerManager.isDeviceAvailable(device, currentSource, zone)) {
                        errorMessage = getSourceInUseMessage(currentSource);
                        setErrorTextColorBlack = true;
                        disableDevice = true;
                    }

                    SpeakerListItem tempSpeaker = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);

                    String deviceName = device.getName();

                    AtomicBoolean hasActivePlayback = new AtomicBoolean(false);
                    AtomicBoolean hasCustomSpeakerSubText = new AtomicBoolean(false);
                    AtomicBoolean privateInDeviceUseStackId = new AtomicBoolean(false);
                    AtomicBoolean inDeviceUse = new AtomicBoolean(false);
                    StringBuilder speakerSubText = new StringBuilder();
                    // The color index wraps around the public color list. For example, 6 colors
                    // with index 8 picks color 2.
                    Drawable icon = iconFactory.getCachedDeviceIcon(device, SpeakerIconResolver.publicIconColorIds.get(groupIconIndex % SpeakerIconResolver.publicIconColorIds.size()), hasActivePlayback, hasCustomSpeakerSubText, speakerSubText, privateInDeviceUseStackId, inDeviceUse, getZone(), SpeakerIconResolver.publicAllRules, cachedSwitchStates);
                    tempSpeaker.setIcon(icon);

                    // The blocking icon replaces the icon just set, and the subtitle shows the
                    // error chosen above.
                    if( disableDevice ) {
                        tempSpeaker.setSubtitle((CharSequence)errorMessage);
                        tempSpeaker.setIcon(ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking));
                        tempSpeaker.setDisabled(true);

                        int textColor = setErrorTextColorBlack ? android.R.color.black : android.R.color.holo_red_dark;
                        tempSpeaker.setSubtitleColor(ContextCompat.getColor(context, textColor));
                    }

                    tempSpeaker.setDeviceEntry(true);

                    // Each device with active playback uses up one color, so the next device with
                    // playback gets a different one.
                    if( hasActivePlayback.get() ) {
                        groupIconIndex++;
                    }

                    // Devices in use elsewhere are disabled. The subtitle is red when the use is
                    // private and black otherwise.
                    if( inDeviceUse.get() ) {
                        int textColor;
                        if( privateInDeviceUseStackId.get() ) {
                            textColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                        } else {
                            textColor = ContextCompat.getColor(context, android.R.color.black);
                        }

                        tempSpeaker.setDisabled(true);
                        tempSpeaker.setSubtitleColor(textColor);
                    }

                    // A custom subtext replaces any error subtitle set above. Otherwise a
                    // non-empty subtext is appended to the title, e.g. "Kitchen" with "Left"
                    // becomes "Kitchen (Left)".
                    if( hasCustomSpeakerSubText.get() ) {
                        tempSpeaker.setSubtitle((CharSequence) speakerSubText.toString());
                    } else if( speakerSubText.length() > 0 ) {
                        deviceName = deviceName + " (" + speakerSubText + ")";
                    }

                    tempSpeaker.setTitle(deviceName);
                    tempSpeaker.setSelectable(selectableItem);
                    tempSpeaker.setTag(device);
                    viewableList.add(tempSpeaker);
                }
            }
        }

        return viewableList;
    }

    private List<SpeakerListItem> buildZoneListItems(SpeakerInfo speakerInfo) {
        List<SpeakerListItem> viewableList = new ArrayList<>();

        int groupIconIndex = 0;
        synchronized (devices) {
            for (PlayFiDevice2 device : devices) {
                if (device == null) {
                    continue;
                }

                SpeakerListItem tempSpeaker;

                AtomicBoolean hasActivePlayback = new AtomicBoolean(false);
                AtomicBoolean hasCustomSpeakerSubText = new AtomicBoolean(false);
                AtomicBoolean privateInDeviceUseStackId = new AtomicBoolean(false);
                AtomicBoolean inDeviceUse = new AtomicBoolean(false);
                StringBuilder speakerSubText = new StringBuilder();

                // Members of the active zone and the current device are checked, and each takes
                // the next icon color. Only non-members go through the icon lookup, so the flags
                // below stay false for members.
                if (isCurrentDevice(device) || ( controller.isZoneActive(zone) && controller.isDeviceInZone(device, zone) ) ) {
                    tempSpeaker = new SpeakerListItem(ListItemType.LIST_ITEM_PLAYBACK_ICON_TEXT_SUBTEXT_CHECKBOX);
                    tempSpeaker.setChecked(true);
                    tempSpeaker.setIconColor(ContextCompat.getColor(context, SpeakerIconResolver.publicIconColorIds.get(groupIconIndex % SpeakerIconResolver.publicIconColorIds.size())));
                    if(speakerInfo != null)
                        tempSpeaker.setCheckboxColor(ContextCompat.getColor(context, speakerInfo.d()));
                    if (isLineOutReceiver(device)) {
                        tempSpeaker.setSubtitle(ApplicationSingleton.buildColoredText(ContextCompat.getColor(context, android.R.color.black), new CharSequence[]{context.getString(R.string.Connect_line_out)}));
                    }
                    // This comes after the line-out subtitle, so the primary-speaker label
                    // replaces it for the current device.
                    if (isCurrentDevice(device)) {
                        tempSpeaker.setDisabled(true);
                        tempSpeaker.setCheckable(false);
                        tempSpeaker.setSubtitle((CharSequence) context.getString(R.string.Primary_Speaker));
                        tempSpeaker.setIconColor(ContextCompat.getColor(context, R.color.modular_disabled_checkbox));
                        tempSpeaker.setCheckboxColor(ContextCompat.getColor(context, R.color.modular_disabled_checkbox));
                    }
                    groupIconIndex++;
                } else {
                    Drawable icon = iconFactory.getDeviceIcon(device, SpeakerIconResolver.publicIconColorIds.get(groupIconIndex % SpeakerIconResolver.publicIconColorIds.size()), hasActivePlayback, hasCustomSpeakerSubText, speakerSubText, privateInDeviceUseStackId, inDeviceUse, getZone());

                    // A device that is still pairing shows a progress row instead of a checkbox.
                    if( SpeakerStateStore.isPairing(device) ) {
                        tempSpeaker = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS);
                        tempSpeaker.setIcon(icon);

                        if( speakerInfo != null ) {
                            tempSpeaker.setCheckboxColor(ContextCompat.getColor(context, speakerInfo.d()));
                        }
                    } else {
                        tempSpeaker = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
                        tempSpeaker.setChecked(false);

                        tempSpeaker.setIcon(icon);
                        if (speakerInfo != null) {
                            tempSpeaker.setCheckboxColor(ContextCompat.getColor(context, speakerInfo.d()));
                        }
                    }
                }

                String deviceName = device.getName();

                tempSpeaker.setTag(device);
                tempSpeaker.setDeviceEntry(true);

                if( hasActivePlayback.get() ) {
                    groupIconIndex++;
                }

                if( inDeviceUse.get() ) {
                    int textColor;
                    if( privateInDeviceUseStackId.get() ) {
                        textColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                    } else {
                        textColor = ContextCompat.getColor(context, android.R.color.black);
                    }

                    tempSpeaker.setDisabled(true);
                    tempSpeaker.setSubtitleColor(textColor);
                    tempSpeaker.setCheckboxColor(ContextCompat.getColor(context, R.color.modular_disabled_checkbox));
                }

                if( hasCustomSpeakerSubText.get() ) {
                    tempSpeaker.setSubtitle((CharSequence) speakerSubText.toString());
                } else if( speakerSubText.length() > 0 ) {
                    deviceName = deviceName + " (" + speakerSubText + ")";
                }

                tempSpeaker.setTitle(deviceName);
                viewableList.add(tempSpeaker);
            }
        }

        // The save-as-group row is always appended last, even when there are no devices. The
        // string tag tells it apart from rows tagged with a device.
        SpeakerListItem saveAsGroupListItem = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT);

        saveAsGroupListItem.setIcon(ContextCompat.getDrawable(context, (R.drawable.modular_icon_speaker_group)));
        saveAsGroupListItem.setTitle(context.getString(R.string.Save_as_Group_Question));
        saveAsGroupListItem.setTag((Object) "com.solrovia.playfi.speaker.ZoneModule.save_as_group_item");

        viewableList.add(saveAsGroupListItem);

        return viewableList;
    }

    private void pairWithDevice(PlayFiDevice2 device) {
        AppLog.d(getModuleTag(), "pairWithDevice - " + device.getName());
        // The device is recorded as current and the zone name is cleared before the UI switches to
        // its connecting state.
        SpeakerStateStore.setCurrentDevice(device, getModuleTag());
        applicationSingleton.setZoneName(null, applicationSingleton.getZoneOrdinal(zone));

        Diagnostics.onPairingStarted(getModuleTag());
        addTransitionListener(transitionListener);
        // The connecting layout depends on whether the module is switching devices or selecting
        // music.
        if (SpeakerStateStore.isSwitchDeviceMode(getModuleTag())) {
            setConnectedOrConnectingSwitchDeviceMode2();
        } else {
            setConnectedOrConnectingSelectMusicMode2();
        }

        try {
            // The timeout is started before the pairing request is sent, so it also covers a
            // request that never completes.
            startPairingTimeout();
            InputSource2 sourceEnum = InputSource2.PLAY_FI;
            // Critical-listening zones pair with their own input source. All other zones use
            // PLAY_FI.
            if( getZoneType() == ZoneType.CRITICAL_LISTENING_ZONE ) {
                sourceEnum = InputSource2.CRITICAL_LISTENING;
                AppLog.i(getModuleTag(), "pairWithDevice - sourceEnum: " + sourceEnum);
            }

            controller.pairDevice(device, zone, sourceEnum);
        } catch (PlayFiDevice2.DeviceException ignored) {
        }
    }

    private boolean isLineOutReceiver(PlayFiDevice2 device) {
        InputSource inputSource = controller.getInputSource(device);

        // A receiver whose input source is not active is treated as needing a line-out connection.
        if (device.getRole() == DeviceRole.RECEIVER && !inputSource.isActive()) {
            return true;
        }
        return false;
    }

    private Drawable createGroupIcon(int groupIconIndex) {
        Drawable groupIcon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_group);
        if (groupIcon != null) {
            // The drawable is mutated before tinting, so the tint does not spread to other users
            // of the same resource drawable. groupColors must not be empty, or the modulo fails.
            groupIcon = DrawableCompat.wrap(groupIcon.mutate());
            DrawableCompat.setTint(groupIcon, ContextCompat.getColor(context, groupColors.get(groupIconIndex % groupColors.size())));
        }
        return groupIcon;
    }

    private void onPlaylistEnd(final boolean startAtBeginning) {
        // The end-of-playlist toast appears only when playback does not restart from the
        // beginning. The options are refreshed in both cases.
        if (!startAtBeginning) {
            Toast.makeText(activity.getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
        }
        refreshOptionSelect();
    }

    @Override
    protected boolean hasPlaybackSession() {
        // This is true only when the request returns a PlaybackSession. Null or any other result
        // gives false.
        return playerManager.request(391803, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone}) instanceof PlaybackSession;
    }

    @Override
    protected int getDeviceLimit(PlayFiDevice2 device) {
        return controller.getDeviceLimit(device);
    }

}
