/*
 * Hosts the app's main screen, which swaps full screens in one container through the support
 * FragmentManager and starts separate activities for setup, line-in and music services. onCreate
 * fetches the shared singletons, builds the module screen on a fresh start, runs setUpAppState and
 * registers one local broadcast receiver for the screen and command actions this activity handles.
 * Startup screens are chained by handleStartupFlow, which shows the first step that still applies
 * and otherwise calls itself for the next step. Full screens go through showFragment, whose tag is
 * also the back-stack entry name, so back handling and the pop helpers can find entries by tag.
 * Teardown goes through completelyKillTheApp or, when the activity finishes without it,
 * cleanupIfKilled.
 */
package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.dish.playfi.R;
import com.solrovia.playfi.alexa.ui.AlexaActivity;
import com.solrovia.playfi.settings.AppSettings;
import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressFragment;
import com.solrovia.playfi.autodelaycalibration.SyncHelperDeviceListFragment;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.dlna.ui.DLNASingleton;
import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.linein.ui.LineInActivity;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.preset.ui.PresetDialog;
import com.solrovia.playfi.preset.ui.PresetFragment;
import com.solrovia.playfi.preset.ui.PresetGridFragment;
import com.solrovia.playfi.preset.ui.RecentFragment;
import com.solrovia.playfi.preset.ui.RepeatModeDialogFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.preset.ui.SingleSpeakerFragment;
import com.solrovia.playfi.preset.ui.SpeakerSelectionFragment;
import com.solrovia.playfi.preset.ui.VolumeOverrideDialogFragment;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.preset.hardware.HardwarePresetFragment;
import com.solrovia.playfi.preset.hardware.HardwarePresetSelectFragment;
import com.solrovia.playfi.preset.hardware.HardwarePresetSettingFragment;
import com.solrovia.playfi.preset.hardware.HardwarePresetStereoSelectFragment;
import com.solrovia.playfi.presetsupport.migration.PresetMigrationFragment;
import com.solrovia.playfi.presetsupport.migration.PresetMigrationHelper;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ErrorCode;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus2;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sdk.update.UpdatingDevice;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.settings.ui.AboutFragment;
import com.solrovia.playfi.settings.ui.AdvancedSettingsFragment;
import com.solrovia.playfi.settings.ui.DSPDelayFragment;
import com.solrovia.playfi.settings.ui.DTSVideoActivity;
import com.solrovia.playfi.settings.ui.LearnMoreFragment;
import com.solrovia.playfi.settings.ui.LicensesFragment;
import com.solrovia.playfi.settings.ui.PowerSleepModeFragment;
import com.solrovia.playfi.settings.ui.SettingsFragment;
import com.solrovia.playfi.settings.ui.TroubleshootingFragment;
import com.solrovia.playfi.setup.SetupMultipleDevicesDetectedActivity;
import com.solrovia.playfi.setup.SetupOneDeviceDetectedActivity;
import com.solrovia.playfi.setup.caprica.CapricaSetupActivity;
import com.solrovia.playfi.setup.networkupdate.NetworkUpdateViewModel;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.speaker.ModularAppCompatActivity;
import com.solrovia.playfi.speaker.ModuleFragment;
import com.solrovia.playfi.speaker.ZoneModuleStore;
import com.solrovia.playfi.speaker.musicservice.MusicService;
import com.solrovia.playfi.speaker.settings.MusicServicesFragment;
import com.solrovia.playfi.speaker.group.GroupSelectDeviceFragment;
import com.solrovia.playfi.speaker.group.GroupNameFragment;
import com.solrovia.playfi.speaker.group.PlayFiGroupsFragment;
import com.solrovia.playfi.speaker.rename.RenameAlexaFragment;
import com.solrovia.playfi.speaker.rename.RenameChooseNameFragment;
import com.solrovia.playfi.speaker.rename.RenameCustomNameFragment;
import com.solrovia.playfi.speaker.rename.RenameSelectDeviceFragment;
import com.solrovia.playfi.speaker.stereo.ChooseStereoNameFragment;
import com.solrovia.playfi.speaker.stereo.StereoEditFragment;
import com.solrovia.playfi.speaker.stereo.StereoNameFragment;
import com.solrovia.playfi.speaker.stereo.StereoSelectDeviceFragment;
import com.solrovia.playfi.speaker.stereo.StereoSetupFragment;
import com.solrovia.playfi.speaker.ui.startup.DishMusicInstructionFragment;
import com.solrovia.playfi.speaker.ui.startup.EULAFragment;
import com.solrovia.playfi.speaker.ui.startup.NagFragment;
import com.solrovia.playfi.speaker.ui.startup.PhilipsTVSetupFragment;
import com.solrovia.playfi.speaker.ui.startup.SearchFragment;
import com.solrovia.playfi.speaker.ui.startup.WifiFragment;
import com.solrovia.playfi.speaker.ui.update.UpdateAvailableFragment;
import com.solrovia.playfi.speaker.ui.update.UpdatePlayFiDeviceSoftwareFragment;
import com.solrovia.playfi.spotify.ui.SpotifyActivity;
import com.solrovia.playfi.surroundsound.RearChannelRenameFragment;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundSoundListFragment;
import com.solrovia.playfi.surroundsound.delete.SingleRearDeleteFragment;
import com.solrovia.playfi.surroundsound.delete.TwoRearDeleteFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelEditIntroFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelOneRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelOneRearEditLevelListFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelTwoRearEditDistanceListFragment;
import com.solrovia.playfi.surroundsound.rearchannel.RearChannelTwoRearEditLevelListFragment;
import com.solrovia.playfi.surroundsound.setup.RearChannelSpeakerSelectionFragment;
import com.solrovia.playfi.surroundsound.setup.RearSetupFragment;
import com.solrovia.playfi.surroundsound.setup.RearSetupResultHandler;
import com.solrovia.playfi.surroundsound.setup.SingleRearSetupProgressFragment;
import com.solrovia.playfi.surroundsound.setup.SurroundCheckLeftSpeakerFragment;
import com.solrovia.playfi.surroundsound.setup.SurroundReceiverSetupFragment;
import com.solrovia.playfi.surroundsound.setup.SurroundSetupFragment;
import com.solrovia.playfi.surroundsound.setup.SurroundSpeakerSetupFragment;
import com.solrovia.playfi.surroundsound.setup.SurroundSpeakerSetupPageFragment;
import com.solrovia.playfi.surroundsound.setup.SwitchLeftRightFragment;
import com.solrovia.playfi.surroundsound.setup.TwoRearSetupFragment;
import com.solrovia.playfi.surroundsound.setup.TwoRearSetupProgressFragment;
import com.solrovia.playfi.update.UpdateExpansionDownloaderActivity;
import com.solrovia.playfi.widget.Expandable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the main menu of the application.
 */
public class MainActivity extends ModularAppCompatActivity {

	/**
	 * Log tag passed to the AppLog calls in this class.
	 */
	private static final String CLASS_TAG = "ModularUI";

	/**
	 * Request code for the expansion download activity started in transitionToSplashScreen;
	 * onActivityResult here does not compare it and only inspects the result code.
	 */
	private static final int EXPANSION_FILE_DOWNLOAD = 0;

	/**
	 * Assigned in onCreate after the layout is set and before showModuleFragment and setUpAppState
	 * run, because both reach showFragment, which uses it to begin transactions.
	 */
	FragmentManager mFragmentManager;
	/**
	 * At most one app-level error dialog is kept here: showErrorDialog dismisses the old one
	 * before building the next, and onDestroy dismisses it. Whether it is showing is saved in
	 * onSaveInstanceState so onRestoreInstanceState can rebuild it.
	 */
	private AlertDialog mErrorDialog;
	/**
	 * When set, it is dismissed and cleared in onDestroy together with the error dialog.
	 */
	private AlertDialog mSecondaryDialog;

	/**
	 * Created in onCreate with a reference to this activity and unregistered in onDestroy, so it
	 * does not outlive the activity.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Also used to flush queued intents in onResume and to send the close, pop-to-tag and error
	 * broadcasts.
	 */
	private androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Guards transitionToSplashScreen so the expansion download activity is started only once per
	 * setUpAppState run; setUpAppState resets it to false.
	 */
	private boolean mTransitionedToExpansionDownload;

	/**
	 * Activity-scoped view model; showPendingStartupScreens calls startNetworkCheck on it once the
	 * startup screens are done, and its network-changed data is observed from onCreate.
	 */
	private NetworkUpdateViewModel mSetupViewModel;

	/**
	 * Extras from the most recent onNewIntent, held until onResume passes them to checkExtras and
	 * clears them; manuallyCleanupApp2 also drops them.
	 */
	private Bundle mPendingExtras;

	private UpdateManager mUpdateManager;

	private PlayerManager mPlayerManager;

	private DeviceRegistry mDeviceService;

	/**
	 * Null until onCreate fetches the controller singleton.
	 */
	PlayFiController mControllerSdk = null;
	ApplicationSingleton mAppSettings;

	/**
	 * Read from saved state in onRestoreInstanceState (false when absent) and saved again in
	 * onSaveInstanceState. onResumeFragments clears it before calling refreshUpdateStatus, so the
	 * refresh runs once per true value.
	 */
	boolean mStartupFoundDevices;

	/**
	 * True between onResume and onPause.
	 */
	public boolean mResumed;

	/**
	 * Set when the launch extras carry the driver-launch flag; a back press on the settings screen
	 * then starts the driver app and clears it.
	 */
	boolean mLaunchedFromDriver;

	boolean mSettingsPending;

	/**
	 * Intents queued to be broadcast later; onResume sends each one through the local broadcast
	 * manager and then empties the list.
	 */
	public ArrayList<Intent> mPendingIntents = new ArrayList<Intent>();

	/**
	 * Tag of the last dialog built by showErrorDialog; it picks which title and message the dialog
	 * gets, so saving it lets the same dialog be rebuilt after recreation.
	 */
	private String mErrorTag;
	/**
	 * Set by onActivityResult on result code 5001. Results are delivered before onResume, so the
	 * same resume sees it, runs transitionToSplashScreen once and clears it.
	 */
	private boolean mSetupResultReceived;


	// -------------------- ACTIVITY OVERRIDES -------------------------------------
	/********************************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any activity started for a result that returns 5001
		// sets the flag; the superclass still receives every result.
		if(resultCode == 5001)
		{
			mSetupResultReceived = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed()
	{
		// With a fresh start the module screen is the first back-stack entry, so a count of 0 or 1
		// means the main menu is showing and main-menu handling applies.
		int fragmentStackCount = mFragmentManager.getBackStackEntryCount();

		if(fragmentStackCount > 1)
		{
			// Entry names equal fragment tags because showFragment passes the same string to
			// replace and addToBackStack, which is what makes the findFragmentByTag lookup below
			// work.
			String fragmentTag = mFragmentManager.getBackStackEntryAt(fragmentStackCount - 1).getName();
			boolean backStateExpanded;

			Fragment backFragment = mFragmentManager.findFragmentByTag(fragmentTag);
			// A fragment implementing Expandable that reports itself collapsed swallows the back
			// press: nothing is popped. Fragments that don't implement it count as expanded.
			if(backFragment instanceof Expandable){
				backStateExpanded = ((Expandable) backFragment).isExpanded();
			}else{
				backStateExpanded = true;
			}

			if(backStateExpanded){

				switch(fragmentTag)
				{
					// Back on the first-run EULA, Wi-Fi or search screens exits the whole app
					// instead of revealing the screen underneath.
					case "startup.EULAFragment":
					case "startup.WifiFragment":
					case "startup.SearchFragment":
						completelyKillTheApp();
						break;

					case "SettingsFragment":
						// A driver launch returns the user to the driver app before the settings
						// entry is popped; the flag is cleared whether or not it was set, so a
						// later back press from settings just pops.
						if(mLaunchedFromDriver)
						{
							ApplicationSingleton.getInstance().startDriverApp(this);
						}

						mLaunchedFromDriver = false;

						mFragmentManager.popBackStack();
						break;

					// Leaving the update-available screen goes through the stop-update dialog
					// instead of popping directly.
					case "UpdateAvailableFragment":
						showStopUpdateDialog2();
						break;

					case "UpdatePlayFiDeviceSoftwareFragment":
						// Updates that are all finished can be left; otherwise ask before stopping them.
						if(areAllUpdatesFinished())
						{
							mFragmentManager.popBackStack();
						}
						else
						{
							showStopUpdateDialog2();
						}
						break;

					// The module screen above other entries, and any tag not listed, is simply
					// popped one level.
					case "ModuleFragment":
					default:
						mFragmentManager.popBackStack();
						break;
				}
			}
		}
		else
		{
			// Main-menu back handling: the outcome depends on the paired-zone count reported by
			// the controller.
			onBackPressedMainMenu2();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppLog.info(CLASS_TAG, "MainActivity - onCreate()");

		// Singletons are fetched before the brought-to-front check so every later path, including
		// cleanupIfKilled, has them set.
		mControllerSdk = PlayFiController.getInstance();
		mDeviceService = DeviceRegistry.getInstance();
		mUpdateManager = UpdateManager.getInstance();
		mAppSettings = ApplicationSingleton.getInstance();
		mPlayerManager = PlayerManager.getInstance();

		Intent intent = getIntent();
		int flags = intent.getFlags();

		if((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			// Activity was brought to front and not created
			super.onCreate(savedInstanceState);
			// super.onCreate must run before finishing because the platform requires every
			// onCreate to call through. The early return skips layout, receiver and state setup,
			// which is why onDestroy returns early on the same flag.
			finishWithReason("onCreate - FLAG_ACTIVITY_BROUGHT_TO_FRONT isn't set");
			return;
		}

		markAsLauncherActivity();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.modular_speaker_activity);

		onUiInitialized();

		setupToolbar();

		// Must be set before showModuleFragment and setUpAppState, which both commit transactions
		// through it.
		mFragmentManager = getSupportFragmentManager();

		if (savedInstanceState == null)
		{
			// Only on a fresh start; after recreation the FragmentManager restores the back stack
			// itself, and adding the module screen again would stack a duplicate. The two
			// opened-since keys are likewise cleared only on a fresh start.
			showModuleFragment();

			AppSettings.clearKey("com.solrovia.playfi.app_opened_since_installation_key");
			AppSettings.clearKey("com.solrovia.playfi.app_opened_since_caprica_update_key");
		}

		// Runs on every creation, including recreation. It may show the migration or settings
		// screens or start the startup flow, so the fragment manager has to be assigned already.
		setUpAppState();

		// Register the broadcast receiver for all the screens and actions this activity handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrovia.playfi.speaker.module_fragment");
		filter.addAction("com.solrovia.playfi.speaker.music_service_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.startup.search_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.list_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.rename_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.setup_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.speaker_setup_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.receiver_setup_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.two_rear_setup_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.one_rear_setup_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.select_speaker_setup_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.select_distance_setup_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.check_left_speaker_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.switch_left_right_speaker_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.setup_progress_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.edit_intro_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.edit_level_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.edit_distance_fragment");
		filter.addAction("com.solrovia.playfi.surround_sound.delete_fragment");
		filter.addAction("com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_fragment");
		filter.addAction("com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_progress_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
		filter.addAction("com.solrovia.playfi.speaker.playfi_groups_fragment");
		filter.addAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
		filter.addAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.recent_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.preset_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_dialog_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_single_speaker_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_speakers_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.preset_settings_volume_override_dialog_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_select_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_stereo_select_fragment");
		filter.addAction("com.solrovia.playfi.preset.ui.hardware_preset_setting_fragment");
		filter.addAction("com.solrovia.playfi.preset.migration.preset_migration_fragment");
		filter.addAction("com.solrovia.playfi.preset.preset_playback_notification_service_complete");
		filter.addAction("com.solrovia.playfi.speaker.spotify_activity");
		filter.addAction("com.solrovia.playfi.speaker.line_in_setup_activity");
		filter.addAction("com.solrovia.playfi.speaker.line_in_edit_activity");
		filter.addAction("com.solrovia.playfi.speaker.rename_activity");
		filter.addAction("com.solrovia.playfi.preset.hardware_preset_activity");
		filter.addAction("com.solrovia.playfi.speaker.stereo_setup_activity");
		filter.addAction("com.solrovia.playfi.speaker.settings_activity");
		filter.addAction("com.solrovia.playfi.speaker.partner_service");
		filter.addAction("com.solrovia.playfi.speaker.action.launch_music_service_activity");
		filter.addAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_now_playing");
		filter.addAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
		filter.addAction("com.solrovia.playfi.speaker.show_saved_preset_dialog");
		filter.addAction("com.solrovia.playfi.speaker.finish_current_fragment");
		filter.addAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
		filter.addAction("com.solrovia.playfi.speaker.action.primary_device_power_off");
		filter.addAction("com.solrovia.playfi.speaker.action.primary_device_source_switch");
		filter.addAction("com.solrovia.playfi.speaker.action.primary_device_taken_over");
		filter.addAction("com.solrovia.playfi.speaker.action.primary_device_remote_closed");
		filter.addAction("com.solrovia.playfi.speaker.action.communication_lost");
		filter.addAction("com.solrovia.playfi.settings.settings_fragment");
		filter.addAction("com.solrovia.playfi.settings.about_fragment");
		filter.addAction("com.solrovia.playfi.settings.troubleshooting_fragment");
		filter.addAction("com.solrovia.playfi.setting.learn_more_fragment");
		filter.addAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
		filter.addAction("com.solrovia.playfi.settings.licenses_fragment");
		filter.addAction("com.solrovia.playfi.settings.power_sleep_mode_fragment");
		filter.addAction("com.solrovia.playfi.settings.advanced_settings_fragment");
		filter.addAction("com.solrovia.playfi.settings.dsp_delay_fragment");
		filter.addAction("com.solrovia.playfi.settings.amazon_alexa");
		filter.addAction("com.solrovia.playfi.preset.ui.playfi_preset_fragment");
		filter.addAction("com.solrovia.playfi.settings.add_device_activity");
		filter.addAction("com.solrovia.playfi.settings.update_system");
		filter.addAction("com.solrovia.playfi.settings.privacy_policy");
		filter.addAction("com.solrovia.playfi.settings.terms_and_conditions");
		filter.addAction("com.solrovia.playfi.settings.faq");
		filter.addAction("com.solrovia.playfi.settings.exit_application");
		filter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_edit_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_choose_name_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_custom_name_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment");
		filter.addAction("com.solrovia.playfi.speaker.ui.rename.stereo_device_rename_fragment");
		filter.addAction("com.solrovia.playfi.speaker.startup.eula_fragment_complete");
		filter.addAction("com.solrovia.playfi.speaker.startup.nag_fragment_complete");
		filter.addAction("com.solrovia.playfi.speaker.startup.search_fragment_complete");
		filter.addAction("com.solrovia.playfi.speaker.startup.search_fragment_add_device");
		filter.addAction("com.solrovia.playfi.speaker.startup.wifi_fragment_complete");
		filter.addAction("com.solrovia.playfi.speaker.startup.dish_music_instruction_complete");
		filter.addAction("com.solrovia.playfi.speaker.ui.startup.dish_music_instruction_fragment");
		filter.addAction("com.solrovia.playfi.speaker.playfi_error_dialog_fragment");

		// Local broadcasts stay inside this process. Every action in the filter above reaches the
		// same receiver, including the pop-to-tag and error actions that this class sends to
		// itself.
		mLocalBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
		mBroadcastReceiver = new IntentActionReceiver(this);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

		// The push-notification preference defaults to true when it has never been stored, and the
		// stored value is reapplied on each creation.
		boolean on = mAppSettings.getBoolean("com.solrovia.playfi.preference.push_notification_preference", true);
		mAppSettings.setPushNotificationsEnabled(on, false);


		// ViewModelProviders.of(this) scopes the model to this activity, so it survives
		// configuration changes. Observing with this activity as lifecycle owner stops delivery
		// once the activity is destroyed.
		mSetupViewModel = ViewModelProviders.of(this).get(NetworkUpdateViewModel.class);
		mSetupViewModel.getNetworkChanged().observe(this,new SetupStateObserver(this));
	}

	@Override
	public void onDestroy()
	{
		AppLog.info(CLASS_TAG, "MainActivity - onDestroy()");
		super.onDestroy();

		// Same flag test as onCreate: an instance that finished early never registered the
		// receiver or built dialogs, so nothing below applies to it.
		final Intent intent = getIntent();
		final int intentFlags = intent.getFlags();

		if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			return;
		}

		if (mLocalBroadcastManager != null)
		{
			// Unregistering stops broadcasts from reaching a destroyed activity through the
			// receiver's reference to it.
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}

		if (mErrorDialog != null)
		{
			// Dialogs still attached when the activity is destroyed would leak their window, so
			// both are dismissed and dropped.
			mErrorDialog.dismiss();
			mErrorDialog = null;
		}

		if (mSecondaryDialog != null)
		{
			mSecondaryDialog.dismiss();
			mSecondaryDialog = null;
		}

		// cleanupIfKilled acts only when the activity is finishing, so destruction for a
		// configuration change does not tear down the services.
		cleanupIfKilled();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		AppLog.info(CLASS_TAG, "MainActivity - onNewIntent() Intent [" + intent + "]");

		// The extras are not processed here; onResume always follows onNewIntent, and it passes
		// them to checkExtras. getIntent() still returns the launch intent because setIntent is
		// not called.
		ApplicationSingleton.handleNewIntent(this, intent);
		mPendingExtras = intent.getExtras();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int id = item.getItemId();
		// The toolbar's home/up button follows the same rules as the hardware back button.
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AppLog.info(CLASS_TAG, "MainActivity - onPause()");
		super.onPause();
		mResumed = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		AppLog.info(CLASS_TAG, "MainActivity - onRestoreInstanceState() [" + this + "]");
		super.onRestoreInstanceState(savedInstanceState);

		// The boolean defaults to false when absent, and both keys are written only when an error
		// dialog existed, so no dialog is rebuilt otherwise. Rebuilding goes through
		// showErrorDialog, which sets mErrorTag again.
		boolean showingError = savedInstanceState.getBoolean("com.solrovia.playfi.alert_dialog_app_error");
		mErrorTag = savedInstanceState.getString("com.solrovia.playfi.alert_dialog_app_error_extra");
		if (showingError && mErrorTag != null)
		{
			showErrorDialog(mErrorTag);
		}

		mStartupFoundDevices = savedInstanceState.getBoolean("startup_found_devices", false);
	}

	@Override
	protected void onResume()
	{
		AppLog.info(CLASS_TAG, "MainActivity - onResume()");
		super.onResume();

		// Set before the pending intents are flushed so the flag already reads true when they are
		// delivered.
		mResumed = true;

		// Pending intents use the local broadcast manager to target Activities that are in the background.
		for (Intent ii : mPendingIntents)
		{
			// Post the intents.
			AppLog.info(CLASS_TAG, "MainActivity - onResume() - Process pending intent [" + ii + "]");
			// LocalBroadcastManager.sendBroadcast only queues delivery on the main thread, so
			// receivers run after this loop and the list is cleared before any of them can add to
			// it.
			mLocalBroadcastManager.sendBroadcast(ii);
		}
		mPendingIntents.clear();

		// After a manual cleanup the app state is set up again, the top back-stack entry is popped
		// and a new module screen is shown.
		if (mAppSettings.wasManuallyCleanedUp())
		{
			AppLog.error(CLASS_TAG, "mApp.manuallyCleanedUpService() about to call onCreateMainMenu()");
			setUpAppState();
			mFragmentManager.popBackStack();
			showModuleFragment();
		}

		if (mPendingExtras != null)
		{
			// Extras are cleared after processing so a later resume does not handle the same
			// request twice.
			checkExtras(mPendingExtras);
			mPendingExtras = null;
		}

		if (mSetupResultReceived)
		{
			// Result code 5001 restarts the splash transition, which re-runs the expansion,
			// write-settings and startup checks.
			transitionToSplashScreen();
			mSetupResultReceived = false;
		}

		if (AppSettings.isPendingRequest())
		{
			AppSettings.handlePending(this);
		}

		// Runs on every resume, so once the EULA and intro are done the network check restarts
		// each time the activity comes back.
		showPendingStartupScreens();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		AppLog.info(CLASS_TAG, "MainActivity - onSaveInstanceState() [" + this + "]");

		if (mErrorDialog != null)
		{
			// isShowing records whether the dialog is still visible at save time; the tag is saved
			// with it so the same dialog can be rebuilt.
			savedInstanceState.putBoolean("com.solrovia.playfi.alert_dialog_app_error", mErrorDialog.isShowing());
			savedInstanceState.putString("com.solrovia.playfi.alert_dialog_app_error_extra", mErrorTag);
		}

		savedInstanceState.putBoolean("startup_found_devices", mStartupFoundDevices);

		super.onSaveInstanceState(savedInstanceState);
	}
	/********************************************************************************************/
	//-------------------- SUB-HANDLERS -----------------------------------------------
	/********************************************************************************************/

	final void showDtsVideoActivity()
	{
		// Starts the video activity with the zoom-in transition and no extras.
		ActivityLauncher.launchActivity(this, DTSVideoActivity.class, ActivityLauncher.TransitionType.ZOOM_IN);
	}

	public final void showFaq()
	{
		// Opens an external page through ApplicationSingleton.openUrl; the privacy and terms
		// methods below do the same with their own pages.
		ApplicationSingleton.openUrl(this, Uri.parse("https://vendor.example/support/partner/faq_home.html"));
	}

	final void showPrivacyPolicy()
	{
		ApplicationSingleton.openUrl(this, Uri.parse("https://vendor.example/privacy/partner.html"));
	}

	final void showTermsAndConditions()
	{
		ApplicationSingleton.openUrl(this, Uri.parse("https://vendor.example/toc/partner.html"));
	}

	final void showCapricaSetup()
	{
		// Starts the setup activity without a transition animation.
		ActivityLauncher.launchActivity(this, CapricaSetupActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION);
	}

	//Looks to see if we should be offering the user a Software Update
	public final void showSoftwareUpdateOrDevices()
	{
		// Without Wi-Fi only the enable-Wi-Fi dialog is shown. With devices, a status other than
		// NO_UPDATE pops back to the module screen and shows the update screen; otherwise, or with
		// no devices, a toast is shown. A null device list counts as no devices.
		if (!mControllerSdk.isWifiConnected())
		{
			showEnableWifiDialog();
		}
		else if (mControllerSdk.getAllDevices() != null && mControllerSdk.getAllDevices().size() >= 1)
		{
			// There is at least one device available.
			UpdateStatus updateStatus = mUpdateManager.getUpdateStatus((PlayFiDevice2)null);

			// Queried with a null device, as refreshUpdateStatus also does.
			if (updateStatus != UpdateStatus.NO_UPDATE)
			{
				// There's an update available, so go ahead and display it now.  If we're not on the ModuleFragment, pop back to it first.
				popFragmentTo("ModuleFragment");
				// popFragmentTo does nothing when only one entry is on the stack, so the update
				// screen is then added above the module screen directly.
				showUpdateAvailableFragment();
			}
			else
			{
				Toast.makeText(getApplicationContext(), R.string.Software_Up_To_Date_Verbose, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// 0 devices.  There's no way to check for updates when there are no devices.
			Toast.makeText(getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Registers the ControllerCallback to receive callbacks from the PlayFiController SDK.
	 */
	private void registerControllerCallback()
	{
		// Called only from the last step of handleStartupFlow; each call installs a new
		// ControllerCallback on the controller.
		mControllerSdk.setEventListener(new ControllerCallback(this));
	}

	/********************************************************************************************/

	// -------------------- SUB-HANDLE LAUNCHING INDIVIDUAL FRAGMENTS -------------------------------------
	/********************************************************************************************/

	public final void showAboutFragment(){
		// Each show method below makes a new fragment and hands it to showFragment with a fixed
		// tag. onBackPressed's switch and the pop helpers match on these exact strings, so
		// changing one changes how its screen behaves on back.
		Fragment aboutFragment = new AboutFragment();
		showFragment(aboutFragment, "AboutFragment");
	}

	public final void showAdvancedSettingsFragment()
	{
		Fragment advancedSettingsFragment = new AdvancedSettingsFragment();
		showFragment(advancedSettingsFragment, "AdvancedSettingsFragment");
	}

	final void showPresetFragment()
	{
		Fragment fragment = new PresetFragment();
		showFragment(fragment, "preset.ui.PresetFragment");
	}

	final void showRecentFragment()
	{
		Fragment fragment = new RecentFragment();
		showFragment(fragment, "preset.ui.RecentFragment");
	}

	final void showAutoDelayCalibrationFragment()
	{
		Fragment autoDelayCalibrationFragment = new SyncHelperDeviceListFragment();
		showFragment(autoDelayCalibrationFragment, "AutoDelayCalibrationFragment");
	}

	final void showDspDelayFragment(){
		Fragment dspDelayFragment = new DSPDelayFragment();
		showFragment(dspDelayFragment, "DSPDelayFragment");
	}

	final void showLearnMoreFragment()
	{
		Fragment learnMoreFragment = new LearnMoreFragment();
		showFragment(learnMoreFragment, "LearnMoreFragment");
	}
	public final void showLicensesFragment()
	{
		Fragment licensesFragment = new LicensesFragment();
		showFragment(licensesFragment, "LicensesFragment");
	}
	final void showModuleFragment(){
		Fragment moduleFragment = new ModuleFragment();
		// Other code finds this screen by the tag "ModuleFragment": popFragmentTo,
		// resetToFragment, onPlayFiStateChanged and handlePresetPlaybackResult all rely on it.
		showFragment(moduleFragment, "ModuleFragment");
	}

	final void showMusicServiceFragment()
	{
		Fragment musicServiceFragment = new MusicServicesFragment();
		showFragment(musicServiceFragment, "MusicServiceFragment");
	}

	/**
	 * Shows the {@link PhilipsTVSetupFragment}.
	 */
	private void showTvSetupFragment(){
		Fragment tvSetupFragment = new PhilipsTVSetupFragment();
		showFragment(tvSetupFragment, "PhilipsTVSetupFragment");
	}

	final void showPlayFiGroupsFragment()
	{
		Fragment playFiGroupsFragment = new PlayFiGroupsFragment();
		showFragment(playFiGroupsFragment, "PlayFiGroupsFragment");
	}

	final void showPlayFiPresetFragment()
	{
		Fragment playFiPresetFragment = new PresetGridFragment();
		showFragment(playFiPresetFragment, "PlayFiPresetFragment");
	}

	final void showPowerSleepModeFragment()
	{
		Fragment powerSleepModeFragment = new PowerSleepModeFragment();
		showFragment(powerSleepModeFragment, "PowerSleepModeFragment");
	}

	final void showRenameSelectDeviceFragment()
	{
		Fragment renameDeviceFragment = new RenameSelectDeviceFragment();
		showFragment(renameDeviceFragment, "RenameSelectDeviceFragment");
	}

	public final void showSettingsFragment()
	{
		Fragment settingsFragment = new SettingsFragment();
		showFragment(settingsFragment, "SettingsFragment");
	}

	final void showStereoSetupFragment()
	{
		Fragment stereoSetupFragment = new StereoSetupFragment();
		showFragment(stereoSetupFragment, "StereoSetupFragment");
	}

	final void showSurroundReceiverSetupFragment()
	{
		Fragment fragment = new SurroundReceiverSetupFragment();
		showFragment(fragment, "SurroundSoundReceiverSetupFragment");
	}

	final void showSurroundSetupFragment()
	{
		Fragment fragment = new SurroundSetupFragment();
		showFragment(fragment, "SurroundSoundSetupFragment");
	}

	final void showSurroundSpeakerSetupFragment()
	{
		Fragment surroundSpeakerSetupFragment = new SurroundSpeakerSetupFragment();
		showFragment(surroundSpeakerSetupFragment, "SurroundSoundSpeakerSetupFragment");
	}

	final void showSurroundSwitchLeftRightFragment() {
		Fragment fragment = new SwitchLeftRightFragment();
		showFragment(fragment, "SurroundSoundSwitchLeftRightSpeakerFragment");
	}

	final void showSurroundRearSetupFragment()
	{
		Fragment fragment = new TwoRearSetupFragment();
		showFragment(fragment, "SurroundSoundRearSetupFragment");
	}

	/**
	 * Starts the search once the startup screens that apply to this brand have been completed.
	 */
	private void showPendingStartupScreens(){
		// The EULA flag comes from mAppSettings while the intro flag comes from the
		// shared-preferences file, and both must be true before anything else is checked.
		boolean agreedToEula = mAppSettings.getBoolean("userAlreadyAgreedToEULA_0", false);
		boolean showedIntro = getSharedPreferences("com.dish.playfi.applicationpreferences", MODE_PRIVATE).getBoolean("userIntroFinished", false);

		if(agreedToEula && showedIntro){
			// Brands with promotional screens start the check only after the promotional-UI flag
			// is set, the two nag-screen brands only after the nag screen is completed, and all
			// other brands at once.
			if(AppBrand.partner == AlexaPartner.DISH || AppBrand.partner == AlexaPartner.PHILIPS) {
				if (mAppSettings.getBoolean("com.solrovia.playfi.preference.PROMOTIONAL_UI_FOR_DISH_OR_PHILIPS", false)) {
					//We've shown the promotional fragments, open search screen.
					mSetupViewModel.startNetworkCheck();
				}
			} else if (AppBrand.partner == AlexaPartner.POLK_OMNI || AppBrand.partner == AlexaPartner.DEFINITIVE) { //NAG_SCREEN brands
				boolean completedNag = mAppSettings.getBoolean("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE", false);
				if(completedNag){
					mSetupViewModel.startNetworkCheck();
				}
			} else { //No promotional screens, open search screen directly
				mSetupViewModel.startNetworkCheck();
			}
		}
	}

	public final void showTroubleshootingFragment()
	{
		Fragment fragment = new TroubleshootingFragment();
		showFragment(fragment, "TroubleshootingFragment");
	}

	final void showUpdateAvailableFragment(){
		// Update dialogs are dismissed first so none stays above the new screen; the
		// software-update screen below does the same.
		dismissAllUpdateDialogs();

		Fragment updateAvailableFragment = new UpdateAvailableFragment();
		showFragment(updateAvailableFragment, "UpdateAvailableFragment");
	}

	final void showUpdatePlayFiDeviceSoftwareFragment()
	{
		dismissAllUpdateDialogs();

		Fragment updateSoftwareFragment = new UpdatePlayFiDeviceSoftwareFragment();
		showFragment(updateSoftwareFragment, "UpdatePlayFiDeviceSoftwareFragment");
	}

	/**
	 * Checks whether every device update has reached a final state.
	 */
	private boolean areAllUpdatesFinished()
	{
		// Returns false as soon as one device is in a non-final state. COMPLETE, FAILURE,
		// UPDATE_FAILED_TO_INITIALIZE, DEVICE_UNAVAILABLE and TIMEOUT count as final. An empty
		// list returns true, so back then pops the update screen without asking.
		List<UpdatingDevice> list = mUpdateManager.getUpdatingDevices();

		for (int i = 0; i < list.size(); i++)
		{
			UpdateStatus2 state = list.get(i).getState();

			if (state != UpdateStatus2.COMPLETE
					&& state != UpdateStatus2.FAILURE
					&& state != UpdateStatus2.UPDATE_FAILED_TO_INITIALIZE
					&& state != UpdateStatus2.DEVICE_UNAVAILABLE
					&& state != UpdateStatus2.TIMEOUT)
			{
				return false;
			}
		}

		return true;
	}

	/********************************************************************************************/
	private void closeServiceActivity2(String reason)
	{
		AppLog.info(CLASS_TAG, "MainActivity - closeServiceActivity()");

		Intent closeIntent = new Intent();
		// Sent locally to whatever receivers listen for the close action; the reason extra is
		// added only when a reason is given.
		closeIntent.setAction("com.solrovia.playfi.action.close_activity");

		if (reason != null)
		{
			closeIntent.putExtra("com.solrovia.playfi.extra.close_activity", reason);
		}

		// Delivery is queued on the main thread, so listeners run after this method returns.
		mLocalBroadcastManager.sendBroadcast(closeIntent);
	}

	private void goToHomeScreen()
	{
		// Amazon devices are moved to the back instead of launching the home screen
		if (mControllerSdk.thisIsAnAmazonDevice() && Build.VERSION.SDK_INT >= 21)
		{
			// When the controller reports that device type and the API level is 21 or above, the
			// task is moved to the back instead of starting the home screen.
			AppLog.info(CLASS_TAG, "MainActivity - goToHomeScreen - Amazon Device - SDK_INT: " + Build.VERSION.SDK_INT);
			moveTaskToBack(true);
		}
		else
		{
			// A main/home intent opens the device launcher; NEW_TASK starts it as its own task.
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
		}
	}

	private void onBackPressedMainMenu2(){
		// With zero paired zones back exits the app; otherwise the user goes to the home screen
		// and the app keeps running.
		int paired = mControllerSdk.getNumberOfPairedZones();
		AppLog.error(CLASS_TAG, "MainActivity - onBackPressedMainMenu() - numberOfPairedZones: " + paired);
		if (paired == 0)
		{
			// Without paired zones, back from the main menu exits the app.
			completelyKillTheApp();
		}
		else
		{
			//If the user hits back from the main menu we bring them to their homescreen
			goToHomeScreen();
		}
	}

	// Cleanly destroy the Service singletons so they can be initialized later
	private void manuallyCleanupApp2()
	{
		// Each singleton is released only when its field is set, and the zone module store is
		// emptied, so the services can be initialized again later.
		AppLog.info(CLASS_TAG, "MainActivity - manuallyCleanupApp()");

		// Clean up the singleton
		if (mAppSettings != null)
		{
			mAppSettings.cleanup();
		}

		if (mPlayerManager != null)
		{
			mPlayerManager.release();
		}

		if (mControllerSdk != null)
		{
			mControllerSdk.cleanup();
		}

		if (mDeviceService != null)
		{
			mDeviceService.cleanup();
		}

		if (mUpdateManager != null)
		{
			mUpdateManager.cleanup();
		}

		ZoneModuleStore.getInstance().clearAll();

		mPendingExtras = null;
	}

	private void cleanupIfKilled()
	{
		// Runs only when the activity is finishing and no manual cleanup has happened, and only
		// the two close modes tested below trigger the cleanup.
		if (!mAppSettings.wasManuallyCleanedUp() && isFinishing())
		{
			AppLog.warning(CLASS_TAG, "MainActivity - we were killed without calling completelyKillTheApp(), so manually cleaning!!! [" + this + "]");

			if (AppCloseBehavior.MODE == AppCloseBehavior.Mode.CLOSE_ON_MAIN_MENU || AppCloseBehavior.MODE == AppCloseBehavior.Mode.CLOSE_ALL)
			{
				manuallyCleanupApp2();
			}
		}
	}

	/********************************************************************************************/

	final void popFragmentTo(String fragmentTag)
	{
		// With one entry or none, nothing is popped. popBackStack(tag, 0) pops the entries above
		// the named entry and keeps the entry itself; a tag not on the stack pops nothing.
		if (mFragmentManager.getBackStackEntryCount() > 1)
		{
			mFragmentManager.popBackStack(fragmentTag, 0);
		}
	}

	private void showFragment(Fragment fragment, String tag)
	{
		// replace removes the fragment currently in the container. The tag is used as both
		// fragment tag and back-stack name, so each shown screen adds one back entry.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.container, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.setTransition(0);
		// commit is asynchronous and throws IllegalStateException once state has been saved, so
		// callers must not reach this after onSaveInstanceState.
		transaction.commit();
	}
	/********************************************************************************************/

	final void showStereoSelectDeviceFragment(PlayFiDevice2 playFiDevice)
	{
		Fragment stereoSelectDeviceFragment = new StereoSelectDeviceFragment();

		// A null device leaves the fragment without arguments, which is how launchStereoSetup
		// starts a fresh pair selection.
		if (playFiDevice != null)
		{
			Bundle args = new Bundle();
			args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", playFiDevice);
			stereoSelectDeviceFragment.setArguments(args);
		}

		showFragment(stereoSelectDeviceFragment, "StereoSelectDeviceFragment");
	}

	final void showSurroundRenameFragment(HomeTheaterConfig config)
	{
		Fragment fragment = RearChannelRenameFragment.newInstance(config);
		showFragment(fragment, "SurroundSoundRenameFragment");
	}

	/**
	 * After a pop to the tag, the menu (this activity's navigation) is rebuilt for the screen
	 * now on top.
	 */
	final void refreshDrawerForTag(String fragmentTag, Intent intent)
	{
		// Only the options menu is invalidated; the tag is logged and the intent is not read.
		AppLog.info(CLASS_TAG, "refreshDrawerForTag - " + fragmentTag);
		supportInvalidateOptionsMenu();
	}

	final void popSearchFragment()
	{
		int fragmentStackCount = mFragmentManager.getBackStackEntryCount();
		String fragmentTag = null;

		// Only the top entry is examined, so a search screen buried under other entries stays on
		// the stack.
		if (fragmentStackCount > 1)
		{
			fragmentTag = mFragmentManager.getBackStackEntryAt(fragmentStackCount - 1).getName();
			if(fragmentTag.equals("startup.SearchFragment")){
				mFragmentManager.popBackStack();
			}
		}
	}

	final void popPresetMigrationFragment()
	{
		int fragmentStackCount = mFragmentManager.getBackStackEntryCount();

		// Pops only when the migration screen is the top entry and more than one entry exists.
		if (fragmentStackCount > 1 && mFragmentManager.getBackStackEntryAt(fragmentStackCount - 1).getName().equals("com.solrovia.playfi.preset.preset_migration_fragment"))
		{
			mFragmentManager.popBackStack();
		}
	}

	@Override
	protected final void logFinishing(String reason)
	{

		// Called with the reason given to finishWithReason, such as the early finish in onCreate.
		AppLog.info(CLASS_TAG, "MainActivity - onFinish() Reason [" + reason + "] this [" + this + "]");

	}

	final void showSurroundEditLevelFragment(HomeTheaterConfig config)
	{
		Fragment fragment = null;

		// The single-rear type gets the one-rear list; both two-rear types share the two-rear
		// list. Any other setup type leaves the fragment null and throws, so a new type needs a
		// case here.
		switch (config.getSetupType())
		{
			case SINGLE_REAR_SETUP:
			{
				fragment = RearChannelOneRearEditLevelListFragment.newInstance(config);
				break;
			}

			case TWO_REAR_SETUP:
			case SINGLE_RECEIVER_TWO_REAR_SETUP:
			{
				fragment = RearChannelTwoRearEditLevelListFragment.newInstance(config);
				break;
			}
		}

		if (fragment == null)
		{
			throw new IllegalStateException("Invalid Setup Type");
		}

		showFragment(fragment, "SurroundSoundEditLevelFragment");
	}

	final void launchSpotifyGroups(boolean isControlGroups)
	{
		Bundle bundle = new Bundle();

		// Used as a flag for if the activity was launched from PlayFi groups.
		bundle.putBoolean("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", isControlGroups);

		ActivityLauncher.launchActivity(this, SpotifyActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
	}

	/********************************************************************************************/

	final void showSurroundListFragment(boolean launchingFirstTime)
	{
		// The flag is passed through to the list fragment's factory.
		Fragment fragment = SurroundSoundListFragment.newInstance(launchingFirstTime);
		showFragment(fragment, "SurroundSoundListFragment");
	}

	final void showStereoEditFragment(PlayFiDevice2 playFiDevice)
	{
		Fragment stereoEditFragment = new StereoEditFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", playFiDevice);
		stereoEditFragment.setArguments(args);
		showFragment(stereoEditFragment, "StereoEditFragment");
	}

	/**
	 * The pop request is broadcast instead of done here; its action is in the onCreate filter, so
	 * this activity's own receiver handles it once delivery runs.
	 */
	protected void resetToFragment(String tag)
	{
		AppLog.info(CLASS_TAG, "resetToFragment - " + tag);

		Intent popIntent = new Intent();
		popIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
		popIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", tag);
		mLocalBroadcastManager.sendBroadcast(popIntent);
	}

	final void showSurroundEditIntroFragment(HomeTheaterConfig config)
	{
		Fragment fragment = RearChannelEditIntroFragment.newInstance(config);
		showFragment(fragment, "SurroundSoundEditIntroFragment");
	}

	// Set up the application state
	private void setUpAppState()
	{
		// Connection state is reset and the SDK marked not ready before any initialization below.
		mAppSettings.resetConnectionState(getApplicationContext());
		mAppSettings.setSdkReady(false);

		SharedPreferences settings = getSharedPreferences("com.dish.playfi.applicationpreferences", MODE_PRIVATE);
		boolean sdkNeedsInitWhenNoServicesRunning = mAppSettings.needsSdkInitialization();
		int debuggableFlag = 0;
		boolean bTransitionToAlexaSetup = false;

		PackageManager pm = this.getPackageManager();
		try
		{
			// Debuggable installs turn on debug logging; other installs call configure with both
			// flags true.
			ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), 0);
			debuggableFlag = ai.flags &= ApplicationInfo.FLAG_DEBUGGABLE;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if (debuggableFlag != 0)
		{
			AppLog.setDebugMode(true);
			AppLog.setLoggingEnabled(true);
		}
		else
		{
			AppLog.configure(
			    true,
			    true);
		}

		// Need to reset this.
		mTransitionedToExpansionDownload = false;

		// Launch-intent extras decide the route below. The setup flag is removed once read so a
		// later setUpAppState call, such as the one in onResume after manual cleanup, does not
		// repeat the setup route; the driver flag is removed in checkExtras.
		Bundle extras = getIntent().getExtras();
		boolean bLaunchedFromDriver = false;

		if (extras != null)
		{
			// Check if the app was launched from the driver app, so the Settings menu can return to it
			bLaunchedFromDriver = extras.getBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER", false);
			bTransitionToAlexaSetup = extras.getBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FOR_ALEXA_SETUP", false);
			AppLog.info(CLASS_TAG, "MainActivity - bTransitionToAlexaSetup - " + bTransitionToAlexaSetup);
			if (bTransitionToAlexaSetup)
			{
				getIntent().removeExtra("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FOR_ALEXA_SETUP");
			}
		}


		// Everything below runs only when the app settings report that the SDK still needs
		// initialization.
		if (sdkNeedsInitWhenNoServicesRunning)
		{
			boolean inittedSuccessfully = initializeSdk();
			if (!inittedSuccessfully)
			{
				return;
			}
			AppLog.info(CLASS_TAG, "CHECK: android.os.Build.MANUFACTURER: " + Build.MANUFACTURER + ", android.os.Build.MODEL:" + Build.MODEL);
			AppLog.info(CLASS_TAG, "CHECK: AppBrand.partner: " + AppBrand.partner);
			AppLog.info(CLASS_TAG, "CHECK: mControllerSdk.thisIsAnAmazonDevice(): " + mControllerSdk.thisIsAnAmazonDevice());

			// A missing value is treated as a clean shutdown.
			boolean appWasShutdownCleanly = settings.getBoolean("appWasShutdownCleanly", true);

			// A stored false means the previous run did not end cleanly: the flag is set back to
			// true and the app is killed, so the next launch starts normally.
			if (!appWasShutdownCleanly)
			{
				SharedPreferences.Editor cleaningUpEditor = settings.edit();
				cleaningUpEditor.putBoolean("appWasShutdownCleanly", true);
				cleaningUpEditor.apply();
				completelyKillTheApp();
				return;
			}

			// Searching for devices that are not set up on startup defaults to true when never
			// stored.
			boolean startupSearch = settings.getBoolean("SearchForNotSetupDevicesOnStartup", true);
			mAppSettings.setSearchOnStartup(startupSearch);

			// Startup begins on the first zone with fresh zone state, and any player left from an
			// earlier run is released.
			mAppSettings.setCurrentZone(Zone.ZONE_0);
			mAppSettings.resetZones();

			PlayerManager.getInstance().release();

			// The migration screen is added first, so a route shown next is stacked above it.
			if (PresetMigrationHelper.isMigrationNeeded(getApplication()))
			{
				showFragment(new PresetMigrationFragment(), "com.solrovia.playfi.preset.preset_migration_fragment");
			}

			// Only one route runs: the driver launch wins over the setup launch, and without
			// either the splash transition runs.
			if (bLaunchedFromDriver)
			{
				mLaunchedFromDriver = true;

				showSettingsFragmentIfAllowed();
			}
			else if (bTransitionToAlexaSetup)
			{
				showStartupSearch();
			}
			else{
				transitionToSplashScreen();
			}

			DLNASingleton.getInstance().stop();
		}
	}

	private void showStartupSearch()
	{
		// Non-dev builds go on to the setup activity; dev builds do nothing here.
		if (!ApplicationSingleton.isDevBuild())
		{
			proceedToAlexaActivity2(false, null);
		}
	}

	final void showMusicInstructionFragment()
	{
		Fragment fragment = new DishMusicInstructionFragment();
		showFragment(fragment, "startup.DishMusicInstructionFragment");
	}

	private void showNagFragment()
	{
		Fragment fragment = new NagFragment();
		showFragment(fragment, "startup.NagFragment");
	}

	final void showSearchFragment()
	{
		Fragment fragment = new SearchFragment();
		showFragment(fragment, "startup.SearchFragment");
	}

	final void showSettingsFragmentIfAllowed(){
	// As with the search route, dev builds skip the settings screen.
	if (!ApplicationSingleton.isDevBuild())
	{
	showSettingsFragment();
	}
	}

	final void launchStereoSetup()
	{
		// Trace: an empty or null list toasts "no devices"; one entry whose category is
		// SINGLE_DEVICE toasts "only one device"; one entry of another category is logged and
		// allowed through. Two or more entries go straight on to the pair search below.
		List<PlayFiDevice2> list = mControllerSdk.getDevicesInZone(mAppSettings.getCurrentZone());

		if (list == null || list.size() <= 1)
		{
			// A stereo pair needs more than one device, unless the only entry is not a single device
			if (list == null || list.size() != 1 || list.get(0).getDeviceCategory() == PlayFiDevice2.DeviceType.SINGLE_DEVICE)
			{
				int resourceId = R.string.Only_one_device_available;
				if (list == null || list.size() == 0)
				{
					resourceId = R.string.No_PlayFi_Devices;
				}
				Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_SHORT).show();
				return;
			}

			AppLog.error(CLASS_TAG, "launchStereoSetupActivity() - Device in list was not a SINGLE_DEVICE");
		}

		// Lets check to see if there are any pairs to edit
		boolean pairsExist = false;

		// The list is fetched again and scanned; the first STEREO_PAIRED_DEVICES entry opens the
		// stereo setup screen, otherwise a fresh device selection starts. Null entries are
		// skipped.
		list = mControllerSdk.getDevicesInZone(mAppSettings.getCurrentZone());

		if ((null != list) && (list.size() > 0))
		{
			for (PlayFiDevice2 playFiDevice : list)
			{
				if (playFiDevice != null)
				{
					AppLog.debug(CLASS_TAG, "MainActivity - Device: " + playFiDevice.getDeviceName() + ", device.getDeviceCategory(): \"" + playFiDevice.getDeviceCategory() + "\"");

					if (playFiDevice.getDeviceCategory() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES)
					{
						pairsExist = true;
						break;
					}
				}
			}
		}

		if (pairsExist)
		{
			showStereoSetupFragment();
		}
		else
		{
			showStereoSelectDeviceFragment((PlayFiDevice2)null);
		}
	}

	private void showWifiFragment()
	{
		Fragment fragment = new WifiFragment();
		showFragment(fragment, "startup.WifiFragment");
	}
	/********************************************************************************************/

	private boolean initializeSdk()
	{
		showEulaFragment_placeholder();
		// The four service singletons and this activity are handed to initializeServices; the
		// method then reports success with true.
		mAppSettings.initializeServices(mControllerSdk, mPlayerManager, mUpdateManager, mDeviceService, this, false);
		return true;
	}

	private void showEulaFragment()
	{
		Fragment fragment = new EULAFragment();
		showFragment(fragment, "startup.EULAFragment");
	}

	private void transitionToSplashScreen(){
		// The expansion download runs only when the build uses an expansion file, it has not been
		// delivered, and it was not already started in this setup pass; the method then returns
		// and the startup flow is not run.
		boolean bIsUsingExpansionFile = getResources().getBoolean(R.bool.isPlayFiUsingExpansion);
		boolean bExpansionFileDelivered = mAppSettings.isExpansionFileDelivered();

		AppLog.debug(CLASS_TAG, "MainActivity - transitionToSplashScreenActivity - mbTransitionedToExpansionFileDownload:" + mTransitionedToExpansionDownload + ", bIsUsingExpansionFile: " + bIsUsingExpansionFile + ", bExpansionFileDelivered: " + bExpansionFileDelivered);

		if (bIsUsingExpansionFile && !bExpansionFileDelivered && !mTransitionedToExpansionDownload)
		{
			mTransitionedToExpansionDownload = true;
			startActivityForResult(new Intent(this, UpdateExpansionDownloaderActivity.class), EXPANSION_FILE_DOWNLOAD);
			return;
		}

		// The counter of permission requests rises by one per call while the permission is
		// missing, asking is enabled and fewer than 10 have been counted: after 9 it becomes 10
		// and stops rising. Granting the permission resets it to 0.
		if (ApplicationSingleton.isWriteSettingsSupported())
		{
			boolean canWrite = Settings.System.canWrite(getApplicationContext());
			int numberOfTimesWeHaveAsked = mAppSettings.getInt("com.solrovia.playfi.preference.ASK_WRITE_SETTINGS_COUNT", 0);
			boolean askUsersForWriteSettingsPermission = mAppSettings.shouldAskForWriteSettingsPermission();

			AppLog.debug(CLASS_TAG, "MainActivity - canWrite: " + canWrite + ", numberOfTimesWeHaveAsked: " + numberOfTimesWeHaveAsked + ", askUsersForWriteSettingsPermission: " + askUsersForWriteSettingsPermission);

			if (!canWrite && askUsersForWriteSettingsPermission && numberOfTimesWeHaveAsked < 10)
			{
				mAppSettings.putInt("com.solrovia.playfi.preference.ASK_WRITE_SETTINGS_COUNT", numberOfTimesWeHaveAsked + 1);
			}
			else if (canWrite)
			{
				mAppSettings.putInt("com.solrovia.playfi.preference.ASK_WRITE_SETTINGS_COUNT", 0);
			}
		}

		// Both branches reach the same screens, because handleStartupFlow re-checks the EULA flag
		// when told the step is not done.
		if (!mAppSettings.getBoolean("userAlreadyAgreedToEULA_0", false))
		{
			handleStartupFlow(false, false, false, false, false);
		}
		else
		{
			handleStartupFlow(true, false, false, false, false);
		}
	}

	/*********************************************************************************************/
	@Override
	protected void checkExtras(Bundle extras)
	{
		// Each flag is read from the given bundle and removed from getIntent(), and only the first
		// true flag in the order below is acted on.
		super.checkExtras(extras);

		boolean showInternetConnectionLost = extras.getBoolean("com.solrovia.playfi.ShowInternetConnectionLost", false);
		if (showInternetConnectionLost)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.SHOW_INTERNET_CONNECTION_LOST_STRING");
			getIntent().removeExtra("com.solrovia.playfi.ShowInternetConnectionLost");
		}

		boolean showErrorMessage = extras.getBoolean("com.solrovia.playfi.ShowErrorMessage", false);
		if (showErrorMessage)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.SHOW_ERROR_MESSAGE_STRING");
			getIntent().removeExtra("com.solrovia.playfi.ShowErrorMessage");
		}

		boolean exitApplication = extras.getBoolean("com.solrovia.playfi.ExitApplication");
		if (exitApplication)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.EXIT_APPLICATION_STRING");
			getIntent().removeExtra("com.solrovia.playfi.ExitApplication");
		}

		boolean updateAvailable = extras.getBoolean("com.solrovia.playfi.UpdateAvailable");
		if (updateAvailable)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.UPDATE_AVAILABLE_STRING");
			getIntent().removeExtra("com.solrovia.playfi.UpdateAvailable");
		}

		boolean startUpdate = extras.getBoolean("com.solrovia.playfi.StartUpdate");
		if (startUpdate)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.START_UPDATE_STRING");
			getIntent().removeExtra("com.solrovia.playfi.StartUpdate");
		}

		boolean resetToMainMenu = extras.getBoolean("com.solrovia.playfi.ResetToMainMenu");
		if (resetToMainMenu)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.RESET_TO_MAIN_MENU_STRING");
			getIntent().removeExtra("com.solrovia.playfi.ResetToMainMenu");
		}

		// -666 is the default for a missing value, so any other number means the result extra was
		// present.
		int resultValue = extras.getInt("com.solrovia.playfi.ActivityResultValue", -666);
		if (resultValue != -666)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.ACTIVITY_RESULT_VALUE_STRING - " + resultValue);

			getIntent().removeExtra("com.solrovia.playfi.ActivityResultValue");
		}

		boolean launchedFromDriver = extras.getBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER", false);
		if (launchedFromDriver)
		{
			AppLog.info(CLASS_TAG, "checkExtras - PlayFiApplicationConstants.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER");

			getIntent().removeExtra("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FROM_DRIVER");
		}

		boolean launchAlexaSetupAfterChromecastSetup = extras.getBoolean("com.solrovia.playfi.chromecast.intent_extra_launch_alexa_acitivity_post_chromecast", false);
		if (launchAlexaSetupAfterChromecastSetup)
		{
			AppLog.info(CLASS_TAG, "checkExtras - ChromecastConstants.INTENT_EXTRA_LAUNCH_ALEXA_ACTIVITY");

			getIntent().removeExtra("com.solrovia.playfi.chromecast.intent_extra_launch_alexa_acitivity_post_chromecast");
		}

		// Example: with both the update-available and start-update flags true, only the
		// update-available screen is shown.
		if (showInternetConnectionLost)
		{
			resetUIBackToMainMenuAndShowInternetConnectionLostDialog();
		}
		else if (showErrorMessage)
		{
			Zone currentZone = mAppSettings.getCurrentZone();
			ErrorCode error = mControllerSdk.getError(currentZone);
			applyZoneSetting(error, currentZone);
		}
		else if (exitApplication)
		{
			completelyKillTheApp();
		}
		else if (updateAvailable)
		{
			showUpdateAvailableFragment();
		}
		else if (startUpdate)
		{
			showUpdatePlayFiDeviceSoftwareFragment();
		}
		else if (resetToMainMenu)
		{
			resetToFragment("ModuleFragment");
		}
		else if (resultValue != -666)
		{
			// Values 679 and 681 both re-run the splash transition and 680 kills the app; other
			// values are only logged and removed.
			switch (resultValue)
			{
				case 679:
				{
					transitionToSplashScreen();
					break;
				}

				case 680:
				{
					completelyKillTheApp();
					break;
				}

				case 681:
				{
					transitionToSplashScreen();
					break;
				}
			}
		}
		else if (launchedFromDriver)
		{
			// Same driver-launch handling as setUpAppState: back from settings will return to the
			// driver app.
			mLaunchedFromDriver = true;

			showSettingsFragmentIfAllowed();
		}
		else if (launchAlexaSetupAfterChromecastSetup)
		{
			ChromecastDeviceUtils.launchAlexaSetupForNewDevices(this);
		}
	}

	@Override
	public void applyZoneSetting(ErrorCode playfiErrorEnum, Zone zone)
	{
		// The error is also broadcast locally; its action is in this activity's own filter.
		super.applyZoneSetting(playfiErrorEnum, zone);
		broadcastPlayFiError(playfiErrorEnum, zone);
	}


	final void launchLineInActivity(Bundle bundle)
	{
		ActivityLauncher.launchActivity(this, LineInActivity.class,
		    ActivityLauncher.TransitionType.ZOOM_IN, bundle);
	}

	final void launchLineInSession(PlayFiSession session)
	{
		// Same activity as launchLineInActivity, with the session serialized into the bundle.
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.solrovia.playfi.linein.ui.session_extra", session);

		ActivityLauncher.launchActivity(this, LineInActivity.class,
		    ActivityLauncher.TransitionType.ZOOM_IN, bundle);
	}

	final void proceedToDeviceSelection(PlayFiDevice2 playFiDevice)
	{
		// A given device goes straight to naming. Otherwise the zone's devices decide: one device
		// is named directly, several open the selection screen, none shows a toast, and a null
		// list does nothing.
		if (playFiDevice != null)
		{
			showRenameChooseNameFragment(playFiDevice, null);
		}
		else
		{
			List<PlayFiDevice2> list = mControllerSdk.getDevicesInZone(mAppSettings.getCurrentZone());

			if (null != list)
			{
				if (list.size() > 0)
				{
					if (list.size() == 1)
					{
						PlayFiDevice2 device2 = list.get(0);

						if (device2 != null)
						{
							showRenameChooseNameFragment(device2, null);
						}
					}
					else
					{
						showRenameSelectDeviceFragment();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/*********************************************************************************************/
	@Override
	protected void onZoneChangeHook(Zone zone)
	{
		super.onZoneChangeHook(zone);

		// The playback source of the new zone is passed to the app settings after the superclass
		// has handled the change.
		mAppSettings.updateZoneState(this, mPlayerManager.getPlaybackSource(zone));
	}

	private void showEulaFragment_placeholder()
	{
	}

	private void showHardwarePresetFragment(Preset preset, boolean isSendMode)
	{
		Fragment fragment = new HardwarePresetFragment();

		Bundle args = new Bundle();
		// The preset and the send-mode flag travel as fragment arguments under the preset keys.
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
		args.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", isSendMode);
		fragment.setArguments(args);

		showFragment(fragment, "preset.ui.HardwarePresetFragment");
	}

	final void showDeviceAutoDelayCalibration(PlayFiDevice2 playFiDevice)
	{
		Fragment autoDelayCalibration = AutoDelayCalibrationProgressFragment.newInstance(playFiDevice);
		showFragment(autoDelayCalibration, "AutoDelayCalibrationProgressFragment");
	}

	@Override
	protected void onPlayFiStateChanged(Zone zoneEnum)
	{
		AppLog.info(CLASS_TAG, "onPlayFiStateChanged - " + zoneEnum);

		super.onPlayFiStateChanged(zoneEnum);

		// The module screen is found by tag; when it is not in the fragment manager, or the zone
		// is null, only the superclass update happens.
		ModuleFragment moduleFragment = (ModuleFragment)mFragmentManager.findFragmentByTag("ModuleFragment");

		if (moduleFragment != null && zoneEnum != null)
		{
			AppLog.info(CLASS_TAG, "onPlayFiStateChanged - " + zoneEnum + ", calling updateModuleState(zoneEnum)");
			moduleFragment.updateModuleState(zoneEnum);
		}
	}

	final void showPresetSettingsSingleSpeaker(Preset preset)
	{
		Fragment fragment = new SingleSpeakerFragment();

		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
		fragment.setArguments(args);

		showFragment(fragment, "preset.ui.SettingsSingleSpeakerFragment");
	}

	private void broadcastPlayFiError(ErrorCode playFiErrorEnum, Zone zone)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.solrovia.playfi.speaker.playfi_error_dialog_fragment");
		// Both enums go into the intent as serializable extras and are read back by whatever
		// handles this action.
		errorIntent.putExtra("com.solrovia.playfi.extra.playfi_error_enum", playFiErrorEnum);
		errorIntent.putExtra("com.solrovia.playfi.extra.playfi_zone_enum", zone);
		mLocalBroadcastManager.sendBroadcast(errorIntent);
	}

	final void showVolumeOverrideDialog(Preset preset, HardwarePresetData hardwarePresetData, HardwarePresetCallback placeholderHardwarePresetCallback)
	{
		VolumeOverrideDialogFragment fragment = new VolumeOverrideDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", placeholderHardwarePresetCallback);

		fragment.setArguments(args);
		// Dialog fragments are added with show() rather than showFragment, so they get no
		// back-stack entry and back-press handling never sees their tags.
		fragment.show(mFragmentManager, "preset.ui.SettingsVolumeOverrideDialogFragment");
	}


	final void showStereoNameFragment(PlayFiDevice2 playFiDevice, PlayFiDevice2 leftPlayFiDevice, PlayFiDevice2 rightPlayFiDevice, String returnFragmentTag)
	{
		Fragment stereoNameFragment = new StereoNameFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", playFiDevice);
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", leftPlayFiDevice);
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", rightPlayFiDevice);
		args.putString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", returnFragmentTag);
		stereoNameFragment.setArguments(args);
		showFragment(stereoNameFragment, "StereoNameFragment");
	}
	final void showPlayFiErrorDialog(ErrorCode errorEnum, Zone zone)
	{
		PlayFiErrorDialogFragment dialogFragment = new PlayFiErrorDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.extra.playfi_error_enum", errorEnum);
		args.putSerializable("com.solrovia.playfi.extra.playfi_zone_enum", zone);

		dialogFragment.setArguments(args);
		// Not cancelable, so back or an outside touch does not dismiss it.
		dialogFragment.setCancelable(false);
		dialogFragment.show(mFragmentManager, "PlayFiErrorDialogFragment");
	}

	final void showSurroundSpeakerSetupRearFragmentWithIndex(boolean launchingFirstTime, int setupItemIndex)
	{
		Fragment fragment = RearSetupFragment.newInstance(launchingFirstTime, setupItemIndex);
		showFragment(fragment, "SurroundSoundRearSetupFragment");
	}

	private void handleSurroundSetupResult(String fragmentTag, Intent intent)
	{
		// Returns quietly when no fragment has the tag. Only the rear-setup tag is handled, and
		// that fragment must implement RearSetupResultHandler or the cast throws.
		Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);

		if (fragment == null)
		{
			return;
		}

		if (fragmentTag.equals("SurroundSoundRearSetupFragment"))
		{
			PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_serializable_arg");
			String distance = intent.getStringExtra("com.solrovia.playfi.surround_sound.distance_string_arg");
			SpeakerType speakerSide = (SpeakerType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg");
			((RearSetupResultHandler) fragment).onRearSpeakerSelected(speakerSide, playFiDevice, distance);
		}
	}

	final void showSurroundSelectSpeakerFragment(
			SpeakerType speakerSide,
			SetupType setupType,

			PlayFiDevice2 playFiDevice,
			PlayFiDevice2 leftPlayFiDeviceRear,
			PlayFiDevice2 rightPlayFiDeviceRear,
			PlayFiDevice2 playFiDeviceSub,

			boolean wireless,
			String previousFragmentTag,
			int speakerIndex
	)
	{
		Fragment fragment = null;

		// The one-rear case uses the receiver variant, which takes the sub, wireless flag and
		// index but not the rear devices; the two-rear case takes the rear devices only. Other
		// types throw.
		switch (setupType)
		{
			case SETUP_TYPE_ONE_REAR:
			{
				fragment = RearChannelSpeakerSelectionFragment.newInstanceForReceiver(
						speakerSide,
						setupType,
						playFiDevice,
						playFiDeviceSub,
						wireless,
						previousFragmentTag,
						speakerIndex);
				break;
			}

			case SETUP_TYPE_TWO_REAR:
			{
				fragment = RearChannelSpeakerSelectionFragment.newInstance(
						speakerSide,
						setupType,
						playFiDevice,
						leftPlayFiDeviceRear,
						rightPlayFiDeviceRear,
						previousFragmentTag);
				break;
			}
		}

		if (fragment == null)
		{
			throw new IllegalStateException("Invalid Setup Type [" + setupType + "]");
		}

		showFragment(fragment, "SurroundSoundSelectSpeakerFragment");
	}

	final void showSurroundSpeakerSetupFragment(
			PlayFiDevice2 playFiDevice,
			SpeakerType speakerSide,
			SpeakerType regularTwoRearSpeakerType,
			SetupType setupType,
			String prefix,
			boolean wireless,
			String fragmentName)
	{
		// The caller picks the tag, so the same page fragment can appear under different
		// back-stack names.
		Fragment fragment = SurroundSpeakerSetupPageFragment.newInstance(playFiDevice, speakerSide, regularTwoRearSpeakerType, setupType, prefix, wireless);
		showFragment(fragment, fragmentName);
	}

	final void showSurroundCheckLeftSpeakerFragment(Intent intent, PlayFiDevice2 playFiDevice)
	{
		Fragment fragment = SurroundCheckLeftSpeakerFragment.newInstance(intent, playFiDevice);
		showFragment(fragment, "SurroundSoundCheckLeftSpeakerFragment");
	}

	final void showSurroundSetupProgressFragment(
			SetupType setupType,

			PlayFiDevice2 playFiDevice,
			PlayFiDevice2 leftPlayFiDeviceRear,
			PlayFiDevice2 rightPlayFiDeviceRear,
			PlayFiDevice2 playFiDeviceSub,

			String surroundName,
			String levelEntryList,
			String distanceEntryList,

			String checkLeftSpeakerEntryList,
			boolean isWireless,
			int speakerIndex)
	{
		Fragment fragment = null;

		// The one-rear progress fragment takes the sub, check-left entries, wireless flag and
		// index; the two-rear one takes the rear devices plus level and distance entries. Other
		// types throw.
		switch (setupType)
		{
			case SETUP_TYPE_ONE_REAR:
			{
				fragment = SingleRearSetupProgressFragment.newInstance(
						playFiDevice,
						playFiDeviceSub,
						surroundName,
						checkLeftSpeakerEntryList,
						isWireless,
						speakerIndex);
				break;
			}

			case SETUP_TYPE_TWO_REAR:
			{
				fragment = TwoRearSetupProgressFragment.newInstance(
						playFiDevice,
						leftPlayFiDeviceRear,
						rightPlayFiDeviceRear,
						surroundName,
						levelEntryList,
						distanceEntryList);
				break;
			}
		}

		if (fragment == null)
		{
			throw new IllegalStateException("Invalid Setup Type [" + setupType + "]");
		}

		showFragment(fragment, "SurroundSoundSetupProgressFragment");
	}

	final void showSurroundEditDistanceFragment(HomeTheaterConfig config)
	{
		Fragment fragment = null;

		// Same mapping as the edit-level screen: single rear, or either two-rear type.
		switch (config.getSetupType())
		{
			case SINGLE_REAR_SETUP:
			{
				fragment = RearChannelOneRearEditDistanceListFragment.newInstance(config);
				break;
			}

			case TWO_REAR_SETUP:
			case SINGLE_RECEIVER_TWO_REAR_SETUP:
			{
				fragment = RearChannelTwoRearEditDistanceListFragment.newInstance(config);
				break;
			}
		}

		if (fragment == null)
		{
			throw new IllegalStateException("Invalid Setup Type");
		}

		showFragment(fragment, "SurroundSoundEditDistanceFragment");
	}

	final void showSurroundDeleteFragment(HomeTheaterConfig config, boolean isGroupDelete)
	{
		Fragment fragment = null;

		// Single-rear and two-rear configurations get their own delete fragment; the group-delete
		// flag is passed to both.
		switch (config.getSetupType())
		{
			case SINGLE_REAR_SETUP:
			{
				fragment = SingleRearDeleteFragment.newInstance(config, isGroupDelete);
				break;
			}

			case TWO_REAR_SETUP:
			case SINGLE_RECEIVER_TWO_REAR_SETUP:
			{
				fragment = TwoRearDeleteFragment.newInstance(config, isGroupDelete);
				break;
			}
		}

		showFragment(fragment, "SurroundSoundDeleteProgressFragment");
	}

	final void showPlayFiGroupNameFragment(DeviceGroup playFiDeviceGroup)
	{
		Fragment playFiGroupNameFragment = new GroupNameFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg", playFiDeviceGroup);
		playFiGroupNameFragment.setArguments(args);
		showFragment(playFiGroupNameFragment, "PlayFiGroupNameFragment");
	}

	final void showPlayFiGroupSelectDeviceFragment(String groupName, DeviceGroup playFiDeviceGroup)
	{
		Fragment fragment = new GroupSelectDeviceFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.speaker.playfi_group_name_string_arg", groupName);
		args.putSerializable("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg", playFiDeviceGroup);
		fragment.setArguments(args);
		showFragment(fragment, "PlayFiGroupSelectDeviceFragment");
	}
	final void forwardHardwarePreset(Preset preset, boolean isSendMode)
	{
		showHardwarePresetFragment(preset, isSendMode);
	}

	final void showPresetSettingsFragment(Preset filledPresetContainer)
	{
		Fragment dialog = new PresetDialog();

		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", filledPresetContainer);
		dialog.setArguments(args);

		showFragment(dialog, "preset.ui.PresetSettingsFragment");
	}

	final void openPartnerWebsite(AlexaPartner partner)
	{
		String url;

		// Only the two brands listed have a website; for any other brand nothing is opened.
		switch (partner)
		{
			case POLK_OMNI:
				url = "http://www.brand-one.example/preferred";
				break;

			case DEFINITIVE:
				url = "http://www.brand-two.example/aficionado";
				break;

			default:
				url = null;
				break;
		}

		if (url != null)
		{
			ApplicationSingleton.openUrl(this, Uri.parse(url));
		}
	}

	final void launchMusicServiceActivity(MusicService musicService, PlayFiDevice2 primaryDevice, ArrayList<PlayFiDevice2> deviceList)
	{
		// A service with its own activity gets that activity with the primary device and device
		// list; otherwise a non-empty URL is opened. With neither, nothing happens.
		Class serviceRootActivityClass = musicService.getActivityClass();
		String url = musicService.getUrl();

		if (serviceRootActivityClass != null)
		{
			AppLog.debug(CLASS_TAG, "launchMusicServiceActivity - Remote Takeover - serviceRootActivityClass: " + serviceRootActivityClass + ", primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

			Bundle bundle = new Bundle();
			bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device", primaryDevice);
			bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list", deviceList);

			ActivityLauncher.launchActivity(this, serviceRootActivityClass, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
		}
		else if (org.apache.commons.lang3.StringUtils.isNotEmpty(url))
		{
			ApplicationSingleton.openUrl(this, Uri.parse(url));
		}
	}

	// When this function is called we want to see all PlayFi devices in our list
	final void proceedToAlexaActivity2(boolean bEnteredFromPlayFiSetup, ArrayList<PlayFiDevice2> playFiSetupList)
	{
		// Both setup entry points refuse to start without Wi-Fi or while the controller reports
		// active operations; the device list may be null.
		if (!mControllerSdk.isWifiConnected())
		{
			showEnableWifiDialog();
		}
		else if (mControllerSdk.getActiveOperationCount() != 0)
		{
			Toast.makeText(getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
		}
		else
		{
			AppLog.debug(CLASS_TAG, "MainActivity - proceedToAlexaActivity() - enteredFromSetup: " + bEnteredFromPlayFiSetup);

			Bundle bundle = new Bundle();

			bundle.putBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", bEnteredFromPlayFiSetup);
			bundle.putSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list", playFiSetupList);

			ActivityLauncher.launchActivity(this, AlexaActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, bundle);
		}
	}

	/**
	 * Same Wi-Fi and active-operation checks as the setup entry above, then the setup instructions
	 * activity.
	 */
	public final void proceedToAddDevice()
	{
		if (!mControllerSdk.isWifiConnected())
		{
			showEnableWifiDialog();
		}
		else if (mControllerSdk.getActiveOperationCount() != 0)
		{
			Toast.makeText(getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
		}
		else
		{
			AppLog.debug(CLASS_TAG, "MainActivity - proceedToAddDeviceActivity() - PlayFiServiceConstants.BRAND_SETUP_PAGE_ENABLED: false");

			ActivityLauncher.launchActivity(this, SetupInstructionsActivity.class, ActivityLauncher.TransitionType.ZOOM_IN);
		}
	}

	final void proceedToAddMultipleDevices()
	{
		// Only Wi-Fi is checked here; active operations are not.
		if (!mControllerSdk.isWifiConnected())
		{
			showEnableWifiDialog();
		}
		else
		{
			AppLog.debug(CLASS_TAG, "MainActivity - proceedToAddDeviceActivity()");

			ActivityLauncher.launchActivity(this, SetupMultipleDevicesDetectedActivity.class, ActivityLauncher.TransitionType.ZOOM_IN);
		}
	}

	final void proceedToAddOneDevice()
	{
		if (!mControllerSdk.isWifiConnected())
		{
			showEnableWifiDialog();
		}
		else
		{
			AppLog.debug(CLASS_TAG, "MainActivity - proceedToAddDeviceActivity()");

			ActivityLauncher.launchActivity(this, SetupOneDeviceDetectedActivity.class, ActivityLauncher.TransitionType.ZOOM_IN);
		}
	}

	final void showHardwarePresetSelectFragment(PlayFiDevice2 playFiDevice, Preset hardwarePresetContainer, String returnFragmentTag, int deviceIndex, boolean isSendMode, ArrayList<HardwarePresetData> hardwarePresets)
	{
		// Device, preset, return tag, index, send mode and the preset list travel as fragment
		// arguments; the stereo and setting variants below use the same preset keys.
		Fragment hardwarePresetSelectFragment = new HardwarePresetSelectFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", playFiDevice);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", hardwarePresetContainer);
		args.putString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", returnFragmentTag);
		args.putInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", deviceIndex);
		args.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", isSendMode);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list", hardwarePresets);
		hardwarePresetSelectFragment.setArguments(args);

		showFragment(hardwarePresetSelectFragment, "preset.ui.HardwarePresetSelectFragment");
	}

	final void showHardwarePresetStereoSelectFragment(PlayFiDevice2 playFiDevice, Preset hardwarePresetContainer, String returnFragmentTag, int deviceIndex, boolean isSendMode)
	{
		Fragment hardwarePresetStereoSelectFragment = new HardwarePresetStereoSelectFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", playFiDevice);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", hardwarePresetContainer);
		args.putString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", returnFragmentTag);
		args.putInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", deviceIndex);
		args.putBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", isSendMode);
		hardwarePresetStereoSelectFragment.setArguments(args);

		showFragment(hardwarePresetStereoSelectFragment, "preset.ui.HardwarePresetStereoSelectFragment");
	}

	final void showHardwarePresetSettingFragment(PlayFiDevice2 playFiDevice, HardwarePresetData hardwarePresetData, String returnFragmentTag, int mZone)
	{
		Fragment hardwarepresetSettingFragment = new HardwarePresetSettingFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device", playFiDevice);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
		args.putString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", returnFragmentTag);
		args.putInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", mZone);
		hardwarepresetSettingFragment.setArguments(args);

		showFragment(hardwarepresetSettingFragment, "preset.ui.HardwarePresetSettingFragment");
	}

	final void showRepeatModeDialog(long identifier, RepeatMode currentRepeatMode, HardwarePresetData hardwarePresetData, HardwarePresetCallback hardwarePresetCallback)
	{
		// Identifier, current mode, preset data and callback go to the dialog as arguments; it is
		// shown without a back-stack entry.
		RepeatModeDialogFragment dialog = new RepeatModeDialogFragment();
		Bundle args = new Bundle();
		args.putLong("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", identifier);
		args.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", currentRepeatMode);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", hardwarePresetCallback);
		dialog.setArguments(args);

		dialog.show(mFragmentManager, "preset.ui.SettingsRepeatModeDialogFragment");
	}

	final void showSavePresetDialog(PlaybackSource sourceType, String albumArtUrl, int serviceIcon, String titleText, String subText)
	{
		// The five values describe the content to save and are read back by the dialog from its
		// arguments.
		SavePresetDialogFragment saveAsPresetFragment = new SavePresetDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("audio_content_source_enum", sourceType);
		args.putString("album_art_url_string", albumArtUrl);
		args.putInt("service_icon_drawable_res", serviceIcon);
		args.putString("title_text_string", titleText);
		args.putString("sub_text_string", subText);
		saveAsPresetFragment.setArguments(args);

		saveAsPresetFragment.show(mFragmentManager, "speaker.SavePresetDialogFragment");
	}

	final void handlePresetPlaybackResult(PlayerError error, Zone zone, boolean refreshModule)
	{
		// The notification service is stopped whatever the result.
		stopService(new Intent(this, StartPresetPlaybackNotificationService.class));

		if (error == PlayerError.NO_ERROR)
		{
			// On success, either the zone's module is refreshed or pending app settings requests
			// are handled.
			if (refreshModule)
			{
				ModuleFragment moduleFragment = (ModuleFragment) mFragmentManager.findFragmentByTag("ModuleFragment");

				if (moduleFragment != null && zone != null)
				{
					moduleFragment.refreshModule(ZoneModuleStore.getModuleForZone(zone));
				}
			}
			else
			{
				AppSettings.handlePending(this);
			}
		}

		if (error != PlayerError.NO_ERROR)
		{
			// On failure the user sees a toast and, when the module screen and zone are known,
			// that zone's module is reset and redrawn.
			Toast.makeText(getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();

			ModuleFragment moduleFragment = (ModuleFragment) mFragmentManager.findFragmentByTag("ModuleFragment");

			if (moduleFragment != null && zone != null)
			{
				moduleFragment.resetModule(ZoneModuleStore.getModuleForZone(zone));
				moduleFragment.refreshModule(ZoneModuleStore.getModuleForZone(zone));
			}
		}
	}

	final void showSpeakersSettingsFragment(Preset preset, HardwarePresetData hardwarePresetData, HardwarePresetCallback callback)
	{
		// Preset, hardware preset data and callback go to the speaker selection screen as
		// arguments.
		Fragment fragment = new SpeakerSelectionFragment();

		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
		args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", callback);
		fragment.setArguments(args);

		showFragment(fragment, "preset.ui.SettingsSpeakersFragment");
	}

	final void showStereoChooseNameFragment(PlayFiDevice2 playFiDevice, PlayFiDevice2 leftPlayFiDevice, PlayFiDevice2 rightPlayFiDevice, String returnFragmentTag)
	{
		Fragment chooseFragment = new ChooseStereoNameFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", playFiDevice);
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", leftPlayFiDevice);
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", rightPlayFiDevice);
		args.putString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", returnFragmentTag);
		chooseFragment.setArguments(args);
		showFragment(chooseFragment, "StereoChooseNameFragment");
	}

	final void showRenameChooseNameFragment(PlayFiDevice2 playFiDevice, String returnFragmentTag)
	{
		Fragment chooseFragment = new RenameChooseNameFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", playFiDevice);
		args.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
		chooseFragment.setArguments(args);
		showFragment(chooseFragment, "RenameChooseNameFragment");
	}

	final void showRenameCustomNameFragment(PlayFiDevice2 playFiDevice, String returnFragmentTag)
	{
		Fragment customNameFragment = new RenameCustomNameFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", playFiDevice);
		args.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
		customNameFragment.setArguments(args);
		showFragment(customNameFragment, "RenameCustomNameFragment");
	}

	final void showRenameAlexaFragment(String returnFragmentTag)
	{
		Fragment alexaFragment = new RenameAlexaFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
		alexaFragment.setArguments(args);
		showFragment(alexaFragment, "RenameAlexaFragment");
	}

	/**
	 * Checks whether the intro version has changed, storing the current intro version if it has.
	 *
	 * @param application The {@link ApplicationSingleton} used to check and store the intro version.
	 * @return True if the intro version changed.
	 */
	private static boolean checkIntroVersion(ApplicationSingleton application){
		// When the intro version changed, the value 5 is stored as the previous version, so the
		// next check presumably reports no change.
		boolean versionUpdated = application.isIntroVersionUpdated();

		if(versionUpdated){
			application.putInt("com.solrovia.playfi.previous_intro_version_code_key", 5);
		}

		return versionUpdated;
	}

	/**
	 * Checks the {@link SharedPreferences} that indicate whether the {@link IntroActivity} needs to be displayed.
	 *
	 * @param preferences      The {@link SharedPreferences} to check.
	 * @param updatedIntroFlag True if the intro version has been updated.
	 * @return True if the {@link IntroActivity} needs to be displayed.
	 */
	private static boolean needsIntro(SharedPreferences preferences, boolean updatedIntroFlag){
		// Example: intro finished and version unchanged gives false; intro never finished, or a
		// changed version, gives true.
		return !preferences.getBoolean("userIntroFinished", false) || updatedIntroFlag;
	}

	/**
	 * Handles the startup flow for this activity and brands that may have promotional fragments.
	 *
	 * @param eulaWasShown  True if the EULA step is done.
	 * @param introWasShown True if the intro step is done.
	 * @param nagWasShown   True if the promotional or nag step is done.
	 * @param searchShown   True if the Wi-Fi step is done.
	 * @param setupShown    True if the search step is done.
	 */
	final void handleStartupFlow(boolean eulaWasShown, boolean introWasShown, boolean nagWasShown, boolean searchShown, boolean setupShown){
		// Show the first screen that still applies; each step moves on to the next when nothing is shown.
		if(!eulaWasShown){
			// Reached with the EULA step not done: shows the EULA if not agreed, otherwise
			// continues from the intro step.
			if(!mAppSettings.getBoolean("userAlreadyAgreedToEULA_0", false)){
				showEulaFragment();
			}else{
				handleStartupFlow(true, false, false, false, false);
			}
		}else if(!introWasShown){
			final SharedPreferences prefs = getSharedPreferences("com.dish.playfi.applicationpreferences", MODE_PRIVATE);
			if(needsIntro(prefs, checkIntroVersion(mAppSettings))){
				// The intro-finished flag is reset before launching, so a changed version shows
				// the intro again; the flow stops here.
				prefs.edit().putBoolean("userIntroFinished", false).apply();
				ActivityLauncher.launchActivity(this, IntroActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION);
			}else{
				handleStartupFlow(true, true, false, false, false);
			}
		}else if(!nagWasShown){
			// Both checks run before either result is used, and each stores the current time for
			// its brand, so both windows restart even when only one screen is shown.
			final boolean expiredInstructionWindow = shouldShowMusicInstructions();
			final boolean readyTvSetupPromotion = shouldShowTvSetup();
			if(expiredInstructionWindow){
				showMusicInstructionFragment();
			}else if(readyTvSetupPromotion){
				showTvSetupFragment();
			}else if(!shouldShowNagScreen()){ //show nag screen if we need to display it
				handleStartupFlow(true, true, true, false, false);
			}
		}else if(!searchShown) {
			// Without Wi-Fi the Wi-Fi screen is shown and the flow stops there.
			if(!mAppSettings.isWifiConnected()){
				showWifiFragment();
			}else{
				handleStartupFlow(true, true, true, true, false);
			}
		}else if(!setupShown){
			List<PlayFiDevice2> list = mControllerSdk.getAllDevices();
			// The search screen is shown only when no devices are known, but the controller
			// callback is registered in both cases.
			if(list == null || list.size() == 0){
				showSearchFragment();
			}
			registerControllerCallback();
		}
	}

	/**
	 * Checks to see if the {@link DishMusicInstructionFragment} should be shown to the user.
	 *
	 * @return True if the {@link DishMusicInstructionFragment} should be shown to the user.
	 */
	private boolean shouldShowMusicInstructions(){
		boolean shouldDisplayInstructions = false;

		if(AppBrand.partner == AlexaPartner.DISH){
			// Days are whole days since the stored time. Example: never opened stores 0, so the
			// gap is far over 30 days and the screen shows; a gap of 30 days and 23 hours gives
			// 30, which is not above 30.
			final long currentTime = System.currentTimeMillis();
			final long DAY_TIME_MILLI_SECONDS = 1000 * 60 * 60 * 24;
			final long lastTimeAppOpened = mAppSettings.getLong("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", 0L);
			final long differenceMillSec = currentTime - lastTimeAppOpened;


			final long differenceDays = differenceMillSec / (DAY_TIME_MILLI_SECONDS);
			shouldDisplayInstructions = differenceDays > 30;
			AppLog.info(CLASS_TAG, "displayMusicInstructions - differenceDays: " + differenceDays + ", > 30? " + shouldDisplayInstructions);

			// Save the time of this "open" so we can only display once per X days.
			mAppSettings.putLong("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", currentTime);
		}

		return shouldDisplayInstructions;
	}

	private boolean shouldShowNagScreen(){
		boolean displayNagScreen = false;

		// Only the two nag-screen brands can show it, and only until the completion flag is set.
		final boolean nagCompleted = mAppSettings.getBoolean("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE", false);

		if(AppBrand.partner != null && (AppBrand.partner == AlexaPartner.DEFINITIVE || AppBrand.partner == AlexaPartner.POLK_OMNI)){
			if(!nagCompleted){
				displayNagScreen = true;
				showNagFragment();
			}
		}

		return displayNagScreen;
	}

	/**
	 * Checks to see if the {@link PhilipsTVSetupFragment} should be shown to the user.
	 *
	 * @return True if the {@link PhilipsTVSetupFragment} should be shown to the user.
	 */
	private boolean shouldShowTvSetup(){
		boolean shouldDisplayTvSetup = false;

		if(AppBrand.partner == AlexaPartner.PHILIPS){
			// Same 30-day window and timestamp handling as the music-instruction check, with its
			// own stored time.
			final long currentTime = System.currentTimeMillis();
			final long DAY_TIME_MILLI_SECONDS = 1000 * 60 * 60 * 24;
			final long lastTimeAppOpened = mAppSettings.getLong("com.solrovia.playfi.preference.LAST_TIME_PHILIPS_APP_OPENED", 0L);
			final long differenceMillSec = currentTime - lastTimeAppOpened;


			final long differenceDays = differenceMillSec / (DAY_TIME_MILLI_SECONDS);
			shouldDisplayTvSetup = differenceDays > 30;
			AppLog.info(CLASS_TAG, "displayTVSetup - differenceDays: " + differenceDays + ", > 30? " + shouldDisplayTvSetup);

			// Save the time of this "open" so we can only display once per X days.
			mAppSettings.putLong("com.solrovia.playfi.preference.LAST_TIME_PHILIPS_APP_OPENED", currentTime);
		}

		return shouldDisplayTvSetup;
	}

	@Override
	protected void onResumeFragments()
	{
		AppLog.info(CLASS_TAG, "MainActivity - onResumeFragments()");
		super.onResumeFragments();

		// Cleared first so the refresh runs once per saved true value.
		if (mStartupFoundDevices)
		{
			mStartupFoundDevices = false;

			refreshUpdateStatus();
		}
	}

	final void refreshUpdateStatus()
	{
		// A search screen on top is popped before the update check, so the update screen does not
		// stack above it.
		popSearchFragment();

		// Check whether any device has an update available.
		UpdateStatus updateStatus = UpdateManager.getInstance().getUpdateStatus((PlayFiDevice2)null);

		if (updateStatus != UpdateStatus.NO_UPDATE)
		{
			// There's an update available, so go ahead and display it now
			showUpdateAvailableFragment();
		}
	}


	@Override
	public void resetUIBackToMainMenuAndShowInternetConnectionLostDialog()
	{
		// The dialog is built before the superclass resets the UI.
		showErrorDialog("com.solrovia.playfi.error_dialog_internet_connection_lost");
		super.resetUIBackToMainMenuAndShowInternetConnectionLostDialog();
	}

	@Override
	public void showWifiLostDialog()
	{
		AppLog.warning(CLASS_TAG, "MainActivity - showWifiLostDialog()");
		super.showWifiLostDialog();
	}

	private void showErrorDialog(String errorTag)
	{
		// Dismissing first keeps a single error dialog, so the new one replaces the old rather
		// than stacking.
		if (mErrorDialog != null)
		{
			// Dismiss any shown error dialogs so the new one can be overlaid.
			mErrorDialog.dismiss();
			mErrorDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Not cancelable; key presses go to DialogKeyListener.
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogKeyListener(this));

		mErrorTag = errorTag;
		// Each known tag sets a warning icon, title, message and an OK button that only closes the
		// dialog. An unknown tag still gets a dialog, with none of these set.
		switch (errorTag)
		{
			case "com.solrovia.playfi.error_dialog_internet_connection_lost":
			{
				builder.setIcon(R.drawable.warning_icon_yellow);
				builder.setTitle(R.string.Network_Problems);
				builder.setMessage(R.string.No_Internet_Connection);
				builder.setPositiveButton(android.R.string.ok, null);

				break;
			}

			case "com.solrovia.playfi.error_dialog_wifi_lost":
			{
				builder.setIcon(R.drawable.warning_icon_yellow);
				builder.setTitle(R.string.Communication_Lost);
				builder.setMessage(R.string.Communication_with_the_primary_PlayFi_device_was_lost);
				builder.setPositiveButton(android.R.string.ok, null);

				break;
			}

			case "com.solrovia.playfi.error_dialog_service_in_use_by_other_zone":
			{
				builder.setIcon(R.drawable.warning_icon_yellow);
				builder.setTitle(R.string.Service_Not_Available);
				builder.setMessage(R.string.This_music_service_is_being_used_in_another_zone);
				builder.setPositiveButton(android.R.string.ok, null);

				break;
			}
		}

		mErrorDialog = builder.create();
		mErrorDialog.show();
	}


	/********************************* Device Management States ********************************/

	@Override
	protected boolean isSearchSuppressed()
	{
		// Search is suppressed while the app settings hold any controller search-blocking actions.
		boolean containsBlockingActions = mAppSettings.containsControllerSearchBlockingActions();

		AppLog.debug(CLASS_TAG, "Switch - containsControllerSearchBlockingActions: " + containsBlockingActions);

		return containsBlockingActions;
	}

	@Override
	public void completelyKillTheApp()
	{
		AppLog.debug(CLASS_TAG, "MainActivity - completelyKillTheApp()");

		// Services are released before the superclass runs, and the shutdown work runs on a new
		// thread so it does not block the main thread.
		if (mAppSettings != null)
		{
			mAppSettings.cleanup();
		}

		ZoneModuleStore.getInstance().clearAll();
		DeviceRegistry.getInstance().cleanup();
		UpdateManager.getInstance().cleanup();

		new Thread(new ShutdownRunnable(this)).start();

		super.completelyKillTheApp();
	}

	@Override
	public void exitToHomeScreen()
	{
		// Service activities are told to close before the home screen is shown.
		closeServiceActivity2(null);
		goToHomeScreen();
		super.exitToHomeScreen();
	}
}
