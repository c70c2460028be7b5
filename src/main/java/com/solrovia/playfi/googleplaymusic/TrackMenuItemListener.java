/*
 * Dispatches the items of a track's popup menu for a songs-list fragment. Add to playlist passes
 * the fragment and track to the fragment's access$1900 helper, and add to queue hands the track to
 * the fragment's googlePlayService. The go-to items look up the track's album or artist and open
 * its page, or show a short toast when the lookup returns null. Every path returns false, whether
 * or not an item matched.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

import androidx.appcompat.widget.PopupMenu;

class TrackMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayMusicSongsListFragment fragment;
    final GooglePlayTrack track;

    TrackMenuItemListener(GooglePlayMusicSongsListFragment fragment, GooglePlayTrack track) {
        this.fragment = fragment;
        this.track = track;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToPlaylist:
                GooglePlayMusicSongsListFragment.access$1900(fragment, track);
                break;
            case R.id.addToQueue:
                fragment.googlePlayService.addToQueue(track);
                break;
            case R.id.goToAlbum:
                // A null result means the album lookup found nothing, so the user gets a toast
                // instead of navigation.
                GooglePlayAlbum album = fragment.findAlbumForTrack(track);
                if (album != null) {
                    fragment.openAlbumPage(album);
                } else {
                    Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Album_Not_Found), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.goToArtist:
                // Same pattern as the album case: open the artist page on a match, otherwise show
                // the artist-not-found toast.
                GooglePlayArtist artist = fragment.findArtistForTrack(track);
                if (artist != null) {
                    fragment.openArtistPage(artist);
                } else {
                    Toast.makeText(fragment.getActivity(), "" + fragment.getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }
}
