package com.solrovia.playfi.widget;

import android.app.Activity;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;

/**
 * Listener for the "Open" button of the Spotify dialog: dismisses the dialog and opens Spotify,
 * which controls the speaker while its session runs.
 */
class DialogOkListener implements View.OnClickListener {

    /**
     * Reference to the owning dialog.
     */
    final ConfirmDialog owner;
    final Activity activity;

    DialogOkListener(ConfirmDialog owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        ApplicationSingleton.openSpotify(activity);
    }
}
