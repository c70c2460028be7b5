package com.solrovia.playfi.dropbox.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.B;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.player.ui.NowPlayingFragment;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.dropbox.DropboxAuthActivity;
import com.solrovia.playfi.sdk.dropbox.DropboxError;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.ArrayList;

public class DropboxActivity extends PlayFiAppCompatActivityWithMasterVolume {

	private b.n.a.b_2 localBroadcastManager;
	private BroadcastReceiver receiver;
    private DropboxManager dropboxManager;
	private m fragmentManager;
	private SharedPreferences preferences;
	boolean resumed;
	ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

	private ApplicationSingleton playFiManager;

	final void resetLoginFragment() {
		LoginFragment loginFragment = (LoginFragment)fragmentManager.a("LoginFragment");
		loginFragment.Wa();
		fragmentManager.f();
		loginFragment.Xa();
	}

	final void openNowPlaying(){
		setNowPlayingFragment();
	}

	final void openSettings(){
		showSettingsFragment();
	}

	final void logOut() {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		preferenceStore.putString("dropbox_username", null);
		preferenceStore.putString("dropbox_password", null);
		dropboxManager.clearSession();
		fragmentManager.f();
		fragmentManager.f();
		showLoginFragment();
	}

	final void popNowPlayingFragment(){
		popNowPlayingIfTop();
	}

	private void popNowPlayingIfTop() {
		int backStackCount = this.fragmentManager.c();
		if (backStackCount > 0) {
			if (this.fragmentManager.a(backStackCount - 1).getName().equals("NowPlayingFragment")) {
				fragmentManager.g();
			}
		}
	}
	@Override
	protected ApplicationSingleton.ServiceType getSourceType() {
		return ApplicationSingleton.ServiceType.DROPBOX;
	}

	@Override
	protected boolean shouldShowMasterVolume() {
		return true;
	}

	@Override
	protected String getSourceName() {
		return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.DROPBOX);
	}

	@Override
	public void onBackPressed() {
		int backStackCount = fragmentManager.c();
		if (backStackCount > 1) {
			String topFragmentTag = fragmentManager.a(backStackCount -1).getName();
			if (topFragmentTag.equals("LoadingProgressFragment")) {
				AppLog.log("DROPBOX --> ", "Do northing ... ");
			}
			else if (topFragmentTag.equals("RenewSubscriptionFragment")) {
				LoginFragment loginFragment = (LoginFragment)fragmentManager.a("LoginFragment");
				loginFragment.Wa();
				loginFragment.Xa();
				fragmentManager.g();
			}
			else if (topFragmentTag.equals("SearchResultFragment")) {
				m fm = fragmentManager;
				fm.g();
				Fragment frag = fm.a("PredictiveSearchResultFragment");
				if (frag != null) {
					fm.g();
				}
			}
			else if (topFragmentTag.equals("PredictiveSearchResultFragment")) {
				m fm = fragmentManager;
				fm.g();
				fm.g();
			}
			else if (topFragmentTag.equals("NowPlayingFragment")) {
				showNowPlayingButton();
				fragmentManager.g();
			}
			else {
				fragmentManager.g();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_activity);
		initViews();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		dropboxManager = DropboxManager.getInstance();
		playFiManager = ApplicationSingleton.getInstance();
        try {
            dropboxManager.initialize(getApplicationContext());
        } catch (DropboxException e) {
            throw new RuntimeException("Failed to initialize Dropbox Music SDK");
        }
		s().d(R.drawable.dropbox_action_bar_icon);
		s().a(getString(R.string.Dropbox_Music_Player));

		fragmentManager = n();
		if (savedInstanceState == null) {
			if (!getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)){
				if(!dropboxManager.isLoggedIn()){
					AppLog.log(" DropboxActivity ", "dropbox, user in not Logged-in");
					showLoginFragment();
				}else{
					if(preferences != null && !i.a.a.b.f_2.a(preferences.getString("dropbox_music_directory_name", null))) {
						AppLog.log("DROPBOX user already logged in", "===>>> Music Directory already selected = "+preferences.getString("dropbox_music_directory_name", ""));
						showBrowseFragment(preferences.getString("dropbox_music_directory_name", ""));
					}
					else if(preferences != null && !i.a.a.b.f_2.a(preferences.getString("dropbox_root_directory_name", null))) {
						AppLog.log("DROPBOX user already logged in", "===>>> Root Directory  was selected = "+preferences.getString("dropbox_root_directory_name", ""));
						showMainMenuFragment("");
					}
					else{
						AppLog.log("DROPBOX user already logged in", "===>>> Neither Music not Root Directory was selected ");
						showSetUpFragment();
					}
				}
			}
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solrovia.playfi.dropbox.login_fail");
		intentFilter.addAction("com.solrovia.playfi.dropbox.login_progress");
		intentFilter.addAction("com.solrovia.playfi.dropbox.login_success");
		intentFilter.addAction("com.solrovia.playfi.dropbox.change_login");
		intentFilter.addAction("com.solrovia.playfi.dropbox.log_out");
		intentFilter.addAction("com.solrovia.playfi.dropbox.my_playlists_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.playlist_contents_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.my_library_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.album_contents_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.find_it_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.activity_playlists_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.curator_playlists_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.genre_playlists_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.highlights_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.just_for_you_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.user_library_artist_contents_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.search_history_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.search_results_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.artist_contents_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.search_genres_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.search_artists_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.search_albums_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.search_playlists_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.predictive_search_playlists_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.update_search_history");
		intentFilter.addAction("com.solrovia.playfi.dropbox.user_library_album_contents_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.track_playback_fragment");
		intentFilter.addAction("open_webview");
		intentFilter.addAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
		intentFilter.addAction("com.solrovia.playfi.dropbox.set_root_directory_success");
		intentFilter.addAction("com.solrovia.playfi.dropbox.browse_folder");
		intentFilter.addAction("com.solrovia.playfi.dropbox.select_music_folder");
		intentFilter.addAction("com.solrovia.playfi.dropbox.nowplaying");
		intentFilter.addAction("com.solrovia.playfi.dropbox.settings");
		intentFilter.addAction("com.solrovia.playfi.dropbox.set_up");
		localBroadcastManager = b.n.a.b_2.a(this);
		receiver = new DropboxReceiver(this);
		localBroadcastManager.a(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.a(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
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
		// deliver broadcasts queued while the activity was paused
		for (Intent intent : pendingIntents) {
			localBroadcastManager.a(intent);
		}
		pendingIntents.clear();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	protected void onIntentReady() {
		super.onIntentReady();
		Intent intent = getIntent();
		if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
			showNowPlayingIfNeeded();
			intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
		}
	}

	public void updatePlayControls() {
		showLoadingFragment();
	}
	private void showLoadingFragment() {
		B ft = fragmentManager.a();
		LoadingProgressFragment myFragment = new LoadingProgressFragment();
		ft.b(R.id.fragment_container, myFragment , "LoadingProgressFragment");
		ft.a("LoadingProgressFragment");
		ft.a(0);
		ft.a();

	}

	private void showLoginFragment() {
		B ft = fragmentManager.a();
		LoginFragment myFragment = new LoginFragment();
		ft.b(R.id.fragment_container, myFragment , "LoginFragment");
		ft.a("LoginFragment");
		ft.a(0);
		ft.a();
	}
	
	private void setNowPlayingFragment(){
		hideNowPlayingButton();
		System.out.println("=======dropbox====== setNowPlayingFragment Called = ");
		B ft = fragmentManager.a();
        NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
        ft.b(R.id.fragment_container, nowPlayingFragment , "NowPlayingFragment");
		ft.a("NowPlayingFragment");
		ft.a(0);
		ft.a();
	}
	
	final void showSetUpFragment(){

		B ft = fragmentManager.a();
		SetUpFragment fragment = new SetUpFragment();
		ft.b(R.id.fragment_container, fragment, "SetUpFragment");
		ft.a("SetUpFragment");
		ft.a(0);
		ft.a();
	}
	final void showSettingsFragment(){

		B ft = fragmentManager.a();
		SettingsFragment fragment = new SettingsFragment();
		ft.b(R.id.fragment_container, fragment, "SettingsFragment");
		ft.a("SettingsFragment");
		ft.a(0);
		ft.a();
	}

	final void showMainMenuFragment(String path) {
		System.out.println("=======setMainMenuFragment= CopyOfMainMenuFragment===== PATH = "+path);
		B ft = fragmentManager.a();
		MainMenuFragment fragment = new MainMenuFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.path", path);
		fragment.n(args);
		ft.b(R.id.fragment_container, fragment, "MainMenuFragment");
		ft.a("MainMenuFragment");
		ft.a(0);
		ft.a();
	}

	private void showBrowseFragment(String path) {
		System.out.println("============= PATH = "+path);
		B ft = fragmentManager.a();
		BrowseFragment browseTreeFragment = new BrowseFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.path", path);
		browseTreeFragment.n(args);
		ft.b(R.id.fragment_container, browseTreeFragment, "BrowseFragment");
		ft.a("BrowseFragment");
		ft.a(0);
		ft.a();
	}

	private void showSelectMusicFolderFragment(String path){

		System.out.println("============= PATH = "+path);
		B ft = fragmentManager.a();
		SelectMusicFolderFragment browseMusicFolderFragment = new SelectMusicFolderFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.path", path);
		browseMusicFolderFragment.n(args);
		ft.b(R.id.fragment_container, browseMusicFolderFragment, "SelectMusicFloderFragment");
		ft.a("SelectMusicFloderFragment");
		ft.a(0);
		ft.a();

	}

	private void startAuthActivity(String url){
		Intent intent = new Intent(this, DropboxAuthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("AuthUrl", url);
		startActivity(intent);
	}

	private void showDesignatedFragment(String path) {
		System.out.println("============= PATH = "+path);
		B ft = fragmentManager.a();
		DesignatedFragment designatedFragment = new DesignatedFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.designated_path", path);
		designatedFragment.n(args);
		ft.b(R.id.fragment_container, designatedFragment, "DesignatedFragment");
		ft.a("DesignatedFragment");
		ft.a(0);
		ft.a();
	}

	private void openBrowse(String path) {

		showBrowseFragment(path);
	}

	private void openSelectMusicFolder(String path){
		showSelectMusicFolderFragment(path);
	}

	private void openDesignated(String path){
		showDesignatedFragment(path);
	}

	public void onLoginSuccess(String username, String password) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		preferenceStore.putString("dropbox_username", username);
		preferenceStore.putString("dropbox_password", password);
		fragmentManager.f();
		fragmentManager.f();

		if(preferences != null && !i.a.a.b.f_2.a(preferences.getString("dropbox_music_directory_name", null))) {
			AppLog.log("DROPBOX onLoginSuccess", "===>>> Music Directory already selected = "+preferences.getString("dropbox_music_directory_name", ""));
			showBrowseFragment(preferences.getString("dropbox_music_directory_name", ""));
		}
		else if(preferences != null && !i.a.a.b.f_2.a(preferences.getString("dropbox_root_directory_name", null))) {
			AppLog.log("DROPBOX onLoginSuccess", "===>>> Root Directory  was selected = "+preferences.getString("dropbox_root_directory_name", ""));
			popFirstBackStackEntry();
			showMainMenuFragment("");
		}
		else{
			AppLog.log("DROPBOX onLoginSuccess", "===>>> Neither Music not Root Directory was selected ");
			showSetUpFragment();
		}

	}

	public void onLoginFailure(DropboxError error) {
		if(error == DropboxError.COULDNOT_RESOLVE_HOST) {
			Toast.makeText(getApplicationContext(), getString(R.string.Dropbox_Network_Connection_Failure), Toast.LENGTH_SHORT).show();
		}
		hideProgress();
	}
	private void popFirstBackStackEntry() {
		int firstEntryId = fragmentManager.a(0).getId();
		fragmentManager.b(firstEntryId, 0);
	}
	private void showNowPlayingIfNeeded() {
		boolean showNowPlaying = true;
		int backStackCount = fragmentManager.c();
		if (backStackCount > 0) {
			String topFragmentTag = fragmentManager.a(backStackCount -1).getName();
			if (ZoneUtils.getSource(playFiManager.getCurrentZone()) == PlaybackSource.DROPBOX_MEDIA) {
				if (topFragmentTag.equals("NowPlayingFragment")) {
					showNowPlaying = false;
				}
			}
			if (topFragmentTag.equals("TrackPlaybackFragment")) {
				showNowPlaying = false;
			}
		}
		if (showNowPlaying) {
			setNowPlayingFragment();	
		}
	}
	@Override
	protected void onNowPlayingPopRequested() {
		super.onNowPlayingPopRequested();
		if(localBroadcastManager != null) {
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
			localBroadcastManager.a(intent);
		}
	}
}
