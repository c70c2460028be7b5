/*
 * Builds a Runnable that, when run, asks the given SurroundSetupProgressFragment to show its
 * source-switch warning dialog.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.surroundsound.SurroundUtils;

/**
 * A {@link Runnable} that shows warning dialog to user when tries to switch source during
 * setup process.
 */
class SourceSwitchWarningRunnable implements Runnable {

    /**
     * Held from construction onward; run() calls into this fragment whenever it executes, so the
     * fragment must still be usable at that point.
     */
    final SurroundSetupProgressFragment target;

    SourceSwitchWarningRunnable(SurroundSetupProgressFragment target) {
        this.target = target;
    }

    /**
     * Method is responsible to show warning dialog to user whether he really want to switch source or not.
     */
    @Override
    public void run() {
        target.showDialog(SurroundUtils.SurroundDialogType.SOURCE_SWITCH_WARNING_DIALOG);
    }
}
