package com.solrovia.playfi.speaker.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.groups.loader.PlayFiGroupAsyncTaskLoader;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A child of {@link AbsDummyListFragment} which creates a list of all PlayFi devices in the user's current
 * network and allows selection of them. In addition to this, a button is displayed at the bottom of the
 * list which either saves or creates a new group using the devices that have been selected from the user.
 */
public class GroupSelectDeviceFragment extends AbsDummyListFragment implements PairingEventListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Integer> {

    /**
     * Shared by all instances and filled once; the true/false entry for each rule is passed with
     * every icon lookup in getDummyItems.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleFlags = new HashMap<>();

    static {
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * Broadcast manager obtained for the attached context
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * The group being edited - null if a new group is being created
     */
    DeviceGroup groupToEdit;

    /**
     * The instance of the {@link PlayFiController}
     */
    PlayFiController controller;

    /**
     * Max (16) devices are allowed in a group
     */
    int numberOfCheckedDevices;

    /**
     * ProgressDialog being displayed while a loader is running
     */
    private ProgressDialog pleaseWaitDialog;
    /**
     * List of devices being displayed to the user to check
     */
    private ArrayList<PlayFiDevice2> devices;
    /**
     * List of devices checked on by the user while in the process of editing or
     * creating a new group
     */
    private ArrayList<PlayFiDevice2> checkedDevices;
    /**
     * Name of the group being created or edited
     */
    private String groupName;
    /**
     * Timestamp of the last UI refresh.
     */
    private long lastUpdateTime;
    /**
     * AlertDialog created when a user wishes to exceed the allotted number of devices that can
     * be included in a group.
     */
    private androidx.appcompat.app.AlertDialog maxDevicesDialog;
    /**
     * AlertDialog created when the user attempts to create a group exceeding the allotted number of groups.
     */
    private androidx.appcompat.app.AlertDialog maximumGroupsDialog;
    /**
     * AlertDialog carrying a warning to a user when they attempt to create a group containing one or fewer
     * speakers.
     */
    private androidx.appcompat.app.AlertDialog groupWarningDialog;
    /**
     * Flag if the loader is already initialized
     */
    private boolean loaderInitialized;
    /**
     * Icon helper for delegating the creation of list item icons.
     */
    private SpeakerIconResolver iconHelper;
    /**
     * AlertDialog used when a user wishes to interact with a device that needs to be updated
     */
    private androidx.appcompat.app.AlertDialog updateRequiredDialog;
    /**
     * {@link PlayFiDevice2} needing an update when the user attempts to interact with it
     */
    private PlayFiDevice2 updateRequiredDevice;

    /**
     * Nulls the field after dismissing so a later save records no please-wait state for a dialog
     * that is gone.
     */
    private void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * Initializes the loader associated with this Fragment if it is not already
     * running
     */
    final void initLoader() {
        // Set before the loader starts so that saveInstanceState records it and restoreState
        // restarts the loader.
        loaderInitialized = true;
        getLoaderManager().initLoader(2001, null, this);
    }

    /**
     * Displays an alert dialog warning the user that it is generally not a good idea to use
     * fewer than two speakers in a grouping.
     */
    final void showGroupWarningDialog() {
        // Dismisses any earlier warning first so at most one is ever shown.
        if (groupWarningDialog != null) {
            groupWarningDialog.dismiss();
            groupWarningDialog = null;
        }
        final FragmentActivity context = getActivity();
        final AlertDialog.Builder dialogHelper = new AlertDialog.Builder(context);
        dialogHelper.setTitle(R.string.Are_you_sure);
        dialogHelper.setMessage(R.string.Groups_Usually_Have_Two_Or_More_Speakers);
        dialogHelper.setCancelable(true);
        dialogHelper.setOnCancelListener(new GroupWarningCancelListener(this));
        dialogHelper.setNegativeButton(R.string.No, null);
        dialogHelper.setPositiveButton(R.string.Yes, new GroupWarningYesListener(this));
        groupWarningDialog = dialogHelper.create();
        groupWarningDialog.show();
    }

    /**
     * Displays a dialog telling the user that the maximum number of groups has been reached.
     */
    final void showMaximumGroupsDialog() {
        //Instantiate a new AlertDialog for the user
        final FragmentActivity context = getActivity();
        final AlertDialog.Builder dialogHelper = new AlertDialog.Builder(context);
        dialogHelper.setIcon(R.drawable.warning_icon_yellow);
        dialogHelper.setTitle(R.string.Maximum_Groups);
        dialogHelper.setMessage(R.string.Maximum_Groups_Verbose);
        dialogHelper.setCancelable(false);
        dialogHelper.setOnDismissListener(new MaximumGroupsOkListener(this));
        dialogHelper.setPositiveButton(android.R.string.ok, null);
        maximumGroupsDialog = dialogHelper.create();
        maximumGroupsDialog.show();
    }

    /**
     * Builds and displays an AlertDialog which informs the user that they are attempting to
     * assign too many speakers to a group
     */
    private void showMaxDevicesDialog() {
        // Must match the limit checked in onListItemClick, so the message shows the real cap.
        int maxDevices = 16;
        final FragmentActivity context = getActivity();
        final AlertDialog.Builder dialogHelper = new AlertDialog.Builder(context);
        dialogHelper.setIcon(R.drawable.warning_icon_yellow);
        dialogHelper.setTitle(R.string.Max_Devices_in_Use);
        final Object[] args = {maxDevices};
        dialogHelper.setMessage(getString(R.string.Max_Devices_in_Use_Verbose, args));
        dialogHelper.setCancelable(true);
        dialogHelper.setPositiveButton(android.R.string.cancel, null);
        maxDevicesDialog = dialogHelper.create();
        maxDevicesDialog.show();
    }

    /**
     * Creates and displays a generic "Please Wait" dialog to let the user know that we are loading and
     * therefore, unable to respond to user interaction until the loading is complete
     */
    private void showPleaseWaitDialog() {
        // Dismisses any earlier dialog, so calling this twice (loader creation and state restore)
        // never stacks two spinners.
        dismissPleaseWaitDialog();
        final FragmentActivity context = getActivity();
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.Please_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot dismiss it; it goes away only when a load finishes or the view is torn
        // down.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new PleaseWaitKeyListener(this));
        pleaseWaitDialog = dialog;
        pleaseWaitDialog.show();
    }

    @Override
    public void onPause() {
        // Unregisters in step with the registration in Ea, so no device events call setItems while
        // the fragment is not in that state.
        super.onPause();

        // Remove this class as a listener for any alerts
        controller.removeAlert(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the controller alert callback to this class so that we get notified of new playfi devices
        controller.setAlertOptions(this);
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // Create a list to return
        List<ListItem> items = new ArrayList<>();

        // Get a list of all playfi devices
        devices = (ArrayList<PlayFiDevice2>) controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // With no device list this returns an empty list and the empty view is shown.
        if (devices != null) {
            // Turn the playfi devices into ListItem objects
            Context context = requireContext();
            int colorFlags = 0;
            for (PlayFiDevice2 device : devices) {

                ListItem tempListItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_CHECKBOX);

                // Colors cycle through the palette: with a palette of 4, the fifth colored device
                // wraps back to index 0.
                int iconColorId = SpeakerIconResolver.publicIconColorIds.get(colorFlags % SpeakerIconResolver.publicIconColorIds.size());
                AtomicBoolean colorSet = new AtomicBoolean(false);
                AtomicBoolean needSubText = new AtomicBoolean(false);
                StringBuilder subText = new StringBuilder();

                AtomicBoolean notColorforsubText = new AtomicBoolean(false);
                AtomicBoolean needNar = new AtomicBoolean(false);
                String subtitle = null;

                Drawable temp = iconHelper.getIconDrawable(device, iconColorId, colorSet, needSubText, subText, notColorforsubText, needNar, ruleFlags);
                // When no icon is produced, the subtitle stays null and no subtitle color is set.
                if (temp != null) {

                    // The color index moves on only when the icon consumed a color, so icons that
                    // don't use one leave no gaps in the cycle.
                    if (colorSet.get()) {
                        colorFlags++;
                    }

                    int subTextColor;
                    if (notColorforsubText.get()) {
                        if (needNar.get()) {
                            subTextColor = androidx.core.content.ContextCompat.getColor(context, android.R.color.holo_red_dark);
                        } else {
                            subTextColor = androidx.core.content.ContextCompat.getColor(context, android.R.color.black);
                        }
                    } else {
                        // Used only when the flag passed alongside it is true.
                        subTextColor = -666;
                    }
                    tempListItem.setSubtitleColor(!notColorforsubText.get(), subTextColor);

                    if (needSubText.get()) {
                        subtitle = subText.toString();
                    }
                }
                tempListItem.setTitle(device.getName());
                tempListItem.setSubtitle(subtitle);
                tempListItem.setCheckable(true);
                tempListItem.setIcon(temp);
                // Checked state comes from checkedDevices on each rebuild, so a refresh keeps the
                // user's selections.
                tempListItem.setChecked(checkedDevices.contains(device));
                tempListItem.setData(device);
                items.add(tempListItem);
            }
        }
        return items;
    }

    @Override
    protected CharSequence getSubtitle() {
        // Never null: onAttach turns a missing name into "".
        return groupName;
    }

    @Override
    public androidx.loader.content.Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.d(logTag, "onCreateLoader called");

        // The spinner is shown whenever a loader is created, including one restarted after a state
        // restore.
        showPleaseWaitDialog();
        final FragmentActivity context = getActivity();

        // A null groupToEdit makes this a new group rather than an edit of an existing one.
        return new PlayFiGroupAsyncTaskLoader(context, groupName, checkedDevices, groupToEdit);
    }

    @Override
    protected Drawable getNavigationIcon() {
        final Drawable groupsIconDrawable = ApplicationSingleton.combineArtDrawables(
                getResources(), ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_speaker_groups).mutate();
        final Drawable navDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(groupsIconDrawable);
        androidx.core.graphics.drawable.DrawableCompat.setTint(navDrawable, androidx.core.content.ContextCompat.getColor(requireContext(),
                R.color.modular_menu_icon_color));
        return navDrawable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each dialog field is nulled after dismissal, so saveInstanceState skips its key and
        // restore defaults to not showing it.
        if (maxDevicesDialog != null) {
            maxDevicesDialog.dismiss();
            maxDevicesDialog = null;
        }
        if (maximumGroupsDialog != null) {
            maximumGroupsDialog.dismiss();
            maximumGroupsDialog = null;
        }
        if (groupWarningDialog != null) {
            groupWarningDialog.dismiss();
            groupWarningDialog = null;
        }
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }
    }

    @Override
    protected void saveInstanceState(Bundle outState, String key) {

        // Save the device list
        outState.putSerializable(key, devices);

        // Save the checked devices
        ArrayList<PlayFiDevice2> checkedDevices = this.checkedDevices;
        // Saved alongside the count because the count is in speakers, not devices, and cannot be
        // rebuilt from the list size.
        outState.putSerializable("checked_playfi_device_list", checkedDevices);

        // Save value of number of devices checked
        outState.putInt("number_of_checked_devices", numberOfCheckedDevices);

        // Save loader initialized flag
        outState.putBoolean("loader_initialized", loaderInitialized);

        // Save please wait state
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        // Dialog states
        if (maxDevicesDialog != null) {
            outState.putBoolean("max_device_dialog", maxDevicesDialog.isShowing());
        }
        if (maximumGroupsDialog != null) {
            outState.putBoolean("maximum_groups_dialog", maximumGroupsDialog.isShowing());
        }
        if (groupWarningDialog != null) {
            outState.putBoolean("group_warning_dialog", groupWarningDialog.isShowing());
        }

        // The device is saved only with the dialog, since restoring the dialog needs the device it
        // was about the.
        if (updateRequiredDialog != null) {
            outState.putBoolean("update_required_dialog", updateRequiredDialog.isShowing());
            outState.putSerializable("update_required_dialog_device", updateRequiredDevice);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        controller = PlayFiController.getInstance();
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        //The list of devices checked for the group
        checkedDevices = new ArrayList<>();
        //The current number of devices added to this group
        numberOfCheckedDevices = 0;

        loaderInitialized = false;

        // Both arguments are optional; without them this starts as an unnamed new group.
        Bundle args = getArguments();
        if (args != null) {
            groupName = args.getString("com.solrovia.playfi.speaker.playfi_group_name_string_arg");
            groupToEdit = (DeviceGroup) args.getSerializable("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg");
        }
        // An empty string keeps the subtitle and the saved-group toast format from getting a null
        // name.
        if (groupName == null) {
            groupName = "";
        }
        if (groupToEdit != null) {
            for (PlayFiDevice2 device : groupToEdit.getDevices()) {
                // The count is in speakers, not devices: a device with 2 speakers adds 2 toward
                // the limit of 16.
                numberOfCheckedDevices += device.getSpeakers().size();
                checkedDevices.add(device);
            }
        }
        AppLog.d(logTag, "onAttach - mGroupName: " + groupName + ", mGroupToEdit: " + groupToEdit);
    }

    @Override
    protected View onCreateView(final Context context, ViewGroup container, Bundle savedInstanceState) {
        // Must exist before the parent builds the list, since getDummyItems uses it for every row.
        iconHelper = new SpeakerIconResolver(context);
        //Inflate the view for the parent
        View v = super.onCreateView(context, container, savedInstanceState);
        //Set the text of the button to "Done"
        Button b = v.findViewById(R.id.button1);
        b.setText(R.string.Done);
        //Set the on click listener of the Done button
        b.setOnClickListener(new DoneClickListener(this));
        return v;
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {

        PlayFiDevice2 tempDevice = (PlayFiDevice2) item.getData();
        // A device counts as all of its speakers toward the group limit.
        final int numberOfDevicesAttemptingToModify = tempDevice.getSpeakers().size();

        AppLog.d(logTag, "mNumberOfCheckedDevices: " + numberOfCheckedDevices
                + ", numberOfDevicesAttemptingToModify: " + numberOfDevicesAttemptingToModify);
        // Devices needing a mandatory update cannot be checked or unchecked; the user only gets
        // the update dialog.
        if (ApplicationSingleton.needsMandatoryUpdate(tempDevice)) {
            showUpdateRequiredDialog(tempDevice);
        } else {
            if (checkedDevices.contains(tempDevice)) {
                numberOfCheckedDevices -= numberOfDevicesAttemptingToModify;
                checkedDevices.remove(tempDevice);
            } else {
                // Example: 14 checked speakers plus a 2-speaker device gives 16 and is allowed; 15
                // plus 2 gives 17 and is refused.
                if ((numberOfCheckedDevices + numberOfDevicesAttemptingToModify) <= 16) {
                    numberOfCheckedDevices += numberOfDevicesAttemptingToModify;
                    checkedDevices.add(tempDevice);
                } else {
                    showMaxDevicesDialog();
                    // Returns without refreshing because nothing changed.
                    return;
                }
            }
        }
        setItems(getDummyItems());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.log(logTag, "onActivityCreated this [" + this + "]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_PlayFi_Devices_Found);
        return emptyView;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {

        final ArrayList<PlayFiDevice2> newDevices = new ArrayList<>();
        // Only PlayFiDevice2 elements are kept; a missing or non-list value yields an empty list.
        collectDevices(savedInstanceState.getSerializable(key), newDevices);
        devices = newDevices;

        checkedDevices = (ArrayList<PlayFiDevice2>) savedInstanceState.getSerializable("checked_playfi_device_list");

        numberOfCheckedDevices = savedInstanceState.getInt("number_of_checked_devices", 0);

        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        if (loaderInitialized) {
            AppLog.log(logTag, "onRestoreDataSet - GROUP");
            // Restarts the loader that was running when state was saved.
            initLoader();
        }

        boolean suppressCallback = savedInstanceState.getBoolean("please_wait_dialog", false);
        // Dialog states
        final boolean maxDevicesReachedDialog = savedInstanceState.getBoolean("max_device_dialog", false);
        final boolean maximumGroupsDialog = savedInstanceState.getBoolean("maximum_groups_dialog", false);
        final boolean groupWarningDialog = savedInstanceState.getBoolean("group_warning_dialog", false);

        final boolean updateRequired = savedInstanceState.getBoolean("update_required_dialog", false);
        updateRequiredDevice = (PlayFiDevice2) savedInstanceState.getSerializable("update_required_dialog_device");

        // Only one dialog is restored, chosen in this order of priority: please wait, max devices,
        // max groups, group warning, update required.
        if (suppressCallback) {
            // Show please wait
            showPleaseWaitDialog();
        } else if (maxDevicesReachedDialog) {
            showMaxDevicesDialog();
        } else if (maximumGroupsDialog) {
            showMaximumGroupsDialog();
        } else if (groupWarningDialog) {
            showGroupWarningDialog();
        } else if (updateRequired) {
            // The update dialog needs the device it was about, so it is skipped if none was saved.
            if (updateRequiredDevice != null) {
                showUpdateRequiredDialog(updateRequiredDevice);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void collectDevices(final Serializable savedInstanceState, final ArrayList<PlayFiDevice2> list) {
        if (savedInstanceState instanceof ArrayList) {
            for (int i = 0; i < ((ArrayList<?>) savedInstanceState).size(); i++) {
                Object item = ((ArrayList<?>) savedInstanceState).get(i);
                if (item instanceof PlayFiDevice2) {
                    list.add((PlayFiDevice2) item);
                }
            }
        }
    }

    @Override
    public void onStateChanged(ControllerEvent event, String deviceUdid, Zone zone) {

        switch (event) {
            // Refresh the list when devices are found or the network changes
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES: {
                // Throttle this function for every 5 secs
                if (System.currentTimeMillis() - lastUpdateTime > 5000) {
                    lastUpdateTime = System.currentTimeMillis();
                    setItems(getDummyItems());
                }
                break;
            }
        }
    }

    private void showUpdateRequiredDialog(PlayFiDevice2 device) {

        // Kept so that saveInstanceState can store the device if the dialog is still showing.
        updateRequiredDevice = device;

        // Display the update required alert
        final FragmentActivity context = getActivity();
        // Dismisses any earlier update dialog so only one is showing.
        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }

        updateRequiredDialog = ApplicationSingleton.getInstance().buildMandatoryUpdateDialog(context, new UpdateRequiredListener(this, context, device), null);
        updateRequiredDialog.show();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Integer> loader, Integer resultCode) {
        AppLog.d(logTag, "onLoadFinished called");
        dismissPleaseWaitDialog();
        final String message;
        //depending on the result code returned alter the message on the toast
        if (resultCode == 0) {
            message = String.format(getString(R.string.Group_has_been_saved), groupName);
        } else if (resultCode == 4) {
            message = getString(R.string.WiFi_is_Off);
        } else if (resultCode == 2) {
            message = getString(R.string.Groups_Maximum_Verbose);
        } else {
            message = getString(R.string.Group_Not_Created);
        }
        //present toast with the generated message
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();

        //go back to the group fragment(PlayFiGroupsFragment)
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        i.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "PlayFiGroupsFragment");
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Integer> loader) {
        AppLog.d(logTag, "onLoaderReset called");
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected String getFragmentTag() {
        return "PlayFiGroupSelectDeviceFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected boolean hasFooterButton() {
        return true;
    }

}
