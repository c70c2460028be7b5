/*
 * Runnable that marks one text view as selected each time it runs.
 */
package com.solrovia.playfi.speaker;

import android.widget.TextView;

class SelectTextRunnable implements Runnable {
    final SessionModule module;
    final TextView textView;

    SelectTextRunnable(SessionModule controller, TextView textView) {
        this.module = controller;
        this.textView = textView;
    }

    @Override
    public void run() {
        // It only ever sets selection to true and never clears it.
        textView.setSelected(true);
    }
}
