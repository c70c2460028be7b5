/*
 * Runs the QQMusic login in its own activity and reports failures to the QQMusic screens by local
 * broadcast. onCreate registers a LoginListener with the SDK manager before calling login, so the
 * listener is in place when a result arrives. onActivityResult hands a successful result to the
 * manager. On any other result code the SDK's msg extra, when present, goes out with the
 * my_music_fragment action, the same action AlertDialogClickListener sends for sign-in, and the
 * activity then finishes.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;

public class QQMusicLoginAuthActivity extends Activity {
    QQMusicManager qqMusicManager;
    ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.log("QQMusicLoginAuthActivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + intent + "]");
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK is treated as success; every other code, cancellation included, takes the
        // failure path.
        if (resultCode == RESULT_OK) {
            QQMusicManager.getInstance().onLoginResult(intent);
        } else {
            // The result intent can be null, and then the broadcast carries no error message.
            String failureMsg = intent != null ? intent.getStringExtra("msg") : null;
            broadcastError(failureMsg);
            dismissAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qqMusicManager = QQMusicManager.getInstance();
        progressDialog = new ProgressDialog(QQMusicLoginAuthActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.Please_Wait));

        // Start QQMusic login process
        startLogin();
        // Runs after startLogin so the login listener is registered before login begins.
        QQMusicManager.getInstance().login(this, R.string.Please_Wait);
    }

    protected void startAuthorization() {
        Object lock = new Object();
        qqMusicManager.requestAuthorization(new AuthorizationListener(this, lock));
    }

    final void dismissAndFinish() {
        // Nulling the dialog makes a repeated call skip the dismiss and only finish.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        finish();
    }

    final void broadcastError(String errorMsg) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.qqmusic.my_music_fragment");
        // A null or empty message adds no extra, so the receiver gets the action alone.
        if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.error_message", errorMsg);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startLogin() {
        // Registers the listener for the login result
        qqMusicManager.setLoginListener(new LoginListener(this));
    }
}
