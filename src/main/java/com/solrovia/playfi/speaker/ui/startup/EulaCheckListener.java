/*
 * Copies the EULA checkbox state into EULAFragment.eulaChecked before calling checkStateChanged,
 * so the fragment reacts to the new value.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.widget.CompoundButton;

class EulaCheckListener implements CompoundButton.OnCheckedChangeListener {
  final EULAFragment fragment;

  EulaCheckListener(final EULAFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton v, boolean isChecked) {
    fragment.eulaChecked = isChecked;
    fragment.checkStateChanged();
  }
}
