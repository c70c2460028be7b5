package com.solrovia.playfi.googleplaymusic;

import android.graphics.drawable.Drawable;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;

/**
 * Shows a playlist's art in its header once loaded; a playlist without art keeps the placeholder.
 */
class PlaylistLoadCallback implements AlbumArtLoader.Callback {
    private final GooglePlayPlaylistTracksListFragment fragment;

    PlaylistLoadCallback(GooglePlayPlaylistTracksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onArtLoaded(Drawable art, String request) {
        if (fragment.albumArt != null) {
            if (art != null) {
                fragment.albumArt.setImageDrawable(art);
            } else {
                fragment.albumArt.setImageResource(com.dish.playfi.R.drawable.google_music_album_small);
            }
        }
    }
}
