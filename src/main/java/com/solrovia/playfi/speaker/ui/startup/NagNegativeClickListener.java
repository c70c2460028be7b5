/*
 * Forwards a click to NagFragment.negativeButton. DebouncingOnClickListener ignores clicks that
 * arrive right after one it has already handled.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NagNegativeClickListener extends DebouncingOnClickListener {
  final NagFragment_ViewBinding binding;

  final NagFragment fragment;

  NagNegativeClickListener(final NagFragment_ViewBinding binding, final NagFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.negativeButton();
  }
}
