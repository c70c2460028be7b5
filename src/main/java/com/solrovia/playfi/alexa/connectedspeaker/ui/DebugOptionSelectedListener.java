/*
 * Persists the position chosen in a debug options list of the splash screen fragment.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.AppLog;

class DebugOptionSelectedListener implements AdapterView.OnItemSelectedListener {

    final AlexaConnectedSpeakerSplashScreenFragment fragment;

    DebugOptionSelectedListener(AlexaConnectedSpeakerSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLog.log(fragment.logTag, String.format("onItemSelected with position [%s]", position));

        // Each selection overwrites the value saved under this key with the raw position, so the
        // last choice wins; clearing the selection saves nothing.
        fragment.settings.putInt("com.solrovia.playfi.alexa.connectedspeaker.debug_option_last_saved_value", position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
