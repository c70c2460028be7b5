package com.solrovia.playfi.qqmusic.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;

/**
 * Track list that adds a search item to the options menu. Subclasses pick the menu resource.
 */
public abstract class SearchMenuFragment extends AbsTracksFragment {
    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getOptionsMenuResId();

        // Any negative id, not only -1, skips inflation, and the fragment then adds no menu items.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_search) {
            // The action string must stay equal to the search action in BaseSearchFragment and
            // BaseSearchMenuFragment.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.qqmusic.search_fragment");
            getBroadcastManager().sendBroadcast(intent);

            return true;
        } else {
            // If we didn't handle it, let the superclass handle it...
            return super.onOptionsItemSelected(item);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tell the system that this fragment provides menu items.
        setHasOptionsMenu(true);
    }

    /**
     * @return {@code int} resID of the menu resource to inflate. Return {@code -1} to prevent inflation of a menu.
     */
    protected int getOptionsMenuResId() {
        return openNowPlaying();
    }

    /** The menu, under the name that the station's songs give it; -1 for none. */
    protected int openNowPlaying() {
        return -1;
    }

    @Override
    public TrackResultSet2 loadTracks(QQMusicManager manager, int offset, int limit) throws QQMusicException {
        return loadStation(manager, offset, limit);
    }

    /** A page of songs, under the name that the station's songs give the loader. */
    public TrackResultSet2 loadStation(QQMusicManager manager, int offset, int limit) throws QQMusicException {
        return null;
    }
}
