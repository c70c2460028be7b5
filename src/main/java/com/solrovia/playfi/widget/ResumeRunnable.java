/*
 * Runnable that tells the owner's callback that the permissions were granted (so that the screen
 * resumes its work), so owner.callback must be set by then.
 */
package com.solrovia.playfi.widget;

class ResumeRunnable implements Runnable {

    final RuntimePermissionsHelper owner;

    ResumeRunnable(RuntimePermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onPermissionsGranted();
    }
}
