/*
 * Forwards a tap on the intro's finish button to the listener held by IntroListFragment, calling
 * its finishIntro.
 */
package com.solrovia.playfi.intro;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final IntroListFragment fragment;

    FinishClickListener(IntroListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.listener.finishIntro();
    }
}
