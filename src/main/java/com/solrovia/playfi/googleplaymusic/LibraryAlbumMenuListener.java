/*
 * Handles the popup menu for one album in the library albums list, dispatching on the item id to
 * the owning fragment. It can queue the album's tracks, open its artist, or start the
 * add-to-playlist load.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class LibraryAlbumMenuListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    final GooglePlayAlbumsListFragment fragment;
    final GooglePlayAlbum album;

    LibraryAlbumMenuListener(GooglePlayAlbumsListFragment fragment, GooglePlayAlbum album) {
        this.fragment = fragment;
        this.album = album;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToQueue:
                // A new TracksTask replaces the fragment's previous one before it runs with this
                // album.
                fragment.tracksTask = fragment.new AlbumTracksTask();
                fragment.tracksTask.execute(album);
                break;
            case R.id.goToArtist:
                GooglePlayArtist artist = fragment.findArtistFor(album);

                // If no artist is found, a short toast built from the Artist_Not_Found string is
                // shown instead.
                if (artist != null){
                    fragment.openArtist(artist);
                } else {
                    Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.addToPlaylist:
                fragment.startAlbumLoad(album);
                break;
        }

        // Returns false for every item, including handled ones and unknown ids.
        return false;
    }
}
