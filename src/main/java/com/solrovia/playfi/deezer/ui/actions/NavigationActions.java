/*
 * Turns two context-menu choices into actions: an album favourite toggle goes to a
 * ContentActionHandler, which adds or removes it in the background, and opening an artist is a
 * local launch broadcast that carries the artist's id, name, album count and image URL.
 */
package com.solrovia.playfi.deezer.ui.actions;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The album and artist actions of the Deezer context menus: a favourite album, and the artist's
 * screen.
 */
public class NavigationActions {

    private final ContentActionHandler handler;

    public NavigationActions(Context context) {
        handler = new ContentActionHandler(context);
    }

    public void toggleFavoriteAlbum(String buttonText, long albumId, String albumTitle) {
        // A label equal to the remove label, ignoring case, removes the favourite; any other
        // label, null included, adds it.
        handler.toggleByLabel(albumId, albumTitle, buttonText, ContentActionHandler.ContentType.ALBUM);
    }

    public void launchArtistDetails(long artistId, String artistName, int noOfAlbums, String imageUrl,
                                    LocalBroadcastManager broadcaster) {
        Intent intent = new Intent("com.solrovia.playfi.deezer.launch_artist_tracks");
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", noOfAlbums);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", imageUrl);
        // Goes out on the caller's broadcaster, not on the handler's application context.
        broadcaster.sendBroadcast(intent);
    }
}
