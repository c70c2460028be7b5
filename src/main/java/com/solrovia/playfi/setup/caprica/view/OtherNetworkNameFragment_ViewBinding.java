/*
 * Binds the four view fields of OtherNetworkNameFragment from an inflated layout and clears them
 * again on unbind. Each lookup is required, so a layout missing one of these ids fails at bind
 * time rather than later with a null field.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;
import com.google.android.material.textfield.TextInputEditText;

public class OtherNetworkNameFragment_ViewBinding implements Unbinder {
    private OtherNetworkNameFragment target;

    public OtherNetworkNameFragment_ViewBinding(OtherNetworkNameFragment target, View source) {
        this.target = target;

        target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
        // The network-name field is the layout's password_edittext, because the layout is shared
        // with password entry.
        target.mNetworkNameEdittext = Utils.findRequiredViewAsType(source, R.id.password_edittext, "field 'mNetworkNameEdittext'", TextInputEditText.class);
        target.mShowPasswordCheckbox = Utils.findRequiredViewAsType(source, R.id.show_password_checkbox, "field 'mShowPasswordCheckbox'", CheckBox.class);
        target.mNextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'mNextButton'", Button.class);
    }

    @Override
    public void unbind() {
        OtherNetworkNameFragment target = this.target;
        // A second unbind throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInfoTextView = null;
        target.mNetworkNameEdittext = null;
        target.mShowPasswordCheckbox = null;
        target.mNextButton = null;
    }
}
