/*
 * Holds two permission flags of an account and converts them to and from a JSON object under the
 * short keys "defla" and "scr". fromJsonObject and toJsonObject share the key constants, which
 * keeps the two directions in step.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class AccountPerm implements Serializable {
    private static final long serialVersionUID = 683419178813956221L;
    /**
     * Boxed, so a flag that was never received stays null. The ALLOW and DENNY constants give 1
     * and 0, but nothing here rejects other numbers.
     */
    private Integer locationAlertUserDefine;
    private Integer searchInCompanyRelation;
    public static final String FIELD_FIRM_PERMISSION_LOCATIONALERTUSERDEFINE = "defla";
    public static final String FIELD_FIRM_PERMISSION_SEARCHINCOMPANYRELATION = "scr";

    public static final int LOCATIONALERTUSERDEFINE_ALLOW = 1;
    public static final int LOCATIONALERTUSERDEFINE_DENNY = 0;

    public static final int SEARCHINCOMPANYRELATION_ALLOW = 1;
    public static final int SEARCHINCOMPANYRELATION_DENNY = 0;

    public Integer getLocationAlertUserDefine() {
        return locationAlertUserDefine;
    }

    public void setLocationAlertUserDefine(Integer locationAlertUserDefine) {
        this.locationAlertUserDefine = locationAlertUserDefine;
    }

    public Integer getSearchInCompanyRelation() {
        return searchInCompanyRelation;
    }

    public void setSearchInCompanyRelation(Integer searchInCompanyRelation) {
        this.searchInCompanyRelation = searchInCompanyRelation;
    }

    /**
     * An absent key or a JSON null leaves the matching field as it was, so calling this on a
     * filled object merges values rather than resetting them.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo != null && jo.isJsonObject()) {
            JsonElement je = jo.get(FIELD_FIRM_PERMISSION_LOCATIONALERTUSERDEFINE);
            if (je != null && !je.isJsonNull()) {
                this.locationAlertUserDefine = je.getAsInt();
            }

            je = jo.get(FIELD_FIRM_PERMISSION_SEARCHINCOMPANYRELATION);
            if (je != null && !je.isJsonNull()) {
                this.searchInCompanyRelation = je.getAsInt();
            }
        }
    }

    public JsonObject toJsonObject() {
        JsonObject ja = new JsonObject();
        // A null field is written as a JSON null. fromJsonObject skips JSON null, so a null
        // survives a round trip.
        ja.addProperty(FIELD_FIRM_PERMISSION_LOCATIONALERTUSERDEFINE, locationAlertUserDefine);
        ja.addProperty(FIELD_FIRM_PERMISSION_SEARCHINCOMPANYRELATION, searchInCompanyRelation);

        return ja;
    }
}
