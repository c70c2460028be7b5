/*
 * Connects TidalCapricaLoginFragment to its layout by storing the code text view in the fragment's
 * field. The button calls openBrowser through a debounced listener. unbind clears the field and
 * the listener and throws when called a second time.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class TidalCapricaLoginFragment_ViewBinding implements Unbinder {
    private TidalCapricaLoginFragment target;

    private View buttonView;

    public TidalCapricaLoginFragment_ViewBinding(final TidalCapricaLoginFragment target, View source) {
        this.target = target;

        View view;
        target.mActivationCodeTextView = Utils.findRequiredViewAsType(source, R.id.code_text,
                "field 'mActivationCodeTextView'", TextView.class);
        // The button is kept only in buttonView and has no field on the fragment.
        view = Utils.findRequiredView(source, R.id.button, "method 'openBrowser'");
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openBrowser();
            }
        });
    }

    @Override
    public void unbind() {
        TidalCapricaLoginFragment target = this.target;
        // Guards against a second unbind after the target has been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActivationCodeTextView = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
