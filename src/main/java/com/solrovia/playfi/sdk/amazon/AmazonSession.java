/*
 * The public face of the Amazon Music client for the app's screens: sign-in (Login with Amazon),
 * browse and search, playback of tracks and stations on a zone, ratings, shuffle and repeat, the
 * search history and the settings. Every call goes to the one AmazonMusicManager; the player
 * reaches the Amazon source of a zone through this handler.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AmazonHandler;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AmazonSession implements AmazonHandler {

    /** The service configuration (endpoint) in use. */
    public enum EndpointType {
        PRODUCTION,
        SANDBOX_PRODUCTION,
        SANDBOX_EDGE_CASE,
        USER_ENTERED_ENDPOINT
    }

    private static final AmazonSession INSTANCE = new AmazonSession();

    private static final String SEARCH_HISTORY_KEY = "com.solrovia.playfi.sdk.amazon.search_history.";

    private final AmazonMusicManager manager = AmazonMusicManager.getInstance();

    private boolean loginInProgress;

    public static AmazonSession getInstance() {
        return INSTANCE;
    }

    //region Session

    /**
     * Sets the client up for the app (once per session).
     */
    public void initialize(final Context context) throws AmazonException {
        manager.initialize(context != null ? context.getApplicationContext() : null);
    }

    /**
     * Signs in with Login with Amazon; the result goes to the callback.
     */
    public void login(final AuthCallback callback) {
        loginInProgress = true;
        manager.setAccessTokenCallback(callback);
    }

    /**
     * Signs in again with the token Login with Amazon holds, without asking the user.
     */
    public void autoLogin(final AuthCallback callback) {
        loginInProgress = true;
        manager.setAuthorizationCallback(callback);
    }

    public void logout() {
        manager.logout();
    }

    public boolean isLoggedIn() {
        return manager.isLoginStatusSaved() && manager.isAccessTokenValid();
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public void setLoginInProgress(final boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

    public String getUsername() {
        return manager.getUsername();
    }

    /** @return the signed-in user, under which the search history is kept */
    public String getCurrentUserId() {
        return manager.getUsername();
    }

    public StreamingQualityEnum getStreamingQuality() {
        return manager.getStreamingQuality();
    }

    /** Sets the streaming quality; a track that plays starts again in it. */
    public void setStreamingQuality(final StreamingQualityEnum quality) {
        manager.setStreamingQuality(quality);
    }

    public EndpointType getEndpointType() {
        return EndpointType.valueOf(manager.getConfigType().name());
    }

    /**
     * Changes a setting; a user-entered endpoint becomes the endpoint in use.
     */
    public void putSetting(final AmazonSettings.Key key, final String value) {
        if (key == AmazonSettings.Key.USER_ENTERED_ENDPOINT) {
            manager.setConfigType(PlaybackCommand.ConfigType.USER_ENTERED_ENDPOINT, value);
        }
    }

    //endregion

    //region Browse

    /**
     * Browses a path (relative to the service's root; "" is the root).
     */
    public BrowseSuperSet browse(final String path, final String label, final String nextTrackPath) throws AmazonException {
        return manager.browse2(path, label, false, nextTrackPath);
    }

    /**
     * Splits a node's description into the path to append to its browse path (returned) and its
     * title (put in title).
     */
    public String parseBrowseParameter(final String description, final AtomicReference<String> title) {
        return manager.extractChunkPath(description, title);
    }

    //endregion

    //region Playback

    /**
     * Plays a track or a list of tracks on the zone, shuffled when shuffle is set.
     */
    public PlayerError play(final Playable playable, final Zone zone, final boolean shuffle, final ContainerInfo2 container)
            throws AmazonException {
        manager.setActiveZone(zone);
        return manager.playTracks(playable, zone, shuffle, container);
    }

    /**
     * Plays a station on the zone.
     */
    public PlayerError play(final Playable playable, final Zone zone, final ContainerInfo2 container) throws AmazonException {
        manager.setActiveZone(zone);
        return manager.playStation(playable, zone, container);
    }

    public TrackInstance getCurrentTrack() {
        return manager.getNowPlayingTrack();
    }

    public String getCurrentContainerId() {
        return manager.getContainerId();
    }

    public ContainerInfo2 getCurrentContainer() {
        return manager.getPlaybackConfig();
    }

    /** @return the station that plays, or null when no station plays */
    public ContainerInfo2 getCurrentStation() {
        return manager.audioSource == PlaybackSource.AMAZON_RADIO ? manager.getPlaybackConfig() : null;
    }

    public TrackRatingResponse rateTrack(final ThumbRating rating, final TrackInstance track) throws AmazonException {
        return manager.rateTrack(rating, track);
    }

    public boolean isThumbedUp(final String trackTag) {
        return manager.isTrackThumbedUp(trackTag);
    }

    public boolean isThumbedDown(final String trackTag) {
        return manager.isTrackThumbedDown(trackTag);
    }

    /** Stations can be rated; lists of tracks can't. */
    public boolean isThumbsUpSupported() {
        return manager.audioSource == PlaybackSource.AMAZON_RADIO && getCurrentTrack() != null
                && getCurrentTrack().getTrackDefinition().getRatingUri() != null;
    }

    public boolean isThumbsDownSupported() {
        return isThumbsUpSupported();
    }

    public boolean isShuffleSupported() {
        return manager.hasShuffleTrackPointer();
    }

    public boolean isShuffleOn() {
        return manager.isShuffleOn();
    }

    public void toggleShuffle() {
        manager.toggleShuffle();
    }

    public RepeatMode getRepeatMode() {
        return manager.getRepeatMode();
    }

    public void cycleRepeatMode() {
        manager.cycleRepeatMode();
    }

    /**
     * Reports a playback event of the current track (such as a seek) with its reason and position.
     */
    public void reportPlaybackEvent(final PlaybackEventType type, final GroupSettings reason, final String eventCollector,
            final long positionMs) {
        manager.reportPlaybackEvent(type.getValue(), reason.getValue(), eventCollector, false, positionMs);
    }

    //endregion

    //region Search history

    public List<AmazonSearchEntry> getSearchHistory(final String userId) {
        final List<AmazonSearchEntry> entries = new ArrayList<>();
        final SharedPreferences preferences = preferences();
        if (preferences != null) {
            for (String line : preferences.getString(SEARCH_HISTORY_KEY + userId, "").split("\n")) {
                final int tab = line.indexOf('\t');
                if (tab > 0) {
                    entries.add(new AmazonSearchEntry(line.substring(tab + 1), Long.parseLong(line.substring(0, tab))));
                }
            }
        }
        return entries;
    }

    /**
     * Adds a search to the front of the user's history; an earlier search of the same words goes.
     */
    public void addSearchHistory(final String query, final String userId) {
        final SharedPreferences preferences = preferences();
        if (preferences == null || query == null || query.trim().isEmpty()) {
            return;
        }
        final StringBuilder history = new StringBuilder().append(System.currentTimeMillis()).append('\t')
                .append(query.replace('\n', ' ').replace('\t', ' '));
        for (AmazonSearchEntry entry : getSearchHistory(userId)) {
            if (!entry.getQuery().equalsIgnoreCase(query)) {
                history.append('\n').append(entry.getTime()).append('\t').append(entry.getQuery());
            }
        }
        preferences.edit().putString(SEARCH_HISTORY_KEY + userId, history.toString()).apply();
    }

    public void clearSearchHistory(final String userId) {
        final SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().remove(SEARCH_HISTORY_KEY + userId).apply();
        }
    }

    private SharedPreferences preferences() {
        return manager.appContext == null ? null : PreferenceManager.getDefaultSharedPreferences(manager.appContext);
    }

    //endregion

    //region The player's handler

    @Override
    public boolean isReady() {
        return manager.isInitialized() || manager.appContext != null;
    }

    @Override
    public boolean load(final PlaybackSource source, final boolean play, final Zone zone) {
        return manager.resumeQueue(source, zone, play);
    }

    //endregion
}
