/*
 * Hosts the Dropbox browsing screens in one fragment container and routes between them. onCreate
 * sets up the Dropbox SDK, picks the first screen from the login state and the saved folder
 * preferences, and registers a receiver for the package's local broadcast actions. Each screen is
 * pushed with a back stack entry named after its fragment tag. onBackPressed, hideProgress,
 * popNowPlayingIfTop and showNowPlayingIfNeeded read those names to decide what to pop or show.
 * Intents placed in pendingIntents are re-sent once the activity resumes.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.ArrayList;

public class DropboxActivity extends PlayFiAppCompatActivityWithMasterVolume {

	private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver receiver;
    private DropboxManager dropboxManager;
	private FragmentManager fragmentManager;
	private SharedPreferences preferences;
	/**
	 * True between onResume and onPause. It is package-visible, so other code in this package can
	 * tell whether the activity is in the foreground.
	 */
	boolean resumed;
	/**
	 * Kept in insertion order, so onResume re-sends the queued intents in the order they were
	 * added.
	 */
	ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

	private ApplicationSingleton playFiManager;

	/**
	 * Needs a LoginFragment registered under the tag LoginFragment, because the cast result is
	 * used without a check. The fragment is marked signed out before the synchronous pop, and its
	 * fields are cleared once the top entry has been removed.
	 */
	final void resetLoginFragment() {
		LoginFragment loginFragment = (LoginFragment)fragmentManager.findFragmentByTag("LoginFragment");
		loginFragment.markSignedOut();
		fragmentManager.popBackStackImmediate();
		loginFragment.clearFields();
	}

	final void openNowPlaying(){
		setNowPlayingFragment();
	}

	final void openSettings(){
		showSettingsFragment();
	}

	/**
	 * Stores null under both credential keys and clears the SDK session. It then synchronously
	 * drops the two topmost back stack entries before pushing a fresh login screen, so the new
	 * LoginFragment lands above whatever remains.
	 */
	final void logOut() {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		preferenceStore.putString("dropbox_username", null);
		preferenceStore.putString("dropbox_password", null);
		dropboxManager.clearSession();
		fragmentManager.popBackStackImmediate();
		fragmentManager.popBackStackImmediate();
		showLoginFragment();
	}

	@Override
	protected final void popNowPlayingFragment(){
		popNowPlayingIfTop();
	}

	/**
	 * Entry names match the tags given to addToBackStack in the show methods, so a name check
	 * tells which screen is on top. Nothing is popped when the stack is empty or another screen is
	 * on top.
	 */
	private void popNowPlayingIfTop() {
		int backStackCount = this.fragmentManager.getBackStackEntryCount();
		if (backStackCount > 0) {
			if (this.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName().equals("NowPlayingFragment")) {
				fragmentManager.popBackStack();
			}
		}
	}
	/**
	 * These overrides identify this screen to the base activity as the Dropbox source, with the
	 * master volume control shown.
	 */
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
		// With one entry or none, the base class handles back, so the bottom screen is never
		// popped into an empty container. Example: the stack BrowseFragment, NowPlayingFragment
		// has count 2 and NowPlayingFragment on top, so the button is shown again and that entry
		// is popped. The next back then has count 1 and goes to super.
		int backStackCount = fragmentManager.getBackStackEntryCount();
		if (backStackCount > 1) {
			String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackCount -1).getName();
			// Back is swallowed while the loading screen is up; hideProgress removes that screen
			// instead.
			if (topFragmentTag.equals("LoadingProgressFragment")) {
				AppLog.log("DROPBOX --> ", "Do northing ... ");
			}
			else if (topFragmentTag.equals("RenewSubscriptionFragment")) {
				// Leaving the renew-subscription screen also resets the login screen beneath it,
				// which must exist under its tag.
				LoginFragment loginFragment = (LoginFragment)fragmentManager.findFragmentByTag("LoginFragment");
				loginFragment.markSignedOut();
				loginFragment.clearFields();
				fragmentManager.popBackStack();
			}
			else if (topFragmentTag.equals("SearchResultFragment")) {
				// popBackStack is queued, so the lookup still sees the fragments as they were
				// before the pop. When a predictive search fragment is registered, a second pop is
				// queued so both search screens are left at once.
				FragmentManager fm = fragmentManager;
				fm.popBackStack();
				Fragment frag = fm.findFragmentByTag("PredictiveSearchResultFragment");
				if (frag != null) {
					fm.popBackStack();
				}
			}
			else if (topFragmentTag.equals("PredictiveSearchResultFragment")) {
				// Two entries are always popped: the predictive search screen and the one beneath
				// it.
				FragmentManager fm = fragmentManager;
				fm.popBackStack();
				fm.popBackStack();
			}
			else if (topFragmentTag.equals("NowPlayingFragment")) {
				// setNowPlayingFragment hides the now playing button, so the button is shown again
				// as this screen leaves.
				showNowPlayingButton();
				fragmentManager.popBackStack();
			}
			else {
				fragmentManager.popBackStack();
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
		// Both singletons are kept in fields; playFiManager supplies the current zone in
		// showNowPlayingIfNeeded.
		dropboxManager = DropboxManager.getInstance();
		playFiManager = ApplicationSingleton.getInstance();
        // A failed SDK initialization is rethrown as an unchecked exception, which ends onCreate
        // before any screen or receiver is set up.
        try {
            dropboxManager.initialize(getApplicationContext());
        } catch (DropboxException e) {
            throw new RuntimeException("Failed to initialize Dropbox Music SDK");
        }
		getSupportActionBar().setIcon(R.drawable.dropbox_action_bar_icon);
		getSupportActionBar().setTitle(getString(R.string.Dropbox_Music_Player));

		// Assigned before any show method runs, since they all build their transactions on it.
		fragmentManager = getSupportFragmentManager();
		// A restored activity already has its back stack, so the first screen is pushed only on a
		// fresh start. An external launch skips this step too, and onIntentReady then decides
		// whether to show now playing.
		if (savedInstanceState == null) {
			if (!getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)){
				if(!dropboxManager.isLoggedIn()){
					AppLog.log(" DropboxActivity ", "dropbox, user in not Logged-in");
					showLoginFragment();
				}else{
					// isBlank treats a missing key, read with a null default, like an empty or
					// whitespace value. A saved music directory takes priority over a root
					// directory. Example: a blank music directory with a root directory set gives
					// the main menu with an empty path, and both blank gives the setup screen.
					if(preferences != null && !org.apache.commons.lang3.StringUtils.isBlank(preferences.getString("dropbox_music_directory_name", null))) {
						AppLog.log("DROPBOX user already logged in", "===>>> Music Directory already selected = "+preferences.getString("dropbox_music_directory_name", ""));
						showBrowseFragment(preferences.getString("dropbox_music_directory_name", ""));
					}
					else if(preferences != null && !org.apache.commons.lang3.StringUtils.isBlank(preferences.getString("dropbox_root_directory_name", null))) {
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

		// Every action the receiver handles. onNowPlayingPopRequested sends the
		// pop_now_playing_fragment action through this same manager.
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
		// Registered last, after fragmentManager and the managers exist. It is unregistered in
		// onDestroy so the registration does not outlive the activity.
		localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
		receiver = new DropboxReceiver(this);
		localBroadcastManager.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(receiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that onIntentReady reads the extras of the newest launch
		// rather than the first one.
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
			localBroadcastManager.sendBroadcast(intent);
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
		// Only an external launch can open now playing here. The flag is then reset on the held
		// intent, so a later call on the same intent does nothing.
		if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
			showNowPlayingIfNeeded();
			intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
		}
	}

	/**
	 * Pushes the loading screen, which back ignores and hideProgress removes.
	 */
	public void updatePlayControls() {
		showLoadingFragment();
	}
	/**
	 * Every show method follows the same pattern. It replaces the container's fragment and pushes
	 * a back stack entry whose name equals the fragment tag, so the name checks elsewhere match.
	 * Transition 0 skips the animation, and commit runs asynchronously.
	 */
	private void showLoadingFragment() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		LoadingProgressFragment myFragment = new LoadingProgressFragment();
		ft.replace(R.id.fragment_container, myFragment , "LoadingProgressFragment");
		ft.addToBackStack("LoadingProgressFragment");
		ft.setTransition(0);
		ft.commit();

	}

	private void showLoginFragment() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		LoginFragment myFragment = new LoginFragment();
		ft.replace(R.id.fragment_container, myFragment , "LoginFragment");
		ft.addToBackStack("LoginFragment");
		ft.setTransition(0);
		ft.commit();
	}
	
	/**
	 * Hides the now playing button while this screen is on top; onBackPressed shows it again when
	 * the entry is popped.
	 */
	private void setNowPlayingFragment(){
		hideNowPlayingButton();
		System.out.println("=======dropbox====== setNowPlayingFragment Called = ");
		FragmentTransaction ft = fragmentManager.beginTransaction();
        NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
        ft.replace(R.id.fragment_container, nowPlayingFragment , "NowPlayingFragment");
		ft.addToBackStack("NowPlayingFragment");
		ft.setTransition(0);
		ft.commit();
	}
	
	final void showSetUpFragment(){

		FragmentTransaction ft = fragmentManager.beginTransaction();
		SetUpFragment fragment = new SetUpFragment();
		ft.replace(R.id.fragment_container, fragment, "SetUpFragment");
		ft.addToBackStack("SetUpFragment");
		ft.setTransition(0);
		ft.commit();
	}
	final void showSettingsFragment(){

		FragmentTransaction ft = fragmentManager.beginTransaction();
		SettingsFragment fragment = new SettingsFragment();
		ft.replace(R.id.fragment_container, fragment, "SettingsFragment");
		ft.addToBackStack("SettingsFragment");
		ft.setTransition(0);
		ft.commit();
	}

	/**
	 * The path travels in the fragment arguments under the same key used for the browse and folder
	 * selection screens; the designated screen uses its own key.
	 */
	final void showMainMenuFragment(String path) {
		System.out.println("=======setMainMenuFragment= CopyOfMainMenuFragment===== PATH = "+path);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		MainMenuFragment fragment = new MainMenuFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.path", path);
		fragment.setArguments(args);
		ft.replace(R.id.fragment_container, fragment, "MainMenuFragment");
		ft.addToBackStack("MainMenuFragment");
		ft.setTransition(0);
		ft.commit();
	}

	private void showBrowseFragment(String path) {
		System.out.println("============= PATH = "+path);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		BrowseFragment browseTreeFragment = new BrowseFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.path", path);
		browseTreeFragment.setArguments(args);
		ft.replace(R.id.fragment_container, browseTreeFragment, "BrowseFragment");
		ft.addToBackStack("BrowseFragment");
		ft.setTransition(0);
		ft.commit();
	}

	private void showSelectMusicFolderFragment(String path){

		System.out.println("============= PATH = "+path);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		SelectMusicFolderFragment browseMusicFolderFragment = new SelectMusicFolderFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.path", path);
		browseMusicFolderFragment.setArguments(args);
		ft.replace(R.id.fragment_container, browseMusicFolderFragment, "SelectMusicFloderFragment");
		ft.addToBackStack("SelectMusicFloderFragment");
		ft.setTransition(0);
		ft.commit();

	}

	/**
	 * Starts the auth screen with the URL in the AuthUrl extra. CLEAR_TOP with SINGLE_TOP reuses
	 * an instance already on top, delivering the intent to its onNewIntent instead of creating
	 * another one.
	 */
	void startAuthActivity(String url){
		Intent intent = new Intent(this, DropboxAuthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("AuthUrl", url);
		startActivity(intent);
	}

	private void showDesignatedFragment(String path) {
		System.out.println("============= PATH = "+path);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		DesignatedFragment designatedFragment = new DesignatedFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.dropbxo.extra.designated_path", path);
		designatedFragment.setArguments(args);
		ft.replace(R.id.fragment_container, designatedFragment, "DesignatedFragment");
		ft.addToBackStack("DesignatedFragment");
		ft.setTransition(0);
		ft.commit();
	}

	/**
	 * These package-visible entry points let other classes in this package open these screens;
	 * they only forward to the private show methods.
	 */
	void openBrowse(String path) {

		showBrowseFragment(path);
	}

	void openSelectMusicFolder(String path){
		showSelectMusicFolderFragment(path);
	}

	void openDesignated(String path){
		showDesignatedFragment(path);
	}

	/**
	 * Saves the credentials, then synchronously removes the two topmost entries, as logOut does.
	 * It then picks the next screen by the same folder rules as onCreate. Only the root-directory
	 * case first trims the stack down to its bottom entry, so the main menu sits directly above
	 * it.
	 */
	public void onLoginSuccess(String username, String password) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		preferenceStore.putString("dropbox_username", username);
		preferenceStore.putString("dropbox_password", password);
		fragmentManager.popBackStackImmediate();
		fragmentManager.popBackStackImmediate();

		if(preferences != null && !org.apache.commons.lang3.StringUtils.isBlank(preferences.getString("dropbox_music_directory_name", null))) {
			AppLog.log("DROPBOX onLoginSuccess", "===>>> Music Directory already selected = "+preferences.getString("dropbox_music_directory_name", ""));
			showBrowseFragment(preferences.getString("dropbox_music_directory_name", ""));
		}
		else if(preferences != null && !org.apache.commons.lang3.StringUtils.isBlank(preferences.getString("dropbox_root_directory_name", null))) {
			AppLog.log("DROPBOX onLoginSuccess", "===>>> Root Directory  was selected = "+preferences.getString("dropbox_root_directory_name", ""));
			popFirstBackStackEntry();
			showMainMenuFragment("");
		}
		else{
			AppLog.log("DROPBOX onLoginSuccess", "===>>> Neither Music not Root Directory was selected ");
			showSetUpFragment();
		}

	}

	/**
	 * Only a host-resolution failure gets a network toast; every failure then leaves the loading
	 * screen.
	 */
	public void onLoginFailure(DropboxError error) {
		if(error == DropboxError.COULDNOT_RESOLVE_HOST) {
			Toast.makeText(getApplicationContext(), getString(R.string.Dropbox_Network_Connection_Failure), Toast.LENGTH_SHORT).show();
		}
		hideProgress();
	}
	/** Leaves the loading screen that the sign-in showed. */
	private void hideProgress() {
		int backStackCount = fragmentManager.getBackStackEntryCount();
		// The constant comes first in the comparison, so an entry without a name simply fails the
		// check.
		if (backStackCount > 0 && "LoadingProgressFragment".equals(fragmentManager.getBackStackEntryAt(backStackCount - 1).getName())) {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Pops every entry above the bottom one; flags 0, which is not inclusive, keep the bottom
	 * entry itself. Example: the stack A, B, C becomes A. At least one entry is needed, because
	 * getBackStackEntryAt(0) is read first.
	 */
	private void popFirstBackStackEntry() {
		int firstEntryId = fragmentManager.getBackStackEntryAt(0).getId();
		fragmentManager.popBackStack(firstEntryId, 0);
	}
	/**
	 * Starts out ready to show now playing and backs off only in two cases. One is
	 * NowPlayingFragment on top while the current zone plays Dropbox media; the other is
	 * TrackPlaybackFragment on top. An empty stack always shows it, and NowPlayingFragment on top
	 * with another source pushes a second one.
	 */
	private void showNowPlayingIfNeeded() {
		boolean showNowPlaying = true;
		int backStackCount = fragmentManager.getBackStackEntryCount();
		if (backStackCount > 0) {
			String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackCount -1).getName();
			if (PlayerManager.getInstance().getSource(playFiManager.getCurrentZone()) == PlaybackSource.DROPBOX_MEDIA) {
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
	/**
	 * The null check covers a call before onCreate has set up the manager. The broadcast goes to
	 * this activity's own registered receiver, whose filter lists this action.
	 */
	@Override
	protected void onNowPlayingPopRequested() {
		super.onNowPlayingPopRequested();
		if(localBroadcastManager != null) {
			Intent intent = new Intent();
			intent.setAction("com.solrovia.playfi.dropbox.pop_now_playing_fragment");
			localBroadcastManager.sendBroadcast(intent);
		}
	}
}
