/*
 * Connects LaunchFragment to its layout by finding the text, image and next button and storing
 * them in the fragment's fields. A debounced click on the button calls onDone. unbind reverses all
 * of this and may run only once.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LaunchFragment_ViewBinding implements Unbinder {
    private LaunchFragment target;

    private View nextButtonView;

    public LaunchFragment_ViewBinding(final LaunchFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the view is missing or has the wrong type, and names
        // the field in the message.
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, com.dish.playfi.R.id.image, "field 'mImageView'", ImageView.class);
        view = Utils.findRequiredView(source, com.dish.playfi.R.id.next_button, "field 'mButton' and method 'onDone'");
        target.mButton = Utils.castView(view, com.dish.playfi.R.id.next_button, "field 'mButton'", Button.class);
        nextButtonView = view;
        // The debouncing listener drops clicks that arrive right after one it handled, so a double
        // tap sends one login broadcast.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDone();
            }
        });
    }

    @Override
    public void unbind() {
        LaunchFragment target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.mImageView = null;
        target.mButton = null;

        // Removing the listener stops the button from keeping a reference to the fragment.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
