/*
 * Callback contract with a single no-argument onEvent method for notifications.
 */
package com.solrovia.playfi.sdk.juke;

public interface JukeListener {
    public void onEvent();
}
