package com.solrovia.playfi.juke.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dedicated Renew Subscription Click Listener to launch the main menu while setting the dialog instance to null.
 */
class RenewSubscriptionClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment owner;

    RenewSubscriptionClickListener(AlertDialogFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Only RENEW_SUBSCRIPTION sends the main-menu intent. Other types just clear the reference
        // and dismiss.
        switch (owner.alertType) {
            case RENEW_SUBSCRIPTION:
                final Intent mainMenuIntent = new Intent("com.solrovia.playfi.juke.launch_main_menu");
                owner.broadcastManager.sendBroadcast(mainMenuIntent);
                break;
        }
        // Here the reference is cleared before dismiss, the reverse of AlertDialogClickListener.
        owner.dialog = null;
        dialog.dismiss();
    }
}
