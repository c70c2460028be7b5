package com.solrovia.playfi.widget;

/**
 * Task that tells the helper's callback that the permissions were denied.
 */
class DeferredLoadTask implements Runnable {
    final RuntimePermissionsHelper owner;

    DeferredLoadTask(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // callback must be set before this task runs.
        owner.callback.onPermissionsDenied();
    }
}
