/*
 * Connects a ConfirmSettingsFragment's three view fields to its layout and attaches the checkbox
 * and setup-button listeners that forward to it. unbind clears the fields and listeners and throws
 * if it is called twice.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dish.playfi.R;

public class ConfirmSettingsFragment_ViewBinding implements Unbinder {

	private ConfirmSettingsFragment target;

	private View showPasswordCheckboxView;
	private View setupButtonView;

	public ConfirmSettingsFragment_ViewBinding(ConfirmSettingsFragment target, View source) {

		this.target = target;

		target.mNetworkName = Utils.findRequiredViewAsType(source, R.id.network_name, "field 'mNetworkName'", TextView.class);
		target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.checkbox, "field 'mShowPasswordCheckbox' and method 'onShowPasswordCheckedChanged'");
		target.mShowPasswordCheckbox = Utils.castView(view, R.id.checkbox, "field 'mShowPasswordCheckbox'", CheckBox.class);
		showPasswordCheckboxView = view;
		((CompoundButton)view).setOnCheckedChangeListener(new ConfirmShowPasswordListener(this, target));
		// The setup button has no field on the fragment; only its click listener is bound, and the
		// view is kept so unbind can remove it.
		view = Utils.findRequiredView(source, R.id.setup_button, "method 'onSetupButtonClicked'");
		setupButtonView = view;
		view.setOnClickListener(new SetupButtonClickListener(this, target));
	}

	@Override
	public void unbind() {

		ConfirmSettingsFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Cleared before the fields, so a repeated unbind fails at the check above.
		this.target = null;

		target.mNetworkName = null;
		target.mPassword = null;
		target.mShowPasswordCheckbox = null;

		((CompoundButton)showPasswordCheckboxView).setOnCheckedChangeListener(null);
		showPasswordCheckboxView = null;
		setupButtonView.setOnClickListener(null);
		setupButtonView = null;
	}
}
