/*
 * Fetches vTuner directory pages over HTTP and plays the chosen station or episode through the
 * shared PlayerManager. Every directory call goes through get, which builds the URL from baseUrl
 * plus a path and query pairs and turns HTTP failures into VtunerException. The JSON then goes
 * through items, which maps each entry to a model class by its kind. Playback records what is
 * playing in volatile fields, while a failed play records the error and zone under the instance
 * lock and tells the listener. One shared instance is reached through getInstance.
 */
package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The vTuner directory (browse and search over HTTP) and playback of its stations and podcast
 * episodes. The base URL is the setting "playfi.vtuner.url" (a system property), else
 * "playfi.musicservice.url" followed by "/vtuner".
 */
public class VtunerManager {

    /** Episode status: not the one playing. */
    public static final int EPISODE_IDLE = 0;
    /** Episode status: the one playing now. */
    public static final int EPISODE_PLAYING = 1;

    private static final VtunerManager INSTANCE = new VtunerManager();

    /**
     * Set only by a successful play: a station play clears the episode and an episode play clears
     * the station, so after either call at most one is non-null. Volatile so readers on other
     * threads see the latest value without locking.
     */
    private volatile VtunerStation currentStation;
    private volatile VtunerPlayable currentEpisode;
    /**
     * The last playback failure and its zone, guarded by the instance lock like errorListener and
     * kept until clearError.
     */
    private VtunerResultCode error;
    private Zone errorZone;
    private ErrorListener errorListener;

    public interface ErrorListener {

        void onError(VtunerResultCode error, Zone zone);
    }

    public static VtunerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The entries of a directory node: categories, stations, podcasts, episodes; the root when
     * category is null.
     */
    public List<Object> browse(VtunerCategory category) throws VtunerException {
        // A null category means the root listing.
        if (category == null) {
            return items(get("/browse"));
        }
        // Node entries are addressed by id alone, and any other kind adds its type; for example
        // type "genre" with id "42" gives /browse/genre/42.
        return items("node".equals(category.getType()) ? get("/browse/" + category.getId())
                : get("/browse/" + category.getType() + "/" + category.getId()));
    }

    /**
     * The episodes of a podcast.
     */
    public List<Object> getEpisodes(VtunerPodcast podcast) throws VtunerException {
        return items(get("/browse/podcast/" + podcast.getId(), "type", "episode"));
    }

    /**
     * A short search, for stations or (podcast true) for podcasts.
     */
    public List<Object> search(String query, boolean podcast) throws VtunerException {
        // Limited to 5 results; searchFull sends the same query without a limit.
        return items(get("/search", "query", query, "type", podcast ? "podcast" : "station", "limit", 5));
    }

    /**
     * The full search result list.
     */
    public List<Object> searchFull(String query, boolean podcast) throws VtunerException {
        return items(get("/search", "query", query, "type", podcast ? "podcast" : "station"));
    }

    public PlayerError playStation(VtunerStation station, Zone zone) {
        PlayerError result = PlayerManager.getInstance().play(station.getStreamUrl(), station.getName(), station.getId(), "",
                station.getName(), station.getSubtitle(), "", station.getImageUrl(), PlaybackSource.VTUNER_RADIO, zone);
        // Only a successful play changes the current item; on failure the previous station or
        // episode stays current.
        if (result == PlayerError.NO_ERROR) {
            currentStation = station;
            currentEpisode = null;
        } else {
            reportError(VtunerResultCode.PLAYBACK_ERROR, zone);
        }
        return result;
    }

    public PlayerError playEpisode(VtunerPlayable episode, Zone zone) {
        // Episodes pass the podcast id as the item id and send no image URL.
        PlayerError result = PlayerManager.getInstance().play(episode.getStreamUrl(), episode.getTitle(), episode.getPodcastId(), "",
                episode.getTitle(), episode.getSubtitle(), "", "", PlaybackSource.VTUNER_PODCAST, zone);
        if (result == PlayerError.NO_ERROR) {
            currentEpisode = episode;
            currentStation = null;
        } else {
            reportError(VtunerResultCode.PLAYBACK_ERROR, zone);
        }
        return result;
    }

    public VtunerStation getCurrentStation() {
        return currentStation;
    }

    public VtunerPlayable getCurrentEpisode() {
        return currentEpisode;
    }

    public int getEpisodeStatus(VtunerPlayable episode) {
        VtunerPlayable playing = currentEpisode;
        // Reads currentEpisode once into a local so every check sees one value. A playing episode
        // with a null id never matches, so it reports idle.
        return playing != null && episode != null && playing.getId() != null && playing.getId().equals(episode.getId())
                ? EPISODE_PLAYING : EPISODE_IDLE;
    }

    public synchronized void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public synchronized VtunerResultCode getError() {
        return error;
    }

    public synchronized Zone getErrorZone() {
        return errorZone;
    }

    public synchronized void clearError() {
        error = null;
        errorZone = null;
    }

    private void reportError(VtunerResultCode code, Zone zone) {
        ErrorListener listener;
        // The listener is copied under the lock and called after the lock is released, so its code
        // runs on the caller's thread without holding this monitor.
        synchronized (this) {
            error = code;
            errorZone = zone;
            listener = errorListener;
        }
        if (listener != null) {
            listener.onError(code, zone);
        }
    }

    /**
     * Turns the "items" array into model objects by each item's "kind".
     */
    private static List<Object> items(JSONObject json) {
        List<Object> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        // A missing items array yields an empty list, not an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            switch (item.optString("kind")) {
                case "station": items.add(new VtunerStation(item)); break;
                case "podcast": items.add(new VtunerPodcast(item)); break;
                case "episode": items.add(new VtunerPlayable(item)); break;
                case "track": items.add(new VtunerPlaceholder(item)); break;
                // Any kind not named above, including "node", becomes a category.
                default: items.add(new VtunerCategory(item));
            }
        }
        return items;
    }

    static String baseUrl() {
        String url = System.getProperty("playfi.vtuner.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/vtuner";
    }

    private static JSONObject get(String path, Object... query) throws VtunerException {
        try {
            // No token and no body are sent; the query pairs are added by ServiceHttp.withQuery.
            ServiceHttp response = ServiceHttp.send("GET", ServiceHttp.withQuery(baseUrl() + path, query), null, null);
            int status = response.status;
            JSONObject json = response.json();
            // Maps 400 to INVALID_PARAMS, 404 to NOT_FOUND and any other status of 400 or above to
            // UNKNOWN_ERROR. The message comes from error.message in the body, else text such as
            // "HTTP 503".
            if (status >= 400) {
                JSONObject error = json.optJSONObject("error");
                String message = error != null ? error.optString("message", "HTTP " + status) : "HTTP " + status;
                throw new VtunerException(status == 400 ? VtunerResultCode.INVALID_PARAMS
                        : status == 404 ? VtunerResultCode.NOT_FOUND : VtunerResultCode.UNKNOWN_ERROR, message);
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new VtunerException(VtunerResultCode.NETWORK_ERROR, e.getMessage());
        }
    }
}
