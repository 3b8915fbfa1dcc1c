/*
 * Immutable Parcelable holding an enter code and a url. Both are fixed by the public constructor,
 * since the class has no setters. writeToParcel writes enterCode and then url, and the Parcel
 * constructor reached through CREATOR reads them in that order.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebRTCAnswerSuccessData implements Parcelable {

    private String enterCode;
    private String url;

    public WebRTCAnswerSuccessData(String enterCode, String url) {
        this.enterCode = enterCode;
        this.url = url;
    }

    protected WebRTCAnswerSuccessData(Parcel in) {
        enterCode = in.readString();
        url = in.readString();
    }

    public static final Creator<WebRTCAnswerSuccessData> CREATOR = new Creator<WebRTCAnswerSuccessData>() {
        @Override
        public WebRTCAnswerSuccessData createFromParcel(Parcel in) {
            return new WebRTCAnswerSuccessData(in);
        }

        @Override
        public WebRTCAnswerSuccessData[] newArray(int size) {
            return new WebRTCAnswerSuccessData[size];
        }
    };

    /**
     * This getter and getUrl read a null field as an empty string, while toString prints the raw
     * fields, so a null shows as null there.
     */
    public String getEnterCode() {
        return enterCode == null ? "" : enterCode;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    @Override
    public String toString() {
        return "WebRTCAnswerSuccessData{" +
                "enterCode='" + enterCode + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(enterCode);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
