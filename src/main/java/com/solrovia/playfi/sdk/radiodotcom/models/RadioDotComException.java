package com.solrovia.playfi.sdk.radiodotcom.models;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;

import org.json.JSONObject;

/**
 * A failed call to the service, with its result code and the errors the service sent.
 */
public class RadioDotComException extends Exception {

    private final RadioDotComResult errorEnum;
    private final Error firstError;

    public RadioDotComException(RadioDotComResult errorEnum, String message) {
        this(errorEnum, message, null);
    }

    public RadioDotComException(RadioDotComResult errorEnum, String message, Error firstError) {
        super(message);
        this.errorEnum = errorEnum;
        this.firstError = firstError;
    }

    /**
     * Maps an HTTP error answer: 400 to INVALID_PARAMS, 404 to NOT_FOUND, anything else to
     * UNKNOWN_ERROR; the body's "error" object becomes the first error.
     */
    public static RadioDotComException fromResponse(int httpStatus, JSONObject body) {
        JSONObject error = body.optJSONObject("error");
        Error first = error != null ? new Error(error) : null;
        RadioDotComResult result;
        if (httpStatus == 400) {
            result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_INVALID_PARAMS;
        } else if (httpStatus == 404) {
            result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_NOT_FOUND;
        } else {
            result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR;
        }
        return new RadioDotComException(result, first != null ? first.getTitle() : "HTTP " + httpStatus, first);
    }

    public RadioDotComResult getErrorEnum() {
        return errorEnum;
    }

    public Error getFirstError() {
        return firstError;
    }
}
