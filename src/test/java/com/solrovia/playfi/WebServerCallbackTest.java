/*
 * Drives WebServerCallback against the real web server to check the art URLs it hands out.
 * resolveImageUrl registers a zone's art file and returns a URL, which fetch loads over HTTP and
 * compares with the file's bytes. Hosting a second file for the same zone makes the first URL
 * answer 404. getDefaultArtUrl's response is checked to start like a PNG file. Each test
 * initializes AppSession before building the callback, and the server is reset after each test.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.webserver.WebServerManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The art of what plays from this phone, as the player asks the app's web server to host it for
 * the speakers (the status that the app hands the player when the SDK starts): a zone's file is
 * served at the URL given to the speakers until the zone hosts another, and the default art is
 * served as an image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServerCallbackTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it with the art files afterwards.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopTheServer() {
		// Resetting the server after each test keeps one test's hosted files from being served in
		// the next.
		WebServerManager.getInstance().reset();
	}

	/**
	 * The 5-second connect and read timeouts make a server that never answers fail the test
	 * instead of hanging it.
	 */
	private static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		return connection;
	}

	/**
	 * Asserts a 200 status first, so the body is only read from a successful response.
	 */
	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection connection = get(url);
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			return body.toByteArray();
		}
	}

	@Test
	public void aZonesFileIsServedUntilTheZoneHostsAnother() throws Exception {
		AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
		WebServerCallback status = new WebServerCallback(AppSession.getInstance());
		File first = folder.newFile("front cover.jpg");
		Files.write(first.toPath(), "first art".getBytes(StandardCharsets.UTF_8));
		File second = folder.newFile("back.jpg");
		Files.write(second.toPath(), "second art".getBytes(StandardCharsets.UTF_8));

		// The first file, whose name has a space, is given as a file: URI string; the second is
		// given as a plain path, so both forms are accepted.
		String firstUrl = status.resolveImageUrl(Zone.ZONE_0, Uri.fromFile(first).toString());
		assertArrayEquals("first art".getBytes(StandardCharsets.UTF_8), fetch(firstUrl));

		String secondUrl = status.resolveImageUrl(Zone.ZONE_0, second.getPath());
		assertArrayEquals("second art".getBytes(StandardCharsets.UTF_8), fetch(secondUrl));
		// Only the zone's latest file is served: the earlier URL now answers 404.
		assertEquals(404, get(firstUrl).getResponseCode());
	}

	@Test
	public void theDefaultArtIsServedAsAnImage() throws Exception {
		AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
		WebServerCallback status = new WebServerCallback(AppSession.getInstance());

		byte[] art = fetch(status.getDefaultArtUrl(PlaybackSource.DEEZER_TRACK));
		// Only the first four bytes are compared, the start of the PNG file signature, so the body
		// is checked to be a PNG image.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(art, 4));
	}
}
