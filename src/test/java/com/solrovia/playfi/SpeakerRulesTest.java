package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

/**
 * The rules by which the speaker lists (rename, stereo, groups) find the zone of a speaker and tell
 * a speaker taken by another phone (in use) from one of this app's zones or a free one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerRulesTest {

	private PlayFiController controller;

	@Before
	public void findTheSpeakers() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		SimulatedSpeakers.stop();
		SimulatedSpeakers.reset();
		SimulatedSpeakers.start(port);
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		System.setProperty("playfi.discovery.port", Integer.toString(port));
		Context context = RuntimeEnvironment.getApplication();
		ApplicationSingleton.getInstance().initialize(context);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		controller = PlayFiController.getInstance();
		controller.startSearch(context, null, false, 0, 1, 0);
		waitFor(() -> controller.getDefaultZoneDevices().size() == 4);
	}

	@After
	public void stopTheSpeakers() {
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private PlayFiDevice2 speaker(String name) {
		for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		throw new AssertionError("no speaker " + name);
	}

	@Test
	public void aSpeakerOfAZoneIsFoundInItsZoneAndNotInUse() throws Exception {
		ApplicationSingleton session = ApplicationSingleton.getInstance();
		assertEquals(-1, session.findZoneIndex(speaker("Kitchen")));
		assertFalse(ApplicationSingleton.isZoneAvailable(speaker("Kitchen"), Zone.ZONE_1));

		controller.addDeviceToZone(speaker("Kitchen"), Zone.ZONE_1);
		waitFor(() -> session.findZoneIndex(speaker("Kitchen")) == 1);

		// Paired to this app, the speaker is not taken by another: the lists don't mark it as in use.
		assertFalse(ApplicationSingleton.isZoneAvailable(speaker("Kitchen"), Zone.ZONE_1));
		assertEquals(-1, session.findZoneIndex(speaker("Living Room")));
		assertFalse(ApplicationSingleton.isZoneAvailable(speaker("Living Room"), Zone.ZONE_1));
		assertFalse(ApplicationSingleton.isSpeakerReady(speaker("Living Room")));
	}
}
