/*
 * Runnable that, when run, calls the owner's collapseListIfNeeded with the arguments false and
 * true.
 */
package com.solrovia.playfi.speaker;

class BaseModuleAutoRefreshRunnable implements Runnable {

    final BaseModule owner;

    BaseModuleAutoRefreshRunnable(BaseModule owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.collapseListIfNeeded(false, true);
    }

}
