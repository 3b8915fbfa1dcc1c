package com.lornevo.view.notifycation;

import com.lornevo.data.LocationEntity;
import com.google.gson.annotations.SerializedName;

/**
 * Push of event 42, the server asking for this user's location, with the same keys as the
 * location request event of the push channel.
 */
public class ShareLocationNotifycation extends BaseNotifycation {
    @SerializedName("teid")
    private String teId;
    @SerializedName("eventUid")
    private String userId;
    @SerializedName("locationType")
    private int reportType;
    private String obj;
    private Double la;
    private Double lo;
    private Double distanceMeters;

    public LocationEntity toLocationEntity() {
        LocationEntity entity = new LocationEntity();
        entity.setTeId(teId);
        entity.setUserId(userId);
        entity.setReportType(reportType);
        entity.setObj(obj);
        if (la != null) {
            entity.setLa(la);
        }
        if (lo != null) {
            entity.setLo(lo);
        }
        if (distanceMeters != null) {
            entity.setDistanceMeters(distanceMeters);
        }
        entity.setTime(System.currentTimeMillis());
        return entity;
    }
}
