package com.solrovia.playfi.juke.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;

import com.dish.playfi.R;

/**
 * Disables the positive button while the playlist name is empty; below API 21 the button is also dimmed.
 */
class CreatePlaylistShowListener implements DialogInterface.OnShowListener {

    final AlertDialogFragment owner;

    CreatePlaylistShowListener(AlertDialogFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // Other alert types are left unchanged.
        if (owner.alertType == AlertDialogFragment.AlertType.CREATE_NEW_PLAYLIST) {
            // get the relevant EditText instance from the Dialog using the id key
            EditText editText = (EditText) owner.dialog.findViewById(R.id.edittext);

            if (editText != null) {
                // if loading the dialog and the playlist edittext is empty, disable the positive button.
                if (org.apache.commons.lang3.StringUtils.isBlank(editText.getText().toString())) {
                    owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // Dimming is applied only below Lollipop. Newer versions rely on the
                        // disabled state alone.
                        owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
                    }
                }
            }
        }
    }
}
