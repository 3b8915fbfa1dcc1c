/*
 * Holds the two fields of a push reply, the pushCode under key "c" and the quiet flag under key
 * "q", and fills them only through fromJsonObject; the getters and setters read and change them
 * afterwards.
 */
package com.lornevo.hailstorm.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

/*
*
{
"c":$(pushCode),
"q":$(isQuiet)
}
 */
public class PushSortResult extends Data {
    public final static String FIELD_PUSHCODE = "c";
    public final static String FIELD_QUIET = "q";
    private Long pushCode;          //离线推送通道关联码
    private boolean isNeedQuiet;    //服务器是否要求开启静默模式
    public PushSortResult(){
        super(2);
    }
    /**
     * A missing or JSON-null "c" leaves pushCode at its previous value, which is null on a fresh
     * object, while a missing or null "q" resets the quiet flag to false, so repeated parsing
     * treats the two keys differently.
     */
    @Override
    public void fromJsonObject(JsonObject jObj) throws JSONException {
        JsonElement element = jObj.get(FIELD_PUSHCODE);
        if (element != null && !element.isJsonNull()){
            pushCode = element.getAsLong();
        }

        element = jObj.get(FIELD_QUIET);
        if (element != null && !element.isJsonNull()){
            isNeedQuiet = element.getAsBoolean();
        } else {
            isNeedQuiet = false;
        }
    }

    @Override
    public JsonObject toJsonObject() throws JSONException {
        return null;
    }

    @Override
    public void persistent(OutputStream os) throws IOException {

    }

    @Override
    public void resurrect(InputStream is) throws IOException {

    }

//------getter & setter

    public Long getPushCode() {
        return pushCode;
    }

    public void setPushCode(Long pushCode) {
        this.pushCode = pushCode;
    }

    public boolean isNeedQuiet() {
        return isNeedQuiet;
    }

    public void setNeedQuiet(boolean needQuiet) {
        isNeedQuiet = needQuiet;
    }
}
