/*
 * Hosts the recommended content screen as two tabs: channels at index 0 and shows at index 1. Each
 * tab title is a string upper-cased in the default locale. After the activity is created, it reads
 * the recommended channel ids from SiriusXmManager, and when they are blank it selects the shows
 * tab instead.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recommended For You screen with a channels tab and a shows tab.
 *
 */

public class FeaturedFragment extends TabbedFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No recommended channels: start on the shows tab.
        if(org.apache.commons.lang3.StringUtils.isBlank(SiriusXmManager.getInstance().getRecommendedIds(AssetType.CHANNEL))) {
            setSelectedTab(1);
        }
    }

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> tabs = new ArrayList<FragmentTag>();

        // The insertion indices here must agree with the index passed to setSelectedTab in
        // onActivityCreated.
        tabs.add(0, new FragmentTag(new RecommendedChannelsFragment(), getResources().getString(R.string.Channels)
                .toUpperCase(Locale.getDefault())));
        tabs.add(1, new FragmentTag(new RecommendedShowsFragment(), getResources().getString(R.string.Shows).toUpperCase
                (Locale.getDefault())));

        return tabs;
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusFeaturedShowsFragment";
    }

    @Override
    protected int getTitleResId() {
        return R.string.Recommended_For_You;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected boolean isTabLayoutEnabled() {
        return true;
    }
}
