/*
 * Enables the owner dialog's positive button only while the typed playlist name is valid, and
 * rechecks after each text change; below Lollipop the button's alpha also shows its state.
 */
package com.solrovia.playfi.juke.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listens for text input events and enables the positive button only for valid playlist names.
 */
class PlaylistNameWatcher implements TextWatcher {

    final AlertDialogFragment owner;

    PlaylistNameWatcher(AlertDialogFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Valid means not blank and at least 3 characters, spaces included: "ab" and "   " disable
        // the button, while " ab" and "abc" enable it.
        if (!org.apache.commons.lang3.StringUtils.isNotBlank(editable.toString()) || editable.length() < 3) {
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
            }
        } else {
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1.0f);
            }
        }
    }

    /**
     * Only the final text matters, so the other two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }
}
