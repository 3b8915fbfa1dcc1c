package com.lornevo.http.login;

/**
 * Body of LoginService.login. The password arrives Base64 encoded.
 */
public class LoginRequestBody {
    private String account;
    private String clientId;
    private String devicetoken;
    private String domain;
    private String locale;
    private String pwd;
    private String terminal;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
