/*
 * On OK, runs AccountInUseOkTask on a new thread, so the click handler does not wait for it, and
 * then calls the fragment's Wa.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.DialogInterface;

class AccountInUseOkListener implements DialogInterface.OnClickListener {
    final RhapsodyErrorDialogFragment dialogFragment;

    AccountInUseOkListener(RhapsodyErrorDialogFragment dialogFragment){
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new Thread(new AccountInUseOkTask(this)).start();
        this.dialogFragment.dismiss();
    }
}
