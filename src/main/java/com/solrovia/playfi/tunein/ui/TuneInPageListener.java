package com.solrovia.playfi.tunein.ui;

/**
 * A page that refreshes itself when it comes back on top of its screen's back stack.
 */
public interface TuneInPageListener {

    void onPageShown();
}
