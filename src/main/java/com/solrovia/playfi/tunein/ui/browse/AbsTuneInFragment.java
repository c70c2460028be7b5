package com.solrovia.playfi.tunein.ui.browse;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solrovia.playfi.widget.BaseStatefulFragment;
import com.solrovia.playfi.widget.SearchMenuFragment;

/**
 * Base class for the TuneIn fragments, with the search menu enabled.
 */
public abstract class AbsTuneInFragment extends SearchMenuFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Search is turned on for every TuneIn screen.
        setHasOptionsMenu(true);
    }

    /** @return what runs the loads of this screen: the list base, whose task is its paging */
    protected BaseStatefulFragment getController() {
        return this;
    }

    /**
     * Final, so all TuneIn screens send the same search action that browse rows use.
     */
    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.tunein.launch_search";
    }
}
