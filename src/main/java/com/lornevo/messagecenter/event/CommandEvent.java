/*
 * A command event whose commandType field is read from the "commandType" key; the static
 * getCommandType turns a type string into an event instance.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommandEvent extends Event {
	private static final long serialVersionUID = -7303553421804290286L;
	public static final String FIELD_COMMENTEVENT_COMMANDTYPE = "commandType";
	public static final String COMMANDTYPE_SYNC = "sync";

	private String commandType;

	/**
	 * Returns a fresh SyncCommandEvent for "sync" and null for every other string, null included,
	 * so callers must handle null.
	 */
	public static CommandEvent getCommandType(String type){
		if(COMMANDTYPE_SYNC.equals(type)) {
			return new SyncCommandEvent();
		}
		return null;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if(jo == null || !jo.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jo);

		JsonElement val = val = jo.get(FIELD_COMMENTEVENT_COMMANDTYPE);
		// An absent key leaves commandType as it was.
		if(val != null){
			commandType = val.getAsString();
		}
	}

	@Override
	public String getCommandType() {
		return commandType;
	}

	@Override
	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
}
