/*
 * Runnable that scrolls the fragment's scroll view to the very bottom. It reads scrollView only
 * when it runs, so that field must be set by then.
 */
package com.solrovia.playfi.speaker;

import android.widget.ScrollView;

class ModuleFragmentBottomScrollRunnable implements Runnable {

    final ModuleFragment fragment;

    ModuleFragmentBottomScrollRunnable(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

}
