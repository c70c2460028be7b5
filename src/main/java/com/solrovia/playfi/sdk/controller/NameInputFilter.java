/*
 * Input filter for names that rejects text typed at the very start when it begins with a space,
 * and rejects any insertion that holds a character the singleton reports as unsafe.
 */
package com.solrovia.playfi.sdk.controller;

import android.text.InputFilter;
import android.text.Spanned;

class NameInputFilter implements InputFilter {
    final PlayFiSingleton singleton;

    NameInputFilter(PlayFiSingleton singleton) {
        this.singleton = singleton;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops a rejected insertion whole; for a deletion the source is empty, so ""
        // lets the deletion through, and null accepts the edit as typed.
        if (source != null && source.length() > 0) {
            if (dstart == dend && dstart == 0 && ((char) source.charAt(dstart)) == ' ') { // disallow leading spaces
                return "";
            }
            for (int i = start; i < end; i++) {
                if (singleton.isUnsafeChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        } else {
            return "";
        }
    }

}
