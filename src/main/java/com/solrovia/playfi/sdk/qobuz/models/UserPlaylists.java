/*
 * The playlists of a user.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

public class UserPlaylists implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The only field. A null page is passed on to callers unchanged by getPlaylistDataSet.
	 */
	private PlaylistDataSet playlistDataSet;

	public PlaylistDataSet getPlaylistDataSet() {
		return playlistDataSet;
	}

	public void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
		this.playlistDataSet = playlistDataSet;
	}
}
