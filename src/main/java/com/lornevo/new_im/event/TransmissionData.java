/*
 * Holds the wire fields shared by every conference message and converts them in both directions.
 * toIncomingData packs the fields into an IncomingData with a UTF-8 body for sending.
 * fromOutgoingData copies a received OutgoingData back into the fields. fromOutgoingMessage
 * creates a chosen subclass by reflection and lets its fromOutgoing override parse the typed
 * payload. The TYPE_ strings are the content-type keys that MessageConfigProcess maps to
 * subclasses.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.Config;
import com.lornevo.new_im.transport.tcp.data.IncomingData;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

public abstract class TransmissionData {
    protected String id;
    protected long time;
    protected String service;
    protected String contentType;
    protected String content;
    /**
     * This is sent as the content encoding. It stays 1 unless a received packet overwrites it.
     */
    private int contentEncode = 1;

    public static final String TYPE_GETPEERS = "getPeers";
    public static final String TYPE_JOIN = "join";
    public static final String TYPE_LEAVE = "leave";
    public static final String TYPE_MSGARRIVED = "msgArrived";
    public static final String TYPE_PEERS = "peers";
    public static final String TYPE_POSTMSG = "postMsg";
    public static final String TYPE_UPDATEEXTRA = "updateExtra";

    public String getId() {
        // A null id is returned as the empty string so callers need no null check; getService and
        // getContentType do the same.
        return id == null ? "" : id;
    }

    public long getTime() {
        return time;
    }

    public String getService() {
        return service == null ? "" : service;
    }

    protected void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType == null ? "" : contentType;
    }

    public IncomingData toIncomingData() {
        /*
        将该类信息包装为IncomingData
         */
        IncomingData incomingData = new IncomingData();
        incomingData.setId(id);
        incomingData.setTime(time);
        // The service comes from the current Config.verifyResponse, not from the service field. It
        // therefore reflects the session at send time.
        incomingData.setService(Config.verifyResponse.getService());
        incomingData.setContentType(contentType);
        Logger.t("Conference").d("send content:" + content);
        try {
            // content must already be set, normally by a subclass setContent. A null content
            // throws a NullPointerException here. The catch branch only runs if UTF-8 is
            // unsupported, which the Java platform forbids.
            incomingData.setContent(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        incomingData.setContentEncode(contentEncode);

        return incomingData;
    }

    public abstract void fromOutgoing(OutgoingData outgoingMessage);

    public void fromOutgoingData(OutgoingData outgoingData){
        id=outgoingData.getId();
        time=outgoingData.getTime();
        service=outgoingData.getService();
        // The bytes are decoded with the platform default charset.
        content=new String(outgoingData.getContent());
        contentType=outgoingData.getContentType();
        contentEncode=outgoingData.getContentEncode();
    }
    /**
     * Used by the receive path. clazz needs an accessible no-argument constructor. If reflection
     * fails, the stack trace is printed and null is returned, and the caller skips the message.
     */
    public static TransmissionData fromOutgoingMessage(OutgoingData outgoingMessage,Class<? extends TransmissionData> clazz) {
        //传递进来的transmissionData是继承TransmissionData，根据需求创建的类
        synchronized (TransmissionData.class) {
            try {
                // For TransmissionMessage subclasses, the constructor first stamps a fresh id,
                // time and service. The fromOutgoing call below then overwrites them with the
                // received values.
                TransmissionData transmissionData = clazz.newInstance();
                transmissionData.fromOutgoing(outgoingMessage);
                return transmissionData;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public String toString() {
        return "TransmissionData{" +
                "id='" + id + '\'' +
                ", time=" + time +
                ", service='" + service + '\'' +
                ", contentType='" + contentType + '\'' +
                ", content='" + content + '\'' +
                ", contentEncode=" + contentEncode +
                '}';
    }

}
