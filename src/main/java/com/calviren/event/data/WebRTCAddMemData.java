/*
 * Parcelable pair of a string id list and an integer size, which are set and stored independently;
 * nothing here keeps size equal to the list length. The Parcel constructor reads the list and then
 * the int, the same order in which writeToParcel writes them.
 */
package com.calviren.event.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WebRTCAddMemData implements Parcelable {

    private List<String> ids;
    private int size;

    public WebRTCAddMemData(List<String> ids, int size) {
        this.ids = ids;
        this.size = size;
    }

    protected WebRTCAddMemData(Parcel in) {
        ids = in.createStringArrayList();
        size = in.readInt();
    }

    public static final Creator<WebRTCAddMemData> CREATOR = new Creator<WebRTCAddMemData>() {
        @Override
        public WebRTCAddMemData createFromParcel(Parcel in) {
            return new WebRTCAddMemData(in);
        }

        @Override
        public WebRTCAddMemData[] newArray(int size) {
            return new WebRTCAddMemData[size];
        }
    };

    @Override
    public String toString() {
        return "WebRTCAddMemData{" +
                "ids=" + ids +
                ", size=" + size +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(ids);
        dest.writeInt(size);
    }

    /**
     * On null, returns a fresh empty list on each call, so adding to it does not change ids;
     * setIds is needed to store a list.
     */
    public List<String> getIds() {
        return ids == null ? new ArrayList<>() : ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
