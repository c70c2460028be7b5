/*
 * Clickable text span that opens the setup prompt in its TV variant by calling
 * openSetupPrompt(false) on its fragment.
 */
package com.solrovia.playfi.setup.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/*package*/  class TvAppLinkSpan extends ClickableSpan {
    final SetupInstructionsFragment fragment;

    /*package*/ TvAppLinkSpan(SetupInstructionsFragment setupInstructionsFragment){
        fragment = setupInstructionsFragment;
    }
    @Override
    public void onClick(View view) {
        fragment.openSetupPrompt(false);
    }
}
