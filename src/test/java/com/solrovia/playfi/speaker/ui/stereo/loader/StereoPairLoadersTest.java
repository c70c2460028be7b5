package com.solrovia.playfi.speaker.ui.stereo.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.Callable;

/**
 * The stereo pair job of the speaker screens, through the loaders that the stereo screens start,
 * against the simulated speakers: two speakers are made a pair, and the pair is split again into
 * its two speakers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StereoPairLoadersTest {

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
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		controller = PlayFiController.getInstance();
		controller.startSearch(context, null, false, 0, 1, 0);
		waitFor(() -> speaker("Den Left") != null && speaker("Den Right") != null);
	}

	@After
	public void releaseTheSpeakers() {
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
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
	public void aStereoPairIsMadeAndSplit() throws Exception {
		assertTrue(new CreateStereoPairSimpleLoader(context, "Den", speaker("Den Left"), speaker("Den Right")).loadInBackground());
		waitFor(() -> speaker("Den") != null);
		PlayFiDevice2 pair = speaker("Den");
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, pair.getDeviceType());
		assertNull("the two speakers are listed as one", speaker("Den Left"));

		assertTrue(new RemovePairingLoader(context, pair).loadInBackground());
		waitFor(() -> speaker("Den Left") != null && speaker("Den Right") != null);
		assertNull(speaker("Den"));
	}

	@Test
	public void aRenamedStereoPairShowsItsNewName() throws Exception {
		assertTrue(new CreateStereoPairSimpleLoader(context, "Den", speaker("Den Left"), speaker("Den Right")).loadInBackground());
		waitFor(() -> speaker("Den") != null);

		assertTrue(new RenameStereoPairSimpleLoader(context, "Study", speaker("Den")).loadInBackground());
		assertNull(speaker("Den"));
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, speaker("Study").getDeviceType());
	}
}
