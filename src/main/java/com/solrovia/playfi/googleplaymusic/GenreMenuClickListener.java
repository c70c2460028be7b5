/*
 * Handles the genre popup menu, whose one action queues every track of the chosen genre by
 * starting a background load task on the fragment.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;

class GenreMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final GooglePlayGenresListFragment fragment;
    final GooglePlayGenre genre;

    GenreMenuClickListener(GooglePlayGenresListFragment fragment, GooglePlayGenre genre) {
        this.fragment = fragment;
        this.genre = genre;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToQueue: {
                // Stored in the fragment's loadTask so its onDestroy can cancel it; returning true
                // marks the click consumed, while unknown ids return false.
                fragment.loadTask = fragment.new GenreTracksLoadTask();
                fragment.loadTask.execute(genre);
                return true;
            }
        }
        return false;
    }
}
