/*
 * Callback that receives a selected alphabet value as a string.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

public interface AlphabetSelectListener {
    void onAlphabetSelected(String alphabet);
}
