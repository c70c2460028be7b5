/*
 * Maps each screen action string to one QQMusicActivity method, passing along either the intent's
 * whole extras or the single values read from them. The resumed flag is checked first, so no
 * screen change is attempted while the activity is not resumed; the intent is instead kept whole
 * in the view model's pendingIntents. Actions not named in the switch are dropped.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.qqmusic.viewmodel.QQMusicViewModel;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;

/**
 * Routes the QQ Music screens' broadcast actions to QQMusicActivity. While the activity is not
 * resumed the intents are queued in the view model, and onResume sends them again.
 */
class QQMusicBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every branch of onReceive calls into this activity, and the resumed check reads its flag.
     */
    private final QQMusicActivity activity;

    QQMusicBroadcastReceiver(QQMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing else happens to a queued intent here; the return skips the dispatch entirely.
        if (!activity.resumed) {
            ((QQMusicViewModel) activity.viewModel).pendingIntents.add(intent);
            return;
        }
        switch (intent.getAction()) {
            case "com.solrovia.playfi.qqmusic.search_fragment":
                activity.showSearch();
                break;
            case "com.solrovia.playfi.qqmusic.my_music_fragment":
                activity.showLoginOrMyMusic(intent.getExtras());
                break;
            case "com.solrovia.playfi.qqmusic.my_music_tracks_fragment":
                // A missing station id reads as 0 and a missing station name as null.
                activity.showStationTracks(intent.getIntExtra("com.solrovia.playfi.qqmusic.extra.station_id", 0),
                        intent.getStringExtra("com.solrovia.playfi.qqmusic.extra.station_name"));
                break;
            case "com.solrovia.playfi.qqmusic.new_music_fragment":
                activity.showNewMusic();
                break;
            case "com.solrovia.playfi.qqmusic.music_library_fragment":
                activity.showCategory();
                break;
            case "com.solrovia.playfi.qqmusic.categoryby_fragment":
                // Branches that pass getExtras leave the activity to read the keys it needs; the
                // bundle is null when the intent carries no extras.
                activity.showCategoryBy(intent.getExtras());
                break;
            case "com.solrovia.playfi.qqmusic.alpha_picker_dialog_fragment":
                activity.showAlphaPickerDialog();
                break;
            case "com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment":
                activity.showArtistTracksFragment(intent.getExtras());
                break;
            case "com.solrovia.playfi.qqmusic.log_out":
                activity.logout();
                break;
            case "com.solrovia.playfi.qqmusic.now_playing_fragment":
                activity.updatePlayControls();
                break;
            case "com.solrovia.playfi.qqmusic.nowplaying_progress_fragment":
                activity.pollSpeakers();
                break;
            case "com.solrovia.playfi.qqmusic.now_playing_failure": {
                // A failed call of the service carries its exception; a failed play, a message id.
                QQMusicException exception = (QQMusicException) intent.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code_enum");
                // A missing error code reads as -1, and without an exception the result passed is
                // null, so showError may get a message id, a result or both.
                activity.showError(intent.getIntExtra("com.solrovia.playfi.qqmusic.extra.error_code", -1),
                        exception != null ? exception.getResult() : null);
                break;
            }
            case "com.solrovia.playfi.qqmusic.pop_now_playing_fragment":
                activity.popNowPlayingAndRefresh();
                break;
            case "com.solrovia.playfi.qqmusic.pop_login_fragment":
                activity.popIfTop("LoginFragment");
                break;
            case "com.solrovia.playfi.qqmusic.alert_dialog_fragment":
                activity.showAlertDialog(intent.getExtras());
                break;
            case "com.solrovia.playfi.qqmusic.logout_completed_launch_mymusic_fragment":
                activity.clearMyMusicFragments();
                break;
            // Any other action falls through here and is ignored without error.
            default:
        }
    }
}
