/*
 * Forwards a tap on the intro's What's New button to the listener held by IntroListFragment,
 * calling openWhatsNew.
 */
package com.solrovia.playfi.intro;

import android.view.View;

class WhatsNewClickListener implements View.OnClickListener {
    final IntroListFragment fragment;

    WhatsNewClickListener(IntroListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.openWhatsNew();
    }
}
