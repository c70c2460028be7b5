/*
 * A list fragment that inflates the subclass's menu when the id is not negative and
 * isOptionsMenuEnabled allows it. It answers the search item by sending an empty Intent, with the
 * action from getSearchAction, through getBroadcastManager. The call to setHasOptionsMenu(true) in
 * onActivityCreated is what makes the menu callbacks run.
 */
package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;

/**
 * A list fragment with a menu.
 */
public abstract class SearchMenuHost extends AbsDummyListFragment {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        final int menuId = getMenuResId();
        if (menuId >= 0 && isOptionsMenuEnabled()) {
            menuInflater.inflate(menuId, menu);
        }
    }

    /** Whether the screen shows its options menu. */
    protected boolean isOptionsMenuEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_search) {
            final Intent intent = new Intent();
            intent.setAction(getSearchAction());
            getBroadcastManager().sendBroadcast(intent);
        } else {
            // Any other item goes to the superclass and its result is returned; the search item
            // returns true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected abstract int getMenuResId();

    protected abstract String getSearchAction();
}
