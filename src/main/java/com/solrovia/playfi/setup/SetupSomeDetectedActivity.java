/*
 * Shows the devices chosen for setup, each marked with a check or an error icon depending on
 * whether DeviceRegistry has also found it, and decides where setup goes next. onCreate wires the
 * two buttons and fills the list from getSetupDevices. When DetectedHandler receives a message, it
 * calls routeAfterDetection, which compares the found and setup counts and then opens the
 * not-found, single-naming or multi-naming screen, or redraws the list. startDeviceSearch runs
 * DeviceSearchTask on its own thread behind a progress dialog. Each forward move sets
 * FLAG_ACTIVITY_FORWARD_RESULT and finishes this screen.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.setup.SetupDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupSomeDetectedActivity extends PlayFiAppCompatActivityWithOptions {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SpeakerSomeDetectedActivity - ";

    /**
     * Holds the activity weakly so a pending message does not keep it alive; a message that
     * arrives after the activity has been collected is dropped.
     */
    static class DetectedHandler extends Handler {
        private final WeakReference<SetupSomeDetectedActivity> activityRef;

        private DetectedHandler(SetupSomeDetectedActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupSomeDetectedActivity activity = activityRef.get();
            if (activity != null) {
                activity.routeAfterDetection();
            }
        }
    }

    /**
     * Handler that moves on to the next setup step once detection is done.
     */
    DetectedHandler detectedHandler;
    ApplicationSingleton playFiManager;
    DeviceRegistry deviceManager;
    private SpeakerListAdapter speakerAdapter;
    private Button primaryButton;
    private Button secondaryButton;

    /**
     * With 0 found, SetupDevicesNotFoundActivity opens; when the found count equals the setup
     * count, naming starts, with SetupChooseNameActivity for exactly one device and
     * SetupNameDeviceActivity for more; with fewer found than set up, the list is rebuilt. E.g. 3
     * set up and 2 found redraws the list, while 3 and 3 opens SetupNameDeviceActivity.
     */
    private void routeAfterDetection() {
        int detectedSpeakerCount = deviceManager.getFoundDevices().size();
        if (detectedSpeakerCount == 0) {
            Intent intent = new Intent(getApplicationContext(),
                    SetupDevicesNotFoundActivity.class);
            // FORWARD_RESULT passes this activity's result target to the new screen, so its
            // setResult reaches whoever started this one; finish then removes this screen from the
            // back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        } else if (deviceManager.getFoundDevices().size() == deviceManager.getSetupDevices().size()) {
            // All Done! Proceed with naming where number of detected speakers = number of configured speakers
            if (detectedSpeakerCount == 1) {
                playFiManager.setSetupInProgress(true);

                Intent intent = new Intent(getApplicationContext(),
                        SetupChooseNameActivity.class);
                intent.putExtra("renameSpeakersFromVolumePage", false);
                // The single found device's ID is passed so the naming screen knows which device
                // to rename.
                intent.putExtra("theIDOfTheDeviceToRename", ((PlayFiDevice2) deviceManager.getFoundDevices().get(0)).getDeviceId());
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), SetupNameDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        } else if (detectedSpeakerCount < deviceManager.getSetupDevices().size()) {
            // Rebuilds the adapter so each row's icon reflects the latest found list.
            populateSpeakerList();
        }

    }

    private void configureActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Determine if a configured speaker is in the found list based upon its
     * identifier.
     *
     * @param setupSpeakerIndex The index of the speaker from the setup speaker
     *                          list.
     * @return If the speaker is in the detected list.
     */
    private boolean isSpeakerInList(int setupSpeakerIndex) {
        SetupDevice setupSpeaker;
        setupSpeaker = (SetupDevice) deviceManager.getSetupDevices().get(setupSpeakerIndex);
        List<PlayFiDevice2> foundSpeakerList = deviceManager.getFoundDevices();
        boolean speakerInList = false;
        for (int i = 0; i < foundSpeakerList.size(); i++) {
            // A found device matches when its ID contains the setup device's ID as a substring,
            // not only on equality; e.g. found ID AB12-01 matches setup ID AB12. An empty found
            // list returns false.
            if (foundSpeakerList.get(i).getDeviceId().contains(setupSpeaker.getDeviceId())) {
                speakerInList = true;
                break;
            }
        }
        return speakerInList;
    }

    /**
     * Open up a search for devices to try and detect the devices.
     */
    final void startDeviceSearch() {
        // Indeterminate and not cancelable; the dialog is handed to DeviceSearchTask along with
        // the activity, and this method never closes it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.Search_For_Devices), true,
                false);
        // The search runs off the main thread so the dialog can keep drawing.
        Thread connectThread = new Thread(new DeviceSearchTask(this, progressDialog));
        connectThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(logTag, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4001 is passed up and this screen finishes, closing the setup chain in turn.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.warning_icon_blue);
        alertDialogBuilder.setTitle(R.string.Stop_PlayFi_Setup);
        // Back asks for confirmation instead of leaving directly: the cancel button only closes
        // the dialog, Home goes to GoHomeListener, and dismissing the dialog by back or an outside
        // tap goes to CancelSetupListener.
        alertDialogBuilder.setOnCancelListener(new CancelSetupListener(this));
        alertDialogBuilder.setNegativeButton(R.string.Home, new GoHomeListener(this));
        alertDialogBuilder.setPositiveButton(android.R.string.cancel, null);
        alertDialogBuilder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.setup_activity_some_detected);
        } catch (NullPointerException e) {
            // Errors from base setup or inflation are only logged; the toolbar, buttons and list
            // are still set up afterwards.
            AppLog.error(logTag, logPrefix + e.getMessage());
        }
        initToolbar();
        configureActionBar();
        detectedHandler = new DetectedHandler(this);
        AppLog.debug(logTag, logPrefix + "onCreate()");
        playFiManager = ApplicationSingleton.getInstance();
        deviceManager = DeviceRegistry.getInstance();

        // Set up the two action buttons.
        primaryButton = (Button) findViewById(R.id.button1);
        primaryButton.setOnClickListener(new PrimaryButtonListener(this));
        secondaryButton = (Button) findViewById(R.id.button2);
        secondaryButton.setOnClickListener(new SecondaryButtonListener(this));

        populateSpeakerList();
    }

    /**
     * Populate the list of configured speakers with the found status.
     */
    public void populateSpeakerList() {
        // Builds one label per setup device, in getSetupDevices order, as the name followed by the
        // ID in brackets, e.g. Kitchen (AB12); a row's index therefore equals the setup-device
        // index that getView passes to isSpeakerInList.
        ArrayList<String> speakerViewsList = new ArrayList<>();
        for (int i = 0; i < deviceManager.getSetupDevices().size(); i++) {
            AppLog.debug(logTag, logPrefix + "adding an item to the speaker views list...");
            speakerViewsList.add(((SetupDevice) deviceManager.getSetupDevices().get(i))
                    .getName()
                    + " (" + ((SetupDevice) deviceManager.getSetupDevices().get(i)).getDeviceId() + ")");
        }
        // A new adapter replaces the old one on every call, so all rows redraw against the current
        // found list.
        speakerAdapter = new SpeakerListAdapter(this,
                R.layout.generic_list_item_text_subtext_right_icon,
                speakerViewsList);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(speakerAdapter);
    }

    public void troubleshootButtonClicked(View view) {
        Uri uri = Uri.parse("https://www.speaker-help.example/support/trouble_shooting_5.html");
        ApplicationSingleton.openBrowser(this, uri);
    }

    private class SpeakerListAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        private int itemLayoutId;

        public SpeakerListAdapter(Context context, int itemLayoutId, ArrayList<String> items) {
            super(context, itemLayoutId, items);
            this.items = items;
            this.itemLayoutId = itemLayoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AppLog.debug(logTag, logPrefix + "getView called... ");
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) SetupSomeDetectedActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(this.itemLayoutId, null);
            }
            // The icon is set on every bind because rows are recycled; a NullPointerException
            // during the check is swallowed and leaves the icon as it was.
            ImageView iconImage = (ImageView) view.findViewById(butterknife.R.id.icon);
            try {
                if (isSpeakerInList(position)) {
                    iconImage.setImageResource(R.drawable.setup_list_icon_check_mark);
                } else {
                    iconImage.setImageResource(R.drawable.setup_list_icon_failed_error);
                }
            } catch (NullPointerException e) {
            }
            TextView speakerNameText = (TextView) view.findViewById(R.id.text1);
            TextView speakerLocationText = (TextView) view.findViewById(butterknife.R.id.text2);
            // The subtext line is hidden; only the name-and-ID label is shown.
            speakerLocationText.setVisibility(View.GONE);
            speakerNameText.setText(items.get(position));
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so the list is display-only and taps do nothing.
            return false;
        }
    }
}
