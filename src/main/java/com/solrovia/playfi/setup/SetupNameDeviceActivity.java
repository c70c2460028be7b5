package com.solrovia.playfi.setup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

import java.util.List;

/**
 * Walks devicesToRename one device at a time. Each device is identified by its audio cue, paired
 * first if it lacks remote rename, then named in SetupChooseNameActivity. The player level is
 * saved and set to 50 for the whole walk.
 */
public class SetupNameDeviceActivity extends PlayFiAppCompatActivityWithOptions {
    private ApplicationSingleton playFi;
    /** The speaker SDK, which names the speakers and tells whether the zone is paired. */
    final PlayFiController sdk = PlayFiController.getInstance();

    private Button nameDeviceButton;

    /**
     * Index into devicesToRename of the device on screen. It starts at 0, and only
     * advanceToNextDevice moves it.
     */
    int currentIndex;

    private Context context;

    List<PlayFiDevice2> devicesToRename;

    DeviceRegistry deviceRegistry;

    private TextView instructionText;

    /**
     * The level read in onCreate before it is set to 50. It is written back only after the last
     * device is named.
     */
    int savedState;

    ProgressDialog progressDialog;

    ImageButton audioCueButton;

    /**
     * Keeps a second layout listener from being added when updateButtonLayout runs again after a
     * configuration change.
     */
    boolean layoutListenerAdded;

    private final String packageName = "com.solrovia.playfi";

    private final String logTag = "SetupNameDeviceActivity - ";

    /**
     * Set once currentIndex reaches the last entry or runs past the end.
     */
    boolean isLastDevice;
    /**
     * The watch thread writes this before posting. pollHandler reads it to tell a timeout from a
     * pairing, since both send an empty message.
     */
    boolean forcedKill;
    /**
     * The watch thread sets this before posting the hint message. Only onCreate sets it back to
     * false.
     */
    boolean hintShown;

    private SetupNameDeviceActivity.PairingWatchThread pairingThread;

    /**
     * Looks up the audio cue button once. The first time only, it attaches a layout listener that
     * keeps the button's sides at a 1.2 ratio.
     */
    private void updateButtonLayout() {

        if(audioCueButton==null){
            audioCueButton = (ImageButton) findViewById(R.id.button2);
        }

        AppLog.verbose(packageName, logTag+" orientation: "+getResources().getConfiguration().orientation+", height: "+audioCueButton.getHeight()+", width: "+audioCueButton.getWidth());


        ViewTreeObserver vto = (ViewTreeObserver) audioCueButton.getViewTreeObserver();

     if(!layoutListenerAdded) {
            layoutListenerAdded=true;
            vto.addOnGlobalLayoutListener(

                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            // Stretches the shorter side to 1.2 times the other. Example: 100 high
                            // by 150 wide becomes 120 wide; 150 high by 100 wide becomes 120 high.
                            // The listener stays attached and reapplies this on every layout pass.
                            if (audioCueButton.getHeight() <= audioCueButton.getWidth()) {
                                audioCueButton.getLayoutParams().width = (int) (audioCueButton.getHeight() * 1.2);

                            }
                            else {

                                audioCueButton.getLayoutParams().height = (int) (audioCueButton.getWidth() * 1.2);

                            }
                        }
                    });


        }


    }

    /**
     * Prepares the current device for renaming; devices without remote rename support are paired first.
     */
    final void renameCurrentDevice() {
        // Devices that support remote rename need no pairing. All others go through resetPairing
        // and the watch thread.
        PlayFiDevice2 currentDevice = devicesToRename.get(currentIndex);
        boolean bRemoteRenameSupported = (boolean) sdk.callCommand(4000013, new Object[]{"SDK_ACCESS_KEY_PLACEHOLDER", currentDevice});

        AppLog.debug(packageName, logTag+"device: "+currentDevice.getDeviceId()+ " - bRemoteRenameSupported: "+bRemoteRenameSupported);

        if(bRemoteRenameSupported){
            AppLog.debug(packageName, logTag+"device: "+currentDevice.getDeviceId()+ " - remote rename, so no pairing!");
        }
        else{
            AppLog.debug(packageName, logTag+"device: "+currentDevice.getDeviceId()+ " - about to pair for rename!");
            resetPairing();
        }
    }

    /**
     * Resets the pairing process: if a device is still paired it is reset and unpaired, then the
     * pairing watch is started.
     */
    private void resetPairing() {
        // Without clearing an existing pairing first, sdk.isPaired() could already be true, and
        // the watch would report success on its first check.
        if (sdk.isPaired()) {
            sdk.resetPairingState();

            //Unpair the device just in case it was paired
            sdk.unpair();
        }
        //Now, start the watch thread!
        startPairingWatch();
    }

    /**
     * Will move to the next device, and will show a dialog if there is none left.
     */
    final void advanceToNextDevice() {
        //Update mCurrentNamingDevice index - but make sure it is valid to continue
        currentIndex++;
        //Make sure we don't go beyond the number of devices in our array
        if (currentIndex >= devicesToRename.size()) {
            // Running past the end marks the walk as finished and shows the not-found dialog
            // instead of updating the labels.
            AppLog.error(packageName, logTag + "mCurrentNamingDevice(" + currentIndex + ") was greater than mListOfDevicesToRename.size(): " + devicesToRename.size());
            //Set Final device to true, then call show device not found dialog
            isLastDevice = true;
            showDeviceNotFoundDialog();

        }
        else {
            //Show current log information with the devices to make sure we have lined them all up
            AppLog.debug(packageName, logTag + "mCurrentNamingDevice: " + currentIndex + ", mNumberOfDevices: "+ devicesToRename.size() + ", mCurrentDevice: " +  devicesToRename.get(currentIndex).getDeviceId() + ", mFinalDevice: " + isLastDevice);
            //Check if current device is the last device or not
            if (currentIndex == devicesToRename.size() - 1) {
                // With three devices, index 2 is the last, so isLastDevice is set as soon as that
                // device becomes current.
                isLastDevice = true;
            }
            //Update labels on screen with the current device to show user device to act on.
            updateLabels(currentIndex);
        }
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Starts a fresh watch thread, replacing pairingThread, and shows the blocking progress
     * dialog. Does nothing once the activity is finishing.
     */
    private void startPairingWatch() {
        if(!isFinishing()) {
            pairingThread = new SetupNameDeviceActivity.PairingWatchThread(pollHandler);

            pairingThread.start();

            progressDialog.show();
        }
    }

    /**
     * Bound to the main looper so dialogs and text changes run on the UI thread, even though
     * messages come from the watch thread. Every message is empty; forcedKill and hintShown choose
     * the branch.
     */
    @SuppressLint("HandlerLeak")
    final Handler pollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(forcedKill) {
                //Pairing timed out - show popup to allow user to continue setup.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SetupNameDeviceActivity.this);

                //Set the correct icons
                alertDialogBuilder.setIcon(R.drawable.warning_icon_yellow);

                //Set alert title!
                alertDialogBuilder.setTitle(R.string.PlayFi_UNABLE_TO_COMPLETE_MESSAGE_1);

                //Set alert message -
                alertDialogBuilder.setMessage(R.string.PlayFi_UNABLE_TO_COMPLETE_MESSAGE_2);

                // After a timeout, OK dismisses the progress dialog and hands over to
                // showDeviceNotFoundDialog, whose own OK moves to the next device.
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        //Close out the progress dialog window - no point in having it up here.
                        progressDialog.dismiss();
                        //Continue to the next device
                        showDeviceNotFoundDialog();
                    }
                });
                //Show the alert!!!
                alertDialogBuilder.show();
            } else {
                //Make sure to kill the safety dialog whether it was shown or not here.
                //Just simpler this way...
                progressDialog.dismiss();
                //Update page to tell user to hit button!
                if(hintShown) {
                    // Reached both for the hint message and for a successful pairing, and
                    // hintShown picks the text. A pairing seen before the hint shows Hint_Text_3.
                    instructionText.setText(R.string.Setup_Identify_Hint_Text_2);
                }
                else{
                    instructionText.setText(R.string.Setup_Identify_Hint_Text_3);
                }
            }
        }
    };

    /**
     * Polls sdk.isPaired() about once a second on its own thread. It stops when pairing is seen,
     * the timeout passes, or stopWatching is called.
     */
    private class PairingWatchThread extends Thread {

        int timeoutCount;
        int tickCount;

        /**
         * 1 while polling and 0 once stopped; the loop checks it once per pass.
         */
        int running;
        Handler replyHandler;

        PairingWatchThread(Handler inHandler) {
            replyHandler = inHandler;
        }

        public void stopWatching() {
            running = 0;
        }

        @Override
        public void run() {
            running = 1;

            timeoutCount = 0;

            tickCount = 0;

            // Cleared at start so a new watch does not inherit an earlier timeout.
            forcedKill = false;

            // At one pass per second, passes 1 to 5 raise tickCount to 5. Pass 6 posts the hint
            // and sets timeoutCount to 1, and passes 7 to 21 raise it to 16. Pass 22 sees
            // timeoutCount > 15 and gives up, about 22 seconds after the start.
            while (running == 1) {
                try {
                    // An interrupt only cuts this sleep short; the loop keeps going until running
                    // is 0.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppLog.error(packageName, logTag+"Thread Interrupted");
                }

                if (sdk.isPaired()) {
                    AppLog.verbose(packageName, logTag+"mSdk.isPaired() was true! Sending message to handler...");
                    Message msg = replyHandler.obtainMessage();
                    replyHandler.sendMessage(msg);
                    //Found device - tell thread to kill itself.
                    this.stopWatching();
                    // continue goes straight to the loop test, which now fails.
                    continue;
                }
                //After the timeout, just set forcekill to true
                else if(timeoutCount > 15){
                    AppLog.verbose(packageName, logTag+"mTimeout > 15! Setting mbForceKill to TRUE");
                    //Unpair all devices just in case something was odd...
                    sdk.resetPairingState();
                    sdk.unpair();
                    forcedKill = true;
                    Message msg = replyHandler.obtainMessage();
                    replyHandler.sendMessage(msg);
                    this.stopWatching();
                    continue;
                }
                //After 5 seconds, update message to tell user to hit button to move to next device.
                else if(tickCount >= 5){
                    //Make sure that hint has not already been shown.
                    if(timeoutCount == 0) {
                        hintShown = true;
                        Message msg = replyHandler.obtainMessage();
                        replyHandler.sendMessage(msg);
                    }
                    timeoutCount++;
                }
                else{
                    tickCount++;
                }
                AppLog.verbose(packageName, logTag+"Going to check if paired...");
            }

        }


    }

    /**
     * This method will tell the current device identified onscreen to play its audio cue.
     *
     * @param view we don't care what they clicked or what view triggered the call.
     */
    public void audioCueButtonClicked(View view) {
        // Remote-rename devices play their cue at level 50 from a background AsyncTask. Other
        // devices get the sdk command sent from the UI thread.
        AppLog.verbose(packageName, logTag+"audioCueButtonClicked()");

        //Get current device
        PlayFiDevice2 currentDevice = devicesToRename.get(currentIndex);

        //Check if remote rename is supported
        boolean bRemoteRenameSupported = (boolean) sdk.callCommand(4000013, new Object[]{"SDK_ACCESS_KEY_PLACEHOLDER", currentDevice});

        AppLog.debug(packageName, logTag+"audioCueButtonClicked() - device: "+currentDevice.getDeviceId()+ ", bRemoteRenameSupported: "+bRemoteRenameSupported);


        if(bRemoteRenameSupported){
            (new SetupNameDeviceActivity.AudioCueTask()).execute(currentDevice);
        }
        else {
            sdk.callCommand(4000002,new Object[]{"SDK_ACCESS_KEY_PLACEHOLDER",currentDevice});
        }
    }

    /**
     * This method will launch activity that will allow the user to choose name and band to use for
     * device that is currently selected in mCurrentNamingDevice.
     *
     * @param view (Not used yet)
     */
    public void nameDeviceButtonClicked(View view) {
        // The extras tell SetupChooseNameActivity that this call comes from setup, not the volume
        // page, and which device ID to rename. Its result comes back to onActivityResult.
        AppLog.verbose(packageName, logTag+" nameDeviceButtonClicked()");
        playFi.setActive(false);
        Intent myIntent = new Intent(getApplicationContext(), SetupChooseNameActivity.class);
        //Add a boolean to let SetupChooseNameActivity know we will be calling from the Setup flow.
        myIntent.putExtra("renameSpeakersFromVolumePage", false);
        myIntent.putExtra("theIDOfTheDeviceToRename", devicesToRename.get(currentIndex).getDeviceId());
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // 4001 ends setup and is passed up. 4002 means this device is named but setup is not over.
        // Any other code keeps the current device on screen.
        AppLog.debug(packageName, logTag+"onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // check if result is setup complete, if it is let the previous activity know and close this one
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        } else if (resultCode == 4002) {

            //Let the calling activity know we are not finished with the setup yet.
            setResult(4002);

            // The only place savedState is written back to the player.
            if (isLastDevice) {
                //Restore players initial state
                sdk.setLevel(savedState);
                //Move to Setup Success from here.
                Intent startIntent = new Intent(getApplicationContext(), SetupSuccessActivity.class);
                startActivityForResult(startIntent, 0);
            } else {
                //Move us to the next device - this updates the counter of the device we are currently on.
                advanceToNextDevice();
                // advanceToNextDevice must run first so renameCurrentDevice works on the new
                // index.
                renameCurrentDevice();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave this screen on its own. Only the listener that sets
        // RESULT_SETUP_ABORTED and finishes takes the user out.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setIcon(R.drawable.warning_icon_blue);
        //Set alert title!
        alertDialogBuilder.setTitle(R.string.Stop_PlayFi_Setup);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            //This prevents the alert popping up again!
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        //Set button to kill the Setup!
        alertDialogBuilder.setNegativeButton(R.string.Home, new DialogInterface.OnClickListener() {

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
        AppLog.debug(packageName,logTag+"onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Reapplies the button sizing after a configuration change; the listener itself is added
        // only once.
        updateButtonLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(packageName, logTag+"onCreate()");
        try {
            // A NullPointerException from the parent's onCreate is logged and swallowed so the
            // layout is still set up.
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e){
            AppLog.error(packageName, logTag+e.getMessage());
        }

        setContentView(R.layout.setup_activity_identify_name_device);

        initToolbar();
        //Configure the ActionBar
        configureActionBar();
        //Save the context for use.
        context = this;
        //get a reference to the singleton instance ApplicationSingleton
        playFi = ApplicationSingleton.getInstance();

        deviceRegistry = DeviceRegistry.getInstance();

        instructionText = (TextView) findViewById(R.id.text1);

        nameDeviceButton = (Button) findViewById(R.id.button1);

        // Indeterminate and not cancelable. pollHandler, the timeout dialog and onDestroy dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getText(R.string.Please_Wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        currentIndex = 0;

        // A null or empty list skips straight to the not-found dialog.
        devicesToRename = deviceRegistry.getDevicesToRename();

        isLastDevice = false;

        forcedKill = false;

        hintShown = false;

        if (devicesToRename != null && devicesToRename.size() > 0) {
            AppLog.debug(packageName, logTag+"mCurrentNamingDevice: " + currentIndex + ", mNumberOfDevices: " + devicesToRename.size() + ", mCurrentDevice: " +
                    devicesToRename.get(currentIndex).getDeviceId() + ", mFinalDevice: " + isLastDevice);

            updateButtonLayout();

            //Save players current state
            savedState = sdk.getLevel();
            // The level is saved first so the result for the last device can restore it.
            sdk.setLevel(50);
            updateLabels(currentIndex);
            renameCurrentDevice();

        } else {
            AppLog.error(packageName, logTag+"devices to rename was NULL or 0!!!");

            showDeviceNotFoundDialog();
        }
    }


    @Override
    public void onDestroy() {
        // Dismisses the progress dialog so it does not outlive the window, and stops the watch
        // thread from polling further.
        AppLog.debug(packageName, logTag+"onDestroy()");
        super.onDestroy();

        if(progressDialog!=null) {
            progressDialog.dismiss();
        }

        if(pairingThread!=null) {
            pairingThread.stopWatching();
            pairingThread = null;
        }
    }

    @Override
    public void onStart() {
        AppLog.debug(packageName, logTag+"onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLog.debug(packageName, logTag+"onDestroy()");

        super.onStop();


    }

    /**
     * Method used to update the screen labels to instruct the user which device is current handled.
     *
     * @param deviceNumber integer that corresponds to the speaker to be updated.
     */
    private void updateLabels(int deviceNumber) {
        //Make the device number "Human-friendly"
        int friendlyNumber = deviceNumber + 1;
        // deviceNumber is zero-based: index 0 shows as #1 in the title, the instruction and the
        // button.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getText(R.string.Identify_And_Name_Device) + " #" + friendlyNumber);
        }
        instructionText.setText(getResources().getText(R.string.Audio_Cue_Explain_1) + " #" + friendlyNumber + ". " + getResources().getText(R.string.Audio_Cue_Explain_2));
        nameDeviceButton.setText(getResources().getText(R.string.Name_Device) + " #" + friendlyNumber);
    }

    /**
     * Ends this screen with the given extras (e.g. ResetToMainMenu) for the screen that started it.
     */
    final void setResultBundle(Bundle bundle) {
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
    }

    /**
     * This method will popup a dialog telling the user the device could not be found; when the
     * user confirms we move on to the next device.
     */
    final void showDeviceNotFoundDialog(){

        // Uses the context field set in onCreate. OK advances and prepares the next device. The
        // dialog is not shown while the activity is finishing, so no window opens for an activity
        // on its way out.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setCancelable(false);

        //Set the correct icon
        alertDialogBuilder.setIcon(R.drawable.warning_icon_yellow);

        //Set alert title
        alertDialogBuilder.setTitle(R.string.Could_Not_Find_Device);

        //Set alert message
        alertDialogBuilder.setMessage(R.string.Trying_Next_Device);

        //Set buttons and listeners
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                //Continue to the next device
                advanceToNextDevice();
                //Try to rename the next device
                renameCurrentDevice();
            }
        });

        //Show the dialog
        if (!SetupNameDeviceActivity.this.isFinishing()) {
            alertDialogBuilder.show();
        }
    }


    /**
     * Plays the cue at level 50 off the UI thread for the first device passed in. A null device or
     * a DeviceException leaves the result false; onPostExecute only logs it.
     */
    private class AudioCueTask extends AsyncTask<PlayFiDevice2, Void, Boolean> {
        @Override
        protected Boolean doInBackground(PlayFiDevice2... devices) {

            boolean success = false;
            //Lets get the device object from our list
            PlayFiDevice2 theDevice = devices[0];

            if(theDevice!=null) {
                AppLog.debug(packageName, "AudioCueTask entered with "+theDevice.getName());
                try {
                    success = sdk.playAudioCue(theDevice, 50);
                } catch (PlayFiDevice2.DeviceException e) {
                    //A failed cue leaves success false
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            AppLog.debug(packageName, "AudioCueTask - onPostExecute: " + success);
        }
    }
}
