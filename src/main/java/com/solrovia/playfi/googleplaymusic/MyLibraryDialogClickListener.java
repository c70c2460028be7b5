/*
 * Forwards only the positive button of a dialog to the library activity's onDialogConfirmed.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class MyLibraryDialogClickListener implements DialogInterface.OnClickListener {
    final GooglePlayMyLibraryFragmentActivity activity;

    MyLibraryDialogClickListener(GooglePlayMyLibraryFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            // A which value of -4 and the negative button are both accepted and ignored. Any other
            // value also falls through without action.
            case -4:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                activity.onDialogConfirmed();
                break;
        }
    }
}
