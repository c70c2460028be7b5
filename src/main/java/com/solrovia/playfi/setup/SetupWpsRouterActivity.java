/*
 * Shows the WPS router step, whose button clicks go to WpsRouterClickListener. startDeviceSearch
 * runs WpsRouterSearchTask on a new thread behind a non-cancelable progress dialog.
 * openResultScreen then opens the success or failure screen based on wpsSucceeded. Both are
 * started for a result while this screen stays underneath, so a 4001 from them reaches
 * onActivityResult here and is passed further up.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

public class SetupWpsRouterActivity extends PlayFiAppCompatActivityWithOptions {

    private Button routerButton;
    /**
     * Read by openResultScreen; package-private so same-package helpers that hold this activity
     * can set it before that call.
     */
    boolean wpsSucceeded;
    DeviceRegistry deviceManager;

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsRouterActivity - ";

    private void setActionBarOptions() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    final void startDeviceSearch()
    {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.Search_For_Devices), true, false);

        Runnable task = new WpsRouterSearchTask(this, progressDialog);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Called by the search (on its thread) when it ends: the result screen opens on the main
     * thread.
     */
    final void onSearchFinished() {
        runOnUiThread(this::openResultScreen);
    }

    public void openResultScreen()
    {
        if (wpsSucceeded)
        {
            // Both screens use request code 0, because onActivityResult here looks only at the
            // result code.
            startActivityForResult(new Intent(getApplicationContext(), SetupWpsConnectionSuccessActivity.class), 0);
        }
        else
        {
            startActivityForResult(new Intent(getApplicationContext(), SetupWpsConnectionFailActivity.class), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLog.debug(logTag, logPrefix + "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Example: the success screen returns 4001, so this screen sets 4001 on itself and
        // finishes, and the screen below sees the same code.
        if(resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreate()");

        try {
            super.onCreate(savedInstanceState);
        }
        catch (NullPointerException e) {
            AppLog.error(logTag, logPrefix + e.getMessage());
        }

        setContentView(R.layout.setup_activity_wps_router);
        initToolbar();
        setActionBarOptions();
        deviceManager = DeviceRegistry.getInstance();

        routerButton = (Button) findViewById(R.id.button1);
        routerButton.setOnClickListener(new WpsRouterClickListener(this));
    }

}
