package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Text part of a rich topic or a note. Its text is kept under "desc"; the page form sent to the
 * server is a "description" element holding "text", as in the comment elements.
 */
public class TextNode extends Node {

	private static final long serialVersionUID = -2349875612384901723L;

	private String text;

	public TextNode() {
		this.type = NODE_TYPE_DESCRIPTION;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = super.toJsonObject();
		if (text != null) {
			obj.addProperty(FIELD_DESC, text);
		}
		return obj;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		super.fromJsonObject(jo);
		JsonElement je = jo.get(FIELD_DESC);
		if (je != null && !je.isJsonNull()) {
			text = je.getAsString();
		}
	}

	public JsonObject toNodePageJson() {
		JsonObject json = new JsonObject();
		json.addProperty(FIELD_TYPE, NODE_TYPE_DESCRIPTION);
		if (text != null) {
			json.addProperty("text", text);
		}
		return json;
	}
}
