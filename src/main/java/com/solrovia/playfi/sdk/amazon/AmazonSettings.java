/*
 * Keys of the settings the Amazon screens change through AmazonSession.putSetting.
 */
package com.solrovia.playfi.sdk.amazon;

public final class AmazonSettings {

    public enum Key {
        USER_ENTERED_ENDPOINT
    }

    private AmazonSettings() {
    }
}
