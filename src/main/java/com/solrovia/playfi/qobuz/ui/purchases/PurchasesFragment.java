/*
 * Builds the two-tab Purchases screen on top of TabbedFragment. createTabs returns the albums tab
 * at index 0 and the tracks tab at index 1, each labelled with its string upper-cased in the
 * device's default locale. The remaining overrides give the screen title, the Qobuz theme and the
 * log tag.
 */
package com.solrovia.playfi.qobuz.ui.purchases;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.TabbedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tabbed fragment container for displaying Purchases data from Qobuz.
 * <p>
 * This fragment is considered the main container for all Purchase data views.
 */
public class PurchasesFragment extends TabbedFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this fragment as contributing to the options menu, so the host includes it when
        // the menu is built.
        setHasOptionsMenu(true);
    }

    @Override
    protected List<FragmentTag> createTabs() {
        List<FragmentTag> fragmentTags = new ArrayList<>();
        fragmentTags.add(0, new FragmentTag(new PurchasesAlbumsFragment(), getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        fragmentTags.add(1, new FragmentTag(new PurchasedTracksFragment(), getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        return fragmentTags;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Purchases;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getLogTag() {
        return "QobuzPurchasesFragment";
    }
}
