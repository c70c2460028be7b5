/*
 * Lists the zone 0 devices that can take hardware presets and routes a tap to the stereo side
 * picker, through a local broadcast, or to a preset load. onAttach fetches the controller and
 * broadcast manager and reads the preset and send mode from the arguments. onResume rebuilds the
 * list and subscribes to controller events, whose refreshes skip anything within five seconds of
 * the last one, and onPause unsubscribes. Loading goes through LoaderManager with
 * HardwarePresetLoaderCallbacks2, which reads this fragment's fields, drives the progress dialog
 * and broadcasts the result. The load flag, selected device and dialog visibility are saved so a
 * rotation mid-load restarts it.
 */
package com.solrovia.playfi.preset.hardware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device-specific presets selector fragment.
 * <p/>
 * This fragment will load the PlayFi presets from a given {@link PlayFiDevice2}.
 */
public class HardwarePresetFragment extends AbsDummyListFragment implements PairingEventListener {

    /**
     * Per-rule true or false flags passed with every getIconDrawable call in addDeviceItem; the
     * static block fills the map once, when the class loads.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> supportedRules = new HashMap<>();
    static {
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, true);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, true);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        supportedRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }


    /**
     * Preset from the fragment arguments, null when there are none; forwarded unchanged in the
     * stereo-select broadcast and read by HardwarePresetLoaderCallbacks2 for its result broadcast.
     */
    Preset presetData;
    /**
     * Send-mode flag from the arguments, false by default, forwarded the same way as presetData.
     */
    boolean sendMode;
    /**
     * Rebuilt by each getDummyItems call; addDeviceItem keys it by the running count of
     * color-changing items and stores the palette index used, which onItemClick sends to the
     * stereo picker.
     */
    private SparseIntArray positionToColorIndex;
    /**
     * Last non-stereo device tapped; saved with the instance state so an interrupted load can
     * restart for it.
     */
    private PlayFiDevice2 selectedDevice;
    /**
     * Package-private so HardwarePresetLoaderCallbacks2 can send its result broadcast through it.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * True from loadPresets until HardwarePresetLoaderCallbacks2.onLoadFinished clears it; a saved
     * true makes onRestoreState start the load again.
     */
    boolean loaderInitialized;
    private ProgressDialog progressDialog;
    /**
     * Controller singleton fetched in onAttach; onResume, onPause and getDummyItems depend on it
     * being set first.
     */
    private PlayFiController deviceList;

    /**
     * Created in createView and used by addDeviceItem for every listed device's icon.
     */
    private SpeakerIconResolver speakerItemFactory;

    //--------------------------------------------------------------------------------------------
    // ListItem generation (main page)
    //--------------------------------------------------------------------------------------------
    private long lastRefreshTime;

    /**
     * Stamps the time before rebuilding so onStateChanged measures its five seconds from this
     * refresh.
     */
    private void refreshList() {
        lastRefreshTime = System.currentTimeMillis();
        setItems(getDummyItems());
    }

    /**
     * Show a progress dialog, then finalized with {@link HardwarePresetFragment#dismissProgressDialog()}
     */
    final void showProgressDialog() {
        // Built once and reused on later calls until dismissProgressDialog or onDestroyView clears
        // it; not cancellable, so the back key does not close it while a load runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // ProgressDialogKeyListener consumes the first Search key press while the dialog is
            // up.
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next showProgressDialog build a new dialog for the
            // current activity.
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops controller events while paused. onResume registers again.
        deviceList.removeAlert(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume without the five-second check, then registers again for the
        // controller events that removeAlert stopped in onPause.
        refreshList();
        deviceList.setAlertOptions(this);
    }

    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Get the devices of zone 0, sorted alphabetically
        List<PlayFiDevice2> presetCompatDevices = deviceList.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // A new map per build, so color indexes from an earlier list never carry over into this
        // one.
        positionToColorIndex = new SparseIntArray();

        // Add the device to the list
        if (null != presetCompatDevices) {
            // Counter of items whose icon changed color; addDeviceItem advances it, so colors
            // cycle across the whole list rather than per device.
            AtomicInteger numColoredItems = new AtomicInteger(0);
            Context context = requireContext();

            for (int j = 0; j < presetCompatDevices.size(); j++) {
                PlayFiDevice2 device = presetCompatDevices.get(j);

                // A stereo pair is listed when any member passes the check: if member 0 fails and
                // member 1 passes, the loop breaks at 1 and the pair is shown.
                if (device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                    boolean deviceSupported = false;

                    for (int i = 0; i < device.getMemberIds().size(); i++) {
                        // With the feature flag on the test is isPresetCapable, otherwise
                        // isPresetSupported, applied per member index.
                        boolean enableItem = HardwarePresetUtils.isFeatureEnabled() ? HardwarePresetUtils.isPresetCapable(device, i) : HardwarePresetUtils.isPresetSupported(device, i);
                        if (enableItem) {
                            deviceSupported = true;
                            break;
                        }
                    }
                    if (deviceSupported) {
                        ListItem item = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);

                        item.setTitle(device.getName());
                        item.setSubtextVisible(true);
                        item.setAccessory(true, -1);

                        item.setData(device);
                        addDeviceItem(device, item, numColoredItems, context);

                        items.add(item);
                    }
                } else {
                    // Single devices use the same flag-chosen test, only ever at member index 0.
                    if (HardwarePresetUtils.isFeatureEnabled()) {
                        // If device supported
                        if (HardwarePresetUtils.isPresetCapable(device, 0)) {
                            ListItem item = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);

                            item.setTitle(device.getName());
                            item.setSubtextVisible(true);
                            item.setAccessory(true, -1);

                            item.setData(device);
                            addDeviceItem(device, item, numColoredItems, context);

                            items.add(item);
                        }
                    } else if (HardwarePresetUtils.isPresetSupported(device, 0)) {
                        ListItem item = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);

                        item.setTitle(device.getName());
                        item.setSubtextVisible(true);
                        item.setAccessory(true, -1);

                        item.setData(device);
                        addDeviceItem(device, item, numColoredItems, context);

                        items.add(item);
                    }
                }
            }
        }

        // Empty when the controller returns null for zone 0.
        return items;
    }

    @Override
    protected CharSequence getTitle() {
        return getContext().getString(R.string.Hardware_Presets);
    }

    @Override
    protected String getFragmentTag() {
        return "HardwarePresetFragment";
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected Drawable getIcon() {
        Drawable drawable = ApplicationSingleton.getThemedDrawable(getContext(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets);
        // mutate before tinting so the tint stays on this copy rather than on drawable state
        // shared with other users of the resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Same steps as dismissProgressDialog, so the dialog does not outlive the view;
        // onRestoreState rebuilds it when needed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState, String logTag) {
        super.onSaveInstanceState(outState, logTag);

        //Save the UI state for change across screen rotation
        outState.putBoolean("loader_initialized", loaderInitialized);
        // Serialized so onRestoreState can restart the load for the same device.
        outState.putSerializable("playfi_device", selectedDevice);

        // The progress dialog might be showing
        if (progressDialog != null) {
            // Stored only when a dialog exists; a missing key reads as false in onRestoreState.
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onPause and onResume use this controller.
        deviceList = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        Bundle bundle = getArguments();
        // Without arguments presetData stays null and sendMode false.
        if (bundle != null) {
            presetData = (Preset) bundle.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
            sendMode = bundle.getBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Needs the view's context; addDeviceItem relies on it for each row's icon.
        speakerItemFactory = new SpeakerIconResolver(context);
        return super.createView(context, container, savedInstanceState);
    }

    @Override
    protected void onRestoreState(Bundle inState, String logTag) {
        super.onRestoreState(inState, logTag);
        loaderInitialized = inState.getBoolean("loader_initialized");
        selectedDevice = (PlayFiDevice2) inState.getSerializable("playfi_device");

        // Only a load still running at save time is restarted, because onLoadFinished sets the
        // flag back to false.
        if (loaderInitialized && selectedDevice != null) {
            loadPresets(selectedDevice);
        }

        // onDestroyView dismissed the old dialog, so a dialog that was showing is rebuilt here.
        if (inState.getBoolean("please_wait_dialog", false)) {
            //Need to re-create the dialog after rotation
            showProgressDialog();
        }
    }

    /**
     * Sets one device row's icon, enabled state, color and subtext, and reports whether a subtext
     * was set.
     */
    private boolean addDeviceItem(PlayFiDevice2 device, ListItem item, AtomicInteger numColoredItems, Context context) {
        // The palette cycles by modulo: with a palette of 4 colors, the fifth color-changing item
        // (count 4) gets index 0 again.
        int colorIndex = (numColoredItems.get() % SpeakerIconResolver.publicIconColorIds.size());
        int iconColorResId = SpeakerIconResolver.publicIconColorIds.get(colorIndex);

        // Out-parameters filled by getIconDrawable: whether the color changes, whether there is a
        // subtext and its text, and the failed and alert results.
        AtomicBoolean changesColor = new AtomicBoolean(false);
        AtomicBoolean hasSubtext = new AtomicBoolean(false);
        StringBuilder subtext = new StringBuilder();
        AtomicBoolean failedTest =  new AtomicBoolean(false);
        AtomicBoolean alertTest =  new AtomicBoolean(false);
        boolean subtextAdded = false;

        // Get the device icon
        Drawable icon = speakerItemFactory.getIconDrawable(device, iconColorResId, changesColor, hasSubtext, subtext, failedTest, alertTest, supportedRules);
        // A null icon skips color, enabled state and subtext, yet the row still receives the null
        // icon below.
        if(icon != null) {

            if (changesColor.get()) {
                // Keyed by the count before incrementing, so the first color-changing item is key
                // 0 and the next is key 1.
                positionToColorIndex.put(numColoredItems.get(), colorIndex);
                // Increment color index
                numColoredItems.incrementAndGet();
            }

            // Failed and alert gives holo red dark, failed alone gives black, and any other result
            // passes the fixed -666 value.
            int color = failedTest.get()? alertTest.get() ? ContextCompat.getColor(context, android.R.color.holo_red_dark) : ContextCompat.getColor(context, android.R.color.black) : -666;
            // The first argument is the negation of failedTest, paired with the color chosen
            // above.
            item.setDisabledWithColor(!failedTest.get(), color);
            if (hasSubtext.get()) {
                item.setSubtext(subtext.toString());
                subtextAdded = true;
            }
        }
        item.setIcon(icon);
        // True only when a non-null icon came with a subtext.
        return subtextAdded;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        PlayFiDevice2 device = (PlayFiDevice2) item.getData();
        Activity activity = getActivity();
        // Stereo pairs go to the side picker; any other device loads its presets right here.
        if (device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            // When clicking on the stereo preset takes the user to the side select fragment
            if (device.getMemberIds().size() == 2) {
                // Only a pair with exactly two members is passed on; any other member count shows
                // the Device_Missing toast instead.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.preset.ui.hardware_preset_stereo_select_fragment");

                // Pass the playfi device and current preset data
                intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", device);
                // Pass down the preset data
                intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", presetData);
                // Pass down the return tag from the previous page
                intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
                // Pass the color index stored for this position
                intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", positionToColorIndex.get(position));
                // Pass send mode
                intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", sendMode);
                // SparseIntArray.get returns 0 for a position with no entry, so the picker then
                // uses palette index 0.
                localBroadcastManager.sendBroadcast(intent);
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Remembered before loading so a rotation mid-load can restart the load for this
            // device.
            selectedDevice = device;
            loadPresets(selectedDevice);
        }
    }

    @Override
    public void onStateChanged(ControllerEvent event, String uuid, Zone zone) {
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // Event refreshes within five seconds of the last refresh are dropped: after a
                // refresh at 10,000 ms, an event at 13,000 ms is ignored but one at 15,001 ms
                // rebuilds the list.
                if (System.currentTimeMillis() - lastRefreshTime > 5000L) {
                    refreshList();
                }
                break;
            default:
                break;
        }
    }

    //--------------------------------------------------------------------------------------------
    // Presets
    //--------------------------------------------------------------------------------------------

    /**
     * Starts loading the presets of the given {@link PlayFiDevice2}.
     */
    private void loadPresets(PlayFiDevice2 playFiDevice) {
        // Set first so a save during the load records it as pending.
        loaderInitialized = true;
        // initLoader reuses a loader that already has id 3010, so onLoadFinished destroys it to
        // let the next tap start a new load for the newly chosen device.
        getLoaderManager().initLoader(3010, null, new HardwarePresetLoaderCallbacks2(this, playFiDevice));
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets;
    }
}
