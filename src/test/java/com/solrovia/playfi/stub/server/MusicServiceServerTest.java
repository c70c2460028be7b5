/*
 * Starts one server for the whole class and talks to it over real HTTP with HttpURLConnection,
 * asserting on the JSON it returns and on status codes. Requests go through the helpers at the
 * bottom: open builds the connection and adds a bearer token when given, get and send parse the
 * body as a JSON object, status reads only the response code, and ids collects the id of each
 * entry under items. Since the server runs once for all tests and keeps what signed-in clients
 * add, state written by one test can still be there in another.
 */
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

	/**
	 * Static because the class-level setup is static; the base address returned by start, to which
	 * open appends each path.
	 */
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
		assertEquals(Arrays.asList("201", "301", "401", "402", "602"), ids(get("/tidal/search?q=BLUE", null)));
		// The space in the query is percent-encoded, and the type narrows the result to tracks.
		assertEquals(Arrays.asList("401"), ids(get("/tidal/search?q=blue%20hour&type=tracks", null)));
		// Offset 2 and limit 2 on the five BLUE results skip 201 and 301, leaving 401 and 402.
		JsonObject page = get("/tidal/search?q=blue&offset=2&limit=2", null);
		assertEquals(Arrays.asList("401", "402"), ids(page));
		// The next link asks for the following page: offset 2 plus limit 2 gives 4.
		assertEquals(url + "/tidal/search?q=blue&limit=2&offset=4", page.get("next").getAsString());
		// the path style of sdk.amazon
		assertEquals(Arrays.asList("404"), ids(get("/amazon/search/tracks?keywords=blue", null)));
		// An empty query and a negative offset are both refused with 400.
		assertEquals(400, status("/tidal/search?q=", null));
		assertEquals(400, status("/tidal/search?q=blue&offset=-1", null));
	}

	@Test
	public void signInChecksTheUserAndPassword() throws IOException {
		// A wrong password, another service's password and a missing password give 401, 401 and
		// 400.
		assertEquals(401, status("/tidal/login?user=listener@example.com&password=wrong", null));
		assertEquals(401, status("/qobuz/login?user=listener@example.com&password=tidal-secret", null));
		assertEquals(400, status("/tidal/login?user=listener@example.com", null));
		String token = signIn("tidal");
		// The token only works for the service that issued it.
		assertEquals("listener@example.com", get("/tidal/me", token).get("name").getAsString());
		assertEquals(401, status("/qobuz/me", token));
		assertEquals(401, status("/tidal/favorites", null));
	}

	@Test
	public void favouritesAndPlaylistsAreKeptWhileItRuns() throws IOException {
		// the calls as sdk.deezer and sdk.qobuz make them
		String token = signIn("deezer");
		// Adding track 403 and then removing it leaves only playlist 501 in the favourites.
		send("PUT", "/deezer/me/favorites/tracks/403", "", token);
		send("PUT", "/deezer/me/favorites/playlists/501", "", token);
		send("DELETE", "/deezer/me/favorites/tracks/403", "", token);
		assertEquals(Arrays.asList("501"), ids(get("/deezer/me/favorites", token)));
		assertEquals(false, get("/deezer/me/favorites/tracks/403", token).get("favorite").getAsBoolean());
		// An unknown track gives 404 rather than a favorite flag of false.
		assertEquals(404, status("/deezer/me/favorites/tracks/999", token));

		// The playlist id comes back in the answer and is used in every later path.
		String id = send("POST", "/deezer/me/playlists", "title=Road%20trip", token).get("id").getAsString();
		send("POST", "/deezer/playlists/" + id + "/tracks", "track_id=405", token);
		// Both the track_id and the tracks parameter add a track; removing 405 afterwards leaves
		// 401.
		send("POST", "/deezer/playlists/" + id + "/tracks", "tracks=401", token);
		send("DELETE", "/deezer/playlists/" + id + "/tracks/405", "", token);
		// Reading a playlist's tracks needs no token, while listing one's own playlists does.
		assertEquals(Arrays.asList("401"), ids(get("/deezer/playlists/" + id + "/tracks", null)));
		assertEquals(Arrays.asList(id), ids(get("/deezer/me/playlists", token)));
		// Built with open rather than send, because send asserts 200; the id goes in the query and
		// 301 is refused as a track.
		HttpURLConnection notATrack = open("/deezer/playlists/" + id + "/tracks?track_id=301", token);
		notATrack.setRequestMethod("POST");
		assertEquals(400, notATrack.getResponseCode());
	}

	@Test
	public void browseListsTheChildrenOfAnEntry() throws IOException {
		// Browsing an album gives its kind and its tracks, the same list as the albums path below.
		JsonObject album = get("/kkbox/browse/album/302", null);
		assertEquals("album", album.get("kind").getAsString());
		assertEquals(Arrays.asList("403", "404"), ids(album));
		assertEquals(Arrays.asList("403", "404"), ids(get("/kkbox/albums/302", null)));
		// Of the listed market ids, only station 602 matches.
		assertEquals(Arrays.asList("602"), ids(get("/radiodotcom/stations?marketIds=1102,1103", null)));
		assertEquals(Arrays.asList("302"), ids(get("/kkbox/browse/genre/102?type=albums", null)));
		// a station plays the tracks that share its genre or artist
		assertEquals(Arrays.asList("401", "402", "403", "404"), ids(get("/kkbox/browse/station/602", null)));
		// 403 is a track, not an album, so browsing it as an album gives 404.
		assertEquals(404, status("/kkbox/browse/album/403", null));
		// An unknown service name in the path gives 404.
		assertEquals(404, status("/nosuchservice/search?q=blue", null));
	}

	@Test
	public void aStationStreamIsAPlaylistOfPlayableAudio() throws IOException {
		// The pls field holds a full address, fetched with text.
		String pls = text(get("/iheartradio/stream/601", null).get("pls").getAsString());
		assertTrue(pls, pls.startsWith("[playlist]"));
		// Takes the first entry's address: what follows File1= up to the end of that line.
		String file = pls.split("File1=")[1].split("\n")[0];
		// A RIFF header at the start shows audio data came back, as in a WAV file.
		assertTrue(text(file).startsWith("RIFF"));
	}

	@Test
	public void tuneInGetsSectionsOfGuideItems() throws IOException {
		JsonArray sections = get("/tunein/search?query=science&all=true", null).getAsJsonArray("items");
		// the episodes hold the word in their podcast's name
		List<String> titles = new ArrayList<>();
		for (JsonElement section : sections) {
			titles.add(section.getAsJsonObject().get("title").getAsString());
		}
		assertEquals(Arrays.asList("categories", "podcasts", "episodes"), titles);
		// The second section is podcasts, and its first child is checked.
		JsonObject podcast = sections.get(1).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
		assertEquals("Night Science", podcast.get("title").getAsString());
		assertEquals("Profile", podcast.getAsJsonObject("behaviors").getAsJsonObject("default").get("actionName").getAsString());
		// This local url shadows the field; it is a full address, so it goes to text and not to
		// get.
		String url = get("/tunein/streams?id=601", null).getAsJsonArray("items").get(0).getAsJsonObject().get("url").getAsString();
		assertTrue(text(url).startsWith("RIFF"));
	}

	/**
	 * Signs in with the password the server holds for that service and returns the token from the
	 * answer; the at sign is percent-encoded because the body is form-encoded.
	 */
	private static String signIn(String service) throws IOException {
		return send("POST", "/" + service + "/login", "user=listener%40example.com&password=" + service + "-secret", null)
				.get("token").getAsString();
	}

	/**
	 * Keeps the order of the items array, which the assertions compare as lists; an answer without
	 * items makes the loop fail.
	 */
	private static List<String> ids(JsonObject list) {
		List<String> ids = new ArrayList<>();
		JsonArray items = list.getAsJsonArray("items");
		for (JsonElement item : items) {
			ids.add(item.getAsJsonObject().get("id").getAsString());
		}
		return ids;
	}

	@Test
	public void alexaCloudRegistersTheSignedInUsersSpeakersAndKeepsPairs() throws IOException {
		// Registering a speaker needs a signed-in user.
		assertEquals(401, status("/alexa/connectedspeakers", null));
		String token = signIn("alexa");
		send("POST", "/alexa/connectedspeakers", "{\"deviceId\":\"dev-1\"}", token);
		// Each registration answers with all devices so far, so the second lands at index 1.
		JsonObject answer = send("POST", "/alexa/connectedspeakers", "{\"deviceId\":\"dev-2\"}", token);
		JsonArray devices = answer.getAsJsonArray("devices");
		assertEquals(2, devices.size());
		assertEquals("dev-2", devices.get(1).getAsJsonObject().get("thing").getAsString());
		assertEquals(false, answer.get("skillEnabled").getAsBoolean());

		// Pairings need no token and are addressed by their lead device afterwards.
		send("POST", "/alexa/pairings", "{\"name\":\"Den\",\"lead\":\"dev-1\",\"second\":\"dev-2\"}", null);
		assertEquals("Loft", send("PUT", "/alexa/pairings/dev-1", "{\"name\":\"Loft\"}", null).get("name").getAsString());
		send("DELETE", "/alexa/pairings/dev-1", "", null);
		// After the first delete, the same delete gives 404, read without send's 200 check.
		HttpURLConnection gone = open("/alexa/pairings/dev-1", null);
		gone.setRequestMethod("DELETE");
		assertEquals(404, gone.getResponseCode());
	}

	/**
	 * Reads the body with no status check; HttpURLConnection throws on an error status here, so
	 * status is used for expected failures.
	 */
	private static JsonObject get(String path, String token) throws IOException {
		return JsonParser.parseString(read(open(path, token))).getAsJsonObject();
	}

	private static JsonObject send(String method, String path, String form, String token) throws IOException {
		HttpURLConnection c = open(path, token);
		c.setRequestMethod(method);
		// No body is written for DELETE; every other method sends the form, even when it is empty.
		if (!method.equals("DELETE")) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Any status other than 200 fails the test before the body is parsed.
		assertEquals(200, c.getResponseCode());
		return JsonParser.parseString(read(c)).getAsJsonObject();
	}

	private static int status(String path, String token) throws IOException {
		// getResponseCode returns error codes instead of throwing, so failing requests are checked
		// here.
		return open(path, token).getResponseCode();
	}

	/**
	 * Takes a full address, for links the server hands out, instead of a path under url.
	 */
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
			// ISO-8859-1 maps each byte to one character, so binary audio keeps its bytes and a
			// RIFF prefix can be checked as text.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
