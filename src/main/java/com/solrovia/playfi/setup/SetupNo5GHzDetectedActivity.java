/*
 * The speakers found are single-band: the phone must not be on a 5 GHz network. The button
 * (NoFiveGhzClickListener) checks the phone's network for a few seconds (FiveGHzSearchTask);
 * when it is off 5 GHz, setup goes on to the password step, else the notice stays.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.PasswordStatus;
import com.solrovia.playfi.sdk.setup.WifiBand;

public class SetupNo5GHzDetectedActivity extends PlayFiAppCompatActivityWithOptions {

    /** Result of the last search: whether the phone is still on a 5 GHz network. */
    static volatile boolean fiveGHzNetworkFound;

    /** Told by FiveGHzSearchTask when its search ended. */
    final Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onSearchFinished();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_message);
        initToolbar();
        ((TextView) findViewById(R.id.text1)).setText(R.string.GHz5_Network_Detected_Verbose);
        findViewById(R.id.button1).setOnClickListener(new NoFiveGhzClickListener(this));
    }

    /** @return whether the phone is on a 5 GHz network */
    final boolean isFiveGHzNetworkDetected() {
        PasswordStatus current = ApplicationSingleton.getInstance().findCurrentNetwork(
                com.solrovia.playfi.sdk.setup.DeviceRegistry.getInstance().getAccessPoints());
        return current != null && current.getBand() == WifiBand.GHZ_5;
    }

    /** Checks the phone's network again, behind a progress dialog. */
    final void continueSetup() {
        ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.Searching_ellipsis), true, false);
        new Thread(new FiveGHzSearchTask(this, dialog)).start();
    }

    private void onSearchFinished() {
        if (isFinishing()) {
            return;
        }
        if (!fiveGHzNetworkFound) {
            PasswordStatus network = ApplicationSingleton.getInstance().findCurrentNetwork(
                    com.solrovia.playfi.sdk.setup.DeviceRegistry.getInstance().getAccessPoints());
            if (network != null) {
                ApplicationSingleton.getInstance().setSelectedNetwork(network);
            }
            Class<?> next = network != null && network.isSecured() ? SetupEnterPasswordActivity.class : SetupNoPasswordActivity.class;
            startActivityForResult(new Intent(this, next), 0);
        }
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
