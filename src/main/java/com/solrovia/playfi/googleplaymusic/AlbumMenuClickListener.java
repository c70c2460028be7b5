package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

/**
 * Handles the per-album popup menu. Every branch returns false, including those that act.
 */
class AlbumMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayAlbumListFragment fragment;
    final GooglePlayAlbum album;

    AlbumMenuClickListener(GooglePlayAlbumListFragment fragment, GooglePlayAlbum album) {
        this.fragment = fragment;
        this.album = album;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToPlaylist: {
                GooglePlayAlbumListFragment.access$3100(fragment, album);
                return false;
            }

            case R.id.addToQueue: {
                // A new task is made on each click because an AsyncTask instance can execute only
                // once.
                fragment.queueAlbumTask = fragment.new QueueAlbumTask();
                fragment.queueAlbumTask.execute(album);

                return false;
            }

            case R.id.goToArtist: {
                GooglePlayArtist gpArtistObj =
                        GooglePlayAlbumListFragment.access$2600(fragment, album);
                // The artist lookup may return null; the user then gets a short toast instead of
                // navigation.
                if (gpArtistObj != null) {
                    GooglePlayAlbumListFragment.access$3200(fragment, gpArtistObj);
                } else {
                    Toast.makeText(fragment.getActivity(), "" +
                                    fragment.e(R.string.Artist_Not_Found),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return false;
    }
}
