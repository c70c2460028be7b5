/*
 * List screen with one checkbox for notification sounds and two for the start and end request
 * sounds of a device. onAttach takes the device and an optional paired-speaker index from the
 * arguments and broadcasts a return to the main menu if the device is missing. getDummyItems reads
 * each setting from PlayFiController when the list is built, asking about one paired speaker only
 * when the index fits a stereo pair. A tap asks for the opposite of the row's current checked
 * state through a loader with its own id per setting; the loader callbacks receive this fragment.
 * The progress dialog helpers are package-visible for use by those callbacks and listeners.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ProgressDialog is deprecated in the platform; the suppression covers its use here.
 */
@SuppressWarnings("deprecation")
public class AlexaSoundsFragment extends AbsDummyListFragment {

    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    private PlayFiController playFiController;

    private ProgressDialog progressDialog;

    /**
     * Set once in onAttach from the fragment arguments and read whenever the list is rebuilt or a
     * toggle starts.
     */
    PlayFiDevice2 device;
    /**
     * -1 means no particular paired speaker; any other value is used only if it is a valid
     * position in the stereo pair's paired device list.
     */
    int deviceIndex;

    /**
     * Rebuilding through getDummyItems queries the controller again, so the rows reflect the
     * device's current settings.
     */
    final void setListItems() {
        setItems(getDummyItems());
    }

    /**
     * The dialog is built once and reused on repeat calls until dismissProgressDialog clears it;
     * it cannot be cancelled, and key presses go to SoundsDialogKeyListener.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SoundsDialogKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a fresh dialog instead of
            // reshowing a dismissed one.
            progressDialog = null;
        }
    }

    /**
     * Builds four rows in fixed order: notification sounds, a disabled header, request sound
     * start, request sound end. Each setting read that throws DeviceException leaves its checkbox
     * unchecked.
     */
    @Override
    protected List<ListItem> getDummyItems() {

        List<ListItem> listItems = new ArrayList<>();

        boolean notificationsSoundsSetting = false;
        try {
            // Example: deviceIndex 1 on a stereo pair with two paired devices gives 2 > 1, so the
            // per-speaker call is used; deviceIndex 2 or -1, or a device that is not a stereo
            // pair, falls back to the whole-device call.
            if (deviceIndex != -1 && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                    && device.getPairedDevices().size() > deviceIndex) {
                notificationsSoundsSetting = playFiController.isNotificationSoundsEnabledAt(device, deviceIndex);
            } else {
                notificationsSoundsSetting = playFiController.isNotificationSoundsEnabled(device);
            }
        } catch (PlayFiDevice2.DeviceException e) {
            // ignore.
        }

        ListItem notificationsSoundsListItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        notificationsSoundsListItem.setTitle(getString(R.string.Alexa_Notifications));
        notificationsSoundsListItem.setSubtitle(getString(R.string.Alexa_Notifications_Message));
        notificationsSoundsListItem.setChecked(notificationsSoundsSetting);
        // The tag string must match the case label in onListItemClick, or taps on this row are
        // ignored.
        notificationsSoundsListItem.setTag((Object) "list_item_notification_sounds");
        listItems.add(notificationsSoundsListItem);

        ListItem requestSoundsListHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
        // Disabled so the header is not treated as a tappable setting.
        requestSoundsListHeader.setEnabled(false);
        requestSoundsListHeader.setTitle(getString(R.string.Alexa_Request_Sounds).toUpperCase(Locale.getDefault()));
        listItems.add(requestSoundsListHeader);

        boolean requestSoundsStartSetting = false;
        try {
            if (deviceIndex != -1 && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                    && device.getPairedDevices().size() > deviceIndex) {
                requestSoundsStartSetting = playFiController.isRequestSoundStartEnabledAt(device, deviceIndex);
            } else {
                requestSoundsStartSetting = playFiController.isRequestSoundStartEnabled(device);
            }
        } catch (PlayFiDevice2.DeviceException e) {
            // ignore.
        }

        ListItem requestSoundsStartListItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_CHECKBOX);
        requestSoundsStartListItem.setTitle(getString(R.string.Alexa_Request_Sound_Start));
        requestSoundsStartListItem.setChecked(requestSoundsStartSetting);
        requestSoundsStartListItem.setTag((Object) "list_item_request_sound_start");
        listItems.add(requestSoundsStartListItem);

        boolean requestSoundsEndSetting = false;
        try {
            if (deviceIndex != -1 && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                    && device.getPairedDevices().size() > deviceIndex) {
                requestSoundsEndSetting = playFiController.isRequestSoundEndEnabledAt(device, deviceIndex);
            } else {
                requestSoundsEndSetting = playFiController.isRequestSoundEndEnabled(device);
            }
        } catch (PlayFiDevice2.DeviceException e) {
            // ignore.
        }

        ListItem requestSoundsEndListItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_CHECKBOX);
        requestSoundsEndListItem.setTitle(getString(R.string.Alexa_Request_Sound_End));
        requestSoundsEndListItem.setChecked(requestSoundsEndSetting);
        requestSoundsEndListItem.setTag((Object) "list_item_request_sound_end");
        listItems.add(requestSoundsEndListItem);

        return listItems;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Alexa_Sounds);
    }

    @Override
    protected String getTagName() {
        return AlexaSoundsFragment.class.getSimpleName();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected boolean useDeviceToolbar() {
        return true;
    }

    //---------------------------------------------------------------------------------------------
    // Private methods.
    //---------------------------------------------------------------------------------------------

    void showErrorToast(int errorCode) {
        // The code is inserted into the Alexa_Error_Code string; this class passes 6000 when a
        // toggle starts without a device.
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Alexa_Error_Code,
                errorCode), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the action that AlexaIntentReceiver maps to goToMainMenu; no extra is added, so the
     * receiver reads the upgrade flag as false.
     */
    private void navigateToMainMenu() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Each setting uses its own loader id (3000, 3001, 3002) so the three toggles do not share a
     * loader; initLoader with an id that already has a loader reuses it rather than starting
     * another.
     */
    private void startSetNotificationSoundsTask2(boolean enabled) {
        if (device != null) {
            getLoaderManager().initLoader(3000, null, new NotificationSoundsLoaderCallbacks(this, enabled));
        } else {
            AppLog.logThrowable(new Throwable("startSetNotificationSoundsTask() - mDevice was NULL!"));
            showErrorToast(6000);
        }
    }

    private void startSetRequestSoundEndTask2(boolean enabled) {
        if (device != null) {
            getLoaderManager().initLoader(3002, null, new RequestSoundEndLoaderCallbacks(this, enabled));
        } else {
            AppLog.logThrowable(new Throwable("startSetRequestSoundEndTask() - mDevice was NULL!"));
            showErrorToast(6000);
        }
    }

    private void startSetRequestSoundStartTask2(boolean enabled) {
        if (device != null) {
            getLoaderManager().initLoader(3001, null, new RequestSoundStartLoaderCallbacks(this, enabled));
        } else {
            AppLog.logThrowable(new Throwable("startSetRequestSoundStartTask() - mDevice was NULL!"));
            showErrorToast(6000);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Parent class overrides.
    //---------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The broadcast manager must be set before the device check, because navigateToMainMenu
        // sends through it.
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        playFiController = PlayFiController.getInstance();

        Bundle args = getArguments();
        device = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        deviceIndex = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);

        // A missing device shows a toast and broadcasts a return to the main menu; the fragment
        // still stays attached with a null device.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToMainMenu();
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Only rows given a tag in getDummyItems reach a case; the tag selects which setting to
        // change.
        String tag = (String) listItem.getTag();
        switch (tag) {
            case "list_item_notification_sounds": {
                // The requested value is the inverse of the row's current checked state; the row
                // itself is not changed here.
                startSetNotificationSoundsTask2(!listItem.isChecked());
                break;
            }
            case "list_item_request_sound_start": {
                startSetRequestSoundStartTask2(!listItem.isChecked());
                break;
            }
            case "list_item_request_sound_end": {
                startSetRequestSoundEndTask2(!listItem.isChecked());
                break;
            }
            default: {
                break;
            }
        }
    }
}
