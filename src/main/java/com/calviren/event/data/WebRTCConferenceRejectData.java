/*
 * Parcelable record of a conference id and a caller id, both settable after construction.
 * writeToParcel writes conferenceId before callerId, and the Parcel constructor reads them in that
 * order. Both values are strings, so swapping the order on one side alone would silently exchange
 * them on the receiving end without any error.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCConferenceRejectData implements Parcelable {

    private String conferenceId;
    private String callerId;

    public WebRTCConferenceRejectData(String conferenceId, String callerId) {
        this.conferenceId = conferenceId;
        this.callerId = callerId;
    }

    protected WebRTCConferenceRejectData(Parcel in) {
        conferenceId = in.readString();
        callerId = in.readString();
    }

    public static final Creator<WebRTCConferenceRejectData> CREATOR = new Creator<WebRTCConferenceRejectData>() {
        @Override
        public WebRTCConferenceRejectData createFromParcel(Parcel in) {
            return new WebRTCConferenceRejectData(in);
        }

        @Override
        public WebRTCConferenceRejectData[] newArray(int size) {
            return new WebRTCConferenceRejectData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conferenceId);
        dest.writeString(callerId);
    }

    @Override
    public String toString() {
        return "WebRTCConferenceRejectData{" +
                "conferenceId='" + conferenceId + '\'' +
                ", callerId='" + callerId + '\'' +
                '}';
    }

    /**
     * Both getters map a null field to an empty string, so callers cannot tell a missing id from
     * an empty one.
     */
    public String getConferenceId() {
        return conferenceId == null ? "" : conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getCallerId() {
        return callerId == null ? "" : callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
