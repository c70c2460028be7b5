/*
 * Reads an error's code and message from the service's "error" object; RhapsodyApi.send uses the
 * message as the text of the RhapsodyException it throws.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An error as the service reports it.
 */
public class Error implements java.io.Serializable {

    private String code;
    private String message;

    public Error() {
    }

    public Error(JSONObject json) {
        code = json.isNull("code") ? null : json.optString("code", null);
        message = json.isNull("message") ? null : json.optString("message", null);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
