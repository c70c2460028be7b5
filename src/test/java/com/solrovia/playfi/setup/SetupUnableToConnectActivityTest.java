package com.solrovia.playfi.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.ApplicationSingleton;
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
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/**
 * The unable-to-connect step retries handing a typed-in network to the new speaker; when the
 * speaker takes it (the poll task's result), setup goes on to the connecting screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetupUnableToConnectActivityTest {

	@Before
	public void aNewSpeakerAndAnOpenNetworkTypedIn() throws Exception {
		Speakers.discover();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ScanResult cafe = new ScanResult();
		cafe.SSID = "CafeNet";
		cafe.capabilities = "[ESS]";
		cafe.frequency = 2437;
		cafe.level = -40;
		ScanResult hotspot = new ScanResult();
		hotspot.SSID = "PlayFi-PF0009";
		hotspot.capabilities = "[ESS]";
		hotspot.frequency = 2437;
		hotspot.level = -30;
		shadowOf(wifi).setScanResults(Arrays.asList(cafe, hotspot));
		WifiInfo onCafe = ShadowWifiInfo.newInstance();
		shadowOf(onCafe).setSSID("CafeNet");
		shadowOf(wifi).setConnectionInfo(onCafe);
		DeviceRegistry.getInstance().cleanup();
		DeviceRegistry.getInstance().setContext(app);
		ApplicationSingleton.getInstance().setManualNetwork("CafeNet", "NONE");
	}

	@After
	public void stopTheSpeakers() {
		DeviceRegistry.getInstance().cleanup();
		ApplicationSingleton.getInstance().setSelectedNetwork(null);
		Speakers.release();
	}

	@Test
	public void whenTheSpeakerTakesTheNetworkSetupGoesOnToConnecting() throws Exception {
		SetupUnableToConnectActivity activity = Robolectric.buildActivity(SetupUnableToConnectActivity.class).setup().get();

		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(SetupConnectingActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
