/*
 * Runnable for a discovery failure: when run it logs the event, dismisses the fragment's
 * discovery-failure UI, then shows the no-speakers dialog.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.AppLog;

class NoSpeakersAlertRunnable implements Runnable {
    final ModuleFragment fragment;

    NoSpeakersAlertRunnable(ModuleFragment moduleFragment) {
        fragment = moduleFragment;
    }

    @Override
    public void run() {
        AppLog.info("ModularUI", "DiscoveryFailure - mNoSpeakersDetectedAlertRunnable");
        // Dismissal comes first, so the failure UI is gone before the no-speakers dialog appears.
        fragment.dismissDiscoveryFailure();
        fragment.showNoSpeakersDialog();
    }
}
