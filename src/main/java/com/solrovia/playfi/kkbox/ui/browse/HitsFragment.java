/*
 * Lists new-release categories as a refreshable CategoryListFragment and puts the new hits list
 * behind the first row. onItemClicked sends a launch broadcast for position 0 and gives every
 * other row to the base handler, while fetchCategories passes the base class's offset and limit
 * straight to kkboxManager. The other hooks give the title, empty message, result actions and tag.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.CategoryListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.ListItem;

public class HitsFragment extends CategoryListFragment {
    @Override
    protected KKBoxPlayRequest.CategoryType getCategoryType() {
        return KKBoxPlayRequest.CategoryType.TYPE_NEW_RELEASE_CATEGORY;
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        // The first row opens the new hits list
        if (position == 0) {
            // Row 0 never reaches the base handler; opening the new hits list is left to whatever
            // receiver is registered for this action, while a tap on, say, position 3 goes to
            // super unchanged with its item.
            getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.kkbox.launch_new_hits_fragment"));
        } else {
            super.onItemClicked(adapterView, view, position, id, item);
        }
    }

    @Override
    protected CategoryDataSet fetchCategories(int offset, int limit) throws KKBoxException {
        return kkboxManager.getNewReleaseCategories(offset, limit);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Hits);
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.hits_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.hits_pass";
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "HitsFragment";
    }
}
