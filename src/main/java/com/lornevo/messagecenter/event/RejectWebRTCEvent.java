/*
 * Parses a WebRTC call rejection. After the base Event fields it reads csid and teid as strings,
 * user into a new SimpleUser stored as rejectUser, and reject as an integer reason code. Any key
 * that is absent leaves its field unchanged, so rejectReason stays 0 on a fresh instance.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RejectWebRTCEvent extends Event {
	private static final String TAG = "RejectWebRTCEvent";
	private String csid; //The secure session id
	private String teId; //teid of the corresponding TC
	private SimpleUser rejectUser; //The guy who rejected the call
	private int rejectReason; //The reject reason
	
	/**
	 * JSON keys read by fromJsonObject; FIELD_REJECT holds the numeric reason.
	 */
	private static final String FIELD_CSID = "csid"; //"csid": xxxxxx,
	private static final String FIELD_TEID = "teid"; //"teid": xxxxxx,
	private static final String FIELD_USER = "user"; //"user":{
	private static final String FIELD_REJECT = "reject";
	
	public String getCsid() {
		return csid;
	}
	
	public void setCsid(String csid) {
		this.csid = csid;
	}
	
	public String getTeId() {
		return teId;
	}
	
	public void setTeId(String teId) {
		this.teId = teId;
	}
	
	public SimpleUser getRejectUser() {
		return rejectUser;
	}
	
	public void setRejectUser(SimpleUser rejectUser) {
		this.rejectUser = rejectUser;
	}
	
	public int getRejectReason() {
		return rejectReason;
	}
	
	public void setRejectReason(int rejectReason) {
		this.rejectReason = rejectReason;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;
		}
		
		super.fromJsonObject(jo);
		
		JsonElement csidE = jo.get(FIELD_CSID);
		if (csidE != null) {
			this.csid = csidE.getAsString();
		}
		
		JsonElement teidE = jo.get(FIELD_TEID);
		if (teidE != null) {
			this.teId = teidE.getAsString();
		}
		
		// Only an object value is parsed; any other value leaves rejectUser unchanged.
		JsonElement userE = jo.get(FIELD_USER);
		if (userE != null && userE.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(userE.getAsJsonObject());
			this.rejectUser = user;
		}
		
		// A non-numeric value makes getAsInt throw NumberFormatException, which this method does
		// not catch.
		JsonElement rejectE = jo.get(FIELD_REJECT);
		if (rejectE != null) {
			this.rejectReason = rejectE.getAsInt();
		}
	}
}
