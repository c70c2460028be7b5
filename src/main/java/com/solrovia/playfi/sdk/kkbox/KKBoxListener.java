/*
 * Told when the KKBOX player is ready again after its session was released or cleared.
 */
package com.solrovia.playfi.sdk.kkbox;

public interface KKBoxListener {

    void onPlayerReady();
}
