package com.solrovia.playfi.media;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays this device's music on the speakers: keeps the local play queue that a list started, with
 * its name, art and station, and hands the chosen song to the player. It also keeps, per list, the
 * time until which a loaded list stays fresh.
 */
public class MediaController {

    private static final String TAG = "MediaController";
    /** How long a loaded list is used before it is read from the library again. */
    static final long CACHE_MILLIS = 5 * 60 * 1000;

    private static final MediaController INSTANCE = new MediaController();

    private final Map<String, Long> cacheTimes = new HashMap<>();
    private final ArrayList<Song> queue = new ArrayList<>();
    private int queueIndex = -1;
    private String playlistName;
    private String albumArtUri;
    private String stationName;
    private String stationId;
    private String playSource;
    private String currentFragment;
    private final ArrayList<String> searchHistory = new ArrayList<>();
    private com.solrovia.playfi.sdk.controller.RepeatMode repeatMode = com.solrovia.playfi.sdk.controller.RepeatMode.REPEAT_OFF;
    private boolean shuffleOn;

    public static MediaController getInstance() {
        return INSTANCE;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** @return the time until which the list under the key stays fresh; 0 when it was never loaded */
    public synchronized long getCacheTime(String key) {
        Long time = cacheTimes.get(key);
        return time != null ? time : 0;
    }

    /** Records that the list under the key was just loaded. */
    public synchronized void notifyLoaded(String key) {
        cacheTimes.put(key, getCurrentTime() + CACHE_MILLIS);
    }

    /** Makes the list under the key load again the next time it is shown. */
    public synchronized void invalidate(String key) {
        cacheTimes.remove(key);
    }

    /**
     * Replaces the play queue with the tracks and starts one of them on the zone.
     * @param position the track to start with; with shuffle the queue is shuffled and starts at its head
     * @return the player's answer; on an error the queue stays as it was
     */
    public PlayerError play(ArrayList<Song> tracks, int position, boolean shuffle, MediaCategory category,
            boolean fromSearch, Object navigator, Zone zone, boolean showNowPlaying, String playlistName,
            String albumArtUri, String stationName, String stationId) {
        if (tracks == null || position < 0 || position >= tracks.size()) {
            return PlayerError.INVALID_METADATA;
        }
        ArrayList<Song> newQueue = new ArrayList<>(tracks);
        int index = position;
        if (shuffle) {
            Collections.shuffle(newQueue);
            index = 0;
        }
        PlayerError error = PlayerManager.getInstance().play(newQueue.get(index), zone);
        AppLog.debug(TAG, "play " + newQueue.get(index) + " on " + zone + ": " + error);
        if (error != PlayerError.NO_ERROR) {
            return error;
        }
        synchronized (this) {
            queue.clear();
            queue.addAll(newQueue);
            queueIndex = index;
            this.playlistName = playlistName;
            this.albumArtUri = albumArtUri;
            this.stationName = stationName;
            this.stationId = stationId;
        }
        MediaLibrary.getInstance().setPlayingCategory(category);
        return error;
    }

    /** As {@link #play(ArrayList, int, boolean, MediaCategory, boolean, Object, Zone, boolean, String, String, String, String)}, started from a list screen. */
    public PlayerError play(ArrayList<Song> tracks, int position, boolean shuffle, MediaCategory category,
            boolean fromSearch, Object navigator, Zone zone, Object listScreen, boolean showNowPlaying,
            String playlistName, String albumArtUri, String stationName, String stationId) {
        return play(tracks, position, shuffle, category, fromSearch, navigator, zone, showNowPlaying, playlistName,
                albumArtUri, stationName, stationId);
    }

    /** @return a copy of the local play queue, or null when nothing was played */
    public synchronized ArrayList<Song> getQueue() {
        return queueIndex < 0 ? null : new ArrayList<>(queue);
    }

    /** @return the queued song that plays now (the next ones follow it without a gap), or null when nothing was played */
    public synchronized Song getGaplessTrack() {
        return queueIndex >= 0 && queueIndex < queue.size() ? queue.get(queueIndex) : null;
    }

    public synchronized int getQueueIndex() {
        return queueIndex;
    }

    public synchronized String getPlaylistName() {
        return playlistName;
    }

    public synchronized void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /** @return the art of the list that the queue plays from */
    public synchronized String getAlbumArtUrl() {
        return albumArtUri;
    }

    public synchronized void setAlbumArtUri(String albumArtUri) {
        this.albumArtUri = albumArtUri;
    }

    public synchronized void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public synchronized void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /** The now playing screen's title for the queue: the list it was started from. */
    public void setNowPlayingTitle(String title) {
        setPlaylistName(title);
    }

    public void setNowPlayingArtUri(String artUri) {
        setAlbumArtUri(artUri);
    }

    public void setNowPlayingCategory(String category) {
        setStationName(category);
    }

    public void setNowPlayingId(String id) {
        setStationId(id);
    }

    /** The repeat mode of the local queue. */
    public synchronized com.solrovia.playfi.sdk.controller.RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /** Goes to the next repeat mode (off, all, one, off, ...) and hands it to the player. */
    public void cycleRepeatMode() {
        com.solrovia.playfi.sdk.controller.RepeatMode mode;
        synchronized (this) {
            com.solrovia.playfi.sdk.controller.RepeatMode[] modes = com.solrovia.playfi.sdk.controller.RepeatMode.values();
            repeatMode = modes[(repeatMode.ordinal() + 1) % modes.length];
            mode = repeatMode;
        }
        PlayerManager.getInstance().setRepeatMode(com.solrovia.playfi.sdk.player.PlaybackSource.LOCAL_MEDIA, mode);
    }

    public synchronized boolean isShuffleOn() {
        return shuffleOn;
    }

    /** @param apply whether the player is told at once */
    public void setShuffleOn(boolean on, boolean apply) {
        synchronized (this) {
            shuffleOn = on;
        }
        if (apply) {
            PlayerManager.getInstance().setShuffle(com.solrovia.playfi.sdk.player.PlaybackSource.LOCAL_MEDIA, on);
        }
    }

    /** @return the searches of the device's music, the latest first */
    public synchronized java.util.List<String> getSearchHistory() {
        return new ArrayList<>(searchHistory);
    }

    /** Puts the query at the head of the search history (once). */
    public synchronized void addSearchHistory(String query) {
        searchHistory.remove(query);
        searchHistory.add(0, query);
    }

    public synchronized void clearSearchHistory() {
        searchHistory.clear();
    }

    /** The list screen whose content the browser shows now (its name). */
    public synchronized void setCurrentFragment(String fragmentName) {
        this.currentFragment = fragmentName;
    }

    public synchronized String getCurrentFragment() {
        return currentFragment;
    }

    /** The list that a shuffled queue plays from (the list's play source tag). */
    public synchronized void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public synchronized String getPlaySource() {
        return playSource;
    }

    /**
     * @return the source that plays on the current zone when it isn't this device's music, else
     * null: a song can then only be played, not queued
     */
    public com.solrovia.playfi.sdk.player.PlaybackSource getActiveSession() {
        Zone zone = com.solrovia.playfi.ApplicationSingleton.getInstance().getCurrentZone();
        PlayerManager player = PlayerManager.getInstance();
        com.solrovia.playfi.sdk.player.PlaybackSource source = player.getAudioSource(zone);
        if ((player.isPlaying(zone) || player.isPaused(zone)) && source != null
                && source != com.solrovia.playfi.sdk.player.PlaybackSource.LOCAL_MEDIA
                && source != com.solrovia.playfi.sdk.player.PlaybackSource.NO_MUSIC_SOURCE) {
            return source;
        }
        return null;
    }

    /** Moves the queued song from one place to another; the song that plays keeps playing. */
    public synchronized void moveItem(int from, int to) {
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
            return;
        }
        Song playing = queueIndex >= 0 && queueIndex < queue.size() ? queue.get(queueIndex) : null;
        queue.add(to, queue.remove(from));
        if (playing != null) {
            queueIndex = queue.indexOf(playing);
        }
    }

    /**
     * Takes the song out of the queue; when it is the one that plays, the next one plays on the
     * zone.
     * @return the removed song (null when there was none at that place) and whether a song follows
     */
    public androidx.core.util.Pair<Song, Boolean> removeItem(int position, Zone zone) {
        Song removed;
        boolean wasPlaying;
        Song next;
        synchronized (this) {
            if (position < 0 || position >= queue.size()) {
                return new androidx.core.util.Pair<>(null, queueIndex >= 0 && queueIndex < queue.size());
            }
            removed = queue.remove(position);
            wasPlaying = position == queueIndex;
            if (position < queueIndex) {
                queueIndex--;
            }
            next = queueIndex >= 0 && queueIndex < queue.size() ? queue.get(queueIndex) : null;
        }
        if (wasPlaying) {
            if (next != null) {
                PlayerManager.getInstance().play(next, zone);
            } else {
                PlayerManager.getInstance().stopPlayback(zone);
            }
        }
        return new androidx.core.util.Pair<>(removed, next != null);
    }

    /** Puts a removed song back into the queue at its place (undoing the removal). */
    public synchronized void selectTrack(Song song, int position, Zone zone) {
        int place = Math.max(0, Math.min(position, queue.size()));
        queue.add(place, song);
        if (place <= queueIndex) {
            queueIndex++;
        }
    }

    /** The queued songs of the playlist with the old id (their genre id) take the new id. */
    public synchronized void replaceGenreId(String oldId, String newId) {
        for (Song song : queue) {
            if (oldId != null && oldId.equals(song.getGenreId())) {
                song.setGenreId(newId);
            }
        }
    }

    /** The names that the track lists give {@link #queueLast} and {@link #queueNext}. */
    public PlayerError addToQueueEnd(Context context, Song song, Zone zone) {
        return queueLast(context, song, zone);
    }

    public PlayerError addToQueueNext(Context context, Song song, Zone zone) {
        return queueNext(context, song, zone);
    }

    /** Puts the song at the end of the queue; with nothing queued it plays at once on the zone. */
    public PlayerError queueLast(Context context, Song song, Zone zone) {
        return enqueue(song, zone, false);
    }

    /** Puts the song after the one that plays; with nothing queued it plays at once on the zone. */
    public PlayerError queueNext(Context context, Song song, Zone zone) {
        return enqueue(song, zone, true);
    }

    private PlayerError enqueue(Song song, Zone zone, boolean next) {
        synchronized (this) {
            if (queueIndex >= 0) {
                queue.add(next ? queueIndex + 1 : queue.size(), song);
                return PlayerError.NO_ERROR;
            }
        }
        ArrayList<Song> single = new ArrayList<>();
        single.add(song);
        return play(single, 0, false, MediaLibrary.getInstance().getPlayingCategory(), false, null, zone, false,
                playlistName, albumArtUri, stationName, stationId);
    }
}
