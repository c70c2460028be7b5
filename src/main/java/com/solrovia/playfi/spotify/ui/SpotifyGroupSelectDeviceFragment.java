/*
 * Lets the user choose the speakers for a new or an existing Spotify service group, then submits
 * that choice through a background loader. onAttach reads the group name and the optional group to
 * edit from the arguments, and seeds the checked list from that group. getDummyItems rebuilds
 * every list row from the controller's zone devices after each accepted tap and on throttled
 * network events. startLoader runs SpotifyGroupUpdateLoader behind a non-cancelable spinner. On
 * success a broadcast asks the host to pop back to the "SpotifyGroupsFragment" tag; on failure an
 * error dialog appears. Selection, loader and dialog state are saved in onSaveState and rebuilt in
 * onRestoreState.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ResultLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpotifyGroupSelectDeviceFragment extends AbsDummyListFragment implements PairingEventListener, LoaderManager.LoaderCallbacks<Boolean> {

    static String LOG_TAG = "com.solrovia.playfi.spotify";

    /**
     * Rule switches handed to the icon resolver for each enabled row. The map is static, so every
     * instance shares this one map, filled once by the static block below.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleDefaults = new HashMap<>();

    private String groupName;

    private SpeakerIconResolver itemRenderer;

    PlayFiController controller;

    /**
     * Filled from the controller on each getDummyItems call and saved under the base-class field
     * key for restoration.
     */
    private ArrayList<PlayFiDevice2> allDevices;
    /**
     * Devices the user has ticked, in tap order. This list is copied into the loader and decides
     * each row's selected state.
     */
    private ArrayList<PlayFiDevice2> checkedDevices;
    private HashMap<String, String> devicesInAnotherGroup;   // devices in another Spotify groups, mapped DeviceId -> Group name
    private AlertDialog maxDevicesDialog;
    private ProgressDialog pleaseWaitDialog;
    private AlertDialog updateRequiredDialog;
    private PlayFiDevice2 updateRequiredDevice;
    private AlertDialog editFailedDialog;
    private AlertDialog groupWarningDialog;

    /**
     * Counts audio channels rather than devices, since each checked device adds the size of its
     * getChannelIds. A device with two channel ids therefore counts 2 toward the cap of 16
     * enforced in onItemClick.
     */
    int numberOfCheckedDevices;
    /**
     * Milliseconds timestamp of the last refresh made by onStateChanged, used for its five-second
     * throttle. It starts at zero, so the first matching event refreshes.
     */
    private long lastStateChangeTime;

    /**
     * True from startLoader until onLoadFinished, and saved so that onRestoreState can restart the
     * update after recreation.
     */
    private boolean loaderInitialized;

    /**
     * Null when a new group is being created. Otherwise it is the group being edited, which
     * getDummyItems skips when looking for devices already used by another group.
     */
    private ServiceGroup groupToEdit;

    private static final int LOADER_ID = 1001;

    static {
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * Shown for a tapped device that belongs to another Spotify group; the localized format
     * receives that group's name.
     */
    private void showRemoveSpeakerToast(String groupName) {
        final String text = String.format(getActivity().getApplicationContext().getText(R.string.Remove_Speaker_Before_Adding).toString(), groupName);
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The field is cleared as well as the dialog dismissed, so that onSaveState does not record a
     * stale spinner.
     */
    private void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * The flag is set before initLoader, so a state save made while the negotiation runs records
     * it as pending. initLoader reuses a live loader with the same id instead of starting a second
     * one.
     */
    final void startLoader() {
        loaderInitialized = true;
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Any earlier instance is dismissed first, so only one failure dialog is tracked and saved.
     * Cancel goes to OperationFailedCancelListener, and OK just closes the dialog.
     */
    private void showOperationFailedDialog() {
        if (editFailedDialog != null) {
            editFailedDialog.dismiss();
            editFailedDialog = null;
        }

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.Operation_Failed);
        builder.setCancelable(true);
        builder.setOnCancelListener(new OperationFailedCancelListener(this));
        builder.setPositiveButton(R.string.OK, null);
        editFailedDialog = builder.create();
        editFailedDialog.show();
    }


    /**
     * Asks for confirmation. Yes is handled by GroupWarningYesListener, No only closes the dialog,
     * and cancel goes to GroupWarningCancelListener. Like the failure dialog, it replaces any
     * earlier instance.
     */
    final void showGroupWarningDialog() {
        if (groupWarningDialog != null) {
            groupWarningDialog.dismiss();
            groupWarningDialog = null;
        }

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Are_you_sure);
        builder.setMessage(R.string.Groups_Usually_Have_Two_Or_More_Speakers);
        builder.setCancelable(true);
        builder.setOnCancelListener(new GroupWarningCancelListener(this));
        builder.setNegativeButton(R.string.No, null);
        builder.setPositiveButton(R.string.Yes, new GroupWarningYesListener(this));

        groupWarningDialog = builder.create();
        groupWarningDialog.show();
    }

    private void showMaxDevicesDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Max_Devices_in_Use);
        // The 16 placed into the message matches the channel cap checked in onItemClick.
        String maxDevicesString = String.format(getActivity().getApplicationContext().getText(R.string.Max_Devices_in_Use_Verbose).toString(), Integer.valueOf(16));
        builder.setMessage(maxDevicesString);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.cancel, null);
        maxDevicesDialog = builder.create();
        maxDevicesDialog.show();
    }

    /**
     * The spinner is not cancelable, so it stays until onLoadFinished or onDestroy dismisses it;
     * key presses are routed to PleaseWaitKeyListener.
     */
    private void showPleaseWaitDialog() {
        dismissPleaseWaitDialog();

        pleaseWaitDialog = new ProgressDialog(getActivity());
        pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setOnKeyListener(new PleaseWaitKeyListener(this));
        pleaseWaitDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with setAlertOptions(this) in onResume, so the fragment is handed to the
        // controller only between resume and pause.
        controller.removeAlert(this);
    }
    @Override
    public void onResume() {
        super.onResume();

        controller.setAlertOptions(this);
    }

    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> list = new ArrayList<>();
        // Zone-0 devices come back in alphabetical order. A null result produces an empty list and
        // leaves allDevices null.
        allDevices = (ArrayList<PlayFiDevice2>) controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        if (allDevices != null) {
            Resources resources = getResources();
            int index = 0;
            boolean isFallback = false;
            for (PlayFiDevice2 device : allDevices) {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);

                String name = device.getName();

                String existingGroupName = null;
                boolean isAlreadyInUse = false;
                // The Spotify group list is fetched again for each device. The group under edit is
                // skipped so that its own members stay selectable, and the first other group
                // containing the device is the one recorded.
                List<ServiceGroup> groups = controller.getServiceGroups(ServiceGroup.ServiceGroupType.SPOTIFY);
                for (ServiceGroup group : groups) {
                    if ((groupToEdit != null) && (group.equals(groupToEdit))) {
                        continue;
                    }
                    if (group.containsDevice(device)) {
                        existingGroupName = group.getName();
                        isAlreadyInUse = true;
                        break;
                    }
                }
                // Entries are removed as well as added, so a device freed from another group
                // becomes selectable on the next refresh.
                if (isAlreadyInUse) {
                    devicesInAnotherGroup.put(device.getId(), existingGroupName);
                } else {
                    devicesInAnotherGroup.remove(device.getId());
                }

                String subText = null;
                boolean isDisabled = false;
                final Drawable iconDrawable;

                Context context = getContext();
                // A row starts out disabled when the device is in another group, has a channel
                // property equal to "1" (see hasSpotifyFlag), or is not certified. Only the
                // in-another-group case gets the "remove from" subtitle naming that group.
                if (isAlreadyInUse || hasSpotifyFlag(device) || !device.isCertified()) {
                    isDisabled = true;
                }
                if (isDisabled) {
                    if (isAlreadyInUse) {
                        iconDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_another_spotify_group);
                        String otherGroup = devicesInAnotherGroup.get(device.getId());
                        subText = String.format(getActivity().getApplicationContext().getText(R.string.Remove_From).toString(), otherGroup);
                    } else {
                        iconDrawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                        subText = resources.getString(R.string.Unsupported_Device);
                    }
                } else {
                    // The color index cycles through publicIconColorIds and advances only when the
                    // resolver reports isSelected. For example, with 4 colors and index 5 the
                    // device gets color slot 1.
                    int iconColorIdx = index % SpeakerIconResolver.publicIconColorIds.size();
                    int iconColorId = SpeakerIconResolver.publicIconColorIds.get(iconColorIdx);
                    // The resolver returns its extra results through these holders. They start
                    // false or empty, so a resolver that sets none of them leaves the row plain.
                    AtomicBoolean isSelected = new AtomicBoolean(false);
                    AtomicBoolean isCustomColor = new AtomicBoolean(false);
                    StringBuilder colorString = new StringBuilder();
                    AtomicBoolean isWarning = new AtomicBoolean(false);
                    AtomicBoolean otherFlag = new AtomicBoolean(false);
                    iconDrawable = itemRenderer.getIconDrawable(device, iconColorId, isSelected, isCustomColor, colorString, isWarning, otherFlag, ruleDefaults);

                    if (iconDrawable != null) {
                        if (isSelected.get()) {
                            index++;
                        }
                        if (isCustomColor.get()) {
                            subText = colorString.toString();
                        }
                    }
                    // In this branch the resolver's warning result becomes the disabled state. Its
                    // last flag marks the fallback case, which turns a disabled checkbox red
                    // instead of black.
                    isDisabled = isWarning.get();
                    isFallback = otherFlag.get();
                }

                item.setTitle(name);
                item.setSubtitle(subText);
                item.setShowCheckbox(true);
                item.setDisabled(isDisabled);
                int checkboxColor;
                int tintColor;
                if (isDisabled) {
                    tintColor = R.color.modular_disabled_checkbox;
                    checkboxColor = isFallback ? ContextCompat.getColor(context, android.R.color.holo_red_dark) : ContextCompat.getColor(context, android.R.color.black);
                } else {
                    tintColor = R.color.spotify_green_color;
                    checkboxColor = -666;
                }
                // The checkbox is enabled exactly when the row is. Selection is decided by
                // membership in checkedDevices, which depends on how PlayFiDevice2 defines
                // equality.
                item.setCheckboxState(!isDisabled, checkboxColor);
                item.setTintColor(ContextCompat.getColor(context, tintColor));
                item.setSelected(checkedDevices.contains(device));
                item.setData(device);
                item.setIcon(iconDrawable);
                list.add(item);
                // Reset here because only the enabled branch reassigns isFallback; otherwise a red
                // checkbox could carry over to the next disabled row.
                isFallback = false;
            }
        }
        return list;
    }

    @Override
    protected CharSequence getTitle() {
        return groupName;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(LOG_TAG, "onCreateLoader called");

        showPleaseWaitDialog();

        ArrayList<PlayFiDevice2> devices = new ArrayList<>(checkedDevices);
        return new SpotifyGroupUpdateLoader(getActivity(), groupName, devices, groupToEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (maxDevicesDialog != null) {
            maxDevicesDialog.dismiss();
            maxDevicesDialog = null;
        }
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
        if (editFailedDialog != null) {
            editFailedDialog.dismiss();
            editFailedDialog = null;
        }
        if (groupWarningDialog != null) {
            groupWarningDialog.dismiss();
            groupWarningDialog = null;
        }
    }

    @Override
    protected void onSaveState(Bundle outState, String field) {
        outState.putSerializable(field, allDevices);
        outState.putSerializable("checked_playfi_device_list", checkedDevices);
        outState.putInt("number_of_checked_devices", numberOfCheckedDevices);
        outState.putSerializable("hash_of_devices_in_another_group", devicesInAnotherGroup);
        outState.putBoolean("loader_initialized", loaderInitialized);
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        if (maxDevicesDialog != null) {
            outState.putBoolean("max_device_dialog", maxDevicesDialog.isShowing());
        }
        if (updateRequiredDialog != null) {
            outState.putBoolean("update_required_dialog", updateRequiredDialog.isShowing());
            outState.putSerializable("update_required_dialog_device", updateRequiredDevice);
        }
        if (editFailedDialog != null) {
            outState.putBoolean("edit_failed_dialog", editFailedDialog.isShowing());
        }
        if (groupWarningDialog != null) {
            outState.putBoolean("group_warning_dialog", groupWarningDialog.isShowing());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Spotify_GroupSelectDevice;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected boolean hasFooterButton() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "SpotifyGroupSelectDeviceFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        controller = PlayFiController.getInstance();
        checkedDevices = new ArrayList<>();
        devicesInAnotherGroup = new HashMap<>();
        numberOfCheckedDevices = 0;
        loaderInitialized = false;

        Bundle args = getArguments();
        if (args != null) {
            groupName = args.getString("com.solrovia.playfi.spotify.spotify_group_name_string_arg");
            groupToEdit = (ServiceGroup) args.getSerializable("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg");
        }

        // A missing name becomes empty, so that getTitle and the loader never receive null.
        if (groupName == null) {
            groupName = "";
        }

        if (groupToEdit != null) {
            for (PlayFiDevice2 device : groupToEdit.getDevices()) {
                // Channels are summed. For example, a group holding one device with two channel
                // ids and one device with a single id starts the count at 3.
                numberOfCheckedDevices += device.getChannelIds().size();
                checkedDevices.add(device);
            }
        }
        AppLog.d(LOG_TAG, "onAttach - mGroupName: " + groupName + ", mGroupToEdit: " + groupToEdit);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base class builds the view, since getDummyItems uses it to draw enabled
        // rows.
        this.itemRenderer = new SpeakerIconResolver(context);

        View rootView = super.onCreateView(context, container, savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setHomeButtonEnabled(true);
                ab.setHomeAsUpIndicator(ApplicationSingleton.combineArtDrawables(
                    getResources(),
                    ApplicationSingleton.getThemeResourceId(getContext(), R.attr.ic_arrow_back_small),
                    R.drawable.spotify_ab_icon));
            }
        }

        // The layout's footer button becomes Done, and its clicks go to DoneButtonListener.
        final Button button2 = (Button) rootView.findViewById(R.id.button1);
        button2.setText(R.string.Done);
        button2.setOnClickListener(new DoneButtonListener(this));

        return rootView;
    }

    private void showUpdateRequiredDialog(PlayFiDevice2 device) {
        // Recorded so that onSaveState can store the device and onRestoreState can rebuild the
        // same dialog.
        updateRequiredDevice = device;
        final FragmentActivity activity = getActivity();
        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
        updateRequiredDialog = ApplicationSingleton.getInstance().buildMandatoryUpdateDialog(activity, new UpdateRequiredListener(this, device), null);
        updateRequiredDialog.show();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        PlayFiDevice2 device = (PlayFiDevice2) item.getData();
        int numberOfDevicesAttemptingToModify = device.getChannelIds().size();
        AppLog.d(LOG_TAG, "mNumberOfCheckedDevices: " + numberOfCheckedDevices + ", numberOfDevicesAttemptingToModify: " + numberOfDevicesAttemptingToModify);
        boolean autoUpdate = true;
        if (item.isDisabled()) {
            autoUpdate = false;
            if (hasSpotifyFlag(device)) {
                Toast.makeText(getContext(), R.string.Old_Gen_Device_Spotify_Not_Supported, Toast.LENGTH_SHORT).show();
            } else if (controller.isUpdateInProgress(device)) {
                Toast.makeText(getContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
            } else if (ApplicationSingleton.needsMandatoryUpdate(device)) {
                showUpdateRequiredDialog(device);
            } else if (!device.isCertified()) {
                Toast.makeText(getContext(), R.string.Spotify_Not_Certified, Toast.LENGTH_SHORT).show();
            } else if (ApplicationSingleton.isSpeakerReady(device)) {
                Toast.makeText(getContext(), R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
            } else {
                // In the last case the other-group toast is shown, with the name that
                // getDummyItems recorded for this device id.
                showRemoveSpeakerToast(devicesInAnotherGroup.get(device.getId()));
            }
        } else {
            if (checkedDevices.contains(device)) {
                numberOfCheckedDevices -= numberOfDevicesAttemptingToModify;
                checkedDevices.remove(device);
            } else if ((numberOfCheckedDevices + numberOfDevicesAttemptingToModify) > 16) {
                autoUpdate = false;
                showMaxDevicesDialog();
            } else {
                numberOfCheckedDevices += numberOfDevicesAttemptingToModify;
                checkedDevices.add(device);
            }
        }
        // Rebuilds the rows so that check states and subtitles reflect the toggle. The rebuild is
        // skipped for disabled rows and when the cap blocked the addition.
        if (autoUpdate) {
            List<ListItem> newItems = getDummyItems();
            setItems(newItems);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.i(LOG_TAG, "onActivityCreated this [" + this + "]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        TextView emptyTextView = (TextView) emptyView;
        emptyTextView.setText(R.string.No_PlayFi_Devices_Found);

        return emptyView;
    }

    @Override
    protected void onRestoreState(Bundle inState, String field) {
        ArrayList<PlayFiDevice2> devices = new ArrayList<>();
        addDevicesFrom(inState.getSerializable(field), devices);
        allDevices = devices;

        checkedDevices = (ArrayList<PlayFiDevice2>) inState.getSerializable("checked_playfi_device_list");
        numberOfCheckedDevices = inState.getInt("number_of_checked_devices", 0);
        devicesInAnotherGroup = (HashMap<String, String>) inState.getSerializable("hash_of_devices_in_another_group");
        loaderInitialized = inState.getBoolean("loader_initialized");
        // Calling startLoader again with the same id lets initLoader reconnect to a loader that is
        // still running.
        if (loaderInitialized) {
            AppLog.i(LOG_TAG, "onRestoreDataSet - GROUP");
            startLoader();
        }

        final boolean pleaseWaitDialogShowing = inState.getBoolean("please_wait_dialog", false);
        final boolean maxDevicesDialogShowing = inState.getBoolean("max_device_dialog", false);
        final boolean updateRequiredDialogShowing = inState.getBoolean("update_required_dialog", false);
        final boolean editFailedDialogShowing = inState.getBoolean("edit_failed_dialog", false);
        final boolean groupWarningDialogShowing = inState.getBoolean("group_warning_dialog", false);
        // At most one dialog is rebuilt, picked in this order, so if several were showing only the
        // first one in the chain returns.
        if (pleaseWaitDialogShowing) {
            showPleaseWaitDialog();
        } else if (maxDevicesDialogShowing) {
            showMaxDevicesDialog();
        } else if (updateRequiredDialogShowing) {
            updateRequiredDevice = (PlayFiDevice2) inState.getSerializable("update_required_dialog_device");
            showUpdateRequiredDialog(updateRequiredDevice);
        } else if (editFailedDialogShowing) {
            showOperationFailedDialog();
        } else if (groupWarningDialogShowing) {
            showGroupWarningDialog();
        }
    }

    /**
     * Copies only PlayFiDevice2 elements. Anything else, including a null or non-list argument,
     * leaves the target list unchanged.
     */
    private void addDevicesFrom(Serializable devices, ArrayList<PlayFiDevice2> deviceList) {
        if (devices instanceof ArrayList) {
            List<?> objects = (ArrayList<?>) devices;
            for (int i = 0; i < objects.size(); i++) {
                Object obj = objects.get(i);
                if (obj instanceof PlayFiDevice2) {
                    deviceList.add((PlayFiDevice2) obj);
                }
            }
        }
    }

    @Override
    public void onStateChanged(ControllerEvent event, String macAddress, Zone zone) {
        // Only FOUND_DEVICES and NETWORK_HAS_CHANGED refresh the list, and all other events are
        // ignored. For example, with the last refresh at 10000 ms, an event at 14000 is dropped
        // and one at 15001 refreshes.
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED: {
                // only set items every 5s max when the event is FOUND_DEVICES or NETWORK_HAS_CHANGED
                if ((System.currentTimeMillis() - lastStateChangeTime) > 5000) {
                    lastStateChangeTime = System.currentTimeMillis();
                    AppLog.d(LOG_TAG, "stateChanged - " + event);
                    // getDummyItems needs a context and resources, so the refresh happens only
                    // while the fragment is attached. The timestamp is advanced even when it is
                    // not.
                    if ((getActivity() != null) && (isAdded())) {
                        List<ListItem> items = getDummyItems();
                        this.setItems(items);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        AppLog.d(LOG_TAG, "onLoadFinished called");

        dismissPleaseWaitDialog();
        loaderInitialized = false;
        getLoaderManager().destroyLoader(LOADER_ID);
        if (success) {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.spotify.spotify_pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.spotify.spotify_pop_tag", "SpotifyGroupsFragment");
            getBroadcastManager().sendBroadcast(intent);
        } else {
            showOperationFailedDialog();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.d(LOG_TAG, "onLoaderReset called");
    }

    /**
     * Returns true when any channel of the device has a property exactly equal to "1". A device
     * with no channel ids returns false; the parameter named group is a device.
     */
    private boolean hasSpotifyFlag(PlayFiDevice2 group) {
        boolean toReturn = false;
        List<String> channelIds = group.getChannelIds();

        for (String id : channelIds) {
            if (group.getChannelProperty(id).equals("1")) {
                toReturn = true;
                break;
            }
        }
        return toReturn;
    }

    /**
     * Runs the group negotiation on the loader's background thread and reports success as a
     * Boolean. Its inputs are fixed at construction.
     */
    private static class SpotifyGroupUpdateLoader extends ResultLoader<Boolean> {
        private final String groupName;
        private final ArrayList<PlayFiDevice2> devices;
        private final ServiceGroup groupToEdit;

        SpotifyGroupUpdateLoader(Context context, String name, ArrayList<PlayFiDevice2> devices, ServiceGroup group) {
            super(context);
            this.groupName = name;
            this.devices = devices;
            this.groupToEdit = group;
        }

        @Override
        public String getLogTag() {
            return "SpotifyGroupAsyncTaskLoader";
        }

        /**
         * When editing, set differences between the group's current devices and the chosen list
         * decide whether anything changed. Current {A,B} and chosen {B,A} give two empty sets and
         * succeed without contacting the controller. Chosen {A,C} gives remove {B} and add {C}, so
         * negotiateDevices is called with the full chosen list. Without a group, a new Spotify
         * group named groupName is negotiated. A DeviceException leaves success false.
         */
        @Override
        public Boolean loadInBackground() {
            AppLog.d("SpotifyGroupAsyncTaskLoader", "loadInBackground called");
            boolean success = false;
            if (groupToEdit != null) {
                LinkedHashSet<PlayFiDevice2> toRemove = new LinkedHashSet<>();
                toRemove.addAll(groupToEdit.getDevices());
                toRemove.removeAll(devices);
                LinkedHashSet<PlayFiDevice2> toAdd = new LinkedHashSet<>();
                toAdd.addAll(devices);
                toAdd.removeAll(groupToEdit.getDevices());
                if ((toRemove.size() == 0) && (toAdd.size() == 0)) {
                    // do nothing
                    success = true;
                } else {
                    try {
                        success = PlayFiController.getInstance().negotiateDevices(groupToEdit, devices, 30);
                    } catch (PlayFiDevice2.DeviceException deviceException) {
                        // success == false
                    }
                }
            } else {
                try {
                    success = PlayFiController.getInstance().negotiate(ServiceGroup.ServiceGroupType.SPOTIFY, groupName, devices, 30);
                } catch (PlayFiDevice2.DeviceException deviceException) {
                    // success == false
                }
            }
            return success;
        }
    }
}
