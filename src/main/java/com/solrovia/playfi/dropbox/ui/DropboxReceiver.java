package com.solrovia.playfi.dropbox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.dropbox.DropboxError;

/**
 * Takes the Dropbox screens' requests (local broadcasts) to the activity: sign-in results, the
 * screens to show and sign-out. A request that comes while the activity is paused waits in its
 * pending list until it resumes.
 */
class DropboxReceiver extends BroadcastReceiver {

	static final String EXTRA_PATH = "com.solrovia.playfi.dropbxo.extra.path";
	static final String EXTRA_USERNAME = "com.solrovia.playfi.dropbox.extra.username";
	static final String EXTRA_PASSWORD = "com.solrovia.playfi.dropbox.extra.password";
	static final String EXTRA_ERROR = "com.solrovia.playfi.dropbox.extra.error";
	static final String EXTRA_URL = "com.solrovia.playfi.dropbox.extra.url";

	final DropboxActivity activity;

	DropboxReceiver(DropboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!activity.resumed) {
			activity.pendingIntents.add(intent);
			return;
		}
		String action = intent.getAction();
		String path = intent.getStringExtra(EXTRA_PATH) != null ? intent.getStringExtra(EXTRA_PATH) : "";
		switch (action) {
			case "com.solrovia.playfi.dropbox.login_progress":
				activity.updatePlayControls();
				break;
			case "com.solrovia.playfi.dropbox.login_success":
				activity.onLoginSuccess(intent.getStringExtra(EXTRA_USERNAME), intent.getStringExtra(EXTRA_PASSWORD));
				break;
			case "com.solrovia.playfi.dropbox.login_fail":
				activity.onLoginFailure((DropboxError) intent.getSerializableExtra(EXTRA_ERROR));
				break;
			case "com.solrovia.playfi.dropbox.change_login":
				activity.resetLoginFragment();
				break;
			case "com.solrovia.playfi.dropbox.log_out":
				activity.logOut();
				break;
			case "open_webview":
				activity.startAuthActivity(intent.getStringExtra(EXTRA_URL));
				break;
			case "com.solrovia.playfi.dropbox.pop_now_playing_fragment":
				// The base activity takes the now playing screen off itself (popNowPlayingFragment)
				// right after it sends this; popping here too would take a second screen off.
				break;
			case "com.solrovia.playfi.dropbox.set_root_directory_success":
				activity.showMainMenuFragment("");
				break;
			case "com.solrovia.playfi.dropbox.browse_folder":
				activity.openBrowse(path);
				break;
			case "com.solrovia.playfi.dropbox.select_music_folder":
				activity.openSelectMusicFolder(path);
				break;
			case "com.solrovia.playfi.dropbox.track_playback_fragment":
				activity.openDesignated(path);
				break;
			case "com.solrovia.playfi.dropbox.nowplaying":
				activity.openNowPlaying();
				break;
			case "com.solrovia.playfi.dropbox.settings":
				activity.openSettings();
				break;
			case "com.solrovia.playfi.dropbox.set_up":
				activity.showSetUpFragment();
				break;
			default:
				break;
		}
	}
}
