package com.lornevo.hailstorm.data;

import com.lornevo.util.DataInputStreamEx;
import com.lornevo.util.DataOutputStreamEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

/*
{
  code:0/1,
  description:String
  }
 */
public class Result extends Data {
    public final static int CODE_SUCCESS = 1;
    public final static int CODE_FAILED = 0;

    /**
     * The JSON key is "desp", not "description"; the constant name and the wire key differ.
     */
    public final static String FIELD_CODE = "code";
    public final static String FIELD_DESCRIPTION = "desp";

    private Integer code;
    private String description;

    public Result() {
        super(1);
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public void setDescription(String d){
        description = d;
    }

    public String getDescription(){
        return description;
    }

    @Override
    public void fromJsonObject(JsonObject jobj) throws JSONException {
        // A missing key or an explicit JSON null is skipped here, and the field keeps its previous
        // value.
        JsonElement element = jobj.get(FIELD_CODE);
        if (element != null && !element.isJsonNull()) {
            code = element.getAsInt();
        }

        element = jobj.get(FIELD_DESCRIPTION);
        if (element != null && !element.isJsonNull()) {
            description = element.getAsString();
        }
    }

    @Override
    public void persistent(OutputStream os) throws IOException {
        // Binary layout is the int code followed by the UTF description. resurrect reads the same
        // two fields in the same order, so both methods must change together. A missing code is
        // written as CODE_FAILED.
        DataOutputStreamEx dout = new DataOutputStreamEx(os);
        dout.writeInt(code == null ? CODE_FAILED : code);
        dout.writeUTF(description);
    }

    @Override
    public void resurrect(InputStream is) throws IOException {
        // Reads the fields in exactly the order persistent writes them.
        DataInputStreamEx din = new DataInputStreamEx(is);
        code = din.readInt();
        description = din.readUTF();
    }

    @Override
    public JsonObject toJsonObject() throws JSONException {
        // Null fields are left out rather than written as JSON null.
        JsonObject obj = new JsonObject();

        if (code != null) {
            obj.add(FIELD_CODE, new JsonPrimitive(code));
        }

        if (description != null) {
            obj.add(FIELD_DESCRIPTION, new JsonPrimitive(description));
        }

        return obj;
    }
}
