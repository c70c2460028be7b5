package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: states of an answer.
 */
public class StateDataSet implements java.io.Serializable {
    Error[] errors;
    State[] states;

    public Error[] getErrors() {
        return errors;
    }

    public State[] getStateInfo() {
        return states;
    }
}
