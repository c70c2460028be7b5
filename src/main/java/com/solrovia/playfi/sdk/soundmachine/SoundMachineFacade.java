package com.solrovia.playfi.sdk.soundmachine;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.soundmachine.models.AccountDetails;
import com.solrovia.playfi.sdk.soundmachine.models.GenreDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.MixDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.PlaybackMetaData;
import com.solrovia.playfi.sdk.soundmachine.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.sdk.soundmachine.models.ToggleStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundMachineFacade {

    private final SoundMachineImpl impl = SoundMachineImpl.getInstance();

    private final List<AudioSource> audioSources = new ArrayList<>();

    public static SoundMachineFacade getInstance() {
        return FacadeHolder.instance;
    }

    private static class FacadeHolder {
        private static final SoundMachineFacade instance = new SoundMachineFacade();
    }

    private SoundMachineFacade() {
        audioSources.add(SoundMachineAudioSource.getInstance());
    }


    /**
     * Initializes the SoundMachineFacade.
     *
     * @param context That instance of the Context that instantiates this class.
     */
    public void init(Context context) {
        impl.init(context);
    }

    /**
     * Logs into the SoundMachine platform with the given credentials
     *
     * @param username the SoundMachine username
     * @param password the SoundMachine password
     * @return the {@link AccountDetails} for the account represented by the given credentials
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public AccountDetails login(String username, String password) throws SoundMachineException {
        return impl.login(username, password);
    }

    /**
     * Asks SoundMachine to send the account of the given username a password reset.
     *
     * @param username the SoundMachine username
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public void resetPassword(String username) throws SoundMachineException {
        impl.resetPassword(username);
    }

    /**
     * Logs out of the SoundMachine platform.
     * <p>
     * Clears the account data and the stored credentials.
     */
    public void logout() {
        impl.logout();
    }

    /**
     * Checks if the SoundMachine account is currently logged in.
     *
     * @return {@code true} if the account is logged in, {@code false} otherwise.
     */
    public boolean hasAccount() {
        return impl.hasAccount();
    }

    /**
     * Starts playback for the given SoundMachine content type.
     *
     * @param playbackItem  an object containing the information required for playback
     * @param type          the type of the content to be played
     * @param zone          the player to start streaming content to
     * @return the player response
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public PlayerError startPlayback(Object playbackItem, ContentType type, Zone zone) throws SoundMachineException {
        return impl.startPlayback(playbackItem, type, true, zone);
    }

    /**
     * Restores the given zone for SoundMachine.
     *
     * @param zone that you want to restore
     */
    public void restoreZone(Zone zone) {
        impl.restoreZone(zone);
    }

    /**
     * Loads the default mixes for SoundMachine.
     *
     * @return {@link MixDataSet} - All the details of the mixes
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public MixDataSet loadMixes() throws SoundMachineException {
        return impl.loadMixes();
    }

    /**
     * Loads the scheduled mixes of SoundMachine.
     *
     * @return {@link MixDataSet} - All the details of the scheduled mixes
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public MixDataSet loadSchedules() throws SoundMachineException {
        return impl.loadSchedules();
    }

    /**
     * Gets the name of the logged in account.
     *
     * @return the account name, or an empty string if there is no account
     */
    public String getAccountName() {
        return impl.getAccountName();
    }

    /**
     * Gets the metadata of the current item.
     *
     * @return object containing a song information like, id, song name, artist name, albumName, playback url
     */
    public PlaybackMetaData getPlaybackMetaData() {
        return impl.getPlaybackMetaData();
    }

    /**
     * Returns Playback item.
     * @return Playback item.
     */
    public Object getPlaybackItem() {
        return impl.getPlaybackItem();
    }

    /**
     * Gets the current station Id.
     *
     * @return station Id of the current playing station
     */
    public String getStationId() {
        return impl.getStationId();
    }

    /**
     * Gets the current station name.
     *
     * @return station name of the currently playing station
     */
    public String getStationName() {
        return impl.getStationName();
    }

    /**
     * Get playlists for the logged in user's SoundMachine account.
     *
     * @return a {@link PlaylistDataSet} with the user's playlists.
     * @throws SoundMachineException if there are errors with SoundMachine.
     */
    public PlaylistDataSet loadPlaylists() throws SoundMachineException {
        return impl.loadPlaylists();
    }

    /**
     * Gets a {@link HashMap} with the last logged in username and password.
     *
     * @return a {@link HashMap} with the stored username and password
     */
    public HashMap<String, String> getStoredCredentials() {
        return impl.getStoredCredentials();
    }

    /**
     * Checks for more mixes and loads them
     *
     * @return a {@link MixDataSet} containing the additional mixes
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public MixDataSet loadMoreMixes() throws SoundMachineException {
        return impl.loadMoreMixes();
    }

    /**
     * Gets the currently logged in user name.
     *
     * @return the currently logged in username
     */
    public String getUsername() {
        return impl.getUsername();
    }

    /**
     * Checks if the genres were loaded at login.
     *
     * @return {@code true} if the genres were loaded, {@code false} otherwise
     */
    public boolean isGenresLoaded() {
        return impl.isGenresLoaded();
    }

    /**
     * Starts the last playback item again on the current zone.
     *
     * @return {@code true} if playback started without error, {@code false} otherwise
     */
    public boolean restartPlayback() {
        return impl.restartPlayback();
    }

    /**
     * Loads all SoundMachine genres
     *
     * @return {@link GenreDataSet} containing all SoundMachine genres
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public GenreDataSet loadGenres() throws SoundMachineException {
        return impl.loadGenres();
    }

    /**
     * Requests to ban the chosen ID.
     *
     * @param id ID to be banned.
     * @return {@link ToggleStatus} with the toggle status.
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public ToggleStatus toggleBan(String id) throws SoundMachineException {
        return impl.toggleBan(id);
    }

    /**
     * Loads playlist details.
     *
     * @param name of the Playlist to load.
     * @param type of the Playlist to load.
     * @return {@link PlaylistDataSet} containing the Playlist info.
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public PlaylistDataSet loadPlaylistDetails(String name, String type) throws SoundMachineException {
        return impl.loadPlaylistDetails(name, type);
    }

    /**
     * Requests to change the favorite status of the chosen ID.
     *
     * @param id ID which favorite status will be changed.
     * @return {@link ToggleStatus} with the new button status.
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public ToggleStatus toggleFavorite(String id) throws SoundMachineException {
        return impl.toggleFavorite(id);
    }

    /**
     * Requests to remove the chosen Station
     *
     * @param stationId ID of the Station to be removed.
     * @throws SoundMachineException if there are errors with SoundMachine
     */
    public void removeStation(String stationId) throws SoundMachineException {
        impl.removeStation(stationId);
    }

    public ContentType getContentType() {
        return impl.getContentType();
    }

    public void setCallback(SoundMachineCallback callback) {
        impl.setCallback(callback);
    }

    public void setStatusLogger(StatusLogger statusLogger) {
        impl.setStatusLogger(statusLogger);
    }

    public List<AudioSource> getAudioSources() {
        return audioSources;
    }
}
