/*
 * The speakers join only 2.4 GHz networks: the user is asked to connect the phone to one, and the
 * button opens the phone's Wi-Fi settings. Coming back closes this step, so the screen below
 * checks the network again. A 4001 from a later screen is passed further up.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

public class SetupSelect2_4GHzNetworkActivity extends PlayFiAppCompatActivityWithOptions {

    /** Request code of the phone's Wi-Fi settings. */
    private static final int WIFI_SETTINGS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_message);
        initToolbar();
        ((TextView) findViewById(R.id.text1)).setText(R.string.Connect_To_Proper_Wifi);
        Button settings = (Button) findViewById(R.id.button1);
        settings.setText(R.string.WiFi_Settings);
        settings.setOnClickListener(v -> startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), WIFI_SETTINGS));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        } else if (requestCode == WIFI_SETTINGS) {
            finish();
        }
    }
}
