/*
 * Holds the answer to a sign-in: any errors, the profile and session ids, the account type and the
 * country code. It has no setters, so only code in this package fills these values.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the answer of a sign-in.
 */
public class Login implements java.io.Serializable {
    Error[] errors;
    String profileId;
    String sessionId;
    String accountType;
    String countryCode;

    public Error[] getErrors() {
        return errors;
    }

    public String getProfileId() {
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
