/*
 * Holds the signed-in user's profile id, email and name along with any errors. It has no setters,
 * so only code in this package fills it.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the signed-in user's profile.
 */
public class Profile implements java.io.Serializable {
    Error[] errors;
    String profileId;
    String email;
    String name;

    public Error[] getErrors() {
        return errors;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
