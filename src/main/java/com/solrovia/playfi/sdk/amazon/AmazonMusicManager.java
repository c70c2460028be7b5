/*
 * Drives Amazon Music on PlayFi zones as one shared instance. It signs the user in through the
 * Amazon authorization manager, validates and stores the token with the native bridge, browses the
 * catalog in chunks and starts tracks or stations through PlayerManager. Navigation walks the
 * current chunk's track list (tracks) or play queue (stations) and follows chunk pointers to load
 * neighbouring chunks. Tracks that have expired, or whose format no longer matches the streaming
 * quality, are fetched again. Player callbacks feed the playback position and the start, stop,
 * pause and error reports, each sent on its own thread. initialize must run before any sign-in or
 * browse call.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.solrovia.playfi.sdk.controller.ErrorCode;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.CheckResult;
import com.solrovia.playfi.sdk.player.ErrorListener;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton handling Amazon authorization, browsing, playback on PlayFi zones and playback event reporting.
 */
class AmazonMusicManager extends PlayerBase implements PlayerStateListener, PlayerListener, ErrorListener, PairingEventListener {

    /**
     * Scopes passed to every authorize and getToken call in this class, so interactive sign-in,
     * silent token requests and background token refreshes all ask for the same grants.
     */
    private static final String AUTH_SCOPES[] = { "amazon_music:access", "profile"};

    /**
     * Receives the result of the interactive sign-in started by authorize(). Success chains into a
     * token request; cancel and error go to authorizationCallback.
     */
    class AuthorizationListener implements com.amazon.identity.auth.device.authorization.api.AuthorizationListener {

        private AuthorizationListener() {}

        @Override
        public void onCancel(Bundle bundle) {

            Logger.info("sdk.amazon", "User cancelled authorization");

            // A cancel reaches the callback without clearing the authorization state, unlike the
            // error paths, which go through notifyAuthError.
            if (authorizationCallback != null) {
                authorizationCallback.onCancel(bundle);
            }
        }

        @Override
        public void onSuccess(Bundle bundle) {

            try {
                // After a successful sign-in the token is requested next; ProfileFetchListener is
                // handed this listener as well.
                authManager.getToken(AUTH_SCOPES, new ProfileFetchListener(AuthorizationListener.this));

            } catch (final Exception e) {
                // Any failure to issue the token request clears the authorization state and
                // reports a null AuthError to authorizationCallback, so callbacks must accept
                // null.
                notifyAuthError(null, authorizationCallback);
            }
        }

        @Override
        public void onError(final AuthError e) {

            Logger.debug("sdk.amazon", "AuthError during authorization", e);

            notifyAuthError(e, authorizationCallback);
        }
    }


    /**
     * Handles the profile fetch started after a token has been validated: it records the profile
     * e-mail as the user name, persists it and then passes the response on to accessTokenCallback.
     */
    class ProfileListener implements com.amazon.identity.auth.device.shared.APIListener {

        @Override
        public void onSuccess(final Bundle bundle) {

            // A null bundle ends here silently: no user name is stored and accessTokenCallback is
            // never called.
            if (bundle != null) {

                final Bundle profileBundle = bundle
                        .getBundle(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.PROFILE.val);
                if (profileBundle == null) {
                    Logger.debug("sdk.amazon", "Profile profileBundle is NULL =====");
                    // Without a profile bundle the user name becomes the empty string, and that
                    // value is still written to the preferences below.
                    username = "";
                } else {
                    username = profileBundle.getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.PROFILE_KEY.EMAIL.val);
                }

                // preferences is created in initialize; before that the name stays in memory only.
                // getUsername prefers the stored value whenever preferences exist.
                if (preferences != null) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("com.solrovia.playfi.sdk.amazon.username", username);
                    editor.apply();
                }


                // The whole response bundle, not only the profile part, is handed on to the
                // callback.
                if (accessTokenCallback != null) {
                    accessTokenCallback.onSuccess(bundle);
                }
            }
        }

        @Override
        public void onError(final AuthError ae) {

            Logger.debug("sdk.amazon", ae.getMessage(), ae);
            Logger.debug("sdk.amazon", "ERROR: Request for profile information failed.\nPlease log out, and then try logging in again.");

            // Profile failures also clear the authorization state through notifyAuthError, even
            // though the token was already validated and saved by then.
            notifyAuthError(ae, accessTokenCallback);
        }
    }

    /**
     * Handles the silent token request made by setAuthorizationCallback: a usable token is
     * validated natively, persisted, used to fetch the profile and then announced as a login for
     * track playback.
     */
    private class AutoAccessTokenListener implements com.amazon.identity.auth.device.shared.APIListener {

        @Override
        public void onSuccess(final Bundle bundle) {

            if (bundle != null) {
                final String authToken = bundle
                        .getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.TOKEN.val);

                // Every failure path below ends in notifyAuthError with a null or given AuthError,
                // which clears the stored authorization state before accessTokenCallback hears of
                // it.
                if (authToken != null) {

                    try {

                        // validate the access token with the native layer
                        validateAccessToken(authToken);

                        //store access token locally in case we go out of scope.
                        saveAccessToken(authToken);

                        // fetch the profile to store the user name
                        if (authManager != null) {

                            // Reached only after validation and saving succeed; the profile result
                            // reaches accessTokenCallback through ProfileListener.
                            authManager.getProfile(new ProfileListener());
                        }

                        // notifyLogin runs right after the profile request is issued, not after it
                        // returns, so the login is announced before the user name is known.
                        notifyLogin(PlaybackSource.AMAZON_TRACK);

                    } catch (final AmazonException ae) {
                        // A native validation failure is reported with a null AuthError.
                        ae.printStackTrace();
                        notifyAuthError(null, accessTokenCallback);
                    }

                } else {
                    Logger.debug("sdk.amazon", "AMAZON AutoAccessTokenListener authToken is NULL : Need to perform refresh login.");
                    notifyAuthError(null, accessTokenCallback);
                }

            } else {
                Logger.debug("sdk.amazon", "AMAZON AutoAccessTokenListener returned NULL response ");
                notifyAuthError(null, accessTokenCallback);
            }
        }

        @Override
        public void onError(final AuthError ae) {

            Logger.debug("sdk.amazon", ae.getMessage(), ae);
            Logger.debug("sdk.amazon", "AMAZON AutoAccessTokenListener ERROR: Request for getToken failed.\nPlease log out, and then try logging in again.");

            notifyAuthError(ae, accessTokenCallback);
        }
    }

    /**
     * Handles the token request issued by waitForFreshToken. It never calls a callback; it only
     * moves tokenState out of the retry value, which ends the wait loop.
     */
    private class BackgroundTokenListener implements com.amazon.identity.auth.device.shared.APIListener {

        @Override
        public void onSuccess(final Bundle bundle) {

            if (bundle != null) {
                final String authToken = bundle
                        .getString(com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY.TOKEN.val);

                if (authToken != null) {

                    try {

                        // validate the access token with the native layer
                        validateAccessToken(authToken);

                        //store access token locally in case we go out of scope.
                        saveAccessToken(authToken);

                        // Any value other than the retry value stops the polling in
                        // waitForFreshToken, so each branch of this listener must set tokenState.
                        tokenState = ImageSizes.RECEIVED_FRESH_TOKEN_SUCCESSFULLY;

                    } catch (final Exception e) {
                        e.printStackTrace();
                        tokenState = ImageSizes.FAILED_TO_RECEIVE_FRESH_TOKEN;
                    }

                } else {
                    Logger.debug("sdk.amazon", "AMAZON authToken called from background is NULL ");
                    tokenState = ImageSizes.FAILED_TO_RECEIVE_FRESH_TOKEN;
                }
            } else {
                Logger.debug("sdk.amazon", "AMAZON getToken called from background : returned NULL response ");
                tokenState = ImageSizes.FAILED_TO_RECEIVE_FRESH_TOKEN;
            }
        }

        @Override
        public void onError(final AuthError ae) {

            Logger.debug("sdk.amazon", ae.getMessage(), ae);
            Logger.debug("sdk.amazon", "AMAZON TOKEN called from background : ERROR: Request for getToken failed.\nPlease log out, and then try logging in again.");

            tokenState = ImageSizes.FAILED_TO_RECEIVE_FRESH_TOKEN;
        }
    }

    /**
     * Monitor taken by logout, goToNextTrack, goToSameTrack, goToPreviousTrack, playTracks and
     * playStation. Java monitors are reentrant, so the retries that call goToNextTrack again from
     * inside the lock do not deadlock.
     */
    private final Object lock = new Object();
    /**
     * Separate monitor for the rating checks and rateTrack; rateTrack can still enter lock through
     * goToNextTrack while holding this one, so the order is ratingLock first, then lock.
     */
    private final Object ratingLock = new Object();

    /**
     * Access token received from the authorization manager.
     */
    private String accessToken;

    /**
     * Container information of the current playback.
     */
    private ContainerInfo2 playbackConfig;

    /**
     * List of tracks for the current container.
     */
    private List<TrackInstance> trackList;

    /**
     * List of tracks for the current station.
     */
    ArrayList<TrackInstance> playQueue;

    /**
     * holds {@link TrackInstance} that is currently being played.
     */
    TrackInstance currentTrack;

    /**
     * holds {@link Playable} that is currently being played.
     */
    private Playable nowPlayable;
    /**
     * The position of the song currently playing in the list.
     */
    private int queuePosition;

    /**
     * Application Context.
     */
    Context appContext;

    /**
     * Source of the current playback.
     */
    PlaybackSource audioSource;

    /**
     * Zone of the current playback.
     */
    Zone zone;

    PlaybackEventReport playbackEventReport;

    /**
     * Drops the native session and everything tied to the current sign-in and playback. Clearing
     * appContext lets the next initialize run its one-time setup again, while deviceManager and
     * authManager are kept. currentTrack, queuePosition and the repeat and shuffle flags are left
     * as they are.
     */
    void clearSession() {

        // Undoes the setAlertOptions registration made in initialize.
        PlayFiController.getInstance().removeAlert(this);

        // Call release native session.
        nativeBridge.releaseSession();

        accessToken = null;

        this.trackList = null;

        // Besides forgetting the token this closes the NTP client opened by the constructor.
        clearAccessToken();
        chunkDescription = null;
        setPlaybackConfig((ContainerInfo2) null);
        presetPair = null;
        playQueue = null;
        nowPlayable = null;

        appContext = null;
    }

    /**
     * Forgets the chosen quality in both the preference store and the cache, so the next
     * getStreamingQuality reads the store default; with no context nothing is cleared.
     */
    private void clearStreamingQuality() {

        if(appContext != null) {
            PreferenceStore.getInstance(appContext).putString("amazon_streaming_quality", null);
            streamingQuality = null;
        }
    }

    /**
     * Used by clearSession and logout; it leaves the saved login-status flag alone, which only
     * saveAccessToken changes.
     */
    private void clearAccessToken() {
        accessToken = null;

        if (httpClient != null && httpClient.isOpen()) {
            httpClient.close();
        }
    }

    /**
     * Receives the outcome of interactive sign-in: AuthorizationListener results and authorize
     * failures.
     */
    AuthCallback authorizationCallback;
    /**
     * Receives the outcome of the silent token path: AutoAccessTokenListener and ProfileListener
     * results.
     */
    private AuthCallback accessTokenCallback;

    /**
     * URL and content type of the last track passed to startTrack, consulted by
     * getPresetStreamType and cleared by clearSession.
     */
    private androidx.core.util.Pair<String, String> presetPair;

    /**
     * Stores the callback as authorizationCallback and starts interactive sign-in, whose results
     * come back through AuthorizationListener.
     */
    void setAccessTokenCallback(final AuthCallback authCallback) {

        this.authorizationCallback = authCallback;
        authorize();
    }

    /**
     * Stores the callback as accessTokenCallback and asks for a token without user interaction;
     * authManager must already exist, so initialize has to run first.
     */
    void setAuthorizationCallback(final AuthCallback authCallback) {

        this.accessTokenCallback = authCallback;
        authManager.getToken(AUTH_SCOPES,  new AutoAccessTokenListener());
    }

    /**
     * Sets the region before starting sign-in and the accept language after it. If
     * applyAcceptLanguage throws, the sign-in request has already been sent and only a log entry
     * is written.
     */
    private void authorize() {

        try {
            if (appContext != null) {
                applyRegion();
            }

            authManager.authorize(AUTH_SCOPES, Bundle.EMPTY, new AuthorizationListener());

            applyAcceptLanguage();

        } catch (final IllegalArgumentException e) {

            // An IllegalArgumentException from the authorization manager is reported to
            // authorizationCallback with a null AuthError.
            notifyAuthError(null, authorizationCallback);
            Logger.debug("sdk.amazon", "Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist.", e);

        } catch (final AmazonException e) {

            Logger.info("sdk.amazon", "Unable to set Accept Language.");
        }
    }

    /**
     * Gets current repeat mode.
     * @return the repeat mode, REPEAT_OFF if none was set
     */
    RepeatMode getRepeatMode() {

        return repeatMode == null ? RepeatMode.REPEAT_OFF : repeatMode;
    }

    /**
     * Null until first set; read through getRepeatMode, so null counts as REPEAT_OFF.
     */
    private RepeatMode repeatMode;

    /**
     * Raw flag; isShuffleOn also requires a shuffle pointer on the current track.
     */
    private boolean shuffleEnabled;

    /**
     * Only written by setInitialized and read by isInitialized; nothing else in this class changes
     * it.
     */
    private boolean initialized;

    /**
     * Contains count of the retry attempts for each track.
     */
    private int retryCount;

    /**
     * Client used to fetch the time from the time servers.
     */
    private final org.apache.commons.net.ntp.NTPUDPClient httpClient = new org.apache.commons.net.ntp.NTPUDPClient();

    /**
     * Event code reported when the next playback starts.
     */
    private int pendingEventCode;

    /**
     * Last playback position reported by the player.
     */
    long playbackPositionMs;

    /**
     * User name is fetched with the profile and then offered to the consumer app.
     */
    private String username;

    /**
     * Progress of the background token request: waitForFreshToken sets the retry value and
     * BackgroundTokenListener replaces it with success or failure.
     */
    private ImageSizes tokenState;

    int queuePositionToRemove;

    private List<TrackInstance> getTrackList() {
        return this.trackList;
    }

    private int getPendingEventCode() {
        return pendingEventCode;
    }

    /**
     * Session id of the current container, or the empty string when there is none; for stations
     * playStation stores the chunk title here.
     */
    final String getSessionId() {

        if(playbackConfig != null) {
            return playbackConfig.getSessionId();
        }
        return "";
    }

    /**
     * Asks each configured time server in turn over NTP and formats its transmit time as UTC with
     * milliseconds; the device clock is used only when every server fails.
     */
    final String getUtcTimestamp() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        String timestamp = null;

        // The loop stops at the first server that gave a timestamp; each failing server can cost
        // up to the 10000 ms socket timeout set in the constructor, plus name resolution.
        for (int index = 0; index < PlaybackCommand.TIME_SERVERS.length && null == timestamp; index++) {
            try {
                InetAddress address = InetAddress.getByName(PlaybackCommand.TIME_SERVERS[index]);
                // The server's transmit timestamp is taken as is, with no correction for network
                // delay.
                long processedTime = httpClient.getTime(address).getMessage().getTransmitTimeStamp().getTime();
                timestamp = df.format(new Date(processedTime));
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        if (null == timestamp) {
            timestamp = df.format(new Date());
        }

        return timestamp;
    }

    /**
     * Issues the background token request whose listener updates tokenState.
     */
    private void requestToken() {

        authManager.getToken(AUTH_SCOPES, new BackgroundTokenListener());
    }

    /**
     * Blocks the calling thread while a new token is fetched: it polls tokenState every 100 ms and
     * gives up after 50 polls, about 5 seconds. It returns nothing, so callers learn the outcome
     * only from accessToken or tokenState.
     */
    final void waitForFreshToken() {

        int retryCounter = 0;

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON Its seems access token is expired... making call for getToken()");
        // Set before requestToken so that a listener answering quickly is not overwritten by this
        // assignment.
        tokenState = ImageSizes.RETRY_FOR_FRESH_TOKEN_ENUM;
        requestToken();

        do {

            try {
                Thread.sleep(100);
                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON waiting for getToken() to return ...retryCounter = " + retryCounter);
                retryCounter++;
            } catch ( final InterruptedException e ) {
                e.printStackTrace();
            }
        } while (tokenState == ImageSizes.RETRY_FOR_FRESH_TOKEN_ENUM && retryCounter < 50);
    }

    /**
     * Called after each successful start, so the ten-attempt limit in shouldRetry applies to a run
     * of consecutive failures.
     */
    final void resetRetryCount() {
        retryCount = 0;
    }

    private void incrementRetryCount() {
        retryCount++;
    }

    /**
     * Stops playback once the retry limit is reached.
     * @return true if another attempt may be made
     */
    private boolean shouldRetry(final Zone zone) {

        // Counts 0 to 9 allow another attempt; at 10 playback is deactivated, which clears the
        // track list, position, container and chunk through resetPlaybackState.
        if (retryCount < 10) {
            return true;
        }

        setPlaybackActive(false, zone);
        return false;
    }

    /**
     * Checks to see if the first track is available.
     * @return true if it exists, false if not
     */
    private boolean hasFirstTrackPointer() {

        // All four pointer checks read chunkDescription, which browse replaces whenever a result
        // carries a chunk, so they describe the most recently browsed chunk.
        return this.chunkDescription != null && this.chunkDescription.getFirstTrackPointer() != null;
    }

    /**
     * Checks to see if the last track is available.
     * @return true if it exists, false if not
     */
    private boolean hasLastTrackPointer() {
        return this.chunkDescription != null && chunkDescription.getLastTrackPointer() != null;
    }

    /**
     * Checks to see if there is a next track available
     * @return true if it exists, false if not
     */
    private boolean hasNextTrackPointer() {
        return this.chunkDescription != null && this.chunkDescription.getNextTrackPointer() != null;
    }

    /**
     * Checks to see if there is a previous track available
     * @return true if it exists, false if not
     */
    private boolean hasPrevTrackPointer() {

        return this.chunkDescription != null && this.chunkDescription.getPrevTrackPointer() != null;
    }

    /**
     * Counts as true when nothing is playing, so with no current track isShuffleOn is just the
     * stored flag.
     */
    boolean hasShuffleTrackPointer() {

        return this.currentTrack == null ||
                this.currentTrack.getShuffleToggledTrackPointer() != null;
    }

    /**
     * Reads under ratingLock so it does not interleave with rateTrack's update; a track without a
     * rating URI is never reported as rated.
     */
    boolean isCurrentTrackThumbedDown() {

        synchronized(ratingLock) {

            return currentTrack != null && currentTrack.getTrackDefinition() != null && currentTrack.getTrackDefinition().getRatingUri() != null && isTrackThumbedDown
                    (currentTrack.getTrackDefinition().getTrackTag());
        }
    }

    /**
     * Same rules as isCurrentTrackThumbedDown, checked against the thumbs-up value.
     */
    boolean isCurrentTrackThumbedUp() {

        synchronized(ratingLock) {

            return currentTrack != null && currentTrack.getTrackDefinition() != null && currentTrack.getTrackDefinition().getRatingUri() != null && isTrackThumbedUp
                    (currentTrack.getTrackDefinition().getTrackTag());
        }
    }

    /**
     * Toggles the shuffle state.
     */
    synchronized void toggleShuffle() {

        // isShuffleOn is false when the current track has no shuffle pointer, so in that case
        // toggling always tries to switch shuffle on.
        boolean shuffleOn = !isShuffleOn();

        setShuffleEnabled(shuffleOn);
        // The flag is set before the queue is rebuilt; updateShuffleQueue sets it back when the
        // shuffled chunk cannot be loaded.
        updateShuffleQueue(shuffleOn);
    }

    /**
     * Cycles the repeat mode.
     */
    synchronized void cycleRepeatMode() {
        // The cycle is OFF, then ALL, then ONE, then OFF again; setRepeatMode ignores every source
        // but track playback, so for stations the cycle leaves the mode unchanged.
        switch (getRepeatMode()) {

            case REPEAT_OFF:
                this.setRepeatMode(RepeatMode.REPEAT_ALL);
                break;

            case REPEAT_ONE:
                this.setRepeatMode(RepeatMode.REPEAT_OFF);
                break;

            case REPEAT_ALL:
                this.setRepeatMode(RepeatMode.REPEAT_ONE);
                // REPEAT_ONE and shuffle are kept apart: entering ONE turns shuffle off here, and
                // setShuffleEnabled moves ONE to ALL when shuffle is turned on.
                if (isShuffleOn()) {
                    toggleShuffle();
                }
                break;

            default:
                break;
        }
    }

    //---------------------------------------------------
    // Singleton design pattern
    //---------------------------------------------------

    private static class InstanceHolder {

        /**
         * Created on first access to the holder class; JVM class initialization makes this lazy
         * and thread-safe without explicit locking.
         */
        private static final AmazonMusicManager INSTANCE = new AmazonMusicManager();
    }

    static synchronized AmazonMusicManager getInstance() {

        return InstanceHolder.INSTANCE;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (deviceManager != null) {
            deviceManager.release();
            deviceManager = null;
        }
    }

    /**
     * Redirect locations followed in the current browse2 chain, used to stop redirect cycles;
     * created in initialize, so browse2 needs initialize to have run.
     */
    private ArrayList<String> redirectUrls;

    /**
     * Default constructor.
     */
    private AmazonMusicManager() {

        // 10000 ms is the socket timeout for each NTP query made by getUtcTimestamp.
        httpClient.setDefaultTimeout(10000);
        try {
            httpClient.open();

        } catch (final SocketException e) {
            // If the socket cannot be opened the error is printed and the instance is still
            // created.
            e.printStackTrace();
        }
    }

    /**
     * Prefers the persisted name and returns the empty string when none was stored; the in-memory
     * field is used only before initialize has created preferences.
     */
    String getUsername() {

        if (preferences != null) {

            return preferences.getString("com.solrovia.playfi.sdk.amazon.username", "");
        }

        return username;
    }

    /**
     * Asks the native bridge to validate the cached token; no token, or a native exception, counts
     * as invalid.
     */
    boolean isAccessTokenValid() {

        if(accessToken != null) {
            try {
                return validateAccessToken(accessToken);
            } catch (final AmazonException ae) {
                return false;
            }
        }

        return false;
    }

    boolean isInitialized() {
        return this.initialized;
    }

    void setInitialized(boolean bis) {

        this.initialized = bis;
    }

    /**
     * Checks whether the login status has been saved.
     * @return true if previously authenticated, false if not.
     */
    boolean isLoginStatusSaved() {

        // The flag is written by saveAccessToken: true when a token is stored, false when it is
        // cleared.
        if (appContext != null) {

            return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("com.solrovia.playfi.sdk.amazon.login_status", false);
        }

        return false;
    }

    /**
     * Without a saved login status the native session decides whether the user is logged in.
     */
    boolean isLoggedIn() {

        // && binds before ?:, so the native session is asked only when a context exists and the
        // saved flag is false; a saved true flag and a missing context both give true.
        return appContext != null && !PreferenceManager.getDefaultSharedPreferences(appContext)
                .getBoolean("com.solrovia.playfi.sdk.amazon.login_status", false) ? nativeBridge.isLoggedIn() : true;
    }

    /**
     * Stops whatever plays on the active zone, whether or not it is Amazon content.
     */
    void resetPlayer() {

        PlayerManager playerManager = PlayerManager.getInstance();

        if (playerManager != null) {
            playerManager.stop(getActiveZone());
        }
    }

    /**
     * Position reported by the player for the active zone, or 0 when there is no player manager.
     */
    long getPlayerPosition() {

        PlayerManager playerManager = PlayerManager.getInstance();

        return playerManager != null ? playerManager.getPosition(getActiveZone()) : 0L;
    }

    /**
     * Logging out will cancel any playback and clear the session.
     */
    void logout() {

        // Runs under the playback lock so logout cannot interleave with track navigation or a
        // playback start.
        synchronized (lock) {

            // The stop report is started before the token and quality are cleared.
            cleanupPlayback();

            clearAccessToken();

            clearStreamingQuality();

            // The authorization manager takes LogoutListener for the result of clearing its state.
            authManager.clearAuthorizationState(new LogoutListener(this));

            Logger.info("sdk.amazon", "AMAZON : logout AmazonGeneralErrorManagerSingleton : resetGeneralError");

            AmazonErrorManager.getInstance().resetGeneralError();

            for (DeviceEntry entry : deviceManager.getEntries()) {
                deviceManager.removeEntry(entry);
            }

            Zone zone = getActiveZone();

            PlayerManager.getInstance().sendEvent(zone, 9932692, new Object[0]);

            // clear the access token and the saved login status
            saveAccessToken((String)null);

            // Writes the config selection chosen with setConfigType again, when there is one.
            if (configType != null) {
                saveConfigSelection(configType, configUrl);
            }

            // The native logout comes last, after local state and preferences are cleared.
            nativeBridge.logout();
        }
    }

    /**
     * Persists the selected endpoint URL and a type name that getConfigType maps back. A
     * user-entered endpoint stores the given URL; other types look up their URL in the native
     * config table, and nothing is stored when that table is missing. Returns the URL or null.
     */
    private String saveConfigSelection(final PlaybackCommand.ConfigType cType, String cUrl) {

        SharedPreferences.Editor editor = preferences.edit();

        HashMap<PlaybackCommand.ConfigType, String> urlSettings;
        String configUrl;
        // Default name for types without a case below, such as PRODUCTION; getConfigType reads
        // this name back as PRODUCTION.
        String configType = "amazon_browse";

        if(cType == PlaybackCommand.ConfigType.USER_ENTERED_ENDPOINT){

            configUrl = cUrl;
            configType = "amazon_user_entered_endpoint";
            editor.putString("amazon_selected_config_url", configUrl);
            editor.putString("amazon_config_type", "amazon_user_entered_endpoint");
            editor.apply();

        } else {

            urlSettings = nativeBridge.getConfigUrls();

            if (urlSettings != null) {

                // A type missing from the table yields a null URL.
                configUrl = urlSettings.get(cType);

                editor.putString("amazon_selected_config_url", configUrl);

                switch(cType){

                    case SANDBOX_PRODUCTION:
                        configType = "amazon_sandbox_production"; break;
                    case SANDBOX_EDGE_CASE:
                        configType = "amazon_sandbox_edgecase"; break;
                    default:
                        break;
                }

                editor.putString("amazon_config_type", configType);
                editor.apply();

            } else {
                configUrl = null;
            }
        }

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! SAVED  SelectedConfigUrl " + configUrl );

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! SAVED  SelectedConfigType " + configType );

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! SAVED  getSelectedConfigurationUrl " + getAmazonEndpoint() );

        return configUrl;
    }

    /**
     * Repeat mode only changes for track playback.
     * @param mode repeat mode
     */
    synchronized void setRepeatMode(final RepeatMode mode) {

        // Ignored unless the current source is track playback, so stations keep whatever mode they
        // had.
        if (audioSource == PlaybackSource.AMAZON_TRACK) {

            repeatMode = mode;

            // PlayerManager is notified only while something plays or is paused on the zone held
            // in the zone field.
            if (PlayerManager.getInstance().isPlaying(this.zone) || PlayerManager.getInstance().isPaused(this.zone)) {

                PlayerManager.getInstance().dispatch(391807,
                        new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getActiveZone()});
            }

            // The player's own repeat setting always follows the stored mode.
            PlayerManager.getInstance().setRepeatMode(PlaybackSource.AMAZON_TRACK, repeatMode);
        }
    }

    /**
     * Get current state of the shuffle.
     * @return shuffle state
     */
    boolean isShuffleOn() {

        return hasShuffleTrackPointer() && shuffleEnabled;
    }

    /**
     * Send playback event to the backend.
     * @param eventCollector the associated event collector
     */
    void sendPlaybackEvent (final String eventCollector) {

        // The track's browse path and its event collector are put in front of the given collector:
        // path p, collector c and argument x give pcx. Without a current track only the argument
        // is sent.
        final TrackInstance track = getNowPlayingTrack();

        String entireEventCollector = eventCollector;

        if (track != null) {

            entireEventCollector = track.getTrackDefinition().getPath() + track.getPlaybackEventCollector() + eventCollector;
        }

        nativeBridge.reportPlaybackEvent(entireEventCollector);
    }

    /**
     * Re-initializes the native SDK with the endpoint and the streaming quality.
     */
    void reinitialize() {
        // Any failure becomes an unchecked RuntimeException.
        try {
            nativeBridge.initialize(getAmazonEndpoint(), getStreamingQuality().ordinal());
        } catch (Exception e) {
            throw new RuntimeException("Failed to Re-initialize Amazon Music SDK");
        }
    }

    @Override
    protected Context getContext() {
        return appContext;
    }

    int getPlaybackPosition() { return this.queuePosition; }

    /**
     * Cached items for a browse path, or null before the device manager exists.
     */
    List<CachedItem> getCachedItems(String brPath) {

        if (deviceManager != null) {

            return deviceManager.getCachedItems(brPath);
        }

        return null;
    }

    Playable getPlayable2() {
        return nowPlayable;
    }

    public ContainerInfo2 getPlaybackConfig() {
        return playbackConfig;
    }

    /**
     * Maps the stored type name back: the three known names match ignoring case, and a missing or
     * other name, including the default written for PRODUCTION, gives PRODUCTION. preferences must
     * exist.
     */
    PlaybackCommand.ConfigType getConfigType() {

        PlaybackCommand.ConfigType configType;
        final String configUrl =  preferences.getString("amazon_config_type", null);

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! getSelectedConfigType  ConfigUrl " + configUrl);

        if (configUrl != null && configUrl.equalsIgnoreCase("amazon_sandbox_production")) {

            configType = PlaybackCommand.ConfigType.SANDBOX_PRODUCTION;

        } else if (configUrl != null && configUrl.equalsIgnoreCase("amazon_sandbox_edgecase")) {

            configType = PlaybackCommand.ConfigType.SANDBOX_EDGE_CASE;


        } else if (configUrl != null && configUrl.equalsIgnoreCase("amazon_user_entered_endpoint")) {

            configType = PlaybackCommand.ConfigType.USER_ENTERED_ENDPOINT;

        } else {

            configType = PlaybackCommand.ConfigType.PRODUCTION;
        }

        return configType;
    }

    /**
     * Falls back to the controller's default zone when none is set; setRepeatMode and
     * setStreamingQuality read the zone field directly and see null until setActiveZone has run.
     */
    Zone getActiveZone() {

        if (zone == null) {

            return PlayFiController.getInstance().getDefaultZone();
        }
        return zone;
    }

    final void setActiveZone(final Zone zone) {

        this.zone = zone;
    }

    String getContainerId() {

        if(playbackConfig != null) {
            return playbackConfig.getContainerId();
        }
        return "";
    }

    StreamingQualityEnum getStreamingQuality() {
        // Read the quality from the preference store when a context exists, else fall back to HD.
        if (streamingQuality == null && appContext != null) {
            // The result is cached in streamingQuality. The store holds the enum ordinal as text
            // and defaults to STANDARD's ordinal when unset, so reordering the enum changes what
            // stored values mean.
            streamingQuality = StreamingQualityEnum.fromValue(Integer.valueOf(PreferenceStore.getInstance(appContext).getString
                    ("amazon_streaming_quality", String.valueOf(StreamingQualityEnum.STANDARD.ordinal
                            ()))));
        } else if (streamingQuality == null) {

            streamingQuality = StreamingQualityEnum.HD;
        }

        return streamingQuality;
    }

    /**
     * True only when the playing track's tag equals the given one, ignoring case, and its rating
     * text equals the thumbs-up value; tag and rating must be non-null once a definition exists.
     */
    boolean isTrackThumbedUp(String path) {

        return (getNowPlayingTrack() != null && getNowPlayingTrack().getTrackDefinition() != null &&
                getNowPlayingTrack().getTrackDefinition().getTrackTag().equalsIgnoreCase(path) &&
                getNowPlayingTrack().getTrackDefinition().getThumbRating().equalsIgnoreCase(ThumbRating.THUMBS_UP.getValue()));
    }

    /**
     * Mirror of isTrackThumbedUp for the thumbs-down value.
     */
    boolean isTrackThumbedDown(String path) {

        return (getNowPlayingTrack() != null && getNowPlayingTrack().getTrackDefinition() != null &&
                getNowPlayingTrack().getTrackDefinition().getTrackTag().equalsIgnoreCase(path) &&
                getNowPlayingTrack().getTrackDefinition().getThumbRating().equalsIgnoreCase(ThumbRating.THUMBS_DOWN.getValue()));
    }

    /**
     * Turning shuffle on while REPEAT_ONE is set moves repeat to ALL first; turning it off leaves
     * repeat alone. The player is told the new flag each time.
     */
    void setShuffleEnabled(final boolean bis) {

        if (bis && getRepeatMode() == RepeatMode.REPEAT_ONE) {
            setRepeatMode(RepeatMode.REPEAT_ALL);
        }
        shuffleEnabled = bis;
        PlayerManager.getInstance().setShuffle(PlaybackSource.AMAZON_TRACK, shuffleEnabled);
    }

    /**
     * Sends the joined device address string to the native layer; native failures surface as
     * AmazonException.
     */
    boolean setMacAddress(String name) throws AmazonException {

        Logger.debug("sdk.amazon", " AMAZON Set Mac Addr = " +  name);

        return nativeBridge.setMacAddress(name);
    }

    /**
     * Sends the current session info to the given zone as a PlayerManager event.
     */
    protected void sendZoneEvent(final Zone zone) {

        PlayerManager.getInstance().sendEvent(zone, 391748, new Object[]{SessionUtil.getSessionInfo()});
    }

    /**
     * Uses only the language part of the default locale, such as en from en_US.
     */
    private boolean applyAcceptLanguage() throws AmazonException {

        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  setAcceptLanguage : " + lang);

        return nativeBridge.setAcceptLanguage(lang);
    }

    /*
    * FE is used for Japanese locales, AUTO (with NA in place of a stored AUTO region) for all others.
    */
    private void applyRegion() {

        // Only the exact strings ja and ja_JP, ignoring case, select FE; every other locale takes
        // the else branch.
        String country = Locale.getDefault().toString();

        Logger.debug("sdk.amazon", "AMAZON : country : "
                + country + " AuthorizationManager Region " + " was : "
                + com.amazon.identity.auth.device.api.authorization.AuthorizationManager.getRegion(appContext));

        if (country.equalsIgnoreCase("ja") || country.equalsIgnoreCase("ja_JP")) {

            Logger.debug("sdk.amazon", "AMAZON : setRegion : FE ");

            com.amazon.identity.auth.device.api.authorization.AuthorizationManager.setRegion(appContext,
                    com.amazon.identity.auth.device.api.authorization.Region.FE);

        } else {

            if (com.amazon.identity.auth.device.api.authorization.AuthorizationManager.getRegion(appContext) == com.amazon.identity.auth.device.api.authorization.Region.AUTO) {

                com.amazon.identity.auth.device.api.authorization.AuthorizationManager.setRegion(appContext, com.amazon.identity.auth.device.api.authorization.Region.NA);
            }

            Logger.debug("sdk.amazon", "AMAZON : setRegion : AUTO ");

            com.amazon.identity.auth.device.api.authorization.AuthorizationManager.setRegion(appContext,
                    com.amazon.identity.auth.device.api.authorization.Region.AUTO);
        }
    }

    // Joins the MAC addresses of all devices in the active zone with hyphens.
    private void updateDeviceList() {

        // Does nothing when the zone has no primary device, so the native side keeps its previous
        // list.
        final PlayFiDevice2 primaryDevice = PlayFiController.getInstance().getZoneDevice(getActiveZone());

        if (primaryDevice != null) {

            String deviceName = primaryDevice.getMacAddress();

            Logger.debug("sdk.amazon", " AMAZON Primary Device = " + deviceName);

            final List<PlayFiDevice2> subDevices = PlayFiController.getInstance().getDevicesInZone
                    (getActiveZone());

            if (subDevices != null && subDevices.size() > 0) {
                for (PlayFiDevice2 subDevice : subDevices) {

                    if (!subDevice.getMacAddress().equalsIgnoreCase(primaryDevice.getMacAddress()) &&
                            PlayFiController.getInstance().hasDeviceInZone(subDevice, getActiveZone())) {

                        // Example: primary AA with members AA, BB and CC gives AA-BB-CC; members
                        // matching the primary address, ignoring case, or not confirmed in the
                        // zone are left out.
                        deviceName = deviceName + "-" + subDevice.getMacAddress();
                    }
                }
            }

            try {
                // A native failure is printed and otherwise ignored.
                setMacAddress(deviceName);

            } catch (final AmazonException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStateChanged(final ControllerEvent event, final String udn, final Zone eventZone) {

        // Only the active zone is handled
        if (eventZone == getActiveZone()) {

            // The zone is compared by reference, so only the same Zone object as getActiveZone
            // passes. Pairing, link and unlink results, takeover, lost communication and power-off
            // can change the zone's members, so the address list is rebuilt; other events are
            // ignored.
            switch (event) {

                case STATE_PAIRED:
                case LINK_ATTEMPT_COMPLETE:
                case LINKED_DEVICE_TAKE_OVER:
                case UNLINK_ATTEMPT_COMPLETE:
                case COMMUNICATION_LOST:
                case POWER_OFF:

                    Logger.debug("sdk.amazon", " AMAZON stateChanged = " + event);
                    updateDeviceList();

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets the streaming quality.
     * <p>Note: The track playing on the active zone is restarted with the new quality.</p>
     *
     * @param quality the new streaming quality.
     */
    void setStreamingQuality( final StreamingQualityEnum quality) {

        // Save streaming quality in preference store.
        PreferenceStore.getInstance(appContext).putString("amazon_streaming_quality",
                String.valueOf(quality.ordinal()));

        // Update quality in native code.
        nativeBridge.setStreamingQuality(quality.ordinal());

        // The quality is stored as its ordinal text and sent to the native layer before being
        // cached, so getStreamingQuality returns it without reading the store.
        streamingQuality = quality;

        // The restart check reads the zone field, so nothing restarts before a playback has set
        // it.
        final PlaybackSource source = PlayerManager.getInstance().getAudioSource(this.zone);

        // Restart the current track with the new quality.
        if (this.zone != null && PlayerManager.getInstance().isPlaying(this.zone) &&
                (source == PlaybackSource.AMAZON_TRACK || source == PlaybackSource.AMAZON_RADIO)) {

            // goToSameTrack sees the new quality through needsQualityRefresh and browses the
            // track's chunk again before restarting it.
            goToSameTrack(this.audioSource, this.zone);
        }
    }

    /**
     * Initialize.
     */
    void initialize(final Context context) throws AmazonException {

        // Every call reports the entry and sends a zone event, but only the first call with a
        // context while appContext is null builds the authorization manager, region, preferences,
        // native setup, alert registration, native listener, device manager and redirect list.
        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - reporting amazon entry ");
        // The entry report carries the package name, or null without a context, and the default
        // zone's volume limit as text.
        PlayFiController.getInstance().setStringPropertiesShort("Amazon", "entry", context != null ? context.getPackageName() : null, String.valueOf(PlayFiController.getInstance()
                .getZoneVolumeLimit(PlayFiController.getInstance().getDefaultZone())));

        sendZoneEvent(PlayFiController.getInstance().getDefaultZone());

        if(appContext == null &&
                context != null) {

            appContext = context;

            // Created before applyRegion, which needs the context, and before any sign-in method,
            // all of which use authManager.
            authManager = new com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager(appContext, Bundle.EMPTY);

            applyRegion();

            if(preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            }

            // appContext is already set here, so getStreamingQuality reads the stored quality
            // instead of falling back to HD.
            nativeBridge.initialize(getAmazonEndpoint(), getStreamingQuality().ordinal());

            PlayFiController.getInstance().setAlertOptions(this);

            nativeBridge.setListener(new ProfileRefreshListener(this));

            // The device manager survives clearSession, so it is created and loaded only once.
            if (deviceManager == null) {
                deviceManager = new DeviceManager(appContext);
                deviceManager.load();
            }

            redirectUrls = new ArrayList<>();
        }
        // Runs even when setup was skipped; a native failure propagates as AmazonException.
        applyAcceptLanguage();
    }

    /**
     * Sends the rating with the playback position and UTC time for the track's rating path, then
     * copies the new rating onto the playing track and the play queue entry; a response asking to
     * skip advances as a user request.
     */
    TrackRatingResponse rateTrack(final ThumbRating rating, final TrackInstance track) {

        synchronized(ratingLock) {

            // The last reported position is multiplied by 1000 and sent as text; 2500 gives
            // 2500000.
            final long expiryMs = playbackPositionMs * 1000;

            final String amazonRatingPath = track.getTrackDefinition().getPath() + track.getTrackDefinition().getRatingUri();

            Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON PATH FOR RATING = " + amazonRatingPath);

            // getUtcTimestamp may wait on the time servers, and ratingLock is held meanwhile.
            final TrackRatingResponse trackRatingResponse = nativeBridge.rateTrack(rating.ordinal(),  "" + expiryMs, getUtcTimestamp(), amazonRatingPath);

            if (trackRatingResponse != null) {

                Logger.debug("", " AMAZON trackRatingResponse = " + trackRatingResponse.getShouldSkip());

                // Compared by track tag; currentTrack must be set at this point.
                if (track.getTrackDefinition().getTrackTag().equals(currentTrack.getTrackDefinition()
                        .getTrackTag())) {

                    getNowPlayingTrack().getTrackDefinition().setThumbRating(rating.getValue());
                }

                // update the rating of the same track in the play queue
                if (playQueue != null && playQueue.contains(track)) {
                    // contains and indexOf use TrackInstance equality, so only an equal instance
                    // in the queue is updated.
                    playQueue.get(playQueue.indexOf(track)).getTrackDefinition().setThumbRating(rating.getValue());
                }

                if (trackRatingResponse.getShouldSkip()) {

                    // Passes true as the user-request flag, so REPEAT_ONE still moves on and, for
                    // track playback, the stop is reported as a user advance.
                    goToNextTrack(this.audioSource, true, getActiveZone());
                }
            }

            return trackRatingResponse;
        }
    }


    /**
     * Starts the track.
     * @param ti the track instance
     * @param containerName the container name
     * @param containerId the container id
     * @param audioSource the playback source
     * @param zone the zone to play on
     * @return the playback error
     */
    PlayerError startTrack(final TrackInstance ti, final String containerName, final String containerId, final
    PlaybackSource audioSource, Zone zone) {

        // Without a track or a definition nothing is sent and INVALID_URL is returned.
        if (ti != null &&
                ti.getTrackDefinition() != null) {

            final TrackDefinition trackDefinition = ti.getTrackDefinition();
            // Registers for player state before play is requested.
            setPlaybackActive(true, zone);

            final String streamUrl = trackDefinition.getAudioUri();
            final String title = trackDefinition.getTitle();

            // Remembered so getPresetStreamType can answer for this exact URL.
            presetPair = androidx.core.util.Pair.create(streamUrl, trackDefinition.getAudioContentType());

            final ImageInfo songImageInfo = trackDefinition.getImageInfo();

            // The image falls back from the image info URI to the plain image URL, then to the
            // empty string.
            String imageUrl = "";

            if (songImageInfo != null) {

                imageUrl = songImageInfo.getUri();

            } else if (trackDefinition.getImageUrl() != null) {

                imageUrl = trackDefinition.getImageUrl();
            }

            final String artistName = trackDefinition.getArtistName();
            final String albumName = trackDefinition.getAlbumName();

            // The user name travels with the play request as part of the track metadata.
            final PlayerError checkType = PlayerManager.getInstance().play(streamUrl, containerName, containerId,
                    getUsername(), title, artistName, albumName, imageUrl, audioSource, getPresetExtra(audioSource, ti, containerId), zone);

            if (checkType != PlayerError.NO_ERROR) {
                // A failed start also clears any pending buffer-underrun report.
                bufferUnderrunReported = false;
                return checkType;
            }

            // Only a successful start resets the retry counter used by shouldRetry.
            resetRetryCount();

            return PlayerError.NO_ERROR;
        }

        return PlayerError.INVALID_URL;
    }

    // Builds the JSON extra passed to the player with the browse, event and rating data of the track.
    private String getPresetExtra(PlaybackSource audioSource, TrackInstance ti, String containerId) {

        String presetExtra = null;

            // Only the two Amazon sources get an extra; other sources, a missing track or
            // definition, and a JSON failure all return null.
            if (audioSource == PlaybackSource.AMAZON_RADIO || audioSource == PlaybackSource.AMAZON_TRACK) {

                try {

                    if (ti != null && ti.getTrackDefinition() != null) {

                        final TrackDefinition trackDefinition = ti.getTrackDefinition();
                        JSONObject browseForRateObj = new JSONObject();

                        // browseURI is the container id when it is non-blank, otherwise the
                        // track's browse path.
                        browseForRateObj.put("browseURI", !org.apache.commons.lang3.StringUtils.isNotBlank(containerId) ? trackDefinition.getPath() : containerId);
                        browseForRateObj.put("label", trackDefinition.getLabel());
                        browseForRateObj.put("playbackEventCollector", ti.getPlaybackEventCollector());

                        // ratingURI is added only for rateable tracks, as the track path followed
                        // by the rating URI, the same string rateTrack builds.
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(trackDefinition.getRatingUri()))
                            browseForRateObj.put("ratingURI", trackDefinition.getPath() + trackDefinition.getRatingUri());
                        presetExtra = browseForRateObj.toString();
                    }

                    Logger.debug("AMAZON_PRESET: preset extra: ", presetExtra);

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

        return presetExtra;
    }

    /**
     * Stream type of the given URL if it is the URL of the last started track.
     */
    CheckResult getPresetStreamType(String url) {

        // UNKNOWN unless the URL equals the last started track's URL exactly and a content type
        // was recorded for it.
        CheckResult streamType = CheckResult.UNKNOWN;

        if (presetPair != null) {

            Logger.debug("sdk.amazon", " Preset : Pair_Value = " + presetPair.first + " URL = " + url + "  Pair_Second = " + presetPair.second);

            String presetUrl = presetPair.first;

            if (presetUrl != null && presetUrl.equals(url)) {

                String contentType = presetPair.second;

                if (contentType != null) {
                    return getStreamType(contentType);
                }
            }
        }

        return streamType;
    }

    /**
     * The two HLS playlist MIME types give HLS, the DASH manifest type gives DASH, and any other
     * type gives UNKNOWN; the comparison is exact and case-sensitive.
     */
    private CheckResult getStreamType(String contentType) {

        if (!contentType.equals("application/x-mpegurl") && !contentType.equals("application/vnd.apple.mpegurl")) {

            if (contentType.equals("application/dash+xml")) {
                return CheckResult.DASH;
            }
            return CheckResult.UNKNOWN;
        }

        return CheckResult.HLS;
    }

    /**
     * Registers for progress and playback events; playNextTrack, playTracks and playStation call
     * it and registerTrackListener before each start.
     */
    private void registerPlaybackListener(Zone zone) {

        PlayerManager.getInstance().addPlayerListener(this, zone);

    }
    /**
     * Registers for media errors, which errorOccurred handles.
     */
    private void registerTrackListener(Zone zone) {

        PlayerManager.getInstance().registerErrorListener(this, zone);
    }

    /**
     * Performs a browse of the given path and keeps the returned track chunk description.
     *
     * @param pathString browse path
     * @return {@link BrowseSuperSet} object
     * @throws AmazonException when the browse fails
     */
    private BrowseSuperSet browse(final String pathString, final String loc, final boolean isShuffleChunkAdded) throws AmazonException {

        // browse2 with no next-track path. The chunk description is replaced only when the result
        // has one, so a failed browse leaves the pointer checks on the previous chunk.
        BrowseSuperSet browseSuperSet = browse2(pathString, loc, isShuffleChunkAdded, "");

        if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null) {

            chunkDescription = browseSuperSet.getTrackChunkDesc();
        }

        return browseSuperSet;
    }

    /**
     * Browses one path through the native bridge, follows redirects by recursion, hands server
     * errors to the error manager and stamps the browse path and label onto the returned tracks
     * and items. The result is returned even when it carries an error.
     */
    BrowseSuperSet browse2(final String pathString, final String loc, final boolean isShuffleChunkAdded, String nextTrackPath) throws AmazonException {

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  browse() called with: pathStr = [" + pathString + "], titleStr = [" +
                loc + "], isShuffleChunkAdded = [" + isShuffleChunkAdded + "], nextTrackPath = [" + nextTrackPath + "]");

        BrowseSuperSet browseSuperSet = nativeBridge.browse(pathString, loc, nextTrackPath);

        // first handle redirection
        if (browseSuperSet != null && browseSuperSet.getRedirectionDetails() != null) {

            Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON browse failed with redirection response code = "
                    + browseSuperSet.getRedirectionDetails().getResponseCode()
                    + "  Location = " + browseSuperSet.getRedirectionDetails().getRedirectionLocation());

            // The redirect location is appended to the requested path rather than used alone: path
            // a/ with location b gives a/b for the next browse.
            String redirectedPath = pathString + browseSuperSet.getRedirectionDetails().getRedirectionLocation();

            if (browseSuperSet.getRedirectionDetails().getRedirectionLocation() != null) {

                boolean isRedirectedUrlAlreadyExits = false;

                // Each location followed in this chain is remembered; meeting one again clears the
                // list and returns the redirect result itself, still carrying its redirection
                // details.
                if (redirectUrls.size() > 0) {

                    for (String url : redirectUrls) {

                        if (url != null && url.equals(browseSuperSet.getRedirectionDetails().getRedirectionLocation())) {

                            isRedirectedUrlAlreadyExits = true;
                            break;
                        }
                    }
                }

                if (isRedirectedUrlAlreadyExits) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON Redirected URI already exits,,, break the cyclic redirection and return");
                    redirectUrls.clear();
                    return browseSuperSet;
                }

                redirectUrls.add(browseSuperSet.getRedirectionDetails().getRedirectionLocation());

            } else {

                redirectUrls.clear();
            }

            // The recursion follows each distinct location once, so the cycle check is what bounds
            // its depth.
            return browse2(redirectedPath, loc, isShuffleChunkAdded, nextTrackPath);
        }

        // Cleared once a browse is not a redirect, so the next chain starts fresh.
        redirectUrls.clear();

        // An error counts only when its brief or its error text is non-empty.
        if (browseSuperSet != null && browseSuperSet.getServerError() != null
                && (browseSuperSet.getServerError().getBrief().length() > 0 ||
                browseSuperSet.getServerError().getErrorString().length() > 0)) {

            Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  browse() FAILED " +
                    "ERROR CODE = " + browseSuperSet.getServerError().getErrorCode() + "ERROR MESSAGE =" +
                    browseSuperSet.getServerError().getErrorString());

            // the cache is cleared on server errors.
            nativeBridge.clearCache();
            final Error browseError = browseSuperSet.getServerError();

            // An error on the empty root path is marked with setShouldLogout before it is handed
            // to the error manager.
            if (TextUtils.isEmpty(pathString)) {

                browseError.setShouldLogout();
            }

            AmazonErrorManager.getInstance().handleError(browseError, getActiveZone());
        }

        //update the browse path if BaseUrl has not changed.
        if (browseSuperSet != null && !browseSuperSet.getIsBaseUrlChanged()) {

            // Every track in the chunk gets the requested path and the label passed as loc; later
            // navigation builds neighbouring chunk paths from this stored path.
            if (browseSuperSet.getTrackChunkDesc() != null &&
                    browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                    browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON setPATH = " + pathString);

                // set the path in track definition as well.
                for (TrackInstance trackInstance: browseSuperSet.getTrackChunkDesc().getTrackInstances()
                        .getInstanceList()) {

                    if (trackInstance.getTrackDefinition() != null) {

                        trackInstance.getTrackDefinition().setPath(pathString);
                        trackInstance.getTrackDefinition().setLabel(loc);
                    }
                }
            }

            // The node's own summary and its playable get the path, then propagateBrowsePath
            // handles every listed item.
            if (browseSuperSet.getNodeDescription() != null) {

                if (browseSuperSet.getNodeDescription().getSelfSummary() != null) {

                    browseSuperSet.getNodeDescription().getSelfSummary().setBrowsePath(pathString);

                    if (browseSuperSet.getNodeDescription().getSelfSummary().getPlayable() != null) {

                        browseSuperSet.getNodeDescription().getSelfSummary().getPlayable().setBrowsePath(pathString);
                    }
                }

                propagateBrowsePath(browseSuperSet.getNodeDescription(), pathString, loc);
            }
        }

        return browseSuperSet;
    }

    /**
     * Splits a chunk into its path and, after '#', its label.
     */
    String extractChunkPath(String chunk, AtomicReference<String> keywords) {

        // Examples: a#b returns a and sets keywords to b; #b returns the empty string and sets b;
        // a# returns a and leaves keywords unset, because split drops trailing empty parts; a
        // chunk without # is returned unchanged; a null or empty chunk returns null.
        if (!TextUtils.isEmpty(chunk)) {

            if (chunk.contains("#")) {

                // Only the first two parts are used, so a#b#c keeps b and drops c.
                String[] chunkSegments = chunk.split("#");

                String chunkPath = chunkSegments[0];
                if (chunkSegments.length > 1) {

                    keywords.set(chunkSegments[1]);
                }
                chunk = chunkPath;
            }

        } else {

            chunk = null;
        }

        return chunk;
    }

    private void setNowPlayable(final Playable playable) {
        this.nowPlayable = playable;
    }

    /**
     * Recursively sets the browsePath (+ titleLabel) for the entire navigation node.
     *
     * @param navigationNodeDescription the navigation node description from a BrowseSuperSet object
     * @param browsePath the browse path
     * @param titleLabel the title label
     */
    private void propagateBrowsePath(final NavigationNodeDescription navigationNodeDescription,
                                     final String browsePath,
                                     final String titleLabel) {

        // Items without a playable or a node summary are skipped; nested node descriptions are
        // visited depth-first, so a whole tree gets one path and label.
        if (navigationNodeDescription.getItems() != null &&
                navigationNodeDescription.getItems().getItemsList() != null) {

            for (final ItemDescription itemDescription : navigationNodeDescription.getItems()
                    .getItemsList()) {

                if (itemDescription.getPlayable() != null) {

                    itemDescription.getPlayable().setBrowsePath(browsePath);

                    if (itemDescription.getPlayable().getTrackDefinition() != null) {

                        itemDescription.getPlayable().getTrackDefinition().setPath(browsePath);
                        itemDescription.getPlayable().getTrackDefinition().setLabel(titleLabel);
                    }
                }

                if (itemDescription.getNavigationNodeSummary() != null) {

                    itemDescription.getNavigationNodeSummary().setBrowsePath(browsePath);

                    if (itemDescription.getNavigationNodeSummary().getPlayable() != null) {

                        itemDescription.getNavigationNodeSummary().getPlayable().setBrowsePath(browsePath);

                        if (itemDescription.getNavigationNodeSummary().getPlayable()
                                .getTrackDefinition() != null) {

                            itemDescription.getNavigationNodeSummary().getPlayable().getTrackDefinition().setPath
                                    (browsePath);
                            itemDescription.getNavigationNodeSummary().getPlayable().getTrackDefinition()
                                    .setLabel(titleLabel);
                        }
                    }
                    if (itemDescription.getNavigationNodeSummary()
                            .getNavigationNodeDescription() != null) {

                        propagateBrowsePath(itemDescription.getNavigationNodeSummary()
                                        .getNavigationNodeDescription(),
                                browsePath, titleLabel);
                    }
                }
            }
        }
    }

    /**
     * Each report runs PlaybackEventTask on a new thread, so the caller never waits and nothing
     * here orders reports made back to back; an empty or null collector sends nothing.
     */
    void reportPlaybackEvent(final int eventType, final int groupType, final String eventCollector,
    boolean isStopTask, long playbackPosition) {

        if (org.apache.commons.lang3.StringUtils.isEmpty(eventCollector)) {

            return;
        }

        Thread thread = new Thread(new PlaybackEventTask(this, eventType, groupType, eventCollector, isStopTask, playbackPosition));
        thread.start();
    }

    TrackInstance getNowPlayingTrack() {

        return this.currentTrack;
    }

    /**
     * Fetches presets on a background thread through PresetFetchTask; nothing happens before the
     * device manager exists.
     */
    void setPlayerUrl(String url, String name) {

        if (deviceManager != null) {
            new Thread(new PresetFetchTask(this, url, name)).start();
        }
    }

    /**
     * Synchronous counterpart that hands the URL straight to the device manager.
     */
    void setPlayerUrl2(String url) {

        if (deviceManager != null) {
            deviceManager.setPlayerUrl(url);
        }
    }

    /**
     * Whether moving to the previous track is possible.
     */
    PlaybackAction getNavigationAction(final PlaybackSource source) {

        // Stations may go back only when the chunk has a previous pointer. Tracks are blocked only
        // at position 0 with repeat all off and no previous pointer; position 3, or position 0
        // under repeat all, stays enabled. Other sources are always enabled.
        if (source == PlaybackSource.AMAZON_RADIO) {

            return hasPrevTrackPointer() ? PlaybackPolicy.ENABLED : PlaybackPolicy.DISABLED;

        } else if (source == PlaybackSource.AMAZON_TRACK && getPlaybackPosition() == 0
                && getRepeatMode() != RepeatMode.REPEAT_ALL && !hasPrevTrackPointer()) {

            return PlaybackPolicy.DISABLED;
        }

        return PlaybackPolicy.ENABLED;
    }

    /**
     * Whether moving to the next track is possible.
     */
    PlaybackAction getQueueState(final PlaybackSource source, final boolean isUserRequest) {

        // END_OF_QUEUE only for a user request during track playback when the playing track
        // matches the list's last entry by tag and title, ignoring case, repeat all is off and the
        // chunk has no next pointer; automatic advances are always enabled.
        boolean shouldAdvance = true;

        if (source == PlaybackSource.AMAZON_TRACK) {

            final TrackInstance ti = getNowPlayingTrack();
            final List<TrackInstance> tiList = this.getTrackList();

            if (ti != null && ti.getTrackDefinition() != null && tiList != null &&
                    tiList.get(tiList.size() - 1).getTrackDefinition() != null &&
                    ti.getTrackDefinition().getTrackTag().equalsIgnoreCase(tiList.get(tiList.size() - 1)
                            .getTrackDefinition().getTrackTag()) &&

                    ti.getTrackDefinition().getTitle() != null &&
                    tiList.get(tiList.size() - 1).getTrackDefinition().getTitle() != null &&
                    ti.getTrackDefinition().getTitle().equalsIgnoreCase(tiList.get(tiList.size() - 1)
                            .getTrackDefinition().getTitle())) {

                if (getRepeatMode() != RepeatMode.REPEAT_ALL && !hasNextTrackPointer() && isUserRequest) {

                    shouldAdvance = false;

                } else {

                    shouldAdvance = true;
                }
            }
        }

        return shouldAdvance ? PlaybackPolicy.ENABLED : PlaybackPolicy.END_OF_QUEUE;
    }

    void reportUserInactive(final boolean isStop) {

        //User made no commands(pause/play/jump), notify backend.
        if (isStop) {

            final Zone zone = getActiveZone();

            // && binds before ||, so the report is skipped when the zone is neither playing nor
            // paused, when its source is not an Amazon source, or when no track is current;
            // otherwise a stop with the user-inactive group is sent at the last position.
            if (!PlayerManager.getInstance().isPlaying(zone) && !PlayerManager.getInstance().isPaused(zone)
                    || PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_TRACK
                    && PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_RADIO
                    || getNowPlayingTrack() == null) {

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
            } else {

                reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.USER_INACTIVE.getValue(), getNowPlayingTrack().getPlaybackEventCollector(), false,
                        this.playbackPositionMs);
            }
        }
    }

    /**
     * Keeps the choice in memory, for logout to persist again, and saves it now.
     */
    void setConfigType(final PlaybackCommand.ConfigType cType, final String cUrl) {

        configType = cType;
        configUrl = cUrl;

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - !!!!!!!!!!!!!!!!!!!!!!!!!! Selected ConfigType " + configType );

        saveConfigSelection(cType, cUrl);
    }



    PlaybackSource getAudioSource() {

        return this.audioSource;
    }

    /**
     * Only reports a system stop for a current Amazon track that is playing or paused; it neither
     * stops the player nor clears state, and the early return keeps the log line below for the
     * skipped case.
     */
    void cleanupPlayback() {

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON cleanupPlayback called ");

        final Zone zone = getActiveZone();
        final PlayerManager playerManager = PlayerManager.getInstance();

        if (getNowPlayingTrack() != null && (playerManager.isPlaying(zone) || playerManager.isPaused(zone))) {

            // Uses the stored audioSource, not the source the player reports for the zone.
            final PlaybackSource source = audioSource;

            if (source == PlaybackSource.AMAZON_TRACK || source == PlaybackSource.AMAZON_RADIO) {

                reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.SYSTEM_STOP.getValue(),
                        getNowPlayingTrack().getPlaybackEventCollector(), false, this.playbackPositionMs);
                return;
            }
        }

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
    }

    /**
     * Reports a system stop when an Amazon track is active, else clears the session.
     */
    void stopAndClearSession() {

        // Same skip test as reportUserInactive. When it skips, the session is cleared at once;
        // otherwise only the stop report is started, with isStopTask true passed to the task, and
        // clearSession is not called here.
        final Zone zone = getActiveZone();

        if (!PlayerManager.getInstance().isPlaying(zone) && !PlayerManager.getInstance().isPaused(zone)
                || PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_TRACK
                && PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_RADIO
                || getNowPlayingTrack() == null) {

            Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting was not called ");
            clearSession();
        } else {

            reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.SYSTEM_STOP.getValue(),
                    getNowPlayingTrack().getPlaybackEventCollector(), true, playbackPositionMs);
        }
    }

    /**
     * Advances under the lock and returns whether a new track started; without a token nothing
     * happens. Track playback moves through trackList and, past its end, through
     * getNextTrackIndex; stations move through playQueue via getNextTrack. Failed attempts call
     * back into this method until shouldRetry stops after ten.
     */
    boolean goToNextTrack(final PlaybackSource audioSource, final boolean isCaleldFromPrevTrack, final Zone zone) {

        synchronized (lock) {

            if (accessToken == null) {

                return false;
            }

            if (audioSource == PlaybackSource.AMAZON_TRACK) {

                try {

                    if (getRepeatMode() == RepeatMode.REPEAT_ONE) {

                        // REPEAT_ONE only advances when the user asks for it
                        int nextTrackPosition = getPlaybackPosition();

                        // Example: at position 4 of 5 a user request tries 5, which is past the
                        // end, so getNextTrackIndex loads the next chunk; an automatic advance
                        // replays position 4.
                        if (isCaleldFromPrevTrack) {

                            nextTrackPosition++;

                            if (nextTrackPosition >= getTrackList().size()) {

                                AtomicInteger listPosition = new AtomicInteger();

                                // No next chunk means the end of the content, and false is
                                // returned without a retry.
                                if (!getNextTrackIndex(listPosition)) {
                                    return false;
                                }

                                nextTrackPosition = listPosition.get();
                            }
                        }

                        return playTrackInQueue(audioSource, nextTrackPosition, getTrackList().get(nextTrackPosition), isCaleldFromPrevTrack, zone);
                    }

                    // Example: at position 9 of a 10-track list the next position 10 is out of
                    // range, so getNextTrackIndex loads the following chunk, or under repeat all
                    // the first chunk, and supplies the index from its pointer.
                    int nextTrackPosition = getPlaybackPosition() + 1;

                    if (nextTrackPosition >= getTrackList().size()) {

                        AtomicInteger listPosition = new AtomicInteger();

                        if (!getNextTrackIndex(listPosition)) {
                            return false;
                        }

                        nextTrackPosition = listPosition.get();
                    }

                    return playTrackInQueue(audioSource, nextTrackPosition, getTrackList().get(nextTrackPosition), isCaleldFromPrevTrack, zone);

                } catch (final AmazonException ae) {

                    // A timeout sends a zone event and disconnects the controller instead of
                    // retrying.
                    if (ae.getErrorEnum() == AmazonErrorCode.OPERATION_TIMED_OUT) {

                        PlayerManager.getInstance().sendEvent(zone, 9932692, new Object[0]);
                        PlayFiController.getInstance().disconnect();
                        return false;
                    }

                    incrementRetryCount();

                    // Other native errors count toward the limit and retry as a user-requested
                    // advance.
                    return shouldRetry(zone) && goToNextTrack(audioSource, true, zone);
                }

            }

            try {

                // Station path: listPosition starts at the current queue index and getNextTrack
                // moves it, possibly into a newly loaded chunk.
                AtomicInteger listPosition = new AtomicInteger(getPlaybackPosition());

                TrackInstance ti;

                try {

                    ti = getNextTrack(listPosition);

                } catch (AmazonException ae) {

                    ae.printStackTrace();
                    // A failed chunk fetch deactivates playback, which clears the container, list,
                    // chunk and position.
                    setPlaybackActive(false, zone);
                    return false;
                }

                if (ti == null) {

                    incrementRetryCount();

                    // A null queue entry counts as a failure and retries as an automatic advance.
                    return shouldRetry(zone) && goToNextTrack(audioSource, false, zone);
                }

                return playTrackInQueue(audioSource, listPosition.get(), ti, isCaleldFromPrevTrack, zone);

            } catch (Exception e) {

                // Any other exception ends the attempt with false.
                return false;
            }
        }
    }

    /**
     * Restarts the current track, fetching it again if the streaming quality has changed.
     */
    boolean goToSameTrack(final PlaybackSource source, final Zone zone) {

        synchronized (lock) {

            final TrackInstance nowPlaying = getNowPlayingTrack();

            // Only the two Amazon sources with a current track can be restarted; anything else
            // returns false.
            if (nowPlaying != null && (source == PlaybackSource.AMAZON_RADIO || source == PlaybackSource.AMAZON_TRACK)) {

                TrackInstance ti = getNowPlayingTrack();
                TrackDefinition trackDefinition = ti.getTrackDefinition();

                try {

                    // needsQualityRefresh also clears the native cache when it returns true,
                    // before the browse below runs.
                    if (needsQualityRefresh(trackDefinition)) {

                        Logger.debug("sdk.amazon", "############ goToSameTrack: Need to fetch updated quality tracks..");

                        BrowseSuperSet browseSuperSet = browse(trackDefinition.getPath(), trackDefinition.getLabel(), false);

                        if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                                browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                                browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                            ArrayList<TrackInstance> list = new ArrayList<>(Arrays.asList(browseSuperSet
                                    .getTrackChunkDesc().getTrackInstances().getInstanceList()));

                            // Stations keep their tracks in playQueue and track playback in
                            // trackList, so the refreshed chunk goes to the matching list.
                            if (source == PlaybackSource.AMAZON_RADIO) {
                                playQueue = list;
                            } else {
                                setTrackList(list);
                            }

                            // The current queue index is reused, so the refreshed chunk must keep
                            // the same order.
                            ti = list.get(getPlaybackPosition());
                            trackDefinition = ti.getTrackDefinition();
                        }
                    }

                } catch (final AmazonException ae) {

                    Logger.debug("sdk.amazon", "############ goToSameTrack: failed to fetch updated quality tracks..");
                    ae.printStackTrace();
                    return false;
                }

                if (trackDefinition != null) {

                    // The session and container ids come from playbackConfig, so a restart keeps
                    // the same container.
                    return startTrack(ti, getSessionId(), getContainerId(), source, zone) == PlayerError.NO_ERROR;
                }
            }

            return false;
        }
    }

    /**
     * Builds the path of the playable's shuffle chunk and browses it with the shuffle flag set;
     * returns null when the playable or its shuffle pointer is missing.
     */
    private BrowseSuperSet browseShufflePath(final Playable playable) throws AmazonException {

        if (playable != null && playable.getShuffleTrackPointer() != null) {

            TrackPointer shuffleTrackPointer = playable.getShuffleTrackPointer();

            AtomicReference<String> chunkKeywords = new AtomicReference<>();
            String naturalPath = extractChunkPath(shuffleTrackPointer.getChunk(), chunkKeywords);
            String chunkName;
            // With no chunk path the playable's own path is browsed and the label comes from the
            // chunk keywords; otherwise the label is the empty string.
            if (TextUtils.isEmpty(naturalPath)) {
                naturalPath = playable.getBrowsePath();
                chunkName = chunkKeywords.get();
            } else {

                String browsePath = playable.getBrowsePath();

                // drop the keywords of the browse path unless the chunk brings its own
                if (!naturalPath.contains("?keywords=") && browsePath.contains("?keywords=")) {

                    // Example: browse path base?keywords=x with chunk /c gives base/c; a chunk
                    // that has its own ?keywords= is appended to the full browse path.
                    int index = browsePath.indexOf("?keywords=");
                    browsePath = browsePath.substring(0, index);
                }

                naturalPath = browsePath + naturalPath;

                chunkName = "";
            }

            return browse2(naturalPath, chunkName, true, "");
        }

        return null;
    }

    /**
     * Same path building as browseShufflePath for the natural pointer, except that the chunk
     * keywords are always the label and the shuffle flag is false.
     */
    private BrowseSuperSet browseNaturalPath(final Playable playable) throws AmazonException {

        if (playable != null && playable.getNaturalTrackPointer() != null) {

            TrackPointer naturalTrackPointer = playable.getNaturalTrackPointer();

            AtomicReference<String> chunkKeywords = new AtomicReference<>();
            String naturalPath = extractChunkPath(naturalTrackPointer.getChunk(), chunkKeywords);
            if (TextUtils.isEmpty(naturalPath)) {
                naturalPath = playable.getBrowsePath();
            } else {

                String browsePath = playable.getBrowsePath();

                // drop the keywords of the browse path unless the chunk brings its own
                if (!naturalPath.contains("?keywords=") && browsePath.contains("?keywords=")) {

                    int index = browsePath.indexOf("?keywords=");
                    browsePath = browsePath.substring(0, index);
                }

                naturalPath = browsePath + naturalPath;
            }

            return browse2(naturalPath, chunkKeywords.get(), false, "");
        }

        return null;
    }

    /**
     * For track playback with a list, a user request starts again from the chunk's first track and
     * any other call goes through goToPreviousTrack. For stations with a container the player's
     * current song is played again; every other case returns false.
     */
    boolean resumeQueue(final PlaybackSource source, final Zone zone, final boolean isUserRequest) {

        if (source == PlaybackSource.AMAZON_TRACK && getTrackList() != null) {

            if (isUserRequest) {

                // reset the position before starting from the first track
                setQueuePosition(-1);

                // INVALID_URL stays the result if playNextTrack throws, so a native failure
                // returns false.
                PlayerError checkType = PlayerError.INVALID_URL;

                try {

                    checkType = playNextTrack();

                } catch (final AmazonException ae) {

                    ae.printStackTrace();
                }

                if (checkType != PlayerError.NO_ERROR) {

                    return false;
                }

            } else {

                // goToPreviousTrack with true steps back one position from the current queue
                // index.
                return goToPreviousTrack(true, zone);
            }
        } else {

            if (source != PlaybackSource.AMAZON_RADIO || getPlaybackConfig() == null) {

                return false;
            }

            PlayerManager nativeInterface = PlayerManager.getInstance();
            Song song = nativeInterface.getCurrentSong(zone);

            // The song's stored metadata is replayed as is; a missing song or a failed play
            // returns false.
            if (song == null || PlayerError.NO_ERROR != nativeInterface.play(song.getSongURI(), song.getContainerName(), song
                            .getContainerId(), song.getUserName(), song.getSongName(), song.getArtistName(), song.getAlbumName(),
                    song.getAlbumArtURI(), source, zone)) {

                return false;
            }
        }

        return true;
    }

    /**
     * Plays the track at the first track pointer of the current chunk.
     */
    PlayerError playNextTrack() throws AmazonException {

        // Requires a non-empty track list, a first-track pointer and a current track, because the
        // chunk path is built on the current track's browse path.
        if (trackList != null && trackList.size() > 0 && hasFirstTrackPointer()) {

            final TrackPointer firstTrackPointer = chunkDescription.getFirstTrackPointer();

            AtomicReference<String> chunkKeywords = new AtomicReference<>();
            String chunkPath = extractChunkPath(firstTrackPointer.getChunk(), chunkKeywords);
            String path;

            // An empty chunk path browses the current track's path itself; otherwise the chunk
            // path is appended to it.
            if (TextUtils.isEmpty(chunkPath)) {
                path = currentTrack.getTrackDefinition().getPath();
            } else {
                path = currentTrack.getTrackDefinition().getPath() + chunkPath;
            }

            String chunkName = chunkKeywords.get();

            Logger.debug("sdk.amazon", "AMAZON============PlayFiAmazonSingleton - In getNextTracksAndUpdatePlayQueue(), NEXT Path == " + path);

            try {

                final Zone zone = getActiveZone();

                BrowseSuperSet browseSuperSet = browse(path, chunkName, true);

                // A server error is handed to the error manager and returned as ERROR_IN_CHECKTYPE
                // rather than thrown.
                if (browseSuperSet.getServerError() != null && (browseSuperSet.getServerError().getBrief().length() > 0
                        || browseSuperSet.getServerError().getErrorString().length() > 0)) {

                    AmazonErrorManager.getInstance().handleError(browseSuperSet.getServerError(), zone);
                    return PlayerError.ERROR_IN_CHECKTYPE;
                }

                // A result without chunk tracks becomes PLAYFI_AMAZON_BROWSE_REQUEST_FAILED, which
                // the catch below rethrows.
                if (browseSuperSet.getTrackChunkDesc() == null || browseSuperSet.getTrackChunkDesc().getTrackInstances() == null) {

                    AmazonException ae = new AmazonException();
                    ae.setErrorEnum(AmazonErrorCode.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw ae;
                }

                List<TrackInstance> list = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                int index = firstTrackPointer.getIndexWithinChunk();

                // A negative pointer index counts back from the end of a list.
                if (index < 0) {
                    index += this.trackList.size();
                }

                TrackInstance ti;
                TrackDefinition trackDefinition;
                String audioUri;

                // skip tracks without audio or of 10 seconds or less
                while (true) {

                    ti = list.get(index);
                    trackDefinition = ti.getTrackDefinition();
                    audioUri = trackDefinition.getAudioUri();

                    // Example: 10500 ms gives 10 after integer division and is skipped, 11000 ms
                    // gives 11 and plays, and -1 bypasses the length test; running off the end of
                    // the chunk this way returns INVALID_URL.
                    if (audioUri != null
                            && (trackDefinition.getDuration() == -1 || trackDefinition.getDuration() / 1000 > 10)) {
                        break;
                    }

                    index++;

                    if (index >= list.size()) {
                        return PlayerError.INVALID_URL;
                    }
                }

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying after getTrackPlaybackDetails : Track TAG = "
                        + trackDefinition.getTrackTag() + " Title = " + trackDefinition.getTitle() + " Url = "
                        + audioUri + " and ArtistName = " + trackDefinition.getArtistName() + "Album Name = "
                        + trackDefinition.getAlbumName() + " AudioContentType = "
                        + trackDefinition.getAudioContentType());

                // Listeners are registered before the outgoing track's stop is reported and the
                // new track is started.
                setPlaybackActive(true, zone);
                registerPlaybackListener(zone);
                registerTrackListener(zone);

                // The outgoing track's stop is reported with the user-stop group only if an Amazon
                // track is still playing or paused.
                if (!PlayerManager.getInstance().isPlaying(zone) && !PlayerManager.getInstance().isPaused(zone)
                        || PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_TRACK
                        && PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_RADIO
                        || getNowPlayingTrack() == null) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                } else {

                    reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.USER_STOP.getValue(),
                            getNowPlayingTrack().getPlaybackEventCollector(), false, playbackPositionMs);
                }

                PlayerError checkType = startTrack(ti, getSessionId(), getContainerId(), PlaybackSource.AMAZON_TRACK, zone);

                // State is updated only after a successful start, so a failed start leaves the
                // previous list, position and chunk in place.
                if (checkType == PlayerError.NO_ERROR) {

                    audioSource = PlaybackSource.AMAZON_TRACK;

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -   AMAZON NowPlaying :  POSITION set to = " + index);

                    resetRetryCount();
                    setQueuePosition(index);
                    setTrackList(list);
                    setCurrentTrack(ti);
                    // The fetched chunk replaces chunkDescription, which browse already set; the
                    // pointers now describe the chunk that is playing.
                    chunkDescription = browseSuperSet.getTrackChunkDesc();
                    setActiveZone(zone);

                    int selectTrackCode = GroupSettings.USER_SELECT_TRACK.getValue();
                    // The next PLAY_STARTED event reports this code: the selectable-playable group
                    // when the track is flagged so, else user track select.
                    setPendingEventCode(trackDefinition.isNotPlayableEvent() ? GroupSettings.USER_SELECT_PLAYABLE.getValue() : selectTrackCode);
                    return checkType;
                }

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -   AMAZON NowPlaying :  CHECK TYPE ERROR  = " + checkType);
                return checkType;

            } catch (final AmazonException ae) {

                ae.printStackTrace();

                // Only an authentication-required error is absorbed: the main-thread handler gets
                // a message keyed by AMAZON_EXCEPTION_KEY and INVALID_URL is returned. Every other
                // native error is rethrown.
                if (ae.getErrorEnum() != AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                    throw ae;
                }

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");

                Message message = new Message();
                Bundle browseBundle = new Bundle();
                browseBundle.putSerializable(AMAZON_EXCEPTION_KEY, "");
                message.setData(browseBundle);
                mainHandler.sendMessage(message);
            }
        }

        return PlayerError.INVALID_URL;
    }

    /**
     * Plays the given playable as a list of tracks.
     */
    PlayerError playTracks(final Playable playable, final Zone zone, boolean isShuffleNeeded, final ContainerInfo2 containerInfo) throws AmazonException {

        // Starts track playback of a playable under the lock; a null playable returns NO_ERROR
        // without doing anything.
        synchronized (lock) {

            if (playable != null) {

                if (playable.getTrackDefinition() != null) {

                    final TrackDefinition playableDefinition = playable.getTrackDefinition();

                    // A definition with no audio but with an error goes to the error manager
                    // instead of being browsed.
                    if (playableDefinition.getAudioUri() == null && playableDefinition.getError() != null) {

                        AmazonErrorManager.getInstance().handleError(playableDefinition.getError(), zone);
                        return PlayerError.ERROR_IN_CHECKTYPE;
                    }

                    final String trackTag = playableDefinition.getTrackTag();
                    final String title = playableDefinition.getTitle();

                    // isTrackExpired may query the time servers and clears the native cache for an
                    // expired track before the exception is thrown.
                    if (isTrackExpired(playableDefinition)) {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON track has expired");
                        AmazonException ae = new AmazonException();
                        ae.setErrorEnum(AmazonErrorCode.PLAYFI_AMAZON_TRACK_EXPIRED);
                        throw ae;
                    }

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : Track TAG = " + trackTag + " Title = " + title);

                    // Starting the track that already plays or is paused, from the same container,
                    // does nothing and returns NO_ERROR; containerInfo must be non-null for this
                    // check.
                    if (getNowPlayingTrack() != null && getNowPlayingTrack().getTrackDefinition().getTrackTag().equals(trackTag)
                            && getNowPlayingTrack().getTrackDefinition().getTitle() != null
                            && getNowPlayingTrack().getTrackDefinition().getTitle().equals(title)
                            && (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))
                            && PlayerManager.getInstance().getAudioSource(zone) == PlaybackSource.AMAZON_TRACK
                            && getContainerId().equals(containerInfo.getContainerId())) {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying :  Track already playing bIsShuffleNeeded = "
                                + containerInfo.getContainerId());
                        return PlayerError.NO_ERROR;
                    }
                }

                int indexWithinChunk;
                BrowseSuperSet browseSuperSet;

                // The shuffle chunk is used only when asked for and available; otherwise the
                // natural chunk is browsed, shuffle is switched off and the local flag is cleared
                // for the log below.
                if (isShuffleNeeded && playable.getShuffleTrackPointer() != null) {

                    indexWithinChunk = playable.getShuffleTrackPointer().getIndexWithinChunk();
                    browseSuperSet = browseShufflePath(playable);
                    setShuffleEnabled(true);
                } else {

                    indexWithinChunk = playable.getNaturalTrackPointer().getIndexWithinChunk();
                    browseSuperSet = browseNaturalPath(playable);
                    setShuffleEnabled(false);
                    isShuffleNeeded = false;
                }

                // A server error in the browse result goes to the error manager and returns
                // ERROR_IN_CHECKTYPE.
                if (browseSuperSet.getServerError() != null && (browseSuperSet.getServerError().getBrief().length() > 0
                        || browseSuperSet.getServerError().getErrorString().length() > 0)) {

                    AmazonErrorManager.getInstance().handleError(browseSuperSet.getServerError(), zone);
                    return PlayerError.ERROR_IN_CHECKTYPE;
                }

                if (browseSuperSet.getTrackChunkDesc() == null || browseSuperSet.getTrackChunkDesc().getTrackInstances() == null) {

                    AmazonException ae = new AmazonException();
                    ae.setErrorEnum(AmazonErrorCode.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw ae;
                }

                List<TrackInstance> list = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                // Example: index -1 in a 20-track chunk selects position 19; an index of 20 or
                // more throws PLAYFI_AMAZON_BROWSE_REQUEST_FAILED.
                int position = indexWithinChunk < 0 ? indexWithinChunk + list.size() : indexWithinChunk;

                if (position >= list.size()) {

                    AmazonException ae = new AmazonException();
                    ae.setErrorEnum(AmazonErrorCode.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw ae;
                }

                TrackInstance ti = list.get(position);
                TrackDefinition trackDefinition = ti.getTrackDefinition();

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 "
                        + trackDefinition.getDuration() / 1000);

                // Example: 9000 ms gives 9 and is refused with FILE_SIZE_TOO_SMALL, while -1
                // passes; this method does not move on to another track.
                if (trackDefinition.getDuration() != -1 && trackDefinition.getDuration() / 1000 <= 10) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 ");
                    return PlayerError.FILE_SIZE_TOO_SMALL;
                }

                String audioUri = trackDefinition.getAudioUri();

                if (audioUri == null && trackDefinition.getError() != null) {

                    AmazonErrorManager.getInstance().handleError(trackDefinition.getError(), zone);
                    return PlayerError.ERROR_IN_CHECKTYPE;
                }

                // Without audio and without an error the method falls through to INVALID_URL.
                if (audioUri != null) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying after getTrackPlaybackDetails : Track TAG = "
                            + trackDefinition.getTrackTag() + " Title = " + trackDefinition.getTitle() + " Url = "
                            + audioUri + " and ArtistName = " + trackDefinition.getArtistName() + "Album Name = "
                            + trackDefinition.getAlbumName() + " AudioContentType = "
                            + trackDefinition.getAudioContentType());

                    setPlaybackActive(true, zone);
                    registerPlaybackListener(zone);
                    registerTrackListener(zone);

                    if (!PlayerManager.getInstance().isPlaying(zone) && !PlayerManager.getInstance().isPaused(zone)
                            || PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_TRACK
                            && PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_RADIO
                            || getNowPlayingTrack() == null) {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    } else {

                        reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.USER_STOP.getValue(),
                                getNowPlayingTrack().getPlaybackEventCollector(), false, playbackPositionMs);
                    }

                    PlayerError checkType = startTrack(ti, containerInfo.getSessionId(), containerInfo.getContainerId(),
                            PlaybackSource.AMAZON_TRACK, zone);

                    // Only a successful start commits the new source, position, list, current
                    // track, playable, container and chunk; the container label comes from the
                    // playable's definition.
                    if (checkType == PlayerError.NO_ERROR) {

                        audioSource = PlaybackSource.AMAZON_TRACK;

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -   AMAZON NowPlaying :  POSITION set to = " + position);

                        resetRetryCount();
                        setQueuePosition(position);
                        setTrackList(list);
                        setCurrentTrack(ti);
                        setNowPlayable(playable);
                        containerInfo.setLabel(playable.getTrackDefinition().getLabel());
                        setPlaybackConfig(containerInfo);
                        chunkDescription = browseSuperSet.getTrackChunkDesc();

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying :  bIsShuffleNeeded = " + isShuffleNeeded);

                        setActiveZone(zone);

                        int selectTrackCode = GroupSettings.USER_SELECT_TRACK.getValue();
                        setPendingEventCode(trackDefinition.isNotPlayableEvent() ? GroupSettings.USER_SELECT_PLAYABLE.getValue() : selectTrackCode);
                        return checkType;
                    }

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -   AMAZON NowPlaying :  CHECK TYPE ERROR  = " + checkType);
                    return checkType;
                }

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : getPlayback returned NULL ");
                return PlayerError.INVALID_URL;
            }

            return PlayerError.NO_ERROR;
        }
    }

    /**
     * Plays the given playable as a station.
     */
    PlayerError playStation(final Playable playable, final Zone zone, final ContainerInfo2 containerInfo) throws AmazonException {

        // Starts station playback from the playable's natural chunk with the same error, index and
        // length rules as playTracks; the chunk title and browse path then serve as the container
        // name and id.
        synchronized (lock) {

            if (playable != null) {

                int indexWithinChunk = playable.getNaturalTrackPointer().getIndexWithinChunk();

                BrowseSuperSet browseSuperSet = browseNaturalPath(playable);

                if (browseSuperSet.getServerError() != null && (browseSuperSet.getServerError().getBrief().length() > 0
                        || browseSuperSet.getServerError().getErrorString().length() > 0)) {

                    AmazonErrorManager.getInstance().handleError(browseSuperSet.getServerError(), zone);
                    return PlayerError.ERROR_IN_CHECKTYPE;
                }

                if (browseSuperSet.getTrackChunkDesc().getTrackInstances() == null) {

                    AmazonException ae = new AmazonException();
                    ae.setErrorEnum(AmazonErrorCode.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw ae;
                }

                List<TrackInstance> list = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                // -1 selects the last track of the chunk, as in playTracks.
                if (indexWithinChunk < 0) {
                    indexWithinChunk += list.size();
                }

                if (indexWithinChunk >= list.size()) {

                    AmazonException ae = new AmazonException();
                    ae.setErrorEnum(AmazonErrorCode.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED);
                    throw ae;
                }

                TrackInstance ti = list.get(indexWithinChunk);
                TrackDefinition trackDefinition = ti.getTrackDefinition();

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 "
                        + trackDefinition.getDuration() / 1000);

                if (trackDefinition.getDuration() != -1 && trackDefinition.getDuration() / 1000 <= 10) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : track duration is <= 10 ");
                    return PlayerError.FILE_SIZE_TOO_SMALL;
                }

                String audioUri = trackDefinition.getAudioUri();

                if (audioUri == null && trackDefinition.getError() != null) {

                    AmazonErrorManager.getInstance().handleError(trackDefinition.getError(), zone);
                    return PlayerError.ERROR_IN_CHECKTYPE;
                }

                if (audioUri != null) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying after getTrackPlaybackDetails : Track TAG = "
                            + trackDefinition.getTrackTag() + " Title = " + trackDefinition.getTitle() + " Url = "
                            + audioUri + " and ArtistName = " + trackDefinition.getArtistName() + "Album Name = "
                            + trackDefinition.getAlbumName() + " AudioContentType = "
                            + trackDefinition.getAudioContentType());

                    setPlaybackActive(true, zone);
                    registerPlaybackListener(zone);
                    registerTrackListener(zone);

                    if (!PlayerManager.getInstance().isPlaying(zone) && !PlayerManager.getInstance().isPaused(zone)
                            || PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_TRACK
                            && PlayerManager.getInstance().getAudioSource(zone) != PlaybackSource.AMAZON_RADIO
                            || getNowPlayingTrack() == null) {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    } else {

                        reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.USER_STOP.getValue(),
                                getNowPlayingTrack().getPlaybackEventCollector(), false, playbackPositionMs);
                    }

                    // The chunk title becomes the container name passed to the player.
                    String chunkTitle = browseSuperSet.getTrackChunkDesc() != null ? browseSuperSet.getTrackChunkDesc().getTitle() : null;
                    String browsePath;

                    // The container id is the same path browseNaturalPath built, computed again
                    // here: the playable's path, with its keywords dropped unless the chunk
                    // carries its own, plus the chunk path.
                    if (playable.getNaturalTrackPointer() != null) {

                        TrackPointer naturalTrackPointer = playable.getNaturalTrackPointer();

                        AtomicReference<String> chunkKeywords = new AtomicReference<>();
                        String chunkPath = extractChunkPath(naturalTrackPointer.getChunk(), chunkKeywords);

                        if (TextUtils.isEmpty(chunkPath)) {
                            browsePath = playable.getBrowsePath();
                        } else {

                            String playableBrowsePath = playable.getBrowsePath();

                            browsePath = (!chunkPath.contains("?keywords=") && playableBrowsePath.contains("?keywords=")
                                    ? playableBrowsePath.substring(0, playableBrowsePath.indexOf("?keywords=")) : playableBrowsePath)
                                    + chunkPath;
                        }
                    } else {
                        browsePath = null;
                    }

                    PlayerError checkType = startTrack(ti, chunkTitle, browsePath, PlaybackSource.AMAZON_RADIO, zone);

                    if (checkType == PlayerError.NO_ERROR) {

                        // A station keeps its tracks in playQueue; trackList is cleared so the
                        // track-playback checks see no list.
                        audioSource = PlaybackSource.AMAZON_RADIO;
                        chunkDescription = browseSuperSet.getTrackChunkDesc();
                        containerInfo.setSessionId(chunkDescription.getTitle());
                        containerInfo.setContainerId(browsePath);
                        setPlaybackConfig(containerInfo);
                        resetRetryCount();
                        setQueuePosition(0);
                        setNowPlayable(playable);
                        setTrackList((List<TrackInstance>) null);
                        playQueue = new ArrayList<>(list);
                        setCurrentTrack(ti);
                        setRepeatMode(RepeatMode.REPEAT_OFF);
                        setShuffleEnabled(false);
                        setActiveZone(zone);

                        int selectTrackCode = GroupSettings.USER_SELECT_TRACK.getValue();
                        setPendingEventCode(trackDefinition.isNotPlayableEvent() ? GroupSettings.USER_SELECT_PLAYABLE.getValue() : selectTrackCode);
                        return checkType;
                    }

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -   AMAZON NowPlaying :  CHECK TYPE ERROR  = " + checkType);
                    return checkType;
                }

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON NowPlaying : getPlayback returned NULL ");
                return PlayerError.INVALID_URL;
            }

            return PlayerError.NO_ERROR;
        }
    }

    // Navigation
    private TrackInstance getNextTrack(AtomicInteger listPosition) throws AmazonException {

        // at the end of the play queue the next chunk is fetched
        if (playQueue.size() - 1 == listPosition.get() && hasNextTrackPointer()) {

            // At the last queue entry with a next pointer, the pointer's index becomes the
            // position within the loaded chunk, and the new queue replaces playQueue only when the
            // browse returns tracks.
            final TrackPointer nextTrackPointer = chunkDescription.getNextTrackPointer();
            listPosition.set(nextTrackPointer.getIndexWithinChunk());

            AtomicReference<String> chunkKeywords = new AtomicReference<>();
            String nextTrackPath = extractChunkPath(nextTrackPointer.getChunk(), chunkKeywords);

            if (TextUtils.isEmpty(nextTrackPath)) {
                // Chunk paths are relative to the current track's stored browse path.
                nextTrackPath = currentTrack.getTrackDefinition().getPath();
            } else {
                nextTrackPath = currentTrack.getTrackDefinition().getPath() + nextTrackPath;
            }

            String chunkName = chunkKeywords.get();

            try {

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON FINAL PATH  = " + nextTrackPath);

                final BrowseSuperSet browseSuperSet = browse(nextTrackPath, chunkName, false);

                if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() !=
                                null) {

                    playQueue = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc()
                            .getTrackInstances().getInstanceList()));
                }

            } catch (final AmazonException ae) {

                ae.printStackTrace();

                // An authentication failure also notifies the main-thread handler; every native
                // error is rethrown to goToNextTrack, which deactivates playback.
                if (ae.getErrorEnum() == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");

                    Message message = new Message();
                    Bundle browseBundle = new Bundle();
                    browseBundle.putSerializable(AMAZON_EXCEPTION_KEY, "");
                    message.setData(browseBundle);
                    mainHandler.sendMessage(message);
                }

                throw ae;
            }

        } else {

            // Inside the queue the position just moves by one; incrementAndGet has already stored
            // the new value.
            listPosition.set(listPosition.incrementAndGet());
        }

        // The position must lie inside playQueue at this point.
        TrackInstance nextTrackInstance = playQueue.get(listPosition.get());

        if (nextTrackInstance != null) {

            final TrackDefinition trackDefinition = nextTrackInstance.getTrackDefinition();

            // expired tracks and tracks of another quality are fetched again
            if(trackDefinition != null &&
                    (isTrackExpired(trackDefinition) || needsQualityRefresh(trackDefinition))) {

                // The refreshed chunk is browsed at the track's own path and label, and the same
                // index is taken from it.
                BrowseSuperSet browseSuperSet = browse(trackDefinition.getPath(), trackDefinition.getLabel(), false);

                if(browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() !=
                                null) {

                    playQueue = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));

                    nextTrackInstance = playQueue.get(listPosition.get());
                }
            }

            return nextTrackInstance;
        }

        return null;
    }

    /**
     * Loads the chunk after the current one, or under REPEAT_ALL the first chunk when there is no
     * next one, into trackList and moves queuePosition and listPosition to the pointer's index.
     * Returns false without a current track or path, without a pointer, on an empty result or on a
     * native error.
     */
    private boolean getNextTrackIndex(AtomicInteger listPosition) {

        if (currentTrack != null && currentTrack.getTrackDefinition().getPath() != null) {

            TrackPointer nextTrackPointer = null;

            if (hasNextTrackPointer()) {
                nextTrackPointer = chunkDescription.getNextTrackPointer();
            } else if (getRepeatMode() == RepeatMode.REPEAT_ALL && hasFirstTrackPointer()) {
                nextTrackPointer = chunkDescription.getFirstTrackPointer();
            }

            if (nextTrackPointer != null) {

                AtomicReference<String> chunkKeywords = new AtomicReference<>();
                String nextTrackPath = extractChunkPath(nextTrackPointer.getChunk(), chunkKeywords);

                if (TextUtils.isEmpty(nextTrackPath)) {
                    nextTrackPath = currentTrack.getTrackDefinition().getPath();
                } else {
                    nextTrackPath = currentTrack.getTrackDefinition().getPath() + nextTrackPath;
                }

                String chunkName = chunkKeywords.get();

                Logger.debug("sdk.amazon", "AMAZON============PlayFiAmazonSingleton - In getNextTracksAndUpdatePlayQueue(), NEXT Path == " + nextTrackPath);

                try {

                    BrowseSuperSet browseSuperSet = browse(nextTrackPath, chunkName, true);

                    if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() !=
                                    null) {

                        // trackList is replaced here, before any track is started.
                        trackList = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                        int nextIndex = nextTrackPointer.getIndexWithinChunk();

                        // a negative index counts from the end of the list.
                        if (nextIndex < 0) {
                            nextIndex = trackList.size() + nextIndex;
                        }

                        // Example: -1 in a 12-track chunk gives 11.
                        listPosition.set(nextIndex);

                        setQueuePosition(nextIndex);

                        return true;

                    } else {
                        Logger.debug("sdk.amazon", "AMAZON getNextTracksAndUpdatePlayQueue returned null BrowseSuperSet");
                    }

                } catch (final AmazonException ae) {
                    ae.printStackTrace();

                    // Native errors are not rethrown; an authentication failure also posts to the
                    // main-thread handler.
                    if (ae.getErrorEnum() == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");

                        Message message = new Message();
                        Bundle browseBundle = new Bundle();
                        browseBundle.putSerializable(AMAZON_EXCEPTION_KEY, "");
                        message.setData(browseBundle);
                        mainHandler.sendMessage(message);
                    }
                }

            } else {
                Logger.debug("sdk.amazon", "AMAZON nextTrackPointer is NULL... Assuming no more tracks available on server ");
            }
        }

        return false;
    }

    /**
     * Mirror of getNextTrackIndex going backwards: the previous chunk, or under REPEAT_ALL the
     * last chunk, replaces trackList and the pointer's index becomes the position.
     */
    private boolean fetchPreviousChunk(AtomicInteger listPosition) {

        if (currentTrack != null && currentTrack.getTrackDefinition().getPath() != null) {

            TrackPointer prevTrackPointer = null;

            if (hasPrevTrackPointer()) {
                prevTrackPointer = chunkDescription.getPrevTrackPointer();
            } else if (getRepeatMode() == RepeatMode.REPEAT_ALL && hasLastTrackPointer()) {
                prevTrackPointer = chunkDescription.getLastTrackPointer();
            }

            if (prevTrackPointer != null) {
                AtomicReference<String> chunkKeywords = new AtomicReference<>();
                String prevTrackPath = extractChunkPath(prevTrackPointer.getChunk(), chunkKeywords);

                if (TextUtils.isEmpty(prevTrackPath)) {
                    prevTrackPath = currentTrack.getTrackDefinition().getPath();
                } else {
                    prevTrackPath = currentTrack.getTrackDefinition().getPath() + prevTrackPath;
                }

                String chunkName = chunkKeywords.get();

                Logger.debug("sdk.amazon", "AMAZON============PlayFiAmazonSingleton - In getPrevTracksAndUpdatePlayQueue(), PREV Path == " + prevTrackPath);

                try {

                    BrowseSuperSet browseSuperSet = browse(prevTrackPath, chunkName, true);

                    if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() !=
                                    null) {

                        trackList = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                        int prevIndex = prevTrackPointer.getIndexWithinChunk();

                        // a negative index counts from the end of the list.
                        if (prevIndex < 0) {
                            prevIndex = trackList.size() + prevIndex;
                        }

                        // Example: -1 in an 8-track chunk selects 7.
                        listPosition.set(prevIndex);

                        setQueuePosition(prevIndex);

                        return true;
                    } else {
                        Logger.debug("sdk.amazon", "AMAZON getPrevTracksAndUpdatePlayQueue returned null BrowseSuperSet");
                    }

                } catch (final AmazonException ae) {

                    if (ae.getErrorEnum() == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");

                        Message message = new Message();
                        Bundle browseBundle = new Bundle();
                        browseBundle.putSerializable(AMAZON_EXCEPTION_KEY, "");
                        message.setData(browseBundle);
                        mainHandler.sendMessage(message);
                    }
                    ae.printStackTrace();
                }

            } else {
                Logger.debug("sdk.amazon", "AMAZON prevTrackPointer is NULL... Assuming no more tracks available on server ");
            }
        }

        return false;
    }

    /**
     * Station counterpart of getNextTrack: steps the queue index back by one and, below zero,
     * loads the previous chunk into playQueue.
     */
    private TrackInstance getPreviousTrack(AtomicInteger listPosition) throws AmazonException {

        // Example: from index 0 the position becomes -1, which triggers the previous-chunk fetch
        // when a pointer exists.
        listPosition.set(listPosition.decrementAndGet());

        // before the start of the play queue the previous chunk is fetched
        if (listPosition.get() < 0 && hasPrevTrackPointer()) {

            final TrackPointer prevTrackPointer = chunkDescription.getPrevTrackPointer();
            listPosition.set(prevTrackPointer.getIndexWithinChunk());

            AtomicReference<String> chunkKeywords = new AtomicReference<>();
            String prevTrackPath = extractChunkPath(prevTrackPointer.getChunk(), chunkKeywords);

            if (TextUtils.isEmpty(prevTrackPath)) {
                prevTrackPath = currentTrack.getTrackDefinition().getPath();
            } else {
                prevTrackPath = currentTrack.getTrackDefinition().getPath() + prevTrackPath;
            }

            String chunkName = chunkKeywords.get();

            try {

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON FINAL PATH  = " + prevTrackPath);

                final BrowseSuperSet browseSuperSet = browse(prevTrackPath, chunkName, false);

                if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() !=
                                null) {

                    playQueue = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc()
                            .getTrackInstances().getInstanceList()));
                    // The queue size is added to the pointer index, so -1 in a 20-track chunk
                    // becomes 19.
                    listPosition.set(playQueue.size() + listPosition.get());
                }

            } catch (final AmazonException ae) {

                ae.printStackTrace();

                if (ae.getErrorEnum() == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {

                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");

                    Message message = new Message();
                    Bundle browseBundle = new Bundle();
                    browseBundle.putSerializable(AMAZON_EXCEPTION_KEY, "");
                    message.setData(browseBundle);
                    mainHandler.sendMessage(message);
                }

                throw ae;
            }
        }

        // Below zero with no previous pointer, get throws IndexOutOfBoundsException, which
        // goToPreviousTrack's outer catch turns into false.
        TrackInstance prevTrackInstance = playQueue.get(listPosition.get());

        if (prevTrackInstance != null) {

            TrackDefinition trackDefinition = prevTrackInstance.getTrackDefinition();

            // An expired track is refreshed by browsing its own path and label and taking the same
            // index from the result.
            if (trackDefinition != null && isTrackExpired(trackDefinition)) {

                BrowseSuperSet browseSuperSet = browse(trackDefinition.getPath(), trackDefinition.getLabel(), false);

                if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                        browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() !=
                                null) {

                    playQueue = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));

                    prevTrackInstance = playQueue.get(listPosition.get());
                }
            }

            return prevTrackInstance;
        }

        return null;
    }

    /**
     * Steps back under the lock; without a token nothing happens. Track playback moves one index
     * back in trackList and loads the previous chunk below zero; stations use getPreviousTrack, or
     * restart the current track when the call is not a user request.
     */
    boolean goToPreviousTrack(final boolean isCaleldFromPrevTrack, Zone zone) {

        synchronized (lock) {

            if (accessToken == null) {

                return false;
            }

            if (audioSource == PlaybackSource.AMAZON_TRACK) {

                int nextTrackPosition = getPlaybackPosition();

                if (isCaleldFromPrevTrack) {

                    // Example: at position 0 a user request gives -1, so fetchPreviousChunk must
                    // supply the index or false is returned; a non-user call replays the current
                    // position.
                    nextTrackPosition = nextTrackPosition - 1;
                }

                if (nextTrackPosition < 0) {

                    AtomicInteger listPosition = new AtomicInteger();

                    if (!fetchPreviousChunk(listPosition)) {
                        return false;
                    }

                    nextTrackPosition = listPosition.get();
                }

                return playTrackAtIndex(nextTrackPosition, getTrackList().get(nextTrackPosition), zone) ;
            }

            try {

                AtomicInteger listPosition = new AtomicInteger(getPlaybackPosition());

                TrackInstance ti;

                if (isCaleldFromPrevTrack) {
                    try {
                        ti = getPreviousTrack(listPosition);
                    } catch (AmazonException ae) {
                        ae.printStackTrace();
                        return false;
                    }
                } else {
                    ti = getNowPlayingTrack();
                }

                if (ti == null) {
                    return false;
                }

                return playTrackAtIndex(listPosition.get(), ti, zone);

            } catch (Exception e) {

                return false;
            }
        }
    }

    /**
     * Starts the track chosen by goToPreviousTrack and reports the outgoing one as a backward
     * advance.
     */
    private boolean playTrackAtIndex(final int playPosition, final TrackInstance plainTrackInstance, Zone zone) {

        // Stored before any check, so the position changes even when the start fails.
        setQueuePosition(playPosition);

        TrackInstance ti = plainTrackInstance;

        // tracks of 10 seconds or less are skipped
        if (ti != null && (ti.getTrackDefinition() == null
                || ti.getTrackDefinition().getDuration() / 1000 >= 10)) {

            // Example: 10000 ms gives 10 and passes the length test, 9999 ms gives 9 and is
            // skipped; a track without a definition also enters here and returns false.
            try {

                if (ti.getTrackDefinition() != null) {

                    TrackDefinition trackDefinition = ti.getTrackDefinition();

                    if (isTrackExpired(trackDefinition) || needsQualityRefresh(trackDefinition)) {

                        // The refresh browses the path and label of the current track and takes
                        // the target index from the result.
                        BrowseSuperSet browseSuperSet = browse(getNowPlayingTrack().getTrackDefinition().getPath(), getNowPlayingTrack().getTrackDefinition().getLabel(), false);

                        if(browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                                browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                                browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()
                                        != null) {

                            ArrayList<TrackInstance> list = new ArrayList<>(Arrays.asList(browseSuperSet.
                                    getTrackChunkDesc().getTrackInstances().getInstanceList()));
                            setTrackList(list);
                            ti = list.get(playPosition);
                        }
                    }

                    if (getNowPlayingTrack() != null) {

                        reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.USER_ADVANCE_BACKWARD_STOP.getValue(), getNowPlayingTrack().getPlaybackEventCollector(), false,
                                playbackPositionMs);
                    } else {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    }

                    if (startTrack(ti, getSessionId(), getContainerId(), audioSource, zone) ==
                            PlayerError.NO_ERROR) {

                        setCurrentTrack(ti);
                        setPendingEventCode(GroupSettings.USER_ADVANCE_BACKWARD.getValue());
                        return true;
                    }

                    // After a failed start at position 0 without repeat all a zone event is sent
                    // and no retry follows; elsewhere the method steps back again until
                    // shouldRetry stops it.
                    incrementRetryCount();

                    if (playPosition == 0 && getRepeatMode() != RepeatMode.REPEAT_ALL) {

                        PlayerManager.getInstance().sendEvent(zone, 9932692, new Object[0]);
                        return false;
                    }

                    if (shouldRetry(zone)) {

                        return goToPreviousTrack(true, zone);
                    }
                }

            } catch (Exception e) {
                // a failed playback is reported by returning false
            }

            return false;
        }

        // Short and null tracks count as a failed attempt: at position 0 with no previous chunk
        // and no repeat all a zone event ends the walk; otherwise it steps back again.
        incrementRetryCount();

        if (playPosition == 0 && !hasPrevTrackPointer() &&
                getRepeatMode() != RepeatMode.REPEAT_ALL) {

            PlayerManager.getInstance().sendEvent(zone, 9932692, new Object[0]);
            return false;
        }

        setQueuePosition(playPosition);

        return shouldRetry(zone) && goToPreviousTrack(true, zone);
    }

    /**
     * Starts the track chosen by goToNextTrack and reports the outgoing one as finished or as a
     * user advance. Track playback skips short tracks and refreshes expired or re-qualified ones;
     * any other source starts the given instance as is. A failed start retries through
     * goToNextTrack.
     */
    private boolean playTrackInQueue(final PlaybackSource audioSource, final int nextPos,
    final TrackInstance plainTrackInstance, final boolean isCaleldFromPrevTrack, Zone zone) throws AmazonException {

        TrackInstance ti = plainTrackInstance;

        if (audioSource == PlaybackSource.AMAZON_TRACK) {

            // Stored before the start, so a retry through goToNextTrack moves on from this index.
            setQueuePosition(nextPos);

            // tracks of 10 seconds or less are skipped
            if (plainTrackInstance != null && (plainTrackInstance.getTrackDefinition() == null
                    || plainTrackInstance.getTrackDefinition().getDuration() / 1000 >= 10)) {

                final TrackDefinition trackDefinition = plainTrackInstance.getTrackDefinition();

                // expired tracks and tracks of another quality are fetched again
                if (trackDefinition != null && (isTrackExpired(trackDefinition) || needsQualityRefresh(trackDefinition))) {

                    BrowseSuperSet browseSuperSet = browse(trackDefinition.getPath(), trackDefinition.getLabel(), false);

                    if(browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() !=
                                    null) {

                        ArrayList<TrackInstance> list = new ArrayList<>(Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                        setTrackList(list);
                        ti = list.get(nextPos);
                    }
                }

                final TrackInstance nowPlayingInstance = getNowPlayingTrack();

                if (nowPlayingInstance != null) {

                    // FINISH for an automatic advance, USER_ADVANCE_STOP when the user asked.
                    int groupType = (isCaleldFromPrevTrack ? GroupSettings.USER_ADVANCE_STOP :
                             GroupSettings.FINISH).getValue();

                    reportPlaybackEvent(PlaybackEventType.STOP.getValue(), groupType, nowPlayingInstance
                            .getPlaybackEventCollector(), false, playbackPositionMs);
                }

                // The stored audioSource is passed to the player, not the parameter.
                if (startTrack(ti, getSessionId(), getContainerId(), this.audioSource, zone) ==
                        PlayerError.NO_ERROR) {

                    setCurrentTrack(ti);
                    // The next PLAY_STARTED reports USER_ADVANCE or AUTO_ADVANCE to match.
                    setPendingEventCode((isCaleldFromPrevTrack ? GroupSettings.USER_ADVANCE :
                             GroupSettings.AUTO_ADVANCE).getValue());
                    return true;
                }

                incrementRetryCount();

                return shouldRetry(zone) && goToNextTrack(audioSource, isCaleldFromPrevTrack, zone);
            }

            incrementRetryCount();

            // Example: skipping a short last track of the last chunk without repeat all sends a
            // zone event and stops; otherwise the walk moves on past it.
            if (nextPos == trackList.size()-1 && !hasNextTrackPointer() && getRepeatMode() !=
                    RepeatMode.REPEAT_ALL) {

                PlayerManager.getInstance().sendEvent(zone, 9932692, new Object[0]);
                return false;
            }

            return shouldRetry(zone) && goToNextTrack(audioSource, isCaleldFromPrevTrack, zone);
        }

        // Station branch: the position is stored only after a successful start, and any exception
        // ends the attempt with false.
        if (plainTrackInstance.getTrackDefinition() != null) {

            try {

                if (getNowPlayingTrack() != null) {

                    GroupSettings groupType = isCaleldFromPrevTrack ? GroupSettings.USER_ADVANCE_STOP : GroupSettings.FINISH;

                    reportPlaybackEvent(PlaybackEventType.STOP.getValue(), groupType.getValue(), getNowPlayingTrack().getPlaybackEventCollector(), false, this
                            .playbackPositionMs);
                }

                if (startTrack(plainTrackInstance, getSessionId(), getContainerId(), this.audioSource, zone) ==
                        PlayerError.NO_ERROR) {

                    setCurrentTrack(plainTrackInstance);
                    setQueuePosition(nextPos);
                    setPendingEventCode(isCaleldFromPrevTrack ? GroupSettings.USER_ADVANCE.getValue() :
                             GroupSettings.AUTO_ADVANCE.getValue());
                    return true;
                }

                incrementRetryCount();

                return shouldRetry(zone) && goToNextTrack(audioSource, isCaleldFromPrevTrack, zone);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Checks whether a track has to be fetched again because the streaming quality has changed.
     */
    private boolean needsQualityRefresh(final TrackDefinition definition) {

        // STANDARD expects the HLS playlist type and each higher quality its own flag on the
        // definition; any mismatch clears the native cache as a side effect. A definition with no
        // content type never needs a refresh.
        final StreamingQualityEnum quality = getStreamingQuality();
        boolean needsRefresh = false;

        if (definition.getAudioContentType() != null) {

            switch (quality) {

                case STANDARD:
                    needsRefresh = !definition.getAudioContentType().equals("application/vnd.apple.mpegurl");
                    break;

                case HD:
                    needsRefresh = !definition.isHDTrack();
                    break;

                case ULTRA_HD_48KHz:
                    needsRefresh = !definition.isUltraHD48KHzTrack();
                    break;

                case ULTRA_HD_96KHz:
                    needsRefresh = !definition.isUltraHD96KHzTrack();
                    break;

                case ULTRA_HD_192KHz:
                    needsRefresh = !definition.isUltraHD192KHzTrack();
                    break;

                default:
                    break;
            }
        }

        if (needsRefresh) {

            Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON Track streaming quality has changes hence clearing native cache data ");
            nativeBridge.clearCache();
        }

        return needsRefresh;
    }

    /**
     * Checks the track expiry against the current UTC time.
     */
    boolean isTrackExpired(final TrackDefinition definition) {

        // Compares the expiry text with a timestamp from getUtcTimestamp, so each check may
        // contact the time servers; both are parsed in the same UTC format.
        boolean expired = false;

        try {

            if (definition.getAudioExpires() != null) {

                TimeZone timeZone = TimeZone.getTimeZone("GMT");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                format.setTimeZone(timeZone);

                String timestamp = getUtcTimestamp();

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON Track Expiry = " + format.parse(definition.getAudioExpires())
                        + "  getTimeStamp = " + format.parse(timestamp));
                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON GET TIME "
                        + format.parse(definition.getAudioExpires()).getTime() + "  getTimeStamp = "
                        + format.parse(timestamp).getTime());

                Date expiryDate = new Date(format.parse(definition.getAudioExpires()).getTime());
                Date currentDate = new Date(format.parse(timestamp).getTime());

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON COMPARE current UTC with TrackExpiry DATE = "
                        + currentDate.compareTo(expiryDate));

                // Only a current time strictly after the expiry counts as expired; equal times do
                // not. An expired track also clears the native cache.
                if (currentDate.compareTo(expiryDate) > 0) {

                    expired = true;
                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON Track has Expired clear native cache data ");
                    nativeBridge.clearCache();
                }
            }

        } catch (ParseException e) {
            // an unparsable expiry counts as not expired
        }

        return expired;
    }

    /**
     * Replaces trackList with the chunk behind the current track's shuffle-toggle pointer and
     * moves to that pointer's index; the shuffle flag already set by toggleShuffle is reverted
     * when the chunk cannot be loaded.
     */
    private void updateShuffleQueue(final boolean shuffleOn) {

        final TrackInstance track = currentTrack;

        if (track != null) {

            if (track.getTrackDefinition().getPath() != null && currentTrack.getShuffleToggledTrackPointer() != null) {

                TrackPointer shuffleToggledTrackPointer = currentTrack.getShuffleToggledTrackPointer();

                AtomicReference<String> chunkKeywords = new AtomicReference<>();
                String chunkPath = extractChunkPath(shuffleToggledTrackPointer.getChunk(), chunkKeywords);
                String path;

                if (TextUtils.isEmpty(chunkPath)) {
                    path = currentTrack.getTrackDefinition().getPath();
                } else {
                    path = currentTrack.getTrackDefinition().getPath() + chunkPath;
                }

                String chunkName = chunkKeywords.get();
                // Example: -1 in a 15-track chunk selects 14; an index at or beyond the size keeps
                // the old current track and position.
                int indexWithinChunk = shuffleToggledTrackPointer.getIndexWithinChunk();

                Logger.debug("sdk.amazon", "AMAZON============PlayFiAmazonSingleton - In getShuffledTracksAndUpdatePlayQueue() SHUFFLE IS = "
                        + shuffleOn + "  Temp Path == " + path);

                try {

                    BrowseSuperSet browseSuperSet = browse(path, chunkName, true);

                    if (browseSuperSet != null && browseSuperSet.getTrackChunkDesc() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances() != null &&
                            browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {

                        trackList = Arrays.asList(browseSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList());

                        if (indexWithinChunk < 0) {
                            indexWithinChunk += trackList.size();
                        }

                        if (trackList.size() > indexWithinChunk) {
                            setCurrentTrack(trackList.get(indexWithinChunk));
                            setQueuePosition(indexWithinChunk);
                        }
                    } else {

                        // An empty result reverts the flag to its previous value.
                        setShuffleEnabled(!shuffleOn);
                    }

                } catch (final AmazonException ae) {

                    ae.printStackTrace();

                    if (ae.getErrorEnum() == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {

                        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON  browse() FAILED ERROR CODE due to AMAZON_AUTHENTICATION_REQUIRED");

                        Message message = new Message();
                        Bundle browseBundle = new Bundle();
                        browseBundle.putSerializable(AMAZON_EXCEPTION_KEY, "");
                        message.setData(browseBundle);
                        mainHandler.sendMessage(message);
                    }

                    setShuffleEnabled(!shuffleOn);
                }
            }

            // Without a toggle pointer the flag is reverted as well.
            if (currentTrack.getShuffleToggledTrackPointer() == null) {

                setShuffleEnabled(!shuffleOn);
            }
        }

        final Zone zone = getActiveZone();

        // The player is notified only while the zone is playing or paused.
        if (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) {

            PlayerManager.getInstance().dispatch(391807,
                    new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getActiveZone()});
        }
    }

    @Override
    public void onProgress(final Zone zone, final PlaybackSource source, final long position, final long duration) {

        // Only progress from the source in use is recorded; this position feeds every stop report
        // and rateTrack.
        if (source == audioSource) {

            this.playbackPositionMs = position;

            // A flagged underrun is reported once, as a start with the buffer-underflow group, and
            // then cleared.
            if (bufferUnderrunReported && getNowPlayingTrack() != null) {

                bufferUnderrunReported = false;

                reportPlaybackEvent(PlaybackEventType.START.getValue(), GroupSettings.BUFFER_UNDER_FLOW.getValue(),
                        getNowPlayingTrack().getPlaybackEventCollector(), false, this.playbackPositionMs);

                Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  Amazon Player Buffer underrun reporting once");
            }
        }
    }

    @Override
    public void errorOccurred(final Zone zone, final PlaybackSource source, final MediaErrorCode error) {

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  errorOccurred() called with: zoneEnum = [" + zone
                + "], audioSourceEnum = [" + source + "], errorEnum = [" + error + "]");

        final TrackInstance ti = getNowPlayingTrack();
        final TrackDefinition definition;

        if (ti == null) {
            definition = null;
        } else {
            definition = ti.getTrackDefinition();
        }

        // Only the Amazon sources with a current track definition are handled.
        if ((source == PlaybackSource.AMAZON_RADIO || source == PlaybackSource.AMAZON_TRACK) && definition != null) {

            // Forbidden and unknown errors are not reported as stops here; MediaErrorTask takes
            // them over on its own thread and playback stays active.
            if (error != MediaErrorCode.MEDIA_ERROR_FORBIDDEN && error != MediaErrorCode.MEDIA_ERROR_UNKNOWN) {

                reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.ERROR_REASON.getValue(),
                        ti.getPlaybackEventCollector(), false, playbackPositionMs);
            }

            switch (error) {

                case MEDIA_ERROR_COULD_NOT_RESOLVE_HOSTNAME:
                    // Hostname failures are also raised to the controller as a playback error
                    // before playback is deactivated.
                    PlayFiController.getInstance().reportError(zone, ErrorCode.PLAYFI_PLAYBACK_ERROR);
                    break;

                case MEDIA_ERROR_FORBIDDEN:
                case MEDIA_ERROR_UNKNOWN:
                    new Thread(new MediaErrorTask(this, source, definition, zone)).start();
                    return;

                default:
                    break;
            }

            // Every other handled error deactivates playback, clearing list, container, chunk and
            // position.
            setPlaybackActive(false, zone);
        }
    }

    @Override
    public void onPlaybackEvent(final Zone zone, final PlaybackSource source, final PlayerEvent event) {

        if (source == PlaybackSource.AMAZON_TRACK || source == PlaybackSource.AMAZON_RADIO) {

            switch (event) {

                case PLAY_STARTED:
                    if (getNowPlayingTrack() != null) {

                        // Pending codes outside 0 to 16 fall back to user track select, so 20
                        // becomes USER_SELECT_TRACK's value.
                        int eventCode = getPendingEventCode() >= 0 && getPendingEventCode() <= 16
                                ? getPendingEventCode() : GroupSettings.USER_SELECT_TRACK.getValue();

                        reportPlaybackEvent(PlaybackEventType.START.getValue(), eventCode,
                                getNowPlayingTrack().getPlaybackEventCollector(), false, playbackPositionMs);
                    }
                    break;

                // User pause, system pause and resume map to stop and start reports with their own
                // groups, at the last recorded position.
                case PAUSED:
                    if (getNowPlayingTrack() != null) {

                        reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.USER_PAUSE.getValue(),
                                getNowPlayingTrack().getPlaybackEventCollector(), false, playbackPositionMs);
                        break;
                    }
                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    break;

                case EXTERNAL_PAUSE:
                    if (getNowPlayingTrack() != null) {

                        reportPlaybackEvent(PlaybackEventType.STOP.getValue(), GroupSettings.SYSTEM_PAUSE.getValue(),
                                getNowPlayingTrack().getPlaybackEventCollector(), false, playbackPositionMs);
                        break;
                    }
                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    break;

                case RESUMED:
                    if (getNowPlayingTrack() != null) {

                        reportPlaybackEvent(PlaybackEventType.START.getValue(), GroupSettings.RESUME.getValue(),
                                getNowPlayingTrack().getPlaybackEventCollector(), false, playbackPositionMs);
                        break;
                    }
                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    break;

                case PLAYER_BUFFER_UNDERRUN:
                    // reported with the next progress update
                    if (getNowPlayingTrack() != null && PlayerManager.getInstance().getBufferUnderrunCount(zone) > 3) {

                        // More than three underruns on the zone arm the flag, and onProgress sends
                        // the report.
                        bufferUnderrunReported = true;
                        break;
                    }
                    Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON playbackEventReporting Not called as NowPlayingTrack is NULL ");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Clears the authorization state before notifying, so every auth failure path resets the
     * authorization manager; a null callback is skipped.
     */
    private void notifyAuthError(final AuthError error, final AuthCallback callback) {

        authManager.clearAuthorizationState(new ClearAuthorizationListener(this));

        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Without a context neither the in-memory token nor the flag changes, so a token received
     * before initialize is not kept.
     */
    private void saveAccessToken(final String token) {

        if (appContext != null) {

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

            if (token != null) {

                accessToken = token;
                defaultSharedPreferences.edit().putBoolean("com.solrovia.playfi.sdk.amazon.login_status", true).apply();
            } else {

                accessToken = null;
                defaultSharedPreferences.edit().putBoolean("com.solrovia.playfi.sdk.amazon.login_status", false).apply();
            }
        }
    }

    /**
     * Logs a masked value rather than the token before the native check.
     */
    private boolean validateAccessToken(final String token) throws AmazonException {

        Logger.debug("sdk.amazon", "PlayFiAmazonSingleton -  AccessToken : ***");

        return nativeBridge.validateAccessToken(token);
    }

    /**
     * Returns one constant endpoint, used by initialize, reinitialize and the config log line.
     */
    private String getAmazonEndpoint() {

        return "https://music-api.amazon.com/";
    }

    /**
     * Stops listening to the player and clears the playback state when playback is inactive.
     *
     * @param playbackState whether playback is active
     * @param zone the zone of the playback
     */
    private void setPlaybackActive(final boolean playbackState, final Zone zone) {

        // true only adds this manager as a state listener; false resets the playback state and
        // removes no listener.
        if (!playbackState) {
            resetPlaybackState(zone);
        } else {
            PlayerManager.getInstance().addStateListener(this, zone);

        }
    }

    /**
     * Clears the player's metadata and the list, container, chunk and position, then sends a zone
     * event; currentTrack, playQueue and nowPlayable are kept.
     */
    private void resetPlaybackState(Zone zone) {

        PlayerManager.getInstance().updateMetadata(null, null, null, null, null, this.audioSource, zone);

        if (getTrackList() != null) {

            setTrackList((List<TrackInstance>) null);
        }

        setPlaybackConfig((ContainerInfo2) null);
        chunkDescription = null;
        // -1 marks no position; resumeQueue sets the same value before playNextTrack.
        setQueuePosition(-1);

        PlayerManager.getInstance().sendEvent(zone, 9932692, new Object[0]);
    }

    private void setPendingEventCode(int eventCode) {

        this.pendingEventCode = eventCode;
    }

    private void setPlaybackConfig(ContainerInfo2 config) {

        playbackConfig = config;
    }

    private void setQueuePosition(final int position) {

        queuePosition = position;
    }

    private void setCurrentTrack(final TrackInstance track) {
        currentTrack = track;
    }

    private void setTrackList(final List<TrackInstance> trackList) {

        this.trackList = trackList;
    }

    /**
     * Config type and URL chosen through setConfigType; logout writes them again.
     */
    private PlaybackCommand.ConfigType configType;
    private String configUrl;

    /**
     * Cached quality; null means getStreamingQuality reads it again.
     */
    private StreamingQualityEnum streamingQuality;

    /**
     * Bundle key for the authentication-required message sent to mainHandler.
     */
    private static final String AMAZON_EXCEPTION_KEY = "access_token_expired_error_message";

    /**
     * Default shared preferences, created in initialize and read by getUsername, getConfigType and
     * saveConfigSelection.
     */
    private SharedPreferences preferences;
    /**
     * Created in initialize; every sign-in and token method uses it.
     */
    com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager authManager;
    final NativeBridge nativeBridge = new NativeBridge();

    /**
     * Handles its messages on the main looper, whatever thread sent them.
     */
    private final Handler mainHandler = new MainThreadHandler(this, Looper.getMainLooper());
    /**
     * Created and loaded once in initialize and kept across clearSession.
     */
    DeviceManager deviceManager;
    /**
     * Chunk last returned by browse or set by a successful start; every pointer check and chunk
     * fetch reads it.
     */
    private TrackContainerChunkDescription chunkDescription;

    /**
     * Set on a buffer underrun and reported with the next progress update.
     */
    private boolean bufferUnderrunReported;

}
