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
    protected int getOffscreenPageLimit() {
        // One fewer than the tab count: four tabs give 3, and an empty list gives -1.
        return getTabItems().size() - 1;
    }

    protected List<FragmentTag> getTabItems() {
        return createTabs();
    }

    /** The tabs of this screen, in their order; the name that most screens give getTabItems. */
    protected List<FragmentTag> createTabs() {
        return getFragmentTags();
    }

    // More names that the screens give the tab list.

    protected List<FragmentTag> getFragmentTags() {
        return getTabs();
    }

    protected List<FragmentTag> getTabs() {
        return getPages();
    }

    protected List<FragmentTag> getPages() {
        return createPages();
    }

    protected List<FragmentTag> createPages() {
        return buildTabs();
    }

    protected List<FragmentTag> buildTabs() {
        return java.util.Collections.emptyList();
    }

    /** Tag for logging, as the list screens have it. */
    public final String logTag = getFragmentName();

    /** The screen's own home icon (e.g. the back arrow with the service's icon), null for the theme's. */
    protected android.graphics.drawable.Drawable getHomeIcon() {
        return null;
    }

    @Override
    protected android.graphics.drawable.Drawable getHomeAsUpIndicator() {
        android.graphics.drawable.Drawable icon = getHomeIcon();
        return icon != null ? icon : super.getHomeAsUpIndicator();
    }

    /** The listener of the page changes; the screens name this hook createPageChangeListener. */
    @Override
    protected androidx.viewpager.widget.ViewPager.OnPageChangeListener getPageChangeListener() {
        return createPageChangeListener();
    }

    protected androidx.viewpager.widget.ViewPager.OnPageChangeListener createPageChangeListener() {
        return getOnPageChangeListener();
    }

    protected androidx.viewpager.widget.ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return null;
    }

    /** The tab selected first; the screens name this hook getInitialTabIndex, getSelectedTab, getSelectedPage or getInitialPage. */
    @Override
    protected int getInitialItem() {
        return getInitialTabIndex();
    }

    protected int getInitialTabIndex() {
        return getSelectedTab();
    }

    protected int getSelectedTab() {
        return getSelectedPage();
    }

    protected int getSelectedPage() {
        return getInitialPage();
    }

    protected int getInitialPage() {
        return getCurrentPageIndex();
    }

    protected int getCurrentPageIndex() {
        return getSelectedTabIndex();
    }

    protected int getSelectedTabIndex() {
        return getDefaultTab();
    }

    protected int getDefaultTab() {
        return -1;
    }

    /** Whether the tab strip shows when there is a single tab; the screens name this hook isTabLayoutEnabled or hasTabs. */
    @Override
    protected boolean shouldShowSingleTab() {
        return isTabLayoutEnabled();
    }

    protected boolean isTabLayoutEnabled() {
        return hasTabs();
    }

    protected boolean hasTabs() {
        return isTabStripShown();
    }

    protected boolean isTabStripShown() {
        return true;
    }

    /** Whether the tabs scroll sideways; the sliding tab strip always does, whatever a screen answers. */
    protected boolean isTabScrollable() {
        return true;
    }

    /** The tag of this screen; the tab screens name this hook getLogTag or getScreenTag. */
    @Override
    protected String getFragmentTag() {
        return getLogTag();
    }

    protected String getLogTag() {
        return getScreenTag();
    }

    protected String getScreenTag() {
        return getPagerTag();
    }

    protected String getPagerTag() {
        return getScreenName();
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    /** The title; the tab screens with a header name this hook getHeaderTitle. */
    @Override
    protected CharSequence getTitle() {
        return getHeaderTitle();
    }

    protected CharSequence getHeaderTitle() {
        return getActionBarTitle();
    }

    protected CharSequence getActionBarTitle() {
        return null;
    }

    /** The screen's layout, -1 for the sliding-tab layout that all tab screens use. */
    protected int getLayoutId() {
        return -1;
    }

    public final android.content.Context getAppContext() {
        return requireContext().getApplicationContext();
    }
}
