/*
 * Returns true only for the first KEYCODE_SEARCH event, where the repeat count is 0, and so
 * consumes it. All other keys, and repeats of the search key, return false.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * {@link DialogInterface.OnKeyListener} that consumes the search key.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {
  final SearchFragment fragment;

  SearchKeyListener(final SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
  }
}
