/*
 * List fragment based on ArtistListFragment that adds a search item to the options menu. Selecting
 * that item broadcasts the search_fragment action through the broadcast manager and consumes the
 * click. Other items are passed to the superclass. The d override calls i(true) after the
 * superclass's d step has run.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;

/**
 * Abstract list fragment that contains a search menu item.
 *
 * */

public abstract class BasePagedFragment extends ArtistListFragment {

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

        inflater.inflate( R.menu.generic_search_menu, menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // Only the search item is handled here; all other menu items fall through to super.b.
        if ( id == R.id.action_search) {

            final Intent intent = new Intent();
            intent.setAction( "com.solrovia.playfi.rhapsody.search_fragment" );
            getBroadcastManager().sendBroadcast( intent );

            return true;

        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu( true );
    }
}
