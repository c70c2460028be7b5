/*
 * Handles clicks in an artist's popup menu. The add-to-queue item creates a fresh ArtistTracksTask
 * on the owning fragment, stores it in the fragment's loadTask so onDestroy can cancel it, runs it
 * for this row's artist and reports the click as handled. Any other item returns false.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

import androidx.appcompat.widget.PopupMenu;

class ArtistMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayMusicArtistsListFragment fragment;
    final GooglePlayArtist artist;

    ArtistMenuItemListener(GooglePlayMusicArtistsListFragment fragment, GooglePlayArtist artist) {
        this.fragment = fragment;
        this.artist = artist;
    }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.addToQueue:
                    fragment.loadTask = fragment.new ArtistTracksTask();
                    fragment.loadTask.execute(artist);

                    return true;
            }
            return false;
        }
}
