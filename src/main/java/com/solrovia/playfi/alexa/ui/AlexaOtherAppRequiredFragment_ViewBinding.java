/*
 * Wires the other-app-required fragment's button1 to downloadApp through a debouncing click
 * listener, and removes that wiring on unbind.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class AlexaOtherAppRequiredFragment_ViewBinding implements Unbinder {
    private AlexaOtherAppRequiredFragment target;

    private View buttonView;

    public AlexaOtherAppRequiredFragment_ViewBinding(final AlexaOtherAppRequiredFragment target, View source) {
        this.target = target;

        View view;
        // Fails when button1 is missing from generic_fragment_text_button, and its message names
        // downloadApp.
        view = Utils.findRequiredView(source, R.id.button1, "method 'downloadApp'");
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.downloadApp();
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled on the first call, so a second unbind throws. Clearing the listener
        // drops the button's reference to the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
