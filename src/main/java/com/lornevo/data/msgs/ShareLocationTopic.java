package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Notice that someone started, joined or left sharing their location in a chat. Its "content" is
 * the notice text.
 */
public class ShareLocationTopic extends Topic {

	private static final long serialVersionUID = 6114723900155214317L;

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		super.fromJsonObject(jo);
		JsonElement je = jo.get(FIELD_CONTENT);
		if (je != null && je.isJsonPrimitive()) {
			this.text = je.getAsString();
		}
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject jo = super.toJsonObject();
		if (this.text != null) {
			jo.addProperty(FIELD_CONTENT, this.text);
		}
		return jo;
	}
}
