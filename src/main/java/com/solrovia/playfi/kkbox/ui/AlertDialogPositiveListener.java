package com.solrovia.playfi.kkbox.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.kkbox.KKBoxManager;

/**
 * The positive button of a {@link KKBoxDialogs} dialog carries out its task: a favourite station
 * is removed (and the screens hear of it), a sign-out is asked of the activity; the other tasks
 * only close the dialog.
 */
class AlertDialogPositiveListener implements DialogInterface.OnClickListener {

    final KKBoxDialogs dialog;

    AlertDialogPositiveListener(KKBoxDialogs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (dialog.alertType) {
            case REMOVE_FAVORITE:
                if (KKBoxManager.getInstance().removeStation(dialog.dialogId)) {
                    Intent removed = new Intent("com.solrovia.playfi.kkbox.remove_favorite");
                    removed.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", dialog.dialogId);
                    dialog.broadcaster.sendBroadcast(removed);
                }
                break;
            case SIGN_OUT:
                dialog.broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.kkbox.sign_out"));
                break;
            default:
                break;
        }
        dialog.dismiss();
    }
}
