/*
 * Runnable that, when run, passes the visibility fixed at construction to the connection check's
 * module through setModuleVisible.
 */
package com.solrovia.playfi.speaker;

class ModuleVisibilityRunnable implements Runnable {

    final ConnectionCheckRunnable owner;
    final boolean visible;

    ModuleVisibilityRunnable(ConnectionCheckRunnable owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        owner.module.setModuleVisible(visible);
    }
}
