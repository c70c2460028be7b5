package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dish.playfi.R;

import java.util.List;

/**
 * A list that loads its data page by page, with the hook names of the screens built on it: the
 * rows come from {@link #toListItems(Object)}, a failed load goes to {@link #handleError(Intent)},
 * the list state is kept by {@link #onSaveListState} and {@link #onRestoreListState}, and the search
 * item of the menu sends {@link #getSearchAction()}.
 */
public abstract class PagedListFragment extends AbstractListFragment {

    @Override
    protected List<ListItem> createListItems(Object data) {
        return toListItems(data);
    }

    /** @return the rows of the loaded data */
    protected abstract List<ListItem> toListItems(Object data);

    @Override
    protected void handleLoadFailure(Intent intent) {
        handleError(intent);
    }

    /** A load failed: the failure intent carries its error. */
    protected void handleError(Intent intent) {
        showLoadError(intent);
    }

    @Override
    protected void saveListState(Bundle bundle, String key) {
        onSaveListState(bundle, key);
    }

    @Override
    protected void restoreListState(Bundle bundle, String key) {
        onRestoreListState(bundle, key);
    }

    protected abstract void onSaveListState(Bundle bundle, String key);

    protected abstract void onRestoreListState(Bundle bundle, String key);

    /** @return the layout shown under the list, -1 for none */
    protected int getFooterResId() {
        return -1;
    }

    @Override
    protected boolean isFooterEnabled() {
        return getFooterResId() > 0;
    }

    /** @return the action that the search item of the menu sends */
    protected abstract String getSearchAction();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            getBroadcastManager().sendBroadcast(new Intent(getSearchAction()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
