/*
 * Forwards a click on the Next button to PhilipsTVSetupFragment.onNextButtonClicked.
 * DebouncingOnClickListener ignores clicks that arrive right after one it has already handled.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PhilipsTVNextClickListener extends DebouncingOnClickListener {
  final PhilipsTVSetupFragment_ViewBinding binding;

  final PhilipsTVSetupFragment fragment;

  PhilipsTVNextClickListener(final PhilipsTVSetupFragment_ViewBinding binding,
                             final PhilipsTVSetupFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.onNextButtonClicked();
  }
}
