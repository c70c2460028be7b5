/*
 * The answer to a sign-in.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class LoginData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Built by TidalManager.login from "token", and sent as the bearer token on each later
     * request.
     */
    private String accessToken;
    /**
     * Falls back to the access token when the answer has no "refresh_token".
     */
    private String refreshToken;
    /**
     * Defaults to the typed user name when the answer lacks it; TidalManager.setUserId can replace
     * it later.
     */
    private String userId;
    private String userName;
    /**
     * Null when the answer has no user object or no country.
     */
    private String countryCode;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
