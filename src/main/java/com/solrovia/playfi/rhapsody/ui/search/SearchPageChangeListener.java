package com.solrovia.playfi.rhapsody.ui.search;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;

/**
 * {@link androidx.viewpager.widget.ViewPager.OnPageChangeListener} implementation for the Rhapsody Predictive Search page. 
 */
class SearchPageChangeListener implements ViewPager.OnPageChangeListener {

    private final Fragment owner;

    SearchPageChangeListener(final Fragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(int i_position, float v_positionOffset, int i_positionOffsetPixels) {
        // Not needed, but intentionally here.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int position) {
        // The tab index is stored in the singleton before forwarding, so
        // PredictiveSearchResultFragment.getSelectedTabIndex reselects this tab if the pager is
        // rebuilt.
        RhapsodySingleton.getInstance().setSearchTabIndex(position);

        // Whatever owner.getParentFragment() returns is notified only if it implements PageSelectionListener;
        // null and other types are skipped.
        Fragment currentFragment = owner.getParentFragment();
        if (currentFragment instanceof PageSelectionListener) {
            ((PageSelectionListener) currentFragment).onPageSelected(position);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(int i_state) {
        // Not needed, but intentionally here.
    }
}
