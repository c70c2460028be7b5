package com.solrovia.playfi.iheartradio.ui;

/**
 * A change to the iHeartRadio screens made outside them (a station or playlist was added or
 * removed): each screen named must load its data again when it shows next.
 */
public class FragmentTransaction {

    private final FragmentStackManager.PageStack refreshRegistry;

    FragmentTransaction(FragmentStackManager.PageStack refreshRegistry) {
        this.refreshRegistry = refreshRegistry;
    }

    /** The screen's data is stale: it reloads when it shows next. */
    public FragmentTransaction invalidate(String fragmentTag, Object args) {
        refreshRegistry.setNeedsRefresh(fragmentTag, args);
        return this;
    }

    /** The screen's content is gone: it is dropped from the pages to show and reloads when it shows next. */
    public FragmentTransaction popBackStack(String fragmentTag, Object args) {
        FragmentStackManager.getInstance().getFragmentStack().popIfTop(fragmentTag, args);
        refreshRegistry.setNeedsRefresh(fragmentTag, args);
        return this;
    }
}
