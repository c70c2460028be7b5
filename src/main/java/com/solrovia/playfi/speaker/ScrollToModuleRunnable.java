/*
 * Smoothly scrolls the fragment's scroll view so the given container's top edge sits one
 * modular_padding below the visible top.
 */
package com.solrovia.playfi.speaker;

import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;

/**
 * <p>
 * Auto scrolls to the newly added Module.
 * </p>
 */
class ScrollToModuleRunnable implements Runnable {
    final ModuleFragment fragment;
    final ViewGroup container;

    ScrollToModuleRunnable(ModuleFragment moduleFragment, ViewGroup viewGroup) {
        this.fragment = moduleFragment;
        this.container = viewGroup;
    }

    @Override
    public void run() {
        final int topPosition = container.getTop();
        final float paddingPixels = fragment.getResources().getDimension(R.dimen.modular_padding);
        AppLog.d("ModularUI", "addModule - topPosition: " + topPosition + ", paddingPixels: " + paddingPixels);
        // For top 840 and padding 16.5 the target is 823.5, truncated to 823; getTop only gives
        // the real position once the container has been laid out.
        fragment.scrollView.smoothScrollTo(0, (int) (topPosition - paddingPixels));
    }
}
