package com.solrovia.playfi.widget;

/**
 * Task that asks the helper's callback for a deferred refresh.
 */
class DeferredRefreshTask implements Runnable {
    final RuntimePermissionsHelper owner;

    DeferredRefreshTask(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // callback must be set before this task runs.
        owner.callback.onDeferredRefresh();
    }
}
