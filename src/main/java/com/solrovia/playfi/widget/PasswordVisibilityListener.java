/*
 * Forwards the show-password checkbox state to the owning login fragment, which switches the
 * password field between masked and visible text.
 */
package com.solrovia.playfi.widget;

import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final AbsLoginFragment owner;

    PasswordVisibilityListener(AbsLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.updatePasswordVisibility(isChecked);
    }
}
