/*
 * Tests the connected-speaker test screen, whose first button signs in and shows the user in its
 * text view and whose second button sends a request to the Alexa cloud and shows the answer. Every
 * test starts with signIn, which adds the fragment, clicks the sign-in button and drains the main
 * looper. The property "lwa.standin.outcome" switches the sign-in to an error, and
 * "playfi.alexa.url" points the cloud request at a local HttpServer. Both properties are cleared
 * afterwards so later tests see the defaults.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The connected-speaker test screen signs in with Amazon (the Login with Amazon stand-in) and
 * shows the signed-in user, or the sign-in error; its test request shows the Alexa cloud's answer
 * (here a small server of the test, as the cloud is an outside server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaConnectedSpeakerTestFragmentTest {

	/**
	 * Clears the outcome property so a failed sign-in doesn't leak into the next test.
	 */
	@After
	public void signInSucceedsAgain() {
		System.clearProperty("lwa.standin.outcome");
	}

	/**
	 * Shared start of each test; callers that change the sign-in outcome must set the property
	 * before calling this.
	 */
	private FragmentActivity signIn() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new AlexaConnectedSpeakerTestFragment()).commitNow();
		activity.findViewById(R.id.button1).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void signingInShowsTheUser() {
		FragmentActivity activity = signIn();

		String shown = ((TextView) activity.findViewById(R.id.text1)).getText().toString();
		// The shown text is passed as the failure message, so a mismatch prints what the screen
		// shows.
		assertTrue(shown, shown.startsWith("Email: user@example.com\nID: standin-user\nName: Stand-in User"));
	}

	@Test
	public void aFailedSignInIsShown() {
		System.setProperty("lwa.standin.outcome", "error");
		FragmentActivity activity = signIn();

		// On error the text view stays empty and the message appears only as a toast.
		assertEquals("", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
		assertEquals("Authorize Error: sign-in failed", ShadowToast.getTextOfLatestToast().toString());
	}

	@Test
	public void theTestRequestShowsTheCloudsAnswer() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; the backlog of 0 uses
		// the system default.
		HttpServer cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cloud.createContext("/alexa/connectedspeakers", exchange -> {
			// One device with a thing and a cert; the screen's text is expected to show the
			// thing's value.
			byte[] answer = "{\"devices\":[{\"thing\":\"desk-thing\",\"cert\":\"desk-cert\"}]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		cloud.start();
		// The base ends in "/alexa", so the request reaches the "/alexa/connectedspeakers" context
		// registered above.
		System.setProperty("playfi.alexa.url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/alexa");
		try {
			FragmentActivity activity = signIn();
			TextView text = activity.findViewById(R.id.text1);

			activity.findViewById(R.id.button2).performClick();
			// The answer comes from the server's own thread, so this polls for up to 5 seconds and
			// drains the main looper every 20 ms until the screen shows "device cert". The current
			// text is the failure message if the time runs out.
			long end = System.currentTimeMillis() + 5000;
			while (!text.getText().toString().contains("device cert")) {
				assertTrue(text.getText().toString(), System.currentTimeMillis() < end);
				Thread.sleep(20);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}

			String shown = text.getText().toString();
			assertTrue(shown, shown.contains("The status code is 200"));
			assertTrue(shown, shown.contains("device thing: desk-thing"));
		} finally {
			// Stops the server and clears the URL even when an assertion fails, so later tests
			// don't send requests to a closed port.
			cloud.stop(0);
			System.clearProperty("playfi.alexa.url");
		}
	}
}
