/*
 * Shows the WPS failure screen with three buttons and can search for devices in the background.
 * startDeviceSearch shows a non-cancelable progress dialog and runs WpsFailSearchTask on its own
 * thread. openSuccessScreen moves to the success screen only when connectionSucceeded is true.
 * Back opens a stop-setup dialog instead of closing the screen. A 4001 result from a later screen
 * is passed up before this screen finishes.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

public class SetupWpsConnectionFailActivity extends PlayFiAppCompatActivityWithOptions {

    private Button retryButton;
    private Button routerButton;
    private Button homeButton;

    /**
     * Package-private so helper classes in the same package that hold this activity can read and
     * set them.
     */
    Context context;
    ApplicationSingleton app;
    DeviceRegistry deviceManager;
    boolean devicesFound;
    boolean connectionSucceeded;

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsConnectionFailActivity - ";

    private void setActionBarOptions()
    {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * sets and displays the Progress Bar while the app looks for to find the devices.
     */
    final void startDeviceSearch()
    {
        // Indeterminate and not cancelable; the search task receives the dialog along with this
        // activity.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.Search_For_Devices), true, false);

        Runnable task = new WpsFailSearchTask(this, progressDialog);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Called by the search (on its thread) when it ends: the success screen opens on the main
     * thread when a device was found.
     */
    final void onSearchFinished() {
        runOnUiThread(this::openSuccessScreen);
    }

    /**
     * Opens the success screen for the WPS flow.
     */
    public void openSuccessScreen()
    {
        // Does nothing when connectionSucceeded is false, so the user stays on this screen.
        if (connectionSucceeded)
        {
            Intent intent = new Intent(getApplicationContext(), SetupWpsConnectionSuccessActivity.class);
            // With FORWARD_RESULT plus finish, the success screen's result goes to this screen's
            // caller. For example, SetupWpsRouterActivity starts this screen for a result and
            // would receive it.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLog.debug(logTag, logPrefix + "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result from a screen started here is set on this screen and passed back to its
        // caller, then this screen closes; other codes keep it open.
        if(resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    /**
     * Creates a DialogBox that asks if the user wants to cancel or go to the PlayFi home screen.
     */
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so back only opens this dialog. Its listeners
        // receive this activity, and the system cancel label is attached with a null listener.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.warning_icon_blue);
        alertDialogBuilder.setTitle(R.string.Stop_PlayFi_Setup);
        alertDialogBuilder.setOnCancelListener(new CancelSetupListener(this));
        alertDialogBuilder.setNegativeButton(R.string.Home, new GoHomeListener(this));
        alertDialogBuilder.setPositiveButton(android.R.string.cancel, null);
        alertDialogBuilder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppLog.debug(logTag, logPrefix + "onCreate()");

        try {
            super.onCreate(savedInstanceState);
        }
        catch (NullPointerException e) {
            AppLog.error(logTag, logPrefix + e.getMessage());
        }

        setContentView(R.layout.setup_activity_wps_connection_fail);
        initToolbar();
        setActionBarOptions();

        context = this;
        app = ApplicationSingleton.getInstance();
        deviceManager = DeviceRegistry.getInstance();

        retryButton = (Button) findViewById(R.id.button1);
        retryButton.setOnClickListener(new WpsConnectionFailRetryListener(this));
        routerButton = (Button) findViewById(R.id.button2);
        routerButton.setOnClickListener(new WpsConnectionFailClickListener(this));
        homeButton = (Button) findViewById(R.id.button3);
        // Each button gets its own listener object that holds this activity.
        homeButton.setOnClickListener(new WpsFailRetryListener(this));
    }

}
