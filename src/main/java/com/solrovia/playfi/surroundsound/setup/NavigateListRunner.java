/*
 * Runnable wrapper that calls host.popToSurroundSoundList() when run, so the return to the
 * surround sound list can be posted like any other task.
 */
package com.solrovia.playfi.surroundsound.setup;

/**
 * Navigates back to the surround sound list when run.
 */
class NavigateListRunner implements Runnable {

    final SurroundSetupProgressFragment host;

    NavigateListRunner(final SurroundSetupProgressFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.popToSurroundSoundList();
    }
}
