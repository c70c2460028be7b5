/*
 * Handles the popup menu for one row of a playlist track list, where the row is either a whole
 * GooglePlayPlaylist or a single GooglePlayTrack. Each action calls into the fragment: adding to a
 * playlist, queueing, jumping to the track's album or artist, removing from the playlist, or
 * starting PlayTrackTask. Album or artist lookups that find nothing show a short toast.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayPlaylistTracksListFragment fragment;
    /**
     * Either a GooglePlayPlaylist or a GooglePlayTrack; the album and artist actions act only on
     * tracks.
     */
    final Object item;

    ItemMenuClickListener(GooglePlayPlaylistTracksListFragment fragment, Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToPlaylist: {
                fragment.createItemMenu(this.item);
                return false;
            }

            case R.id.addToQueue: {
                // A playlist is queued through a background task stored on the fragment; anything
                // else is cast to GooglePlayTrack and queued directly, so another type would throw
                // ClassCastException.
                if (this.item instanceof GooglePlayPlaylist) {
                    fragment.enqueueTask = fragment.new EnqueuePlaylistTask();
                    fragment.enqueueTask.execute((GooglePlayPlaylist) this.item);
                } else {
                    fragment.musicService.addToQueue((GooglePlayTrack) this.item);
                }
                return false;
            }

            case R.id.goToAlbum: {
                // instanceof is already false for null, so non-track rows fall through and return
                // false, while handled track lookups return true.
                if (this.item instanceof GooglePlayTrack
                        && this.item != null) {
                    GooglePlayAlbum gpAlbumObj =
                            fragment.findAlbumForTrack((GooglePlayTrack) this.item);
                    if (gpAlbumObj != null) {
                        fragment.openAlbum(gpAlbumObj);
                    } else {
                        Toast.makeText(fragment.getActivity(), "" +
                                    fragment.getString(R.string.Album_Not_Found),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

            case R.id.goToArtist: {
                // Same rule as goToAlbum: only tracks are looked up, and only then is true
                // returned.
                if (this.item instanceof GooglePlayTrack
                        && this.item != null) {
                    GooglePlayArtist gpArtistObj =
                            fragment.findArtistForTrack((GooglePlayTrack) this.item);
                    if (gpArtistObj != null) {
                        fragment.openArtist(gpArtistObj);
                    } else {
                        Toast.makeText(fragment.getActivity(), "" +
                                    fragment.getString(R.string.Artist_Not_Found),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

            case R.id.removeFromPlaylist: {
                fragment.confirmDelete(this.item);
                return false;
            }

            case R.id.shuffle: {
                // Runs only once the fragment's tracks are loaded; the task takes no arguments.
                if (null != fragment.tracks) {
                    fragment.playTask = fragment.new PlayTrackTask();
                    fragment.playTask.execute();
                }
                return false;
            }
        }
        return false;
    }
}
