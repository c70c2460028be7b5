/*
 * The speakers took the network but none of them showed up on it: the phone may be on another
 * network. "Search again" asks the user to check the phone's Wi-Fi (DevicesNotFoundDialogListener
 * opens its settings); coming back from there ends this screen so that setup can start over.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.setup.PasswordStatus;

public class SetupDevicesNotFoundActivity extends PlayFiAppCompatActivityWithOptions {

    /** Tells whether this phone opens the general wireless settings instead of the Wi-Fi ones. */
    DeviceRegistry systemHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_devices_not_found);
        systemHelper = DeviceRegistry.getInstance();
        PasswordStatus network = ApplicationSingleton.getInstance().getSelectedNetwork();
        ((TextView) findViewById(R.id.info_textview)).setText(getString(R.string.Devices_Not_Found_Verbose,
                network != null ? network.getSsid() : ""));
        findViewById(R.id.search_again_button).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.Connect_To_Wifi)
                .setPositiveButton(android.R.string.ok, new DevicesNotFoundDialogListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4001) {
            setResult(4001);
        }
        finish();
    }
}
