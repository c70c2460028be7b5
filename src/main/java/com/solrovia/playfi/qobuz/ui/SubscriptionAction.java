package com.solrovia.playfi.qobuz.ui;

/**
 * What a tap on a playlist's subscribe item does.
 */
public enum SubscriptionAction {
    SUBSCRIBE,
    UNSUBSCRIBE
}
