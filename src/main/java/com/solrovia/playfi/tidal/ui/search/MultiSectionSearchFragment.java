/*
 * Gives a multi-section list an optional search menu. The subclass chooses the menu through
 * getOptionsMenuRes, and a negative value means no menu is inflated. onCreate enables the options
 * menu. Choosing the search item hands an intent with the Tidal search action to
 * getBroadcastManager().a and marks the item handled.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;

public abstract class MultiSectionSearchFragment extends AbsMultiSectionFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final int resId = getOptionsMenuRes();
        // Zero passes this test, so only a strictly negative value skips inflation.
        if (resId >= 0) {
            inflater.inflate(resId, menu);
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
                // Items other than search go to the superclass, which decides whether they count
                // as handled.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    //return a negative number to skip inflating a menu
    //otherwise the returned menu resource is inflated
    protected abstract int getOptionsMenuRes();
}
