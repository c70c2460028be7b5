package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.settings.ui.SettingsFragment;
import com.solrovia.playfi.settings.ui.permissions.PermissionsActivity;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.speaker.SpeakerScreens;
import com.solrovia.playfi.spotify.ui.SpotifyActivity;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The start's joins: the entries of the first screen's Add menu and of its Settings lead to their
 * screens (through MainActivity's receiver) or to activities that the manifest declares, a preset
 * started from the preset screens runs in its declared playback service, and an intro that was
 * updated shows again until the user finishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJoinsTest {

	private ActivityController<MainActivity> start;

	@After
	public void closeTheApp() {
		if (start != null) {
			SpeakerScreens.stop(start);
		}
	}

	/** Taps the entry of that title in the Add menu's popup. */
	private static void tapAddMenuEntry(MainActivity activity, String title) {
		shadowOf(activity).clickMenuItem(R.id.action_add);
		ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Taps the Settings row of that title and goes back to the Settings when it opened a screen. */
	private static void tapSettingsRow(MainActivity activity, int title, String screen) throws Exception {
		SettingsFragment settings = SpeakerScreens.shown(activity, "SettingsFragment");
		SpeakerScreens.tap(settings.getListView(), activity.getString(title));
		if (screen != null) {
			SpeakerScreens.shown(activity, screen);
			activity.onBackPressed();
		}
	}

	/** The activity that the app started last, which the manifest must declare. */
	private static Intent started(Application app, Class<?> activity) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), next.getComponent().getClassName());
		assertNotNull(app.getPackageManager().resolveActivity(next, 0));
		return next;
	}

	@Test
	public void theAddMenuAndTheSettingsRowsOpenTheirScreens() throws Exception {
		start = SpeakerScreens.start("Kitchen");
		MainActivity activity = start.get();
		Application app = RuntimeEnvironment.getApplication();

		tapAddMenuEntry(activity, activity.getString(R.string.Recents));
		SpeakerScreens.shown(activity, "preset.ui.RecentFragment");
		activity.onBackPressed();
		SpeakerScreens.shown(activity, "ModuleFragment");
		tapAddMenuEntry(activity, activity.getString(R.string.Presets));
		SpeakerScreens.shown(activity, "preset.ui.PresetFragment");
		activity.onBackPressed();
		SpeakerScreens.shown(activity, "ModuleFragment");

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		tapSettingsRow(activity, R.string.Rename, "RenameSelectDeviceFragment");
		tapSettingsRow(activity, R.string.Hardware_Presets, "preset.ui.HardwarePresetFragment");
		tapSettingsRow(activity, R.string.Learn_More, "LearnMoreFragment");
		tapSettingsRow(activity, R.string.Surround_Sound, "SurroundSoundListFragment");
		tapSettingsRow(activity, R.string.Troubleshooting, "TroubleshootingFragment");
		tapSettingsRow(activity, R.string.Advanced_Settings, "AdvancedSettingsFragment");
		tapSettingsRow(activity, R.string.About, "AboutFragment");

		tapSettingsRow(activity, R.string.Spotify_Groups, null);
		started(app, SpotifyActivity.class);
		tapSettingsRow(activity, R.string.Chromecast_Built_In, null);
		started(app, ChromecastActivity.class);
		tapSettingsRow(activity, R.string.Set_Up_PlayFi_Device, null);
		started(app, SetupInstructionsActivity.class);
		// while the phone does not let the app change system settings, it asks for that first
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		tapSettingsRow(activity, R.string.Set_Up_PlayFi_Device, null);
		Robolectric.buildActivity(PermissionsActivity.class, started(app, PermissionsActivity.class)).setup().pause().stop().destroy();
	}

	@Test
	public void aPresetStartedFromThePresetScreensRunsInThePlaybackService() throws Exception {
		start = SpeakerScreens.start("Kitchen");
		Application app = RuntimeEnvironment.getApplication();
		Preset preset = new Preset(0L, PlaybackSource.QOBUZ_TRACK, "Favourites", "", "Qobuz", "favorites", "favorite",
				"Qobuz", "", Collections.singletonList("Kitchen"), Collections.singletonList(0),
				Collections.singletonList(false), true, "", null, null, null, 0, 0, "listener@example.com");
		Intent play = new Intent("com.solrovia.playfi.preset.start_preset_playback_service");
		play.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list", new ArrayList<>(Collections.singletonList(Speakers.speaker("Kitchen"))));
		play.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device", Speakers.speaker("Kitchen"));
		play.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone", Zone.ZONE_0);
		play.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset", preset);
		LocalBroadcastManager.getInstance(app).sendBroadcast(play);
		shadowOf(Looper.getMainLooper()).idle();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(StartPresetPlaybackNotificationService.class.getName(), service.getComponent().getClassName());
		assertNotNull(app.getPackageManager().resolveService(service, 0));
	}

	@Test
	public void anUpdatedIntroShowsAgainUntilItIsFinished() throws Exception {
		Speakers.discover();
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSingleton.getInstance().putBoolean("userAlreadyAgreedToEULA_0", true);
		ApplicationSingleton.getInstance().putLong("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", System.currentTimeMillis());
		// the user finished an earlier intro
		app.getSharedPreferences("com.dish.playfi.applicationpreferences", Context.MODE_PRIVATE).edit().putBoolean("userIntroFinished", true).commit();
		ApplicationSingleton.getInstance().putInt("com.solrovia.playfi.previous_intro_version_code_key", 4);

		for (int launch = 0; launch < 2; launch++) {
			start = Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals(IntroActivity.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
			start.pause().stop().destroy();
		}
		Speakers.release();
		start = null;
	}
}
