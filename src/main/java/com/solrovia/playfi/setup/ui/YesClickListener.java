/*
 * Click handler that forwards each click to the brand fragment's yes() method. The ButterKnife
 * debouncing base class drops repeat clicks that arrive before the first one settles.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/*package*/class YesClickListener extends DebouncingOnClickListener {
    final SetupBrandFragment_ViewBinding binding;
    final SetupBrandFragment fragment;

    /*package*/ YesClickListener(SetupBrandFragment_ViewBinding binding, SetupBrandFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        // Only the fragment is used when handling the click; the stored binding is not read here.
        this.fragment.yes();
    }
}
