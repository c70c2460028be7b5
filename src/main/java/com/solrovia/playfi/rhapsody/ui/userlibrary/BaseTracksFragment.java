/*
 * Base for track lists whose options menu comes from a subclass-chosen resource. A negative value
 * means no menu is inflated. If the inflated menu contains the search item, selecting it
 * broadcasts the search_fragment action; every other item is delegated to the superclass. The d
 * override calls i(true) after super.d.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;

/**
 * Abstract class used for showing a List of Tracks. Handles the search menu item.
 *
 * */

public abstract class BaseTracksFragment extends AbstractTrackListFragment {

    /**
     * Menu resource to inflate into the options menu.
     *
     * @return
     *          Menu resource id, or a negative value for no menu.
     * */
    protected int getOptionsMenuResId() {
        return getSearchMenuResId();
    }

    /** The name that some track lists give {@link #getOptionsMenuResId()}. */
    protected int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

        final int menuId = getOptionsMenuResId();
        // The resource id is checked against zero, so a subclass returning -1 gets an empty
        // options menu, while any non-negative id is inflated directly.
        if ( menuId >= 0 ) {

            inflater.inflate( menuId, menu );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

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
