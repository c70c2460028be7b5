/*
 * One-shot layout listener. On the next global layout it scrolls the fragment's scroll view to the
 * top, then unregisters itself so later layouts leave the scroll position alone.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.view.ViewTreeObserver;

class ScrollToTopListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ModuleFragment fragment;

    ScrollToTopListener(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        fragment.scrollView.fullScroll(View.FOCUS_UP);
        fragment.scrollView.scrollTo(0, 0);
        fragment.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
