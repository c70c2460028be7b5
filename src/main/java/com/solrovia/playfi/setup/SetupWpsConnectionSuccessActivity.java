/*
 * Shows the WPS success screen with a single done button, whose clicks go to
 * WpsSuccessClickListener. The router and failure screens both start it. Like its siblings, it
 * passes a 4001 result from any screen it starts back up and then finishes.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

public class SetupWpsConnectionSuccessActivity extends PlayFiAppCompatActivityWithOptions {

    private Button doneButton;

    /**
     * Package-private so listener classes in this package can reach them; both are set in
     * onCreate.
     */
    ApplicationSingleton app;

    DeviceRegistry deviceManager;

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsConnectionSuccessActivity - ";

    private void setActionBarOptions() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLog.debug(logTag, logPrefix + "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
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

        setContentView(R.layout.setup_activity_wps_connection_success);
        initToolbar();
        setActionBarOptions();
        app = ApplicationSingleton.getInstance();
        deviceManager = DeviceRegistry.getInstance();
        doneButton = (Button) findViewById(R.id.button1);
        doneButton.setOnClickListener(new WpsSuccessClickListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is inflated on this screen
        return true;
    }

}
