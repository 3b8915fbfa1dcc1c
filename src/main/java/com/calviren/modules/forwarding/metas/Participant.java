package com.calviren.modules.forwarding.metas;

/**
 * A user of the room as the forwarding manager sees him: connection state and terminal, which
 * decides who offers (the higher terminal offers to the lower).
 */
public class Participant {
    public static final Integer CONNECT_STATE_CONNECTED = 1;
    public static final Integer CONNECT_STATE_DISCONNECT = 0;

    private String userId;
    private Integer connectState;
    private Integer terminal;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getConnectState() {
        return connectState;
    }

    public void setConnectState(Integer connectState) {
        this.connectState = connectState;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }
}
