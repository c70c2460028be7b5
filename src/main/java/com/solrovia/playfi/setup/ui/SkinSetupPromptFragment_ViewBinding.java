/*
 * ButterKnife binding for SkinSetupPromptFragment that fills its views and attaches a click
 * listener to the next button. It keeps the button view separately so unbind can remove that
 * listener, then it clears every field it filled.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SkinSetupPromptFragment_ViewBinding implements Unbinder {
    private SkinSetupPromptFragment target;

    private View nextButtonView;

    public SkinSetupPromptFragment_ViewBinding(SkinSetupPromptFragment target, View source) {
        this.target = target;

        View view;
        // The view is found first and cast afterwards, so the same instance can be kept for
        // removing the listener later.
        view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextButtonClicked'");
        target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
        nextButtonView = view;
        // The listener receives both this binding and the fragment.
        view.setOnClickListener(new NextButtonClickListener(this, target));

        target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
        target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        SkinSetupPromptFragment target = this.target;
        // A second unbind throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNextButton = null;
        target.text1 = null;
        target.text2 = null;
        target.imageView = null;

        // Removing the listener drops the button's reference to the listener and, through it, to
        // the fragment.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
