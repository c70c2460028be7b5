/*
 * Clickable text span that opens the setup prompt in its music app mode by calling
 * openSetupPrompt(true) on its fragment.
 */
package com.solrovia.playfi.setup.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/*package*/  class MusicAppLinkSpan extends ClickableSpan {
    final SetupInstructionsFragment fragment;

    /*package*/ MusicAppLinkSpan(SetupInstructionsFragment setupInstructionsFragment){
        fragment = setupInstructionsFragment;
    }
    @Override
    public void onClick(View view) {
        fragment.openSetupPrompt(true);
    }
}
