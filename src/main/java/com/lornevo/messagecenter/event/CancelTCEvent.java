/*
 * A cancel event with no fields of its own; only the base Event fields are parsed.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonObject;

public class CancelTCEvent extends Event {
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jo);
	}
}
