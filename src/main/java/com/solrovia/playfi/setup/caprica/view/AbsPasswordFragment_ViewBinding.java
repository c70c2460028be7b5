/*
 * Connects an AbsPasswordFragment's view fields to views found in its inflated layout and routes
 * the checkbox and Next button events to it through listener objects. The constructor fills the
 * four fields and attaches the listeners; unbind clears the fields and detaches the listeners, and
 * calling it a second time throws IllegalStateException.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;
import com.google.android.material.textfield.TextInputEditText;

public class AbsPasswordFragment_ViewBinding implements Unbinder {

    private AbsPasswordFragment target;

    private View showPasswordCheckboxView;
    private View nextButtonView;

    public AbsPasswordFragment_ViewBinding(AbsPasswordFragment target, View source) {

        this.target = target;

        // ButterKnife's findRequired helpers throw if the id is missing or the view has the wrong
        // type, so the layout has to contain all four ids.
        target.mInfoTextView = Utils.findRequiredViewAsType(source, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
        target.mPasswordEdittext = Utils.findRequiredViewAsType(source, R.id.password_edittext, "field 'mPasswordEdittext'",
                TextInputEditText.class);
        View view = Utils.findRequiredView(source, R.id.show_password_checkbox,
                "field 'mShowPasswordCheckbox' and method 'onShowPasswordCheckedChanged'");
        target.mShowPasswordCheckbox = Utils.castView(view, R.id.show_password_checkbox, "field 'mShowPasswordCheckbox'",
                CheckBox.class);
        // The raw views are kept so unbind can remove their listeners after the fragment's fields
        // have been set to null.
        showPasswordCheckboxView = view;
        ((CompoundButton)view).setOnCheckedChangeListener(new ShowPasswordListener(this, target));
        view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextButtonClicked'");
        target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
        nextButtonView = view;
        view.setOnClickListener(new NextButtonClickListener(this, target));
    }

    @Override
    public void unbind() {

        AbsPasswordFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a second unbind hits the check above and throws.
        this.target = null;

        target.mInfoTextView = null;
        target.mPasswordEdittext = null;
        target.mShowPasswordCheckbox = null;
        target.mNextButton = null;

        ((CompoundButton)showPasswordCheckboxView).setOnCheckedChangeListener(null);
        showPasswordCheckboxView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
