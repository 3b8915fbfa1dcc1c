package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Base of the light user and user-group entries. Participant lists name an entry by "targetId"
 * instead of "id" (e.g. {"type":"1","targetId":"u1","name":...}); that key fills the id when no
 * "id" is given.
 */
public abstract class SimpleObject extends DataObject {

	private static final long serialVersionUID = -3126614290981046355L;

	public final static String FIELD_TARGETID = "targetId";

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		super.fromJsonObject(jo);
		JsonElement je = jo.get(FIELD_ID);
		if (je == null || je.isJsonNull()) {
			je = jo.get(FIELD_TARGETID);
			if (je != null && !je.isJsonNull()) {
				this.id = je.getAsString();
			}
		}
	}
}
