package com.lornevo.new_im.msg;

/**
 * An ICE candidate as the peers send it to each other in a candidate message.
 */
public class IceCandidate {
    private String sdpMid;
    private int sdpMLineIndex;
    private String candidate;

    public String getSdpMid() {
        return sdpMid;
    }

    public void setSdpMid(String sdpMid) {
        this.sdpMid = sdpMid;
    }

    public int getSdpMLineIndex() {
        return sdpMLineIndex;
    }

    public void setSdpMLineIndex(int sdpMLineIndex) {
        this.sdpMLineIndex = sdpMLineIndex;
    }

    public String getCandidate() {
        return candidate;
    }

    public void setCandidate(String candidate) {
        this.candidate = candidate;
    }
}
