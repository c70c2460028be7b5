/*
 * Copies the text of a watched field into the owner's renameText on every change and logs each
 * value; a null sequence stores null, and the before and after callbacks do nothing.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrovia.playfi.AppLog;

class SearchTextWatcher implements TextWatcher {

    final PlaylistsFragment owner;

    SearchTextWatcher(PlaylistsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppLog.debug(owner.logTag, "onTextChanged - [" + s + "]");
        owner.renameText = s != null ? s.toString() : null;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
