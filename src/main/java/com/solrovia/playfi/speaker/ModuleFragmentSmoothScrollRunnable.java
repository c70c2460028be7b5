/*
 * Runnable that smoothly scrolls the fragment's scroll view to the position minus the offset.
 */
package com.solrovia.playfi.speaker;

class ModuleFragmentSmoothScrollRunnable implements Runnable {

    final ModuleFragment fragment;

    final int position;

    final float offset;

    ModuleFragmentSmoothScrollRunnable(ModuleFragment fragment,
                                       int position,
                                       float offset) {
        this.fragment = fragment;
        this.position = position;
        this.offset = offset;
    }

    @Override
    public void run() {
        // The float difference is truncated toward zero: for example, a position of 500 and an
        // offset of 120.7 give 379.
        fragment.scrollView.smoothScrollTo(0, (int) (position - offset));
    }

}
