/*
 * The answer to a sign-in: the tokens and the kind of account.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;

import java.io.Serializable;

/**
 * Carries a sign-in result as plain fields, with no checks; the class is Serializable, so whoever
 * stores or sends an instance stores or sends the tokens with it.
 */
public class LoginDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private String accessToken;
    /**
     * Kept next to the access token; this class does no refresh with it.
     */
    private String refreshToken;
    /**
     * Uses the AccountStatus enum from KKBoxPlayRequest and is null until set.
     */
    private KKBoxPlayRequest.AccountStatus accountStatusEnum;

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

    public KKBoxPlayRequest.AccountStatus getAccountStatusEnum() {
        return accountStatusEnum;
    }

    public void setAccountStatusEnum(KKBoxPlayRequest.AccountStatus accountStatusEnum) {
        this.accountStatusEnum = accountStatusEnum;
    }
}
