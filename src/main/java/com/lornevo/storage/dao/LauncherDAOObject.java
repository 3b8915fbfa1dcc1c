package com.lornevo.storage.dao;

import android.content.ContentValues;

import com.lornevo.data.msgs.UrlEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A launcher row; members and admins are fetched from the server when a screen shows them.
 */
public class LauncherDAOObject extends DAOObject {

    public void fromLauncher(UrlEntity ue) {
        ContentValues v = getValues();
        setId(ue.getId());
        v.put("TITLE", ue.getTitle());
        v.put("ICON", ue.getIcon());
        v.put("TYPE", ue.getType());
        v.put("URL", ue.getUrl());
        v.put("TEID", ue.getTeId());
        setBadge(ue.getBadge());
        v.put("CREATETIME", ue.getCreateTime());
        v.put("UPDATETIME", ue.getUpdateTime());
        v.put("LAUNCHTIME", ue.getLaunchTime());
        v.put("PERM", ue.getPerm() == null ? null : ue.getPerm().toJsonObject().toString());
    }

    public UrlEntity toLauncher() {
        ContentValues v = getValues();
        UrlEntity ue = new UrlEntity();
        ue.setId(getId());
        ue.setTitle(v.getAsString("TITLE"));
        ue.setIcon(v.getAsString("ICON"));
        ue.setType(v.getAsString("TYPE"));
        ue.setUrl(v.getAsString("URL"));
        ue.setTeId(v.getAsString("TEID"));
        ue.setBadge(v.getAsString("BADGE"));
        ue.setCreateTime(v.getAsLong("CREATETIME"));
        ue.setUpdateTime(v.getAsLong("UPDATETIME"));
        ue.setLaunchTime(v.getAsLong("LAUNCHTIME"));
        String perm = v.getAsString("PERM");
        if (perm != null) {
            UrlEntity.Permission permission = new UrlEntity.Permission();
            permission.fromJsonObject((JsonObject) JsonParser.parseString(perm));
            ue.setPerm(permission);
        }
        return ue;
    }

    public void setBadge(String badge) {
        getValues().put("BADGE", badge);
    }
}
