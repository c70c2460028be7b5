/*
 * Handles item clicks in a playlist's popup menu, acting on the GooglePlayPlaylistListFragment and
 * playlist given at construction.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;

class PlaylistMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayPlaylistListFragment owner;
    final GooglePlayPlaylist playlist;

    PlaylistMenuItemClickListener(GooglePlayPlaylistListFragment owner, GooglePlayPlaylist playlist) {
        super();
        this.owner = owner;
        this.playlist = playlist;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToQueue:
                // A new AddToQueueTask is made on every click and stored in owner.queueTask, since
                // an AsyncTask instance can be executed only once.
                this.owner.queueTask = this.owner.new AddToQueueTask();
                this.owner.queueTask.execute(this.playlist);
                return true;
            case R.id.addToPlaylist:
                this.owner.addToPlaylist(this.playlist);
                return true;
            case R.id.removeFromPlaylist:
                // Unlike the other two actions, removal ends in return false, the same result as
                // an unknown item id.
                this.owner.removeFromPlaylist(this.playlist);
                break;
        }
        return false;
    }


}
