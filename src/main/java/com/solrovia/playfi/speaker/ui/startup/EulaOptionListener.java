/*
 * Copies the option checkbox state into EULAFragment.optionChecked before calling
 * checkStateChanged, so the fragment reacts to the new value.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.widget.CompoundButton;

class EulaOptionListener implements CompoundButton.OnCheckedChangeListener {
  final EULAFragment fragment;

  EulaOptionListener(final EULAFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton v, boolean isChecked) {
    fragment.optionChecked = isChecked;
    fragment.checkStateChanged();
  }
}
