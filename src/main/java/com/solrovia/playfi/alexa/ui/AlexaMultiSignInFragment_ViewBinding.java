/*
 * Wires the sign-in fragment's button1 to signInWithAmazon through a debouncing click listener,
 * and removes that wiring on unbind.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class AlexaMultiSignInFragment_ViewBinding implements Unbinder {
    private AlexaMultiSignInFragment target;

    private View buttonView;

    public AlexaMultiSignInFragment_ViewBinding(final AlexaMultiSignInFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when button1 is absent from the layout, and its message names the
        // bound method.
        view = Utils.findRequiredView(source, R.id.button1, "method 'signInWithAmazon'");
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.signInWithAmazon();
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled on the first call, so a second unbind throws. Clearing the listener
        // stops the button from referring back to the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
