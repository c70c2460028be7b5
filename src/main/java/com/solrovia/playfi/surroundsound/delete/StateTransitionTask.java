package com.solrovia.playfi.surroundsound.delete;

import com.solrovia.playfi.AppLog;

/**
 * Repeatable method to handle state transitions for the DeleteFragment
 */

class StateTransitionTask implements Runnable {
    final DeleteFragment fragment;

    StateTransitionTask(DeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DeleteFragment.DeleteState next = DeleteFragment.NEXT_STATES.get(fragment.currentState);
        AppLog.info(fragment.logTag, "State Transition [" + fragment.currentState + "] Next State [" + next + "]");
        boolean transitionFinished = fragment.performTransition(next);
        // If the transition wasn't finished, call the exit for the current state
        if (fragment.isTransitionDue() && !transitionFinished) {
            fragment.onStateExit(next);
        }
        fragment.currentState = next;
        // The task reposts itself until it reaches a state with no successor, which ends the
        // chain.
        if (DeleteFragment.NEXT_STATES.get(next) != null) {
            // Schedule the next transition after the state's delay in seconds
            int stateDelay = DeleteFragment.STATE_DELAYS.get(next);
            // STATE_DELAYS holds seconds. For example, a delay of 5 posts after 5000 ms.
            fragment.handler.postDelayed(this, stateDelay * 1000);
        }
    }
}
