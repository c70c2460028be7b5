package com.solrovia.playfi.surroundsound.delete;

import com.solrovia.playfi.AppLog;

/**
 * Repeatable method to handle state transitions for the RearChannelDeleteFragment
 */

class StateTransitionTask implements Runnable {
    final RearChannelDeleteFragment fragment;

    StateTransitionTask(RearChannelDeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RearChannelDeleteFragment.DeleteState next = RearChannelDeleteFragment.nextStates.get(fragment.currentState);
        AppLog.info(fragment.tag, "State Transition [" + fragment.currentState + "] Next State [" + next + "]");
        boolean transitionFinished = fragment.resetOnTerminalState(next);
        // If the transition wasn't finished, call the exit for the current state
        if (fragment.isResumed() && !transitionFinished) {
            fragment.showState(next);
        }
        fragment.currentState = next;
        // The task reposts itself until it reaches a state with no successor, which ends the
        // chain.
        if (RearChannelDeleteFragment.nextStates.get(next) != null) {
            // Schedule the next transition after the state's delay in seconds
            int stateDelay = RearChannelDeleteFragment.stateDelays.get(next);
            // stateDelays holds seconds. For example, a delay of 5 posts after 5000 ms.
            fragment.handler.postDelayed(this, stateDelay * 1000);
        }
    }
}
