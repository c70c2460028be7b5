/*
 * Wraps a framework Dialog that shows a title-less, cancelable layout with cancel and OK text
 * views, each wired to a listener given this wrapper. isShowing and dismiss act on the dialog
 * built by the latest show call.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.dish.playfi.R;

public class ConfirmDialog {
    Dialog dialog;

    public boolean isShowing() {
        return dialog.isShowing();
        }


    public void show(Activity activity) {
        // Each call builds a new Dialog and replaces the reference that isShowing and dismiss use.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dilaog_spotify);
        TextView dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        TextView dialogOk = dialog.findViewById(R.id.dialog_ok);

        dialogCancel.setOnClickListener(new DismissClickListener(this));
        dialogOk.setOnClickListener(new DialogOkListener(this,activity));
        dialog.show();
        }


    public void dismiss(){
        dialog.dismiss();
        }

    }
