package com.solrovia.playfi.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.alexa.pairing.loader.DeletePairingLoader;
import com.solrovia.playfi.alexa.stereo.loader.CreateStereoPairLoader;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stereo pairs of the speakers through the pairing loaders that the stereo screens start,
 * against the simulated speakers: a pair is made and split, and when the Alexa cloud (here a
 * small server of the test) refuses to drop the pairing of a connected speaker, its code is kept
 * for the error message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaStereoPairingTest {

	private PlayFiController controller;
	private Context context;
	private HttpServer cloud;
	private final List<String> cloudCalls = new ArrayList<>();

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

		cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cloud.createContext("/alexa/pairings", exchange -> {
			cloudCalls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(455, -1);
			exchange.close();
		});
		cloud.start();
		System.setProperty("playfi.alexa.url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/alexa");
	}

	@After
	public void releaseTheSpeakers() {
		cloud.stop(0);
		System.clearProperty("playfi.alexa.url");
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
	public void aStereoPairIsMadeAndSplitAndTheCloudsRefusalIsKept() throws Exception {
		PlayFiDevice2 left = speaker("Den Left");
		PlayFiDevice2 right = speaker("Den Right");
		AtomicInteger status = new AtomicInteger(-1);
		assertTrue(new CreateStereoPairLoader(context, "Den", left, right, left, right, status, -1).loadInBackground());
		waitFor(() -> speaker("Den") != null);
		PlayFiDevice2 pair = speaker("Den");
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, pair.getDeviceType());
		assertTrue("no registered speaker, so the cloud isn't asked", cloudCalls.isEmpty());

		// a connected speaker's pairing is dropped from the cloud too, which refuses here
		assertFalse(new DeletePairingLoader(context, "Den", pair, status, true).loadInBackground());

		waitFor(() -> speaker("Den Left") != null && speaker("Den Right") != null);
		assertEquals(455, status.get());
		assertEquals("[DELETE /alexa/pairings/" + pair.getPrimaryDeviceId() + "]", cloudCalls.toString());
	}
}
