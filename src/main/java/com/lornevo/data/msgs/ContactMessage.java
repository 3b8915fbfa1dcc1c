package com.lornevo.data.msgs;

import com.lornevo.data.SimpleContact;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ContactMessage extends Message {

    /**
     * 联系人消息
     * 内容JSON类
     */

    private static final long serialVersionUID = -7041010023600366760L;


    private SimpleContact simpleContact;

    /**
     * @return the {@link #simpleContact}
     */
    public SimpleContact getSimpleContact() {
        return simpleContact;
    }

    /**
     * @param simpleContact the {@link #simpleContact} to set
     */
    public void setSimpleContact(SimpleContact simpleContact) {
        this.simpleContact = simpleContact;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject object = super.toJsonObject();

        if (simpleContact != null) {
            // The contact is stored as a JSON string inside content, not as a nested object.
            // fromJsonObject reverses this by parsing that string.
            object.addProperty("content", simpleContact.toJsonObject().toString());
        }

        return object;
    }


    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject == null || !(jsonObject instanceof JsonObject))
            return;
        super.fromJsonObject(jsonObject);
        JsonElement jei = jsonObject.get("content");
        if (jei != null && !jei.isJsonNull()) {
            JsonParser parser = new JsonParser();
            // Content is a JSON object or a string holding a JSON object. Non-object text
            // throws from getAsJsonObject.
            JsonObject o = jei.isJsonObject() ? jei.getAsJsonObject() : parser.parse(jei.getAsString()).getAsJsonObject();
            SimpleContact c = new SimpleContact();
            c.fromJsonObject(o);
            this.simpleContact = c;
        }
    }

    @Override
    public void fromContentJsonElement(JsonElement contentJsonElement) {
        // Here content arrives as an object, unlike the string form above, and other types are
        // ignored. The argument must not be null.
        if (contentJsonElement.isJsonObject()) {
            JsonObject object = contentJsonElement.getAsJsonObject();
            SimpleContact simpleContact = new SimpleContact();
            simpleContact.fromJsonObject(object);
            setSimpleContact(simpleContact);
        }
    }

    @Override
    public Message toForwardMessage() {
        // The cast needs super.toForwardMessage to return a ContactMessage. The forward shares
        // this SimpleContact instance.
        ContactMessage message = (ContactMessage) super.toForwardMessage();
        message.setSimpleContact(getSimpleContact());
        return message;
    }


    @Override
    public JsonElement toContentJsonElement() {
        // Null when no contact is set.
        return simpleContact != null ? simpleContact.toJsonObject() : null;
    }
}
