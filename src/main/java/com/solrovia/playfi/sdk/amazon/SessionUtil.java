/*
 * Gives the player the handler through which it reaches the Amazon source of a zone.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.player.AmazonHandler;

final class SessionUtil {

    private SessionUtil() {
    }

    static AmazonHandler getSessionInfo() {
        return AmazonSession.getInstance();
    }
}
