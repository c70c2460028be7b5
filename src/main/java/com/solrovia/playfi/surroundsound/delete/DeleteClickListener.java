/*
 * Routes a tap in the rear channel delete fragment by the fragment's current state. On completion
 * it goes back to the module screen or the surround sound list. On failure it opens a
 * troubleshooting page in the browser.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.update.UpdateManager;

/**
 * OnClickListener implementation for {@link RearChannelDeleteFragment}
 */

class DeleteClickListener implements View.OnClickListener {
    final RearChannelDeleteFragment fragment;

    DeleteClickListener(RearChannelDeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only these two states act; a tap in any other state does nothing.
        switch (fragment.currentState) {
            case DELETE_COMPLETE_STATE:
                AppLog.info(fragment.tag, "Delete Finished");
                final boolean rcnRemoved = fragment.checkRestoredRearDevices();
                // The update manager is queried only when the check returned true. For example,
                // check true with an update running goes to the list, and check false goes to the
                // list without querying.
                final boolean inProgress = rcnRemoved && UpdateManager.getInstance().isUpdateInProgress();
                // Finish the flow if the rear channel was removed and no update is running
                if (rcnRemoved && !inProgress) {
                    fragment.returnToModuleFragment();
                } else {
                    fragment.returnToSurroundSoundList();
                }
                break;
            case DELETE_TROUBLESHOOT_STATE:
                AppLog.info(fragment.tag, "Delete Failed, Launch Troubleshoot website");
                // Open troubleshoot website
                Uri troubleShoot = Uri.parse("https://vendor.example/support/faq_home.html");
                ApplicationSingleton.openBrowser(v.getContext(), troubleShoot);
                break;
        }
    }
}
