/*
 * Lists a speaker's preset slots and, in send mode, saves a chosen preset into one of them.
 * getDummyItems builds numbered rows for the physical slots from the model's channel count and,
 * when the feature is enabled, rows for virtual presets, which use negative slot numbers. In send
 * mode a row click sets selectedSlot, and then prepareTransfer checks permissions and asks for
 * sign-in. A background check broadcasts its result on an action this fragment registered for, and
 * SavePresetTask writes the preset to the device. The dialog fields and selectedSlot are state
 * shared between these steps, and the visible dialog is saved and restored across recreation.
 */
package com.solrovia.playfi.preset.hardware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.m.presetinfo.PresetModelRegistry;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.viewmodel.HardwarePresetViewModel;
import com.solrovia.playfi.presets.viewmodel.PlaybackSession;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The list content comes from getDummyItems, which refreshListItems passes to setListItems; clicks
 * arrive in onListItemClick.
 */
public class HardwarePresetSelectFragment extends AbsDummyListFragment {

    //****************************************************************************************
    //**Data Members
    //****************************************************************************************
    /**
     * The device whose presets are shown, passed in via the arguments bundle.
     */
    PlayFiDevice2 device;

    /**
     * True when the fragment picks a destination slot for presetData; false when it only browses
     * the device's presets and opens a filled slot's settings.
     */
    private boolean sendMode;
    /**
     * Tag passed back when the fragment closes itself because no device was supplied; it defaults
     * to "preset.ui.HardwarePresetFragment".
     */
    private String returnFragmentTag;
    /**
     * -1 means the whole device; any other value indexes device.getDeviceIds() to choose one
     * member of a stereo pair.
     */
    private int deviceIndex;
    /**
     * The preset being sent; in send mode its source name picks the service and its service id is
     * used for sign-in.
     */
    Preset presetData;
    /**
     * Entries with a slot of 0 or more are matched against physical rows; entries with a negative
     * slot are listed as virtual presets.
     */
    List<HardwarePresetData> presetList;

    /**
     * Positive numbers of the virtual slots already listed, so -3 stored in a preset adds 3;
     * findFreePresetSlot skips these.
     */
    private Set<Integer> usedSlots;
    /**
     * Destination slot for the next save: the row's number for a physical slot, or a negative
     * number for a virtual one. SavePresetTask reads it when it runs.
     */
    private int selectedSlot;

    /**
     * Chosen by source in prepareTransfer and then used by the sign-in calls and
     * savePresetToDevice; it stays null until a transfer starts.
     */
    HardwarePresetService presetService;
    /**
     * Shared by the overwrite, log-in-needed and unable-to-log-in dialogs, so onSaveDataSet stores
     * one name whichever dialog set it last.
     */
    private String serviceName;
    private String dialogTitle;
    private String dialogMessage;
    /**
     * Each dialog field is non-null from its show method until onDestroyView or its own re-show;
     * onSaveDataSet records whether it is showing.
     */
    private ProgressDialog pleaseWaitDialog;
    private AlertDialog unsupportedServiceDialog;
    private AlertDialog overwriteDialog;
    private AlertDialog saveFailDialog;
    private AlertDialog unableToLogInDialog;
    private AlertDialog logInNeededDialog;

    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    private RuntimePermissionsHelper runtimePermissionHelper;

    // Intents received while the fragment is not resumed are kept until onResume.
    ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * Set in onResume and cleared in onPause so code outside the lifecycle methods can tell
     * whether broadcasts may be handled now or must wait in pendingIntents.
     */
    boolean isResumed;

    // get the shift factor for models with grid placeholder
    private int slotOffset = 0;

    /**
     * One listener instance is handed to each RuntimePermissionsHelper that
     * setupRuntimePermissions creates.
     */
    private PermissionCallbacks permissionListener = new PermissionCallbackImpl(this);

    //****************************************************************************************
    //**Fragment Lifecycle Overrides(and other hooks)
    //****************************************************************************************
    @Override
    public void onAttach(Context context) {
        // The broadcast manager must be set before the missing-device check, because
        // popBackToReturnFragment sends through it.
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        device = null;
        Bundle args = getArguments();
        // With no arguments every field keeps its Java default, so deviceIndex is 0 rather than -1
        // and device stays null.
        if (args != null) {
            device = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
            presetData = (Preset) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
            returnFragmentTag = args.getString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
            deviceIndex = args.getInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
            sendMode = args.getBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
            presetList = (List<HardwarePresetData>) args.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list");

        }
        AppLog.debug(TAG, "onAttach - mDevice: " + device);
        // A missing device shows a toast and asks, by broadcast, to pop back to returnFragmentTag;
        // the rest of onAttach still runs.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popBackToReturnFragment();
        }
        // The set is created fresh on each attach and only grows while getDummyItems runs.
        usedSlots = new HashSet<>();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);

        // Both actions are answers to this fragment's own requests: the first is broadcast by
        // SignInCheckTask, the second is the result action passed to launchSignIn in startSignIn.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_action");
        filter.addAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");

        broadcastReceiver = new SignInResultReceiver(this);
        getLocalBroadcastManager().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the receiver that onCreate registered.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
        // Each dialog is dismissed and its field nulled, so a later show method builds a new
        // dialog against the current activity.
        if (pleaseWaitDialog != null){
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        if (unsupportedServiceDialog != null) {
            unsupportedServiceDialog.dismiss();
            unsupportedServiceDialog = null;
        }
        if (overwriteDialog != null) {
            overwriteDialog.dismiss();
            overwriteDialog = null;
        }
        if (saveFailDialog != null) {
            saveFailDialog.dismiss();
            saveFailDialog = null;
        }
        if (unableToLogInDialog != null) {
            unableToLogInDialog.dismiss();
            unableToLogInDialog = null;
        }
        if (logInNeededDialog != null) {
            logInNeededDialog.dismiss();
            logInNeededDialog = null;
        }
        // The helper is kept and only its rationale is dismissed; onSaveDataSet can still save its
        // state.
        if (null != runtimePermissionHelper) {
            runtimePermissionHelper.dismissRationale();
        }
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so that nothing broadcast during the pause is handled as if
        // resumed.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // Process pending intents...
        for (Intent intent : pendingIntents) {
            AppLog.debug(TAG, "onResume() - Process pending intent [" + intent + "]");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
        // Cleared after the loop, which sends each kept intent once.
        pendingIntents.clear();
    }

    @Override
    protected String getFragmentTag() {
        return "HardwarePresetSelectFragment";
    }

    @Override
    protected void onSaveDataSet(Bundle outState, String versionTag) {
        AppLog.debug(TAG, "onSaveDataSet " + this);

        super.onSaveDataSet(outState, versionTag);

        // Only dialogs that have been created write keys; missing keys read back as false or "" in
        // onRestoreDataSet.
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        if (unsupportedServiceDialog != null) {
            // Title and message are saved as well, because this dialog is rebuilt from the strings
            // passed to it rather than from fixed resources.
            outState.putBoolean("unsupported_service_dialog", unsupportedServiceDialog.isShowing());
            outState.putString("dialog_title", dialogTitle);
            outState.putString("dialog_message", dialogMessage);
        }
        if (overwriteDialog != null) {
            outState.putBoolean("preset_over_write_dialog", overwriteDialog.isShowing());
            // All four name-based dialogs write the same key, so the last one written wins.
            outState.putString("music_service_name", serviceName);
        }
        if (saveFailDialog != null) {
            outState.putBoolean("preset_save_fail_dialog", saveFailDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (unableToLogInDialog != null) {
            outState.putBoolean("unable_to_log_in_dialog", unableToLogInDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (logInNeededDialog != null) {
            outState.putBoolean("log_in_needed_dialog", logInNeededDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (null != runtimePermissionHelper) {
            // This flag tells onRestoreDataSet to rebuild a helper before restoring its state into
            // it.
            outState.putBoolean("runtime_permission_helper_exists", true);
            runtimePermissionHelper.saveState(outState);
        }
    }

    @Override
    protected void onRestoreDataSet(Bundle savedInstanceState, String versionTag) {
        AppLog.debug(TAG, "onRestoreDataSet " + this
                + ", savedInstanceState: " + savedInstanceState);

        super.onRestoreDataSet(savedInstanceState, versionTag);

        // The local names shadow the fields; they hold only the saved values read here.
        final String serviceName = savedInstanceState.getString("music_service_name", "");
        final String title = savedInstanceState.getString("dialog_title", "");
        final String message = savedInstanceState.getString("dialog_message", "");
        boolean pleaseWaitDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean unsupportedServiceDialog = savedInstanceState.getBoolean("unsupported_service_dialog", false);
        boolean overwriteDialog = savedInstanceState.getBoolean("preset_over_write_dialog", false);
        boolean saveFailDialog = savedInstanceState.getBoolean("preset_save_fail_dialog", false);
        boolean unableToLogInDialog = savedInstanceState.getBoolean("unable_to_log_in_dialog", false);
        boolean logInNeededDialog = savedInstanceState.getBoolean("log_in_needed_dialog", false);

        // At most one dialog is shown again, chosen in this order. For example, if both
        // please_wait_dialog and preset_save_fail_dialog are true, only the wait dialog returns.
        if (pleaseWaitDialog) {
            showPleaseWaitDialog();

        } else if (unsupportedServiceDialog) {
            showUnsupportedServiceDialog(title, message);

        } else if (overwriteDialog) {
            showOverwriteDialog(serviceName);

        } else if (saveFailDialog) {
            showSaveFailedDialog();

        } else if (unableToLogInDialog) {
            showUnableToLogInDialog(serviceName);
        }else if (logInNeededDialog) {
            showLogInNeededDialog(serviceName);
        }

        // The helper is rebuilt from the current playback's permissions and only then given its
        // saved state; with no playback or no permissions nothing is restored.
        if (savedInstanceState.getBoolean("runtime_permission_helper_exists", false)) {
            // The cast expects the view model created from getViewModelClass to also be a
            // PlaybackSession.
            PlaybackSession playbackSession = (PlaybackSession) viewModel;
            PresetPlayback playback = playbackSession.getPlayback();
            if (null != playback) {
                String[] permissions = playback.getPermissions();
                if (null != permissions) {
                    setupRuntimePermissions(permissions);
                    runtimePermissionHelper.restoreState(savedInstanceState);
                }
            }
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {

        return HardwarePresetViewModel.class;
    }

    //****************************************************************************************
    //region AbsDummyListFragment
    //****************************************************************************************
    @Override
    protected CharSequence getTitle() {

        // With an index the title names that member of the pair; otherwise it names the whole
        // device, and with no device a generic heading is used.
        if (null != device) {
            if (deviceIndex != -1) {
                List<String> uuids = device.getDeviceIds();
                return device.getNameFor(uuids.get(deviceIndex));
            } else {
                return device.getFriendlyName();
            }
        } else {
            return getResources().getString(R.string.Hardware_Presets);
        }
    }

    @Override
    protected Drawable getIcon() {
        // The back arrow comes from the theme attribute and is combined with the presets icon.
        Drawable menuIcon = ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_presets);

        // mutate() gives the drawable its own state, so the tint does not change other users of
        // the same resource.
        Drawable wrapDrawable = DrawableCompat.wrap(menuIcon.mutate());
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return wrapDrawable;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent; the base class is left to attach the returned view.
        View view = inflater.inflate(R.layout.generic_emptyview_icon_text, null, false);

        TextView titleText = (TextView) view.findViewById(butterknife.R.id.text);
        titleText.setText(getEmptyMessage());
        ImageView icon = (ImageView) view.findViewById(butterknife.R.id.icon);
        icon.setImageResource(getEmptyIconResource());
        return view;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {
        // Header rows carry no data, so clicks on them fall through the null check.
        HardwarePresetData data = (HardwarePresetData) listItem.getData();
        if (data != null) {
            if (sendMode) {
                // Type 1 is an occupied slot: the user is asked to confirm overwriting it, using
                // the display name of the service behind presetData's source.
                if (data.getType() == 1) {
                    selectedSlot = data.getSlot();
                    ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(PlaybackSource.fromName(presetData.getSourceName()));
                    if (serviceType != null) {
                        SpeakerInfo speakerInfo = ApplicationSingleton.getInstance().buildServiceInfo(serviceType);
                        showOverwriteDialog(speakerInfo.getDisplayName());
                    } else {
                        showSaveFailedDialog();
                    }
                } else if (data.getType() == 0) {
                    // Position counts the physical header row at 0 when it is shown (the virtual
                    // presets are enabled), so row i sits at position i+1; without the header it
                    // sits at i. Either way the slot is the row's circle number i+1 - slotOffset.
                    // For example, on a shifted model the row at position 4 below the header is
                    // slot 3.
                    selectedSlot = position + (HardwarePresetUtils.isFeatureEnabled() ? 0 : 1) - slotOffset;
                    prepareTransfer();
                } else {
                    selectedSlot = findFreePresetSlot();
                    prepareTransfer();
                }
            } else {
                // Outside send mode only occupied slots react; the broadcast asks for the settings
                // screen for this preset and names this fragment as the place to return to.
                if (data.getType() == 1) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_setting_fragment");
                    // Mark which player you want to communicate with (for multi-room speakers)
                    intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
                    intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", data);
                    intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetSelectFragment");
                    intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", deviceIndex);

                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();
        // The physical section needs a device, a non-empty preset list and a capable model;
        // otherwise only the virtual section below can produce rows.
        if (device != null && presetList != null && presetList.size() > 0 && HardwarePresetUtils.isPresetCapable(device, deviceIndex)) {
            // The "physical" header is added only with the feature on, which is why
            // onListItemClick adds 0 instead of 1 to the position when it is on.
            if (HardwarePresetUtils.isFeatureEnabled()) {

                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
                header.setEnabled(false);
                header.setTitle(getString(R.string.Hardware_Presets_Physical).toUpperCase(Locale.getDefault()));
                items.add(header);
            }

            // Some models have one extra grid placeholder, so their rows start at slot 0 rather
            // than 1. Row i shows slot i+1-slotOffset: for a shifted model i=0 shows 0 and i=3
            // shows 3; otherwise i=0 shows 1. The lookup key is the upper-cased model from
            // getDeviceDisplayName.
            slotOffset = PresetModelRegistry.specialModels.contains(getDeviceDisplayName(device, deviceIndex)) ? 1 : 0;
            // The row count is the model's channel count, looked up by the upper-cased model name.
            // For example, a count of 6 gives circles 1 to 6, or 0 to 5 on a shifted model.
            for (int i = 0; i < PresetModelRegistry.channelCounts.get(getDeviceDisplayName(device, deviceIndex)); i++) {
                boolean set = true;
                // Every preset is checked against this row's slot number, so two presets with the
                // same slot produce two rows under one number.
                for (int j = 0; j < presetList.size(); j++) {
                    HardwarePresetData data = presetList.get(j);
                    if (i+1- slotOffset == data.getSlot()) {
                        set = false;
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT);
                        item.setIcon(getCircleBackground());
                        item.setCircleNumber(String.valueOf(i+1- slotOffset));
                        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(PlaybackSource.fromName(data.getSourceName()));
                        if (serviceType != null) {
                            SpeakerInfo speakerInfo = ApplicationSingleton.getInstance().buildServiceInfo(serviceType);
                            // An empty description shows the error texts; with no service type for
                            // the source the row keeps no title or subtitle at all.
                            if (data.getDescriptionHtml().isEmpty()) {
                                item.setTitle(getString(R.string.Hardware_Presets_Error));
                                item.setSubtitle(getString(R.string.Hardware_Presets_Error_Verbose));
                            } else {
                                item.setTitle(Html.fromHtml(data.getDescriptionHtml()));
                                item.setSubtitle(speakerInfo.getDisplayName());
                            }
                        }
                        // The preset itself is the row data, so a click on this row sees the
                        // preset's own type and slot.
                        item.setData(data);
                        item.setClickable(true);
                        items.add(item);
                    }
                }
                // No preset matched this number, so an empty-slot row is added whose data object
                // is built from 0.
                if (set) {
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT);
                    item.setIcon(getCircleBackground());
                    item.setCircleNumber(String.valueOf(i+1-slotOffset));
                    item.setTitle(getString(R.string.Hardware_Presets_Empty_Slot));
                    item.setSubtitle(getString(R.string.Hardware_Presets_Empty_Slot_Verbose));
                    item.setData(new HardwarePresetData(0));
                    item.setClickable(true);
                    items.add(item);
                }
            }
        }
        // The virtual section shows up in both modes while the feature is on; in send mode its
        // header always appears, even with no presets.
        if (HardwarePresetUtils.isFeatureEnabled()) {
            boolean header = false;
            // Send mode adds the row for a new virtual preset; its data object is built from -1
            // and leads to findFreePresetSlot on click.
            if (sendMode) {

                ListItem h = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
                h.setEnabled(false);
                h.setTitle(getString(R.string.Hardware_Presets_Virtual).toUpperCase(Locale.getDefault()));
                items.add(h);
                header = true;

                ListItem newVirtualPreset = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
                newVirtualPreset.setTitle(getString(R.string.Hardware_Presets_New_Virtual).toUpperCase(Locale.getDefault()));
                newVirtualPreset.setIconResource(R.drawable.ic_settings_add_device);
                newVirtualPreset.setData(new HardwarePresetData(-1));
                items.add(newVirtualPreset);

            }
            // Outside send mode the header is added only when there are presets to list under it.
            if (presetList != null && presetList.size() > 0) {
                if (!header) {
                    ListItem h = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
                    h.setEnabled(false);
                    h.setTitle(getString(R.string.Hardware_Presets_Virtual).toUpperCase(Locale.getDefault()));
                    items.add(h);
                }

                for (int i = 0; i < presetList.size(); i++) {
                    HardwarePresetData data = presetList.get(i);
                    // Only negative slots are virtual: a slot of -3 passes because -3 * -1 = 3 >
                    // 0, while 0 and positive slots are skipped.
                    if ((data.getSlot() * -1) > 0) {
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(PlaybackSource.fromName(data.getSourceName()));
                        if (serviceType != null) {
                            SpeakerInfo speakerInfo = ApplicationSingleton.getInstance().buildServiceInfo(serviceType);
                            item.setTitle(data.getDescriptionHtml());
                            item.setSubtitle(speakerInfo.getDisplayName());
                        }
                        item.setData(data);
                        item.setClickable(true);
                        items.add(item);
                        // Recorded as a positive number so findFreePresetSlot can test 1 to 20
                        // directly.
                        usedSlots.add(data.getSlot() * -1);
                    }
                }
            }
        }

        return items;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_refresh_menu, menu);
    }

    //****************************************************************************************
    //endregion
    //****************************************************************************************

    //****************************************************************************************
    //region Click Handlers
    //****************************************************************************************


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the presets from the device rather than rebuilding rows from the current
        // list.
        if (item.getItemId() == R.id.action_refresh) {
            loadPresets();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //****************************************************************************************
    //**General Methods
    //****************************************************************************************
    // Returns the first unused virtual slot (1..20) as a negative number.
    private int findFreePresetSlot() {
        int i;
        // The loop stops at the first number not in usedSlots. With slots 1 and 2 used it stops at
        // 3 and returns -3; with 1 to 20 all used it stops at 21 and returns -21.
        for (i = 1; i <= 20 && usedSlots.contains(i); i++) {
        }
        return i * -1;
    }

    private void setupRuntimePermissions(String[] permissions) {
        // A new helper replaces any earlier one, so the helper's state matches the last permission
        // set requested.
        runtimePermissionHelper = new RuntimePermissionsHelper(this, permissions, permissionListener, false, "com.solrovia.playfi.hardware.ui.HardwarePresetSelectFragment");
    }

    private void popBackToReturnFragment() {
        Intent intent = new Intent();
        // Another component listening on this action is expected to pop the back stack to
        // returnFragmentTag.
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        broadcastManager.sendBroadcast(intent);
    }

    private int getEmptyIconResource() {
        return R.drawable.presets_illustration;
    }

    /**
     * A member's own model is used only for a stereo pair with exactly two ids and a chosen index.
     * Otherwise the device's model is used, as HardwarePresetUtils.isPresetSupported reads it. The
     * result is upper-cased with the default locale and serves as the layout lookup key.
     */
    private String getDeviceDisplayName(PlayFiDevice2 device, int deviceIndex) {
        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            List<String> uuids = device.getDeviceIds();
            if (uuids.size() == 2 && deviceIndex != -1) {
                return device.getModelForDevice(uuids.get(deviceIndex)).toUpperCase(Locale.getDefault());
            } else {
                return device.getModel().toUpperCase(Locale.getDefault());
            }
        } else {
            return device.getModel().toUpperCase(Locale.getDefault());
        }
    }

    private String getEmptyMessage() {
        if (device != null) {
            // With the feature on, a device without physical preset support gets the
            // virtual-button message instead.
            if (HardwarePresetUtils.isFeatureEnabled()) {
                if (HardwarePresetUtils.isPresetCapable(device, deviceIndex)) {
                    return getPhysicalButtonEmptyMessage();
                } else {
                    return getVirtualButtonEmptyMessage();
                }
            } else {
                return getPhysicalButtonEmptyMessage();
            }
        }
        // Returned when there is no device, so the empty view shows no text.
        return "";
    }

    private String getPhysicalButtonEmptyMessage() {
        if (device != null) {
            if (HardwarePresetUtils.isFeatureEnabled()) {
                if (deviceIndex != -1) {
                    return getString(R.string.Hardware_Presets_Empty_Message_In_Physical_Button, device.getNameFor(device.getDeviceIds().get(deviceIndex)));
                } else {
                    return getString(R.string.Hardware_Presets_Empty_Message_In_Physical_Button, device.getFriendlyName());
                }
            } else  {
                return getString(R.string.Hardware_Presets_Empty_Message_In_Physical_Button, device.getFriendlyName());
            }
        }
        return "";
    }

    private String getVirtualButtonEmptyMessage() {
        if (device != null) {
            if (deviceIndex != -1) {
                return getString(R.string.Hardware_Presets_Empty_Message_In_Virtual_Button, device.getNameFor(device.getDeviceIds().get(deviceIndex)));
            } else {
                return getString(R.string.Hardware_Presets_Empty_Message_In_Virtual_Button, device.getFriendlyName());
            }
        }
        return "";
    }

    private Drawable getCircleBackground() {
        Drawable circleBackground;

        circleBackground = ContextCompat.getDrawable(requireContext(), R.drawable.circle_shape);

        return circleBackground;
    }

    private void loadPresets() {
        if (device != null) {
            String deviceId;
            // A member's own id is used only for a two-device stereo pair with an index chosen;
            // the same rule picks the id in savePresetToDevice.
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getDeviceIds().size() == 2 && deviceIndex != -1) {
                List<String> uuids = device.getDeviceIds();
                deviceId = uuids.get(deviceIndex);
            } else {
                deviceId = device.getId();
            }
            // An empty id stops the load, so the list keeps its current rows.
            if (deviceId.equals("")){
                return;
            }
            ((HardwarePresetViewModel) viewModel).getPresets(deviceId).observe(this, new PresetListObserver(this));
        }
    }

    /**
     * Static, so it keeps only the objects passed in and never the fragment; its result reaches
     * the fragment only through the broadcast.
     */
    private static class SignInCheckTask extends BackgroundTask<Void, Void, HardwarePresetService.SignInCheckResult> {

        private final PlayFiDevice2 device;
        private final Preset presetData;
        private final LocalBroadcastManager broadcastManager;
        private final HardwarePresetService presetService;

        SignInCheckTask(LocalBroadcastManager broadcastManager, HardwarePresetService presetService, PlayFiDevice2 device, Preset presetData) {
            this.broadcastManager = broadcastManager;
            this.presetService = presetService;
            this.device = device;
            this.presetData = presetData;
        }

        @Override
        protected HardwarePresetService.SignInCheckResult doInBackground(Void... params) {
            // Runs off the main thread; the device and the preset's service id together identify
            // which account to check.
            return presetService.checkSignIn(device, presetData.getServiceId());
        }

        @Override
        protected void onPostExecute(HardwarePresetService.SignInCheckResult result) {
            super.onPostExecute(result);
            Intent intent = new Intent();
            // Matches the first action in onCreate's filter, so the fragment's receiver gets the
            // result, or it is kept for onResume if the fragment is paused.
            intent.setAction("com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_action");
            intent.putExtra("com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_extra", result);
            broadcastManager.sendBroadcast(intent);
        }
    }

    final void startSignInCheck(boolean signInStarted) {
        // Nothing happens unless the service reported that sign-in started; the wait dialog is
        // shown before the check begins.
        if (!signInStarted) {
            return;
        }
        showPleaseWaitDialog();

        if (presetService != null && device != null) {
            // If the service or device is missing, the wait dialog stays up with no task to hide
            // it.
            new SignInCheckTask(broadcastManager, presetService, device, presetData).execute();
        }
    }

    final void startSignIn(){
        Activity activity = getActivity();
        if (null != presetService && null != device) {
            // The action and the two extra names tell the sign-in flow how to report back; the
            // action is the second one in onCreate's filter.
            presetService.launchSignIn(activity.getApplicationContext(), device, presetData.getServiceId(),
                    "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action",
                    "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result",
                    "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username");
        }
    }

    final void prepareTransfer() {
        PlaybackSource audioSource = PlaybackSource.fromName(presetData.getSourceName());
        // Local media cannot be stored as a device preset, so the user gets the
        // unsupported-service dialog and no service is chosen.
        if (audioSource == PlaybackSource.LOCAL_MEDIA) {
            showUnsupportedServiceDialog(getString(R.string.Unsupported_Service),
                    getString(R.string.Unsupported_Service_Verbose));
        } else if (audioSource != null) {
            presetService = HardwarePresetUtils.getPresetService(audioSource);
            if (presetService != null) {
                boolean signInStarted = false;
                String[] permissions = presetService.getRequiredPermissions();
                // With required permissions, sign-in is requested only once checkPermissions
                // returns true; otherwise signInStarted stays false and startSignInCheck returns
                // at once.
                if (permissions != null) {
                    setupRuntimePermissions(permissions);
                    if (runtimePermissionHelper.checkPermissions(R.string.Permission_Required)
                            && device != null) {
                        signInStarted = presetService.requestSignIn(requireContext(), device, presetData);
                    }
                } else if (device != null) {
                    signInStarted = presetService.requestSignIn(requireContext(), device, presetData);
                }
                // The result of requestSignIn decides whether the background sign-in check runs.
                startSignInCheck(signInStarted);
            }
        } else {
            AppLog.warn(TAG, "buildTransferDialog - audioContentSourceEnum was NULL!");
        }
    }

    private void showPleaseWaitDialog(){
        // Built once and reused until hidePleaseWaitDialog nulls it; it cannot be cancelled, and
        // its key listener decides what key presses do.
        if (pleaseWaitDialog == null){
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new PleaseWaitKeyListener(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }
        pleaseWaitDialog.show();
    }

    /**
     * Package-private so the listener and receiver classes can end the wait once a result arrives.
     */
    final void hidePleaseWaitDialog(){
        if (pleaseWaitDialog != null){
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    private void showUnsupportedServiceDialog(String title, String message) {

        // Any earlier instance is dismissed first, so at most one of these dialogs exists at a
        // time.
        if (unsupportedServiceDialog != null) {
            unsupportedServiceDialog.dismiss();
            unsupportedServiceDialog = null;
        }

        // Kept in fields so onSaveDataSet can write them and onRestoreDataSet can rebuild the same
        // text.
        dialogTitle = title;
        dialogMessage = message;

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setCancelable(true);
        builder.setOnKeyListener(new UnsupportedServiceCancelListener(this));
        builder.setPositiveButton(R.string.OK, new UnsupportedServiceOkListener(this));
        unsupportedServiceDialog = builder.create();
        unsupportedServiceDialog.show();
    }

    private void showOverwriteDialog(String name) {

        if (overwriteDialog != null) {
            overwriteDialog.dismiss();
            overwriteDialog = null;
        }

        // Stored for onSaveDataSet; the format string places the name in the message.
        serviceName = name;

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Hardware_Presets_Overwrite_Preset));
        builder.setMessage(String.format(getString(R.string.Hardware_Presets_Overwrite_Preset_Verbose), serviceName));
        builder.setCancelable(true);
        builder.setOnKeyListener(new OverwriteCancelListener(this));
        builder.setPositiveButton(R.string.OK, new OverwriteOkListener(this));
        // A null listener on Cancel only lets AlertDialog dismiss the dialog.
        builder.setNegativeButton(R.string.Cancel, null);
        overwriteDialog = builder.create();
        overwriteDialog.show();
    }

    private void showSaveFailedDialog() {

        if (saveFailDialog != null) {
            saveFailDialog.dismiss();
            saveFailDialog = null;
        }

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Hardware_Presets_Save_fail_Preset));
        builder.setMessage(getString(R.string.Hardware_Presets_Save_fail_Preset_Verbose));
        builder.setCancelable(true);
        builder.setOnKeyListener(new SaveFailCancelListener(this));
        // OK goes to a shared listener class; the dialog has no state of its own to save beyond
        // its showing flag.
        builder.setPositiveButton(R.string.OK, new DialogNoOpClickListener(this));
        saveFailDialog = builder.create();
        saveFailDialog.show();
    }

    final void refreshListItems() {
        // Rebuilds every row from the current fields, including presetList and sendMode.
        setListItems(getDummyItems());
    }

    final void savePresetToDevice() {
        PlaybackSource audioSource = PlaybackSource.fromName(presetData.getSourceName());
        if (null != presetService) {
            // A service that cannot handle this source leads to the unsupported-service dialog;
            // with no service chosen yet the method does nothing.
            if (presetService.isSourceSupported(audioSource)) {
                if (device == null) {
                    return;
                }
                String deviceId;
                // Same id rule as loadPresets, so the save goes to the member whose presets are
                // listed.
                if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getDeviceIds().size() == 2 && deviceIndex != -1) {
                    List<String> uuids = device.getDeviceIds();
                    deviceId = uuids.get(deviceIndex);
                } else {
                    deviceId = device.getId();
                }
                if (deviceId.equals("")){
                    return;
                }
                // Try to build the hardware preset and save it to the device
                showPleaseWaitDialog();
                // The task hides the wait dialog in onPostExecute on both success and failure.
                new SavePresetTask(presetService, audioSource, deviceId).execute();
            } else {
                showUnsupportedServiceDialog(getString(R.string.Unsupported_Service), getString(R.string.Unsupported_Service_Verbose));
            }
        }
    }

    final void showLogInNeededDialog(String name) {

        if (logInNeededDialog != null) {
            logInNeededDialog.dismiss();
            logInNeededDialog = null;
        }

        // The name is stored for onSaveDataSet and also placed into the message.
        serviceName = name;

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Log_In_Needed);
        builder.setMessage(getString(R.string.Preset_Log_In_Different, name));
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogBackKeyListener(this));
        builder.setPositiveButton(R.string.Log_In, new LogInNeededLogInListener(this));
        builder.setNegativeButton(R.string.Cancel, null);
        logInNeededDialog = builder.create();
        logInNeededDialog.show();
    }

    /**
     * An inner class so it can read presetData and selectedSlot and call the fragment's dialog and
     * reload methods when it finishes.
     */
    private class SavePresetTask extends BackgroundTask<Void, Void, Integer> {
        private final PlaybackSource audioSource;
        private final String deviceId;
        private final HardwarePresetService presetService;

        private SavePresetTask(HardwarePresetService presetService, PlaybackSource audioSource, String deviceId) {
            this.presetService = presetService;
            this.audioSource = audioSource;
            this.deviceId = deviceId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // selectedSlot is read here at run time, so it must already hold the destination
            // chosen in onListItemClick.
            HardwarePresetData data = presetService.buildPresetData(presetData, audioSource, deviceId, selectedSlot);
            if (data == null) {
                // -1 marks a preset that could not be built, and onPostExecute treats it like any
                // other non-zero response.
                return -1;
            }
            // Each field of the built preset is passed to the controller separately; inputs and
            // outputs become string arrays.
            int response = PlayFiController.getInstance().configureDeviceExtended(data.getName(),
                    data.getChannel(),
                    data.getSlot(),
                    data.getArtUrl(),
                    data.getAlbum(),
                    data.getArtist(),
                    data.getTitle(),
                    data.getSubtitle(),
                    data.getSourceName(),
                    data.getDescriptionHtml(),
                    data.getSourceUri(),
                    data.getMediaId(),
                    data.getBrand(),
                    data.getFlagsA(),
                    data.getFlagsB(),
                    data.getFlagsC(),
                    data.getFlagsD(),
                    data.getToken(),
                    data.getInputs().toArray(new String[0]),
                    data.getOutputs().toArray(new String[0]),
                    data.getExtra());
            AppLog.debug("SaveHardwarePresetAsyncTask", "doInBackground - response: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(Integer response) {
            hidePleaseWaitDialog();
            AppLog.debug("SaveHardwarePresetAsyncTask", "response [" + response + "]");

            // 0 means success, and the list is reloaded from the device to show the new preset;
            // any other value shows the save-failed dialog.
            if (response == 0) {
                loadPresets();
            } else {
                showSaveFailedDialog();
            }
        }
    }

    final void showUnableToLogInDialog(String name) {

        if (unableToLogInDialog != null) {
            unableToLogInDialog.dismiss();
            unableToLogInDialog = null;
        }

        // Stored for onSaveDataSet; the same name goes into the message so the user sees which
        // service cannot log in.
        serviceName = name;

        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Unable_to_Log_In);
        builder.setMessage(getString(R.string.Preset_Log_In_Not_Working, name));
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogSearchKeyListener(this));
        builder.setPositiveButton(R.string.Update, new DialogActionClickListener(this));
        builder.setNegativeButton(R.string.Cancel, null);
        unableToLogInDialog = builder.create();
        unableToLogInDialog.show();
    }

    //****************************************************************************************
    //endregion
    //****************************************************************************************


}
