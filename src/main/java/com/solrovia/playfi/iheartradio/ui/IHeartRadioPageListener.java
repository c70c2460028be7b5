package com.solrovia.playfi.iheartradio.ui;

/**
 * A page of the iHeartRadio screens that hears when it comes back into view (the activity calls
 * {@link #onPageVisible()} on the fragment on top after the back stack changed).
 */
public interface IHeartRadioPageListener {

    /** The page is on top again: it refreshes what changed while it was hidden. */
    default void onPageVisible() {
        onPageResumed();
        onVisible();
    }

    default void onPageResumed() {
    }

    default void onVisible() {
    }

    default void onHidden() {
    }
}
