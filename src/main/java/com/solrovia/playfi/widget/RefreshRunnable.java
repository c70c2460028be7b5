/*
 * Runnable that calls refresh on the owner's callback when run, so owner.callback must be set by
 * then.
 */
package com.solrovia.playfi.widget;

class RefreshRunnable implements Runnable {

    final RuntimePermissionsHelper owner;

    RefreshRunnable(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.refresh();
    }
}
