package com.lornevo.new_im.handleReceiveMessage.event;

/**
 * Posted on RxBus when the conference IM connection changes state; connType 1 is connected.
 */
public class ConferenceServerConnectStateEvent {
    private int connType;
    private String desp;

    public void setConnType(int connType) {
        this.connType = connType;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }
}
