/*
 * Runnable that calls resume on the owner's callback when run, so owner.callback must be set by
 * then.
 */
package com.solrovia.playfi.widget;

class ResumeRunnable implements Runnable {

    final RuntimePermissionsHelper owner;

    ResumeRunnable(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.resume();
    }
}
