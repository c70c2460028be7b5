/*
 * Shows a favorite show's details as two tabs: a favorite channels list and a show contents list
 * that receives this fragment's arguments. It listens to its own pager, records the selected page
 * in currentPage and reports it as the initial item. It selects the shows tab once the activity is
 * created. FavoritesMainFragment.validateStates reads that item to decide whether back navigation
 * should leave this screen.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.siriusxm.featured.ShowContentsFragment;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteShowDetailsFragment extends TabbedFragment implements ViewPager.OnPageChangeListener {

    // ===================================================================================
    // Private Fields
    // ===================================================================================

    private int currentPage;

    @Override
    protected int getTitleResId() {
        return R.string.Favorites;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getFragmentName() {
        return "SiriusFavoritesShowDetailsFragment";
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return this;
    }

    @Override
    protected List<FragmentTag> getTabItems() {
        List<FragmentTag> fragments = new ArrayList<>();
        fragments.add(0, new FragmentTag(new FavoriteChannelsFragment(), getAppContext().getString(R.string.Channels).toUpperCase(Locale.getDefault())));

        Fragment showContentsFragment = new ShowContentsFragment();
        // Arguments are forwarded only when they carry a show id; without one the contents
        // fragment gets no arguments.
        if (getArguments() != null && getArguments().containsKey("com.solrovia.playfi.siriusxm.show_id")) {
            showContentsFragment.setArguments(getArguments());
        }

        fragments.add(1, new FragmentTag(showContentsFragment, getAppContext().getString(R.string.Shows).toUpperCase(Locale.getDefault())));
        return fragments;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page indexes match the tab list: 0 is channels and 1 is shows.
        currentPage = position;
    }

    @Override
    protected int getInitialItem() {
        // The value is zero until the pager reports a selection, since the field starts at its
        // default.
        return currentPage;
    }

    @Override
    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opens on the shows tab, index 1, after the base class has set up the tabs.
        selectTab(1);

    }
}
