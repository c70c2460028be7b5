/*
 * The user's own, favourite and friends' playlists.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

public class FavoritePlaylistDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private PlaylistDataSet myPlaylists;
    private PlaylistDataSet favoritePlaylist;
    private PlaylistDataSet friendsPlaylists;

    public PlaylistDataSet getMyPlaylists() {
        return myPlaylists;
    }

    public void setMyPlaylists(PlaylistDataSet myPlaylists) {
        this.myPlaylists = myPlaylists;
    }

    public PlaylistDataSet getFavoritePlaylist() {
        return favoritePlaylist;
    }

    public void setFavoritePlaylist(PlaylistDataSet favoritePlaylist) {
        this.favoritePlaylist = favoritePlaylist;
    }

    public PlaylistDataSet getFriendsPlaylists() {
        return friendsPlaylists;
    }

    public void setFriendsPlaylists(PlaylistDataSet friendsPlaylists) {
        this.friendsPlaylists = friendsPlaylists;
    }
}
