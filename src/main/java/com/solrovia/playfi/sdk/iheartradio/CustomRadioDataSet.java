package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: custom radio stations of an answer.
 */
public class CustomRadioDataSet implements java.io.Serializable {
    Error[] errors;

    public Error[] getErrors() {
        return errors;
    }
    CustomRadio[] customRadio;

    public CustomRadio[] getCustomRadio() {
        return customRadio;
    }
}
