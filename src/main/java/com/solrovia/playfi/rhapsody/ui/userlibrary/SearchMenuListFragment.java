/*
 * Album list fragment that adds a search item to the options menu. Selecting that item broadcasts
 * the search_fragment action through the fragment's broadcast manager and consumes the click. Any
 * other item goes to the superclass. After the superclass's d step, the d override also calls
 * i(true).
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;

/**
 * Abstract album list fragment that contains a search menu item.
 *
 * */

public abstract class SearchMenuListFragment extends AlbumListFragment {

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

        inflater.inflate( R.menu.generic_search_menu, menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // Only the search item is handled here; returning true stops further dispatch of this
        // item.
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
