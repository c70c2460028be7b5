package com.solrovia.playfi.setup.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link inside an instruction page's description: opens the setup prompt of the music app.
 */
/*package*/ class DescriptionLinkSpan extends ClickableSpan {
    final SetupInstructionsFragment fragment;

    /*package*/ DescriptionLinkSpan(SetupInstructionsFragment setupInstructionsFragment) {
        fragment = setupInstructionsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openSetupPrompt(true);
    }
}
