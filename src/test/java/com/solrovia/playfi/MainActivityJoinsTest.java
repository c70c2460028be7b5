/*
 * Checks where the first screen leads, starting MainActivity through SpeakerScreens with a speaker
 * named Kitchen, or directly when the first-run screens are wanted. Helpers tap an entry of the
 * Add menu's popup or a Settings row, and started checks that the next started activity has the
 * expected class and that the package manager resolves it, meaning the manifest declares it. Other
 * tests broadcast the app's own actions locally, such as starting a preset or a remote close of a
 * zone, and check the service started or the zone disconnected. The first-run tests seed the
 * stored licence agreement, last opening time, intro flag and intro version before building
 * MainActivity. After each test the controller kept in start is stopped through SpeakerScreens.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.intro.IntroActivity;
import com.solrovia.playfi.linein.ui.LineInActivity;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.sdk.controller.PlayFiController;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The start's joins: the entries of the first screen's Add menu and of its Settings lead to their
 * screens (through MainActivity's receiver) or to activities that the manifest declares, a preset
 * started from the preset screens runs in its declared playback service, a remote close disconnects
 * the zone that the first screen names, the app starts while a surround set is on, and the first-run
 * screens: the licence leads to the intro, an updated intro shows again until it is finished, and
 * with no speakers found the search screen offers to set one up.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJoinsTest {

	private ActivityController<MainActivity> start;

	@After
	public void closeTheApp() {
		// The intro test sets this to null after destroying its own activity, which skips the stop
		// here.
		if (start != null) {
			SpeakerScreens.stop(start);
		}
	}

	/** Taps the entry of that title in the Add menu's popup. */
	private static void tapAddMenuEntry(MainActivity activity, String title) {
		// Clicking the Add item opens a popup, and its entries are looked up in the latest popup
		// window's content.
		shadowOf(activity).clickMenuItem(R.id.action_add);
		ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Titles are CharSequences, so contentEquals compares them with the String by content.
			if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
				// The click passes the adapter's own view for that position, as a real tap on the
				// row would.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// No entry with that title fails the test.
		throw new AssertionError("no entry " + title);
	}

	/**
	 * Returns the first ListView found depth first, or null when the tree holds none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// The instanceof check in the condition makes the loop run only for view groups.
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
		// A null screen means the row starts an activity, which the caller checks with started, so
		// there is no back press.
		if (screen != null) {
			SpeakerScreens.shown(activity, screen);
			// Going back returns to Settings, where the next row is tapped.
			activity.onBackPressed();
		}
	}

	/** The activity that the app started last, which the manifest must declare. */
	private static Intent started(Application app, Class<?> activity) {
		// Each call takes the next start from the shadow's queue, so consecutive calls check
		// starts in the order they happened.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), next.getComponent().getClassName());
		// resolveActivity returns null for an activity the manifest does not declare.
		assertNotNull(app.getPackageManager().resolveActivity(next, 0));
		return next;
	}

	@Test
	public void theAddMenuAndTheSettingsRowsOpenTheirScreens() throws Exception {
		start = SpeakerScreens.start("Kitchen");
		MainActivity activity = start.get();
		Application app = RuntimeEnvironment.getApplication();

		// Recents and Presets open fragments inside MainActivity, and back returns to the module
		// screen each time.
		tapAddMenuEntry(activity, activity.getString(R.string.Recents));
		SpeakerScreens.shown(activity, "preset.ui.RecentFragment");
		activity.onBackPressed();
		SpeakerScreens.shown(activity, "ModuleFragment");
		tapAddMenuEntry(activity, activity.getString(R.string.Presets));
		SpeakerScreens.shown(activity, "preset.ui.PresetFragment");
		activity.onBackPressed();
		SpeakerScreens.shown(activity, "ModuleFragment");
		// Streaming audio input starts an activity rather than showing a fragment.
		tapAddMenuEntry(activity, activity.getString(R.string.Stream_Audio_Input));
		started(app, LineInActivity.class);

		// The Settings menu item shows the Settings list that tapSettingsRow expects.
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		tapSettingsRow(activity, R.string.Rename, "RenameSelectDeviceFragment");
		tapSettingsRow(activity, R.string.Hardware_Presets, "preset.ui.HardwarePresetFragment");
		tapSettingsRow(activity, R.string.Learn_More, "LearnMoreFragment");
		tapSettingsRow(activity, R.string.Surround_Sound, "SurroundSoundListFragment");
		tapSettingsRow(activity, R.string.Troubleshooting, "TroubleshootingFragment");
		tapSettingsRow(activity, R.string.Advanced_Settings, "AdvancedSettingsFragment");
		tapSettingsRow(activity, R.string.About, "AboutFragment");

		// These rows start activities instead of opening a Settings screen.
		tapSettingsRow(activity, R.string.Spotify_Groups, null);
		started(app, SpotifyActivity.class);
		tapSettingsRow(activity, R.string.Chromecast_Built_In, null);
		started(app, ChromecastActivity.class);
		tapSettingsRow(activity, R.string.Set_Up_PlayFi_Device, null);
		started(app, SetupInstructionsActivity.class);
		// while the phone does not let the app change system settings, it asks for that first
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		tapSettingsRow(activity, R.string.Set_Up_PlayFi_Device, null);
		// The permissions activity is created from the started intent and torn down, checking that
		// it sets up without failing.
		Robolectric.buildActivity(PermissionsActivity.class, started(app, PermissionsActivity.class)).setup().pause().stop().destroy();
	}

	@Test
	public void aPresetStartedFromThePresetScreensRunsInThePlaybackService() throws Exception {
		start = SpeakerScreens.start("Kitchen");
		Application app = RuntimeEnvironment.getApplication();
		// A Qobuz preset for the Kitchen speaker, broadcast below with the device list, primary
		// speaker and zone it plays on.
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

		// The broadcast must end in a started service of that class, and the manifest must declare
		// it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(StartPresetPlaybackNotificationService.class.getName(), service.getComponent().getClassName());
		assertNotNull(app.getPackageManager().resolveService(service, 0));
	}

	@Test
	public void aZoneWhosePrimarySpeakerWasClosedRemotelyIsTheOneDisconnected() throws Exception {
		start = SpeakerScreens.start("Kitchen");
		PlayFiController controller = PlayFiController.getInstance();
		// A second speaker in a second zone gives two connected zones, so the check can tell which
		// one closed.
		controller.addDeviceToZone(Speakers.speaker("Living Room"), Zone.ZONE_1);
		assertTrue(controller.isZoneConnected(Zone.ZONE_0) && controller.isZoneConnected(Zone.ZONE_1));
		// as the first screen tells it when the primary speaker of the second zone was closed remotely
		Intent closed = new Intent("com.solrovia.playfi.speaker.action.primary_device_remote_closed");
		// The extra names the zone whose primary speaker closed.
		closed.putExtra("com.solrovia.playfi.speaker.extra.primary_device_remote_closed", Zone.ZONE_1);
		LocalBroadcastManager.getInstance(start.get()).sendBroadcast(closed);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the named zone is disconnected; the first stays connected.
		assertFalse(controller.isZoneConnected(Zone.ZONE_1));
		assertTrue(controller.isZoneConnected(Zone.ZONE_0));
	}

	@Test
	public void theAppStartsWhileASurroundSetIsOn() throws Exception {
		// Speakers are discovered before the rear channel zone is made active, and both happen
		// before MainActivity starts.
		Speakers.discover();
		// as the surround sound list does while a set is on
		PlayFiController.getInstance().setZoneActive(Zone.REAR_CHANNEL_ZONE);
		start = SpeakerScreens.start("Kitchen");
		SpeakerScreens.shown(start.get(), "ModuleFragment");
	}

	@Test
	public void aScreenThatGoesBackToTheStartOpensTheUpdateOrTheSpeakers() throws Exception {
		start = SpeakerScreens.start("Kitchen");
		MainActivity activity = start.get();
		Intent home = new Intent(activity, MainActivity.class).putExtra("com.solrovia.playfi.UpdateAvailable", true);
		// Pausing, delivering a new intent and resuming brings the running activity forward with
		// it, and the extra picks the screen shown.
		start.pause().newIntent(home).resume();
		SpeakerScreens.shown(activity, "UpdateAvailableFragment");

		home = new Intent(activity, MainActivity.class).putExtra("com.solrovia.playfi.ResetToMainMenu", true);
		// A reset extra brings the first screen back to the module screen.
		start.pause().newIntent(home).resume();
		SpeakerScreens.shown(activity, "ModuleFragment");
	}

	@Test
	public void aNewUserAgreesToTheLicenceAndThenSeesTheIntro() throws Exception {
		Speakers.discover();
		// Built directly, without the agreement seeded, so the licence screen shows first.
		start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = start.get();
		Fragment licence = SpeakerScreens.shown(activity, "startup.EULAFragment");
		((CheckBox) licence.getView().findViewById(R.id.eula_checkbox)).setChecked(true);
		((CheckBox) licence.getView().findViewById(R.id.eula_option_checkbox)).setChecked(true);
		// Both boxes are checked before accepting.
		licence.getView().findViewById(R.id.eula_accept_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoSpeakersOnTheNetworkTheSearchScreenOffersToSetOneUp() throws Exception {
		// Port 0 gives a free port, and closing the socket leaves nothing listening there, so
		// discovery on that port finds no speakers.
		try (DatagramSocket nobody = new DatagramSocket(0)) {
			System.setProperty("playfi.discovery.port", Integer.toString(nobody.getLocalPort()));
		}
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		// The DHCP info and the network's Wi-Fi transport below are set after this call, and both
		// are in place before MainActivity is built.
		Speakers.onHomeWifi();
		Application app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
		// Seeding the agreement, last opening time, finished intro and intro version lets startup
		// pass the licence and the intro to the search screen; with 4 as the stored version the
		// next test expects the intro, with 5 here it does not show.
		ApplicationSingleton.getInstance().putBoolean("userAlreadyAgreedToEULA_0", true);
		ApplicationSingleton.getInstance().putLong("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", System.currentTimeMillis());
		app.getSharedPreferences("com.dish.playfi.applicationpreferences", Context.MODE_PRIVATE).edit().putBoolean("userIntroFinished", true).commit();
		ApplicationSingleton.getInstance().putInt("com.solrovia.playfi.previous_intro_version_code_key", 5);
		start = Robolectric.buildActivity(MainActivity.class).setup();
		Fragment search = SpeakerScreens.shown(start.get(), "startup.SearchFragment");
		// This button is the search screen's offer to set up a speaker.
		search.getView().findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		started(app, SetupInstructionsActivity.class);
	}

	@Test
	public void anUpdatedIntroShowsAgainUntilItIsFinished() throws Exception {
		Speakers.discover();
		Application app = RuntimeEnvironment.getApplication();
		ApplicationSingleton.getInstance().putBoolean("userAlreadyAgreedToEULA_0", true);
		ApplicationSingleton.getInstance().putLong("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", System.currentTimeMillis());
		// the user finished an earlier intro
		app.getSharedPreferences("com.dish.playfi.applicationpreferences", Context.MODE_PRIVATE).edit().putBoolean("userIntroFinished", true).commit();
		// A finished intro with a stored earlier version counts as an intro the user has not yet
		// seen.
		ApplicationSingleton.getInstance().putInt("com.solrovia.playfi.previous_intro_version_code_key", 4);

		// The intro started on the first launch is never finished, so the second launch starts it
		// again.
		for (int launch = 0; launch < 2; launch++) {
			start = Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals(IntroActivity.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
			start.pause().stop().destroy();
		}
		// The activity is already destroyed, so start is cleared and @After does not stop it a
		// second time.
		Speakers.release();
		start = null;
	}
}
