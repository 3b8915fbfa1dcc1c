/*
 * A message whose content is a single string. The two read methods take that string, toJsonObject
 * writes it under "content", and toContentJsonElement returns it as a JSON primitive or JSON null.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class TextMessage extends Message {

    private static final long serialVersionUID = 6424544452386786089L;

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !(jo instanceof JsonObject))
            return;
        super.fromJsonObject(jo);
        JsonElement contentEle = jo.get("content");
        // Only a primitive content is taken, and numbers or booleans are read in their string
        // form. An object or array leaves text unchanged.
        if (contentEle != null && contentEle.isJsonPrimitive()) {
            text = contentEle.getAsString();
        }
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject jo = super.toJsonObject();
        // A null text leaves "content" out entirely, whereas toContentJsonElement returns JSON
        // null.
        if (text != null) {
            jo.addProperty("content", text);
        }
        return jo;
    }

    @Override
    public void fromContentJsonElement(JsonElement je) {
        // je must be a non-null primitive; other element types make getAsString throw.
        text = je.getAsString();
    }

    @Override
    public JsonElement toContentJsonElement() {
       if (this.text == null)
           return JsonNull.INSTANCE;
       return new JsonPrimitive(this.text);
    }

    @Override
    public Message toForwardMessage() {
        TextMessage tm=(TextMessage) super.toForwardMessage();
        tm.setText(this.getText());
        return tm;
    }
}
