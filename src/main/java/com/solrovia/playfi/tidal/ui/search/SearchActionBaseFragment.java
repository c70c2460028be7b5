/*
 * Adds the generic search menu to the What's New track list. onCreate enables the options menu,
 * and the menu is inflated unconditionally. Selecting the search item hands an intent with the
 * Tidal search action to getBroadcastManager().a and returns true. Every other menu item goes to
 * the superclass.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.tidal.ui.whatsnew.TidalWhatsNewTracksFragment;

public abstract class SearchActionBaseFragment extends TidalWhatsNewTracksFragment {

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
        setHasOptionsMenu(true);
    }
}
