package com.lornevo.util;

/**
 * Shared values of the push connection and the message state.
 */
public class AcuServerConstant {

    /** Connection states reported through DataUtil.refreshConnectState. */
    public static final int CONNECT_STATE_DISCONNECTED = 10;
    public static final int CONNECT_STATE_CONNECTING = 11;
    public static final int CONNECT_STATE_CONNECTED = 12;

    /** Sending seq of a message the server has confirmed. */
    public static final Long DEFAULT_SENDINGSEQ = 0L;
    /** Own read-count mark of a chat when no read count is outstanding. */
    public static final Long MAX_MYREADCOUNTSEQ = Long.MAX_VALUE;
    /** Latitude and longitude a message carries when it was sent without a location. */
    public static final double DEFAULT_LA = 0.0;
    public static final double DEFAULT_LO = 0.0;

    public static volatile int connet_state = CONNECT_STATE_DISCONNECTED;
    public static volatile boolean mIsConnected = false;
    /** True once HailStormService was stopped on purpose (logout, app in background). */
    public static volatile boolean isServiceDestroy = false;
}
