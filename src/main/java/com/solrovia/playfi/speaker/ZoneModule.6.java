package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.List;

// Part of the ZoneModule class: switching between speakers and groups,
// the dialogs used for that, and list item clicks.
class ZoneModule extends BaseModule implements PairingEventListener, PlayerListener, MetadataListener {

    final Activity activity;
    final Zone zone;

    protected final PlayFiController controller;
    protected final PlayerManager playerManager;

    //dialogs
    private AlertDialog updateDialog;
    private AlertDialog connectDialog;
    private AlertDialog errorDialog;
    private AlertDialog alertDialog;
    private AlertDialog alertDialog2;
    private AlertDialog confirmDialog;
    private AlertDialog groupWarningDialog;
    private AlertDialog saveAsPresetDialog;
    private AlertDialog groupDialog;
    private AlertDialog infoDialog;
    private AlertDialog settingsDialog;
    private AlertDialog deviceInfoDialog;
    private AlertDialog addRemoveDialog;
    private AlertDialog createNewGroupDialog;
    private AlertDialog closeDialog;
    private AlertDialog maxDeviceDialog;
    private AlertDialog primarySpeakerDialog;
    private AlertDialog noticeDialog;
    private PresetRepository presetData;

    //Edit Text widget
    private EditText createGroupNameInput;

    private PairingCounterTask pairingCounterTask;

    private PlayerListener playerListener;

    private boolean switchInProgress;

    private PlayFiDevice2 pendingDevice;
    private ArrayList<PlayFiDevice2> pendingDevices;
    private DeviceGroup pendingGroup;
    DeviceGroup currentGroup;

    boolean transitioningToSwitch;

    private View buttonHolder;

    private final UpdateManager updateManager;

    private final ArrayList<DeviceGroup> groups;
    private final ArrayList<ControllerEvent> deviceIdList;
    private final ArrayList<b.h.g.d_2<ControllerEvent, String>> deviceMessages;
    private final Transition.TransitionListener transitionListener;
    private final ArrayList<Integer> integerList;


    /**
     * CRITICAL_LISTENING_ZONE turns on the extra device checks in onItemClick.
     */
    enum ZoneType {
        DEFAULT_ZONE, CRITICAL_LISTENING_ZONE
    }


    /**
     * Switches this zone to a device group, keeping the zone when its primary device is in the
     * group and resetting it otherwise.
     */
    private void handleGroupSwitch(final DeviceGroup deviceGroup, boolean bUpdateChecked, boolean bDeviceChecked) {
        SpeakerStateStore.setSwitching(true, getModuleTag());
        // Records whether playback was stopped or playing when the switch began.
        switchInProgress = isPlaybackStopped() || isPlaying();
        // Only the group is pending from here on.
        pendingDevice = null;
        pendingGroup = deviceGroup;

        boolean bAuxInSwitch = false;
        boolean bBeingEdited = false;
        boolean bBeingUpdated = false;
        int nNotCertifiedNumber = 0;

		ArrayList<PlayFiDevice2> devices = new ArrayList<>();

        PlaybackSource playbackSource = playerManager.getPlaybackSource(zone);

		// Each non-null device falls into exactly one bucket, checked in this order: AUX-in
		// speaker, being edited, updating, not certified for the current source. Only devices
		// passing all four are collected for the switch.
		List<PlayFiDevice2> groupDevices = deviceGroup.getDevices();
		for (PlayFiDevice2 groupDevice : groupDevices) {
			if (groupDevice != null) {
				if (isSpeakerDevice(groupDevice)) {
					bAuxInSwitch = true;
					AppLog.warn(getModuleTag(), "handleSwitch group - device is a speaker with AUX-IN! "+groupDevice.getName());
				} else if (app.isBeingEdited(groupDevice)) {
					bBeingEdited = true;
					AppLog.warn(getModuleTag(), "handleSwitch group - device is a rear master speaker being edited! "+groupDevice.getName());
				} else if (controller.isDeviceUpdating(groupDevice)) {
					bBeingUpdated = true;
					AppLog.warn(getModuleTag(), "handleSwitch group - device is being updated! "+groupDevice.getName());
				} else if (!playerManager.isDeviceCertified(groupDevice, playbackSource, zone)) {
					nNotCertifiedNumber++;
				} else {
					devices.add(groupDevice);
				}
			}
		}

        // With no eligible device, a single toast is shown for the first reason found, in the same
        // priority as the loop.
        if (devices.isEmpty()) {
            if (bAuxInSwitch) {
                Toast.makeText(activity.getApplicationContext(), R.string.Unplug_mini_jack_to_use,
                        Toast.LENGTH_SHORT).show();
            } else if (bBeingEdited) {
                Toast.makeText(activity.getApplicationContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            } else if (bBeingUpdated) {
                Toast.makeText(activity.getApplicationContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
            } else if (nNotCertifiedNumber==deviceGroup.getDevices().size()) {
                String message = getNotCertifiedMessage(playbackSource);
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        } else if (!bUpdateChecked && hasMatchingDevice(deviceGroup)) {
            showUpdateOrConnectDialog(deviceGroup, true);
        } else if (!bDeviceChecked && containsEligibleDevice(deviceGroup)) {
            showGroupDialog(deviceGroup, true);
        } else {
				PlayFiDevice2 currentDevice = controller.getPrimaryDevice(zone);
				List<PlayFiDevice2> tmpList = new ArrayList<>();
				// If the zone's primary device already belongs to the target group, the zone is
				// kept and only its linked set is changed. Otherwise the zone is reset and rebuilt
				// through the switch loader.
				boolean bShouldLinkDevices = currentDevice != null && groupDevices.contains(currentDevice);

				AppLog.debug(getModuleTag(), "handleSwitch - bLinkDevices: "+ bShouldLinkDevices);
				if (bShouldLinkDevices) {
					// Collect the linked devices that are not the current device and that
					// canHandleDevice accepts. Dropping the target group's devices afterwards
					// leaves only those outside the group. Example: linked A, B, C, group A, C, D,
					// primary A gives B and C, then just B to unlink.
					List<PlayFiDevice2> currentlyLinked = controller.getLinkedDevices(zone);
					if (currentlyLinked != null && currentlyLinked.size()>0) {
                        for (PlayFiDevice2 device2 : currentlyLinked) {
                            if (device2 != null) {
                                if (!isCurrentDevice(device2) && canHandleDevice(device2)) {
                                    tmpList.add(device2);
                                }
                            }
                        }
					}

                    tmpList.removeAll(groupDevices);

					for (PlayFiDevice2 rd : tmpList) {
						if (rd != null) {
							AppLog.debug(getModuleTag(), "handleSwitch - unlinkDevice: "+rd.getName());
							// A failing unlink is ignored so the remaining devices are still
							// processed.
							try {controller.unlinkDevice(rd, zone);} catch (PlayFiDevice2.DeviceException ex) {}
						}
					}

					for (PlayFiDevice2 viableNewDevice : groupDevices) {
						// Only group devices that passed every check in the filter loop are
						// linked, and never the primary device. Devices for which canHandleDevice
						// is true are also left out. Continuing the example, D is linked only if
						// it was eligible and canHandleDevice(D) is false.
						if (viableNewDevice != null && !viableNewDevice.equals(currentDevice) && !canHandleDevice(viableNewDevice) && devices.contains(viableNewDevice)) {
							AppLog.debug(getModuleTag(), "handleSwitch - linkDevice: "+viableNewDevice.getName());
							try {controller.linkDevice(viableNewDevice, zone);} catch (PlayFiDevice2.DeviceException ex) {}
						}
					}

					// The state store now names the whole group and no single device. The zone
					// name takes the group name at this zone's ordinal.
					SpeakerStateStore.setCurrentDevice((PlayFiDevice2) null, getModuleTag());
					SpeakerStateStore.setCurrentGroup(deviceGroup, getModuleTag());
                    app.setZoneName(deviceGroup.getName(), app.getZoneOrdinal(zone));

					beginTransition(transitionListener);
					setConnectedControlMode2();
				} else {
					//Load switch data
					transitioningToSwitch = true;
					controller.resetZone(zone);
					SpeakerStateStore.setCurrentDevice((PlayFiDevice2) null, getModuleTag());
					SpeakerStateStore.setCurrentGroup((DeviceGroup) null, getModuleTag());
					startSwitchLoader(null, deviceGroup, devices);
				}
        }
    }

    /**
     * Builds the group-name dialog. The name is pre-filled only when non-null, and the input uses
     * the controller's name filters.
     */
    private void showGroupNameDialog(String name) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
        alertDialogBuilder.c(R.string.Speaker_Groups);
        alertDialogBuilder.a(true);
        alertDialogBuilder.a(new GroupEditMenuKeyListener(this));

        // A new input replaces the previous one on every call.
        createGroupNameInput=new EditText(themedContext);
        if (name!=null)createGroupNameInput.setText(name);
        createGroupNameInput.setPadding(20,20,20,20);
        createGroupNameInput.setSingleLine();
        createGroupNameInput.setHint(R.string.Name_Speaker_Group);
        createGroupNameInput.setFilters(PlayFiController.getInstance().getNameFilters());
        createGroupNameInput.setOnFocusChangeListener(new EditTextFocusChangeListener(this, createGroupNameInput));
        createGroupNameInput.requestFocus();

        alertDialogBuilder.b(createGroupNameInput);
        alertDialogBuilder.c(android.R.string.ok, new CreateGroupClickListener(this, createGroupNameInput));

        // Kept in createNewGroupDialog so destroy() can dismiss it.
        createNewGroupDialog=alertDialogBuilder.a();
        createNewGroupDialog.show();
    }

    /**
     * Every dialog is dismissed whether or not bShouldDismissDialogs is set; that flag only
     * reaches the superclass. Fields are nulled so a repeated call skips them.
     */
    @Override
    public void destroy(boolean bShouldDismissDialogs) {
        super.destroy(bShouldDismissDialogs);

        AppLog.debug(getModuleTag(), "destroyModule() called");

        // Stops controller events from reaching this module once it is destroyed.
        controller.removeObserver(this);

        if (primarySpeakerDialog!=null) {
            primarySpeakerDialog.dismiss();
            primarySpeakerDialog = null;
        }

        if (closeDialog!=null) {
            closeDialog.dismiss();
            closeDialog = null;
        }

        if (maxDeviceDialog!=null) {
            maxDeviceDialog.dismiss();
            maxDeviceDialog = null;
        }

        if (deviceInfoDialog!=null) {
            deviceInfoDialog.dismiss();
            deviceInfoDialog = null;
        }

        if (addRemoveDialog!=null) {
            addRemoveDialog.dismiss();
            addRemoveDialog = null;
        }

        if (alertDialog!=null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (groupWarningDialog!=null) {
            groupWarningDialog.dismiss();
            groupWarningDialog = null;
        }

        if (errorDialog!=null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        if (createNewGroupDialog!=null) {
            createNewGroupDialog.dismiss();
            createNewGroupDialog = null;
        }

        if (alertDialog2!=null) {
            alertDialog2.dismiss();
            alertDialog2 = null;
        }

        if (updateDialog!=null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        if (connectDialog!=null) {
            connectDialog.dismiss();
            connectDialog = null;
        }

        // The pairing counter is cancelled along with the dialogs.
        if (pairingCounterTask!=null) {
            pairingCounterTask.cancel(true);
            pairingCounterTask = null;
        }

        if (saveAsPresetDialog!=null) {
            saveAsPresetDialog.dismiss();
            saveAsPresetDialog = null;
        }

        if (groupDialog!=null) {
            groupDialog.dismiss();
            groupDialog = null;
        }

        if (settingsDialog!=null) {
            settingsDialog.dismiss();
            settingsDialog = null;
        }

        if (confirmDialog!=null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        if (infoDialog!=null) {
            infoDialog.dismiss();
            infoDialog = null;
        }

        if (noticeDialog!=null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }

        // The player listener is removed for this zone last, after all dialogs are gone.
        playerManager.removeListener(playerListener, zone);
    }

    //Group Dialogs
    private void showSaveGroupDialog(final DeviceGroup deviceGroup) {
        // Records the group being saved before the dialog is shown.
        currentGroup = deviceGroup;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(themedContext);
        alertBuilder.b(String.format((themedContext.getString(R.string.Save_Item)), deviceGroup.getName()));

        // Group device names joined with ", ", for example A and B give "A, B".
        StringBuilder groupsDevicesName = new StringBuilder();
        List<PlayFiDevice2> groupDevices = deviceGroup.getDevices();
        for (int i=0; i<groupDevices.size(); i++) {
            String separator = "";

            if (i!=0) {
                separator = ", ";
            }

            groupsDevicesName.append(separator)
                    .append(groupDevices.get(i).getName());
        }

        StringBuilder currentZoneDevices = new StringBuilder();
		PlayFiController controller = PlayFiController.getInstance();
		ArrayList<PlayFiDevice2> zoneDevices = (ArrayList<PlayFiDevice2>) controller.getZoneDevicesSorted(getZone(), SortOrder.CONNECTED_TO_ZONE);

		// With no zone device list the current-speakers part stays empty.
		if (zoneDevices != null) {
            for (int i = 0; i < zoneDevices.size(); i++) {
                String separator = "";

                if (i != 0) {
                    separator = ", ";
                }

                currentZoneDevices.append(separator)
                        .append(zoneDevices.get(i).getName());
            }
        }

        alertBuilder.a(String.format(themedContext.getString(R.string.Current_Speakers_New_Speakers), groupsDevicesName.toString(), currentZoneDevices.toString()));

        alertBuilder.a(true);
        alertBuilder.a(new GroupEditDismissKeyListener(this));

        alertBuilder.a(android.R.string.cancel, new GroupEditSilentClickListener(this));
        alertBuilder.c(android.R.string.ok, new OverwriteGroupClickListener(this));

        alertDialog2=alertBuilder.a();
        alertDialog2.show();
    }

    /**
     * Single-device counterpart of handleGroupSwitch. Unlike the group path it has no
     * certification check; the SWITCH_DEVICE click path checks certification before calling it.
     */
    private void handleDeviceSwitch(PlayFiDevice2 device, boolean bUpdateChecked, boolean bDeviceChecked) {
        SpeakerStateStore.setSwitching(true, getModuleTag());

        switchInProgress = isPlaybackStopped() || isPlaying();
        // Clears any pending group state so only this device is pending.
        pendingGroup = null;
        pendingDevices = null;
        pendingDevice = device;

        if (isSpeakerDevice(pendingDevice)) {
            AppLog.warn(getModuleTag(), "handleSwitch - device is a speaker with AUX-IN!");
            Toast.makeText(activity.getApplicationContext(),
                    R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
        } else if (app.isBeingEdited(pendingDevice)) {
            AppLog.warn(getModuleTag(), "handleSwitch - device is a rear master speaker being edited!");
            Toast.makeText(activity.getApplicationContext(),
                    R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (controller.isDeviceUpdating(pendingDevice)) {
            AppLog.warn(getModuleTag(), "handleSwitch - device is being updated!" );
            Toast.makeText(activity.getApplicationContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (!bUpdateChecked && isPairedDevice(pendingDevice)) {
            showUpdateDialog(pendingDevice, true);
        } else if (!bDeviceChecked && isDeviceSelectable(pendingDevice)) {
            showDeviceDialog(pendingDevice, true);
        } else {
            //Load switch data
            transitioningToSwitch = true;
            // A single-device switch always resets the zone and clears the current device and
            // group before loading.
            controller.resetZone(zone);
            SpeakerStateStore.setCurrentDevice((PlayFiDevice2) null, getModuleTag());
            SpeakerStateStore.setCurrentGroup((DeviceGroup) null, getModuleTag());
            startSwitchLoader(pendingDevice, null, null);
        }
    }

    @Override
    protected void onItemClick(ViewGroup parent, View v, final int position, final long id, SpeakerListItem listItem) {
        if (listItem!=null) {
            Object obj = listItem.getData();
            final SpeakerViewState moduleState = SpeakerStateStore.getViewState(getModuleTag());

            if (moduleState == SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP) {
                if (obj instanceof PlayFiDevice2) {
                    AppLog.info(getModuleTag(), moduleState + " - onItemClick PlayFiDevice");
                    boolean bBeingEdited = false;
                    boolean bBeingUpdated = false;
                    boolean bDeviceNotCompatible = false;
                    boolean bCriticalListeningNotCompatible = false;

					PlayFiDevice2 tmpDevice = (PlayFiDevice2) obj;
					ZoneType nZoneState = captureListHeight();

                    // The extra checks apply only in a critical-listening zone. In a default zone
                    // every clicked device goes straight to selectDevice.
                    if (nZoneState == ZoneType.CRITICAL_LISTENING_ZONE) {
						if (tmpDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                            bCriticalListeningNotCompatible = true;
                        }
                        else if (!tmpDevice.getAttribute(tmpDevice.getAttributeKey()).equals("1")) {
                            if (app.isBeingEdited(tmpDevice)) {
                                bBeingEdited = true;
                            }
                            else if (controller.isDeviceUpdating(tmpDevice)) {
                                bBeingUpdated = true;
                            }
                            else if (tmpDevice.supportsCriticalListening()) {
                                bDeviceNotCompatible = false;
                            }
                            else {
                                //noinspection ConstantConditions
                                final String productId = tmpDevice.getProductId();

                                // Compatible when the device reports critical-listening support or
                                // its lowercased product id is in the application's list.
                                if (ApplicationSingleton.criticalListeningProductIds.contains(productId.toLowerCase())) {
                                    bDeviceNotCompatible = false;
                                }
                                else {
                                    bDeviceNotCompatible = true;
                                }
                            }
                        }
                        else {
                            bDeviceNotCompatible = true;
                        }
                    }

                    // Toast priority: stereo pair, then not compatible, then being edited, then
                    // updating. Only the first matching reason is shown.
                    if (bDeviceNotCompatible || bCriticalListeningNotCompatible || bBeingEdited || bBeingUpdated) {
                        int bDuration = Toast.LENGTH_SHORT;

                        if (bCriticalListeningNotCompatible) {
                            Toast.makeText(activity.getApplicationContext(),
                                    R.string.Critical_Listening_Stereo_Pair, bDuration).show();
                        }
                        else if (bDeviceNotCompatible) {
                            Toast.makeText(activity.getApplicationContext(),
                                    R.string.Device_Not_Compatible, bDuration).show();
                        }
                        else if (bBeingEdited) {
                            Toast.makeText(activity.getApplicationContext(),
                                    R.string.Setting_Change_In_Progress, bDuration).show();
                        }
                        else if (bBeingUpdated) {
                            Toast.makeText(activity.getApplicationContext(),
                                    R.string.Update_In_Progress, bDuration).show();
                        }
                    }
                    else {
                        selectDevice(tmpDevice, false, false);
                    }
                }
                else if (obj instanceof DeviceGroup) {
                    // Groups are selected here without any per-device checks, which
                    // handleGroupSwitch performs later.
                    DeviceGroup deviceGroup = (DeviceGroup) obj;
                    AppLog.info(getModuleTag(), moduleState + " - onItemClick PlayFiDeviceGroup - " + deviceGroup.getName());
                    selectGroup(deviceGroup, false, false);
                }
            } else if (moduleState == SpeakerViewState.CONNECTED_SPEAKER_EDIT) {
                if (obj instanceof PlayFiDevice2) {
                    AppLog.info(getModuleTag(), moduleState + " - onItemClick PlayFiDevice");
                    selectDevice((PlayFiDevice2) obj, false, false);
                } else if (obj instanceof String) {
                    String strTag = (String) obj;
                    AppLog.info(getModuleTag(), moduleState + " - onItemClick String: " + strTag);
                    if (strTag.contentEquals("com.solrovia.playfi.speaker.ZoneModule.save_as_group_item")) {
                        // A zone holding a single device shows the group warning instead of
                        // saving.
                        if (controller.getDeviceCount(getZone()) == 1) {
                            showGroupWarningDialog();
                        } else {
                            saveCurrentSpeakersAsGroup();
                        }
                    }
                }
            } else if (moduleState == SpeakerViewState.SWITCH_DEVICE) {
                if (obj instanceof PlayFiDevice2) {
                    PlayFiDevice2 tmpDevice = (PlayFiDevice2) obj;
                    AppLog.info(getModuleTag(), moduleState + " - onItemClick PlayFiDevice");
                    boolean bErrorFound = false;
                    String strError = activity.getString(R.string.Device_Not_Compatible);
                    ZoneType nZoneState = captureListHeight();
                    if (nZoneState == ZoneType.CRITICAL_LISTENING_ZONE) {
                        if (tmpDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                            bErrorFound = true;
                            strError = activity.getString(R.string.Critical_Listening_Stereo_Pair);
                        }
                        else if (tmpDevice.getAttribute(tmpDevice.getAttributeKey()).equals("1")) {
                            bErrorFound = true;
                            strError = activity.getString(R.string.Device_Not_Compatible);
                        }
                        else if (app.isBeingEdited(tmpDevice)) {
                            bErrorFound = true;
                            strError = activity.getString(R.string.Setting_Change_In_Progress);
                        }
                        else if (controller.isDeviceUpdating(tmpDevice)) {
                            bErrorFound = true;
                            strError = activity.getString(R.string.Update_In_Progress);
                        }
                        else if (!tmpDevice.supportsCriticalListening()) {
                            String strProductId = tmpDevice.getProductId();
                            // The product id is lowercased before lookup, so entries in
                            // criticalListeningProductIds must be lowercase to match.
                            if (!ApplicationSingleton.criticalListeningProductIds.contains(strProductId.toLowerCase())) {
                                bErrorFound = true;
                                strError = activity.getString(R.string.Device_Not_Compatible);
                            }
                        }
                    }

                    //Check that the device is certified for the current playback source
                    final PlaybackSource playbackSource = playerManager.getPlaybackSource(zone);
                    // The certification check runs last and overrides any earlier message. A
                    // device that fails both shows the not-certified text.
                    if (!playerManager.isDeviceCertified(tmpDevice, playbackSource, zone)) {
                        strError = getNotCertifiedMessage(playbackSource);
                        bErrorFound = true;
                    }

                    if (bErrorFound) {
                        Toast.makeText(activity.getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
                    } else {
                        DeviceGroup group = SpeakerStateStore.getCurrentGroup(getModuleTag());
                        // A force switch happens only when the clicked device is the zone's
                        // primary and belongs to the current group. The other group members are
                        // unlinked and the zone is kept, with no resetZone.
                        boolean bForceSwitchSingleSpeaker = group != null && tmpDevice.equals(controller.getPrimaryDevice(getZone())) &&
                                group.getDevices().contains(tmpDevice);
                        PlayFiDevice2 currentDevice = controller.getPrimaryDevice(getZone());
                        if (bForceSwitchSingleSpeaker) {
                            Diagnostics.onForceSwitch(getModuleTag());
                            // Force the switch to this single speaker by unlinking
                            // the other speakers of the current group
                            List<PlayFiDevice2> groupDevices = group.getDevices();
                            for (PlayFiDevice2 removalDevice : groupDevices) {
                                if (!tmpDevice.equals(removalDevice)) {
                                    try {controller.unlinkDevice(removalDevice, getZone());} catch (PlayFiDevice2.DeviceException ex) {}
                                }
                            }
                            pendingGroup = null;
                            pendingDevices = null;
                            pendingDevice = tmpDevice;
                            SpeakerStateStore.setCurrentDevice(tmpDevice, getModuleTag());
                            SpeakerStateStore.setCurrentGroup((DeviceGroup) null, getModuleTag());
                            beginTransition(transitionListener);
                            setConnectedControlMode2();
                        } else if (!tmpDevice.equals(currentDevice)) {
                            handleDeviceSwitch(tmpDevice, false, false);
                        }
                    }
                } else if (obj instanceof DeviceGroup) {
                    DeviceGroup deviceGroup = (DeviceGroup) obj;
                    AppLog.info(getModuleTag(), moduleState + " - onItemClick PlayFiDeviceGroup - " + deviceGroup.getName());
                    DeviceGroup currentGroup = SpeakerStateStore.getCurrentGroup(getModuleTag());
                    // Groups are compared by name. Clicking a group with the current group's name
                    // does nothing.
                    if (currentGroup == null || !deviceGroup.getName().equals(currentGroup.getName())) {
                        handleGroupSwitch(deviceGroup, false, false);
                    }
                }
            }
        }
    }

    /**
     * True as soon as any device in the group needs a mandatory update. A null device list gives
     * false.
     */
    private boolean hasMatchingDevice(DeviceGroup dg) {
        boolean matchingDevice = false;

        List<PlayFiDevice2> devices = dg.getDevices();
        if (devices!=null) {
            for (PlayFiDevice2 device : devices) {

                if (ApplicationSingleton.needsMandatoryUpdate(device)) {
                    matchingDevice = true;
                    break;
                }
            }
        }

        return matchingDevice;
    }

    /**
     * Update is always offered. Connect is added only while no update runs and the status is none
     * of the four blocking ones below.
     */
    private void showUpdateDialog(PlayFiDevice2 device, boolean bConnect) {
        boolean bUpdating = updateManager.isUpdating();
        UpdateStatus updateStatus = updateManager.getUpdateStatus(device);

        AlertDialog.Builder alertBuilder = buildUpdateRequiredDialog();

        alertBuilder.a(R.string.Update, new UpdateDialogListener(this, bUpdating, updateStatus));
        if (!bUpdating) {
            if (updateStatus != UpdateStatus.MANDATORY_UPDATE &&
                    updateStatus != UpdateStatus.NO_LONGER_SUPPORTED &&
                    updateStatus != UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY &&
                    updateStatus != UpdateStatus.RECOVERY_UPDATE) {
                // bConnect is handed to the listener unchanged.
                alertBuilder.b(R.string.Connect, new GroupConfirmListener(this, bConnect, device));
            }
        }

        updateDialog = alertBuilder.a();
        updateDialog.show();
    }
}
