/*
 * Handles the popup menu for one album in the search results. It mirrors the library album menu,
 * but calls the search fragment's LoadTracksTask, findArtistForAlbum, openArtistScreen and
 * startAlbumTask. Unknown item ids do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class SearchAlbumMenuListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    final GooglePlayMusicSearchAlbumsListFragment fragment;
    final GooglePlayAlbum album;

    SearchAlbumMenuListener(GooglePlayMusicSearchAlbumsListFragment fragment, GooglePlayAlbum album) {
        this.fragment = fragment;
        this.album = album;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToQueue:
                // The fragment's loadTracksTask field is overwritten by a fresh task each time
                // tracks are queued.
                fragment.loadTracksTask = fragment.new LoadTracksTask();
                fragment.loadTracksTask.execute(album);
                break;

            case R.id.goToArtist:
                GooglePlayArtist artist = fragment.findArtistForAlbum(album);

                // A null lookup result falls back to a short Artist_Not_Found toast rather than
                // opening a screen.
                if (artist != null){
                    fragment.openArtistScreen(artist);
                } else {
                    Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.addToPlaylist:
                fragment.startAlbumTask(album);
                break;
        }

        // Always returns false, whether or not the item id matched a case.
        return false;
    }
}
