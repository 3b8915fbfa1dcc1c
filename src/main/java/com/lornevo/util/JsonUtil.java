package com.lornevo.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.exception.MException;

/**
 * Reads the JSON replies of the servers. A reply is a success when its "code" is 1; any other
 * code is raised as an MException carrying that code and the reply's "description".
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    public static final String FIELD_CODE = "code";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_EVENTNAME = "eventName";

    /**
     * Client code for a reply that is no JSON object.
     */
    public static final int CODE_INVALID_JSON = 20000;

    /**
     * Returns the reply object when its code is 1, or when it carries no code at all (a heartbeat
     * answer such as {"ping":3}). A null or empty reply gives null.
     */
    public static JsonObject parseResponseData(String response) throws MException {
        if (response == null || response.trim().length() == 0) {
            return null;
        }
        JsonObject jo = toJsonObject(response);
        if (jo == null) {
            LogEx.e(TAG, "parseResponseData() not a json object: " + response);
            throw new MException(CODE_INVALID_JSON, "Invalid JSON from server response");
        }
        JsonElement codeElt = jo.get(FIELD_CODE);
        if (codeElt == null || codeElt.isJsonNull()) {
            return jo;
        }
        int code;
        try {
            code = codeElt.getAsInt();
        } catch (RuntimeException e) {
            throw new MException(CODE_INVALID_JSON, "Invalid code in server response: " + codeElt);
        }
        if (code == 1) {
            return jo;
        }
        JsonElement despElt = jo.get(FIELD_DESCRIPTION);
        String description = despElt != null && despElt.isJsonPrimitive() ? despElt.getAsString() : null;
        LogEx.d(TAG, "parseResponseData() server error code= " + code + " description= " + description);
        throw new MException(code, description);
    }

    /**
     * Returns the frame when it is a WebRTC signalling frame ({"eventName":"__offer", "data":…}),
     * else null, so that the caller goes on with parseResponseData.
     */
    public static JsonObject parseResponseEventNameData(String response) {
        if (response == null) {
            return null;
        }
        JsonObject jo = toJsonObject(response);
        if (jo != null && jo.has(FIELD_EVENTNAME) && !jo.get(FIELD_EVENTNAME).isJsonNull()) {
            return jo;
        }
        return null;
    }

    private static JsonObject toJsonObject(String text) {
        try {
            JsonElement je = JsonParser.parseString(text);
            return je != null && je.isJsonObject() ? je.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
