/*
 * Routes every SoundMachine call through one private send method, which builds the URL, attaches
 * the current token, checks the status and returns the parsed JSON body. login stores the token
 * and account details that later calls rely on, and logout clears them. A paging cursor links
 * loadMixes to loadMoreMixes. An in-memory list of skip times, emptied on login, enforces the
 * hourly skip limit locally.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.ErrorDetails;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MessageIdDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;

/**
 * The SoundMachine web API: JSON over HTTP. The base URL is the setting "playfi.soundmachine.url"
 * (a system property), else "playfi.musicservice.url" followed by "/soundmachine". After login the
 * session token goes with each call as a bearer token.
 */
class SoundMachineApi {

    /**
     * Read by send on every call. It is null before login and after logout, so those calls go
     * without a token.
     */
    private volatile String token;
    private volatile AccountDetails accountDetails;
    /**
     * Holds the cursor from the last mixes page; loadMixes resets it and loadMoreMixes advances
     * it.
     */
    private volatile String nextMixesPage;
    private static final int SKIPS_PER_HOUR = 6;
    /**
     * Holds the times of allowed skips in milliseconds, oldest first, because new times are only
     * ever appended.
     */
    private final java.util.List<Long> skips = new java.util.ArrayList<>();

    static String baseUrl() {
        String url = System.getProperty("playfi.soundmachine.url");
        // The soundmachine property wins as a complete base URL; otherwise "/soundmachine" is
        // appended to the music service URL or its built-in default. Both properties are read on
        // each call, so a change takes effect on the next request.
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/soundmachine";
    }

    void login(String username, String password) throws SoundMachineException {
        if (username == null || password == null) {
            throw new SoundMachineException(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST, null, "no credentials");
        }
        JSONObject body = new JSONObject();
        try {
            body.put("username", username).put("password", password);
        } catch (JSONException e) {
            throw new SoundMachineException(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST, null, e.getMessage());
        }
        // Errors from send propagate from here, leaving the previous token and account details in
        // place.
        JSONObject json = send("POST", "/login", body);
        // A response without "token" sets the token to null, so later calls go without one.
        token = json.optString("token", null);
        JSONObject account = json.optJSONObject("account");
        // A new sign-in starts with a fresh skip count.
        skips.clear();
        accountDetails = account != null ? new AccountDetails(account) : null;
    }

    AccountDetails getAccountDetails() {
        return accountDetails;
    }

    void logout() {
        try {
            // The server is told only when a token exists. A failed logout is logged rather than
            // thrown, and the local session is cleared either way.
            if (token != null) {
                send("POST", "/logout", new JSONObject());
            }
        } catch (SoundMachineException e) {
            SoundMachineLog.log("SOUNDMACHINE", "logout failed: " + e.getMessage());
        }
        token = null;
        accountDetails = null;
    }

    void resetPassword(String username) throws SoundMachineException {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
        } catch (JSONException e) {
            throw new SoundMachineException(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST, null, e.getMessage());
        }
        send("POST", "/password/reset", body);
    }

    GenreDataSet loadGenres() throws SoundMachineException {
        return new GenreDataSet(send("GET", "/genres", null));
    }

    MixDataSet loadMixes() throws SoundMachineException {
        MixDataSet mixes = new MixDataSet(send("GET", "/mixes", null));
        // Stores the cursor so loadMoreMixes fetches the following page; a null cursor means there
        // are no more pages.
        nextMixesPage = mixes.getNext();
        return mixes;
    }

    /**
     * The scheduled mixes.
     */
    MixDataSet loadSchedules() throws SoundMachineException {
        return new MixDataSet(send("GET", "/schedules", null));
    }

    /**
     * The page after the last one loaded; an empty set when there is none.
     */
    MixDataSet loadMoreMixes() throws SoundMachineException {
        String next = nextMixesPage;
        // No request is made here. The empty JSON object gives a set whose mixes and next are both
        // null.
        if (next == null || next.isEmpty()) {
            return new MixDataSet(new JSONObject());
        }
        // Uses the same path as loadMixes, with the cursor as the "page" query value.
        MixDataSet mixes = new MixDataSet(send("GET", "/mixes", null, "page", next));
        nextMixesPage = mixes.getNext();
        return mixes;
    }

    /**
     * The stations.
     */
    PlaylistDataSet loadPlaylists() throws SoundMachineException {
        return new PlaylistDataSet(send("GET", "/stations", null));
    }

    /**
     * The entries of a kind (type, playlists when null) inside a genre (name: the genre's id).
     */
    PlaylistDataSet loadPlaylistDetails(String name, String type) throws SoundMachineException {
        // A null type selects "/browse/playlist", and the genre id goes as the "genre" query
        // value.
        return new PlaylistDataSet(send("GET", "/browse/" + (type != null ? type : "playlist"), null, "genre", name));
    }

    /**
     * At most SKIPS_PER_HOUR skips in an hour; each allowed skip is counted.
     */
    synchronized boolean isSkipAllowed() {
        long now = System.currentTimeMillis();
        // Drops times more than an hour old from the front of the list, though a time exactly one
        // hour old still counts. With six skips from 10:00 to 10:05, a try at 10:30 is refused,
        // and one at 11:00:01 succeeds because the 10:00 entry is gone.
        while (!skips.isEmpty() && now - skips.get(0) > 3600000L) {
            skips.remove(0);
        }
        if (skips.size() >= SKIPS_PER_HOUR) {
            return false;
        }
        // Only allowed skips are recorded, so refused tries do not extend the wait.
        skips.add(now);
        return true;
    }

    /**
     * Playback needs a signed-in account that the service still accepts.
     */
    boolean isPlaybackAllowed() throws SoundMachineException {
        // Never returns false. An account the service rejects surfaces as the exception from send,
        // such as INVALID_CREDENTIALS for a 401.
        send("GET", "/me", null);
        return true;
    }

    void setPlayInstanceStatus(String accessKey, int percentComplete) throws SoundMachineException {
        try {
            send("POST", "/plays/" + accessKey, new JSONObject().put("percentComplete", percentComplete));
        } catch (JSONException e) {
            throw new SoundMachineException(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST, null, e.getMessage());
        }
    }

    int getPlayInstanceStatus(String accessKey) throws SoundMachineException {
        return send("GET", "/plays/" + accessKey, null).optInt("percentComplete");
    }

    ToggleStatus toggleFavorite(String relationshipId) throws SoundMachineException {
        return new ToggleStatus(send("POST", "/favorites/" + relationshipId, new JSONObject()));
    }

    ToggleStatus toggleBan(String relationshipId) throws SoundMachineException {
        return new ToggleStatus(send("POST", "/bans/" + relationshipId, new JSONObject()));
    }

    void removeStation(String relationshipId) throws SoundMachineException {
        send("DELETE", "/stations/" + relationshipId, null);
    }

    PlaybackMetaData loadPlaybackMetaData(String id, StationType type) throws SoundMachineException {
        // The type is sent lower-cased, so StationType.MIX goes as "mix".
        return new PlaybackMetaData(send("GET", "/next", null, "id", id, "type", type.name().toLowerCase()));
    }

    MessageIdDataSet loadMessageIds() throws SoundMachineException {
        return new MessageIdDataSet(send("GET", "/messages", null));
    }

    private JSONObject send(String method, String path, JSONObject body, Object... query) throws SoundMachineException {
        try {
            // The query varargs are passed on as given; callers supply names and values in turn,
            // such as "page", next.
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(baseUrl() + path, query), token, body);
            int status = response.status;
            // The body is parsed before the status is checked, so error responses can supply their
            // error object too.
            JSONObject json = response.json();
            // A status below 400 returns the body as is. A 503 without an "error" object becomes
            // PLAYFI_SOUND_MACHINE_ERROR with the message "HTTP 503". When an error object exists,
            // its message is used even if that message is null.
            if (status >= 400) {
                JSONObject error = json.optJSONObject("error");
                ErrorDetails details = error != null ? new ErrorDetails(error) : null;
                SoundMachineErrorCode code;
                switch (status) {
                    case 400: code = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST; break;
                    case 401: code = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_INVALID_CREDENTIALS; break;
                    case 404: code = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_NOT_FOUND; break;
                    case 409: code = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_DEVICE_IN_USE; break;
                    case 429: code = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED; break;
                    default: code = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_ERROR;
                }
                throw new SoundMachineException(code, details, details != null ? details.getErrorMessage() : "HTTP " + status);
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new SoundMachineException(SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_NETWORK_ERROR, null, e.getMessage());
        }
    }
}
