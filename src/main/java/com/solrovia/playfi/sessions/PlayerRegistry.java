/*
 * Keeps one lazily created list of audio sources. The list is built once, holding only the shared
 * SpotifyPlayer, when the registry is first requested.
 */
package com.solrovia.playfi.sessions;

import com.solrovia.playfi.sdk.player.AudioSource;

import java.util.ArrayList;
import java.util.List;

public class PlayerRegistry {


    private final List<AudioSource> players;

    public static PlayerRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public List<AudioSource> getPlayers() {
        // Returns the live list itself, so a caller that changes it changes the registry for every
        // other caller.
        return this.players;
    }

    private PlayerRegistry() {
        players = new ArrayList<>();
        players.add(SpotifyPlayer.getInstance());
    }

    private static class InstanceHolder {
        private static final PlayerRegistry instance = new PlayerRegistry();
    }
}
