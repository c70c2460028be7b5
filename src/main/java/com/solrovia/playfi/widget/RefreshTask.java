package com.solrovia.playfi.widget;

/**
 * Task that asks the helper's callback to refresh: it tells it that the permissions were granted.
 */
class RefreshTask implements Runnable {
    final RuntimePermissionsHelper owner;

    RefreshTask(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // callback must be set before this task runs.
        owner.callback.onPermissionsGranted();
    }
}
