/*
 * Sets the information fragment's two button fields from the inflated view by id and clears them
 * on unbind. findRequiredViewAsType fails when a view is missing or of another type. Because
 * target is nulled on the first unbind, a second call throws instead of clearing the fields again.
 */
package com.solrovia.playfi.chromecast.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class ChromecastInformationFragment_ViewBinding implements Unbinder {
    private ChromecastInformationFragment target;

    public ChromecastInformationFragment_ViewBinding(ChromecastInformationFragment target, View source) {
        this.target = target;

        target.mButtonViewPrivacy = Utils.findRequiredViewAsType(source, R.id.button_view_terms, "field 'mButtonViewPrivacy'", Button.class);
        target.mButtonNext = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'mButtonNext'", Button.class);
    }

    @Override
    public void unbind() {
        ChromecastInformationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButtonViewPrivacy = null;
        target.mButtonNext = null;
    }
}
