/*
 * Carries one error reported by a service answer: the service's own code, an HTTP status and a
 * description.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * One error of an iHeartRadio answer.
 */
public class Error implements Serializable {
    private int code;
    private int httpCode;
    private String description;
    private String[] messageArray;

    public Error() {
    }

    /**
     * Also wraps the description as the only message, so getMessageArray holds one element. With
     * the no-argument constructor, every field stays zero or null.
     */
    public Error(int code, int httpCode, String description) {
        this.code = code;
        this.httpCode = httpCode;
        this.description = description;
        this.messageArray = new String[]{description};
    }

    public int getCode() {
        return code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getDescription() {
        return description;
    }

    public String[] getMessageArray() {
        return messageArray;
    }
}
