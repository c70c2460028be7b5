/*
 * Returns true only for the first KEYCODE_SEARCH event, where the repeat count is 0, and so
 * consumes it. Every other key, including repeated search keys, returns false, so the please-wait
 * dialog handles those normally.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * {@link DialogInterface.OnKeyListener} that consumes the search key. This is instantiated by WifiFragment.
 */
class WifiKeyListener implements DialogInterface.OnKeyListener {
  final WifiFragment fragment;

  WifiKeyListener(final WifiFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
  }
}
