/*
 * Lets the user pick a room name for a speaker, either during setup or from the volume page.
 * onCreate finds the target device by id, asks the SDK whether remote rename is supported and,
 * during setup without remote rename, waits for pairing on a background thread. A name is applied
 * through a loader (remote rename) or through an SDK command followed by a thread that polls for
 * the new name. Both threads report only through empty messages to weak-reference handlers, and
 * they carry their outcome in the shared fields forceKill, retryPairing and pendingName.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupChooseNameActivity extends PlayFiAppCompatActivityWithOptions{

    private ProgressDialog waitDialog;
    /**
     * Set by a watcher thread when it gives up. The main-thread handlers read it to decide whether
     * to show a failure popup.
     */
    private boolean forceKill;
    /**
     * Set once by the pairing watcher, about six seconds in, so that the next pairing message
     * re-sends the pairing command instead of reporting a result.
     */
    private boolean retryPairing;
    private Context context;
    ApplicationSingleton controller;
    /** The speaker SDK, which names the speakers and tells whether the zone is paired. */
    final PlayFiController sdk = PlayFiController.getInstance();
    DeviceRegistry setupSession;
    /**
     * True when the screen was opened from the volume page. In that case no pairing wait starts,
     * and a local rename closes the screen at once with result 4002.
     */
    boolean renameFromVolumePage;
    /**
     * Stays null when there are no extras or when no device's first two ids match deviceId.
     */
    private PlayFiDevice2 deviceToRename;
    private boolean remoteRenameSupported;
    private String renamedTo;
    private PairingResultHandler pairingHandler;
    private RenameResultHandler renameHandler;
    /**
     * Twenty placeholder entries. Only their count matters, because the adapter picks each label
     * by position.
     */
    private ArrayList<String> deviceNames;
    private RoomNameAdapter roomAdapter;
    boolean renaming;
    private ProgressDialog progressDialog;
    /**
     * The name a local rename waits for. Both the rename watcher and handleRenameResult compare
     * device names against it.
     */
    private String pendingName;
    /**
     * Read from the extras, matched against device id lists in onCreate, and used by the rename
     * watcher to look up that id's name.
     */
    String deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("SetupCustomNameActivity", "onCreate()");

        // A NullPointerException from super.onCreate is only logged, and the layout is still set
        // afterwards.
        try{
            super.onCreate(savedInstanceState);
        }catch(NullPointerException e){
            AppLog.error("SetupCustomNameActivity", e.getMessage());
        }

        setContentView(R.layout.generic_activity_list_no_footer);

        initToolbar();
        setupActionBar();

        // Both handlers are created here on the main thread, so their messages are handled on the
        // main looper.
        pairingHandler = new PairingResultHandler(this);
        renameHandler = new RenameResultHandler(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            renameFromVolumePage = extras.getBoolean("renameSpeakersFromVolumePage");
            deviceId = extras.getString("theIDOfTheDeviceToRename");

            List<PlayFiDevice2> theDevices = sdk.getDevices();
            if(theDevices != null){
                // A device matches when deviceId equals the first or the second entry of its id
                // list, and the first match wins. For example, ids [A, B] with deviceId B match
                // through the second branch.
                for(int i = 0; i < theDevices.size(); i++){
                    List<String> tempTriplet = theDevices.get(i).getIdList();
                    if(tempTriplet.size() > 0 && tempTriplet.get(0).contentEquals(deviceId)){
                        deviceToRename = theDevices.get(i);
                        break;
                    } else if(tempTriplet.size() > 1 && tempTriplet.get(1).contentEquals(deviceId)){
                        deviceToRename = theDevices.get(i);
                        break;
                    }
                }
            }
        } else {
            renameFromVolumePage = false;
        }


        controller = ApplicationSingleton.getInstance();
        setupSession = DeviceRegistry.getInstance();
        // Flags start cleared for every new screen, and each watcher thread clears forceKill again
        // when it starts.
        forceKill = false;
        retryPairing = false;
        context = this;
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getResources().getText(R.string.Please_Wait));
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);

        // The room list is built before the rename capability is queried, so it is already shown
        // while pairing is awaited.
        populateDefaultNames();

        // The SDK reply is unboxed here and decides, for the rest of this screen's life, whether
        // names are applied through the loader or through the local command.
        remoteRenameSupported = (Boolean) sdk.execute(4000013, new Object[]{"SDK_KEY_PLACEHOLDER", deviceToRename});
        AppLog.info("SetupCustomNameActivity", "mbRemoteRenameSupported: " + remoteRenameSupported );
        // Only the setup flow without remote rename waits for pairing. The volume page and remote
        // rename skip the wait.
        if (!renameFromVolumePage && !remoteRenameSupported) {
            startPairingIfNeeded();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        AppLog.info("SetupCustomNameActivity", "onDestroy()");
        super.onDestroy();
        // The wait dialog is dismissed so that it does not outlive the activity.
        if(waitDialog != null){
            waitDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("SetupCustomNameActivity", "onActivityResult called " + String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // 4001 and 4002 from a started screen, such as SetupSuccessActivity, are passed straight
        // up and this screen closes. Any other code keeps it open.
        if(resultCode == 4001){
            setResult(4001);
            finish();
        }else if(resultCode == 4002){
            setResult(4002);
            finish();
        }
    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        AppLog.info("SetupCustomNameActivity", "onResume() called");
        super.onResume();
    }

    /**
     * Start waiting for pairing if the device is not already paired
     */
    private void startPairingIfNeeded()
    {
        // The pairing wait starts only while setup is active and the SDK is not yet paired.
        if(controller.isActive() && !sdk.isPaired()){
            startPairingWait();
        }
    }

    /**
     * Polls the SDK once a second. The first five unpaired passes only advance poll. The sixth
     * pass posts the retry message and starts timeout. timeout then rises each second until it
     * reaches 16, and on the next pass, about 22 seconds from the start, pairing is stopped and
     * reset and the force-kill message is posted.
     */
    private class PairingWatcherThread extends Thread
    {
        /**
         * running is 1 while the loop should go on. stopWatching sets it to 0, and the loop ends
         * once the current pass finishes.
         */
        int running, timeout, poll;

        public void stopWatching(){
            this.running = 0;
        }

        public void run(){
            this.running = 1;
            this.timeout = 0;
            this.poll = 0;
            // Cleared before the first poll so that a failure from an earlier wait does not carry
            // over.
            forceKill = false;

            while(this.running == 1){
                try{
                    Thread.sleep(1000);
                }catch(InterruptedException e){
                    AppLog.error("SetupCustomNameActivity", "Thread Interrupted");
                }
                // Pairing is checked first on every pass, so success still wins on a pass where
                // the timeout would otherwise fire.
                if(sdk.isPaired() ){
                    AppLog.debug("SetupCustomNameActivity", "mSdk.isPaired() was true! Sending message to handler...");
                    Message msg = pairingHandler.obtainMessage();
                    pairingHandler.sendMessage(msg);
                    this.stopWatching();
                    continue;
                }else if(this.timeout > 15){

                    AppLog.debug("SetupCustomNameActivity", "mTimeout > 15! Setting mbForceKill to TRUE");

                    // Pairing is stopped and reset, and forceKill is set, before the message is
                    // posted, so the handler already sees the flag when it runs.
                    sdk.stopPairing();
                    sdk.resetPairing();
                    forceKill = true;

                    Message msg = pairingHandler.obtainMessage();
                    pairingHandler.sendMessage(msg);
                    this.stopWatching();
                    continue;
                }else if(this.poll < 5){
                    this.poll++;
                }else{
                    // Only the first pass after the poll phase posts the retry, because timeout is
                    // 0 only on that pass.
                    if(this.timeout == 0){
                        retryPairing = true;
                        Message msg = pairingHandler.obtainMessage();
                        pairingHandler.sendMessage(msg);
                    }
                    this.timeout++;
                }
                AppLog.debug("SetupCustomNameActivity", "Going to check if paired...");
            }
        }
    }

    /**
     * Static, with a weak reference, so that queued messages do not keep the activity alive. If
     * the activity has been collected, the message is dropped.
     */
    private static class PairingResultHandler extends Handler {

        private final WeakReference<SetupChooseNameActivity> activityRef;

        private PairingResultHandler(SetupChooseNameActivity activity) {

            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {

            SetupChooseNameActivity activity = activityRef.get();

            if (activity != null) {

                // Messages carry no data. The outcome is read from the activity's fields.
                activity.handlePairingResult();

            }

        }

    }

    /**
     * Handles a pairing result
     */
    private void handlePairingResult() {

        // The branches run in this order. A pending retry re-sends command 4000000 for
        // deviceToRename and leaves the wait dialog up. A forced stop hides the dialog and shows
        // the failure popup. Otherwise the dialog is hidden only once the SDK reports paired.
        if(retryPairing){

            Object[] args = new Object[]{"SDK_KEY_PLACEHOLDER", deviceToRename};

            sdk.execute(4000000, args);

            // Cleared so that later messages from the same wait reach the forceKill or paired
            // branches.
            retryPairing = false;
        }else if(forceKill){

            AppLog.debug("SetupCustomNameActivity", "mbForceKill!");
            // Reset so that a later message is not treated as another failure.
            forceKill = false;
            waitDialog.hide();
            showPairingFailedPopup();

        }else if(sdk.isPaired()){

            AppLog.debug("SetupCustomNameActivity", "isPaired(), hiding Dialog!");
            waitDialog.hide();

        }
    }

    /**
     * Start waiting for the device to pair
     */
    private void startPairingWait()
    {
        // A new watcher is made on each call, and nothing keeps a reference to it, so it ends only
        // through its own stopWatching.
        PairingWatcherThread pairingWatcher = new PairingWatcherThread();
        pairingWatcher.start();
        // The wait dialog cannot be cancelled, so it stays up until handlePairingResult hides it.
        waitDialog.show();
    }


    /**
     * Polls once a second whether the first device reports pendingName for deviceId. attempts
     * counts passes from 0. On the pass where it is already 10 (about 11 seconds in) and the name
     * has not matched, the thread sets forceKill and posts a message.
     */
    private class RenameWatcherThread extends Thread
    {
        int running, attempts;

        public void stopWatching(){
            this.running = 0;
        }

        public void run(){
            this.running = 1;
            // Cleared at the start so that only this rename's timeout can set it.
            forceKill = false;
            this.attempts = 0;

            while(this.running == 1){
                try{
                    Thread.sleep(1000);
                }catch(InterruptedException e){
                    AppLog.error("SetupCustomNameActivity", "Thread Interrupted");
                }
                List<PlayFiDevice2> devices = sdk.getDevices();
                PlayFiDevice2 tempDevice = null;
                if(devices != null && devices.size() > 0){
                    // Only the first device in the SDK list is checked.
                    tempDevice = devices.get(0);
                }
                if(tempDevice != null && tempDevice.getNameForId(deviceId).contentEquals(pendingName)) {
                    Message msg = renameHandler.obtainMessage();
                    renameHandler.sendMessage(msg);
                    this.stopWatching();

                }
                // running != 1 here means the name matched on this pass. That keeps a success from
                // also posting the timeout message.
                if(this.attempts < 10 || this.running != 1){
                    //keep watching...
                } else {
                    forceKill = true;
                    Message msg = renameHandler.obtainMessage();
                    renameHandler.sendMessage(msg);
                    this.stopWatching();
                }
                this.attempts += 1;
            }

        }

    }

    /**
     * Same weak-reference pattern as PairingResultHandler: empty messages are handled on the main
     * looper, and they are dropped once the activity is collected.
     */
    private static class RenameResultHandler extends Handler {

        private final WeakReference<SetupChooseNameActivity> activityRef;

        private RenameResultHandler(SetupChooseNameActivity activity) {

            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {

            SetupChooseNameActivity activity = activityRef.get();

            if (activity != null) {

                activity.handleRenameResult();

            }

        }

    }

    /**
     * The two checks are independent. If the first device's getName matches pendingName, the
     * handler finishes or shows success. If forceKill is set, it shows the failure popup. A
     * timeout message still checks the name first, and forceKill is not cleared here.
     */
    private void handleRenameResult(){
        List<PlayFiDevice2> devices = sdk.getDevices();
        if(devices != null && devices.size() > 0 && devices.get(0).getName().contentEquals(pendingName)){

            waitDialog.hide();
            finishOrShowSuccess();
        }
        if (forceKill) {
            showNameNotAppliedPopup2();
        }
    }

    /**
     * Labels come from string resources chosen by position, not from the backing list, which only
     * sets the row count. Positions 0 to 18 are rooms, with the right icon hidden but still taking
     * its space. Position 19 is the custom-name row, with the settings icon shown.
     */
    private class RoomNameAdapter extends ArrayAdapter<String> {

        private int itemLayoutId;
        Context adapterContext;
        View currentView;
        LayoutInflater inflater;

        RoomNameAdapter(Context context, int layoutId,
                        ArrayList<String> strings){
            super(context, layoutId, strings);
            this.adapterContext = context;
            this.itemLayoutId = layoutId;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            //Inflate the list view.
            this.currentView = convertView;

            // convertView is reused when given. Otherwise the item layout is inflated, and the
            // inflater is fetched once and kept.
            if(this.currentView == null)
            {
                if(inflater == null)
                {
                    inflater = (LayoutInflater) adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                this.currentView = inflater.inflate(this.itemLayoutId, null);
            }

            //Config TextViews.
            TextView mainLabel = (TextView)currentView.findViewById(R.id.text1);
            TextView subtext = (TextView)currentView.findViewById(butterknife.R.id.text2);
            // The subtext line is hidden on every row, so only the main label shows.
            subtext.setVisibility(View.GONE);
            ImageView rightIcon = (ImageView)currentView.findViewById(butterknife.R.id.icon);

            //Config Text.
            switch(position)
            {
                case 0:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Bathroom));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Bedroom));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Dining_Room));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Entry_Hall));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Family_Room));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Garage));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Garden));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 7:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Guest_Room));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Hallway));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 9:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Kitchen));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 10:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Library));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 11:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Living_Room));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 12:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Master_Bedroom));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 13:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Nursery));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 14:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Office));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 15:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Patio));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 16:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Pool));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 17:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Porch));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 18:
                    mainLabel.setText(getResources().getString(R.string.Rename_Default_Portable));
                    rightIcon.setVisibility(View.INVISIBLE);
                    break;
                case 19:
                    mainLabel.setText(getResources().getString(R.string.Custom_Name));
                    rightIcon.setImageResource(R.drawable.additional_settings_icon);
                    rightIcon.setVisibility(View.VISIBLE);
                    break;
                // A position outside 0 to 19 keeps whatever text and icon a recycled view already
                // had.
                default:
                    break;
            }
            return this.currentView;
        }

    }

    /**
     * Sets the actionbar display options
     */
    private void setupActionBar(){
        ActionBar ab = getSupportActionBar();
        if(ab!=null){
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
    }

    /**
     * Set up the action list using per-room device name defaults and start listening for actions
     */
    private void populateDefaultNames(){
        // The count of 20 must match the cases in RoomNameAdapter.getView, which labels positions
        // 0 to 19.
        deviceNames = new ArrayList<>();
        for(int i = 0; i < 20; i++){
            deviceNames.add("Unknown");
        }
        setupList();
    }

    /**
     * Start listening for action on the list items
     */
    private void setupList(){
        // The adapter is made once and reused if setupList runs again, but the click listener is
        // replaced each time with a new ChooseNameItemClickListener.
        if(roomAdapter == null){
            roomAdapter = new RoomNameAdapter(this, R.layout.generic_list_item_text_subtext_right_icon, deviceNames);
        }
        ListView roomList = (ListView)findViewById(android.R.id.list);
        roomList.setAdapter(roomAdapter);
        roomList.setOnItemClickListener(new ChooseNameItemClickListener(this));
    }

    /**
     * Show a popup saying the pairing has failed
     */
    private void showPairingFailedPopup() {
        // While the activity is finishing, the call is only logged and no dialog is shown.
        if(isFinishing()) {
            AppLog.error("SetupCustomNameActivity", "showCouldNotPairPopup() - isFinishing()");
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Pairing_Failed);
            // The OK button goes to ChooseNameResultListener, which is built with this activity.
            builder.setPositiveButton(android.R.string.ok, new ChooseNameResultListener(this));
            builder.show();
        }
    }

    /**
     * Show a popup saying the name has failed to be applied
     */
    private void showNameNotAppliedPopup2() {
        if(isFinishing()){
            AppLog.error("SetupCustomNameActivity", "showNameNotAppliedPopup() - isFinishing()");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.warning_icon_yellow);
            builder.setTitle(R.string.Name_Change_Failed);
            // Built like the pairing popup, but OK goes to ChooseNameResultDialogListener.
            builder.setPositiveButton(android.R.string.ok, new ChooseNameResultDialogListener(this));
            builder.show();
        }
    }

    /**
     * Start the device rename process
     *
     * @param name The name that we would like to apply
     */
    void applyDeviceName(String name) {
        // The SDK's remote-rename answer from onCreate picks the route. The loader route does not
        // use pendingName or the watcher thread.
        if (remoteRenameSupported) {
            //Device supports remote renaming
            renameDeviceRemote(name, deviceToRename);
        } else {
            // Stored before the SDK command so that the watcher and handleRenameResult compare
            // against the new name.
            pendingName = name;
            sdk.execute(4000001,
                    "SDK_KEY_PLACEHOLDER", deviceToRename, name, deviceId);
            // During setup, the wait dialog stays up until handleRenameResult. From the volume
            // page, the screen returns 4002 without waiting for the device to confirm the name.
            if (!renameFromVolumePage) {
                //Setting up a rename wait so the user sees progress
                RenameWatcherThread renameWatcher = new RenameWatcherThread();
                renameWatcher.start();
                waitDialog.show();
            } else {
                //User rename from volume page so wrap and exit now
                setResult(4002);
                finish();
            }
        }
    }

    /**
     * Rename the device through a loader
     *
     * @param name The name to apply
     * @param device The device to rename
     */
    private void renameDeviceRemote(String name, PlayFiDevice2 device) {
        AppLog.info("SetupCustomNameActivity", "renameDeviceRemote - name: " + name + ", device: " + device.getName());
        // Both fields are set before the loader starts. Loader id 2022 is started with no
        // arguments, and ChooseNameLoaderCallbacks receives the name and the device.
        renamedTo = name;
        renaming = true;
        getSupportLoaderManager().initLoader(2022, null, new ChooseNameLoaderCallbacks(this, name, device));
    }

    /**
     * Finish when renaming from the volume page or when setup is not active, otherwise go to the success page
     */
    final void finishOrShowSuccess(){
        // A rename from the volume page and an inactive setup both close with 4002. Active setup
        // opens SetupSuccessActivity for a result, and onActivityResult passes that result's 4001
        // or 4002 back up.
        if (renameFromVolumePage) {
            //User rename from volume page so wrap and exit now
            setResult(4002);
            finish();
        } else if (controller.isActive()) {
            Intent success = new Intent(getApplicationContext(), SetupSuccessActivity.class);
            this.startActivityForResult(success, 0);
        } else {
            setResult(4002);
            finish();
        }
    }

    /**
     * Dismiss the currently shown progress dialog
     */
    final void dismissProgressDialog(){
        // Nulled after dismissing, so the next showProgressDialog builds a fresh dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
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
     * Show the progress dialog, creating it if needed
     */
    final void showProgressDialog(){
        // Built on first use, not cancellable, with key events routed to a KeyDismissListener
        // bound to this activity.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // During active setup that was not started from the volume page, Back asks before leaving,
        // with the dialog wired to BackCancelListener and, for Home, ChooseNameResetListener.
        // Cancel has no listener and only closes the dialog. In every other case Back simply
        // finishes.
        if(!renameFromVolumePage && controller.isActive()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.warning_icon_blue);
            builder.setTitle(R.string.Stop_PlayFi_Setup);
            builder.setOnCancelListener(new CancelSetupListener(this));
            builder.setNegativeButton(R.string.Home, new ChooseNameResetListener(this));
            builder.setPositiveButton(android.R.string.cancel, null);
            builder.show();
        }else{
            finish();
        }
    }


}
