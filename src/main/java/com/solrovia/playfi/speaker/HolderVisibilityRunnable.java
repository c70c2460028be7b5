/*
 * Runnable that, when run, makes the holder's swipe layout VISIBLE or GONE, as chosen when it was
 * constructed.
 */
package com.solrovia.playfi.speaker;

class HolderVisibilityRunnable implements Runnable {

    final AbsModuleMetaDataController holder;
    final boolean visible;

    HolderVisibilityRunnable(AbsModuleMetaDataController holder, boolean visible) {
        this.holder = holder;
        this.visible = visible;
    }

    @Override
    public void run() {
        holder.swipeLayout.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
