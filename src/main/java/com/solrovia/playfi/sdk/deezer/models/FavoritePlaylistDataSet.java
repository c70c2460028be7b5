/*
 * The user's playlists in one page: the favourite-tracks playlist, the user's own playlists and
 * those of others that the user follows.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.util.ArrayList;
import java.util.List;

public class FavoritePlaylistDataSet extends PlaylistDataSet {
    private static final long serialVersionUID = 1L;
    private Playlist favoritePlaylist;
    private ArrayList<Playlist> myPlaylists = new ArrayList<>();
    private ArrayList<Playlist> friendsPlaylists = new ArrayList<>();

    /** @return the favourite-tracks playlist, or null when the service has none */
    public Playlist getFavoritePlaylist() {
        return favoritePlaylist;
    }

    public void setFavoritePlaylist(Playlist favoritePlaylist) {
        this.favoritePlaylist = favoritePlaylist;
    }

    public List<Playlist> getMyPlaylists() {
        return myPlaylists;
    }

    public void setMyPlaylists(List<Playlist> myPlaylists) {
        this.myPlaylists = myPlaylists == null ? new ArrayList<Playlist>() : new ArrayList<>(myPlaylists);
    }

    public List<Playlist> getFriendsPlaylists() {
        return friendsPlaylists;
    }

    public void setFriendsPlaylists(List<Playlist> friendsPlaylists) {
        this.friendsPlaylists = friendsPlaylists == null ? new ArrayList<Playlist>() : new ArrayList<>(friendsPlaylists);
    }
}
