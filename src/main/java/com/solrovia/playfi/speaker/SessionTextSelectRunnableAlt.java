/*
 * When run, marks the held TextView as selected; this is its only action.
 */
package com.solrovia.playfi.speaker;

import android.widget.TextView;

class SessionTextSelectRunnableAlt implements Runnable {

    final SessionModule module;
    final TextView view;

    SessionTextSelectRunnableAlt(SessionModule module, TextView view) {
        this.module = module;
        this.view = view;
    }

    @Override
    public void run() {
        view.setSelected(true);
    }
}
