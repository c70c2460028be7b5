/*
 * Gives a track list an optional search menu. The subclass chooses the menu through
 * getOptionsMenuRes, and any negative value means nothing is inflated. onCreate enables the
 * options menu so the framework asks for it. Choosing the search item hands an intent with the
 * Tidal search action to getBroadcastManager().a and returns true. Other items go to the
 * superclass.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;

public abstract class TracksSearchFragment extends AbsTracksFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final int menuResId = getOptionsMenuRes();
        // Zero passes this test, so only a strictly negative value skips inflation.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.search_fragment");
                getBroadcastManager().sendBroadcast(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, Android never invokes onCreateOptionsMenu for this fragment, and
        // getOptionsMenuRes is never consulted.
        setHasOptionsMenu(true);
    }

    //return a negative number to skip inflating a menu
    //otherwise the returned menuResId is inflated
    protected abstract int getOptionsMenuRes();
}
