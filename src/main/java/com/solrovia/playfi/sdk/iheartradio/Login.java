package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the answer of a sign-in.
 */
public class Login implements java.io.Serializable {
    Error[] errors;
    long profileId;
    String sessionId;
    String accountType;
    String countryCode;

    public Error[] getErrors() {
        return errors;
    }

    public long getProfileId() {
        return profileId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
