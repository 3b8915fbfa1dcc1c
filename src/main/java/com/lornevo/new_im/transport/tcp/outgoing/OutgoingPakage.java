/*
 * Base for outgoing packages. It holds a numeric package type and turns it into a JSON object
 * whose only key is "chatType". Subclasses call super.toJSONObject and add their own keys to that
 * object.
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingPakage {


    public static final String OUTGOING_PACKAGR_TYPE = "chatType";
    private Integer type; //packageType


    public OutgoingPakage() {

    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type == null) {
               // With no type set, an empty object is returned so that subclasses still have
               // something to add to.
               ;
            } else {
               jsonObject.put(OUTGOING_PACKAGR_TYPE, type);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
