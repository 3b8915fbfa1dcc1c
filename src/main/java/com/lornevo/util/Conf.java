/*
 * Holds service endpoint settings in static fields: the account server, chat server and resource,
 * push (TCP) host and port, sticker host and a domain. Setters store values that getters return
 * directly or combine with values from the Runtime singleton. The domain, when non-empty,
 * overrides the stored account server.
 */
package com.lornevo.util;

import android.text.TextUtils;
import android.util.Log;

import com.lornevo.runtime.Runtime;

public class Conf {


    private static String lornevo_account_server;
    private static String acuchatResource;

    private static int hailStormPort;
    private static String hailStormHost;

    private static String stickerHost;

    private static String wholeDomain = null;

    private Conf() {
    }

    public static String getAcuChatServer() {
        return Runtime.getInstance().getLornevoServer();
    }

    public static String getAccountServer() {
        return  wholeDomain != null && wholeDomain.length() > 0 ? ("https://accounts." + wholeDomain ) :  lornevo_account_server;
    }

    public static void setAccountServer(String accountServer) {
        Log.d("ConfUtil", "setAccountServer() called with: accountServer = [" + accountServer + "]");
        // Null or empty input is ignored, so an earlier non-empty value is kept.
        if(!TextUtils.isEmpty(accountServer))
            lornevo_account_server = accountServer;
    }

    public static String getHailStormHost() {
        // An explicitly set host wins; otherwise both runtime branches read the TCP host from
        // Runtime.
        if (hailStormHost != null) {
            return hailStormHost;
        }
        if (Runtime.getInstance().isTestRuntime()) {
            return Runtime.getInstance().getTcpHost();
        }
        else {
            return Runtime.getInstance().getTcpHost();
        }
    }

    public static void setHailStormHost(String pushHost){
        hailStormHost = pushHost;
    }

    public static int getHailStormPort() {
        // Both branches read the port from Runtime.
        if (Runtime.getInstance().isTestRuntime()) {
            return Runtime.getInstance().getTcpPort();
        }else
            return Runtime.getInstance().getTcpPort();
    }

    public static String getAcuChatResource() {
        return acuchatResource;
    }

    public static String getStickerHost() {
        return stickerHost;
    }

    public static void setStickerHost(String stickerHost) {
        Conf.stickerHost = stickerHost;
    }

    public static String getWholeDomain() {
        return wholeDomain;
    }

    public static void setWholeDomain(String wholeDomain) {
        // Setting null or empty here makes getAccountServer fall back to the value stored by
        // setAccountServer.
        Conf.wholeDomain = wholeDomain;
    }


}
