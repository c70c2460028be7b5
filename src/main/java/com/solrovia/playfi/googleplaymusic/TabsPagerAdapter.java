package com.solrovia.playfi.googleplaymusic;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The pages of the library and search screens: one list fragment per tab. The lists read what
 * they show from the hosting activity when their view is made, so notifyDataSetChanged makes them
 * anew after the activity's lists change.
 */
class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] titles;
    private final Class<? extends Fragment>[] pages;

    TabsPagerAdapter(FragmentManager fragmentManager, String[] titles, Class<? extends Fragment>[] pages) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        try {
            return pages[position].newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
