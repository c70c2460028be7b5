/*
 * Lets the top back stack fragment receive window focus changes that LineInActivity forwards.
 */
package com.solrovia.playfi.linein.ui;

public interface WindowFocusListener {
    void onWindowFocusChanged(boolean hasFocus);
}
