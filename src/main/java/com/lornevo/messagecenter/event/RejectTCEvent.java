/*
 * Carries only the base Event fields; parsing is left entirely to Event.fromJsonObject after a
 * null check.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonObject;

public class RejectTCEvent extends Event {
	private static final String TAG = "RejectTCEvent";

	public RejectTCEvent() {}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;
		}

		super.fromJsonObject(jo);
	}


}
