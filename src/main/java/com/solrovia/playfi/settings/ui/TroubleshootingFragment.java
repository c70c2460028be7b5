/*
 * Builds a two-entry troubleshooting list and runs a background reboot of every PlayFi device. The
 * FAQ entry only sends a broadcast. The reboot entry sets loaderInitialized and starts
 * REBOOT_LOADER, and creating that loader shows a blocking please-wait dialog.
 * RebootAsyncTaskLoader pairs with a device if needed, reboots the device list and returns one of
 * the RESULT_CODE values. The finish callback then turns that code into an exit broadcast or a
 * toast. loaderInitialized and the dialog's visibility are saved and restored, so a recreated
 * fragment registers itself again for a reboot still running and shows the dialog again.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.webserver.WebServerManager;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class TroubleshootingFragment extends AbsDummyListFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Integer> {

    /**
     * Id under which the reboot task is started, re-registered on restore and ended in the finish
     * callback, so all three uses must keep the same value.
     */
    private static final int REBOOT_LOADER = 1001;

    /**
     * Codes returned by RebootAsyncTaskLoader.w() and switched on in the finish callback; any
     * other value leads to no action there.
     */
    private static final int RESULT_CODE_SUCCESSS           = 0;
    private static final int RESULT_CODE_FAILED_EMPTY_LIST  = 1;
    private static final int RESULT_CODE_FAILED_PAIRING     = 2;

    private static final int USER_AGR_IMG_ACT               = 100;

    /**
     * True from the moment a reboot is started until its result arrives, and written to the saved
     * state so a restore knows whether a reboot was still running.
     */
    private boolean loaderInitialized;

    /**
     * The one dialog currently shown, or null; showPleaseWaitDialog and dismissPleaseWaitDialog
     * keep at most one alive at a time.
     */
    private ProgressDialog pleaseWaitDialog;

    /** LocalBroadcastManager instance used for sending broadcasts */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    @Override
    protected String getFragmentTag() {
        return "TroubleshootingFragment";
    }

    /**
     * Returns the items which will populate this list
     *
     * @return List<ListItem> containing the items used to populate this list
     */
    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> items = new ArrayList<>();

        //FAQ
        ListItem menuItem1 = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT);
        menuItem1.setTitle((CharSequence) getString(R.string.FAQ));
        // These tags, 0 and 1, are the values onListItemClick switches on, so reordering the items
        // must keep each item's tag.
        menuItem1.setTag(0);
        items.add(menuItem1);

        //Reboot All
        ListItem menuItem2 = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT);
        menuItem2.setTitle((CharSequence) getString(R.string.Reboot_All));
        menuItem2.setTag(1);
        items.add(menuItem2);

        return items;
    }

    @Override
    protected void onSaveState(Bundle state, String tag) {
        // The flag is written only when a dialog object exists; onRestoreState reads it with a
        // false default, so a missing dialog means none is shown again.
        if (pleaseWaitDialog != null) {
            state.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }

        state.putBoolean("loader_initialized", loaderInitialized);
    }

    @Override
    protected void onRestoreState(Bundle state, String tag) {
        if (state.getBoolean("please_wait_dialog", false)) {
            showPleaseWaitDialog();
        }

        // A restored true flag means the reboot had not reported back, so this fragment is passed
        // again as the callback for REBOOT_LOADER; unlike the click path, no e() call is chained
        // here.
        loaderInitialized = state.getBoolean("loader_initialized");
        if (loaderInitialized) {
            getLoaderManager().initLoader(REBOOT_LOADER, null, this);
        }
    }

    /**
     * Handles when an item is clicked.
     *
     * @param adapterView The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter.
     * @param rowId The row id of the item that was clicked.
     * @param item item that was clicked
     */
    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long rowId, ListItem item) {
        // The Object tag is unboxed to int, so every item reaching this method must carry an
        // Integer tag or the cast throws ClassCastException.
        int tag = (int) item.getTag();
        switch (tag) {
            case 0:
                //FAQ
                Intent intent = new Intent();
                // The FAQ screen is not opened here; the action is only broadcast, so opening it
                // depends on whatever receives this action.
                intent.setAction("com.solrovia.playfi.settings.faq");
                broadcastManager.sendBroadcast(intent);
                break;
            case 1: //Reboot
                // Set before starting, so a state save during the reboot records it as running.
                loaderInitialized = true;
                getLoaderManager().initLoader(REBOOT_LOADER, null, this).forceLoad();
                break;
            case USER_AGR_IMG_ACT:
                //get app session instance
                AppSession appSession = AppSession.getInstance();

                //get the web server singleton instance
                WebServerManager webServer = WebServerManager.getInstance();
                webServer.reset();

                for (AppSession.ServiceType type : AppSession.ServiceType.values()) {
                    AppLog.d(logTag, "WebServerApp - " + appSession.getActivityName(type));
                }

                break;
        }
    }

    /**
     * Called when the reboot loader has finished its load.
     *
     * @param loader The Loader that has finished.
     * @param data   The result code generated by the Loader.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Integer> loader, Integer data) {
        AppLog.d(logTag, "onLoadFinished called");

        // Runs after the reboot work returns: the dialog shown in onCreateLoader is removed first,
        // then the running flag is cleared, and then data picks the outcome.
        dismissPleaseWaitDialog();

        // Cleared so that a state saved after this point no longer restores the reboot.
        loaderInitialized = false;

        getLoaderManager().destroyLoader(REBOOT_LOADER);

        Activity activity = getActivity();
        // Example: devices were listed but pairing never succeeded within the wait, so data is 1
        // and No_Devices_Detected is shown; an empty list, no key device or a controller that
        // isn't ready leaves 2 and shows Pairing_Failed.
        switch (data) {
            case RESULT_CODE_SUCCESSS:
                //notify the main activity to exit the entire application
                Intent intent = new Intent();
                // On success the app is asked to exit through a broadcast instead of staying on
                // this screen.
                intent.setAction("com.solrovia.playfi.settings.exit_application");
                broadcastManager.sendBroadcast(intent);

                break;
            case RESULT_CODE_FAILED_EMPTY_LIST: //show no devices found
                Toast.makeText(activity.getApplicationContext(), R.string.No_Devices_Detected,
                        Toast.LENGTH_SHORT).show();

                break;
            case RESULT_CODE_FAILED_PAIRING: //pairing error
                Toast.makeText(activity.getApplicationContext(), R.string.Pairing_Failed,
                        Toast.LENGTH_SHORT).show();

                break;
        }

    }

    @Override
    public androidx.loader.content.Loader<Integer> onCreateLoader(int id, Bundle args) {
        AppLog.d(logTag, "onCreateLoader called");

        // The dialog appears whenever a loader is built for REBOOT_LOADER; onRestoreState also
        // shows it on its own from the saved flag.
        showPleaseWaitDialog();

        // The loader gets getActivity() as its context; the actual work runs in RebootAsyncTaskLoader.w().
        return new RebootAsyncTaskLoader(getActivity());
    }


    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Integer> loader) {
        AppLog.d(logTag, "onLoaderReset called");
    }

    /**
     * Shows a non-cancelable "please wait" progress dialog, replacing any one already shown.
     */
    private void showPleaseWaitDialog() {
        // Dismissing first means a restore or a repeated start never leaves an earlier dialog on
        // screen with no reference to it.
        dismissPleaseWaitDialog();

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot close it while the reboot runs; only
        // dismissPleaseWaitDialog or za() removes it.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is consumed by returning true, so it does nothing while the
                // dialog shows; every other key returns false and keeps its normal handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        pleaseWaitDialog = progressDialog;
        pleaseWaitDialog.show();
    }

    private void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same dismissal as dismissPleaseWaitDialog, so no dialog outlives this call.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // broadcastManager is created only here; clicks and load results use it, so they rely on
        // c() having run first.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);

        // The flag starts false each time; onRestoreState may set it back to true from the saved
        // state.
        loaderInitialized = false;
    }


    /**
     * Returns the menu title.
     *
     * @return the menu title
     */
    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Troubleshooting);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected Drawable getIcon() {
        // mutate() gives this drawable its own state, so the tint applied below does not change
        // other users of the same drawable resource.
        Drawable baseIcon = AppSession.getDrawable(getResources(),
                AppSession.getThemeAttributeResId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_troubleshooting).mutate();

        //want the tinting to act only on the color
        baseIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(baseIcon);

        androidx.core.graphics.drawable.DrawableCompat.setTint(baseIcon,
                androidx.core.content.ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));

        return baseIcon;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Background task holding one controller instance taken when it is constructed; w() can block
     * its thread for over twenty seconds through sleeps.
     */
    private static class RebootAsyncTaskLoader extends androidx.loader.content.AsyncTaskLoader<Integer> {

        private PlayFiController controller = PlayFiController.getInstance();

         RebootAsyncTaskLoader(Context context) {
            super(context);
        }

        /**
         * Called on a worker thread; pairs with a device if needed and reboots all devices.
         *
         * @return The result code of the reboot operation.
         */
        @Override
        public Integer loadInBackground() {
            AppLog.d("RebootAsyncTaskLoader", "loadInBackground called");

            // Starts as FAILED_PAIRING, which is what remains when the controller isn't ready, the
            // device list is null or empty, or no key device is found.
            Integer result = RESULT_CODE_FAILED_PAIRING;

            if (controller.isReady()) {
                String passphrase = "YOUR_PAIRING_PASSPHRASE";

                if (!controller.isPaired()) { //we need to pair

                    List<PlayFiDevice2> deviceList = controller.getAllDevices();
                    if (deviceList != null && deviceList.size() > 0) {
                        int attempts = 0;

                        AppLog.d("RebootAsyncTaskLoader",
                                "Restarting " + deviceList.size() + " devices");

                        PlayFiDevice2 keyDevice = null;
                        // Picks the first device that is either not a SPEAKER or is a speaker
                        // available for pairing; a speaker is skipped only when
                        // isUnavailableForPairing reports true. Example: [unavailable speaker,
                        // available speaker] selects the second one.
                        for (PlayFiDevice2 device : deviceList) {
                            if (device.getRole() != DeviceRole.SPEAKER
                                    || !controller.isUnavailableForPairing(device)) {
                                keyDevice = device;
                                break;
                            }
                        }

                        if (keyDevice != null) {
                            AppLog.d("RebootAsyncTaskLoader", "Pairing for reboot to " + keyDevice.getName());
                            // The outcome of this request is not returned here; the loop below
                            // polls isPaired() to detect it.
                            controller.sendMessage(4000000, new Object[]
                                    {passphrase, keyDevice});

                            // Polls once a second for at most 20 attempts, about 20 seconds in
                            // all; an interrupt is only logged and polling carries on.
                            while (attempts < 20) {
                                try {
                                    AppLog.d("RebootAsyncTaskLoader", "i - " + attempts);
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    AppLog.error("RebootAsyncTaskLoader", "Thread Interrupted");
                                }
                                //did it connect to the key device?
                                boolean weArePaired = controller.isPaired();
                                if (weArePaired) {
                                    AppLog.d("RebootAsyncTaskLoader", "weArePaired for reboot - " + attempts);
                                    break;
                                }

                                attempts += 1;
                            }

                            // Re-checked after the loop to cover both the break and the timeout
                            // exits; if still unpaired, the result becomes
                            // RESULT_CODE_FAILED_EMPTY_LIST.
                            if (controller.isPaired()) {
                                //restart the devices
                                controller.rebootDevices(deviceList);

                                //wait for 2 seconds
                                try {
                                    // A fixed 2-second pause after the reboot call before
                                    // reporting success; an interrupt cuts it short but does not
                                    // change the result.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    AppLog.error("RebootAsyncTaskLoader", "Thread Interrupted");
                                }

                                result = RESULT_CODE_SUCCESSS;
                            } else {
                                result = RESULT_CODE_FAILED_EMPTY_LIST;
                            }
                        }
                    }
                } else { //we were already paired with a device

                    // Already paired, so the pairing step is skipped, but a null or empty list
                    // still leaves the result at FAILED_PAIRING.
                    List<PlayFiDevice2> deviceList = controller.getAllDevices();
                    if (deviceList != null && deviceList.size() > 0) {
                        AppLog.d("RebootAsyncTaskLoader",
                                "Restarting " + deviceList.size() + " devices");

                        //restart the devices
                        controller.rebootDevices(deviceList);

                        //wait for 2 seconds
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            AppLog.error("RebootAsyncTaskLoader", "Thread Interrupted");
                        }

                        result = RESULT_CODE_SUCCESSS;
                    }
                }
            }

            return result;
        }
    }

}
