/*
 * Forwards a click on button1 to WifiFragment.viewWifi. DebouncingOnClickListener ignores clicks
 * that arrive right after one it has already handled.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WifiViewClickListener extends DebouncingOnClickListener {
  final WifiFragment_ViewBinding binding;

  final WifiFragment fragment;

  WifiViewClickListener(final WifiFragment_ViewBinding binding,
                        final WifiFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View v) {
    fragment.viewWifi();
  }
}
