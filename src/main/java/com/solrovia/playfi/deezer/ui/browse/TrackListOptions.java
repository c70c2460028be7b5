/*
 * A mutable bean with only the implicit no-argument constructor, so every field starts as null, 0
 * or false until a setter runs. TrackLoaderTask reads only containerType, containerId, playlistId
 * and query, and picks among the ids by container type. The queue and playback flags
 * (appendToQueue, addToQueue, playNext, replaceQueue, shuffle, autoPlay, playlistMode) are
 * independent booleans. Nothing here stops several of them being true at once, so any precedence
 * between them is up to the reader of this object.
 */
package com.solrovia.playfi.deezer.ui.browse;

import com.solrovia.playfi.deezer.ui.DeezerContainerType;

/**
 * What a Deezer track list hands to its loader and to playback: the container whose tracks it
 * shows, the search query, and how the chosen track is to be played.
 */
public class TrackListOptions {

    /**
     * When this is left null, TrackLoaderTask fails the load without calling the manager.
     */
    private DeezerContainerType containerType;
    /**
     * TrackLoaderTask uses this only for the ARTIST type. A PLAYLIST load reads playlistId
     * instead, so setting only containerId for a playlist loads playlist id 0.
     */
    private long containerId;
    private long playlistId;
    /**
     * Read only for the SEARCH type; other types ignore it.
     */
    private String query;
    /**
     * Untyped. Whoever reads it must cast it to the type the setter was given.
     */
    private Object owner;
    /**
     * Defaults to 0, the first track, when never set.
     */
    private int startIndex;
    private boolean shuffle;
    private boolean playlistMode;
    private boolean appendToQueue;
    private boolean autoPlay;
    /**
     * Untyped like owner; the cast is left to the reader.
     */
    private Object playbackContext;
    private boolean addToQueue;
    private boolean playNext;
    private boolean replaceQueue;

    public DeezerContainerType getContainerType() {
        return containerType;
    }

    public void setContainerType(DeezerContainerType containerType) {
        this.containerType = containerType;
    }

    public long getContainerId() {
        return containerId;
    }

    public void setContainerId(long containerId) {
        this.containerId = containerId;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean isPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(boolean playlistMode) {
        this.playlistMode = playlistMode;
    }

    public boolean isAppendToQueue() {
        return appendToQueue;
    }

    public void setAppendToQueue(boolean appendToQueue) {
        this.appendToQueue = appendToQueue;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public Object getPlaybackContext() {
        return playbackContext;
    }

    public void setPlaybackContext(Object playbackContext) {
        this.playbackContext = playbackContext;
    }

    public boolean isAddToQueue() {
        return addToQueue;
    }

    public void setAddToQueue(boolean addToQueue) {
        this.addToQueue = addToQueue;
    }

    public boolean isPlayNext() {
        return playNext;
    }

    public void setPlayNext(boolean playNext) {
        this.playNext = playNext;
    }

    public boolean isReplaceQueue() {
        return replaceQueue;
    }

    public void setReplaceQueue(boolean replaceQueue) {
        this.replaceQueue = replaceQueue;
    }
}
