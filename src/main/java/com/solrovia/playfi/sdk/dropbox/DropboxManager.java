/*
 * Public entry point for the Dropbox source. Account checks, connection state, metadata, stream
 * URLs, repeat mode and playback creation are each forwarded unchanged to the DropboxController
 * obtained at construction. The class holds no logic of its own beyond a list of audio sources.
 * That list is built in the constructor and starts with the single DropboxMediaSource that reports
 * the playback capabilities of this source. initialize hands the Android Context to the
 * controller.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.List;

/**
 * DropboxManager facilitates interaction with Dropbox cloud storage services.
 *
 */
public class DropboxManager {

    /**
     * Holder class for the instance.
     */
    private static class InstanceHolder {
        /**
         * Created when the holder class is first touched, which happens on the first getInstance
         * call.
         */
        private static final DropboxManager instance = new DropboxManager();
    }
    /**
     * Bound once in the constructor to whatever DropboxController.getInstance returns at that
     * moment.
     */
    private DropboxController controller;
    /**
     * Starts with exactly one entry, the shared DropboxMediaSource added by the constructor. It
     * changes only if a caller modifies the list returned by getSources.
     */
    private List<AudioSource> sources = new ArrayList<>();

    /**
     * Default instance.
     */
    public DropboxManager() {
        this.controller = DropboxController.getInstance();
        sources.add(DropboxMediaSource.getInstance());
    }

    /**
     * Gets a singleton instance of DropboxManager.
     *
     * @return A singleton instance of DropboxManager
     */
    public static DropboxManager getInstance() {
        // Returns the holder's instance. Objects built directly with the public constructor are
        // separate managers with their own source lists.
        return DropboxManager.InstanceHolder.instance;
    }

    /**
     * Checks to see if the given account Id is authenticated and able to be used.
     *
     * @param  accountId username to check
     * @return true if account is authenticated, false otherwise
     */
    public boolean checkAccount(String accountId) {
        return controller.checkAccount(accountId);
    }

    /**
     * Clears the cache for a specified account.
     *
     * @param accountId the account Id
     */
    public void clearAccount(String accountId) {
        controller.clearAccount(accountId);
    }

    /**
     * Gets the repeat mode of dropbox music.
     *
     * @return The {@link RepeatMode} that the Dropbox SDK is currently using.
     */
    public RepeatMode getRepeatMode() {
        return controller.getRepeatMode();
    }

    /**
     * Checks to see if connected to service.
     *
     * @return true if connected
     */
    public boolean isConnected() {
        return controller.isConnected();
    }

    /**
     * Checks to see if Dropbox music source is available.
     *
     * @return - true if Dropbox is available
     */
    public boolean isAvailable() {
        return controller.isAvailable();
    }

    /**
     * Checks whether more content is available.
     *
     * @return true if more content is available
     */
    public boolean hasMoreContent() {
        return controller.hasMoreContent();
    }

    /**
     * Gets the authentication status.
     *
     * @return True for authenticated, false for not.
     */
    public boolean isSignedIn() {
        return controller.isSignedIn();
    }

    /**
     * Resets the DropboxManager.
     */
    public void reset() {
        controller.reset();
    }

    /**
     * Sets the default Dropbox client.
     *
     * @param context The Context in which the Dropbox client should be created.
     */
    public void initialize(Context context) throws DropboxException {
        controller.initialize(context);
    }

    /**
     * Gets the audio sources for Dropbox.
     *
     * @return List of music sources.
     */
    public List<AudioSource> getSources() {
        // The live list is returned, not a copy, so any change a caller makes to it shows up in
        // later calls.
        return sources;
    }

    /**
     * Get current Dropbox playable content. This content is used to play action.
     *
     * @return Returns current content.
     * @see #createPlayback(String, Content[], int, Zone)
     */
    public Content getCurrentContent() {
        return controller.getCurrentContent();
    }

    /**
     * Gets the streaming URL for a given media Id.
     *
     * @param storeId  - The store dropbox for streaming the file.
     * @param mediaId - media Id
     * @return streaming URL
     */
    public String getStreamUrl(String storeId, String mediaId) {
        return controller.getStreamUrl(storeId, mediaId);
    }

    /**
     * Gets metadata for a given track path.
     *
     * @param mediaId - the media Id.
     * @return Metadata for the given path
     */
    public Metadata getMetadata(String mediaId) {
        return controller.getMetadata(mediaId);
    }

    /**
     * Lists a folder of the signed-in account.
     *
     * @param path The folder's path, "" for the root.
     * @return The folders and files in it.
     * @throws DropboxException if the folder can't be read.
     */
    public List<Metadata> listFolder(String path) throws DropboxException {
        return controller.listFolder(path);
    }

    /**
     * Signs the account in with its user name and password.
     *
     * @throws DropboxException if the sign-in is refused or fails.
     */
    public void logIn(String userName, String password) throws DropboxException {
        controller.logIn(userName, password);
    }

    /**
     * Creates playback.
     *
     * @param accessToken   Access token to access the Dropbox Media
     * @param dropboxPlayables A {@link Content} array containing playable information.
     * @param currentTrack  The current track to start playback with.
     * @param session       The session for the current playback.
     * @return              A player error.
     * @throws DropboxException if an error occurs.
     */
    public PlayerError createPlayback(String accessToken, Content[] dropboxPlayables, int currentTrack, Zone session) throws DropboxException {
        // The arguments pass through exactly as given, so any validation of the array or the
        // currentTrack index, and any DropboxException, comes from the controller.
        return controller.createPlayback(accessToken, dropboxPlayables, currentTrack, session);
    }

    /**
     * Sets the state of dependancy.
     *
     * @param enabled True to enable, false otherwise.
     */
    public void setEnabled(boolean enabled) {
        // Only forwards the flag. Whether the other calls respect it is decided inside the
        // controller.
        controller.setEnabled(enabled);
    }

    /**
     * Checks whether an account is signed in.
     *
     * @return true if signed in.
     */
    public boolean isLoggedIn() {
        return controller.isSignedIn();
    }

    /**
     * Signs the account out and forgets what was played.
     */
    public void clearSession() {
        controller.clearAccount(null);
        controller.reset();
    }
}
