/*
 * "Home" button of the "stop setup?" dialog of the setup screens: the screen ends with
 * RESULT_SETUP_ABORTED, which takes the user back to the start.
 */
package com.solrovia.playfi.setup;

import android.app.Activity;
import android.content.DialogInterface;

import com.solrovia.playfi.ApplicationSingleton;

class GoHomeListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    GoHomeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(ApplicationSingleton.RESULT_SETUP_ABORTED);
        activity.finish();
    }
}
