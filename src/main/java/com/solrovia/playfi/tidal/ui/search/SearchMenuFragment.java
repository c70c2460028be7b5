/*
 * Adds a search entry to an albums list. onCreate turns the options menu on, and
 * onCreateOptionsMenu always inflates the generic search menu. Choosing the search item hands an
 * intent with the Tidal search action to getBroadcastManager().a and returns true. Every other
 * item goes to the superclass.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

public abstract class SearchMenuFragment extends AbsAlbumsFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_search_menu, menu);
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
        // Without this call, Android never invokes this fragment's onCreateOptionsMenu, so the
        // search item would not appear.
        setHasOptionsMenu(true);
    }
}
