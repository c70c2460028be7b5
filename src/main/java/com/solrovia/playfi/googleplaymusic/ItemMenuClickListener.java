package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

/**
 * item is expected to be a GooglePlayPlaylist or a GooglePlayTrack. addToQueue casts anything that
 * is not a playlist to GooglePlayTrack.
 */
class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayPlaylistTracksListFragment fragment;
    final Object item;

    ItemMenuClickListener(GooglePlayPlaylistTracksListFragment fragment, Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Most actions return false even after acting. Only the go-to actions on a track
            // return true.
            case R.id.addToPlaylist: {
                fragment.addToPlaylist(this.item);
                return false;
            }

            case R.id.addToQueue: {
                if (this.item instanceof GooglePlayPlaylist) {
                    fragment.queuePlaylistTask = fragment.new QueuePlaylistTask();
                    fragment.queuePlaylistTask.execute((GooglePlayPlaylist) this.item);
                } else {
                    fragment.queueHelper.queueTrack((GooglePlayTrack) this.item);
                }
                return false;
            }

            case R.id.goToAlbum: {
                // Go-to actions apply only to tracks; any other item returns false and nothing
                // happens.
                if (this.item instanceof GooglePlayTrack
                        && this.item != null) {
                    GooglePlayAlbum gpAlbumObj =
                            GooglePlayPlaylistTracksListFragment.access$500(fragment, (GooglePlayTrack) this.item);
                    // If no album is found, a short toast is shown and the click still counts as
                    // handled.
                    if (gpAlbumObj != null) {
                        GooglePlayPlaylistTracksListFragment.access$3500(fragment, gpAlbumObj);
                    } else {
                        Toast.makeText(fragment.getActivity(), "" +
                                    fragment.e(R.string.Album_Not_Found),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

            case R.id.goToArtist: {
                if (this.item instanceof GooglePlayTrack
                        && this.item != null) {
                    GooglePlayArtist gpArtistObj =
                            GooglePlayPlaylistTracksListFragment.access$3000(fragment, (GooglePlayTrack) this.item);
                    if (gpArtistObj != null) {
                        GooglePlayPlaylistTracksListFragment.access$3300(fragment, gpArtistObj);
                    } else {
                        Toast.makeText(fragment.getActivity(), "" +
                                    fragment.e(R.string.Artist_Not_Found),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

            case R.id.removeFromPlaylist: {
                GooglePlayPlaylistTracksListFragment.access$3700(fragment, this.item);
                return false;
            }

            case R.id.shuffle: {
                // Shuffle is skipped while fragment.tracks is null.
                if (null != fragment.tracks) {
                    fragment.shuffleTask = fragment.new ShuffleTask();
                    fragment.shuffleTask.execute();
                }
                return false;
            }
        }
        return false;
    }
}
