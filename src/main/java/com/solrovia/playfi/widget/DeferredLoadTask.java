package com.solrovia.playfi.widget;

/**
 * Task that asks the helper's callback for a deferred load.
 */
class DeferredLoadTask implements Runnable {
    final RuntimePermissionsHelper owner;

    DeferredLoadTask(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // callback must be set before this task runs.
        owner.callback.onDeferredLoad();
    }
}
