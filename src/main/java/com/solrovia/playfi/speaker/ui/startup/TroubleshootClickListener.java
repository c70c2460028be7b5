/*
 * Forwards a click to SearchFragment.troubleshoot. DebouncingOnClickListener ignores clicks that
 * arrive right after one it has already handled.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TroubleshootClickListener extends DebouncingOnClickListener {
  final SearchFragment_ViewBinding binding;

  final SearchFragment fragment;

  TroubleshootClickListener(final SearchFragment_ViewBinding binding,
                            final SearchFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.troubleshoot();
  }
}
