package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.AppLog;

/**
 * Listener that saves the last selected page in shared preferences so it can be
 * reloaded once a user navigates back to the local music tabs.
 */
class PageSelectionListener implements ViewPager.OnPageChangeListener {

    final LocalMusicTabsFragment owner;

    PageSelectionListener(LocalMusicTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        AppLog.debug(owner.logTag, "onPageSelected - " + position);
        // Writes to the same preferences file and key that
        // LocalMusicTabsFragment.getCurrentPageIndex reads, so both strings must stay in step.
        SharedPreferences preference = owner.getActivity().getSharedPreferences("com.dish.playfi.applicationpreferences", 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("MediaBrowserLastKnownBrowsingCategory", position);
        // apply writes asynchronously, so page swipes do not block on disk.
        editor.apply();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
