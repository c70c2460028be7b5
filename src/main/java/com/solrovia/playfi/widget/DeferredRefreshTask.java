package com.solrovia.playfi.widget;

/**
 * Task that tells the helper's callback that the permissions were granted.
 */
class DeferredRefreshTask implements Runnable {
    final RuntimePermissionsHelper owner;

    DeferredRefreshTask(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // callback must be set before this task runs.
        owner.callback.onPermissionsGranted();
    }
}
