/*
 * Plain holder for a user id plus an access and a refresh token, with a no-arg constructor and
 * setters so it can be filled one field at a time; it has no logic.
 */
package com.belredor.zuimei.bean;

public class Token {
    private long userId;
    private String accessToken;
    private String refreshToken;

    public Token() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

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
}
