/*
 * A failed Deezer request: the error code, and the service's message when it sent one.
 */
package com.solrovia.playfi.sdk.deezer.models;

import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;

public class DeezerException extends Exception {

    private final DeezerErrorCode errorEnum;
    private final Error error;

    public DeezerException(DeezerErrorCode errorEnum) {
        this(errorEnum, null);
    }

    /**
     * @param error the service's answer: its {"error":{"code","message"}} gives the error, any other
     * text is the message
     */
    public DeezerException(DeezerErrorCode errorEnum, String error) {
        super(errorEnum + (error == null ? "" : ": " + error));
        this.errorEnum = errorEnum;
        this.error = error == null ? null : parse(error);
    }

    private static Error parse(String text) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(text).optJSONObject("error");
            if (json != null) {
                return new Error(json.optLong("code"), json.optString("message", null));
            }
        } catch (org.json.JSONException e) {
            // not JSON: the text is the message
        }
        return new Error(0, text);
    }

    public DeezerErrorCode getErrorEnum() {
        return errorEnum;
    }

    public Error getError() {
        return error;
    }
}
