package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Dropbox client and player. It asks the Dropbox API (its base URL is a setting) for a file's
 * metadata and for a temporary link to stream it, and plays a list of files on a zone: each
 * link goes to the speakers through the {@link PlayerManager}, and the next file starts when one
 * ends.
 */
class DropboxController implements PlayerListener {

    /** The preferences file of the SDK settings. */
    static final String PREFERENCES = "com.solrovia.playfi.sdk.preferences";
    /** The setting that holds the base URL of the Dropbox API. */
    static final String API_URL_KEY = "dropbox_api_url";
    /** The setting that holds the access token of the signed-in account. */
    static final String ACCESS_TOKEN_KEY = "dropbox_access_token";
    private static final String DEFAULT_API_URL = "https://api.dropboxapi.com";
    private static final String TAG = "sdk.dropbox";
    private static final int TIMEOUT_MS = 5000;

    private static class InstanceHolder {
        private static final DropboxController instance = new DropboxController();
    }

    static DropboxController getInstance() {
        return InstanceHolder.instance;
    }

    private Context context;
    private boolean enabled = true;
    private boolean connected;
    private String accessToken;
    private final List<Content> playables = new ArrayList<>();
    private int current;
    private Zone zone;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

    private DropboxController() {
    }

    //region Account

    synchronized void initialize(Context context) throws DropboxException {
        if (context == null) {
            throw new DropboxException(DropboxError.NOT_INITIALIZED, "no context");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (accessToken == null) {
            accessToken = prefs().getString(ACCESS_TOKEN_KEY, null);
        }
    }

    /** Signs the account in with the token. */
    synchronized void signIn(String token) {
        accessToken = token;
        if (context != null) {
            prefs().edit().putString(ACCESS_TOKEN_KEY, token).apply();
        }
    }

    /** @return true if the account's token is the one signed in. */
    synchronized boolean checkAccount(String accountId) {
        return accessToken != null && accessToken.equals(accountId);
    }

    /** Signs the account out. */
    synchronized void clearAccount(String accountId) {
        if (accountId == null || accountId.equals(accessToken)) {
            signIn(null);
            connected = false;
        }
    }

    synchronized boolean isSignedIn() {
        return accessToken != null;
    }

    synchronized boolean isConnected() {
        return connected;
    }

    synchronized boolean isAvailable() {
        return enabled;
    }

    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    //endregion

    //region API

    /**
     * Asks for a temporary link to stream a file.
     *
     * @param storeId The access token to use, or null for the signed-in account.
     * @param mediaId The file's id or path.
     * @return the link, or null.
     */
    String getStreamUrl(String storeId, String mediaId) {
        try {
            return call("/2/files/get_temporary_link", storeId, mediaId).getString("link");
        } catch (DropboxException | JSONException e) {
            DropboxLogger.logWarning(TAG, "no stream link for [" + mediaId + "]: " + e);
            return null;
        }
    }

    /** @return the metadata of a file, or null. */
    Metadata getMetadata(String mediaId) {
        try {
            final JSONObject json = call("/2/files/get_metadata", null, mediaId);
            return new Metadata(json.optString("id"), json.optString("name"), json.optString("path_display"), json.optLong("size"));
        } catch (DropboxException e) {
            DropboxLogger.logWarning(TAG, "no metadata for [" + mediaId + "]: " + e);
            return null;
        }
    }

    /**
     * Lists a folder of the signed-in account.
     *
     * @param path The folder's path, "" for the account's root.
     * @return its folders and files, in the order the API gives them.
     */
    List<Metadata> listFolder(String path) throws DropboxException {
        final JSONObject json = call("/2/files/list_folder", null, path == null ? "" : path);
        final List<Metadata> entries = new ArrayList<>();
        final org.json.JSONArray array = json.optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                entries.add(new Metadata(entry.optString("id"), entry.optString("name"), entry.optString("path_display"),
                        entry.optLong("size"), "folder".equals(entry.optString(".tag"))));
            }
        }
        return entries;
    }

    /**
     * Signs the account in with its user name and password; the token that the sign-in service
     * answers is kept as the account's.
     *
     * @throws DropboxException when the service refuses the account or can't be reached.
     */
    void logIn(String userName, String password) throws DropboxException {
        final String base;
        synchronized (this) {
            base = context == null ? DEFAULT_API_URL : prefs().getString(API_URL_KEY, DEFAULT_API_URL);
        }
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(base + "/login?user="
                    + java.net.URLEncoder.encode(userName, "UTF-8") + "&password=" + java.net.URLEncoder.encode(password, "UTF-8")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new DropboxException(DropboxError.BAD_RESPONSE, "sign-in refused: HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        bytes.write(buffer, 0, n);
                    }
                    signIn(new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getString("token"));
                    setConnected(true);
                }
            } finally {
                connection.disconnect();
            }
        } catch (UnknownHostException e) {
            setConnected(false);
            throw new DropboxException(DropboxError.COULDNOT_RESOLVE_HOST, e.toString());
        } catch (IOException | JSONException e) {
            setConnected(false);
            throw new DropboxException(DropboxError.BAD_RESPONSE, e.toString());
        }
    }

    private JSONObject call(String path, String token, String mediaId) throws DropboxException {
        final String bearer;
        final String base;
        synchronized (this) {
            bearer = token != null ? token : accessToken;
            base = context == null ? DEFAULT_API_URL : prefs().getString(API_URL_KEY, DEFAULT_API_URL);
        }
        if (bearer == null) {
            throw new DropboxException(DropboxError.NOT_SIGNED_IN, "not signed in");
        }
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("path", mediaId).toString().getBytes(StandardCharsets.UTF_8));
            }
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DropboxException(DropboxError.BAD_RESPONSE, "HTTP " + code + " from " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                setConnected(true);
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (UnknownHostException e) {
            setConnected(false);
            throw new DropboxException(DropboxError.COULDNOT_RESOLVE_HOST, e.toString());
        } catch (IOException | JSONException e) {
            setConnected(false);
            throw new DropboxException(DropboxError.BAD_RESPONSE, e.toString());
        }
    }

    private synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    //endregion

    //region Playback

    /**
     * Plays a list of files on a zone, from the one at currentTrack.
     *
     * @throws DropboxException when there is nothing to play.
     */
    PlayerError createPlayback(String token, Content[] contents, int currentTrack, Zone zone) throws DropboxException {
        if (contents == null || contents.length == 0) {
            throw new DropboxException(DropboxError.NO_CONTENT, "nothing to play");
        }
        synchronized (this) {
            if (token != null) {
                accessToken = token;
            }
            playables.clear();
            playables.addAll(Arrays.asList(contents));
            current = Math.max(0, Math.min(currentTrack, contents.length - 1));
            this.zone = zone;
        }
        return playCurrent(zone);
    }

    private PlayerError playCurrent(Zone zone) {
        final Content content = getCurrentContent();
        if (content == null) {
            return PlayerError.END_OF_PLAY_QUEUE;
        }
        final String url = getStreamUrl(null, content.getMediaId());
        if (url == null) {
            return PlayerError.INVALID_URL;
        }
        PlayerManager.getInstance().addListener((PlayerListener) this, zone);
        return PlayerManager.getInstance().play(url, "Dropbox", content.getMediaId(), null, content.getName(),
                content.getArtist(), content.getAlbum(), null, PlaybackSource.DROPBOX_MEDIA, ContentType.NO_CONTENT, zone);
    }

    synchronized Content getCurrentContent() {
        return current < playables.size() ? playables.get(current) : null;
    }

    synchronized boolean hasMoreContent() {
        return current + 1 < playables.size() || (repeatMode == RepeatMode.REPEAT_ALL && !playables.isEmpty());
    }

    synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    synchronized void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode == null ? RepeatMode.REPEAT_OFF : repeatMode;
    }

    /** Empties the list and forgets the zone. */
    synchronized void reset() {
        playables.clear();
        current = 0;
        zone = null;
    }

    /** Plays the next file; at the end of the list it wraps with REPEAT_ALL. */
    boolean playNext(Zone zone) {
        synchronized (this) {
            if (repeatMode == RepeatMode.REPEAT_ONE) {
                // the same file again
            } else if (current + 1 < playables.size()) {
                current++;
            } else if (repeatMode == RepeatMode.REPEAT_ALL && !playables.isEmpty()) {
                current = 0;
            } else {
                return false;
            }
        }
        return playCurrent(zone) == PlayerError.NO_ERROR;
    }

    /** Starts the next file when one ends on the zone that plays the list. */
    @Override
    public void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
        final boolean ours;
        synchronized (this) {
            ours = zone == this.zone;
        }
        if (ours && source == PlaybackSource.DROPBOX_MEDIA && event == PlayerEvent.END_OF_TRACK) {
            playNext(zone);
        }
    }

    //endregion

    //region Player provider

    boolean isSupported(boolean isGroup, Zone zone) {
        return isAvailable() && isSignedIn();
    }

    /** @return true if the list can play on the zone again. */
    synchronized boolean canResume(boolean isGroup, Zone zone) {
        return enabled && accessToken != null && zone != null && zone == this.zone && current < playables.size();
    }

    PlaybackAction createPlayer(PlaybackSource source, Zone zone) {
        return createPlayerWithFlag(source, false, zone);
    }

    PlaybackAction createPlayerWithFlag(PlaybackSource source, boolean firstConnect, Zone zone) {
        if (source != PlaybackSource.DROPBOX_MEDIA || !canResume(false, zone)) {
            return PlaybackPolicy.NOT_ALLOWED;
        }
        return playCurrent(zone) == PlayerError.NO_ERROR ? PlaybackPolicy.ALLOWED : PlaybackPolicy.NOT_ALLOWED;
    }

    boolean prepare(PlaybackSource source, Zone zone, boolean isGroup) {
        synchronized (this) {
            this.zone = zone;
        }
        return source == PlaybackSource.DROPBOX_MEDIA && isSupported(isGroup, zone);
    }

    void release() {
        final Zone playing;
        synchronized (this) {
            playing = zone;
        }
        if (playing != null) {
            PlayerManager.getInstance().removeListener((PlayerListener) this, playing);
        }
        reset();
    }

    /** Plays the current file on the zone again. */
    static void retryConnect(DropboxController controller, Zone zone) {
        controller.playCurrent(zone);
    }

    //endregion

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
