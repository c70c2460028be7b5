package com.solrovia.playfi.linein.ui;

/**
 * Reset the toast state and the updating flag
 */
class ResetStateRunnable implements Runnable {

    /**
     * The fragment owner
     */
    final LineInSetupFragment owner;

    ResetStateRunnable(LineInSetupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Cleared before the refresh so refreshUi sees no input fetch pending.
        owner.inputFetchPending = false;
        if (owner.isVisible()) {
            owner.refreshUi();
        }

        owner.onlyOneInputToastShown = false;
    }
}
