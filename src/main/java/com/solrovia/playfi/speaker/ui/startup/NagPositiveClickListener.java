/*
 * Forwards a click to NagFragment.positiveButton. DebouncingOnClickListener ignores clicks that
 * arrive right after one it has already handled.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NagPositiveClickListener extends DebouncingOnClickListener {
  final NagFragment_ViewBinding binding;

  final NagFragment fragment;

  NagPositiveClickListener(final NagFragment_ViewBinding binding, final NagFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.positiveButton();
  }
}
