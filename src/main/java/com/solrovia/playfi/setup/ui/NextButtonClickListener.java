package com.solrovia.playfi.setup.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/*package*/class NextButtonClickListener extends DebouncingOnClickListener {
    /**
     * Passes clicks on the next button of the setup prompt to onNextButtonClicked.
     */
    final SkinSetupPromptFragment_ViewBinding binding;
    final SkinSetupPromptFragment fragment;

    /*package*/ NextButtonClickListener(SkinSetupPromptFragment_ViewBinding binding, SkinSetupPromptFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        this.fragment.onNextButtonClicked();
    }
}
