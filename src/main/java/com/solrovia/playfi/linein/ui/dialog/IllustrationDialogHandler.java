package com.solrovia.playfi.linein.ui.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * The OK button of the dialog that shows the music and TV audio line-in illustrations: it closes
 * the dialog.
 */
public class IllustrationDialogHandler implements View.OnClickListener {

    private final Dialog dialog;

    public IllustrationDialogHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
