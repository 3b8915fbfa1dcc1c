package com.lornevo.http.login;

/**
 * Body of LoginService.autoLogin. It carries no credentials: the account comes from the cookie
 * the last login set.
 */
public class AutoLoginRequest {
    private String devicetoken;
    private String locale;
    private String terminal;

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
