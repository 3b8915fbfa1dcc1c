/*
 * Parses a WebRTC answer event: after the base fields it reads teid, terminal, csid, atype and
 * eventUid, each only when its key is present, so absent keys leave earlier values in place.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AnswerWebRTCEvent extends Event {
	private static final long serialVersionUID = 4038747587716300115L;
	private static final String TAG = "AnswerWebRTCEvent";
	private String teId;
	private String csid;
	private String terminal;
	private int aType;
	private String eventUid;

	/**
	 * Values for aType; a payload without "atype" leaves aType at 0, which reads as rejected.
	 */
	public static int ANSWERTYPE_REJECTED = 0;
	public static int ANSWERTYPE_ANSWERED = 1;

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

		val = jo.get("atype");
		if(val != null) {
			aType = val.getAsInt();
		}

		val = jo.get("eventUid");
		if (val != null) {
			eventUid = val.getAsString();
		}
	}

	/**
	 * Built as teId, an underscore and the type, ignoring any id stored through setId; two answers
	 * for the same teid and type get the same id.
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

	public int getaType() {

		return aType;
	}

	public void setaType(int aType) {
		this.aType = aType;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getEventUid() {
		return eventUid;
	}

	public void setEventUid(String eventUid) {
		this.eventUid = eventUid;
	}
}
