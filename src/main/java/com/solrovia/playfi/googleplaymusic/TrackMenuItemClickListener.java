/*
 * Handles the track popup menu for a tracks fragment, acting on the track the menu was built for.
 * Add-to-playlist shows an item overlay, shuffle starts a ShuffleTask, add-to-queue queues the
 * track, and go-to-album opens the matching album or shows an album-not-found toast.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

class TrackMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final GooglePlayMusicTracksFragment owner;
    /**
     * Fixed when the menu is built, so each item acts on that row's track even if the list changes
     * afterwards.
     */
    final GooglePlayTrack track;

    TrackMenuItemClickListener(GooglePlayMusicTracksFragment owner, GooglePlayTrack track){
        this.owner = owner;
        this.track = track;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.addToPlaylist:
                owner.showItemOverlay(track);
                break;

            case R.id.shuffle:
                // A new ShuffleTask is made each time and stored in the owner's playTrackTask,
                // because an AsyncTask instance can execute only once.
                owner.playTrackTask = owner.new ShuffleTask();
                owner.playTrackTask.execute();
                break;

            case R.id.addToQueue:
                owner.googlePlayMusic.addToQueue(track);
                break;
            case R.id.goToAlbum:

                // With a null track, go-to-album falls through into default and returns false
                // without acting.
                if(track != null){

                    GooglePlayAlbum trackAlbum = owner.findAlbumForTrack(track);

                    if(trackAlbum != null){
                        owner.openAlbum(trackAlbum);
                    }else{
                        Toast.makeText(owner.getActivity(),""+
                                owner.getString(R.string.Album_Not_Found),Toast.LENGTH_SHORT).show();
                    }
                    // Only go-to-album with a track reports the click as consumed; the other
                    // handled items break out and return false.
                    return true;
                }

                default:
                    return false;
        }
        return false;
    }
}
