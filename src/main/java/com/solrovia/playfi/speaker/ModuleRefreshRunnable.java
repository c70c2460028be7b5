/*
 * Calls the fragment's showTooltips when run, so tooltip display can be posted or delayed like any
 * Runnable.
 */
package com.solrovia.playfi.speaker;

class ModuleRefreshRunnable implements Runnable {

    final ModuleFragment fragment;

    ModuleRefreshRunnable(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override  // java.lang.Runnable
    public void run() {
        this.fragment.showTooltips();
    }
}
