/*
 * Walks the host through its timed setup states: each run looks up the successor of
 * host.currentState in nextStates, renders it unless the host handles it itself, makes it current
 * and reposts itself on host.handler after that state's delay.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.AppLog;

/**
 * Advances the setup state on a timer, rescheduling itself while the next state has a successor.
 */
class StateAdvancer implements Runnable {

    final SurroundSetupProgressFragment host;

    StateAdvancer(final SurroundSetupProgressFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        SurroundSetupProgressFragment.SetupState nextState =
                SurroundSetupProgressFragment.nextStates.get(host.currentState);

        AppLog.log(host.logTag, "State Transition [" + host.currentState + "] Next State [" + nextState + "]");
        boolean update = true;

        // Entering the state may already have rendered it (the rear channel restored).
        if (host.handleStateEntered(nextState)) {

            update = false;
        }

        if (host.isResumed() && update) {
            host.updateStateView(nextState, -1, false);
        }

        host.currentState = nextState;
        int durationSeconds;

        // Rescheduling stops at a state with no successor; stateDelays is in seconds, so a delay
        // of 5 posts the next run after 5000 ms.
        if (null != SurroundSetupProgressFragment.nextStates.get(nextState)) {

            durationSeconds = SurroundSetupProgressFragment.stateDelays.get(nextState);
            host.handler.postDelayed(this, durationSeconds * 1000);
        }
    };
}
