/*
 * A fragment, despite its name, that adds a search item to the options menu and turns a tap on it
 * into a local broadcast. The subclass names the broadcast action through getSearchAction.
 * onAttach gets the LocalBroadcastManager before any menu callback can use it, and
 * onActivityCreated turns the options menu on.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A list fragment with a menu.
 */
public abstract class SearchMenuActivity extends TabbedFragment {
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        final int menuId = getMenuResId();
        // A negative menu id, or isSearchEnabled returning false, leaves the menu empty.
        if (menuId >= 0 && isSearchEnabled()) {
            menuInflater.inflate(menuId, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_search) {
            final Intent intent = new Intent();
            intent.setAction(getSearchAction());
            broadcastManager.sendBroadcast(intent);
        } else {
            // Other items go to the superclass, and its result is returned; the search item always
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected abstract int getMenuResId();

    /** @return whether the screen shows its search menu */
    protected boolean isSearchEnabled() {
        return true;
    }

    protected abstract String getSearchAction();
}
