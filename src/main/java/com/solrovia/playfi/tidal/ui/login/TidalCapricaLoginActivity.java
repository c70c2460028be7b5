/*
 * Hosts a login flow started by a service login request. On a fresh start with the request flag
 * set in its intent, it checks the zone, source and a JSON login-details string. It then copies
 * uri, userCode and deviceCode into the intent extras and shows TidalCapricaLoginFragment with
 * them. A local receiver registered in onCreate and unregistered in onDestroy handles the pop
 * action that the fragment sends when it is done.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TidalCapricaLoginActivity extends PlayFiAppCompatActivityWithOptions {

    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver loginReceiver;
    private static final String TAG = "CapricaLoginActivity";

    /**
     * Broadcasts held back until the activity is resumed; onResume sends them in insertion order
     * and then empties the list.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * True between onResume and onPause.
     */
    boolean resumed;

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    protected void handleCapricaLoginRequest() {
        Intent intent = getIntent();
        // The flag is read here and reset at the end, so the same intent is acted on only once.
        if (intent.getBooleanExtra("tidalCapricaServiceLoginRequest", false)) {
            Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
            String username = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
            PlaybackSource source =
                    (PlaybackSource) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
            String loginDetails = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");

            AppLog.log(TAG,
                    "Tidal caprica login :  onResumeFragment  start AsynTask"
                            + " mUserNameFromCaprica = "
                            + username
                            + " mSourceEnum = "
                            + source
                            + " mZoneEnum = "
                            + zone);

            // Details, source and zone must all be present; otherwise the request is only logged.
            if (StringUtils.isNotEmpty(loginDetails) && source != null && zone != null) {
                try {
                    // Login details arrive as JSON carrying uri, deviceCode and userCode.
                    final JSONObject loginJson = new JSONObject(loginDetails);
                    // getString throws JSONException when a key is missing, which the catch below
                    // logs, so this check only catches keys that are present but empty.
                    boolean correctCapricaData = StringUtils.isNotEmpty(
                            loginJson.getString("uri"))
                            && StringUtils.isNotEmpty(
                            loginJson.getString("deviceCode"))
                            && StringUtils.isNotEmpty(loginJson.getString("userCode"));
                    if (correctCapricaData) {
                        String uri = loginJson.getString("uri");
                        if (!uri.startsWith("https://")) {
                            uri = "https://" + uri;
                        }
                        intent.putExtra("uri", uri);
                        intent.putExtra("userCode", loginJson.getString("userCode"));
                        intent.putExtra("deviceCode", loginJson.getString("deviceCode"));
                        // Passes all intent extras, so the fragment also gets the zone, username,
                        // source and raw details it sends back on resume.
                        showLoginFragment(intent.getExtras());
                    } else {
                        AppLog.log(TAG, "Tidal caprica login : Received incorrect data from Caprica.");
                    }
                } catch (JSONException e) {
                    AppLog.log(TAG, "Tidal caprica login : Received incorrect data from Caprica.");
                    e.printStackTrace();
                }
            } else {
                AppLog.log(TAG, "Tidal caprica login : Received incorrect data from Caprica.");
            }
            // Reset on every path, including rejected data, so the request is not handled again.
            intent.putExtra("tidalCapricaServiceLoginRequest", false);
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes the whole activity instead of popping fragments one at a time.
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();

        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Only on first creation; after recreation the fragment is restored with the back stack,
        // and handling the request again would add another copy.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                handleCapricaLoginRequest();
            }
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.tidal.pop_caprica_login_fragment");
        loginReceiver = new CapricaLoginReceiver(this);
        localBroadcastManager.registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        AppLog.log(TAG, "onDestroy()");
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Each queued intent is sent before the list is cleared, so none is dropped or sent twice.
        for (Intent intent : pendingIntents) {
            AppLog.log(TAG, "onResume() - Process pending intent [" + intent + "]");
            localBroadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();
    }

    private void showFragment(Fragment fragment, String tag) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        // The back stack entry is added without a name.
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    private void showLoginFragment(final Bundle args) {
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount >= 1 &&
                fragmentManager.getBackStackEntryAt(backStackCount - 1)
                        .getName()
                        .equals("TidalCapricaLoginFragment")) {
            return;
        }
        final Fragment fragment = new TidalCapricaLoginFragment();
        fragment.setArguments(args);
        showFragment(fragment, "TidalCapricaLoginFragment");
    }
}
