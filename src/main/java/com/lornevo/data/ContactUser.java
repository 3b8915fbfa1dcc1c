/*
 * Models an address-book contact and moves it between three shapes. It converts to and from a Gson
 * JsonObject through fromJsonObject and toJsonObject, to a SimpleUser through toSimpleUser, and to
 * a ContactUserGroup list entry through toContactUserGroup. The private FIELD_ constants fix the
 * JSON keys used by both hand-written JSON methods.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * @description 通讯录联系人
 */
public class ContactUser {
    /**
     * Shared by fromJsonObject and toJsonObject, so a JSON object made by one is read back by the
     * other under the same keys.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_ICON = "icon";
    private static final String FIELD_ACCOUNT = "account";
    private static final String FIELD_UPDATETIME = "updateTime";
    private static final String FIELD_GENDER = "gender";
    private static final String FIELD_DESCRIPTION = "description";

    private String id;
    private String name;
    private String icon;
    private String account;
    private Long updateTime;
    private Integer gender;
    /**
     * Gson reflection maps this field to "desp", while fromJsonObject and toJsonObject use
     * FIELD_DESCRIPTION, "description". The two paths therefore expect different keys for the same
     * value.
     */
    @SerializedName(value = "desp")
    private String description;
    /**
     * Not read from or written to JSON, and not copied by toSimpleUser or toContactUserGroup; only
     * toString shows it.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Each present key overwrites its field and each absent key leaves it untouched. gender and
     * updateTime go through getAsInt and getAsLong, so they must hold numbers; a numeric string
     * such as "1" also parses.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo != null && jo.isJsonObject()) {
            JsonElement je = jo.get(FIELD_ID);
            if (je != null) {
                this.id = je.getAsString();
            }

            je = jo.get(FIELD_NAME);
            if (je != null) {
                this.name = je.getAsString();
            }

            je = jo.get(FIELD_ICON);
            if (je != null) {
                this.icon = je.getAsString();
            }

            je = jo.get(FIELD_ACCOUNT);
            if (je != null) {
                this.account = je.getAsString();
            }

            je = jo.get(FIELD_DESCRIPTION);
            if (je != null) {
                this.description = je.getAsString();
            }

            je = jo.get(FIELD_GENDER);
            if (je != null) {
                this.gender = je.getAsInt();
            }

            je = jo.get(FIELD_UPDATETIME);
            if (je != null) {
                this.updateTime = je.getAsLong();
            }
        }
    }

    /**
     * Writes only non-null fields. For example, an object with just id "7" and name "x" yields
     * {"id":"7","name":"x"}, and reading that back with fromJsonObject restores those two fields
     * and leaves the rest as they were.
     */
    public JsonObject toJsonObject() {
        JsonObject object = new JsonObject();
        if (id != null) {
            object.addProperty(FIELD_ID, id);
        }

        if (name != null) {
            object.addProperty(FIELD_NAME, name);
        }

        if (icon != null) {
            object.addProperty(FIELD_ICON, icon);
        }

        if (account != null) {
            object.addProperty(FIELD_ACCOUNT, account);
        }

        if (description != null) {
            object.addProperty(FIELD_DESCRIPTION, description);
        }

        if (gender != null) {
            object.addProperty(FIELD_GENDER, gender);
        }

        if (updateTime != null) {
            object.addProperty(FIELD_UPDATETIME, updateTime);
        }


        return object;
    }

    /**
     * Returns a new SimpleUser on each call, copying the seven JSON-backed fields one to one.
     */
    public SimpleUser toSimpleUser() {
        SimpleUser su = new SimpleUser();
        su.setId(id);
        su.setIcon(icon);
        su.setName(name);
        su.setAccount(account);
        su.setDescription(description);
        su.setUpdateTime(updateTime);
        su.setGender(gender);

        return su;
    }

    @Override
    public String toString() {
        return "ContactUser{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", icon='" + icon + '\'' + ", account='" + account + '\'' + ", updateTime=" + updateTime + ", gender=" + gender + ", description='" + description + '\'' + ", type=" + type + '}';
    }

    /**
     * Produces an entry typed VIEWTYPE_USER (10), so the entry's toSimpleUser returns a user
     * rather than null. It copies id, icon, name, account and updateTime, and maps description
     * into desp.
     */
    public ContactUserGroup toContactUserGroup() {
        ContactUserGroup ugp = new ContactUserGroup();
        ugp.setType(ContactUserGroup.VIEWTYPE_USER);
        ugp.setId(this.id);
        ugp.setIcon(this.icon);
        ugp.setName(this.name);
        ugp.setAccount(this.account);
        ugp.setDesp(this.description);
        ugp.setUpdateTime(this.updateTime);

        return ugp;
    }
}
