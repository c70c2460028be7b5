/*
 * Carries one code string and the errors of an answer; errors starts as an empty array and code
 * starts null.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: CodeDataSet.
 */
public class CodeDataSet implements java.io.Serializable {
    String code;

    public String getCode() {
        return code;
    }

    Error[] errors = new Error[0];

    public Error[] getErrors() {
        return errors;
    }
}
