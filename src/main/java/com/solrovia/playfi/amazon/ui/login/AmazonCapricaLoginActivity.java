/*
 * Opened when a speaker asks the app to sign in to Amazon Music for it (a service login request).
 * It signs in with Login with Amazon and hands the signed-in user to the speaker's zone for the
 * requested source, then closes; a failed or cancelled sign-in is shown and closes it too.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.AuthCallback;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

public class AmazonCapricaLoginActivity extends PlayFiAppCompatActivityWithOptions {

    private static final String TAG = "AmazonCapricaLoginActivity";
    private static final String EXTRA = "com.solrovia.playfi.sdk.player.caprica_service_login_request.";

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        if (savedInstanceState == null) {
            handleCapricaLoginRequest(getIntent());
        }
    }

    /**
     * Signs in for the request in the intent; the flag is reset so the intent is acted on once.
     */
    void handleCapricaLoginRequest(final Intent intent) {
        if (!intent.getBooleanExtra("amazonCapricaServiceLoginRequest", false)) {
            finish();
            return;
        }
        intent.putExtra("amazonCapricaServiceLoginRequest", false);
        final Zone zone = (Zone) intent.getSerializableExtra(EXTRA + "zone_extra");
        final PlaybackSource source = (PlaybackSource) intent.getSerializableExtra(EXTRA + "source_extra");
        final String comboDeviceId = intent.getStringExtra(EXTRA + "combo_device_id_extra");
        final AmazonSession session = AmazonSession.getInstance();
        try {
            session.initialize(getApplicationContext());
        } catch (final AmazonException e) {
            AppLog.warn(TAG, "Amazon Music could not start: " + e.getErrorEnum());
        }
        session.login(new AuthCallback() {
            @Override
            public void onSuccess(final Bundle bundle) {
                session.setLoginInProgress(false);
                if (zone != null && source != null) {
                    PlayerManager.getInstance().setCredentials(zone, session.getUsername(), "", source,
                            comboDeviceId == null ? "" : comboDeviceId);
                }
                finish();
            }

            @Override
            public void onError(final AuthError error) {
                session.setLoginInProgress(false);
                Toast.makeText(getApplicationContext(), R.string.Amazon_Login_Failed, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancel(final Bundle bundle) {
                session.setLoginInProgress(false);
                finish();
            }
        });
    }
}
