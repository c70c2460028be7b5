/*
 * Binds the info text, sub text and search image of SearchingFragment from its layout and clears
 * them on unbind. Each view is required, so a missing id fails at bind time.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class SearchingFragment_ViewBinding implements Unbinder {
    private SearchingFragment target;

    public SearchingFragment_ViewBinding(SearchingFragment target, View source) {
        this.target = target;

        target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
        target.mSubTextView = Utils.findRequiredViewAsType(source, R.id.subTextView, "field 'mSubTextView'", TextView.class);
        target.mSearchImageView = Utils.findRequiredViewAsType(source, R.id.connecting_Imageview, "field 'mSearchImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        SearchingFragment target = this.target;
        // A second unbind throws, because target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInfoTextView = null;
        target.mSubTextView = null;
        target.mSearchImageView = null;
    }
}
