/*
 * The "Other Network" row of the network list: the user types the name of a network that the list
 * doesn't show and tells whether it has a password. The speakers get that network instead of a
 * picked one: a secured network goes on to the password step, an open one to connecting. A 4001
 * from the screens after it is passed further up.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.SecurityType;

public class SetupOtherNetworkActivity extends PlayFiAppCompatActivityWithOptions {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_other_network);
        initToolbar();
        final EditText networkName = (EditText) findViewById(R.id.network_name_edittext);
        final CheckBox secured = (CheckBox) findViewById(R.id.secured_checkbox);
        findViewById(R.id.button1).setOnClickListener(v -> {
            String ssid = networkName.getText().toString().trim();
            if (ssid.isEmpty()) {
                return;
            }
            SecurityType security = secured.isChecked() ? SecurityType.WPA2 : SecurityType.NONE;
            ApplicationSingleton.getInstance().setManualNetwork(ssid, security.name());
            Class<?> next = secured.isChecked() ? SetupEnterPasswordActivity.class : SetupConnectingActivity.class;
            startActivityForResult(new Intent(this, next), 0);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }
}
