/*
 * Binds the things-to-try fragment's learn-more text and Done button, and routes Done clicks
 * through a debouncing listener to doneButton. The butterknife R import resolves text2, while
 * button1 is named through the app's R.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlexaThingsToTryFragment_ViewBinding implements Unbinder {
    private AlexaThingsToTryFragment target;

    private View buttonView;

    public AlexaThingsToTryFragment_ViewBinding(final AlexaThingsToTryFragment target, View source) {
        this.target = target;

        View view;
        // text2 comes from butterknife.R, not the app's R. The view must be a TextView or the
        // lookup fails.
        target.mLearnMoreTextView = Utils.findRequiredViewAsType(source, R.id.text2, "field 'mLearnMoreTextView'", TextView.class);
        view = Utils.findRequiredView(source, com.dish.playfi.R.id.button1, "field 'mDoneButton'");
        // castView fails unless button1 is a Button, so the field and the click listener refer to
        // the same view.
        target.mDoneButton = Utils.castView(view, com.dish.playfi.R.id.button1, "field 'mDoneButton'", Button.class);
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.doneButton();
            }
        });
    }

    /**
     * Works on a local copy so the fields can be cleared after target is nulled. A second call
     * throws.
     */
    @Override
    public void unbind() {
        AlexaThingsToTryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's view fields prevents it from holding views after the binding is
        // released.
        target.mLearnMoreTextView = null;
        target.mDoneButton = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
