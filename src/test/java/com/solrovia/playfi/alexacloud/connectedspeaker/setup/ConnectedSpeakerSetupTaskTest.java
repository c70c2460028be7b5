/*
 * Tests ConnectedSpeakerSetupTask against a local HttpServer that plays the Alexa cloud;
 * "playfi.alexa.url" points the task at it. Each test sets the status and body the server answers
 * with, then register runs the task on the test thread and drains the main looper. The server's
 * handler records the method, the Authorization header and the body of each request. The listener
 * records each callback as text, so a test checks both what was sent and how the outcome was
 * reported.
 */
package com.solrovia.playfi.alexacloud.connectedspeaker.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.testing.Speakers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Registering a speaker as a connected speaker: the task puts the speaker in a zone and sends the
 * token and the speaker to the Alexa cloud (here a small server of the test, as the cloud is an
 * outside server), then tells the setup screen whether the skill is enabled, or the cloud's
 * refusal code, which picks the error message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectedSpeakerSetupTaskTest {

	private HttpServer cloud;
	/**
	 * Read by the handler on each request; each test sets it before calling register.
	 */
	private int cloudStatus;
	/**
	 * Answer body the handler sends; it must be set before a request arrives, or the handler fails
	 * on null.
	 */
	private String cloudAnswer;
	/**
	 * One entry per request, in the form "METHOD Authorization body".
	 */
	private final List<String> requests = new ArrayList<>();
	/**
	 * One entry per listener callback, in the order they were called.
	 */
	private final List<String> outcomes = new ArrayList<>();

	@Before
	public void startTheSpeakersAndTheCloud() throws Exception {
		Speakers.discover();

		// Port 0 lets the system pick a free port; only the loopback address is bound.
		cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cloud.createContext("/alexa/connectedspeakers", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads the whole request body in 4096-byte chunks until read returns 0 or -1 at its
			// end.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
					+ new String(body.toByteArray(), StandardCharsets.UTF_8));
			// The answer is sent with its exact byte length as the content length.
			byte[] answer = cloudAnswer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(cloudStatus, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		cloud.start();
		// The base ends in "/alexa", which the task extends to the "/alexa/connectedspeakers"
		// context.
		System.setProperty("playfi.alexa.url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/alexa");
	}

	@After
	public void stopThem() {
		// Stops the server at once; the property is cleared so later tests don't send requests to
		// a closed port.
		cloud.stop(0);
		System.clearProperty("playfi.alexa.url");
		Speakers.release();
	}

	private void register(PlayFiDevice2 speaker) {
		// Each callback is recorded with its zone so a test can compare the whole list as one
		// string.
		new ConnectedSpeakerSetupTask(speaker, new ConnectedSpeakerSetupListener() {
			@Override
			public void onCommunicationLost(Zone zone) {
				outcomes.add("lost " + zone);
			}

			@Override
			public void onSetupError(Zone zone, int errorCode) {
				outcomes.add("error " + zone + " " + errorCode);
			}

			@Override
			public void onSetupFinished(Zone zone, boolean registered) {
				outcomes.add("finished " + zone + " " + registered);
			}
		}, "token-1", null, "prod").run();
		// Drains the main looper so callbacks posted there are recorded before the test reads the
		// outcomes.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSpeakerIsRegisteredWithTheCloud() throws Exception {
		cloudStatus = 200;
		// A 200 with "skillEnabled" true must end in one finished callback for ZONE_0 with true.
		cloudAnswer = "{\"devices\":[{\"thing\":\"kitchen-thing\",\"cert\":\"kitchen-cert\"}],\"skillEnabled\":true}";

		register(Speakers.speaker("Kitchen"));

		assertEquals("[finished " + Zone.ZONE_0 + " true]", outcomes.toString());
		// Exactly one request: a POST with the bearer token and a JSON body holding the speaker's
		// name as "friendlyName".
		assertEquals(1, requests.size());
		assertTrue(requests.get(0), requests.get(0).startsWith("POST Bearer token-1 {"));
		assertTrue(requests.get(0), requests.get(0).contains("\"friendlyName\":\"Kitchen\""));
	}

	@Test
	public void aRefusalOfTheCloudReportsItsCode() throws Exception {
		// The refusal status must come back unchanged as the error code, with no finished
		// callback.
		cloudStatus = 464;
		cloudAnswer = "{\"error\":\"invalid character\"}";

		register(Speakers.speaker("Kitchen"));

		assertEquals("[error " + Zone.ZONE_0 + " 464]", outcomes.toString());
	}
}
