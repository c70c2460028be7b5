package com.solrovia.playfi.rhapsody.ui.popular;

import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;

/**
 * Keeps the popular screen's selected tab in RhapsodySingleton, so the screen opens on it again.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    final PopularFragment fragment;

    TabPageChangeListener(PopularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        RhapsodySingleton.getInstance().setPopularTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
