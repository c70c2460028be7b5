/*
 * Wires the splash screen's button1 to nextButton through a debouncing click listener, and removes
 * that wiring on unbind.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class AlexaSplashScreenFragment_ViewBinding implements Unbinder {
    private AlexaSplashScreenFragment target;

    private View buttonView;

    public AlexaSplashScreenFragment_ViewBinding(final AlexaSplashScreenFragment target, View source) {
        this.target = target;

        View view;
        // Fails when button1 is missing from alexa_fragment_splash_screen, and its message names
        // nextButton.
        view = Utils.findRequiredView(source, R.id.button1, "method 'nextButton'");
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.nextButton();
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled on the first call, so a second unbind throws. The listener is cleared
        // so the button no longer reaches the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
