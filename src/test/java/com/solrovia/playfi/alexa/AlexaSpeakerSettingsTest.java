package com.solrovia.playfi.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;

/**
 * The Alexa settings of a speaker through the loaders that the settings screens start, against
 * the simulated speakers: the language is set and read back, and Alexa is signed out of a speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaSpeakerSettingsTest {

	private PlayFiController controller;
	private Context context;

	@Before
	public void discoverTheSpeakers() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		SimulatedSpeakers.stop();
		SimulatedSpeakers.reset();
		SimulatedSpeakers.start(port);
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		System.setProperty("playfi.discovery.port", Integer.toString(port));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
		controller = PlayFiController.getInstance();
		controller.startSearch(context, null, false, 0, 1, 0);
		long end = System.currentTimeMillis() + 5000;
		while (speaker("Kitchen") == null) {
			assertTrue("no speakers found", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@After
	public void releaseTheSpeakers() {
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private PlayFiDevice2 speaker(String name) {
		for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		return null;
	}

	@Test
	public void theAlexaLanguageIsSetOnTheSpeaker() {
		PlayFiDevice2 kitchen = speaker("Kitchen");
		assertEquals("en-US", new AlexaGetLocaleLoader(context, kitchen, -1).loadInBackground());

		assertTrue(new AlexaSetLocaleLoader(context, kitchen, -1, "de-DE").loadInBackground());

		assertEquals("de-DE", new AlexaGetLocaleLoader(context, kitchen, -1).loadInBackground());
		assertEquals("en-US", new AlexaGetLocaleLoader(context, speaker("Living Room"), -1).loadInBackground());
	}

	@Test
	public void signingOutOfAlexaOnOneSpeaker() {
		assertTrue(new AlexaSignOutLoader(context, speaker("Kitchen"), -1).loadInBackground());
	}
}
