/*
 * Keeps track of the Qobuz screens for the code that changes their data: which screens must load
 * again the next time they are shown (a playlist or favourite changed), whether a screen is on the
 * back stack now, and popping a screen by its tag. QobuzActivity attaches its fragment manager.
 */
package com.solrovia.playfi.qobuz.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The screen bookkeeping of the Qobuz UI.
 */
public class QobuzNavigator {

    private static final QobuzNavigator INSTANCE = new QobuzNavigator();

    private final Set<String> staleTags = new HashSet<>();
    private FragmentManager fragmentManager;

    public static QobuzNavigator getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the fragment manager of the Qobuz activity that is shown now; null when it goes away.
     */
    public synchronized void attach(FragmentManager manager) {
        fragmentManager = manager;
    }

    /**
     * Marks the screen with the given tag to load its data again when it is next shown.
     */
    public synchronized void markForRefresh(String tag) {
        staleTags.add(tag);
    }

    /**
     * Whether the screen must load again; the mark is taken away by this call.
     */
    public synchronized boolean needsRefresh(String tag) {
        return staleTags.remove(tag);
    }

    /**
     * Whether a screen with this tag is held by the Qobuz activity now.
     */
    public synchronized boolean isRegistered(String tag) {
        return fragmentManager != null && find(fragmentManager, tag);
    }

    /** Looks in the manager and in the managers of its fragments (the tabs of a tabbed screen). */
    private static boolean find(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) != null) {
            return true;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded() && find(fragment.getChildFragmentManager(), tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops the back stack down to the screen with this tag, that screen included.
     */
    public synchronized void popBackStack(String tag) {
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
