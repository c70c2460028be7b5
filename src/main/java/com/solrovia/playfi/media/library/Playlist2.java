package com.solrovia.playfi.media.library;

import com.solrovia.playfi.sdk.controller.Song;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist of this device's media store: its id, its name and the songs that it holds (empty
 * until they are read).
 */
public class Playlist2 implements Serializable {
    private final long id;
    private final String name;
    private final ArrayList<Song> tracks;

    public Playlist2(long id, String name, ArrayList<Song> tracks) {
        this.id = id;
        this.name = name;
        this.tracks = tracks != null ? tracks : new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getTracks() {
        return tracks;
    }

    public int getTrackCount() {
        return tracks.size();
    }
}
