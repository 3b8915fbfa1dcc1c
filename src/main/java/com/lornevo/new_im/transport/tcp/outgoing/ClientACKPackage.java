/*
 * Builds the JSON body of an acknowledgement package. The constructor stamps type 3 through the
 * inherited setter, and toJSONObject adds an "ids" array to the base object, which already carries
 * that type under "chatType".
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: PackageType = 3 --> ClientACKPackage
 */
public class ClientACKPackage extends OutgoingPakage {

    public static final Integer CLIENTACK_TYPE = 3;

    private String[] ids;

    public ClientACKPackage(){
        this.setType(CLIENTACK_TYPE);
    }

    @Override
    public JSONObject toJSONObject() {
       JSONObject superObject = super.toJSONObject();
       try {
           // A null ids leaves the "ids" key out entirely, while an empty array still writes
           // "ids": [].
           if (ids != null) {
               JSONArray jsonArray = new JSONArray();
               for (int i = 0; i < ids.length; i++) {
                   // Putting at consecutive indexes from 0 keeps the order, so {"a","b"} becomes
                   // ["a","b"].
                   jsonArray.put(i, ids[i]);
               }
               superObject.put("ids", jsonArray);
           }
       } catch (JSONException e){
           // On a JSONException the object built so far is still returned.
           e.printStackTrace();
       }
        return superObject;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }
}
