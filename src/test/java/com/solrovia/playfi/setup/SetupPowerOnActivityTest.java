/*
 * One test walks the power-on screen with every input it checks faked up front: the scan results,
 * the current Wi-Fi connection, a Wi-Fi transport on the active network and the fine-location
 * permission. The screen is brought up without resume, its first button is tapped, and the next
 * started activity is polled for until it appears. The device registry is cleared before and
 * after, so its count of speakers awaiting setup reflects only this run.
 */
package com.solrovia.playfi.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/**
 * The power-on step of the list-based setup: with the phone on the home network, a powered-on new
 * speaker (its setup hotspot in the scan) is found and the one-speaker screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetupPowerOnActivityTest {

	@Before
	public void phoneIsOnTheHomeNetworkAndANewSpeakerIsPoweredOn() throws Exception {
		Speakers.discover();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// PlayFi-PF0009 is the single new speaker's hotspot; HomeNet is the network the phone is
		// on.
		shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"), network("PlayFi-PF0009", "[ESS]")));
		WifiInfo onHomeNet = ShadowWifiInfo.newInstance();
		shadowOf(onHomeNet).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(onHomeNet);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// The active network is given a Wi-Fi transport, so a connectivity check on it sees Wi-Fi
		// rather than no transport.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
		// Granted before the tap, so a location-permission check made by the screen finds it held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		DeviceRegistry.getInstance().cleanup();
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

	@Test
	public void thePoweredOnSpeakerIsFoundAndOffered() throws Exception {
		// not resumed: the base activity's status poll (which closes a non-launcher screen once speakers are found) stays off
		SetupPowerOnActivity activity = Robolectric.buildActivity(SetupPowerOnActivity.class).create().start().postCreate(null).visible().get();

		// The next screen is polled for rather than read once, since it may start after
		// performClick returns.
		activity.findViewById(R.id.button1).performClick();

		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SetupOneDeviceDetectedActivity.class.getName(), next[0].getComponent().getClassName());
		// Exactly one speaker awaits setup, matching the single hotspot in the scan.
		assertEquals(1, DeviceRegistry.getInstance().getListOfDevicesThatNeedToBeSetup().size());
	}
}
