/*
 * Base for tab screens whose pages come from the subclass's getTabItems list. The adapter and the
 * offscreen limit are both derived from that list, so it should stay the same across calls.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.List;

public abstract class TabbedFragment extends BaseSlidingTabFragment {

    @Override
    protected final androidx.fragment.app.FragmentPagerAdapter createAdapter(androidx.fragment.app.FragmentManager fm) {
        return new TabPagerAdapter(fm, getTabItems());
    }

    @Override
    protected final int getOffscreenPageLimit() {
        // One fewer than the tab count: four tabs give 3, and an empty list gives -1.
        return getTabItems().size() - 1;
    }

    protected List<FragmentTag> getTabItems() {
        return createTabs();
    }

    /** The tabs of this screen, in their order; the name that most screens give getTabItems. */
    protected List<FragmentTag> createTabs() {
        return java.util.Collections.emptyList();
    }
}
