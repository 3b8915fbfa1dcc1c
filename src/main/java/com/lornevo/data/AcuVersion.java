/*
 * Carries version-check data: download address, latest and minimum version, release notes and a
 * cache-clearing flag, plus when it was last filled. It can be filled by Gson reflection through
 * the @SerializedName keys or by fromJsonObject reading the same keys by hand. checkTime has no
 * key of its own and is set locally.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * @description 后台版本控制信息
 */
public class AcuVersion {
    @SerializedName(value = "download")
    private String downloadUrl;
    @SerializedName(value = "latestVersion")
    private String latestVersion;
    @SerializedName(value = "minVersion")
    private int minVersion;
    @SerializedName(value = "releaseNotes")
    private String releaseNotes;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, stamped at construction and again on
     * each fromJsonObject call with a non-null object.
     */
    private long checkTime;

    /**
     * Three distinct values for clearnLocalDB. The field is a plain int, so other values can still
     * be stored.
     */
    public static final int CLEARNLOCALDB_ALLOW = 0x01;
    public static final int CLEARNLOCALDB_ALLOW_BUTSTAYLOGININFO = 0x02;
    public static final int CLEARNLOCALDB_DENNY = 0x00;
    @SerializedName(value = "cleanCache")
    private int clearnLocalDB;

    {
        // Runs before any constructor body, so a new object already has a check time and a
        // cleanCache value of CLEARNLOCALDB_ALLOW (0x01). That value remains if the JSON has no
        // "cleanCache" key.
        checkTime = System.currentTimeMillis();
        clearnLocalDB = CLEARNLOCALDB_ALLOW;
    }

    /**
     * Only an absent key leaves a field unchanged. A present key is read with getAsString or
     * getAsInt, which throw if the value can't be read as that type.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo != null && jo.isJsonObject()) {
            JsonElement je = jo.get("download");
            if (je != null) {
                downloadUrl = je.getAsString();
            }

            je = jo.get("latestVersion");
            if (je != null) {
                latestVersion = je.getAsString();
            }

            je = jo.get("minVersion");
            if (je != null) {
                minVersion = je.getAsInt();
            }

            je = jo.get("releaseNotes");
            if (je != null) {
                releaseNotes = je.getAsString();
            }

            je = jo.get("cleanCache");
            if (je != null) {
                clearnLocalDB = je.getAsInt();
            }

            // Restamped only after a non-null object has been read, so a null argument keeps the
            // previous check time.
            checkTime = System.currentTimeMillis();
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public int getClearnLocalDB() {
        return clearnLocalDB;
    }

    public void setClearnLocalDB(int clearnLocalDB) {
        this.clearnLocalDB = clearnLocalDB;
    }

    @Override
    public String toString() {
        return "AcuVersion{" + "downloadUrl='" + downloadUrl + '\'' + ", latestVersion='" + latestVersion + '\'' + ", minVersion=" + minVersion + ", releaseNotes='" + releaseNotes + '\'' + ", checkTime=" + checkTime + ", clearnLocalDB=" + clearnLocalDB + '}';
    }
}
