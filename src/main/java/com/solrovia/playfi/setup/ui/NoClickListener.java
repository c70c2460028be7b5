/*
 * Click handler that forwards each click to the brand fragment's no() method; the ButterKnife
 * debouncing base class drops repeat clicks that arrive before the first one settles.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/*package*/class NoClickListener extends DebouncingOnClickListener {
    final SetupBrandFragment_ViewBinding binding;
    final SetupBrandFragment fragment;

    /*package*/ NoClickListener(SetupBrandFragment_ViewBinding binding, SetupBrandFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.no();
    }
}
