/*
 * Handles the album popup menu by passing each chosen item to the fragment, which starts the
 * add-to-playlist flow, queues the album's tracks through a background task, or opens the album's
 * artist, with a short toast when no artist matches.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class AlbumMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayMusicAlbumListFragment2 fragment;
    final GooglePlayAlbum album;

    AlbumMenuClickListener(GooglePlayMusicAlbumListFragment2 fragment, GooglePlayAlbum album) {
        this.fragment = fragment;
        this.album = album;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every handled item returns false, so the click is reported as not consumed.
        switch (item.getItemId()) {
            case R.id.addToPlaylist: {
                fragment.startAlbumTask(album);
                return false;
            }

            case R.id.addToQueue: {
                // A new task is made on each tap because an AsyncTask can run only once; the
                // fragment's field keeps a handle on the latest one.
                fragment.addTracksTask = fragment.new AddAlbumTracksTask();
                fragment.addTracksTask.execute(album);

                return false;
            }

            case R.id.goToArtist: {
                GooglePlayArtist gpArtistObj =
                        fragment.findArtistForAlbum(album);
                if (gpArtistObj != null) {
                    fragment.openArtist(gpArtistObj);
                } else {
                    Toast.makeText(fragment.getActivity(), "" +
                                    fragment.getString(R.string.Artist_Not_Found),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return false;
    }
}
