/*
 * Handles the renew-button tap for a RenewSubscriptionFragment: it disables the screen's controls,
 * opens the billing page in a browser, starts a RenewRunnable on a new thread and broadcasts a
 * fragment-launch action.
 */
package com.solrovia.playfi.kkbox.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;

/**
 * Renew-button handler for a RenewSubscriptionFragment. It reads and changes the fragment's fields
 * directly.
 */
class RenewClickListener implements View.OnClickListener {
    final RenewSubscriptionFragment fragment;

    RenewClickListener(final RenewSubscriptionFragment renewAccountFragment) {
        fragment = renewAccountFragment;
    }

    @Override
    public void onClick(final View v) {
        // Change button to disabled state
        fragment.view.setEnabled(false);
        // With the button disabled, a second tap cannot open the browser or start another thread.
        fragment.renewButton.setEnabled(false);
        ApplicationSingleton.openBrowser(fragment.getActivity(), Uri.parse("https://ssl.kkbox.com/billing.php"));
        // The runnable gets this listener and, through its package-private field, the fragment.
        Thread renewalTask = new Thread(new RenewRunnable(RenewClickListener.this));
        renewalTask.start();

        Intent launchIntent = new Intent("com.solrovia.playfi.kkbox.launch_fragment");
        fragment.broadcastManager.sendBroadcast(launchIntent);
    }
}
