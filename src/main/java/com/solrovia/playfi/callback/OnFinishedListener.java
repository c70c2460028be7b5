/*
 * Declares a no-argument callback that is fired once some operation has finished.
 */
package com.solrovia.playfi.callback;

public interface OnFinishedListener {
    void onFinished();
}
