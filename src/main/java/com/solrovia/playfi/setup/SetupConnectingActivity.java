/*
 * Drives the screen shown while the chosen network's details are sent to every connected device
 * being set up. onCreate counts the connected registered devices and starts setup through
 * DeviceRegistry, for either a manually entered network or a selected one. It then builds one list
 * label per device and starts StatusPollerThread. Every second the poller rereads the device list
 * into the shared setupDevices field and sets allSetupsFinished once every target device is
 * COMPLETED or FAILURE. After each poll it posts to uiHandler, so the main thread can redraw the
 * rows built by DeviceStatusAdapter. navigateToNextScreen later compares searchResult with
 * resultCode to pick the next setup screen.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.setup.SetupDevice;
import com.solrovia.playfi.sdk.setup.SetupState;

import java.util.ArrayList;
import java.util.List;

public class SetupConnectingActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Shows each device being set up together with its current setup state.
     */
    private class DeviceStatusAdapter extends ArrayAdapter<String> {

        /**
         * This is the same list object passed to the super constructor, which is deviceNames, so
         * labels added there show up here after notifyDataSetChanged.
         */
        private ArrayList<String> names;
        private int layoutResId;

        DeviceStatusAdapter(Context context, int layoutResourceId,
                ArrayList<String> objects) {
            super(context, layoutResourceId, objects);
            this.names = objects;
            this.layoutResId = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is never reused, so each redraw
            // starts from the layout's default icon and spinner visibility, and only the states
            // below override it.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listItem = inflater.inflate(layoutResId, null);

            TextView text1 = (TextView) listItem.findViewById(R.id.text1);
            text1.setText(names.get(position));

            TextView text2 = (TextView) listItem.findViewById(butterknife.R.id.text2);
            ImageView img1 = (ImageView) listItem.findViewById(R.id.image1);
            ProgressBar spinner = (ProgressBar) listItem.findViewById(R.id.progress1);
            // Rows in this range show a spinner by default. State text and icons are applied only
            // when the polled setupDevices list already has an entry at this position, so a
            // shorter list leaves the row spinning with no status text.
            if (position <= targetDeviceCount) {
                spinner.setVisibility(View.VISIBLE);
                if (position < setupDevices.size()) {
                    // A device in SENDING_WIFI_DATA gets progress-colored Sending_Password text
                    // with its spinner still running. COMPLETED and FAILURE are the two final
                    // states counted by countFinished, so they swap the spinner for a check mark
                    // or an error icon.
                    switch (setupDevices.get(position).getState()) {
                    case WAITING_TO_CONNECT:
                        text2.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.generic_textview_list_item_primary_grayed_color));
                        text2.setText("");
                        break;
                    case CONNECTING_TO_DEVICE:
                        text2.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_progress_color));
                        text2.setText(R.string.Connecting_to_Device);
                        break;
                    case CONNECTED_TO_DEVICE:
                        text2.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_progress_color));
                        text2.setText(R.string.Connected_to_Device);
                        break;
                    case SENDING_WIFI_DATA:
                        text2.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_progress_color));
                        text2.setText(R.string.Sending_Password);
                        break;
                    case COMPLETED:
                        text2.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.generic_textview_list_item_primary_color));
                        text2.setText(R.string.Completed_Setup);
                        img1.setImageResource(R.drawable.setup_list_icon_check_mark);
                        img1.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        break;
                    case FAILURE:
                        text2.setTextColor(ContextCompat.getColor(SetupConnectingActivity.this, R.color.setup_failure_color));
                        text2.setText(R.string.Failed_To_Setup);
                        img1.setImageResource(R.drawable.setup_list_icon_failed_error);
                        img1.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.INVISIBLE);
                        break;
                    }

                }
            } else {
                // Rows past the target count get no spinner and no state text.
                spinner.setVisibility(View.INVISIBLE);
            }
            return listItem;
        }

    }

    /**
     * Polls the setup state once a second and notifies the handler after each poll.
     */
    private class StatusPollerThread extends Thread {

        /**
         * Each poll sends an empty message here. It carries no data, so the receiver has to read
         * setupDevices and allSetupsFinished from the activity itself.
         */
        Handler handler;
        /**
         * Loop flag: 1 while polling and 0 after stopPolling. run sets it to 1 on entry, so
         * stopPolling only takes effect once run has started.
         */
        int running;

        StatusPollerThread(Handler handler) {
            this.handler = handler;
        }

        public void stopPolling() {
            running = 0;
        }

        @Override
        public void run() {
            running = 1;
            // Reset at the start so each polling run begins in the unfinished state.
            allSetupsFinished = false;
            while (running == 1) {
                try {
                    // Polls once a second. An interruption is only logged, and the loop carries on
                    // with the next poll.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppLog.error(logPackage, logTag + "InterruptedException when trying to Thread.sleep.");
                }
                setupDevices = setupSession.getSetupDevices();
                // With targetDeviceCount 2 and states COMPLETED and FAILURE, countFinished returns
                // 2. The flag is set and the loop exits after this pass.
                if (countFinished(setupDevices) == targetDeviceCount) {
                    setupResults = setupDevices;
                    recountPending = true;
                    allSetupsFinished = true;
                    stopPolling();
                }
                // The message is still sent on the pass that stops polling, so the handler always
                // gets one message where allSetupsFinished is already true.
                Message message = handler.obtainMessage();
                handler.sendMessage(message);
            }

        }
    }

    private final String logPackage = "com.solrovia.playfi";
    private final String logTag = "SpeakerConnectingActivity - ";
    /**
     * Holds a resource id, not a color value, as stored by loadHighlightColor.
     */
    private int highlightColor;
    /**
     * Counts the registered devices that reported connected when onCreate ran. It sets how many
     * rows get labels and how many finished setups end the polling.
     */
    private int targetDeviceCount;
    AppSession setupManager;
    /**
     * onCreate starts setup on this registry, and the poller reads getSetupDevices from it.
     */
    DeviceRegistry setupSession;
    /**
     * Written by the poller thread and read on the main thread.
     */
    boolean allSetupsFinished;
    /**
     * Replaced by the poller on every pass and read by DeviceStatusAdapter when rows are drawn.
     */
    List<SetupDevice> setupDevices;
    private StatusPollerThread statusPoller;
    /**
     * Compared with searchResult by navigateToNextScreen: the number of devices that took the
     * network, as onSearchFinished reads it.
     */
    int resultCode;
    /**
     * The device list of the poll that found every setup finished; the handler counts its
     * successes once (recountPending).
     */
    volatile List<SetupDevice> setupResults;
    volatile boolean recountPending;
    volatile int numberOfSuccessfulDevices;
    /** How many of the set-up devices the search found on the home network. */
    volatile int numberSetupDevicesFound;
    /** Whether the search for the set-up devices started (it runs once). */
    private boolean searchStarted;
    private ArrayList<String> deviceNames;
    private DeviceStatusAdapter deviceAdapter;

    /**
     * Number of devices the search found, as read by navigateToNextScreen; set by onSearchFinished.
     */
    int searchResult;
    /**
     * Only the first entry is used: its first id is passed on when a single device was found.
     */
    List<PlayFiDevice2> foundDevices;

    public SetupConnectingActivity() {
        super();
    }

    /**
     * Bound to the main looper, so messages from the poller thread are handled on the UI thread.
     */
    private final Handler uiHandler = new ConnectingHandler(this, Looper.getMainLooper());

    /**
     * Opens the next setup screen depending on how many devices the search found.
     */
    final void navigateToNextScreen() {
        // Zero devices found always leads to the not-found screen, whatever resultCode holds.
        if (searchResult == 0) {
            Intent intent = new Intent(getApplicationContext(), SetupDevicesNotFoundActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT passes the next screen's result back to whoever started
            // this activity, which is needed because this one finishes straight away.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        } else if (searchResult == resultCode) {
            if (searchResult == 1) {
                // isActive() is read later by SetupCustomNameActivity.finishWithResult to decide
                // whether to open SetupSuccessActivity.
                setupManager.setActive(true);
                Intent intent = new Intent(getApplicationContext(), SetupChooseNameActivity.class);
                intent.putExtra("renameSpeakersFromVolumePage", false);
                // Sends the first device's first id, or an empty string if it has no ids. No extra
                // is added at all when foundDevices is null or empty.
                if (foundDevices != null && foundDevices.size() > 0) {
                    List<String> ids = foundDevices.get(0).getIds();
                    if (ids.size() > 0)
                        intent.putExtra("theIDOfTheDeviceToRename", ids.get(0));
                    else
                        intent.putExtra("theIDOfTheDeviceToRename", "");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), SetupNameDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }

        } else if (searchResult < resultCode) {
            Intent intent = new Intent(getApplicationContext(), SetupSomeDetectedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Redraws the rows after a poll and, once every setup finished, searches for the devices that
     * took the network.
     */
    final void continueSetup() {
        refreshDeviceList();
        if (allSetupsFinished && !searchStarted && !isFinishing()) {
            searchStarted = true;
            searchForSetupSpeakers();
        }
    }

    final void updateProgress() {
        AppLog.debug(logPackage, logTag + numberOfSuccessfulDevices + " of " + targetDeviceCount + " devices set up");
        refreshDeviceList();
    }

    /**
     * Called by the search (on its thread) when it ends: the next screen depends on how many of
     * the set-up devices it found.
     */
    final void onSearchFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchResult = numberSetupDevicesFound;
                resultCode = numberOfSuccessfulDevices;
                navigateToNextScreen();
            }
        });
    }

    /**
     * Creates the device list.
     */
    private void setupDeviceList () {
        // Created only once, so repeated calls attach the same adapter, still tied to deviceNames.
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceStatusAdapter(this, R.layout.setup_list_item_status,
                    deviceNames);
        }
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(deviceAdapter);
    }

    /**
     * Configures the ActionBar for this activity.
     */
    private void setupActionBar () {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Resolves the theme's highlight text color resource.
     */
    private void loadHighlightColor () {
        TypedValue highlightColorTypedValue = new TypedValue();
        // Passing true follows attribute references through to the final resource.
        getTheme().resolveAttribute(R.attr.highlight_text_color, highlightColorTypedValue, true);
        // Only resourceId is kept, so callers must turn it into a color. onCreate does this when
        // it highlights the network name.
        this.highlightColor = highlightColorTypedValue.resourceId;
    }

    /**
     * Starts a background search for devices while a progress dialog is shown.
     */
    final void searchForSetupSpeakers () {
        // Skips showing a dialog on an activity that is already being torn down.
        if (isFinishing()) {
            AppLog.warn(logPackage, logTag + "Activity isFinishing() - return from searchForSetupSpeakers()");
            return;
        }

        // The dialog is indeterminate and not cancelable, so the user can't dismiss it while the
        // search runs. It is handed to SpeakerSearchTask together with this activity.
        ProgressDialog dialog = ProgressDialog.show(this, "",
                getString(R.string.Search_For_Devices) + ". " + getString(R.string.This_may_take_up_to_a_minute), true, false);
        SpeakerSearchTask mSpeakerSearchTask = new SpeakerSearchTask(this, dialog);
        // The search runs on its own thread so the main thread stays free.
        Thread searchThread = new Thread(mSpeakerSearchTask);
        searchThread.start();
    }

    /**
     * Redraws the device list.
     */
    final void refreshDeviceList () {
        // Still null if setupDeviceList never ran, for example when setup failed to start, and
        // then this does nothing.
        if (deviceAdapter != null) deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(logPackage, logTag + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result is passed up and this screen finishes, so the stacked setup screens close
        // one after another. Any other result code leaves this screen open.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onBackPressed () {
        // super.onBackPressed is never called, so Back only opens a dialog. Its choices are
        // handled by CancelSetupListener and GoHomeListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.warning_icon_blue);
        builder.setTitle(R.string.Stop_PlayFi_Setup);
        builder.setOnCancelListener(new CancelSetupListener(this));
        builder.setNegativeButton(R.string.Home, new GoHomeListener(this));
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        AppLog.debug(logPackage, logTag + "onCreate()");
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.setup_activity_connecting_device);
        } catch (NullPointerException e) {
            AppLog.error(logPackage, logTag + e.getMessage());
        }
        initToolbar();

        setupActionBar();
        loadHighlightColor();

        setupManager = AppSession.getInstance();
        setupSession = DeviceRegistry.getInstance();
        // Counts only connected devices: with 3 registered and 2 connected, the target is 2.
        targetDeviceCount = countConnected(setupSession.getRegisteredDevices());

        String network;
        // For a manual network, the name shown is entry 1 of the manual details. Otherwise it is
        // the selected network's name.
        if(setupManager.isManualNetwork()) {
            network = (String) setupManager.getManualNetworkDetails().get(1);
        }
        else {
            network = setupManager.getSelectedNetwork().getName();
        }

        TextView textView = (TextView) findViewById(R.id.text1);

        // The singular string is used only for exactly one device; the plural covers every other
        // count, including zero. The network name goes inside a font tag colored from
        // highlightColor, and Html.fromHtml renders it.
        textView.setText(Html.fromHtml(getString((targetDeviceCount == 1) ?
                R.string.The_PlayFi_device_is_now_attempting_to_connect_to :
                R.string.Each_device_is_now_attempting_to_connect_to,
                "<font color=\"" +
                    ContextCompat.getColor(this, highlightColor) +
                    "\">" +
                    network + "</font>"
        )));

        deviceNames = new ArrayList<String>();

        boolean setupStatus = false;

        // Makes the same manual-or-selected choice as above. The manual path passes entries 0 and
        // 1 plus the password. The returned flag says whether setup started.
        if (setupManager.isManualNetwork())
            setupStatus = setupSession.startSetupForNetwork((String) setupManager.getManualNetworkDetails().get(0),
                    (String) setupManager.getManualNetworkDetails().get(1), setupManager.getNetworkPassword());
        else
            setupStatus = setupSession.startSetupForRoute(setupManager.getSelectedNetwork(),
                    setupManager.getNetworkPassword());

        if (setupStatus) {
            setupDevices = setupSession.getSetupDevices();
            // With several devices each label gets a 1-based suffix: two devices named Speaker
            // become "Speaker (1)" and "Speaker (2)". One device keeps its plain name, and zero
            // adds nothing. setupDevices must hold at least targetDeviceCount entries.
            if (targetDeviceCount > 1) {
                for (int count = 0; count < targetDeviceCount; count++) {
                    deviceNames.add(setupDevices
                            .get(count).getName()
                            + " (" + (count + 1) + ")");
                }
            } else if (targetDeviceCount == 1) {
                deviceNames.add(setupDevices.get(0).getName());
            }

            // The list is attached before the poller starts, so the first poll already has an
            // adapter to refresh.
            setupDeviceList();
            statusPoller = new StatusPollerThread(uiHandler);
            statusPoller.start();

        } else {
            AppLog.error(logPackage, logTag + "ERROR! Setup did not start correctly");
            AppLog.warn(logPackage, logTag + "ERROR! Setup did not start correctly");
            AppLog.info(logPackage, logTag + "ERROR! Setup did not start correctly");
            // No poller is created on this path, which is why onDestroy checks statusPoller for
            // null.
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.Device_Lost) + ", "
                            + getResources().getString(R.string.Rescan), Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    @Override
    public void onDestroy () {
        AppLog.debug(logPackage, logTag + "onDestroy()");
        super.onDestroy();
        if(statusPoller != null) {
            // This only clears the flag. The thread exits after its current sleep and poll and may
            // still post one more message.
            statusPoller.stopPolling();
        }
    }

    @Override
    protected void onResume () {
        AppLog.debug(logPackage, logTag + "onResume() called");
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Counts how many devices in the list report being connected.
     * 
     * @param deviceList The list of devices.
     * @return The number of connected devices.
     */
    private int countConnected (List<SetupDevice> deviceList) {
        int connectedDevs = 0;

        // Checks isConnected on every entry. An empty list gives 0.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).isConnected())
                connectedDevs++;
        }

        return connectedDevs;
    }

    /**
     * Counts the number of device setups that have finished (either successfully or unsuccessfully).
     *
     * @param deviceList The list of devices.
     * @return The number of device setups that have finished.
     */
    private int countFinished (List<SetupDevice> deviceList) {
        int finishedDevs = 0;

        for (int i = 0; i < deviceList.size(); i++) {
            // Failures count as finished too: [COMPLETED, FAILURE, SENDING_WIFI_DATA] gives 2.
            if (deviceList.get(i).getState() == SetupState.COMPLETED ||
                    deviceList.get(i).getState() == SetupState.FAILURE)
                finishedDevs++;
        }

        return finishedDevs;
    }

    /**
     * Counts the number of device setups that have completed successfully
     *
     * @param deviceList The list of devices.
     * @return The number of device setups that have completed successfully.
     */
    int countSuccessfulDevices (List<SetupDevice> deviceList) {
        int completeDevs = 0;

        for (int i = 0; i < deviceList.size(); i++) {
            // Only successes count: [COMPLETED, FAILURE] gives 1, while countFinished gives 2 for
            // the same list.
            if (deviceList.get(i).getState() == SetupState.COMPLETED)
                completeDevs++;
        }

        return completeDevs;
    }
}
