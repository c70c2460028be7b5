/*
 * Puts up a dialog from onCreate without setting a layout, so the dialog is all the activity
 * shows, and each button sets the result the starting activity receives and then finishes.
 */
package com.solrovia.playfi.siriusxm;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;

/**
 * Asks whether SiriusXM should keep playing after the playback timeout: Continue leaves it
 * playing (result OK), Stop ends playback on the current zone (result canceled).
 */
public class SiriusXMPlaybackTimeoutDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCancelable(false) keeps Back and taps outside from dismissing the dialog, so the two
        // buttons are the way out.
        new AlertDialog.Builder(this)
                .setTitle(R.string.SiriusXm_Timeout_Title)
                .setMessage(R.string.SiriusXm_Timeout_Message)
                .setCancelable(false)
                .setPositiveButton(R.string.SiriusXm_Timeout_Continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SiriusXmManager.getInstance().continuePlayback();
                        // setResult comes before finish, so the result is set when the activity
                        // finishes and reaches the caller.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.Stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The zone is read when Stop is pressed, not when the dialog opened.
                        PlayerManager.getInstance().stop(ApplicationSingleton.getInstance().getCurrentZone());
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }
}
