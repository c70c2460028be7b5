/*
 * Deprecated callback that reports the outcome of a named function together with an error message.
 */
package com.solrovia.playfi.sdk.controller;

@Deprecated
public interface ResultCallback {
    void onResult(String function, String errorMessage);
}
