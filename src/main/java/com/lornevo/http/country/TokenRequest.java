package com.lornevo.http.country;

/**
 * {"token":…}: the push token the server sends notifications to.
 */
public class TokenRequest {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
