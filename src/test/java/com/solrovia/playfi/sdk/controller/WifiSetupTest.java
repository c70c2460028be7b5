/*
 * Robolectric's WifiManager shadow is given three scan results: a speaker hotspot and two other
 * networks. The shared DeviceRegistry is reset and given the application context before each test.
 * One test checks what the registry derives from these scan results. The other selects the speaker
 * and tries to join it to a network with an empty password and then with a real one.
 */
package com.solrovia.playfi.sdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.setup.PasswordStatus;
import com.solrovia.playfi.sdk.setup.SetupDevice;
import com.solrovia.playfi.sdk.setup.SetupResult;
import com.solrovia.playfi.sdk.setup.WifiBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The Wi-Fi setup of a new speaker as the setup screens call it: the speaker's hotspot and the
 * home networks in range are found, the speaker is chosen, and it is handed a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiSetupTest {

	/**
	 * Holds the singleton registry, which is reset before each test.
	 */
	private DeviceRegistry registry;

	/**
	 * Builds a ScanResult by setting its public fields. The frequency is in MHz and the level in
	 * dBm.
	 */
	private static ScanResult network(String ssid, int frequency, int level, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.frequency = frequency;
		result.level = level;
		result.capabilities = capabilities;
		return result;
	}

	@Before
	public void speakerWaitsForSetupBesideTwoNetworks() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// 5180 MHz lies in the 5 GHz band and 2437 and 2412 MHz in the 2.4 GHz band. Only HomeNet
		// lists WPA2-PSK in its capabilities.
		Shadows.shadowOf(wifi).setScanResults(Arrays.asList(
				network("PlayFi-PF0009", 2437, -50, "[ESS]"),
				network("HomeNet", 5180, -40, "[WPA2-PSK-CCMP][ESS]"),
				network("Guest", 2412, -70, "[ESS]")));
		registry = DeviceRegistry.getInstance();
		// The registry is a singleton, so it is cleaned up before the context is set, to avoid
		// carrying state from an earlier test.
		registry.cleanup();
		registry.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void findsTheSpeakerAndTheNetworksItCanJoin() {
		List<SetupDevice> devices = registry.getSetupDevices();
		assertEquals(1, devices.size());
		// The speaker's id is the hotspot SSID after its "PlayFi-" prefix: "PlayFi-PF0009" gives
		// "PF0009".
		assertEquals("PF0009", devices.get(0).getDeviceId());

		List<PasswordStatus> networks = registry.getAccessPoints();
		assertEquals("HomeNet", networks.get(0).getSsid());
		// HomeNet is expected first and on the 5 GHz band, as its 5180 MHz frequency places it.
		assertEquals(WifiBand.GHZ_5, networks.get(0).getBand());
		assertTrue(networks.get(0).isSecured());
		// The second network is expected to be open, with no security listed beyond [ESS].
		assertFalse(networks.get(1).isSecured());
	}

	@Test
	public void chosenSpeakerIsHandedTheNetwork() {
		SetupDevice speaker = registry.getSetupDevices().get(0);
		registry.markForSetup(speaker, false);
		// Passing false removes the speaker from the setup list and true adds it back, so the
		// network below is handed to it.
		assertTrue(registry.getListOfDevicesThatNeedToBeSetup().isEmpty());
		registry.markForSetup(speaker, true);

		registry.connectToNetwork("HomeNet", "", "WPA2");
		// An empty password on a WPA2 network gives FAILURE, and the same call with a password
		// gives SUCCESS.
		assertEquals(SetupResult.FAILURE, registry.getSetupResult());
		registry.connectToNetwork("HomeNet", "secret", "WPA2");
		assertEquals(SetupResult.SUCCESS, registry.getSetupResult());
	}
}
