/*
 * Gives vTuner list fragments a search menu: the options menu is enabled on creation, the generic
 * search menu is used, and the search launch action is fixed.
 */
package com.solrovia.playfi.vtuner.ui.list;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.SearchMenuFragment;

public abstract class VtunerSearchMenuFragment extends SearchMenuFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.vtuner.launch_search_fragment";
    }

}
