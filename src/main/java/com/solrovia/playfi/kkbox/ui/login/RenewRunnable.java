package com.solrovia.playfi.kkbox.ui.login;

import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

/**
 * Runs after the renew page opened: signs in again with the kept session, so that the account
 * status the service gives next is the renewed one.
 */
class RenewRunnable implements Runnable {

    final RenewClickListener listener;

    RenewRunnable(RenewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            KKBoxManager.getInstance().refreshLogin();
        } catch (KKBoxException e) {
            // the next start signs in again and shows what the service says
            e.printStackTrace();
        }
    }
}
