/*
 * Public entry point for DLNA control, kept as one shared instance that hands almost every call
 * straight to the StereoChannel singleton. It owns only a list of audio sources, seeded with the
 * DlnaPlaybackSupport capability object. Its own adaptation is small: arrays of item ids are
 * wrapped as a list or removed one at a time, and playing a single track means queueing it and
 * then playing the queued result. Methods that take a Zone name it controller, so there the
 * channel field is written as this.controller.
 */
package com.solrovia.playfi.sdk.dlna;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A manager class for the Dlna service. The class forwards its calls
 * to the {@link StereoChannel}.
 */
public class DlnaServerManager {
    /**
     * The channel every method delegates to; it is fetched once in the constructor and never
     * replaced.
     */
    private StereoChannel controller;
    /**
     * Built with exactly one entry, the DlnaPlaybackSupport singleton, and nothing in this class
     * adds or removes entries afterwards.
     */
    private List<AudioSource> players;

    /**
     * Construction waits for the first getInstance call, and that call is also when
     * StereoChannel.getInstance and DlnaPlaybackSupport.getInstance first run from here.
     */
    private static class InstanceHolder {
        private static final DlnaServerManager instance = new DlnaServerManager();
    }

    /**
     * Static instance retrieval method.
     *
     * @return An instance of the {@link DlnaServerManager}.
     */
    public static DlnaServerManager getInstance(){
       return InstanceHolder.instance;
    }

    /**
     * Private so the holder is the only creator. The list is created before the support singleton
     * is added to it.
     */
    private DlnaServerManager(){
        players = new ArrayList<>();
        controller = StereoChannel.getInstance();
        players.add(DlnaPlaybackSupport.getInstance());
    }

    /**
     * Initializes the Dlna controller.
     *
     * @param context The context of the application.
     */
    public void initialize(Context context) {
        // Only forwards the context; the manager keeps no reference to it.
        controller.initialize(context);
    }

    /**
     * Method to set the shuffle status of the player.
     *
     * @param shuffle Boolean value of whether to set shuffle on, or off.
     */
    public void setShuffleEnabled(boolean shuffle) {
        // Always passes true as the second argument, matching the toggle in DlnaPlayerAdapter.
        controller.setShuffle(shuffle,true);
    }

    /**
     * Resets the Dlna player for the provided {@link Zone}.
     *
     * @param controller The controller whose player needs to be reset.
     */
    public void resetPlayer(Zone controller) {
        // The Zone selects which player is reset, and the manager holds no per-zone state of its
        // own.
        this.controller.resetPlayer(controller);
    }

    /**
     * Retrieves the current device name.
     *
     * @return The {@link String} device name.
     */
    public String getDeviceName() {
        return controller.getDeviceName();
    }

    /**
     * Retrieves the browser from the current instance.
     *
     * @return The {@link DlnaState} instance.
     */
    public DlnaState getBrowser() {
        return controller.getBrowser();
    }

    /**
     * Retrieves the players from the current instance.
     *
     * @return A list of {@link AudioSource} instances.
     */
    public List<AudioSource> getPlayers(){
        // Hands out the field itself, not a copy, so a caller that modifies the list changes what
        // every later caller sees.
        return players;
    }

    /**
     * Retrieves the queue item ids used to play from queue.
     *
     * @return Returns a list of {@link ItemId}.
     */
    public List<ItemId> getQueueItemIds() {
        return controller.getQueueItemIds();
    }

    /**
     * Retrieves the current item id.
     *
     * @return The current {@link ItemId}.
     */
    public ItemId getCurrentItemId() {
        return controller.getCurrentItemId();
    }

    /**
     * Retrieves the current {@link RepeatMode} from the player.
     *
     * @return The {@link RepeatMode}.
     */
    public RepeatMode getRepeatMode() {
        return controller.getRepeatMode();
    }

    /**
     * Retrieves the current {@link MediaServer}.
     *
     * @return The current {@link MediaServer} instance.
     */
    public MediaServer getCurrentServer() {
        return controller.getCurrentServer();
    }

    /**
     * Test if the underlying player is ready.
     *
     * @return <code>True</code> if the player is ready, <code>false</code> if not.
     */
    public boolean isReady() {
        return controller.isReady();
    }

    /**
     * Test if the player is buffering.
     *
     * @return <code>True</code> if the player is buffering. <code>False</code> if otherwise.
     */
    public boolean isBuffering() {
        return controller.isBuffering();
    }

    /**
     * Test if the player is loading.
     *
     * @return <code>True</code> if the player is loading. <code>False</code> if otherwise.
     */
    public boolean isLoading() {
        return controller.isLoading();
    }

    /**
     * Test if the shuffle setting is enabled.
     *
     * @return The shuffle setting.
     */
    public boolean isShuffleOn() {
        return controller.isShuffleOn();
    }

    /**
     * Stops telling the listeners of playback changes: the now-playing screen calls this when it
     * leaves (and adds itself again on its return); what plays goes on.
     */
    public void stop() {
        controller.removeListeners();
    }

    /** Pause playback. */
    public void pause() {
        controller.pause();
    }

    /** Play. */
    public void play() {
        // Always passes true to the channel; no method here passes false.
        controller.play(true);
    }

    public boolean hasSession(Zone controller) {
        return this.controller.hasSession(controller);
    }

    public MediaServer getSelectedServer() {
        return controller.getSelectedServer();
    }

    public void clearSession(Zone controller) {
        this.controller.clearSession(controller);
    }

    /**
     * Determines if playback is possible for the given {@link Zone}.
     *
     * @param controller The controller that needs to be tested.
     */
    public boolean canPlay(Zone controller) {
        return this.controller.canPlay(controller);
    }

    public void setBrowser(DlnaState dlnaState) {
        controller.setBrowser(dlnaState);
    }

    /**
     * The id is forwarded as given along with the zone, and the channel's PlayerError is returned
     * unchanged.
     */
    public PlayerError playItemAt(int id, Zone controller) {
        return this.controller.playItemAt(id, controller);
    }

    /**
     * No range checking on startIndex or requestCount happens in this class; both go to the
     * channel as given.
     */
    public BrowseContentSuperSet browseContent(String queueCdsID, int startIndex, int requestCount) throws DlnaException {
        return this.controller.browseContent(queueCdsID, startIndex, requestCount);
    }

    public int getPosition() {
        return controller.getPosition();
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.controller.setRepeatMode(repeatMode);
    }

    /**
     * Cycles the repeat mode from off to all to one and back to off.
     */
    public void cycleRepeatMode() {
        RepeatMode mode = getRepeatMode();
        setRepeatMode(mode == RepeatMode.REPEAT_OFF ? RepeatMode.REPEAT_ALL
                : mode == RepeatMode.REPEAT_ALL ? RepeatMode.REPEAT_ONE : RepeatMode.REPEAT_OFF);
    }

    /**
     * Enqueue all songs.
     *
     * @param songs List of songs to be enqueued.
     * @param controller The controller whose queue must be populated.
     */
    public void enqueueAll(List<Song> songs, Zone controller) {
        // Like addTracks, this hands the caller's song list to the channel directly.
        this.controller.enqueueAll(songs, controller);
    }

    /**
     * Set the position of the player.
     *
     * @param position
     * @param milliSeconds
     */
    public void setPosition(int position, int milliSeconds) {
        // Both values go to the channel unchanged, with no unit conversion here.
        controller.setPosition(position, milliSeconds);
    }

    /**
     * Get list of servers
     */
    public ArrayList<MediaServer> getServers(boolean filterEnabled){ return controller.getServers(filterEnabled);}

    /**
     * The server is forwarded with no null check in this class.
     */
    public void setServer(MediaServer s){controller.setServer(s);}

    /**
     * Play items
     */
    public PlayerError playItems(ItemId[] ids, int position, Zone controller) throws DlnaException {
        // Arrays.asList gives a fixed-size list backed by ids, so the channel sees the caller's
        // array and cannot add or remove entries. A null array throws NullPointerException before
        // the channel is reached; an empty one is a request with no items.
        if (ids != null && ids.length == 0) {
            throw new DlnaException(DlnaErrorEnum.NO_ITEMS, "No items to play");
        }
        return this.controller.playItems(Arrays.asList(ids), position, controller);
    }

    /**
     * Forwards the call to remove items from the queue.
     *
     * @param ids        The ids that are being removed from the queue.
     * @param controller The controller whose queue must be modified.
     */
    public void removeItems(ItemId[] ids, Zone controller) {
        // Removes one id per call, in array order, each with false as the third argument. An empty
        // array does nothing and a null array throws NullPointerException. If one removal throws,
        // the ids after it are not removed.
        for (ItemId id : ids) {
            this.controller.removeItem(id, controller, false);
        }
    }

    /**
     * Play the selected {@link Song}.
     *
     * @param track      The {@link Song} that should be the focus of the method.
     * @param controller The {@link Zone} whose player needs to be controlled.
     * @param display    Flag passed on with the track.
     * @return The {@link PlayerError} status of the player.
     */
    public PlayerError playTrack(Song track, Zone controller, boolean display) {
        // Two steps: queueTrack adds the track for the zone with the display flag, and its result
        // goes straight to playQueued, so the track is always queued before playback starts.
        return this.controller.playQueued(this.controller.queueTrack(track, controller, display));
    }

    /**
     * Simple method to add a single track to the playback queue.
     *
     * @param track      A single {@link Song} to be added to the queue.
     * @param controller The {@link Zone} whose queue must be modified.
     */
    public void addTrack(Song track, Zone controller) {
        this.controller.addTrack(track, controller);
    }

    /**
     * Simple method to add a list of tracks to the playback queue.
     *
     * @param tracks     A list of {@link Song}s to be added to the queue.
     * @param controller The {@link Zone} whose queue must be modified.
     */
    public void addTracks(List<Song> tracks, Zone controller) {
        // The list is passed as is, so the channel works with the caller's own list object.
        this.controller.addTracks(tracks, controller);
    }

    /**
     * Simple method to insert a track into the playback queue.
     *
     * @param track       The {@link Song} to be added to the queue.
     * @param trackNumber The index at which the track is to be inserted.
     * @param controller   The {@link Zone} whose queue must be modified.
     */
    public void insertTrack(Song track, int trackNumber, Zone controller) {
        // trackNumber is passed unchanged, with no bounds check in this class.
        this.controller.insertTrack(track, trackNumber, controller);
    }

    /**
     * Method to retrieve the track at the given index
     * for the selected controller.
     *
     * @param resourceId The index of the required track.
     * @param controller The selected controller object.
     * @return A pair of the {@link Song} and a boolean value.
     */
    public androidx.core.util.Pair<Song, Boolean> getTrackAt(int resourceId,
                                               Zone controller) {
        return this.controller.getTrackAt(resourceId, controller);
    }

    /**
     * Method to refresh the DLNA player.
     *
     * @param controller The selected controller object.
     */
    public void refresh(Zone controller) {
        this.controller.refresh(controller);
    }

    /**
     * Adds a listener that is notified of playback changes.
     *
     * @param playbackListener - the event listener
     */
    public void addListener(PlaybackListener playbackListener) {
        // addListener and the two setters below hand listeners to the channel, and this class
        // keeps no reference to them.
        controller.addListener(playbackListener);
    }

    /**
     * Sets the EventListener for this class.
     *
     * @param listener - The listener to set.
     */
    public void setEventListener(EventListener listener) {
        controller.setEventListener(listener);
    }

    /**
     * Sets the ErrorListener for this class.
     *
     * @param listener - The listener to set.
     */
    public void setErrorListener(ErrorListener listener) {
        controller.setErrorListener(listener);
    }


    /**
     * Sets the state of the connection to the media server, as {@link #setBrowser(DlnaState)}.
     */
    public void setState(DlnaState dlnaState) {
        controller.setBrowser(dlnaState);
    }

    /**
     * @return the servers named in the settings, as {@link #getServers(boolean)}.
     */
    public ArrayList<MediaServer> getMediaServers(boolean filterEnabled) {
        return controller.getServers(filterEnabled);
    }

    /**
     * @return the server chosen last, which the player comes back to.
     */
    public MediaServer getPreferredServer() {
        return controller.getSelectedServer();
    }

    /**
     * @return the unique device name of the server chosen last, kept in the settings.
     */
    public String getSavedServerUdn() {
        return controller.getSavedServerUdn();
    }

    /**
     * Chooses the server to browse and play from, as {@link #setServer(MediaServer)}.
     */
    public void setSelectedServer(MediaServer server) {
        controller.setServer(server);
    }

    /**
     * @return true once after another server was chosen, so that shown content is read again.
     */
    public boolean isContentModified() {
        return controller.consumeContentModified();
    }

    /**
     * @return the Wi-Fi connection that the media servers are reached on.
     */
    public android.net.wifi.WifiInfo getConnectionInfo() {
        return controller.getConnectionInfo();
    }

    /**
     * @return the item that plays, as {@link #getCurrentItemId()}.
     */
    public ItemId getCurrentItem() {
        return controller.getCurrentItemId();
    }

    /**
     * @return true if the zone plays the DLNA queue now.
     */
    public boolean isPlaying(Zone zone) {
        return controller.hasSession(zone) && com.solrovia.playfi.sdk.player.PlayerManager.getInstance().isPlaying(zone);
    }

    /**
     * Stops the DLNA queue on the zone.
     */
    public void stopPlayback(Zone zone) {
        if (controller.hasSession(zone)) {
            controller.stop();
        }
    }

    /**
     * Turns shuffle on or off, as {@link #setShuffleEnabled(boolean)}.
     */
    public void setShuffle(boolean shuffle) {
        setShuffleEnabled(shuffle);
    }

    /**
     * Puts an item after the one that plays, and plays it at once when asked.
     */
    public PlayerError enqueueTrack(ItemId item, Zone zone, boolean startPlayback) {
        return controller.enqueueNext(item, zone, startPlayback);
    }
}
