package com.lornevo.new_im;

/**
 * Maps the code of a CoreException to the cause a channel closes with: a kick ends the push
 * thread, anything else is retried after the back-off.
 */
public class Cause {
    private static final int CODE_KICKED = 1075;
    private static final int CODE_KICKED_ANOTHER_LOGIN = 2047;

    private Cause() {
    }

    public static int getCause(int code) {
        switch (code) {
            case CODE_KICKED:
            case CODE_KICKED_ANOTHER_LOGIN:
                return OkWebSocketTcpPushChannel.CauseClosed.CAUSE_KICK_OUT;
            default:
                return OkWebSocketTcpPushChannel.CauseClosed.CAUSE_CONNECT_FAILED;
        }
    }
}
