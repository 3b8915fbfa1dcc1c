package com.lornevo.messagecenter.event;

import com.lornevo.data.LocationEntity;
import com.google.gson.JsonObject;

/**
 * The Class RequestLocationEvent.
 */
public class RequestLocationEvent extends Event {

	private static final long serialVersionUID = 4171417252467194498L;
	
	 /** The location entity. */
 	private LocationEntity locationEntity;
	 
	@Override
	public void fromJsonObject(JsonObject jo) {
		if(jo == null || !jo.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jo);
		// The whole event object is handed to LocationEntity, so the location fields sit at the
		// top level beside the event fields. A new entity replaces the old one on every call, even
		// when no location keys are present.
		LocationEntity locationentity = new LocationEntity();
		locationentity.fromJsonObject(jo);
		this.locationEntity = locationentity;
		
	}

	/**
	 * Gets the location entity.
	 *
	 * @return the location entity
	 */
	public LocationEntity getLocationEntity() {
		return locationEntity;
	}

	/**
	 * Sets the location entity.
	 *
	 * @param locationEntity the new location entity
	 */
	public void setLocationEntity(LocationEntity locationEntity) {
		this.locationEntity = locationEntity;
	}
	

}
