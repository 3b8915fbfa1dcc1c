/*
 * Holds only the base Event fields; parsing skips null input and then defers to
 * Event.fromJsonObject.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonObject;

public class ServicePerChangedEvent extends Event{
	
	private static final long serialVersionUID = -6381505115239504367L;

	@Override
	public void fromJsonObject (JsonObject jo) {
		if (jo == null || !(jo instanceof JsonObject)) {
			return;
		}
		super.fromJsonObject(jo);

	}
}
