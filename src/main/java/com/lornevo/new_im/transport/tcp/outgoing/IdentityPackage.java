/*
 * Serializes a package whose type lives in its own private field, because getType and setType are
 * overridden here. The base class's type therefore stays null, and this toJSONObject writes
 * "chatType" from this copy only.
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityPackage extends OutgoingPakage{

    public static final String OUTGOING_PACKAGR_TYPE = "chatType";
    private Integer type; //packageType


    public IdentityPackage(){
        super();
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null type yields an empty JSON object rather than a null value.
            if (type == null) {
                ;
            } else {
                jsonObject.put(OUTGOING_PACKAGR_TYPE, type);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //getter and setter
    @Override
    public Integer getType() {
        return type;
    }

    @Override
    public void setType(Integer type) {
        this.type = type;
    }
}
