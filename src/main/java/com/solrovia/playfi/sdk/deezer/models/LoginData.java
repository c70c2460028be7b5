/*
 * The answer to a sign-in.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * All four values start null and are stored as given; nothing here checks that they belong to one
 * sign-in, so setting one field leaves the others unchanged.
 */
public class LoginData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String accessToken;
    /**
     * A String, unlike the long ids of the other models, so compare it with equals and not with
     * ==.
     */
    private String userId;
    private String userName;
    private String country;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
