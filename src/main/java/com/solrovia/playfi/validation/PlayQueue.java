package com.solrovia.playfi.validation;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The play queue of a music service on a zone. It keeps the tracks in play order (shuffled or
 * not), the current position and the repeat mode. A track is played by handing it to the
 * {@link TrackValidator}, which validates it and starts it on the zone; the validator's hooks are
 * called around each attempt.
 */
public class PlayQueue {

    /**
     * How many tracks in a row an automatic advance may skip because they fail validation.
     */
    private static final int MAX_SKIPPED_TRACKS = 5;

    private final String tag;
    private final TrackValidator validator;

    /** The tracks in the order they were loaded. */
    private final List<Song> songs = new ArrayList<>();
    /** The tracks in play order: the loaded order, or shuffled. */
    private final List<Song> order = new ArrayList<>();
    private int currentIndex;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    private Zone zone;

    /**
     * @param tag       The tag under which the queue logs.
     * @param validator Validates and starts the tracks of this queue.
     */
    public PlayQueue(String tag, TrackValidator validator) {
        this.tag = tag;
        this.validator = validator;
    }

    //region Loading

    /**
     * Replaces the queue with the given tracks without playing them.
     *
     * @return NO_ERROR, or INVALID_METADATA when there are no tracks.
     */
    public synchronized ValidationResult load(List<Song> tracks, Zone zone) {
        songs.clear();
        if (tracks != null) {
            songs.addAll(tracks);
        }
        this.zone = zone;
        currentIndex = 0;
        buildOrder(null);
        return songs.isEmpty() ? ValidationResult.INVALID_METADATA : ValidationResult.NO_ERROR;
    }

    /**
     * Replaces the queue with the given tracks and plays the one at the given position of the list.
     */
    public ValidationResult play(List<Song> tracks, int startIndex, Zone zone) {
        final ValidationResult loaded = load(tracks, zone);
        if (loaded != ValidationResult.NO_ERROR) {
            return loaded;
        }
        return playAt(toOrderIndex(startIndex), zone);
    }

    /**
     * Replaces the queue with the given tracks and plays from the first one.
     */
    public ValidationResult playList(List<Song> tracks, Zone zone) {
        return play(tracks, 0, zone);
    }

    /**
     * Replaces the queue with the given tracks and plays the one at the given position.
     *
     * @param saveRepeatOne If false, a REPEAT_ONE mode is turned off for the new list.
     */
    public ValidationResult playListAt(List<Song> tracks, int position, boolean saveRepeatOne, Zone zone) {
        if (!saveRepeatOne && repeatMode == RepeatMode.REPEAT_ONE) {
            repeatMode = RepeatMode.REPEAT_OFF;
        }
        return play(tracks, position, zone);
    }

    /**
     * Replaces the queue with the given tracks, sets shuffle and plays the track at the offset of
     * the list (with shuffle on, the queue starts from that track).
     */
    public ValidationResult loadTracks(List<Song> tracks, int offset, boolean shuffleEnabled, Zone zone) {
        final ValidationResult loaded = load(tracks, zone);
        if (loaded != ValidationResult.NO_ERROR) {
            return loaded;
        }
        synchronized (this) {
            shuffle = shuffleEnabled;
            final Song first = offset >= 0 && offset < songs.size() ? songs.get(offset) : null;
            buildOrder(first);
        }
        return playAt(shuffleEnabled ? 0 : offset, zone);
    }

    //endregion

    //region Editing

    /** Adds a track after the current one. */
    public synchronized ValidationResult insertTrack(Song track, Zone zone) {
        final List<Song> tracks = new ArrayList<>();
        tracks.add(track);
        return insertTracks(tracks, zone);
    }

    /** Adds tracks after the current one. */
    public synchronized ValidationResult insertTracks(List<Song> tracks, Zone zone) {
        if (tracks == null || tracks.isEmpty() || tracks.contains(null)) {
            return ValidationResult.INVALID_METADATA;
        }
        this.zone = zone;
        final int at = order.isEmpty() ? 0 : currentIndex + 1;
        order.addAll(at, tracks);
        final int songAt = order.isEmpty() || at == 0 ? songs.size() : songs.indexOf(order.get(currentIndex)) + 1;
        songs.addAll(songAt, tracks);
        return ValidationResult.NO_ERROR;
    }

    /** Adds a track at the end of the queue. */
    public synchronized ValidationResult addTrack(Song track, Zone zone) {
        final List<Song> tracks = new ArrayList<>();
        tracks.add(track);
        return appendTracks(tracks, zone);
    }

    /** Adds tracks at the end of the queue. */
    public synchronized ValidationResult appendTracks(List<Song> tracks, Zone zone) {
        if (tracks == null || tracks.isEmpty() || tracks.contains(null)) {
            return ValidationResult.INVALID_METADATA;
        }
        this.zone = zone;
        songs.addAll(tracks);
        order.addAll(tracks);
        return ValidationResult.NO_ERROR;
    }

    /** Empties the queue and keeps the given zone. */
    public synchronized void reset(Zone zone) {
        songs.clear();
        order.clear();
        currentIndex = 0;
        this.zone = zone;
    }

    public synchronized void setZone(Zone zone) {
        this.zone = zone;
    }

    //endregion

    //region Playing

    /**
     * Validates and plays the track at the given position of the play order. The position becomes
     * current only when the track starts.
     *
     * @return The validator's result, or END_OF_PLAY_QUEUE for a position outside the queue.
     */
    public ValidationResult playAt(int index, Zone zone) {
        final Song song;
        synchronized (this) {
            if (index < 0 || index >= order.size()) {
                DebugLog.logWarning(tag, "PlayQueue - no track at " + index + " of " + order.size());
                return ValidationResult.END_OF_PLAY_QUEUE;
            }
            song = order.get(index);
            this.zone = zone;
        }
        validator.onValidationStart(zone);
        final ValidationResult result = validator.validate(song, zone);
        if (result == ValidationResult.NO_ERROR) {
            synchronized (this) {
                currentIndex = index;
            }
            validator.onValidationFinish(zone);
        } else {
            DebugLog.logInfo(tag, "PlayQueue - track " + index + " failed: " + result);
            validator.onValidationError(zone);
        }
        return result;
    }

    /** Plays the current track again. */
    public ValidationResult replayCurrent(boolean ignoreErrors, Zone zone) {
        return playAt(getCurrentIndex(), zone);
    }

    /**
     * Plays the next track. With REPEAT_ONE an automatic advance plays the current track again;
     * with REPEAT_ALL the queue wraps around. An automatic advance skips tracks that fail, up to a
     * limit.
     *
     * @param userInitiated True when the user asked for the next track.
     * @return NO_ERROR, END_OF_PLAY_QUEUE at the end of the queue, MAX_TRACK_SKIP when too many
     * tracks failed, or the failure of a track the user asked for.
     */
    public ValidationResult next(boolean userInitiated, Zone zone) {
        if (!userInitiated && getRepeatMode() == RepeatMode.REPEAT_ONE) {
            return replayCurrent(false, zone);
        }
        int index = getCurrentIndex();
        for (int attempt = 0; attempt < MAX_SKIPPED_TRACKS; attempt++) {
            index = nextIndex(index);
            if (index < 0) {
                return ValidationResult.END_OF_PLAY_QUEUE;
            }
            final ValidationResult result = playAt(index, zone);
            if (result == ValidationResult.NO_ERROR || userInitiated) {
                return result;
            }
        }
        return ValidationResult.MAX_TRACK_SKIP;
    }

    /** Plays the next track, as {@link #next(boolean, Zone)}. */
    public ValidationResult advance(boolean userInitiated, Zone zone) {
        return next(userInitiated, zone);
    }

    /**
     * Plays the previous track.
     *
     * @return END_OF_PLAY_QUEUE at the start of the queue, else the result of the track.
     */
    public ValidationResult previous(Zone zone) {
        final int index = getCurrentIndex() - 1;
        if (index < 0) {
            return ValidationResult.END_OF_PLAY_QUEUE;
        }
        return playAt(index, zone);
    }

    /**
     * Starts the queue again after playback stopped: the next track when going forward, else the
     * current one.
     */
    public ValidationResult restart(boolean forward, Zone zone) {
        return forward ? next(false, zone) : replayCurrent(false, zone);
    }

    //endregion

    //region State

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /** @return the current position in the play order, as {@link #getCurrentIndex()}. */
    public int getPosition() {
        return getCurrentIndex();
    }

    /** @return a copy of the tracks in play order. */
    public synchronized List<Song> getSongs() {
        return new ArrayList<>(order);
    }

    /** @return a copy of the tracks in play order, as {@link #getSongs()}. */
    public List<Song> getAllSongs() {
        return getSongs();
    }

    /** @return a copy of the tracks in play order, as {@link #getSongs()}. */
    public List<Song> getTracks() {
        return getSongs();
    }

    /** @return a copy of the tracks in play order, as {@link #getSongs()}. */
    public List<Song> getItems() {
        return getSongs();
    }

    /** @return a copy of the tracks in play order, as {@link #getSongs()}. */
    public List<Song> getOrderedTracks() {
        return getSongs();
    }

    /** @return a copy of the tracks in play order, as {@link #getSongs()}. */
    public List<Song> getPlayOrder() {
        return getSongs();
    }

    public synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public synchronized void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode == null ? RepeatMode.REPEAT_OFF : repeatMode;
    }

    public synchronized boolean isShuffleEnabled() {
        return shuffle;
    }

    /**
     * Turns shuffle on or off. The current track stays current: with shuffle on it moves to the
     * front and the other tracks follow in random order; with shuffle off the loaded order comes
     * back.
     */
    public synchronized void setShuffle(boolean shuffle) {
        final Song current = currentIndex < order.size() ? order.get(currentIndex) : null;
        this.shuffle = shuffle;
        buildOrder(current);
    }

    /** Turns shuffle on or off, as {@link #setShuffle(boolean)}. */
    public void setShuffleEnabled(boolean shuffle) {
        setShuffle(shuffle);
    }

    //endregion

    /**
     * Rebuilds the play order from the loaded tracks and keeps the given track current.
     */
    private void buildOrder(Song current) {
        order.clear();
        order.addAll(songs);
        if (shuffle) {
            Collections.shuffle(order);
            if (current != null && order.remove(current)) {
                order.add(0, current);
            }
        }
        final int index = current == null ? -1 : order.indexOf(current);
        currentIndex = Math.max(index, 0);
    }

    /** @return the play-order position of the track at the given position of the loaded list. */
    private synchronized int toOrderIndex(int listIndex) {
        if (listIndex < 0 || listIndex >= songs.size()) {
            return listIndex;
        }
        return order.indexOf(songs.get(listIndex));
    }

    /** @return the position after the given one, wrapping with REPEAT_ALL, or -1 at the end. */
    private synchronized int nextIndex(int index) {
        if (index + 1 < order.size()) {
            return index + 1;
        }
        return repeatMode == RepeatMode.REPEAT_ALL && !order.isEmpty() ? 0 : -1;
    }
}
