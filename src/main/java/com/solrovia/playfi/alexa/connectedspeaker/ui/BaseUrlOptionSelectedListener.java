package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.AppLog;

/**
 * Handles the base URL spinner. Position 2 opens the custom base URL screen; positions 0 and 1
 * allow it to open again.
 */
class BaseUrlOptionSelectedListener implements AdapterView.OnItemSelectedListener {

    final AlexaConnectedSpeakerSplashScreenFragment fragment;
    final String baseUrl;

    BaseUrlOptionSelectedListener(AlexaConnectedSpeakerSplashScreenFragment fragment, String baseUrl) {
        this.fragment = fragment;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLog.log(fragment.logTag, String.format("onItemSelected with position [%s]", position));

        if (position == 0 || position == 1) {
            // Selecting one of the first two options allows the custom base URL screen to be launched again
            fragment.customBaseUrlLaunchEnabled = true;
        }

        if (position == 2) {
            // Launch the custom base URL screen only while allowed, then block further launches
            if (fragment.customBaseUrlLaunchEnabled) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.ifttt.ui.ifttt_custom_base_url_fragment");
                // Sends the current base URL under the same key the setup fragment reads its base
                // URL option from.
                intent.putExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg", baseUrl);
                fragment.broadcastManager11.sendBroadcast(intent);
                // A repeated position 2 selection does nothing until 0 or 1 is picked.
                fragment.customBaseUrlLaunchEnabled = false;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
