package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.setup.PasswordStatus;
import com.solrovia.playfi.sdk.setup.SetupDevice;
import com.solrovia.playfi.sdk.setup.WifiBand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the setup devices when more than one is present and lets the user pick which ones to set
 * up. Every listed device starts out marked for setup. Result code 4001 from a later screen is
 * passed back to this activity's caller.
 */
public class SetupMultipleDevicesDetectedActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Used as the AppLog tag, with logTag placed before each message.
     */
    private final String packageName = "com.solrovia.playfi";

    private final String logTag = "SetupMultipleDevicesDetectedActivity - ";

    ApplicationSingleton playFi;

    Context context;

    DeviceRegistry deviceRegistry;

    private TextView statusText;

    List<SetupDevice> devices;

    boolean mixedBands;

    private Button firstButton;

    private Button secondButton;

    private boolean passwordRequired;

    private DeviceAdapter adapter;

    /**
     * This is the same ArrayList instance the adapter was built with. refreshDeviceList clears and
     * refills it instead of replacing it, so notifyDataSetChanged shows the new contents.
     */
    private ArrayList<SetupDevice> adapterItems;

    DeviceListHandler handler;

    /**
     * Static with a weak reference, so a queued message does not keep a finished activity alive;
     * if the activity is gone, the message is dropped. It is built in onCreate with the
     * no-argument Handler constructor, so it runs on that thread's looper. List updates therefore
     * happen on the UI thread even when the message comes from a worker thread.
     */
    static class DeviceListHandler extends Handler {
        private final WeakReference<SetupMultipleDevicesDetectedActivity> activityRef;

        private DeviceListHandler(SetupMultipleDevicesDetectedActivity object) {
            activityRef = new WeakReference<>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupMultipleDevicesDetectedActivity activity = activityRef.get();
            if (activity != null) {
                //Process found devices when message is received.
                activity.processFoundDevices();
            }
        }
    }

    /**
     * Re-reads the registry and routes by count. No device or one device leaves this screen; two
     * or more refresh the list in place.
     */
    private void processFoundDevices() {
        List<SetupDevice> newDevices = deviceRegistry.getSetupDevices();

        //If there are no devices, go notify the user
        if (newDevices.size() == 0) {
            Intent startIntent = new Intent(getApplicationContext(), SetupNothingFoundToSetupActivity.class);
            // This activity finishes right after starting the next screen, so
            // FLAG_ACTIVITY_FORWARD_RESULT sends that screen's result to whoever started this one.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(startIntent);
            finish();
        }
        //Only one device found, move over to the 1 device activity to process.
        else if (newDevices.size() == 1) {
            Intent startIntent = new Intent(getApplicationContext(), SetupOneDeviceDetectedActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(startIntent);
            finish();
        }
        //Multiple devices found - go update list to show new ones to user
        else if (newDevices.size() > 1) {
            // A device is new when its identifier matches none in the current list. Only new
            // devices are forced on for setup; devices already listed keep the entry just read
            // from the registry. Example: listed A and B, found A, B and C, so only C is marked.
            // Devices no longer found drop out because the list is replaced.
            boolean isNewDevice = true;
            //See if found device is in saved list.  If so, then this isn't a new device
            for (int i = 0; i < newDevices.size(); i++) {
                for (int index = 0; index < devices.size(); index++) {
                    if (newDevices.get(i).getIdentifier().contentEquals(devices.get(index).getIdentifier())) {
                        isNewDevice = false;
                        break;
                    }
                }
                //New device - mark it for setup
                if (isNewDevice) {
                    newDevices.set(i, deviceRegistry.markForSetup(newDevices.get(i), true));
                }
                // Reset before the next found device; without it, one match would treat every
                // later device as already known.
                isNewDevice = true;
            }
            devices = newDevices;
            refreshDeviceList();
        }
    }

    /**
     * Configure the screen ActionBar
     */
    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Shows an indeterminate, non-cancelable progress dialog (the last two arguments of
     * ProgressDialog.show) while a worker thread asks the handler to reload the list.
     */
    final void startSearch(){
        //Show the user we are searching for new devices.
        final ProgressDialog barProgressDialog = ProgressDialog.show(SetupMultipleDevicesDetectedActivity.this,  // Context
                "", // Empty title
                this.getString(R.string.Search_For_Devices), true, false);
        //Thread to do the device search
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The finally block dismisses the dialog even if sending the message throws.
                try {
                    //Let the handler reload the list of found devices.
                    handler.sendEmptyMessage(0);
                } finally {
                    //Get rid of "Searching for devices" dialog
                    barProgressDialog.dismiss();
                }
            }
        }).start();
    }


    /**
     * Reads the registry's list, not the devices field, which this local hides. Mixed bands means
     * at least one dual-band and at least one single-band device. Dual plus single is mixed; two
     * dual-band devices are not; an empty list is not.
     */
    private void updateSetupText() {
        List<SetupDevice> devices = deviceRegistry.getSetupDevices();
        boolean bDualBand = false;
        boolean bSingleBand = false;

        for(int i = 0; i < devices.size();i++){
            if (devices.get(i).isDualBand()) {
                bDualBand = true;
            } else {
                bSingleBand = true;
            }
        }

        AppLog.verbose("temp3","Entered swapSetupTextInformation - bDualBand: "+bDualBand+", bSingleBand: "+bSingleBand);

        if (bDualBand && bSingleBand){
            statusText.setText(R.string.All_devices_will_be_setup_over);
            mixedBands = true;
        }
        else{
            statusText.setText(R.string.The_following_PlayFi_devices_will_be_setup);
            mixedBands = false;
        }
    }

    /**
     * Builds adapterItems as a copy of devices in the same order, so a list position also indexes
     * devices. Must run before refreshDeviceList, which needs adapterItems and adapter to exist.
     */
    public void setupDeviceList(){

        SetupDevice deviceItem;

        int iCountOfDeviceCheckBoxesDisplayed = devices.size();

        adapterItems = new ArrayList<>();
        //iterate through the list of devices
        for (int i = 0; i < iCountOfDeviceCheckBoxesDisplayed; i++) {
            deviceItem = devices.get(i);
            adapterItems.add(deviceItem);
        }

        int layout = R.layout.generic_list_item_text_subtext_checkbox;

        adapter = new DeviceAdapter(this, layout, adapterItems);

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid for devices only while adapterItems mirrors it one to one.
                SetupDevice selectedDevice = devices.get(position);
                //Toggle whether the tapped device will be set up
                devices.set(position, deviceRegistry.markForSetup(selectedDevice, !selectedDevice.isEnabledForSetup()));
                //Update the list and the setup text for the devices selected.
                refreshDeviceList();
            }
        });
        updateSetupText();
    }

    /**
     * This method can be called to update the list that holds the devices in the list.
     */
    public void refreshDeviceList(){

        // Rebuilds the shown rows from devices and updates the setup text before redrawing.
        // Requires setupDeviceList to have run first.
        SetupDevice deviceItem;

        int iCountOfDeviceCheckBoxesDisplayed = devices.size();

        //Clear existing list to update with new list.
        adapterItems.clear();
        //iterate through the list of devices
        for (int i = 0; i < iCountOfDeviceCheckBoxesDisplayed; i++) {
            deviceItem = devices.get(i);
            adapterItems.add(deviceItem);
        }
        updateSetupText();
        adapter.notifyDataSetChanged();
    }

    /**
     * Class to handle the populating of the checkboxes in the on screen list.
     */
    private class DeviceAdapter extends ArrayAdapter<SetupDevice> {

        /**
         * Holds the same list passed to ArrayAdapter, so items.get(position) sees every change
         * made through adapterItems.
         */
        private ArrayList<SetupDevice> items;

        private int layoutResId;

        public DeviceAdapter(Context context, int layoutResourceId, ArrayList<SetupDevice> itemsList) {
            super(context, layoutResourceId, itemsList);
            AppLog.debug(packageName, logTag+"constructor for DeviceSelectionAdapter called...");
            items = itemsList;
            layoutResId = layoutResourceId;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            AppLog.debug(packageName, logTag+"getView called... " + position);
            // The ListView reuses rows, so each call sets the checkbox, name and band text again
            // instead of trusting what a reused row still shows.
            if (rowView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(layoutResId, null);
            }
            //Get our checkbox view so we can use it.
            CheckBox checkingBox = ((CheckBox) rowView.findViewById(R.id.checkBox));
            //Get the device that represents this position
            SetupDevice device = items.get(position);
            if (device != null) {
                if (device.isEnabledForSetup() == true) {
                    //Device is enabled for setup, check the box.
                    checkingBox.setChecked(true);
                }
                else{
                    //device isn't enabled, just need to make sure the box isn't marked.  Could have old device marked for setup.
                    checkingBox.setChecked(false);
                }
                //Set device name in text1
                TextView model = (TextView) rowView.findViewById(R.id.text1);
                model.setText(device.getName());

                //Set data on card - text2 should hold if dual band or not
                TextView bandType =(TextView) rowView.findViewById(R.id.text2);
                bandType.setVisibility(View.VISIBLE);
                if (device.isDualBand()) {
                    // The subtitle is the band label followed by the identifier in parentheses.
                    bandType.setText(getResources().getText(R.string.Dual_Band) + " (" +device.getIdentifier()+")");
                } else {
                    bandType.setText(getResources().getText(R.string.Single_Band) + " (" +device.getIdentifier()+")");
                }
            } else {
                AppLog.error(packageName, logTag+"device as position "+ position+" was NULL!");
            }
            return rowView;
        }
    }

    /**
     * 4001 is passed up with setResult so each setup screen in the chain closes in turn. Any other
     * result code leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(packageName, logTag + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        //If setup was completed by the user in an activity called above - kick the user out of setup.
        if (resultCode == 4001) {
            //User just completed setup - set result to let calling activities know
            //and then kill this activity.
            setResult(4001);
            finish();
        }
    }

    /**
     * Back does not leave this screen on its own. Only the listener that sets RESULT_SETUP_ABORTED
     * and finishes takes the user out.
     */
    @Override
    public void onBackPressed(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.warning_icon_blue);
        //Set alert title!
        alertDialogBuilder.setTitle(R.string.Stop_PlayFi_Setup);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            //This prevents the alert popping up again!
            @Override
            public void onCancel(DialogInterface arg0) {}
        });
        //Set button to kill the Setup!
        alertDialogBuilder.setNegativeButton(R.string.Home, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog,int which){
            setResult(ApplicationSingleton.RESULT_SETUP_ABORTED);
            finish();
            }
        });

        alertDialogBuilder.setPositiveButton(android.R.string.cancel,null);
        //Show the alert!!!
        alertDialogBuilder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(packageName, logTag+"onCreate()");
        // A NullPointerException from the parent's onCreate is logged and swallowed so the layout
        // is still set up.
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e){
            AppLog.error(packageName, logTag+e.getMessage());
        }

        setContentView(R.layout.setup_activity_multiple_devices_detected);

        initToolbar();
        //Configure the ActionBar
        configureActionBar();
        //Set up handler to manage messages and information when it is received.
        handler = new DeviceListHandler(SetupMultipleDevicesDetectedActivity.this);
        //Save the context for use.
        context = this;
        //get a reference to the singleton instance ApplicationSingleton
        playFi = ApplicationSingleton.getInstance();

        deviceRegistry = DeviceRegistry.getInstance();
        mixedBands = false;

        statusText = (TextView) findViewById(R.id.text1);

        //Get all devices that user wants to setup - should be at least one to be here.
        devices = deviceRegistry.getSetupDevices();
        //Loop through each device and mark it for setup.
        for (int i=0; i < devices.size(); i++) {
            // The entry returned by markForSetup replaces the old one, so the list and the adapter
            // see the marked state. The user then unticks the devices to skip.
            SetupDevice newDevice = deviceRegistry.markForSetup(devices.get(i),true);
            devices.set(i,newDevice);
        }

        //Button to handle setup on user's router
        firstButton = (Button) findViewById(R.id.button1);
        // The first button always takes the GHZ_2_4 path of startBandSetup.
        firstButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startBandSetup(view, WifiBand.GHZ_2_4);
            }
        });

        //Button to handle setup on non-user's router
        secondButton = (Button) findViewById(R.id.button2);
        // The second button always passes NO_PASSWORD; which screen follows depends on what
        // isRequired() returns for it.
        secondButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startPasswordSetup(view, PasswordStatus.NO_PASSWORD);
            }
        });
        // Runs last because the list needs devices and the setup text needs statusText, both set
        // above.
        setupDeviceList();
    }

    /**
     * Move the user to the password screen or the no-password screen.
     *
     * @param oView view whose context starts the next activity
     */
    void startPasswordSetup(View oView, final PasswordStatus oPasswordStatus) {
        //Save off password status for later use
        passwordRequired = oPasswordStatus.isRequired();
        // Both screens are started with request code 0; onActivityResult looks only at the result
        // code.
        if(passwordRequired){
            //Set dialog shown to false to make sure dialog is shown on password screen.
            playFi.setDialogShown(false);
            Intent oIntent = new Intent(oView.getContext(), SetupEnterPasswordActivity.class);
            startActivityForResult(oIntent, 0);
        } else {
            Intent oIntent = new Intent(oView.getContext(), SetupNoPasswordActivity.class);
            startActivityForResult(oIntent, 0);
        }
    }

    /**
     * Any band other than GHZ_2_4 or GHZ_5 starts nothing.
     */
    void startBandSetup(View oView, final WifiBand oWifiBand) {
        switch (oWifiBand) {
            case GHZ_2_4:
                Intent oIntent = new Intent(oView.getContext(), SetupSelect2_4GHzNetworkActivity.class);
                startActivityForResult(oIntent, 0);
                break;
            case GHZ_5:
                Intent oFiveIntent = new Intent(oView.getContext(), SetupNo5GHzDetectedActivity.class);
                startActivityForResult(oFiveIntent, 0);
                break;
            default:
                //Other bands need no action.
                break;
        }
    }

    /**
     * Tells the user that a device from our device list is no longer available for setup.
     */
    void showDeviceLostDialog(int deviceNum, boolean bDualBandDevice){

        // Uses the context field, so this must not run before onCreate. OK finishes this activity
        // without setting a result.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        //Set alert icon!
        alertDialogBuilder.setIcon(R.drawable.warning_icon_yellow);

        //Set alert title!
        alertDialogBuilder.setTitle(getApplicationContext().getText(R.string.Device_Lost));

        //Set alert message!
        alertDialogBuilder.setMessage(getApplicationContext().getText(R.string.Device_No_Longer_Available_For_Setup));

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int which){
                dialog.dismiss();
                finish();
            }
        });
        //Show the alert!!!
        alertDialogBuilder.show();
    }
}
