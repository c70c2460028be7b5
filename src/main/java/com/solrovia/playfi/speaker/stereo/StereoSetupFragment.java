/*
 * Lists the stereo pairs of the current zone and lets the user open, rename or remove them. While
 * the fragment is resumed, a PollingThread posts to a UiHandler that calls refreshList, which
 * rebuilds the items from getDummyItems by filtering the controller's zone devices down to paired
 * entries. The context menu either opens a rename screen by broadcast or, for removal, shows a
 * confirm or missing-speaker dialog whose listeners receive this fragment. loadDeviceStatus starts
 * one of two loaders under id 2003. loaderInitialized, deleteDevice and the visible dialogs are
 * saved and restored, so a recreated fragment can restart that loader and reshow a dialog.
 */
package com.solrovia.playfi.speaker.stereo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link AbsDummyListFragment} subclass that displays the stereo pairs of the current zone.
 */
public class StereoSetupFragment extends AbsDummyListFragment {

    /**
     * Non-null only between onResume and onPause or onDestroy; nulling it is what lets the next
     * onResume start a fresh thread.
     */
    private PollingThread pollThread;

    /**
     * Holds the fragment weakly, so a handler that outlives the fragment does not keep it in
     * memory; any message, whatever its content, triggers a refresh.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<StereoSetupFragment> fragment;

        private UiHandler(StereoSetupFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            StereoSetupFragment fragment = this.fragment.get();
            // Once the fragment has been collected, messages are dropped instead of refreshing a
            // list that no longer exists.
            if (fragment != null) {
                fragment.refreshList();
            }
        }
    }

    private UiHandler handler;
    private PlayFiController deviceController;
    /**
     * Created in onCreateView; getDummyItems dereferences it, so no refresh may run before the
     * view has been built.
     */
    private SpeakerIconResolver speakerManager;
    private ProgressDialog pleaseWaitDialog;

    private ApplicationSingleton settings;

    /**
     * Both alert dialogs are built on first use and reused for later shows; onDestroy dismisses
     * and clears them.
     */
    private AlertDialog removePairDialog;
    private AlertDialog removeMissingPairDialog;

    /**
     * Static rule switches passed to SpeakerIconResolver.getIconDrawable for every row: only the
     * name-based, stereo, stereo-missing-speaker and default rules are true, and every other
     * listed rule is false.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleFlags = new HashMap<>();
    static {
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
        ruleFlags.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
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
     * Dismisses the please wait dialog, if there is one, and clears the dialog's reference variable.
     */
    final void dismissPleaseWaitDialog() {
        // Nulling the field lets showPleaseWaitDialog, onSaveInstanceState and onDestroy tell
        // whether a dialog is still owned.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * Refreshes the list with the current stereo pairs.
     */
    public final void refreshList() {
        setItems(getDummyItems());
    }

    /**
     * Shows a please wait dialog and blocks user interaction.
     */
    final void showPleaseWaitDialog() {
        // Guarantee that any stray dialog is dismissed first.
        dismissPleaseWaitDialog();

        ProgressDialog pleaseWaitDialog = new ProgressDialog(getActivity());
        pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        pleaseWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back key cannot hide it while a loader runs; key events go to
        // ProgressKeyListener instead.
        pleaseWaitDialog.setCancelable(false);
        pleaseWaitDialog.setOnKeyListener(new ProgressKeyListener(this));
        this.pleaseWaitDialog = pleaseWaitDialog;
        this.pleaseWaitDialog.show();
    }

    /**
     * Show a message to the user informing them that both speakers should be present to remove the stereo pair.
     */
    private void showMissingSpeakerDialog() {
        // Built once with the activity current at the first call; later calls only show the same
        // dialog again.
        if (removeMissingPairDialog == null) {
            FragmentActivity activity = getActivity();
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setTitle(R.string.Missing_Speaker);
            alertBuilder.setMessage(R.string.Both_speakers_should_be_present_to_remove_pairing);
            alertBuilder.setCancelable(true);
            alertBuilder.setOnCancelListener(new MissingSpeakerCancelListener(this));
            alertBuilder.setPositiveButton(R.string.Continue, new MissingSpeakerContinueListener(this));
            // The Cancel button has no listener and only closes the dialog, while cancelling by
            // back press goes to MissingSpeakerCancelListener.
            alertBuilder.setNegativeButton(android.R.string.cancel, null);
            removeMissingPairDialog = alertBuilder.create();
        }
        removeMissingPairDialog.show();
    }

    /**
     * Shows a dialog to the user asking if they want to proceed with removing the stereo pair.
     */
    private void showRemovePairDialog() {
        if (removePairDialog == null) {
            FragmentActivity activity = getActivity();
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setTitle(R.string.Are_you_sure);
            alertBuilder.setMessage(R.string.This_will_remove_the_stereo_pair);
            alertBuilder.setCancelable(true);
            alertBuilder.setOnCancelListener(new RemovePairCancelListener(this));
            alertBuilder.setPositiveButton(android.R.string.ok, new RemovePairOkListener(this));
            // As in showMissingSpeakerDialog, the Cancel button only dismisses; a cancel by back
            // press runs RemovePairCancelListener.
            alertBuilder.setNegativeButton(android.R.string.cancel, null);
            removePairDialog = alertBuilder.create();
        }
        removePairDialog.show();
    }

    //*************************************************************************************************************************************
    // Fragment Lifecycle Callbacks
    //*************************************************************************************************************************************

    @Override
    public void onPause() {
        AppLog.log(logTag,"onPause()");
        // Stopping and dropping the thread here means list polling runs only while the fragment is
        // resumed.
        if (pollThread != null) {
            pollThread.stopPolling();
            pollThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.log(logTag,"onResume()");
        super.onResume();
        if (pollThread == null) {
            // The thread gets the handler from onAttach and 2000L; messages it sends to that
            // handler end in refreshList.
            pollThread = new PollingThread(handler, 2000L, "StereoSetupFragment Thread");
            pollThread.start();
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> list = new ArrayList<>();
        // Only devices in the settings' current zone are considered; a null device list yields an
        // empty item list.
        List<PlayFiDevice2> devices = deviceController.getDevicesInZone(settings.getCurrentZone());
        if (devices != null) {
            int index = 0;
            for (PlayFiDevice2 device : devices) {
                // Only entries whose type is STEREO_PAIRED_DEVICES become rows; null entries and
                // every other device type are skipped.
                if (device != null && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU);
                    // Colors cycle through publicIconColorIds: with 3 colors, an index of 4 picks
                    // entry 1. index advances only when the resolver sets changed, so a row that
                    // leaves changed false passes the same color on to the next row.
                    int colorResId = SpeakerIconResolver.publicIconColorIds.get(index % SpeakerIconResolver.publicIconColorIds.size());

                    // These holders are fresh for each row and go to getIconDrawable with the
                    // color, so one device's flags never carry into the next.
                    AtomicBoolean changed = new AtomicBoolean(false);
                    AtomicBoolean textOverride = new AtomicBoolean(false);
                    StringBuilder overrideText = new StringBuilder();
                    AtomicBoolean deviceUnavailable = new AtomicBoolean(false);
                    AtomicBoolean deviceError = new AtomicBoolean(false);
                    String subtext = null;

                    Drawable deviceIcon = speakerManager.getIconDrawable(device, colorResId, changed, textOverride, overrideText, deviceUnavailable, deviceError, ruleFlags);
                    if (deviceIcon != null) {
                        if (changed.get()) {
                            index++;
                        }
                        int deviceColor = -666;
                        // Only unavailable devices get a color: dark red when deviceError is also
                        // set, black otherwise; an available row is enabled with the initial
                        // value.
                        if (deviceUnavailable.get()) {
                            Context context = getContext();
                            if (deviceError.get())
                                deviceColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                            else
                                deviceColor = ContextCompat.getColor(context, android.R.color.black);
                        }
                        listItem.setEnabled(!deviceUnavailable.get(), deviceColor);
                        // The resolver's override text wins over the member-name subtext built
                        // below.
                        if (textOverride.get()) {
                            subtext = overrideText.toString();
                        }
                    }
                    // Name, icon and subtext are set even when getIconDrawable returned null; in
                    // that case setEnabled is skipped and the icon set here is null.
                    listItem.setText((CharSequence) device.getName());
                    listItem.setIcon(deviceIcon);
                    List<String> macList = device.getMacAddresses();
                    // The subtext names the pair's members: one MAC gives just its name, and two
                    // or more give the first two joined as "A, B", with any further MACs left out.
                    CharSequence memberNames = device.getName(macList.get(0));
                    if (macList.size() > 1) {
                        memberNames = TextUtils.concat(device.getName(macList.get(0)), ", ", device.getName(macList.get(1)));
                    }
                    if (subtext == null) {
                        subtext = memberNames.toString();
                    }
                    listItem.setSubtext(subtext);
                    // The device travels as item data; onItemClick and onContextMenuItemClick read
                    // it back behind an instanceof check.
                    listItem.setData(device);
                    // Context menu for the list items
                    listItem.setContextMenuResId(R.menu.stereo_setup_menu);
                    list.add(listItem);
                }
            }
        }
        return list;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Stereo_Pairs);
    }

    @Override
    protected Drawable getIcon() {
        // Joins the themed back arrow with the stereo-pair icon; mutate keeps the tint below from
        // altering other users of the same drawable.
        Drawable titleIcon = ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_stereo_pair).mutate();
        Drawable tintDrawable = DrawableCompat.wrap(titleIcon);
        int titleTextColor = ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color);
        DrawableCompat.setTint(tintDrawable, titleTextColor);
        return tintDrawable;
    }

    @Override
    public void onDestroy() {
        AppLog.log(logTag, "onDestroy()");
        // Releases the thread and every dialog the fragment owns; dismissing the dialogs here
        // keeps them from outliving the activity's window.
        if (pollThread != null) {
            pollThread.stopPolling();
            pollThread = null;
        }
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        Dialog removePairDialog = this.removePairDialog;
        if (removePairDialog != null) {
            removePairDialog.dismiss();
            this.removePairDialog = null;
        }
        Dialog removeMissingPairDialog = this.removeMissingPairDialog;
        if (removeMissingPairDialog != null) {
            removeMissingPairDialog.dismiss();
            this.removeMissingPairDialog = null;
        }
        super.onDestroy();
    }

    //*************************************************************************************************************************************
    // Methods for superclass subclasses to override
    //*************************************************************************************************************************************

    /**
     * {@inheritDoc}
     *
     * This method overrides the superclass.
     */
    @Override
    protected final boolean isFabEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * This method overrides the superclass.
     */
    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    //*************************************************************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    /**
     * Saved across recreation so that onRestoreState can call loadDeviceStatus again for
     * deleteDevice.
     */
    boolean loaderInitialized;
    /**
     * The pair chosen for removal in the context menu; it is Serializable, so it survives in the
     * saved state.
     */
    PlayFiDevice2 deleteDevice;
    /**
     * Reset to a new counter holding -1 each time the supported loader starts; it is not written
     * to the saved state.
     */
    AtomicInteger requestId;

    /**
     * Starts the loader for a device that supports Alexa and pairing.
     *
     * @param device The device that is involved in the pairing.
     */
    private void startSupportedDeviceLoader(PlayFiDevice2 device) {
        loaderInitialized = true;
        requestId = new AtomicInteger(-1);
        // Both start paths share id 2003, so initLoader reuses a loader already registered under
        // that id instead of starting a second one.
        getLoaderManager().initLoader(2003, null, new RemovePairingLoaderCallbacks(this, device));
    }

    /**
     * Starts the loader for a device that does not support Alexa or pairing.
     *
     * @param device The device that is involved in the pairing.
     */
    private void startLegacyDeviceLoader(PlayFiDevice2 device) {
        loaderInitialized = true;
        // No requestId is set on this path; only the supported path creates one.
        getLoaderManager().initLoader(2003, null, new StereoPairLoaderCallbacks(this, device));
    }

    /**
     * Opens the rename screen.
     *
     * @param device The device that will be edited.
     */
    private void openRenameScreen(PlayFiDevice2 device) {
        Intent intent = new Intent();
        // Navigation goes out as a broadcast through getBroadcastManager, and the receiver of this
        // action decides which screen opens.
        intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
        // Pass the tapped device so we know which device to rename
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
        // The tag matches getFragmentTag, naming this screen as the one to return to.
        intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "StereoSetupFragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Starts the supported or the legacy device loader, depending on whether the device supports
     * Alexa and pairing.
     *
     * @param device The device that is involved in the pairing.
     */
    void loadDeviceStatus(PlayFiDevice2 device){
        // Both checks must pass for the supported loader; an inactive device, or a DeviceException
        // in isPairingSupported, falls back to the legacy loader.
        if (supportsAlexa(device) && isPairingSupported(device)) {
            startSupportedDeviceLoader(device);
        } else {
            AppLog.log(logTag, "No support Alex & 3PDA");
            startLegacyDeviceLoader(device);
        }
    }

    //*************************************************************************************************************************************
    // AdapterView.OnItemClickListener - Callback interface for clicks on items inside of a AdapterView
    //*************************************************************************************************************************************

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem)
    {
        AppLog.log(logTag,"onItemClick " + position);
        // Rows carry their device as data; a row with any other data is ignored.
        if(listItem.getData() instanceof PlayFiDevice2)
        {
            PlayFiDevice2 device = (PlayFiDevice2) listItem.getData();

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_edit_fragment");
            // Pass the tapped device so we know which device to edit
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this ["+this+"]");
        super.onAttach(context);
        deviceController = PlayFiController.getInstance();
        settings = ApplicationSingleton.getInstance();
        // The handler must exist here, before onResume can give it to the polling thread.
        handler = new UiHandler(this);
    }

    @Override
    protected void onAddClicked(View view) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        speakerManager = new SpeakerIconResolver(context);
        View view = super.onCreateView(context, container, savedInstanceState);
        setFabIcon(R.drawable.generic_ic_add);
        return view;
    }

    /**
     * Checks whether the input PlayFiDevice2 supports Alexa.
     *
     * @param device The PlayFiDevice2 to check.
     * @return True if Alexa is supported, false otherwise.
     */
    private boolean supportsAlexa(PlayFiDevice2 device) {
        return device.isAlexaSupported();
    }

    //*************************************************************************************************************************************
    // Callback for clicks on the menu items in the context menu popups
    //*************************************************************************************************************************************

    @Override
    protected boolean onContextMenuItemClick(PopupMenu popupMenu, MenuItem menuItem, ListItem listItem, int position) {
        boolean processed = true;

        AppLog.d(logTag, "onContextMenuItemClick - position clicked: " + position);
        // Process the selected popup menu item
        switch (menuItem.getItemId()) {
            // Delete Action
            case R.id.action_stereo_delete:
                if (listItem.getData() instanceof PlayFiDevice2) {
                    deleteDevice = (PlayFiDevice2) listItem.getData();
                    AppLog.d(logTag, "onContextMenuItemClick - DELETE - mDeleteDevice: " + deleteDevice);

                    // Removal needs exactly two member MACs; a null device, or a pair reporting
                    // any other count, gets the missing-speaker dialog instead of the
                    // confirmation.
                    if (deleteDevice != null && deleteDevice.getMacAddresses().size() == 2) {
                        showRemovePairDialog();
                    } else {
                        showMissingSpeakerDialog();
                    }
                }
                break;
            // Rename Action
            case R.id.action_stereo_rename:
                if(listItem.getData() instanceof PlayFiDevice2) {
                    PlayFiDevice2 device = (PlayFiDevice2) listItem.getData();
                    AppLog.d(logTag, "onContextMenuItemClick - RENAME - device: " + device);
                    // Open the rename Fragment
                    if (device != null && device.getMacAddresses().size() == 2) {
                        openRenameScreen(device);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // Menu ids not listed above return false, reporting the click as not handled.
                processed = false;
                break;
        }

        return processed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState, String tag) {
        outState.putBoolean("loader_initialized", loaderInitialized);
        // deleteDevice is saved even when it is null, and getSerializable then returns null on
        // restore.
        outState.putSerializable("delete_device", deleteDevice);
        // Each dialog flag is written only when that dialog exists; onRestoreState reads a missing
        // key as false.
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        Dialog removePairDialog = this.removePairDialog;
        if (removePairDialog != null) {
            outState.putBoolean("remove_pair_dialog", removePairDialog.isShowing());
        }
        Dialog removeMissingPairDialog = this.removeMissingPairDialog;
        if (removeMissingPairDialog != null) {
            outState.putBoolean("remove_missing_pair_dialog", removeMissingPairDialog.isShowing());
        }
        super.onSaveInstanceState(outState, tag);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String key) {
        super.onRestoreState(savedInstanceState, key);

        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");

        deleteDevice = (PlayFiDevice2) savedInstanceState.getSerializable("delete_device");
        // A loader that was running is restarted only if its device was saved too; with id 2003,
        // initLoader reuses a loader still registered under that id.
        if (loaderInitialized && deleteDevice != null) {
            loadDeviceStatus(deleteDevice);
        }

        boolean showPleaseWaitDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean showRemovePairDialog = savedInstanceState.getBoolean("remove_pair_dialog", false);
        boolean showRemoveMissingPairDialog = savedInstanceState.getBoolean("remove_missing_pair_dialog", false);

        // At most one dialog is reshown, in the order please-wait, remove-pair, missing-speaker.
        if (showPleaseWaitDialog) {
            showPleaseWaitDialog();
        } else if (showRemovePairDialog) {
            showRemovePairDialog();
        } else if (showRemoveMissingPairDialog) {
            showMissingSpeakerDialog();
        }
    }

    @Override
    protected String getFragmentTag() {
        return "StereoSetupFragment";
    }

    /**
     * Checks with the controller whether the input PlayFiDevice2 supports pairing.
     *
     * @param device The PlayFiDevice2 used by the controller.
     * @return True if pairing is supported, false otherwise.
     */
    private boolean isPairingSupported(PlayFiDevice2 device){
        try {
            // Pairing support is judged by whether the controller reports the device active; a
            // DeviceException is printed and treated as unsupported.
            return PlayFiController.getInstance().isDeviceActive(device);
        } catch (PlayFiDevice2.DeviceException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast straight to TextView, so the layout's root view must stay a
        // TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Create_a_stereo_pair_Message);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.log(logTag,"onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }
}
