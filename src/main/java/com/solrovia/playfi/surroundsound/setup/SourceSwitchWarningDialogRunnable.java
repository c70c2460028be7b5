/*
 * Wraps a SurroundSetupProgressFragment so that running it shows that fragment's
 * SOURCE_SWITCH_WARNING_DIALOG, the same dialog type that SourceSwitchWarningRunnable requests.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.surroundsound.SurroundUtils;

/**
 * {@link Runnable} that pops up the warning dialog to the user.
 */
class SourceSwitchWarningDialogRunnable implements Runnable {
    final SurroundSetupProgressFragment target;

    SourceSwitchWarningDialogRunnable(SurroundSetupProgressFragment target) {
        this.target = target;
    }

    @Override
    public void run() {
            target.showDialog(SurroundUtils.SurroundDialogType.SOURCE_SWITCH_WARNING_DIALOG);
    }
}
