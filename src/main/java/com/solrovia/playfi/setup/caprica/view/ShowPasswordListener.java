/*
 * Forwards each checked-state change of the show-password box, with its new state, to the
 * fragment; unlike the click listeners here it has no debouncing, so every toggle arrives.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.widget.CompoundButton;

/**
 * Passes changes of the show-password box of AbsPasswordFragment to onShowPasswordCheckedChanged.
 */
class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    private final AbsPasswordFragment_ViewBinding binding;
    private final AbsPasswordFragment target;

    ShowPasswordListener(AbsPasswordFragment_ViewBinding binding, AbsPasswordFragment target) {
        this.binding = binding;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // isChecked is the state after the change: true means just checked.
        target.onShowPasswordCheckedChanged(isChecked);
    }
}
