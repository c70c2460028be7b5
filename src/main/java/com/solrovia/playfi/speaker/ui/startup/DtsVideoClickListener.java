/*
 * Forwards a click to SearchFragment.playFiDtsVideo. DebouncingOnClickListener ignores clicks that
 * arrive right after one it has already handled.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DtsVideoClickListener extends DebouncingOnClickListener {
  final SearchFragment_ViewBinding binding;

  final SearchFragment fragment;

  DtsVideoClickListener(final SearchFragment_ViewBinding binding,
                        final SearchFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.playFiDtsVideo();
  }
}
