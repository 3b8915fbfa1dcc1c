package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Base of the objects the server sends as JSON (chats, messages, events, users...). It holds the
 * id, kept under the "id" key; subclasses read and write their own keys after calling super.
 */
public abstract class DataObject implements Serializable {

	private static final long serialVersionUID = 5370243862379846121L;

	public final static String FIELD_ID = "id";

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * A null object, or an absent or JSON-null "id", leaves the id as it was.
	 */
	public void fromJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		JsonElement je = jo.get(FIELD_ID);
		if (je != null && !je.isJsonNull()) {
			this.id = je.getAsString();
		}
	}

	/**
	 * A fresh object holding "id", which is left out while the id is null.
	 */
	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		if (this.id != null) {
			jo.addProperty(FIELD_ID, this.id);
		}
		return jo;
	}
}
