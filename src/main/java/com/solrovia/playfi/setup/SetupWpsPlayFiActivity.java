/*
 * Shows the WPS introduction screen with one button, whose clicks go to WpsPlayFiClickListener.
 * Like the other setup screens, it applies the same action bar options. When a screen it started
 * returns 4001, it sets that result on itself and finishes, so the code keeps moving back up the
 * stack.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.AppLog;

public class SetupWpsPlayFiActivity extends PlayFiAppCompatActivityWithOptions {

    private Button playFiButton;

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupWpsPlayFiActivity - ";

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
            // A NullPointerException from the superclass is only logged, and the layout is still
            // set up.
            super.onCreate(savedInstanceState);
        }
        catch (NullPointerException e) {
            AppLog.error(logTag, logPrefix + e.getMessage());
        }

        setContentView(R.layout.setup_activity_wps_playfi);
        initToolbar();
        setActionBarOptions();

        playFiButton = (Button) findViewById(R.id.button1);
        playFiButton.setOnClickListener(new WpsPlayFiClickListener(this));
    }

}
