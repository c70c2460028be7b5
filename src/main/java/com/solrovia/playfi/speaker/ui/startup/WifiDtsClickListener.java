/*
 * Forwards a click on button2 to WifiFragment.playFiDtsVideo. DebouncingOnClickListener ignores
 * clicks that arrive right after one it has already handled.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WifiDtsClickListener extends DebouncingOnClickListener {
  final WifiFragment_ViewBinding binding;

  final WifiFragment fragment;

  WifiDtsClickListener(final WifiFragment_ViewBinding binding,
                       final WifiFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.playFiDtsVideo();
  }
}
