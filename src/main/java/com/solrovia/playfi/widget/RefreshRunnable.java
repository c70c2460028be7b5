/*
 * Runnable that tells the owner's callback that the permissions were granted (so that the screen
 * refreshes), so owner.callback must be set by then.
 */
package com.solrovia.playfi.widget;

class RefreshRunnable implements Runnable {

    final RuntimePermissionsHelper owner;

    RefreshRunnable(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onPermissionsGranted();
    }
}
