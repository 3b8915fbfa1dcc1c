/*
 * Load state of a paging source: a status plus an optional message. LOADED and LOADING are shared
 * instances, and error() builds a new FAILED state that carries the message.
 */
package com.lornevo.activities.manager.dummy;

public class NetworkState {
    /**
     * Shared and changeable through the setters, so any change is seen by every holder.
     */
    public static NetworkState LOADED=new NetworkState(NetStatus.SUCCESS);
    public static NetworkState LOADING=new NetworkState(NetStatus.RUNNING);

    private String msg;

    private NetStatus mNetStatus;

    private NetworkState(NetStatus netStatus) {
        mNetStatus = netStatus;
    }

    public String getMsg() {
        return msg==null ? "":msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public NetStatus getNetStatus() {
        return mNetStatus;
    }

    public void setNetStatus(NetStatus netStatus) {
        mNetStatus = netStatus;
    }
    private NetworkState(String msg, NetStatus status) {
        this.msg = msg;

        mNetStatus = status;
    }

    public static NetworkState error(String msg) {
        return new NetworkState(msg, NetStatus.FAILED);
    }
}
