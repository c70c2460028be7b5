/*
 * The network that the speakers are to join needs no password: the button confirms it and opens
 * the connecting screen. A 4001 from the screens after it is passed further up.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.PasswordStatus;

public class SetupNoPasswordActivity extends PlayFiAppCompatActivityWithOptions {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_message);
        initToolbar();
        PasswordStatus network = ApplicationSingleton.getInstance().getSelectedNetwork();
        ((TextView) findViewById(R.id.text1)).setText(getString(R.string.Confirm_Settings_Network)
                + (network != null ? ": " + network.getSsid() : ""));
        findViewById(R.id.button1).setOnClickListener(v ->
                startActivityForResult(new Intent(v.getContext(), SetupConnectingActivity.class), 0));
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
