/*
 * Parcelable wrapper around one conference id string, which can be replaced through its setter.
 * The single readString in the Parcel constructor matches the single writeString in writeToParcel,
 * and CREATOR routes unparceling to that constructor.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCConferenceAnswerData implements Parcelable {

    private String conferenceId;

    public WebRTCConferenceAnswerData(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    protected WebRTCConferenceAnswerData(Parcel in) {
        conferenceId = in.readString();
    }

    public static final Creator<WebRTCConferenceAnswerData> CREATOR = new Creator<WebRTCConferenceAnswerData>() {
        @Override
        public WebRTCConferenceAnswerData createFromParcel(Parcel in) {
            return new WebRTCConferenceAnswerData(in);
        }

        @Override
        public WebRTCConferenceAnswerData[] newArray(int size) {
            return new WebRTCConferenceAnswerData[size];
        }
    };

    /**
     * Returns an empty string when the id is null; toString uses the raw field and would print
     * null in that case.
     */
    public String getConferenceId() {
        return conferenceId == null ? "" : conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    @Override
    public String toString() {
        return "WebRTCConferenceAnswerData{" +
                "conferenceId='" + conferenceId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conferenceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
