/*
 * Consumes a non-repeated search key event in a dialog by returning true. Any other key, or a
 * repeat, returns false and is handled normally.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ModuleFragmentKeyListener2 implements DialogInterface.OnKeyListener {
    final ModuleFragment fragment;

    ModuleFragmentKeyListener2(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
