/*
 * Stand-in for the native Amazon Music library (a JNI library of the service's maker, which can't
 * be had here). It asks the music-service stand-in server (stubs/com/solrovia/playfi/stub/server,
 * section "amazon") instead of the service: its base URL is -Dplayfi.amazon.url, else
 * -Dplayfi.musicservice.url plus "/amazon", read at each request. A browse path is read by its last segment: none is the
 * root, a kind ("album") lists that kind, an id ("301") browses that entry, and "search?keywords="
 * searches. The answers are turned into the browse model (nodes, items, track chunks). The Login
 * with Amazon token is taken as it is (the sign-in service is a stand-in too).
 */
package com.solrovia.playfi.sdk.amazon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NativeBridge {

    private boolean initialized;
    private int quality;
    private String accessToken;
    private String macAddress;
    private String acceptLanguage;
    private ProfileRefreshListener listener;
    private final Map<String, BrowseSuperSet> cache = new LinkedHashMap<>();

    void initialize(final String endpoint, final int quality) {
        initialized = true;
        this.quality = quality;
    }

    void setListener(final ProfileRefreshListener listener) {
        this.listener = listener;
    }

    boolean validateAccessToken(final String token) throws AmazonException {
        if (token == null || token.isEmpty()) {
            throw new AmazonException(AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED, "no access token");
        }
        accessToken = token;
        return true;
    }

    boolean isLoggedIn() {
        return accessToken != null;
    }

    void logout() {
        accessToken = null;
        clearCache();
    }

    void releaseSession() {
        accessToken = null;
        clearCache();
    }

    void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    boolean setAcceptLanguage(final String language) throws AmazonException {
        acceptLanguage = language;
        return true;
    }

    boolean setMacAddress(final String address) throws AmazonException {
        macAddress = address;
        return true;
    }

    void setStreamingQuality(final int quality) {
        this.quality = quality;
    }

    HashMap<PlaybackCommand.ConfigType, String> getConfigUrls() {
        final HashMap<PlaybackCommand.ConfigType, String> urls = new HashMap<>();
        for (PlaybackCommand.ConfigType type : PlaybackCommand.ConfigType.values()) {
            if (type != PlaybackCommand.ConfigType.USER_ENTERED_ENDPOINT) {
                urls.put(type, baseUrl());
            }
        }
        return urls;
    }

    /**
     * Browses a path. Without a token the service asks for sign-in: the refresh listener is told
     * once, and the browse fails with PLAYFI_AMAZON_AUTHENTICATION_REQUIRED when still signed out.
     */
    BrowseSuperSet browse(final String path, final String label, final String nextTrackPath) throws AmazonException {
        if (accessToken == null && listener != null) {
            listener.onAuthenticationRequired();
        }
        if (accessToken == null) {
            throw new AmazonException(AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED, "sign-in required");
        }
        final String key = path == null ? "" : path;
        synchronized (cache) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
        }
        final BrowseSuperSet set = new BrowseSuperSet();
        try {
            final JSONObject answer = new JSONObject(request("GET", requestPath(key), null));
            set.setNodeDescription(node(answer, label));
            set.setTrackChunkDesc(chunk(answer));
        } catch (final HttpError e) {
            final Error error = new Error();
            error.setBrief("Amazon Music");
            error.setErrorString(e.getMessage());
            error.setErrorCode(e.status);
            set.setServerError(error);
            return set;
        } catch (final JSONException e) {
            throw new AmazonException(AmazonErrorCode.AMAZON_REQ_ERROR_FAILED, e.getMessage());
        }
        synchronized (cache) {
            cache.put(key, set);
        }
        return set;
    }

    TrackRatingResponse rateTrack(final int rating, final String expiry, final String timestamp, final String ratingPath) {
        final int at = ratingPath == null ? -1 : ratingPath.indexOf("/ratings/");
        if (at < 0) {
            return null;
        }
        try {
            final JSONObject answer = new JSONObject(request("POST", ratingPath.substring(at),
                    "rating=" + ThumbRating.values()[rating].getValue() + "&expiry=" + enc(expiry) + "&time=" + enc(timestamp)));
            return new TrackRatingResponse(answer.optBoolean("shouldSkip"), answer.optString("message", null));
        } catch (final JSONException | AmazonException e) {
            return null;
        }
    }

    /**
     * Sends a playback event report: the collector path with the event's parameters.
     */
    void reportPlaybackEvent(final String eventCollector) {
        try {
            request("POST", "/events", "collector=" + enc(eventCollector) + "&device=" + enc(macAddress));
        } catch (final AmazonException e) {
            // reports are dropped when the service can't be reached
        }
    }

    /** The server request for a browse path: its last segment tells what is browsed. */
    private static String requestPath(final String path) throws AmazonException {
        final int keywords = path.indexOf("keywords=");
        if (keywords >= 0) {
            String kind = "";
            final int search = path.indexOf("search/");
            if (search >= 0 && path.charAt(search + 7) != '?') {
                kind = "&type=" + path.substring(search + 7).split("[/?]")[0];
            }
            return "/search?keywords=" + path.substring(keywords + 9).split("&")[0] + kind;
        }
        final String plain = path.split("[?#]")[0];
        String last = "";
        for (String segment : plain.split("/")) {
            if (!segment.isEmpty()) {
                last = segment;
            }
        }
        if (last.isEmpty()) {
            return "/browse";
        }
        return Character.isDigit(last.charAt(0)) ? "/browse?id=" + enc(last) : "/browse/" + enc(last);
    }

    private NavigationNodeDescription node(final JSONObject answer, final String label) throws JSONException {
        final NavigationNodeSummary self = new NavigationNodeSummary();
        self.setTitle(answer.optString("title", label));
        final List<ItemDescription> items = new ArrayList<>();
        final JSONArray list = answer.optJSONArray("items");
        int trackIndex = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            final JSONObject item = list.getJSONObject(i);
            final String id = item.optString("id");
            final String kind = item.optString("kind");
            final ItemDescription description = new ItemDescription();
            description.setItemLabel(item.optString("title"));
            description.setArtistName(item.optString("artistName", ""));
            if (kind.equals("track")) {
                final Playable playable = new Playable();
                playable.setTrackDefinition(definition(item));
                playable.setNaturalTrackPointer(pointer("", trackIndex++));
                description.setPlayable(playable);
            } else if (kind.equals("station")) {
                final Playable playable = new Playable();
                playable.setSelf("/" + id);
                playable.setNaturalTrackPointer(pointer("/" + id, 0));
                description.setPlayable(playable);
            } else {
                final NavigationNodeSummary summary = new NavigationNodeSummary();
                summary.setTitle(item.optString("title"));
                summary.setDescription("/" + id + "#" + item.optString("title"));
                description.setNavigationNodeSummary(summary);
                if (kind.equals("album") || kind.equals("playlist")) {
                    final Playable playable = new Playable();
                    playable.setNaturalTrackPointer(pointer("/" + id, 0));
                    description.setPlayable(playable);
                }
            }
            items.add(description);
        }
        final ItemDescriptions descriptions = new ItemDescriptions();
        descriptions.setItemsList(items.toArray(new ItemDescription[0]));
        descriptions.setItemDescCount(items.size());
        final NavigationNodeDescription node = new NavigationNodeDescription();
        node.setSelfSummary(self);
        node.setItems(descriptions);
        return node;
    }

    /** The tracks of the answer as one chunk, or null when it holds none. */
    private TrackContainerChunkDescription chunk(final JSONObject answer) throws JSONException {
        final List<TrackInstance> tracks = new ArrayList<>();
        final JSONArray list = answer.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            final JSONObject item = list.getJSONObject(i);
            if (item.optString("kind").equals("track")) {
                final TrackInstance instance = new TrackInstance();
                instance.setTrackDefinition(definition(item));
                instance.setTrackPointer(pointer("", tracks.size()));
                instance.setPlaybackEventCollector("/events/" + item.optString("id"));
                tracks.add(instance);
            }
        }
        if (tracks.isEmpty()) {
            return null;
        }
        final TrackInstances instances = new TrackInstances();
        instances.setInstanceList(tracks.toArray(new TrackInstance[0]));
        instances.setInstanceCount(tracks.size());
        final TrackContainerChunkDescription chunk = new TrackContainerChunkDescription();
        chunk.setTitle(answer.optString("title"));
        chunk.setTrackInstances(instances);
        chunk.setFirstTrackPointer(pointer("", 0));
        chunk.setLastTrackPointer(pointer("", tracks.size() - 1));
        return chunk;
    }

    private TrackDefinition definition(final JSONObject item) {
        final TrackDefinition definition = new TrackDefinition();
        final String id = item.optString("id");
        definition.setTrackTag(id);
        definition.setTitle(item.optString("title"));
        final Artist artist = new Artist();
        artist.setArtistName(item.optString("artistName", ""));
        definition.setArtist(artist);
        final JSONObject albumJson = item.optJSONObject("album");
        final Album album = new Album();
        album.setAlbumName(albumJson != null ? albumJson.optString("name", "") : "");
        definition.setAlbum(album);
        definition.setDuration(item.optInt("duration", -1) < 0 ? -1 : item.optInt("duration") * 1000);
        definition.setAudioUri(item.optString("streamUrl", null));
        definition.setAudioExpires(item.optString("audioExpires", null));
        definition.setAudioContentType("audio/wav");
        definition.setThumbRating(ThumbRating.NEUTRAL.getValue());
        definition.setRatingUri("/ratings/" + id);
        return definition;
    }

    private static TrackPointer pointer(final String chunk, final int index) {
        final TrackPointer pointer = new TrackPointer();
        pointer.setChunk(chunk);
        pointer.setIndexWithinChunk(index);
        return pointer;
    }

    private String request(final String method, final String path, final String body) throws AmazonException {
        if (!initialized) {
            throw new AmazonException(AmazonErrorCode.PLAYFI_AMAZON_INVALID_REQUEST, "not initialized");
        }
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            if (acceptLanguage != null) {
                connection.setRequestProperty("Accept-Language", acceptLanguage);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status = connection.getResponseCode();
            final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            final String answer = text.toString("UTF-8");
            if (status == 401) {
                throw new AmazonException(AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED, answer);
            }
            if (status >= 400) {
                throw new HttpError(status, answer);
            }
            return answer;
        } catch (final HttpError e) {
            throw e;
        } catch (final java.net.SocketTimeoutException e) {
            throw new AmazonException(AmazonErrorCode.OPERATION_TIMED_OUT, e.getMessage());
        } catch (final IOException e) {
            throw new AmazonException(AmazonErrorCode.CONNECTION_FAILED, e.getMessage());
        }
    }

    /** The service's address: the setting is read at each request. */
    private static String baseUrl() {
        final String url = System.getProperty("playfi.amazon.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://127.0.0.1:8480") + "/amazon";
    }

    private static String enc(final String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (final java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /** An answer of the service with an error status (not a sign-in request). */
    private static final class HttpError extends AmazonException {

        final int status;

        HttpError(final int status, final String message) {
            super(AmazonErrorCode.AMAZON_REQ_ERROR_FAILED, message);
            this.status = status;
        }
    }
}
