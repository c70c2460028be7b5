package com.solrovia.playfi.pandora;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.UserSettings;

/**
 * Asks whether Pandora should keep playing after a long time without the user: Continue leaves it
 * playing and counts the timeout again (result OK), Stop ends playback on the current zone (result canceled).
 */
public class PandoraPlaybackTimeoutDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this, R.style.Pandora_AlertDialogStyle)
                .setTitle(R.string.Pandora)
                .setMessage(R.string.Pandora_Timeout_Message)
                .setCancelable(false)
                .setPositiveButton(R.string.Pandora_Timeout_Continue, (dialog, which) -> {
                    UserSettings.getInstance().continuePlayback();
                    setResult(Activity.RESULT_OK);
                    finish();
                })
                .setNegativeButton(R.string.Stop, (dialog, which) -> {
                    PlayerManager.getInstance().stop(ApplicationSingleton.getInstance().getCurrentZone());
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                })
                .show();
    }
}
