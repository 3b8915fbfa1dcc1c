package com.lornevo.data.msgs;

import com.lornevo.data.SimpleContact;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ContactTopic extends Topic {

    private static final long serialVersionUID = 2973460983754794398L;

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
            // As in ContactMessage, the contact goes into content as a JSON string.
            object.addProperty("content", simpleContact.toJsonObject().toString());
        }

        return object;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        // Null input leaves the topic untouched.
        if (jsonObject == null || !(jsonObject instanceof JsonObject))
            return;
        super.fromJsonObject(jsonObject);
        JsonElement jei = jsonObject.get("content");
        if (jei != null) {

            if (!jei.isJsonObject()) {
                jei = (new JsonParser()).parse(jei.getAsString());
            }
            JsonParser parser = new JsonParser();
            JsonObject object = jei.getAsJsonObject();
            SimpleContact c = new SimpleContact();
            c.fromJsonObject(object);
            this.simpleContact = c;

        }
    }

    @Override
    public void fromContentJsonElement(JsonElement contentJsonElement) {
        // Only object content is read, and the argument must not be null.
        if (contentJsonElement.isJsonObject()) {
            JsonObject object = contentJsonElement.getAsJsonObject();
            SimpleContact simpleContact = new SimpleContact();
            simpleContact.fromJsonObject(object);
            setSimpleContact(simpleContact);
        }
    }

    @Override
    public JsonElement toContentJsonElement() {
        // Null when no contact is set, while toJsonObject then omits content.
        return simpleContact != null ? simpleContact.toJsonObject() : null;
    }

    @Override
    public Topic toForwardTopic() {
        // The cast needs super.toForwardTopic to return a ContactTopic. The forward shares this
        // SimpleContact instance.
        ContactTopic topic = (ContactTopic) super.toForwardTopic();
        topic.setSimpleContact(getSimpleContact());
        return topic;
    }


}
