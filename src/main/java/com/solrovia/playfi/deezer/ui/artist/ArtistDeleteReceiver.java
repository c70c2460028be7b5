/*
 * Relays the delete-artist broadcast back into its owning tracks fragment. On that action it calls
 * the fragment's action handler to toggle the artist's favorite state, reading the id, name, menu
 * item and activity from the fragment's package-visible fields. The fragment registers this
 * receiver when its view is created and unregisters it when the view is destroyed.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.deezer.ui.actions.ContentActionHandler;

/**
 * {@link BroadcastReceiver} that handles the delete artist task for an {@link ArtistTracksFragment}
 */
class ArtistDeleteReceiver extends BroadcastReceiver {

    final ArtistTracksFragment artistFragment;

    /**
     * Creates a receiver for the given fragment.
     *
     * @param artistFragment {@link ArtistTracksFragment} hosting the receiver
     */
    ArtistDeleteReceiver(ArtistTracksFragment artistFragment) {
        this.artistFragment = artistFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case "com.solrovia.playfi.deezer.launch_delete_artist_task":
                // Same arguments as the fragment's own direct toggle call, except that the menu
                // item is the one cached in onPrepareOptionsMenu, which stays null if the menu has
                // not been prepared.
                artistFragment.actionHandler.toggleFavorite(
                        artistFragment.artistId,
                        artistFragment.artistName,
                        false,
                        artistFragment.favoriteMenuItem,
                        ContentActionHandler.ContentType.ARTIST,
                        artistFragment.getActivity()
                );
                break;
        }
    }
}
