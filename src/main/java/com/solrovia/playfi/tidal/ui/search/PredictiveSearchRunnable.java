/*
 * Delayed task that the predictive search fragment posts. When it runs, it works on that fragment
 * only if getView() on the owner is non-null.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.tidal.ui.widgets.SectionResults;

class PredictiveSearchRunnable implements Runnable {

    /**
     * Keeps the fragment reachable until the task runs or is removed from the handler.
     */
    final PredictiveSearchResultFragment owner;

    PredictiveSearchRunnable(PredictiveSearchResultFragment owner) {
        this.owner = owner;
    }


    @Override
    public void run() {

        // Drop the current results and let the fragment refresh its state.
        if (owner.getView() != null) {
            owner.setResults((SectionResults) null);
            owner.loadFirstPage();
        }
    }
}
