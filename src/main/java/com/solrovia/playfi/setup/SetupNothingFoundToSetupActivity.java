/*
 * No speaker waiting for setup was found. "Search again" looks for up to five seconds
 * (NothingFoundWaitTask); the speakers found then lead to the one-device or the several-devices
 * screen, none keeps this screen. A 4001 from the screens after it is passed further up.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

public class SetupNothingFoundToSetupActivity extends PlayFiAppCompatActivityWithOptions {

    DeviceRegistry setupManager;

    ProgressDialog progressDialog;

    /** The button whose click started the last search. */
    View clickedView;

    volatile boolean searching;

    /** Told by NothingFoundWaitTask when its search ended. */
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
        setupManager = DeviceRegistry.getInstance();
        ((TextView) findViewById(R.id.text1)).setText(R.string.Nothing_Found_to_Setup);
        Button searchAgain = (Button) findViewById(R.id.button1);
        searchAgain.setText(R.string.Search_Again);
        searchAgain.setOnClickListener(this::searchAgain);
    }

    private void searchAgain(View view) {
        if (searching) {
            return;
        }
        searching = true;
        setupManager.setSearching(true);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.Search_For_Devices), true, false);
        new Thread(new NothingFoundWaitTask(this, view)).start();
    }

    private void onSearchFinished() {
        searching = false;
        if (isFinishing()) {
            return;
        }
        int found = setupManager.getSetupDevices().size();
        if (found > 0) {
            Intent next = new Intent(clickedView.getContext(),
                    found == 1 ? SetupOneDeviceDetectedActivity.class : SetupMultipleDevicesDetectedActivity.class);
            next.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(next);
            finish();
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
