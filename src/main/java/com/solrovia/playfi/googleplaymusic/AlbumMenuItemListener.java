/*
 * Handles picks from a popup menu for one row item, which is either a GooglePlayAlbum or a
 * GooglePlayTrack, by calling tasks and helpers on GooglePlayMusicAlbumListFragment. Each task is
 * stored in the fragment's field before execute, so the fragment keeps a reference to the one that
 * is running.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class AlbumMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final GooglePlayMusicAlbumListFragment fragment;
    private final Object item;

    AlbumMenuItemListener(final GooglePlayMusicAlbumListFragment fragment, final Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.shuffle:
                fragment.mPlayTrackTask = fragment.new PlayTrackTask();
                fragment.mPlayTrackTask.execute();
                // shuffle, addToQueue and addToPlaylist break out of the switch and so return
                // false even though they acted; only a goToArtist pick on an album or track
                // returns true.
                break;
            case R.id.addToQueue:
                // Albums are queued through an AsyncTask that loads their tracks; anything else is
                // cast to GooglePlayTrack and queued directly, so an item of another type throws
                // ClassCastException.
                if (this.item instanceof GooglePlayAlbum) {
                    fragment.addToQueueTask = fragment.new AddAlbumToQueueTask();
                    fragment.addToQueueTask.execute((GooglePlayAlbum) this.item);
                } else {
                    fragment.mMusicManager.addToQueue((GooglePlayTrack) this.item);
                }
                break;
            case R.id.addToPlaylist:
                fragment.showMenuFor(this.item);
                break;
            case R.id.google_play_music_album_go_to_artist_menu_id:
                // Each branch looks up the artist for the item's own type and shows
                // Artist_Not_Found as a short toast on a miss; an item of neither type falls
                // through to default and returns false.
                if (this.item instanceof GooglePlayAlbum && this.item != null) {
                    GooglePlayArtist googlePlayArtist = fragment.findArtistForAlbum((GooglePlayAlbum) this.item);
                    if (googlePlayArtist != null) {
                        fragment.openArtist(googlePlayArtist);
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.Artist_Not_Found) + "", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (this.item instanceof GooglePlayTrack && this.item != null) {
                    GooglePlayArtist googlePlayArtist = fragment.findArtistForTrack((GooglePlayTrack) this.item);
                    if (googlePlayArtist != null) {
                        fragment.openArtist(googlePlayArtist);
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.Artist_Not_Found) + "", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            default:
                break;
        }
        return false;
    }

}
