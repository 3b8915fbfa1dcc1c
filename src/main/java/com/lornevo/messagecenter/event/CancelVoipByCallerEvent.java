/*
 * Parses a caller's VoIP cancel, reading teid, terminal and csid after the base fields, each only
 * when present.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CancelVoipByCallerEvent extends Event {
	private static final long serialVersionUID = 5703272009609124307L;
	private String teId;
	private String csid;
	private String terminal;

	@Override
	public void fromJsonObject(JsonObject jo) {
		if(jo == null || !jo.isJsonObject()) {
			return;
		}

		super.fromJsonObject(jo);

		JsonElement val = jo.get("teid");
		if(val != null) {
			teId = val.getAsString();
		}

		val = jo.get("terminal");
		if(val != null) {
			terminal = val.getAsString();
		}

		val = jo.get("csid");
		if(val != null) {
			csid = val.getAsString();
		}

	}

	/**
	 * The id comes from teId and the type, not from setId, so repeated cancels for one teid and
	 * type share an id; a missing teid yields "null_" followed by the type.
	 */
	public String getId() {
		return teId + "_" + getType();
	}

	public void setId(String id) {
		super.setId(id);
	}

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}

	public String getCsid() {
		return csid;
	}

	public void setCsid(String csid) {
		this.csid = csid;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
}
