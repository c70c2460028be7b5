/*
 * Told once, when the first play request of a session starts playing.
 */
package com.solrovia.playfi.sdk.kkbox;

public interface KKBoxSessionListener {

    void onPlayStarted();
}
