/*
 * Runs the list-based speaker setup against speakers from Speakers.discover and a Robolectric
 * Wi-Fi shadow. Setup fakes a scan that lists a WPA2 home network and an open hotspot named after
 * the first default-zone speaker, and puts the phone on that hotspot. It then resets
 * DeviceRegistry and ApplicationSingleton and selects the home network from the registry's access
 * points. Each test submits a password to the session and starts setup with the selected network
 * and the password the session holds. It then checks the setup device's state and the session's
 * completed devices. Teardown clears both singletons and releases the speakers.
 */
package com.solrovia.playfi.sdk.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;

/**
 * The list-based setup as its screens run it: the phone is on a new speaker's hotspot, the user
 * picks the home network from the list and gives its password (SetupEnterPasswordActivity), the
 * connecting screen hands the network to the connected speakers (SetupConnectingActivity) and its
 * search waits until the app session lists them as found on the home network (SpeakerSearchTask).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListSetupSessionTest {

	private PlayFiController controller;

	private DeviceRegistry registry;

	private ApplicationSingleton session;

	/**
	 * The speaker whose hotspot the phone is on. Its device ids name the hotspot and identify it
	 * among the completed devices.
	 */
	private PlayFiDevice2 kitchen;

	@Before
	public void phoneIsOnTheHotspotOfANewSpeaker() throws Exception {
		controller = Speakers.discover();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		kitchen = controller.getDefaultZoneDevices().get(0);

		// The hotspot SSID is built from the speaker's first device id, and the connection info
		// below names the same SSID, which puts the phone on that hotspot.
		String hotspot = "PlayFi-" + kitchen.getDeviceIds().get(0);
		// HomeNet advertises WPA2-PSK and so needs a password, while the hotspot lists only ESS,
		// an open network.
		Shadows.shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"), network(hotspot, "[ESS]")));
		WifiInfo onHotspot = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(onHotspot).setSSID(hotspot);
		Shadows.shadowOf(wifi).setConnectionInfo(onHotspot);

		registry = DeviceRegistry.getInstance();
		// cleanup empties the registry singleton before it gets the context, and
		// setDeviceList(null) empties the session's list, so nothing from an earlier test remains.
		registry.cleanup();
		registry.setContext(app);
		session = ApplicationSingleton.getInstance();
		session.setDeviceList(null);
		// The loop selects HomeNet from the access points the registry reports; if HomeNet is
		// absent, no network is selected.
		for (PasswordStatus network : registry.getAccessPoints()) {
			if (network.getSsid().equals("HomeNet")) {
				session.setSelectedNetwork(network);
			}
		}
	}

	@After
	public void stopTheSpeakers() {
		registry.cleanup();
		session.setDeviceList(null);
		session.setSelectedNetwork(null);
		Speakers.release();
	}

	/**
	 * Only SSID, capabilities, frequency and level are set; 2437 MHz is 2.4 GHz channel 6, and -40
	 * dBm is a strong signal.
	 */
	private static ScanResult network(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.frequency = 2437;
		result.level = -40;
		return result;
	}

	/**
	 * Counts the devices whose isConnected is true; an empty list gives 0.
	 */
	private static int connected(List<SetupDevice> devices) {
		int count = 0;
		for (SetupDevice device : devices) {
			count += device.isConnected() ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theSpeakerTakesThePickedNetworkAndIsFoundOnIt() {
		// Before setup, exactly one registered device is connected: the speaker whose hotspot the
		// phone is on.
		assertEquals(1, connected(registry.getRegisteredDevices()));
		// The accepted password is read back through getNetworkPassword in the next step.
		assertTrue(session.submitPassword("HomeNet", "home-secret"));

		// The device must be COMPLETED right after startSetupForRoute returns true, so setup
		// finishes within this call and the test has no wait.
		assertTrue(registry.startSetupForRoute(session.getSelectedNetwork(), session.getNetworkPassword()));

		SetupDevice speaker = registry.getSetupDevices().get(0);
		assertEquals(SetupState.COMPLETED, speaker.getState());
		List<PlayFiDevice2> found = session.getCompletedDevices();
		assertEquals(1, found.size());
		// The found device is compared by its device id lists, not by object identity.
		assertEquals(kitchen.getDeviceIds(), found.get(0).getDeviceIds());
	}

	@Test
	public void aPasswordTooShortForWpaIsRefusedAndWithoutItTheSetupFails() {
		// A five-character password is refused, since a WPA passphrase needs at least eight
		// characters.
		assertFalse(session.submitPassword("HomeNet", "short"));

		// Setup still starts with a null password and returns true. The failure shows only as the
		// device's FAILURE state and an empty completed list.
		assertTrue(registry.startSetupForRoute(session.getSelectedNetwork(), null));

		assertEquals(SetupState.FAILURE, registry.getSetupDevices().get(0).getState());
		assertTrue(session.getCompletedDevices().isEmpty());
	}
}
