/*
 * Dispatches taps on the Google Play Music settings list by position: row 0 signs out, row 1 sends
 * feedback, and any other row is ignored.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.ApplicationSingleton;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    final GooglePlayMusicSettingsFragmentActivity activity;

    SettingsItemClickListener(GooglePlayMusicSettingsFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (position){
            case 0:
                activity.signOut();
                break;
            case 1:
                // Feedback is skipped on dev builds, so row 1 does nothing there.
                if (!ApplicationSingleton.isDevBuild())
                {
                    activity.sendFeedback();
                }
                break;
        }
    }
}
