/*
 * Consumes Enter key-down on the view it is attached to and calls submitNetworkName on the
 * fragment; Enter key-up and other keys return false for default handling.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.KeyEvent;
import android.view.View;

class OtherNetworkKeyListener implements View.OnKeyListener {

    final OtherNetworkNameFragment fragment;

    OtherNetworkKeyListener(OtherNetworkNameFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER) {

            fragment.submitNetworkName();
            return true;
        }
        return false;
    }
}
