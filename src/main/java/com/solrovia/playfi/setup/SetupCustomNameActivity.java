/*
 * Lets the user type a new name for one device, applies it, and can wait until the device reports
 * that name. onCreate reads the caller flag and device id from the extras, finds the matching
 * device, and asks the controller which rename path to use. It also wires the name field and save
 * button to their listener classes. renameDevice either hands off a remote rename under id 2022,
 * or sends the name directly and, unless called from the volume page, waits on DeviceNameLoader
 * under id 123 behind a wait dialog. The Boolean outcome comes back in a(loader, success), which
 * either leaves through finishWithResult or shows the failure dialog.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.List;

public class SetupCustomNameActivity extends PlayFiAppCompatActivityWithOptions implements
        androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Set once in onCreate by the controller for targetDevice, and picks the path renameDevice
     * takes.
     */
    private boolean useRemoteRename;
    /**
     * Set by renameDevice before the wait starts, and read by onCreateLoader when it builds
     * DeviceNameLoader.
     */
    private String pendingName;
    /**
     * Stays null when no device's first or second id matches deviceIdToRename.
     */
    private PlayFiDevice2 targetDevice;
    private boolean renameFromVolumePage;
    private ProgressDialog progressDialog;
    private String requestedName;
    boolean renaming;
    /** The speaker SDK, which renames the speaker. */
    final PlayFiController playFiController = PlayFiController.getInstance();
    private ProgressDialog waitDialog;
    AppSession setupManager;
    /**
     * Static because the static nested DeviceNameLoader can only read the outer class's static
     * fields. It also keeps its value across instances of this activity.
     */
    private static String deviceIdToRename;

    /**
     * Polls the device list for up to ten seconds until the device reports the new name.
     */
    private static class DeviceNameLoader extends
            androidx.loader.content.AsyncTaskLoader<Boolean> {

        private final PlayFiController controller;
        private final String name;

        DeviceNameLoader(Context context, String name, PlayFiController controller) {
            super(context);
            this.name = name;
            this.controller = controller;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }

        @Override
        public Boolean loadInBackground() {
            // Up to ten polls one second apart, about ten seconds in all. If the name "Kitchen"
            // shows up on the third poll, the loader returns true after about three seconds.
            for (int i = 0; i < 10; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppLog.error("SetupCustomNameActivity", "Thread Interrupted");
                }
                List<PlayFiDevice2> devices = controller.getDevices();
                if (devices != null && devices.size() > 0) {
                    // Only the first device in the list is checked. The stored id picks which of
                    // its names to compare.
                    PlayFiDevice2 device = devices.get(0);
                    if (device != null) {
                        String deviceName = device.getNameForId(deviceIdToRename);
                        // The reported name must match the requested one exactly, character for
                        // character.
                        if (deviceName.contentEquals(name)) {
                            return true;
                        }
                    }
                }
            }

            // No match within the ten polls counts as a failed rename.
            return false;
        }
    }

    /**
     * Leaves this screen, or shows the setup success screen while setup is active.
     */
    final void finishWithResult() {
        // From the volume page the result is always 4002. Otherwise, when SetupConnectingActivity
        // has marked the session active, SetupSuccessActivity opens and its result is handled in
        // onActivityResult.
        if (renameFromVolumePage) {
            setResult(4002);
            finish();
        } else if (setupManager.isActive()) {
            startActivityForResult(new Intent(getApplicationContext(), SetupSuccessActivity.class),
                    0);
        } else {
            setResult(4002);
            finish();
        }
    }

    /**
     * Goes on once a remote rename ended.
     */
    final void proceedAfterRename() {
        finishWithResult();
    }

    /**
     * Dismisses the progress dialog if it is shown.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgress builds a fresh dialog.
            progressDialog = null;
        }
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
     * Tells the user that the name change failed.
     */
    private void showRenameFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setTitle(R.string.Name_Change_Failed);
        // The OK button is handled by CustomNameDialogListener.
        builder.setPositiveButton(android.R.string.ok, new CustomNameDialogListener(this));
        builder.show();
    }

    /**
     * Shows a non-cancelable progress dialog, creating it on first use.
     */
    final void showProgressDialog() {
        // Built on first use and reused until dismissProgress clears it.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("SetupCustomNameActivity", "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Both 4001 and 4002 are passed up and this screen finishes, so the callers close in turn.
        // Other codes keep it open.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        } else if (resultCode == 4002) {
            setResult(4002);
            finish();
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        AppLog.debug("SetupCustomNameActivity", "onCreate()");
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            AppLog.error("SetupCustomNameActivity", e.getMessage());
        }
        setContentView(R.layout.generic_fragment_edittext_button);
        initToolbar();

        setupActionBar();

        // Retrieve the extras passed by the caller
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            renameFromVolumePage = extras.getBoolean("renameSpeakersFromVolumePage");
            deviceIdToRename = extras.getString("theIDOfTheDeviceToRename");
            List<PlayFiDevice2> devices = playFiController.getDevices();
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    List<String> ids = devices.get(i).getIds();
                    // A device matches when its first or second id equals the requested id, and
                    // the first match wins. Without extras, deviceIdToRename keeps whatever value
                    // a previous instance stored.
                    if (ids.size() > 0 && ids.get(0).contentEquals(deviceIdToRename)) {
                        targetDevice = devices.get(i);
                        break;
                    }
                    if (ids.size() > 1 && ids.get(1).contentEquals(deviceIdToRename)) {
                        targetDevice = devices.get(i);
                        break;
                    }
                }
            }
        } else {
            renameFromVolumePage = false;
        }

        setupManager = AppSession.getInstance();
        // targetDevice can still be null here if no id matched.
        useRemoteRename = (boolean) playFiController.execute(
                4000013, new Object[] {"YOUR_PLAYFI_SDK_KEY", targetDevice});

        EditText customNameSelector = (EditText) findViewById(R.id.edittext);
        TextView errorTextView = (TextView) findViewById(butterknife.R.id.text);
        customNameSelector.setHint(R.string.Enter_Name);
        customNameSelector.setInputType(InputType.TYPE_CLASS_TEXT);
        customNameSelector.setMaxLines(1);
        customNameSelector.setFilters(playFiController.getNameInputFilters());

        // This replaces the earlier input type, so the field ends up as single-line text without
        // suggestions.
        customNameSelector.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        customNameSelector.setOnKeyListener(new CustomNameKeyListener(this, customNameSelector));
        customNameSelector.setOnFocusChangeListener(new CustomNameFocusListener(this));
        customNameSelector.requestFocus();

        customNameSelector.addTextChangedListener(new CustomNameTextWatcher(this,
                customNameSelector, errorTextView));

        Button saveButton = (Button) findViewById(R.id.button1);
        saveButton.setOnClickListener(new CustomNameKeyListener(this, customNameSelector));

        // Created up front and not cancelable, so it can block input while the rename is
        // confirmed. renameDevice shows it, and so does the reattach step below.
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getResources().getText(R.string.Please_Wait));
        waitDialog.setIndeterminate(true);
        waitDialog.setCancelable(false);

        // Reattach to a rename check that was still running before recreation
        if (savedInstanceState != null) {
            // Id 123 is the same id renameDevice uses to start the name check, so the recreated
            // screen finds the same request.
            androidx.loader.content.Loader loader = getSupportLoaderManager().getLoader(123);
            if (loader != null && loader.isStarted()) {
                getSupportLoaderManager().initLoader(123, null, this);
                waitDialog.show();
            }
        }
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // pendingName is read at creation time, so renameDevice must set it before starting.
        return new DeviceNameLoader(this, pendingName, playFiController);
    }

    @Override
    public void onDestroy () {
        AppLog.debug("SetupCustomNameActivity", "onDestroy()");
        super.onDestroy();
        // Dismissed so the dialog does not outlive the activity's window.
        if (waitDialog != null)
            waitDialog.dismiss();
    }

    /**
     * Renames the target device, remotely if the device requires it.
     */
    void renameDevice(String name) {
        if (useRemoteRename) {
            renameDeviceRemote(name, targetDevice);
        } else {
            // Stored before the request starts, so onCreateLoader passes the right name to
            // DeviceNameLoader.
            pendingName = name;
            playFiController.execute(4000001,
                    "YOUR_PLAYFI_SDK_KEY", targetDevice, name, deviceIdToRename);
            // From the volume page there is no confirmation wait: 4002 is returned as soon as the
            // rename is sent.
            if (!renameFromVolumePage) {
                getSupportLoaderManager().initLoader(123, null, this);
                waitDialog.show();
            } else {
                setResult(4002);
                finish();
            }
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean success) {
        // On success the wait dialog is hidden and the screen leaves through finishWithResult. On
        // failure the user sees Name_Change_Failed.
        if (success) {
            waitDialog.hide();
            finishWithResult();
        } else {
            showRenameFailed();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
    }

    /**
     * Starts a remote rename of the given device.
     *
     * @param name The new name.
     * @param device The device to rename.
     */
    private void renameDeviceRemote(String name, PlayFiDevice2 device) {
        AppLog.debug("SetupCustomNameActivity", "renameDeviceRemote - name: " + name + ", device: "
                + device.getDisplayName());
        // Records the request before handing the name and device to CustomNameLoaderCallbacks
        // under id 2022.
        requestedName = name;
        renaming = true;
        getSupportLoaderManager().initLoader(2022, null, new CustomNameLoaderCallbacks(this, name, device));
    }
}
