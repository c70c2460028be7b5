/*
 * A Runnable that, when run, calls open on the owner's swipe layout with the boolean fixed at
 * construction.
 */
package com.solrovia.playfi.speaker;

class ToggleFlagRunnable implements Runnable {

    final AbsModuleMetaDataController owner;
    final boolean flag;

    ToggleFlagRunnable(AbsModuleMetaDataController owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        owner.swipeLayout.open(flag);
    }
}
