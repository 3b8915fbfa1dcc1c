package com.lornevo.storage.dao;

import android.content.ContentValues;

import com.lornevo.data.SimpleUser;

public class SimpleUserDAOObject extends DAOObject {

    public void setUser(SimpleUser user) {
        ContentValues v = getValues();
        setId(user.getId());
        v.put("NAME", user.getName());
        v.put("ICON", user.getIcon());
        v.put("DESCRIPTION", user.getDescription());
        v.put("GENDER", user.getGender());
        v.put("UPDATETIME", user.getUpdateTime());
        v.put("ACCOUNT", user.getAccount());
    }

    public SimpleUser getUser() {
        ContentValues v = getValues();
        SimpleUser user = new SimpleUser();
        user.setId(getId());
        user.setName(v.getAsString("NAME"));
        user.setIcon(v.getAsString("ICON"));
        user.setDescription(v.getAsString("DESCRIPTION"));
        user.setGender(v.getAsInteger("GENDER"));
        user.setUpdateTime(v.getAsLong("UPDATETIME"));
        user.setAccount(v.getAsString("ACCOUNT"));
        return user;
    }
}
