package com.solrovia.playfi.setup.caprica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.setup.SetupSuccessActivity;
import com.solrovia.playfi.setup.caprica.view.ConnectingFragment;
import com.solrovia.playfi.setup.caprica.view.RenameChooseFragment;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Wi-Fi setup of a simulated speaker: the speaker offers its setup hotspot next to the home
 * network; once the user chose the home network and its password, the connecting screen hands
 * them to the speaker, finds it on the home network and asks for the rename screen, whose rename
 * carries the first commit's placeholder key: the SDK's key check refuses it (kept as is), so the
 * screen says the name change failed and goes back. A network that the speaker can't join leads to
 * the unable-to-connect screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CapricaWifiSetupTest {

	private PlayFiController controller;

	private List<Intent> screens;

	@Before
	public void discoverTheSpeakers() throws Exception {
		controller = Speakers.discover();
		screens = Broadcasts.collect("com.solrovia.playfi.setup.caprica.rename_fragment",
				"com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment", "com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment");
	}

	@After
	public void stopTheSpeakers() {
		DeviceRegistry.getInstance().cleanup();
		Speakers.release();
	}

	private static ScanResult network(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.frequency = 2437;
		result.level = -40;
		return result;
	}

	/** The speaker's setup hotspot and the home network are in range; the user chose the home network. */
	private void chooseHomeNetwork(PlayFiDevice2 speaker, String password) {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wifi).setScanResults(Arrays.asList(
				network("HomeNet", "[WPA2-PSK-CCMP][ESS]"),
				network("PlayFi-" + speaker.getDeviceIds().get(0), "[ESS]")));
		DeviceRegistry registry = DeviceRegistry.getInstance();
		registry.cleanup();
		registry.setContext(app);
		assertTrue(registry.startSetup());
		SetupViewModel choice = new SetupViewModel();
		DeviceSearchCallback home = null;
		for (DeviceSearchCallback candidate : registry.getNetworks()) {
			if (candidate.getName().equals("HomeNet")) {
				home = candidate;
			}
		}
		assertNotNull(home);
		home.setPassword(password);
		choice.selectNetwork(home);
	}

	private void connect() throws Exception {
		// the setup screens' theme, as the setup activity has it
		ActivityController<AppCompatActivity> starting = Robolectric.buildActivity(AppCompatActivity.class);
		starting.get().setTheme(R.style.Theme_Brandable_Setup);
		AppCompatActivity host = starting.setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConnectingFragment()).commitNow();
		Wait.until(() -> !screens.isEmpty());
	}

	@Test
	public void theSpeakerJoinsTheHomeNetworkAndIsOfferedForRenaming() throws Exception {
		PlayFiDevice2 kitchen = controller.getDefaultZoneDevices().get(0);
		chooseHomeNetwork(kitchen, "home-secret");

		connect();

		Intent next = screens.get(0);
		assertEquals("com.solrovia.playfi.setup.caprica.rename_fragment", next.getAction());
		PlayFiDevice2 found = (PlayFiDevice2) next.getSerializableExtra("DeviceToSetup");
		assertEquals(kitchen.getDeviceIds(), found.getDeviceIds());
		assertTrue(DeviceRegistry.getInstance().isSetupInProgress());
	}

	@Test
	public void theSuccessScreenGoesHomeWithTheSpeakerSetUp() throws Exception {
		chooseHomeNetwork(controller.getDefaultZoneDevices().get(0), "home-secret");
		connect();

		// opened as a named speaker's rename screen opens it
		ActivityController<SetupSuccessActivity> success = Robolectric.buildActivity(SetupSuccessActivity.class).create();
		Intent home = Shadows.shadowOf(success.get()).getNextStartedActivity();
		assertEquals("com.solrovia.playfi.MainActivity", home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("com.solrovia.playfi.ResetToMainMenu", false));
		assertTrue(ApplicationSingleton.getInstance().getPendingDevices().isEmpty());
		success.destroy();
	}

	@Test
	public void namingTheSpeakerIsRefusedAndItKeepsItsName() throws Exception {
		chooseHomeNetwork(controller.getDefaultZoneDevices().get(0), "home-secret");
		connect();
		List<Intent> back = Broadcasts.collect("com.solrovia.playfi.spotify.pop_to_specified_tag");

		// the setup activity opens the rename screen with the device of the request
		RenameChooseFragment naming = new RenameChooseFragment();
		Bundle args = new Bundle();
		args.putSerializable("DeviceToSetup", screens.get(0).getSerializableExtra("DeviceToSetup"));
		naming.setArguments(args);
		ActivityController<AppCompatActivity> host = Screens.host(naming, R.style.Theme_Brandable_Setup);
		String garage = host.get().getString(R.string.Rename_Default_Garage);
		Screens.tap(naming.getListView(), naming.getListView().getHeaderViewsCount() + Screens.texts(naming).indexOf(garage));

		Wait.until(() -> !back.isEmpty());
		assertEquals(host.get().getString(R.string.Name_Change_Failed), ShadowToast.getTextOfLatestToast());
		assertNull(Speakers.speaker(garage));
		host.pause().stop().destroy();
	}

	@Test
	public void aSecuredNetworkWithoutPasswordCannotBeJoined() throws Exception {
		chooseHomeNetwork(controller.getDefaultZoneDevices().get(0), "");

		connect();

		assertEquals("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment", screens.get(0).getAction());
	}
}
