/*
 * Carries one conference event: an integer type, a long time, a message, an arbitrary data object
 * and a cancel flag, all set through setters after the no-arg constructor. Only the type and the
 * time travel through a Parcel: writeToParcel writes them, and CREATOR hands the Parcel to the
 * protected constructor, which reads them back in the same order.
 */
package com.calviren.event;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCConferenceEvent implements Parcelable {
    private int eventType;
    private long time;
    private String msg;
    private Object data;
    private boolean isSenNeedCancel;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Returns an empty string instead of null, so callers can use the message without a null
     * check.
     */
    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public boolean isSenNeedCancel() {
        return isSenNeedCancel;
    }

    public void setSenNeedCancel(boolean senNeedCancel) {
        isSenNeedCancel = senNeedCancel;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public WebRTCConferenceEvent() {
    }

    /**
     * Reads eventType and then time, mirroring writeToParcel; changing the order on one side alone
     * misreads both values. After unparceling, msg, data and the cancel flag keep their defaults
     * of null, null and false.
     */
    protected WebRTCConferenceEvent(Parcel in) {
        eventType = in.readInt();
        time = in.readLong();
    }

    public static final Creator<WebRTCConferenceEvent> CREATOR = new Creator<WebRTCConferenceEvent>() {
        @Override
        public WebRTCConferenceEvent createFromParcel(Parcel in) {
            return new WebRTCConferenceEvent(in);
        }

        @Override
        public WebRTCConferenceEvent[] newArray(int size) {
            return new WebRTCConferenceEvent[size];
        }
    };

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "WebRTCConferenceEvent{" +
                "eventType=" + eventType +
                ", time=" + time +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
