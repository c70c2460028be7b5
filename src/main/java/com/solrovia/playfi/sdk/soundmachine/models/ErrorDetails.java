/*
 * Reads the service's error object, taking its "code" and "message" as strings; either is null
 * when missing or JSON null. The API's send uses the message as the exception text when an error
 * object is present.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An error as the service reports it.
 */
public class ErrorDetails implements java.io.Serializable {

    private String errorCode;
    private String errorMessage;

    public ErrorDetails() {
    }

    public ErrorDetails(JSONObject json) {
        errorCode = json.isNull("code") ? null : json.optString("code", null);
        errorMessage = json.isNull("message") ? null : json.optString("message", null);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
