/*
 * Handles the popup menu for one artist row of GooglePlayMusicSearchArtistsListFragment: only
 * addToQueue acts, creating a new LoadArtistTracksTask, storing it in the fragment's
 * trackLoadTask and running it with this artist.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class ArtistMenuItemListener2 implements PopupMenu.OnMenuItemClickListener {
    private final GooglePlayMusicSearchArtistsListFragment fragment;
    private final GooglePlayArtist artist;

    ArtistMenuItemListener2(final GooglePlayMusicSearchArtistsListFragment fragment, final GooglePlayArtist artist) {
        this.fragment = fragment;
        this.artist = artist;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToQueue:
                fragment.trackLoadTask = fragment.new LoadArtistTracksTask();
                fragment.trackLoadTask.execute(artist);
                return true;
            default:
                break;
        }
        // Every other id returns false, so the click is left unhandled.
        return false;
    }
}
