/*
 * Carries a partial update to a URL entity: fromJsonObject reads present keys into nullable
 * fields, and updateNewParame then copies each non-null one onto an existing UrlEntity whose id
 * equals ueId. The event must be parsed or filled in before updateNewParame is called, because a
 * null ueId matches no entity.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.UrlEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UpdateUrlEntityEvent extends Event{
    private static final long serialVersionUID = -5439695030822197636L;

    public static final String FIELD_UPDATEURLENTITYEVENT_URLENTITYID = "ueid";
    public static final String FIELD_UPDATEURLENTITYEVENT_TITLE = "title";
    public static final String FIELD_UPDATEURLENTITYEVENT_ICON = "icon";
    private static final String FIELD_UPDATEURLENTITYEVENT_URL = "url";
    public static final String FIELD_UPDATEURLENTITYEVENT_UPDATETIME = "updateTime";
    public static final String FIELD_UPDATEURLENTITYEVENT_LAUNCHTIME = "launchTime";
    private static final String FIELD_UPDATEURLENTITYEVENT_PERMISSION = "perm";
    
    public String ueId;
    public String title;
    public String icon;
    public String url;
    /**
     * Boxed so that null means the key was absent and the entity keeps its own value.
     */
    public Long updateTime;
    public Long launchTime;
    public UrlEntity.Permission perm;
    
    @Override
    public void fromJsonObject(JsonObject jo) {
        if(jo == null) return;
        if(!(jo instanceof JsonObject)) return;
        super.fromJsonObject(jo);
       
        // has() is true for a key holding JSON null, and getAsString then throws; the other keys
        // behave the same way through their null checks.
        if (jo.has(FIELD_UPDATEURLENTITYEVENT_URLENTITYID)) {
            JsonElement jsonElement = jo.get(FIELD_UPDATEURLENTITYEVENT_URLENTITYID);
            this.ueId = jsonElement.getAsString();
        }
        JsonElement title = jo.get(FIELD_UPDATEURLENTITYEVENT_TITLE);
        if (title != null) {
            this.title = title.getAsString();
        }
        JsonElement updateTime = jo.get(FIELD_UPDATEURLENTITYEVENT_UPDATETIME);
        if (updateTime != null) {
            this.updateTime = updateTime.getAsLong();
        }
        JsonElement launchTime = jo.get(FIELD_UPDATEURLENTITYEVENT_LAUNCHTIME);
        if (launchTime != null) {
            this.launchTime = launchTime.getAsLong();
        }
        JsonElement icon = jo.get(FIELD_UPDATEURLENTITYEVENT_ICON);
        if (icon != null) {
            this.icon = icon.getAsString();
        }
        JsonElement url = jo.get(FIELD_UPDATEURLENTITYEVENT_URL);
        if (url != null) {
            this.url = url.getAsString();
        }
        JsonElement permission = jo.get(FIELD_UPDATEURLENTITYEVENT_PERMISSION);
        // "perm" is not type-checked: a non-object value makes getAsJsonObject throw
        // IllegalStateException.
        if (permission != null) {
            UrlEntity.Permission perm = new UrlEntity.Permission(); 
            perm.fromJsonObject(permission.getAsJsonObject());
            this.perm = perm;
        }
    }
    /**
     * Requires ueExist and its id to be non-null. Unlike the topic-entity update, every present
     * value simply overwrites, so updateTime and launchTime replace the entity's values even when
     * they are older.
     */
    public void updateNewParame(UrlEntity ueExist) {
        if (!ueExist.getId().equals(this.ueId)) {
            return;
        }
        if (this.title != null) {
            ueExist.setTitle(this.title);
        }
        if (this.icon != null) {
            ueExist.setIcon(this.icon);
        }
        if (this.url != null) {
            ueExist.setUrl(this.url);
        }
        if (this.updateTime != null) {
            ueExist.setUpdateTime(this.updateTime);
        }
        if (this.launchTime != null) {
            ueExist.setLaunchTime(this.launchTime);
        }
        if (this.perm != null) {
            ueExist.setPerm(this.perm);
        }
    }

}
