package com.solrovia.playfi.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The music-service stand-in server answers from its catalogue file: searches filter it, sign-in
 * checks its users, and what a signed-in client adds is kept.
 */
public class MusicServiceServerTest {

	private static String url;

	@BeforeClass
	public static void startServer() throws IOException {
		url = MusicServiceServer.start();
	}

	@AfterClass
	public static void stopServer() {
		MusicServiceServer.stop();
	}

	@Test
	public void searchReturnsJustTheEntriesThatHoldTheWord() throws IOException {
		// "Harbour Lights" holds the word in its artist, "The Blue Harbour".
		assertEquals(Arrays.asList("ar1", "al1", "tr1", "tr2", "st2"), ids(get("/tidal/search?q=BLUE", null)));
		assertEquals(Arrays.asList("tr1"), ids(get("/tidal/search?q=blue%20hour&type=tracks", null)));
		JsonObject page = get("/tidal/search?q=blue&offset=2&limit=2", null);
		assertEquals(Arrays.asList("tr1", "tr2"), ids(page));
		assertEquals(url + "/tidal/search?q=blue&limit=2&offset=4", page.get("next").getAsString());
		// the path style of sdk.amazon
		assertEquals(Arrays.asList("tr4"), ids(get("/amazon/search/tracks?keywords=blue", null)));
		assertEquals(400, status("/tidal/search?q=", null));
		assertEquals(400, status("/tidal/search?q=blue&offset=-1", null));
	}

	@Test
	public void signInChecksTheUserAndPassword() throws IOException {
		assertEquals(401, status("/tidal/login?user=listener@example.com&password=wrong", null));
		assertEquals(401, status("/qobuz/login?user=listener@example.com&password=tidal-secret", null));
		assertEquals(400, status("/tidal/login?user=listener@example.com", null));
		String token = signIn("tidal");
		assertEquals("listener@example.com", get("/tidal/me", token).getAsJsonObject("user").get("name").getAsString());
		assertEquals(401, status("/qobuz/me", token));
		assertEquals(401, status("/tidal/favorites", null));
	}

	@Test
	public void favouritesAndPlaylistsAreKeptWhileItRuns() throws IOException {
		String token = signIn("deezer");
		post("/deezer/favorites/add", "id=tr3", token);
		post("/deezer/favorites/add", "id=pl1", token);
		post("/deezer/favorites/remove", "id=tr3", token);
		assertEquals(Arrays.asList("pl1"), ids(get("/deezer/favorites", token)));
		assertEquals(404, status("/deezer/favorites/add?id=nothing", token));

		String id = post("/deezer/playlists/create", "name=Road%20trip", token).get("id").getAsString();
		post("/deezer/playlists/" + id + "/add", "track=tr5", token);
		post("/deezer/playlists/" + id + "/add", "track=tr1", token);
		post("/deezer/playlists/" + id + "/remove", "track=tr5", token);
		assertEquals(Arrays.asList("tr1"), ids(get("/deezer/browse/playlist/" + id, null)));
		assertEquals(Arrays.asList(id), ids(get("/deezer/playlists", token)));
		assertEquals(400, status("/deezer/playlists/" + id + "/add?track=al1", token));
	}

	@Test
	public void browseListsTheChildrenOfAnEntry() throws IOException {
		JsonObject album = get("/kkbox/browse/album/al2", null);
		assertEquals("album", album.get("kind").getAsString());
		assertEquals(Arrays.asList("tr3", "tr4"), ids(album));
		assertEquals(Arrays.asList("tr3", "tr4"), ids(get("/kkbox/albums/al2", null)));
		assertEquals(Arrays.asList("al2"), ids(get("/kkbox/browse/genre/ge2?type=albums", null)));
		// a station plays the tracks that share its genre or artist
		assertEquals(Arrays.asList("tr1", "tr2", "tr3", "tr4"), ids(get("/kkbox/browse/station/st2", null)));
		assertEquals(404, status("/kkbox/browse/album/tr3", null));
		assertEquals(404, status("/nosuchservice/search?q=blue", null));
	}

	@Test
	public void aStationStreamIsAPlaylistOfPlayableAudio() throws IOException {
		String pls = text(get("/iheartradio/stream/st1", null).get("pls").getAsString());
		assertTrue(pls, pls.startsWith("[playlist]"));
		String file = pls.split("File1=")[1].split("\n")[0];
		assertTrue(text(file).startsWith("RIFF"));
	}

	private static String signIn(String service) throws IOException {
		return post("/" + service + "/login", "user=listener%40example.com&password=" + service + "-secret", null)
				.get("token").getAsString();
	}

	private static List<String> ids(JsonObject list) {
		List<String> ids = new ArrayList<>();
		JsonArray items = list.getAsJsonArray("items");
		for (JsonElement item : items) {
			ids.add(item.getAsJsonObject().get("id").getAsString());
		}
		return ids;
	}

	private static JsonObject get(String path, String token) throws IOException {
		return JsonParser.parseString(read(open(path, token))).getAsJsonObject();
	}

	private static JsonObject post(String path, String form, String token) throws IOException {
		HttpURLConnection c = open(path, token);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		return JsonParser.parseString(read(c)).getAsJsonObject();
	}

	private static int status(String path, String token) throws IOException {
		return open(path, token).getResponseCode();
	}

	private static String text(String fullUrl) throws IOException {
		return read((HttpURLConnection) new URL(fullUrl).openConnection());
	}

	private static HttpURLConnection open(String path, String token) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		if (token != null) {
			c.setRequestProperty("Authorization", "Bearer " + token);
		}
		return c;
	}

	private static String read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
