package com.solrovia.playfi.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.solrovia.playfi.alexa.pairing.loader.DeletePairingLoader;
import com.solrovia.playfi.alexa.stereo.loader.CreateStereoPairLoader;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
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

	private Context context;
	private HttpServer cloud;
	private final List<String> cloudCalls = new ArrayList<>();

	@Before
	public void discoverTheSpeakers() throws Exception {
		Speakers.discover();
		context = RuntimeEnvironment.getApplication();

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
		Speakers.release();
	}

	@Test
	public void aStereoPairIsMadeAndSplitAndTheCloudsRefusalIsKept() throws Exception {
		PlayFiDevice2 left = Speakers.speaker("Den Left");
		PlayFiDevice2 right = Speakers.speaker("Den Right");
		AtomicInteger status = new AtomicInteger(-1);
		assertTrue(new CreateStereoPairLoader(context, "Den", left, right, left, right, status, -1).loadInBackground());
		Wait.untilWithoutLooper(() -> Speakers.speaker("Den") != null);
		PlayFiDevice2 pair = Speakers.speaker("Den");
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, pair.getDeviceType());
		assertTrue("no registered speaker, so the cloud isn't asked", cloudCalls.isEmpty());

		// a connected speaker's pairing is dropped from the cloud too, which refuses here
		assertFalse(new DeletePairingLoader(context, "Den", pair, status, true).loadInBackground());

		Wait.untilWithoutLooper(() -> Speakers.speaker("Den Left") != null && Speakers.speaker("Den Right") != null);
		assertEquals(455, status.get());
		assertEquals("[DELETE /alexa/pairings/" + pair.getPrimaryDeviceId() + "]", cloudCalls.toString());
	}
}
