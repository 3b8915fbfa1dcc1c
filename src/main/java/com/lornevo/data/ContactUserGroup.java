/*
 * Represents one entry of a contact list; the VIEWTYPE_ values in type tell users, user groups and
 * other kinds apart. Because it extends ForegroundColorSpan, the same object can be attached to
 * editable text as a coloured span, and isDirty reports when the covered characters no longer
 * spell the entry's name. It also travels between Android components as a Parcelable, whose
 * writeToParcel and Parcel constructor must keep the same field order. It is converted to and from
 * JSON through fromJsonObject and toJsonObject.
 */
package com.lornevo.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.iyao.eastat.span.DataBindingSpan;
import com.iyao.eastat.span.DirtySpan;

/**
 * @description 通讯录联系人
 */
public class ContactUserGroup extends ForegroundColorSpan implements DataBindingSpan, DirtySpan, Parcelable {
    private static final long serialVersionUID = 1856684901878329326L;

    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_ICON = "icon";
    private static final String FIELD_ACCOUNT = "account";
    private static final String FIELD_UGTYPE = "ugtype";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_COMPANY_RELATION = "cr";
    private static final String FIELD_UPDATETIME = "updateTime";
    private static final String FIELD_GENDER = "gender";
    private static final String FIELD_DESP = "desp";

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "account")
    private String account;
    @SerializedName(value = "desp")
    private String desp;
    @SerializedName(value = "icon")
    private String icon;
    @SerializedName(value = "updateTime")
    private Long updateTime;
    @SerializedName(value = "gender")
    private Integer gender;
    @SerializedName(value = "ugtype")
    private int ugType;
    /**
     * Under Gson reflection a "vtype" key is accepted as well, while fromJsonObject reads only
     * "type".
     */
    @SerializedName(value = "type", alternate = "vtype")
    private int type;
    @SerializedName(value = FIELD_COMPANY_RELATION)
    private String companyRelation;

    /**
     * Kept in memory and in the parcel only; neither JSON method reads or writes it.
     */
    private boolean isSelect;

    /**
     * Values for type. toSimpleUser converts only when type equals VIEWTYPE_USER, and
     * ContactUser.toContactUserGroup sets that value.
     */
    public static final int VIEWTYPE_USER = 10;
    public static final int VIEWTYPE_USERGROUP = 20;

    public static final int VIEWTYPE_LOCAL_ADD = 40;
    public static final int VIEWTYPE_LOCAL_DELETE = 41;

    public static final int TYPE_USERGROUP_PRIVATE = 0;
    public static final int TYPE_USERGROUP_PUBLIC = 1;
    public static final int TYPE_USERGROUP_AUTOCREATED = 10;

    /**
     * Both constructors pass the same fixed colour, so every instance draws as a span in #13a5d2.
     */
    public ContactUserGroup() {
        super(Color.parseColor("#13a5d2"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reading one out of step shifts
     * every later value. For updateTime and gender, a leading byte of 0 means null and 1 means a
     * value follows. A null gender, for example, is byte 0 with no int after it.
     */
    protected ContactUserGroup(Parcel in) {
        // The colour is not in the parcel, so it is set again from the same constant.
        super(Color.parseColor("#13a5d2"));
        id = in.readString();
        name = in.readString();
        account = in.readString();
        desp = in.readString();
        icon = in.readString();
        if (in.readByte() == 0) {
            updateTime = null;
        } else {
            updateTime = in.readLong();
        }
        if (in.readByte() == 0) {
            gender = null;
        } else {
            gender = in.readInt();
        }
        ugType = in.readInt();
        type = in.readInt();
        companyRelation = in.readString();
        isSelect = in.readByte() != 0;
    }

    public static final Creator<ContactUserGroup> CREATOR = new Creator<ContactUserGroup>() {
        @Override
        public ContactUserGroup createFromParcel(Parcel in) {
            return new ContactUserGroup(in);
        }

        @Override
        public ContactUserGroup[] newArray(int size) {
            return new ContactUserGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(account);
        dest.writeString(desp);
        dest.writeString(icon);
        // A presence byte goes before each nullable box because writeLong and writeInt take
        // primitives and can't carry null.
        if (updateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(updateTime);
        }
        if (gender == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(gender);
        }
        dest.writeInt(ugType);
        dest.writeInt(type);
        dest.writeString(companyRelation);
        // isSelect is stored as one byte, 1 for true and 0 for false, which the constructor turns
        // back with != 0.
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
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

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public int getUgType() {
        return ugType;
    }

    public void setUgType(int ugType) {
        this.ugType = ugType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getCompanyRelation() {
        return companyRelation;
    }

    public void setCompanyRelation(String companyRelation) {
        this.companyRelation = companyRelation;
    }

    /**
     * Each present key overwrites its field and each absent key leaves it as it was. The keys read
     * are the ones toJsonObject writes; isSelect is not among them.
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

            je = jo.get(FIELD_ACCOUNT);
            if (je != null) {
                this.account = je.getAsString();
            }

            je = jo.get(FIELD_DESP);
            if (je != null) {
                this.desp = je.getAsString();
            }

            je = jo.get(FIELD_ICON);
            if (je != null) {
                this.icon = je.getAsString();
            }

            je = jo.get(FIELD_UPDATETIME);
            if (je != null) {
                this.updateTime = je.getAsLong();
            }

            je = jo.get(FIELD_GENDER);
            if (je != null) {
                this.gender = je.getAsInt();
            }

            je = jo.get(FIELD_UGTYPE);
            if (je != null) {
                this.ugType = je.getAsInt();
            }

            je = jo.get(FIELD_TYPE);
            if (je != null) {
                this.type = je.getAsInt();
            }

            je = jo.get(FIELD_COMPANY_RELATION);
            if (je != null) {
                this.companyRelation = je.getAsString();
            }
        }
    }

    /**
     * Writes every key whether it is set or not. A null String, Long or Integer becomes a JSON
     * null, and ugType and type, being ints, come out as 0 if never set.
     */
    public JsonObject toJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty(FIELD_ID, id);
        object.addProperty(FIELD_NAME, name);
        object.addProperty(FIELD_DESP, desp);
        object.addProperty(FIELD_ICON, icon);
        object.addProperty(FIELD_UGTYPE, ugType);
        object.addProperty(FIELD_TYPE, type);
        object.addProperty(FIELD_ACCOUNT, account);
        object.addProperty(FIELD_UPDATETIME, updateTime);
        object.addProperty(FIELD_GENDER, gender);
        object.addProperty(FIELD_COMPANY_RELATION, companyRelation);

        return object;
    }

    /**
     * Returns null for any type other than VIEWTYPE_USER (10), for example a group with type 20,
     * so callers must check the result. desp is copied into SimpleUser's description.
     */
    public SimpleUser toSimpleUser() {
        if (type == VIEWTYPE_USER) {
            SimpleUser su = new SimpleUser();
            su.setId(id);
            su.setIcon(icon);
            su.setName(name);
            su.setAccount(account);
            su.setDescription(desp);
            su.setUpdateTime(updateTime);
            su.setGender(gender);

            return su;
        }

        return null;
    }

    @Override
    public boolean isDirty(Spannable text) {
        // These are -1 when the span isn't attached to this text, and the method then returns
        // false.
        int start = text.getSpanStart(this);
        int end = text.getSpanEnd(this);

        if (start >= 0 && end >= 0) {
            String displayTxt = text.toString().substring(start, end);
            // Compares the covered characters with name. A span over "Team" becomes dirty once a
            // letter is deleted and it covers "Tea"; a null name makes any attached span dirty.
            if (!displayTxt.equals(this.name)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactUserGroup that = (ContactUserGroup) o;

        // Identity depends on id alone, so two entries with the same id but different names or
        // types count as equal in collections.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals and maps a null id to 0, so equal entries hash alike.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ContactUserGroup{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", account='" + account + '\'' + ", desp='" + desp + '\'' + ", icon='" + icon + '\'' + ", updateTime=" + updateTime + ", gender=" + gender + ", ugType=" + ugType + ", type=" + type + ", companyRelation='" + companyRelation + '\'' + '}';
    }
}
