package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.presets.PresetSaveData;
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
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.controls.ListItemType;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.solrovia.playfi.speaker.model.SpeakerConnectionState;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ZoneModule} inherits BaseModule and manages the speakers of one zone.  It tracks the zone
 * for music playback and the current group of devices and handles the volume events from their controls.
 */
class ZoneModule extends BaseModule implements PairingEventListener,
        PlayerListener, MetadataListener {
    final Activity activity;

    protected final PlayFiController controller;

    private final UpdateManager updateManager;

    private View buttonHolder;
    private TextView statusText;
    private ProgressBar progressBar2;

    final Zone zone;
    private AlertDialog alertDialog;

    private final ArrayList<PlayFiDevice2> devices;
    private b.n.a.b_2 broadcastManager;

    private final Transition.TransitionListener transitionListener;

    private SpeakerIconResolver iconFactory;
    private PresetRepository presetData;

    // Update alert shown when connecting to a group that contains a device requiring an update
    private AlertDialog updateDialog;
    private AlertDialog connectDialog;

    private PairingCounterTask pairingCounterTask;
    private ArrayList<PlayFiDevice2> pendingDevices;
    private PlayFiDevice2 pendingDevice;
    private DeviceGroup pendingGroup;

    private final int dividerColor;

    boolean switchLoaderInitialized;
    private final ArrayList<ControllerEvent> deviceIdList;
    protected final PlayerManager playerManager;
    private final LoaderManager.LoaderCallbacks<Bundle> loaderCallbacks;

    /**
     * {@link SectionType} specifies what type of list or view we are currently expanding.
     */
    enum SectionType {
        SPEAKERS, ADD_REMOVE, SWITCH
    }

    /**
     * Enum for the different search states the widget can be in
     */
    enum SearchState {
        SEARCHING_FOR_DEVICES, RECONNECT, WIFI_IS_OFF, CONNECT_TO_WIFI, START_SEARCHING
    }

    private void showUpdateOrConnectDialog(final DeviceGroup group, final boolean connectAfter) {
        // UPDATE is the fallback when the device list is null or no device has a blocking status.
        UpdateStatus statusValue = UpdateStatus.UPDATE;
        List<PlayFiDevice2> groupDevices = group.getDevices();
        if (groupDevices != null) {
            // The first device with a blocking update status decides the dialog
            for (PlayFiDevice2 device : groupDevices) {
                UpdateStatus deviceStatus = updateManager.getUpdateStatus(device);
                if (deviceStatus == UpdateStatus.MANDATORY_UPDATE
                        || deviceStatus == UpdateStatus.NO_LONGER_SUPPORTED
                        || deviceStatus == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                        || deviceStatus == UpdateStatus.RECOVERY_UPDATE) {
                    statusValue = deviceStatus;
                    break;
                }
            }
        }
        final boolean updatesAllowed = updateManager.isUpdateAllowed();
        final AlertDialog.Builder alertDialogBuilder = buildUpdateRequiredDialog();

        alertDialogBuilder.a(R.string.Update, new UpdateConfirmListener(ZoneModule.this, updatesAllowed, statusValue));

        // No 'Connect' option when the update is mandatory or the device is no longer supported
        if (!updatesAllowed
                && statusValue != UpdateStatus.MANDATORY_UPDATE
                && statusValue != UpdateStatus.NO_LONGER_SUPPORTED
                && statusValue != UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                && statusValue != UpdateStatus.RECOVERY_UPDATE) {
            // Reached only when updates are not allowed and no device has a blocking status. When
            // updates are allowed the dialog offers only Update.
            alertDialogBuilder.b(
                    R.string.Connect, new ZoneConfirmListener(ZoneModule.this, connectAfter, group));
        }
        // Each call replaces the stored dialog reference with the newly built one.
        updateDialog = alertDialogBuilder.a();
        updateDialog.show();
    }

    @Override
    protected void toggleExpanded(boolean setExpanded) {
        SpeakerViewState speakerViewState = moduleState.getViewState(getModuleTag());
        SpeakerConnectionState connectionState = moduleState.getConnectionState(getModuleTag());
        // While preset playback is initializing, expand and collapse requests are dropped
        // entirely.
        if (speakerViewState == SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
            AppLog.logInfo(getModuleTag(), "onExpandCollapseClicked ignored because of PRESET");
            return;
        }

        // Only the select-music and switch-device modes get the footer step here. In those modes,
        // a connection state other than NO_FOOTER, FOOTER or NONE leaves the view unchanged.
        if (speakerViewState == SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC ||
                speakerViewState == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
            // Move from the no-footer to the footer connection state.
            if (connectionState == SpeakerConnectionState.CONNECTED_NO_FOOTER) {
                moduleState.setConnectionState(SpeakerConnectionState.CONNECTED_FOOTER, getModuleTag());
                setHeaderExpanded(true);
                setFooterEnabled(true);
                setListVisibility(View.VISIBLE);
                // The footer is enabled but kept hidden when the module state has no footer.
                if (!moduleState.hasFooter()) {
                    setFooterVisibility(View.GONE);
                }
                Pair<SpeakerInfo, PlaybackSource> musicService = resolveMusicService();
                int sourceColor;
                // Select-music mode always uses the default header color. The service color is
                // used only when service info exists and its header color is not -1.
                if (speakerViewState != SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC
                        && musicService.first != null && musicService.first.getHeaderColorRes() != -1) {
                    sourceColor = ContextCompat.getColor(context, musicService.first.getHeaderColorRes());
                } else {
                    sourceColor = ContextCompat.getColor(context, R.color.modular_header_background_color);
                }
                setOptionSelectState(OptionSelectState.HIDDEN);
                setHeaderMode(0, SectionType.SPEAKERS, false, false,
                        activity.getString(R.string.Speakers), sourceColor);
            } else if (connectionState == SpeakerConnectionState.CONNECTED_FOOTER ||
                    connectionState == SpeakerConnectionState.NONE) {
                super.toggleExpanded(setExpanded);
            }
        } else {
            super.toggleExpanded(setExpanded);
        }
    }

    /**
     * Attaches the click handler to the given button.
     *
     * @param button {@link ImageButton} for which we are applying the handler.
     */
    private void attachClickHandler(ImageButton button) {
        button.setOnClickListener(new MusicServiceButtonClickListener(ZoneModule.this));
    }

    /**
     * This function builds a list of devices that can be displayed to the user in the footer of the Speakers Modules.  It applies
     * the appropriate text and context menus depending on the volume change mode of the device.  It iterates through
     * all the PlayFi Devices available.
     * <p>
     * This method is synchronized on {@link #devices}.
     *
     * @param primaryData {@link SpeakerInfo} data for the current device we are connected to or trying to
     *                                           connect to.
     * @return {@link List} of {@link SpeakerListItem} encapsulation of the PlayFi Devices we have found.
     */
    private List<SpeakerListItem> buildDeviceMenuItems(SpeakerInfo primaryData) {
        final List<SpeakerListItem> menuItemList = new ArrayList<>();

        // The whole build runs under the lock on devices, so the list cannot change mid-iteration
        // through other code that locks it. Null entries are skipped.
        synchronized (devices) {
            final int color;

            // Use the service color, or a default value without one
            if (primaryData != null) {
                color = ContextCompat.getColor(context, primaryData.getColorRes());
            } else {
                // Fallback accent value when there is no primary data; it is passed unchanged to
                // absolute-volume rows.
                color = -666;
            }

            for (PlayFiDevice2 currentDevice : devices) {

                if (currentDevice == null) {
                    continue;
                }

                final PlayFiDevice2.VolumeChangeMode friendlyDeviceVolumeChangeMode;

                friendlyDeviceVolumeChangeMode = currentDevice.getVolumeChangeMode();

                // Only ABSOLUTE, NONE and STEP produce a row; any other mode adds nothing.
                switch (friendlyDeviceVolumeChangeMode) {
                    case ABSOLUTE:
                    // Line-out receivers get a subtitle instead of a volume slider and carry no
                    // group index or accent color.
                    if (!isLineOutReceiver(currentDevice)) {
                        final SpeakerListItem item;
                        item = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU);

                        item.setTitle(currentDevice.getDisplayName());
                        item.setGroupIndex(controller.getDeviceGroupIndex(currentDevice));
                        item.setVolume(controller.getDeviceVolume(currentDevice));
                        item.setVolumeEnabled(true);
                        item.setAccentColor(color);
                        item.setContextMenu(R.menu.module_zone_control_menu);
                        item.setData(currentDevice);

                        menuItemList.add(item);
                    } else {
                        final SpeakerListItem item;
                        item = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);

                        item.setTitle(currentDevice.getDisplayName());
                        item.setSubtitle(ApplicationSingleton.buildColoredText(
                                ContextCompat.getColor(context, android.R.color.black),
                                new CharSequence[]{context.getString(R.string.Connect_line_out)}
                        ));
                        item.setContextMenu(R.menu.module_zone_control_menu);
                        item.setData(currentDevice);

                        menuItemList.add(item);
                    }
                        break;

                    // Devices without absolute volume control get a 'volume not supported' subtext
                    case NONE:
                    case STEP:
                    final SpeakerListItem item;
                    item = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);

                    item.setTitle(currentDevice.getDisplayName());
                    item.setSubtitle(ApplicationSingleton.buildColoredText(
                            ContextCompat.getColor(context, R.color.modular_list_item_secondary_inuse_text_color),
                            new CharSequence[]{context.getString(R.string.Volume_Not_Supported_Message)}
                    ));

                    item.setContextMenu(R.menu.module_zone_control_menu);
                    item.setData(currentDevice);

                    menuItemList.add(item);
                    break;
                }
            }
        }

        return menuItemList;
    }

    @Override
    protected boolean isItemSelected(SpeakerListItem item, int droidPosition) {
        // Rows are only marked selected here while the zone is active. Otherwise the base class
        // decides.
        if (controller.isZoneActive(zone)) {
            Object obj = item.getData();
            if (obj instanceof PlayFiDevice2) {
                PlayFiDevice2 device = (PlayFiDevice2) obj;
                if (device.equals(moduleState.getSelectedDevice(getModuleTag()))) {
                    return true;
                }
                else if (isZonePaired() && canHandleDevice(device)) {
                    return true;
                }
            } else if (obj instanceof DeviceGroup) {
                DeviceGroup selectedGroup = moduleState.getSelectedGroup(getModuleTag());
                DeviceGroup group = (DeviceGroup) obj;
                if (selectedGroup != null) {
                    // Groups are matched by name, not by object identity.
                    if (group.getName().equals(selectedGroup.getName())) {
                        return true;
                    }
                }
            }
        }

        return super.isItemSelected(item, droidPosition);
    }

    /**
     * Method that saves the currently playing source to a new PLAYFi preset
     *
     * @param presetSlot  position in our preset list for the new preset
     * @param showDialogs true to show the saved preset dialog
     */
    private void saveToPreset(final int presetSlot, final boolean showDialogs) {
        PlaybackSource source = playerManager.getCurrentSource(getZone());
        PresetMatcher matcher = PresetHelper.getPresetMatcher(source);

        PresetSaveData presetSaveData;

        // A missing matcher is logged both as a warning and as an exception before giving up.
        if (matcher == null) {
            AppLog.logWarning(getModuleTag(), "Save to preset called without a valid PresetSaveInterface");
            AppLog.logException(new IllegalAccessException("Save to preset called without a valid PresetSaveInterface"));
            return;
        }

        if (!matcher.isPresetSupported()) {
            AppLog.logWarning(getModuleTag(), "PresetSaveInterface cannot save preset");
            return;
        }

        presetSaveData = matcher.getPresetSource();

        // Make sure the returned PresetSaveData is not null
        if (presetSaveData == null) {
            String errorString = String.format("PresetSaveInterface return null PresetSaveData! %s", source);
            AppLog.logWarning(getModuleTag(), errorString);
            AppLog.logException(new IllegalAccessException(errorString));
            return;
        }

        Zone zone = getZone();
        List<PlayFiDevice2> grpDeviceList = controller
                .getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        // The devices are sorted by connection to the zone, so the first one in the list is the
        // first connected device.
        if (grpDeviceList == null || (grpDeviceList.size() == 0)) {
            Toast.makeText(activity.getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
            return; // No device connected to the zone, so there is nowhere to route the preset's audio
        }

        // builds friendly names for preset usage
        List<String> friendlyDeviceNames = new ArrayList<>();
        List<Integer> groupIndices = new ArrayList<>();
        List<Boolean> lineOutDeviceFlags = new ArrayList<>();
        final int INDEX_FIRST_DEVICE = 0;

        // One device can carry several friendly names. Its group index is repeated once per name
        // and a false line-out flag is added for each, so the three lists stay the same length and
        // aligned by position. Example: device A with two names in group 1 and device B with one
        // name in group 0 give names [a1, a2, b], indices [1, 1, 0] and flags [false, false,
        // false].
        for (PlayFiDevice2 radios : grpDeviceList) {
            List<String> friendlyList = radios.getFriendlyNames();
            friendlyDeviceNames.addAll(friendlyList);

            int groupIndex = controller.getDeviceGroupIndex(radios);
            for (int i = INDEX_FIRST_DEVICE; i < friendlyList.size(); i++) {
                groupIndices.add(groupIndex);
                lineOutDeviceFlags.add(false);
            }
        }

        String title = presetSaveData.getTitle();
        String albumArtUrl = presetSaveData.getAlbumArtUrl();

        // Create a new preset.
        Preset preset = new Preset(System.currentTimeMillis(), presetSaveData.getSource(), title,
                albumArtUrl, presetSaveData.getSubtitle(), presetSaveData.getMediaId(), presetSaveData.getMediaUrl(),
                presetSaveData.getServiceName(), presetSaveData.getMetadata(), friendlyDeviceNames, groupIndices,
                lineOutDeviceFlags, ApplicationSingleton.isZonePlaying(zone), presetSaveData.getExtraData(),
                presetSaveData.getStationId(), presetSaveData.getPlaylistId(), presetSaveData.getTrackId(), 0, presetSlot,
                presetSaveData.getAccountId());
        // The preset is saved whether or not dialogs are shown.
        presetData.savePreset(preset);

        if (showDialogs) {
            // Alert user
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.show_saved_preset_dialog");

            ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(source);
            SpeakerInfo serviceIcon = app.buildServiceInfo(serviceType);

            intent.putExtra("audio_content_source_enum", source);
            intent.putExtra("album_art_url_string", albumArtUrl);
            intent.putExtra("service_icon_drawable_res", serviceIcon.getIconRes());
            intent.putExtra("title_text_string", title);

            StringBuilder strBuilder = new StringBuilder();
            // The list is never empty here because of the earlier return. Example: three devices
            // with the first named Kitchen give the subtext "Kitchen (+2)".
            if (grpDeviceList.size() > 0) {
                strBuilder.append(grpDeviceList.get(INDEX_FIRST_DEVICE).getDisplayName());
                if (grpDeviceList.size() > 1) {
                    strBuilder.append(" (+");
                    strBuilder.append(grpDeviceList.size() - 1);
                    strBuilder.append(")");
                }
            }
            intent.putExtra("sub_text_string", strBuilder.toString());

            broadcastManager.a(intent);
        }
    }

    @Override
    protected boolean isControllerReady() {
        return controller.isZoneActive(zone);
    }

    @Override
    protected boolean enableMusicServiceButton(SpeakerInfo speakerInfo) {
        // No music service can be picked until this zone is active.
        if (!controller.isZoneActive(zone)) { // Zone not active
            return false;
        }

        boolean isMusicServiceActive = false;
        Zone servicePlayingZone = app.getZoneFor(speakerInfo.getServiceId());
        AppLog.logDebug(getModuleTag(), "enableMusicServiceButton - " + speakerInfo.getTitle() + ", zoneServiceIsPlaying: " + servicePlayingZone);

        // The button stays enabled when the service is not playing in any zone or is playing in
        // this same zone object; zones are compared by reference.
        if (servicePlayingZone == null || zone == servicePlayingZone) {
            isMusicServiceActive = true;
        }
        return isMusicServiceActive;
    }

    /**
     * This set of switch operations sets the current search state text to present to the user.
     *
     * @param searchState {@link SearchState} state we will set the current search state text in the UI to present to the user.
     */
    private void applySearchState(SearchState searchState) {
        switch (searchState) {
            case SEARCHING_FOR_DEVICES:
                statusText.setText(R.string.Search_For_Devices);
                // The spinner shows only while searching or reconnecting; the other states are
                // messages that need user action.
                progressBar2.setVisibility(View.VISIBLE);
                break;
            case RECONNECT:
                statusText.setText(R.string.Please_Wait_Attempting_to_reconnect);
                progressBar2.setVisibility(View.VISIBLE);
                break;
            case WIFI_IS_OFF:
                statusText.setText(R.string.WiFi_must_be_enabled_and_connected_to_use);
                progressBar2.setVisibility(View.GONE);
                break;
            case CONNECT_TO_WIFI:
                statusText.setText(R.string.Please_connect_to_your_wifi_network);
                progressBar2.setVisibility(View.GONE);
                break;
            case START_SEARCHING:
                statusText.setText(R.string.Search);
                progressBar2.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onGroupVolumeChanged(int volume) {
        // The base class is updated first, then the zone volume is sent to the controller, then
        // the views are checked.
        super.onGroupVolumeChanged(volume);
        controller.setVolumeForZone(volume, zone);
        checkViewsCreated();
    }

    @Override
    protected void onSpeakerVolumeChanged(PlayFiDevice2 device, int volume) {
        super.onSpeakerVolumeChanged(device, volume);
        AppLog.logVerbose(getModuleTag(), "onSpeakerVolumeChanged - " + device.getDisplayName() + ", volume: " + volume);

        // Devices this module cannot handle only reach the base class; no volume is sent for them.
        if (canHandleDevice(device)) {
            try {
                // A failed device volume change is ignored and the views are still checked
                // afterwards.
                controller.setDeviceZoneVolume(device, volume, zone);
            } catch (PlayFiDevice2.DeviceException e) {
                // no-op
            }
            checkViewsCreated();
        }
    }

    @Override
    protected int getDeviceVolume(PlayFiDevice2 device) {
        return controller.getDeviceVolume(device);
    }

    private void handleGroupConnecting(final DeviceGroup group, final boolean isDirectEvent, final boolean isMulticastEvent) {
        // Group connect requests are ignored while the zone is already active.
        if (controller.isZoneActive(zone))
            return;
        // Search stays disabled even when the method returns early with a toast.
        moduleState.setSearchEnabled(false, getModuleTag());
        pendingGroup = group;
        pendingDevice = null;

        List<PlayFiDevice2> speakerDeviceList = new ArrayList<>();
        boolean aux_flag = false, edit_flag = false, update_flag = false;

        for (PlayFiDevice2 device : group.getDevices()) {
            if (device == null) {
                continue;
            }
            // Each device is checked in a fixed order (aux-in speaker, rear master being edited,
            // update in progress) and lands in at most one flag. Only devices passing all three
            // checks are kept for pairing.
            if (isSpeakerDevice(device)) {
                AppLog.logWarning(getModuleTag(), "handleConnecting group - device is a speaker with AUX-IN! " + device.getDisplayName());
                aux_flag = true;
            } else if (app.isRearMasterBeingEdited(device)) {
                AppLog.logWarning(getModuleTag(), "handleConnecting group - device is a rear master speaker being edited! " + device.getDisplayName());
                edit_flag = true;
            } else if (controller.isUpdateInProgress(device)) {
                AppLog.logWarning(getModuleTag(), "handleConnecting group - device is being updated! " + device.getDisplayName());
                update_flag = true;
            } else {
                speakerDeviceList.add(device);
            }
        }

        // Excluded devices are dropped silently while at least one device remains. Only when none
        // remain is a single toast shown, and the aux case wins over the edit case, which wins
        // over the update case.
        if (speakerDeviceList.isEmpty()) {
            if (aux_flag) {
                Toast.makeText(activity.getApplicationContext(), R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
            } else if (edit_flag) {
                Toast.makeText(activity.getApplicationContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            } else if (update_flag) {
                Toast.makeText(activity.getApplicationContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Dialog order matters. A non-direct event with a matching device gets the update dialog
        // first. A non-multicast event with an eligible device gets the group dialog. Otherwise
        // pairing starts at once with only the filtered devices.
        if (!isDirectEvent && hasMatchingDevice(group)) {
            showUpdateOrConnectDialog(group, false);
        }
        else if (!isMulticastEvent && containsEligibleDevice(group)) {
            showGroupDialog(group, false);
        } else {
            // Any previous device or group selection is cleared before pairing starts.
            moduleState.setSelectedDevice(null, getModuleTag());
            moduleState.setSelectedGroup(null, getModuleTag());
            pairWithGroup(group, false, speakerDeviceList);
        }
    }

    private void handleDeviceConnecting(final PlayFiDevice2 device, final boolean isDirectEvent, final boolean isMulticastEvent) {
        // Device and group pending state are mutually exclusive; starting a device connect clears
        // the group ones.
        moduleState.setSearchEnabled(false, getModuleTag());
        pendingGroup = null;
        pendingDevices = null;
        pendingDevice = device;

        // A device already in the active zone toggles membership. Tapping the current primary
        // speaker opens its dialog, and tapping any other member unlinks it.
        if (controller.isZoneActive(zone) && controller.hasDeviceInZone(device, zone)) {
            if (isCurrentDevice(device)) {
                showPrimarySpeakerDialog();
            } else {
                unlinkDevice(device);
            }
        } else if (isSpeakerDevice(device)) {
            AppLog.logWarning(getModuleTag(), "handleConnecting - device is a speaker with AUX-IN!");
            Toast.makeText(activity.getApplicationContext(), R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
        } else if (app.isRearMasterBeingEdited(device)) {
            AppLog.logWarning(getModuleTag(), "handleConnecting - device is a rear master speaker being edited!");
            Toast.makeText(activity.getApplicationContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (controller.isUpdateInProgress(device)) {
            AppLog.logWarning(getModuleTag(), "handleConnecting - device is being updated!");
            Toast.makeText(activity.getApplicationContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (!isDirectEvent && isPairedDevice(device)) {
            showUpdateDialog(device, false);
        }
        else if (!isMulticastEvent && isDeviceSelectable(device)) {
            showDeviceDialog(device, false);
        } else if (!controller.isZoneActive(zone)) {
            moduleState.setSelectedDevice(null, getModuleTag());
            moduleState.setSelectedGroup(null, getModuleTag());
            pairWithDevice(device);
        } else {
            linkWithDevice(device);
        }
    }

    private void savePresetModuleId(String moduleId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("save_preset_module_id", moduleId);
        // apply() writes the value in the background; a read right after returns the in-memory
        // value.
        editor.apply();
    }

    /**
     * Starts the loader that switches this module to the given device or group.
     *
     * @param device    {@link PlayFiDevice2} device we are switching to or null.
     * @param newGroup  {@link DeviceGroup} device group we are switching to or null.
     * @param grpDevices {@link ArrayList} of {@link PlayFiDevice2} devices passed to the loader.
     * @return boolean true if the loader was properly kicked off, false if we could not kick it off.
     */
    private boolean startSwitchLoader(PlayFiDevice2 device, DeviceGroup newGroup, ArrayList<PlayFiDevice2> grpDevices) {
        boolean bStarted = true;

        // With neither target nothing is started and false is returned. When both are given, the
        // group takes precedence for the selection state, but the device is still put in the
        // bundle.
        if (device == null && newGroup == null) {
            bStarted = false;
        } else {
            if (newGroup != null) {
                moduleState.setSelectedGroup(newGroup, getModuleTag());

                String groupName = newGroup.getName();

                // The zone takes the group's name before the loader runs.
                app.setZoneName(groupName, app.getZoneOrdinal(zone));
                addTransitionListener(transitionListener);
            } else {
                moduleState.setSelectedDevice(device, getModuleTag());
                moduleState.setSelectedGroup(null, getModuleTag());
            }

            // The switch is marked pending and the switching mode is set before the loader starts,
            // so the UI already reflects the switch when results arrive.
            fragment.markSwitchPending(getModuleTag());

            setConnectedOrConnectingSwitchDeviceMode2();
            app.addPendingKey(getModuleTag());
            switchLoaderInitialized = true;

            // Start the switch loader with the target device or group
            Bundle bundle = new Bundle();
            // Null values are stored as-is; the loader receives whichever of group or device was
            // not given as null.
            bundle.putSerializable("switch_playfi_group", newGroup);
            bundle.putSerializable("switch_playfi_group_device_list", grpDevices);
            bundle.putSerializable("switch_playfi_device", device);

            // The loader id is offset by the zone ordinal, so each zone gets its own loader. For
            // example, ordinal 2 gives id 3004.
            fragment.getLoaderManager().a(app.getZoneOrdinal(zone) + 3002, bundle, loaderCallbacks);
        }

        AppLog.logDebug(getModuleTag(), "startSwitchAsyncTaskLoader - , device: " + device + ", group: " + newGroup + ", bStarted: " + bStarted);
        return bStarted;
    }


    /**
     * A null device list counts as having no eligible device.
     */
    private boolean containsEligibleDevice(DeviceGroup group) {
        List<PlayFiDevice2> devices = group.getDevices();
        if (devices != null) {
            for (PlayFiDevice2 device : devices) {
                if (app.canUseDevice(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDeviceDialog(PlayFiDevice2 device, boolean isLinking) {
        connectDialog = app.createDeviceDialog(activity, device, new ChoiceDialogClickListener(this, isLinking, device));
        // Nothing is shown when no dialog was created.
        if (connectDialog != null) {
            connectDialog.show();
        }
    }

    private void showGroupDialog(DeviceGroup group, boolean isLinking) {
        // The first usable device in the group acts as the primary for the dialog. When no device
        // is usable, no dialog is shown.
        PlayFiDevice2 primary = null;
        List<PlayFiDevice2> devices = group.getDevices();
        if (devices != null) {
            for (PlayFiDevice2 device : devices) {
                if (app.canUseDevice(device)) {
                    primary = device;
                    break;
                }
            }
        }

        if (primary != null) {
            connectDialog = app.createDeviceDialog(activity, primary, new DialogClickListener(ZoneModule.this, isLinking, group));
            if (connectDialog != null) {
                connectDialog.show();
            }
        }
    }
}
